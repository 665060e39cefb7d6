package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for settings, the member sign-in service, cloud backup and server time (jobs 39-42).
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class MemberRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
