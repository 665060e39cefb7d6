package standin.http;

import java.io.IOException;

import standin.http.portfolio.Alerts;
import standin.http.portfolio.Anywhere;
import standin.http.portfolio.CalendarEvents;
import standin.http.quote.Market;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for portfolios, Portfolio Anywhere, price alerts, alert categories, notes and the calendar.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class PortfolioRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) throws IOException {
        CalendarEvents calendar = new CalendarEvents(server);
        server.route("getipoevents.ashx", calendar::ipoEvents);
        server.route("getcanceltradingevent.ashx", calendar::cancelledTrading);

        Alerts alerts = new Alerts(Market.get());
        server.route("getpricealertconfig.ashx", alerts::config);
        server.route("setpricealert.ashx", alerts::set);
        server.route("getpricealertcounter.ashx", alerts::counter);
        server.route("getpricealerthist.ashx", alerts::history);
        server.route("getpricealertsummary.ashx", alerts::summary);
        server.route("syncpricealert.ashx", alerts::sync);
        server.route("getbounddeviceinfo.ashx", alerts::boundDevice);
        server.route("setbounddevice.ashx", alerts::bindDevice);
        server.route("getdevicealert.ashx", alerts::categories);
        server.route("setdevicealert.ashx", alerts::setCategories);
        server.route("setdeviceinfo.ashx", alerts::deviceInfo);

        Anywhere anywhere = new Anywhere(Market.get());
        server.route("getportfoliocdf.ashx", anywhere::portfolio);
        server.route("manageportfolio.ashx", anywhere::manage);
        server.route("portfoliodist.aspx", anywhere::distribution);
    }
}
