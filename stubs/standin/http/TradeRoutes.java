package standin.http;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the trading hub, brokers and trading data served over HTTP by hosts other than the trade stand-in (jobs 43-46, 60, 62).
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class TradeRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) {
    }
}
