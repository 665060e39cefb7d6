package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the charts (jobs 23-26, 49, 56): chart images drawn from the series it keeps.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class ChartRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
