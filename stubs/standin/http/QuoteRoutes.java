package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the quote screens and their feeds (jobs 11-17, 59, 61): the quote engines (g2ce getQuote, getDynamicQuote, getMobileQuote) that every list and page reads, quote page, teletext, grey market, indices, futures, FX, converter.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class QuoteRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
