/*
 * Signs a user in through an external browser page, then loads the session token and the reference
 * data that trading screens need, over JSON calls whose payloads go through a shared crypto
 * helper. startLogin creates a fresh helper and state value and opens the browser. setAuthToken
 * checks the redirect and stores the code. scheduleRsaKey fetches the public key, which chains a
 * key exchange, the access-token call and three parallel loads. supportsTrading turns true only
 * once the code and all four loaded objects exist. Screen-opening methods either open at once or
 * save a pendingAction that re-enters them after login, and shutdown revokes the token and clears
 * the session.
 */
package app.melvalin.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import app.melvalin.crypto.RsaCryptoProvider;
import app.model.BaseRefData;
import app.model.OrderLabel;
import app.model.OrderRequest;
import app.model.SettlementAccountsData;
import app.model.TradingDayData;
import app.dialog2.SimplePanelFragment;
import app.dialog2.SlidePanelFragment;
import app.model.AccessTokenData;
import app.model.ApiResponse;
import app.model.EncryptedRequest;
import model.TradingAccount;
import androidx.core.content.ContextCompat;
import app.network.ApiClient;
import app.trade.TradeProvider;
import app.trading2.TradingManager;
import app.util3.AesKeyBase;
import app.util3.AppUtils;
import app.util3.CryptoHelper;
import app.util3.Logger2;

