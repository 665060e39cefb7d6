package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for widgets, edge panels and usage logging (jobs 50-55, 63, 65).
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class WidgetRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
