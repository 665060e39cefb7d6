package api;

/**
 * Token provider bound to one app id: the token is the app id given when it was built, so a
 * provider made before MWinnerApplication sets its appId has none.
 */
public class AppTokenProvider implements TokenInterceptor.Provider {

    private final String appId;
    private final ApiSettings settings;

    public AppTokenProvider(String appId, ApiSettings settings) {
        this.appId = appId;
        this.settings = settings;
    }

    @Override
    public String getToken() {
        return appId;
    }

    public ApiSettings getSettings() {
        return settings;
    }
}
