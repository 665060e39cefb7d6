package standin.http;

import java.io.IOException;

import standin.http.portfolio.CalendarEvents;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for portfolios, Portfolio Anywhere, price alerts, alert categories, notes and the calendar (jobs 33-38).
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class PortfolioRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) throws IOException {
        CalendarEvents calendar = new CalendarEvents(server);
        server.route("getipoevents.ashx", calendar::ipoEvents);
        server.route("getcanceltradingevent.ashx", calendar::cancelledTrading);
    }
}
