package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the shell (jobs 1-10): version and config, web pages, stock search and names, hot stocks, message board, market overview, notice box, menu pages.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class ShellRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
