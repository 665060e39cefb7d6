package api;

/**
 * Settings of the app's HTTP API client: the timeouts its calls use.
 */
public class ApiSettings {

    private final long connectTimeoutMillis;
    private final long readTimeoutMillis;

    public ApiSettings() {
        this(15000L, 30000L);
    }

    public ApiSettings(long connectTimeoutMillis, long readTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }
}
