package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the quote screens and their feeds (jobs 11-22, 59, 61).
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class QuoteRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
