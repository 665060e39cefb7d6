package app.model;

/**
 * Session the broker's AccessToken call hands out after login: the access token that later calls
 * carry, the customer it belongs to, the API session and the token that authorises order changes.
 */
public class AccessTokenData {
    public String accessToken;
    public String userId;
    public String sessionId;
    public String transactionToken;

    public String getToken() {
        return accessToken;
    }

    public String getTransactionToken() {
        return transactionToken;
    }
}
