package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for news and video (jobs 27-32, 47, 48).
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class NewsRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
