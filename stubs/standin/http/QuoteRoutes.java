package standin.http;

import java.io.IOException;

import standin.http.quote.Brokers;
import standin.http.quote.Dynamic;
import standin.http.quote.G2ce;
import standin.http.quote.Market;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the quote screens and their feeds (jobs 11-17, 59, 61): the quote engines (g2ce getQuote, getDynamicQuote, getMobileQuote) that every list and page reads, quote page, teletext, grey market, indices, futures, FX, converter.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class QuoteRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) throws IOException {
        Market market = Market.get();
        G2ce g2ce = new G2ce(market, server.data("quote/layouts.txt"));
        Dynamic dynamic = new Dynamic(market);
        Brokers brokers = new Brokers(server.data("quote/brokers.txt"));
        server.route("/g2ce/Quote/getQuote", g2ce::reply);
        server.route("/servlet/getDynamicQuote", dynamic::dynamicQuote);
        server.route("/servlet/getMobileQuote", dynamic::mobileQuote);
        server.route("getdelayquotecdf.ashx", dynamic::delayQuote);
        server.route("getsnapshotquote.ashx", dynamic::delayQuote);
        server.route("/bkrIDEng.htm", call -> brokers.list(0));
        server.route("/bkrIDGb.htm", call -> brokers.list(1));
        server.route("/bkrIDChi.htm", call -> brokers.list(2));
    }
}