import com.valletro.trade.citi.ui.MFAActivity;
import com.valletro.trade.citi.ui.OrderStatusActivity;
import com.valletro.trade.citi.ui.PlaceOrderActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class CitiLoginController extends TradingManager {
    private static final String TAG = "u";

    /**
     * Created anew by each startLogin and set to null by shutdown. buildRequest, decryptResponse
     * and the key exchange all go through it, so it must exist before any request is built.
     */
    private CryptoHelper cryptoHelper;
    /**
     * Set from the access-token reply, before the three loads are queued. Its accessToken
     * authorises the settlement-accounts and revoke calls.
     */
    private AccessTokenData tokenData;
    private BaseRefData baseRefData;

    private SettlementAccountsData settlementAccounts;

    private TradingDayData tradingDayData;

    /**
     * Both indexes are rebuilt together from baseRefData. One maps a response code to its error
     * label; the other maps an integer id to the label used as dialog button text.
     */
    private Map<String, OrderLabel> refDataByCode;
    private SparseArray<OrderLabel> refDataById;
    private Intent pendingIntent;
    /**
     * Screen-opening step saved while trading is not ready. takePendingAction hands it out once
     * and clears it.
     */
    private Runnable pendingAction;
    private Runnable pendingCallback;
    /**
     * Random UUID sent with the browser login and compared with the redirect's state in
     * setAuthToken. While it is null (no login started, or after shutdown) every redirect is
     * rejected.
     */
    private String state;

    /**
     * Non-empty only after a redirect passes every check in setAuthToken. requiresLogin, and
     * therefore supportsTrading, depend on it.
     */
    private String authCode;
    private String challengeCode;
    /**
     * Lenient parsing lets slightly malformed server JSON through. With HTML escaping off,
     * characters such as < and = go out as written rather than as unicode escapes.
     */
    private Gson gson = new GsonBuilder().disableHtmlEscaping().setLenient().create();

    public CitiLoginController(int instance, int locale) {
        super(instance, locale);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Reads under the same class lock the loaders hold while they write.
     */
    public SettlementAccountsData getSettlementAccounts() {
        synchronized(TradingManager.class) {
            return settlementAccounts;
        }
    }

    public BaseRefData getBaseRefData() {
        return baseRefData;
    }

    /**
     * Call only after the trading-day load has succeeded. Before that, tradingDayData is null and
     * dereferencing it throws.
     */
    public List<String> getTradingDays() {
        synchronized(TradingManager.class) {
            return tradingDayData.days;
        }
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * First server call of the chain. It sends the helper's key, encrypted by cryptoHelper with
     * the public key that requestRsaKey installed, as a String, so buildRequest only URL-encodes
     * it. Code 200 moves on to the access token; any other code goes to notifyFormattedRecord.
     */
    private void requestAaLogin() {
        try {
            ApiClient.getInstance().postJsonAsync(
                    "https://api.example/cbhk/api/AALogin",
                    gson.toJson(buildRequest(cryptoHelper.encrypt(cryptoHelper.getKey()))),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger2.warn(getTag(), "Network Error: AA_LOGIN", e);

                            notifyError(e.toString());
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String body = response.body().string();
                                Logger2.verbose(getTag(), "[Network] AA_LOGIN: " + body);
                                // This reply is parsed as is, without decryptResponse, unlike the
                                // later calls.
                                ApiResponse rs = gson.fromJson(body, ApiResponse.class);
                                // Gson returns null for an empty body. The exception lands in the
                                // catch below and becomes a generic error notice.
                                if(rs == null) {
                                    throw new Exception("Data not found -> input: " + body);
                                }
                                switch (rs.code) {
                                    case "200":
                                    {
                                        // Queued on the executor rather than run here, so the
                                        // network callback returns at once.
                                        triggerAccessToken();
                                        break;
                                    }
                                    default:
                                    {
                                        notifyFormattedRecord(rs);
                                        break;
                                    }
                                }   
                            } catch(Exception e) {
                                Logger2.error(getTag() , e);
                                notifyError("AA_LOGIN: Cannot process response");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Reached when encryption or request building fails before anything is sent.
            Logger2.error(TAG, e);
            notifyError(e.toString());
        }
    }

    /**
     * Exchanges the authorization code and challenge code for an access token. Both come from
     * setAuthToken, so a redirect must have passed its checks before this step is reached.
     */
    private void requestAccessToken() {
        try {
            OrderRequest request = new OrderRequest();
            request.authCode = authCode;
            request.challengeCode = challengeCode;

            ApiClient.getInstance().postJsonAsync(
                    "https://api.example/cbhk/api/AccessToken",
                    gson.toJson(buildRequest(request)),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger2.warn(getTag(), "Network Error: GET_ACCESS_TOKEN", e);

                            notifyError(e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = response.body().string();
                            Logger2.verbose(getTag(), "[Network] AA_TOKEN: " + body);
                            try {
                                // For code 200, decryptResponse has already replaced rs.data with
                                // decrypted text, so the token JSON below is plaintext.
                                ApiResponse rs = decryptResponse(body);
                                switch (rs.code) {
                                    case "200":
                                    {
                                        tokenData = gson.fromJson(rs.data, AccessTokenData.class);

                                        if (tokenData == null)
                                            throw new Exception("Data not found -> input: " + rs.data);

                                        // The three loads are queued independently and may finish
                                        // in any order. Each calls notifyComplete only if the
                                        // others have already landed.
                                        triggerTradingDay();
                                        triggerBaseRefData();
                                        triggerSettlementAccounts();
                                        break;
                                    }
                                    default:
                                    {
                                        notifyFormattedRecord(rs);
                                        break;
                                    }
                                }
                            } catch(Exception e) {
                                Logger2.error(getTag(), e);
                                notifyError("GET_ACCESS_TOKEN: Cannot process response");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Logger2.error(TAG, e);
            notifyError("GET_ACCESS_TOKEN: Cannot encrypt request");
        }
    }

    /**
     * Needs tokenData to be set. The public trigger lets this load be run again on its own.
     */
    private void requestSettlementAccounts() {
        try {
            OrderRequest request = new OrderRequest();
            request.token = tokenData.accessToken;

            ApiClient.getInstance().postJsonAsync(
                    "https://api.example/cbhk/api/BrokerageEquitySettlementAccounts",
                    gson.toJson(buildRequest(request)),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger2.warn(getTag(), "Network Error: GET_SETTLEMENT_ACCOUNTS", e);

                            notifyError(e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = response.body().string();
                            Logger2.verbose(getTag(), "[Network] Sec Acc: " + body);
                            try {
                                ApiResponse rs = decryptResponse(body);
                                switch (rs.code) {
                                    // rs.data is already decrypted here.
                                    // handleCommonErrorWithCancel recognises this same code and
                                    // starts MFAActivity with that data.
                                    case "403_mfaRequired":    // need pre-auth
                                    {
                                        notifyRecord(rs);
                                        break;
                                    }
                                    case "200":
                                    {
                                        // The write and the readiness check share one lock with
                                        // the other two loaders. Within one round, only the loader
                                        // that completes the set sees all four values and calls
                                        // notifyComplete.
                                        synchronized(TradingManager.class) {
                                            settlementAccounts = gson.fromJson(rs.data, SettlementAccountsData.class);

                                            if (settlementAccounts == null)
                                                throw new Exception("Data not found -> input: " + rs.data);

                                            if (supportsTrading())
                                                notifyComplete();
                                        }
                                        break;
                                    }
                                    default:
                                    {
                                        notifyFormattedRecord(rs);
                                        break;
                                    }
                                }
                            } catch(Exception e) {
                                Logger2.error(getTag(), e);
                                Logger2.info(getTag(), "GET_SETTLEMENT_ACCOUNTS: Cannot process response");
                                notifyError("GET_SETTLEMENT_ACCOUNTS: Cannot process response");
                            }
                        }
                    }
            );
        } catch(Exception e) {
            Logger2.error(TAG, e);
            Logger2.info(TAG, "GET_SETTLEMENT_ACCOUNTS: Encryption Error");
        }
    }

    /**
     * Plain GET of static reference data. Unlike the API calls, it is neither wrapped nor
     * decrypted.
     */
    private void requestBaseRefData() {
        ApiClient.getInstance().getAsync("https://api.example/cbhk/refdata/base.json", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.warn(getTag(), "Network Error: GET_STATIC_DATA", e);

                notifyError(e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Logger2.verbose(getTag(), "[Network] Ref Data: " + body);
                try {
                    synchronized(TradingManager.class) {
                        baseRefData = gson.fromJson(body, BaseRefData.class);
                        if (baseRefData == null) {
                            throw new Exception("Data not found -> input: " + body);
                        }
                        // New maps are built on every load rather than cleared, so entries from an
                        // earlier load do not remain.
                        refDataByCode = new HashMap<>();
                        // Fills refDataByCode from the codes list. handleCommonErrorWithCancel
                        // later looks response codes up in it.
                        BaseRefData.indexByCode(baseRefData.codes, refDataByCode);
                        refDataById = new SparseArray<>();
                        // When two labels share an id, the later one wins, because SparseArray.put
                        // overwrites.
                        for (OrderLabel it : baseRefData.labels) {
                            refDataById.put(it.id, it);
                        }

                        if (supportsTrading()) {
                            notifyComplete();
                        }
                    }
                } catch(Exception e) {
                    Logger2.error(getTag(), e);
                    notifyError("GET_STATIC_DATA: Cannot process response");
                }
            }
        });
    }
    private void requestTradingDayData() {
        ApiClient.getInstance().getAsync("https://api.example/cbhk/refdata/tradingday.json", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.warn(getTag(), "Network Error: GET_TRADING_DAY", e);

                notifyError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    synchronized(TradingManager.class) {
                        // Runs under the same class lock as the other two loaders, so the
                        // readiness check below sees their writes.
                        tradingDayData = getCitiTradingManager().getGson().fromJson(body, TradingDayData.class);

                        if (tradingDayData == null)
                            throw new Exception("Data not found -> input: " + body);

                        if (supportsTrading())
                            notifyComplete();
                    }
                } catch(Exception e) {
                    Logger2.error(getTag(), e);
                    notifyError("GET_TRADING_DAY: Cannot process response");
                }
            }
        });
    }

    /**
     * Each trigger only queues its request on an executor, so callers on network or UI threads
     * return immediately.
     */
    private void triggerAaLogin()
    {
        getExecutor().submit(()->{
            requestAaLogin();
        });
    }
    private void triggerAccessToken()
    {
        getExecutor().submit(()->{
            requestAccessToken();
        });
    }
    private void triggerBaseRefData()
    {
        getExecutor().submit(()->{
            requestBaseRefData();
        });
    }
    private void triggerTradingDay()
    {
        // Uses the executor of getCitiTradingManager() rather than this instance's own.
        getCitiTradingManager().getExecutor().submit(()->{
            requestTradingDayData();
        });
    }
    public void triggerSettlementAccounts()
    {
        getExecutor().submit(()->{
            requestSettlementAccounts();
        });
   }
    public boolean hasPendingAction()
    {
        return pendingAction != null;
    }

    public boolean hasPendingCallback()
    {
        return pendingCallback != null;
    }

    /**
     * Returns true once setAuthToken has stored a non-empty code. shutdown clears it again.
     */
    @Override
    public synchronized boolean requiresLogin() {
        return !TextUtils.isEmpty(authCode);
    }

    @Override
    public synchronized boolean supportsTrading() {
        // Gate for every screen-opening method. The code and all four loaded objects must be
        // present; any one of them null keeps the user on the login path.
        return requiresLogin() && tokenData != null && baseRefData != null && settlementAccounts != null && tradingDayData != null;
    }

    /**
     * Handles the browser redirect URL. The checks run in order: state must equal the value from
     * startLogin, then the error parameter must be empty, then code must be present. The first
     * failing check sends one error and leaves authCode unchanged. Example: a matching state, no
     * error and code=X stores X.
     */
    public void setAuthToken(Context activity, String url) {
        Logger2.verbose(TAG, "[setAuthToken] input received");

        Uri result = Uri.parse(url);
        String code = result.getQueryParameter("code");
        String error = result.getQueryParameter("error");
        String state = result.getQueryParameter("state");
        // Set before any check, so even a rejected redirect overwrites challengeCode.
        challengeCode = result.getQueryParameter("convertedChallengeCode");
        if (this.state == null || !this.state.equals(state)) {
            notifyError("UUID session not match");
            return;
        }
        if (!TextUtils.isEmpty(error)) {
            notifyError(error);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            notifyError("Login CitiBank Failed: no token found");
            return;
        }

        this.authCode = code;
        Logger2.verbose(TAG, "[setAuthToken] token received");
        Logger2.verbose(TAG, "[setAuthToken] challengeCode=" + challengeCode);
    }

    public void setPendingIntent(Intent intent)
    {
        this.pendingIntent = intent;
    }

    public void setPendingCallback(Runnable callback)
    {
        this.pendingCallback = callback;
    }

    public void openOrderStatus(final FragmentActivity activity, boolean requireLogin) {
        intOpenOrderStatus(activity, requireLogin, false);
    }

    /**
     * When ready, shows SlidePanelFragment and hands it the activity launch to run. Otherwise it
     * saves a pendingAction that calls back in with slidePanel true, then starts login. The resume
     * re-checks supportsTrading, so running the action while still not ready does nothing.
     */
    private void intOpenOrderStatus(final FragmentActivity activity, boolean requireLogin, boolean slidePanel) {
        if (supportsTrading()) {
            final Runnable task = ()->{
                Intent intent = new Intent(activity, OrderStatusActivity.class);

                Runnable runnable = ()->{
                    ContextCompat.startActivity(activity, intent, null);
                };

                SlidePanelFragment.newInstance(slidePanel, runnable::run).show(activity.getSupportFragmentManager(), SlidePanelFragment.TAG);
            };

            task.run();
        } else {
            pendingAction = ()->{
                resumeOpenOrderStatus(activity, requireLogin);
            };

            startLoginFlow(activity, requireLogin);
        }
    }
    /**
     * Opens the status screen directly, without SlidePanelFragment. When not ready, it always
     * shows SimplePanelFragment first, and only that panel's callback starts login.
     */
    public void openOrderStatusWithLogin(final FragmentActivity activity) {

        if (supportsTrading()) {
            final Runnable task = ()->
            {
                Intent intent = new Intent(activity, OrderStatusActivity.class);

                ContextCompat.startActivity(activity, intent, null);
            };

            task.run();
        }
        else
        {
            pendingAction = ()->{
                resumeOrderStatusView(activity);
            };

            SimplePanelFragment.newInstance(()->{
                startLoginAgain(activity);
            }).show(activity.getSupportFragmentManager(), SimplePanelFragment.TAG);
        }
    }

    private void resumeOrderStatusView(FragmentActivity activity)
    {
        // If trading is still not ready, this does nothing rather than prompting again.
        if (supportsTrading()) {
            openOrderStatusWithLogin(activity);
        }
    }

    private void startLoginAgain(FragmentActivity activity)
    {
        startLoginWithContext(activity);
    }
    public void openPlaceOrderDefault(final FragmentActivity activity, boolean requireLogin) {
        intOpenPlaceOrderDefault(activity, requireLogin, false);
    }

    /**
     * Opens the order screen with 0 and null passed to PlaceOrderActivity.start. The resumed call
     * passes requireLogin false, which is never read because that call only proceeds when trading
     * is ready.
     */
    private void intOpenPlaceOrderDefault(FragmentActivity  activity, boolean requireLogin, boolean slidePanel) {
        if (supportsTrading()) {
            final Runnable task = ()->{
                Runnable runnable = ()->{
                    PlaceOrderActivity.start(activity, 0, null);
                };

                SlidePanelFragment.newInstance(slidePanel, runnable::run).show(activity.getSupportFragmentManager(), SlidePanelFragment.TAG);
            };

            task.run();
        } else {
            pendingAction = ()->{
                resumePlaceOrder(activity);
            };

            startLoginFlow(activity, requireLogin);
        }
    }

    public void openPlaceOrder(final FragmentActivity  activity, boolean requireLogin, final int side, final String symbol) {
        intOpenPlaceOrder(activity, requireLogin, side, symbol, false);
    }

    /**
     * Same pattern as the default ticket. side and symbol are captured in the saved action, so the
     * resumed screen opens with the values first requested.
     */
    private void intOpenPlaceOrder(FragmentActivity  activity, boolean requireLogin, int side, String symbol, boolean slidePanel) {
        if (supportsTrading()) {
            final Runnable task = ()->{
                Runnable runnable = ()->{
                    PlaceOrderActivity.start(activity, side, symbol);
                };

                SlidePanelFragment.newInstance(slidePanel, runnable::run).show(activity.getSupportFragmentManager(), SlidePanelFragment.TAG);
            };

            task.run();
        } else {
            pendingAction = ()->{
                resumePlaceOrderWithParams(activity, requireLogin, side, symbol);
            };

            startLoginFlow(activity, requireLogin);
        }
    }

    private void startLoginFlow(FragmentActivity activity, boolean requireLogin)
    {
        // requireLogin true goes straight to the browser. false first shows SimplePanelFragment,
        // and only its callback starts the login.
        if(requireLogin) {
            startLogin(activity);
        }
        else
        {
            SimplePanelFragment.newInstance(()->{
                startLoginWithContext(activity);
            }).show(activity.getSupportFragmentManager(), SimplePanelFragment.TAG);
        }
    }

    private void resumeOpenOrderStatus(FragmentActivity activity, boolean requireLogin)
    {
        if (supportsTrading()) {
            intOpenOrderStatus(activity, requireLogin, true);
        }
    }

    private void resumePlaceOrder(FragmentActivity activity)
    {
        if (supportsTrading()) {
            intOpenPlaceOrderDefault(activity, false, true);
        }
    }

    private void resumePlaceOrderWithParams(FragmentActivity activity, boolean requireLogin, int side, String symbol)
    {
        if (supportsTrading()) {
            intOpenPlaceOrder(activity, requireLogin, side, symbol, true);
        }
    }
    private void startLoginWithContext(FragmentActivity activity)
    {
        startLogin(activity);
    }

    @Override
    public void shutdown() {
        // Revocation comes first because revokeToken builds its request through cryptoHelper
        // synchronously, before the fields below are cleared. Its reply arrives later and is only
        // logged.
        if (tokenData != null) {
            revokeToken(tokenData.accessToken);
        }

        // Clearing authCode and the loaded objects makes supportsTrading false, and clearing state
        // rejects any late redirect. pendingIntent, pendingAction and pendingCallback are left as
        // they are.
        authCode = null;
        challengeCode = null;
        cryptoHelper = null;

        tokenData = null;
        refDataById = null;
        refDataByCode = null;
        settlementAccounts = null;
        baseRefData = null;
        tradingDayData = null;
        state = null;
        super.shutdown();
    }

    /**
     * An OrderRequest is turned into JSON, passed through cryptoHelper.hash and URL-encoded. A
     * String, such as the encrypted key from requestAaLogin, is only URL-encoded. Any other type
     * leaves request.data unset. An OrderRequest needs cryptoHelper, so that branch must follow
     * startLogin.
     */
    public EncryptedRequest buildRequest(Object data) throws Exception {
        EncryptedRequest request = new EncryptedRequest();
        if (data instanceof OrderRequest) {
            Logger2.verbose(TAG, "[buildRequest] data -> " + data.getClass().getSimpleName());
            request.data = ApiClient.urlEncode(cryptoHelper.hash(gson.toJson(data)));
        } else if (data instanceof String) {
            Logger2.verbose(TAG, "[buildRequest] data -> " + data);
            request.data = ApiClient.urlEncode((String) data);
        }
        return request;
    }
    /**
     * Failures and replies are only logged, never sent through notifyError, so shutdown proceeds
     * whatever the server answers.
     */
    private void revokeToken(String token) {
        try {
            OrderRequest request = new OrderRequest();
            request.token = token;

            ApiClient.getInstance().postJsonAsync(
                    "https://api.example/cbhk/api/Revoke",
                    gson.toJson(buildRequest(request)),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger2.warn(getTag(), "Network Error: REVOKE", e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = response.body().string();
                            Logger2.info(getTag(), "REVOKE: " + body);
                        }
                    }
            );
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Read-and-clear hands a saved action out at most once; a second call returns null until a new
     * action is stored.
     */
    public Runnable takePendingAction()
    {
        Runnable action = pendingAction;
        pendingAction = null;

        return action;
    }

    public Runnable takePendingCallback()
    {
        Runnable action = pendingCallback;
        pendingCallback = null;

        return action;
    }
    /**
     * For code 200 and the multi-factor code, a non-null rs.data is replaced by its decrypted
     * text; null stays null. For other codes, rs.data stays as received, and a decrypt is tried
     * only to log its text. If Gson returns null, reading rs.code throws, and the callers' catch
     * blocks report a generic error.
     */
    public ApiResponse decryptResponse(String input) throws Exception {
        ApiResponse rs = gson.fromJson(input, ApiResponse.class);
        switch (rs.code) {
            case "403_mfaRequired":
            case "200":
                if (rs.data != null) {
                    rs.data = cryptoHelper.decrypt(rs.data);
                }
                Logger2.verbose(getTag(), "[Network] Decrypted Data-> " + rs.data);
                break;
            default: {
                try {
                    String str = cryptoHelper.decrypt(rs.data);
                    Logger2.info(getTag(), "[Network] Decrypted Error -> " + str);
                } catch (Exception e) {
                    // only used for logging
                }
                break;
            }
        }
        return rs;
    }

    public synchronized AccessTokenData getTokenData()
    {
        return tokenData;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Starts the key chain on the shared manager's executor. cryptoHelper must already exist from
     * startLogin, because the response handler calls setKeys on it.
     */
    public void scheduleRsaKey()
    {
        TradingManager.getInstance().getExecutor().submit(() -> requestRsaKey());
    }

    private void requestRsaKey() {
        ApiClient.getInstance().getAsync("https://api.example/cbhk/cert/pkey.der", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.warn(getTag(), "Network Error: RSA_PUBLIC_KEY", e);
                notifyError(e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The raw DER bytes go unchanged to setKeys; the Base64 text is only for the
                    // log.
                    byte[] cert = response.body().bytes();
                    Logger2.info(getTag(), "[Network] get RSA key success (PEM)->\n" + Base64.encodeToString(cert, Base64.NO_WRAP));
                    cryptoHelper.setKeys(cert, null);   // setup public key
                    // The key exchange starts only after the public key is installed, because
                    // requestAaLogin encrypts with it.
                    triggerAaLogin();
                } catch (Exception e) {
                    Logger2.error(getTag(), e);
                    notifyError(e.toString());
                }
            }
        });
    }

    /**
     * Each call replaces the crypto helper and the state value, so a redirect answering an earlier
     * browser page no longer matches.
     */
    private void startLogin(Activity activity) {
        try {
            // Generate key
            cryptoHelper = new RsaCryptoProvider();
            cryptoHelper.setIv(AesKeyBase.generateKey(256));
            this.state = UUID.randomUUID().toString();

            // The challenge is the uppercase SHA-256 hex of the new helper's key, and state comes
            // back in the redirect for setAuthToken to compare. locale is en_HK when
            // getLanguageIndex() returns 0 and zh_HK for any other index.
            HttpUrl url = HttpUrl.parse("https://mobile.citibank.com.hk/GMP/JSO/presignon/deeplink.action").newBuilder()
                    .addQueryParameter("page", "PartnerAuth")
                    .addQueryParameter("response_type", "code")
                    .addQueryParameter("client_id", "YOUR_CLIENT_ID")
                    .addQueryParameter("scope", "stock")
                    .addQueryParameter("countryCode", "HK")
                    .addQueryParameter("businessCode", "GCB")
                    .addQueryParameter("locale", getLanguageIndex() == 0 ? "en_HK" : "zh_HK")
                    .addQueryParameter("redirect_uri", "https://m.broker.example/tsp/cbhkredirect")
                    .addQueryParameter("state", state)
                    .addQueryParameter("mobileDeviceId", "device12345")
                    .addQueryParameter("challengeCode", AppUtils.sha256Hex(cryptoHelper.getKey()).toUpperCase())
                    .build();

            String urlStr = url.toString();
            Logger2.verbose(TAG, "[login] " + urlStr);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            ContextCompat.startActivity(activity, intent, null);
        } catch(Exception e) {
            Logger2.error(TAG, e);
            AppUtils.showMessageDialog(activity, "System Error");
        }
    }

    /**
     * keys and values are parallel arrays. keys[i] is a label id looked up in refDataById for
     * button text, and values[i] is the action code for createDialogListener. Missing or
     * mismatched arrays fall back to a plain message. One key gives one button; two or more use
     * only the first two. Two empty arrays pass the first check but match neither branch, so
     * nothing is shown. Example: keys {5, 7} and values {3, 1} give a login-again button and a
     * cancel button.
     */
    private void showErrorDialog(OrderLabel err, Activity activity, DialogInterface.OnCancelListener listener) { // display error dialog for trading

        if(err.keys == null || err.values == null || err.keys.length != err.values.length) {

            AppUtils.showMessageDialog(activity, err.getText(getLanguageIndex()));
            return;
        }

        if(err.keys.length == 1) {
            OrderLabel firstLabel = refDataById.get(err.keys[0]);
            AppUtils.showConfirmDialog(activity, err.getText(getLanguageIndex()), firstLabel.getText(getLanguageIndex()), createDialogListener(err.values[0], activity), null, null, listener);
            return;
        } else if(err.keys.length > 1) {
            OrderLabel firstLabel = refDataById.get(err.keys[0]);
            OrderLabel secondLabel = refDataById.get(err.keys[1]);

            AppUtils.showConfirmDialog(activity, err.getText(getLanguageIndex()), firstLabel.getText(getLanguageIndex()), createDialogListener(err.values[0], activity), secondLabel.getText(getLanguageIndex()), createDialogListener(err.values[1], activity), listener);
            return;
        }
    }

    public boolean handleCommonError(Activity activity, ApiResponse rs) {
        return handleCommonErrorWithCancel(activity, rs, null);
    }

    /**
     * Returns true when it has taken over the response. The multi-factor code always starts
     * MFAActivity with rs.data and 1000. Any other code is handled only if reference data has
     * loaded and holds a label for rs.code. False tells the caller to deal with the response
     * itself.
     */
    public boolean handleCommonErrorWithCancel(Activity activity, ApiResponse rs, DialogInterface.OnCancelListener listener) {
        if("403_mfaRequired".equals(rs.code)) { // 2FA
            Logger2.verbose(TAG, "[handleCommonError] 2FA request: " + gson.toJson(rs));
            MFAActivity.start(activity, rs.data, 1000);
            return true;
        }

        if (refDataByCode == null) {
            // ref data not initialized
            return false;
        }

        OrderLabel err = refDataByCode.get(rs.code);
        if (err == null) {
            return false;
        }

        // runOnUiThread lets this method be called from a network callback thread.
        activity.runOnUiThread(()->{
            showErrorDialog(err, activity, listener);
        });

        return true;
    }

    private DialogInterface.OnClickListener createDialogListener(int option, Activity activity) {
        // Codes other than 1, 3 and 4 yield null, leaving that button without an action of its
        // own.
        switch(option) {
            case 1: // cancel with failure
                return (dialog,which)-> {
                    cancelAndFinish(activity, dialog, which);
                };
            case 3: // login again
                return (dialog,which)-> {
                    startLoginAndFinish(activity, dialog, which);
                };
            case 4: // open order status
                return (dialog,which)-> {
                    openOrderStatusAndFinish(activity, dialog, which);
                };
            default:
                return null;
        }
    }

    /**
     * Ends the whole session, not just the dialog, before returning RESULT_CANCELED.
     */
    private void cancelAndFinish(Activity activity, DialogInterface dialog, int which) {
        shutdown();
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }

    /**
     * shutdown must come before startLogin. shutdown nulls cryptoHelper and state, which
     * startLogin then recreates; the reverse order would wipe the new values and make the redirect
     * fail the state check.
     */
    private void startLoginAndFinish(Activity activity, DialogInterface dialog, int which) {
        shutdown();
        startLogin(activity);
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }

    private void openOrderStatusAndFinish(Activity activity, DialogInterface dialog, int which) {
        // The cast assumes the hosting activity is a FragmentActivity, since
        // openOrderStatusWithLogin needs its fragment manager.
        openOrderStatusWithLogin((FragmentActivity) activity);
        activity.finish();
    }

    @Override
    public TradingAccount getBrokerConfig() {
        // Broker configuration comes from the shared TradeProvider under a fixed key.
        return TradeProvider.getInstance().getItem("CBHK");
    }
}
