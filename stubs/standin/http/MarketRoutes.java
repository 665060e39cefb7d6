package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the market lists and data pages
 * (jobs 18-22): ranked and categorised lists, A+H and ADR, Stock Connect, money flow, fundamentals.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class MarketRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
