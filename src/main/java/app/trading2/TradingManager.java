/*
 * Keeps one shared manager per string key, plus the state each manager instance carries. Static
 * init methods build a subclass under its key only when the key is absent, and the typed getters,
 * all holding the TradingManager.class lock, hand that instance back or throw; getInstance is the
 * getter for CBHK. Each instance holds a language index, a type, authorization and colour flags, a
 * clock offset, error texts by result code, listeners and a lazily made thread pool. The notify
 * methods fan events out to every listener, and the open methods build browser URLs from
 * getBrokerConfig with a Lang code taken from LanguageCodes.
 */
package app.trading2;

import com.valletro.mwinner.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.mivonix.MivonixTradingManager;
import app.brilalix.BrilalixLauncher;
import app.melvalin.auth.CitiLoginController;
import app.kgcl.KaisaTradingManager;
import app.network.ApiClient;
import app.ussl.UsmartTradeLauncher;
import app.util3.LifecycleCallback;
import app.util3.Logger2;
import stock.StockPageLauncher;
import elladex.TradingGameLauncher;
import app.model.ApiResponse;
import model.TradingAccount;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is a static registry of managers keyed by the strings MIVONIX, USSL, AATG, BCHK, BOCM, CBHK
 * and KGCL. Each get method throws IllegalStateException until the matching init method has run.
 */
public abstract class TradingManager {

    /**
     * Every static method shown accesses this map while holding the TradingManager.class lock.
     * Each key holds at most one manager, since only the init methods put and each one checks for
     * the key first.
     */
    private static ArrayMap<String, TradingManager> managers = new ArrayMap<>();

    /**
     * Put-if-absent: a second call keeps the first instance, so calling with language 1 and then 2
     * leaves the instance built with language 1. Use setLanguageIndex on that instance to change
     * it.
     */
    public static void initMivonixTradingManager(int language, int theme) {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("MIVONIX")) {
                managers.put("MIVONIX", new MivonixTradingManager(language, theme));
            }
        }
    }

    public static void initUSmartTradingManager(int language, int theme) {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("USSL")) {
                managers.put("USSL", new UsmartTradeLauncher(language, theme));
            }
        }
    }

    public static MivonixTradingManager getMivonixTradingManager() {
        synchronized (TradingManager.class) {
            // Both checks must pass: the key must be present and its value must be this subclass.
            // Otherwise the method throws IllegalStateException, so getting before the init has
            // run always throws.
            if (!managers.containsKey("MIVONIX") || !(managers.get("MIVONIX") instanceof MivonixTradingManager)) {
                throw new IllegalStateException("AATGTradingManager does not initialized");
            }
            return (MivonixTradingManager) managers.get("MIVONIX");
        }
    }

    public static UsmartTradeLauncher getUSmartTradingManager() {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("USSL") || !(managers.get("USSL") instanceof UsmartTradeLauncher)) {
                throw new IllegalStateException("USmartTradingManager does not initialized");
            }
            return (UsmartTradeLauncher) managers.get("USSL");
        }
    }

    /**
     * Lets callers test for CBHK before calling getInstance, which throws when the key is absent.
     */
    public static boolean isCitiRegistered() {
        return TradingManager.isManagerRegistered("CBHK");
    }

    /**
     * Only reports whether the key is present, without the type check the getters make.
     */
    public static boolean isManagerRegistered(String id) {
        synchronized (TradingManager.class) {
            return managers.containsKey(id);
        }
    }

    /**
     * Always the CBHK manager, never one stored under another key; throws IllegalStateException
     * until the CBHK init method has run.
     */
    public static TradingManager getInstance() {
        return TradingManager.getCitiTradingManager();
    }

    public static void initAatgTradingManager(int language, int theme) {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("AATG")) {
                managers.put("AATG", new TradingGameLauncher(language, theme));
            }
        }
    }

    public static TradingGameLauncher getAatgTradingManager() {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("AATG") || !(managers.get("AATG") instanceof TradingGameLauncher)) {
                throw new IllegalStateException("AATGTradingManager does not initialized");
            }
            return (TradingGameLauncher) managers.get("AATG");
        }
    }

    public static void initBrilalixTradingManager(int language, int theme) {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("BCHK")) {
                managers.put("BCHK", new BrilalixLauncher(language, theme));
            }
        }
    }

    public static BrilalixLauncher getBrilaLixTradingManager() {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("BCHK") || !(managers.get("BCHK") instanceof BrilalixLauncher)) {
                throw new IllegalStateException("BOCTradingManager does not initialized");
            }
            return (BrilalixLauncher) managers.get("BCHK");
        }
    }

    public static void initBocmTradingManager(int language, int theme) {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("BOCM")) {
                // StockPageLauncher is stored under BOCM; only getBocmTradingManager reads that
                // key back.
                managers.put("BOCM", new StockPageLauncher(language, theme));
            }
        }
    }

    public static StockPageLauncher getBocmTradingManager() {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("BOCM") || !(managers.get("BOCM") instanceof StockPageLauncher)) {
                throw new IllegalStateException("BOCMTradingManager does not initialized");
            }
            return (StockPageLauncher) managers.get("BOCM");
        }
    }

    public static void initCitiTradingManager(int language, int theme) {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("CBHK")) {
                managers.put("CBHK", new CitiLoginController(language, theme));
            }
        }
    }

    public static CitiLoginController getCitiTradingManager() {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("CBHK") || !(managers.get("CBHK") instanceof CitiLoginController)) {
                throw new IllegalStateException("CitiTradingManager does not initialized");
            }
            return (CitiLoginController) managers.get("CBHK");
        }
    }

    public static KaisaTradingManager getKaisaTradingManager() {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("KGCL") || !(managers.get("KGCL") instanceof KaisaTradingManager)) {
                throw new IllegalStateException("KaisaTradingManager does not initialized");
            }
            return (KaisaTradingManager) managers.get("KGCL");
        }
    }

    public static void initKaisaTradingManager(int language, int theme) {
        synchronized (TradingManager.class) {
            if (!managers.containsKey("KGCL")) {
                managers.put("KGCL", new KaisaTradingManager(language, theme));
            }
        }
    }

    /**
     * Index into {@link LanguageCodes#languageCodes}.
     */
    private int languageIndex;
    /**
     * Set from the constructor's second argument and by setConfig; getType returns it.
     */
    private int type;
    /**
     * False until setConfig passes true. Nothing else in this class sets it, and shutdown leaves
     * it as it is.
     */
    private boolean authorized = false;
    /**
     * Read only by isDefaultColorSign. isGreenOnDown ignores it and asks AppUtils instead, so the
     * value set through setConfig and the result of isGreenOnDown can differ.
     */
    private boolean defaultColorSign = true;
    /**
     * Milliseconds added to the device clock in getCurrentTime. An offset of -1500 makes the clock
     * read 1.5 s earlier, and 0 leaves it unchanged.
     */
    private long timeOffset = 0;
    /**
     * A set, so adding an equal callback twice keeps one entry and it is called once per event;
     * iteration order is not defined.
     */
    private HashSet<LifecycleCallback> listeners = new HashSet<>();
    /**
     * Texts keyed by int result code; getErrorMessage returns null for a code with no entry.
     */
    private SparseArray<String> errorMessages = new SparseArray<>();
    private ExecutorService executor;

    public TradingManager(int languageIndex, int type) {
        this.type = type;
        this.languageIndex = languageIndex;
    }

    public ExecutorService getExecutor() {
        // A pool made after shutdown is a fresh one, because shutdown nulls this field. Callers
        // must not keep the old reference, since a pool that has been shut down rejects new tasks.
        if (executor == null) {
            // Three worker threads; further submitted tasks wait in the pool's queue.
            executor = Executors.newFixedThreadPool(3);
        }
        return executor;
    }

    public abstract boolean supportsTrading();

    public boolean isDefaultColorSign() {
        return defaultColorSign;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Clears the ApiClient cookies, drops the error texts, stops the pool and then tells listeners
     * onLogout, in that order. Listeners stay registered, so they also get events after a later
     * login.
     */
    public void shutdown() {
        ApiClient.getInstance().clearCookies();
        clearErrorMessages();
        if (executor != null) {
            // shutdownNow interrupts running tasks and discards queued ones instead of letting
            // them finish.
            executor.shutdownNow();
        }
        executor = null;
        notifyClosed();
    }

    public void addListener(LifecycleCallback l) {
        listeners.add(l);
    }

    public void putErrorMessage(int key, String value) {
        errorMessages.put(key, value);
    }

    public void setTimeOffset(long offset) {
        this.timeOffset = offset;
    }

    protected String getErrorMessage(int resultCode) {
        return errorMessages.get(resultCode, null);
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    public void removeListener(LifecycleCallback l) {
        listeners.remove(l);
    }

    public abstract TradingAccount getBrokerConfig();

    /**
     * Sets the client config.
     */
    public void setConfig(int languageIndex, int type, boolean autorized, boolean defaultColorSign) {
        this.languageIndex = languageIndex;
        this.type = type;
        this.authorized = autorized;
        this.defaultColorSign = defaultColorSign;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    /** Whether falls are shown green and rises red: the app-wide colour convention the user picked. */
    public boolean isGreenOnDown() {
        return !AppUtils.isDefaultColorSign();
    }

    public int getType() {
        return type;
    }

    public abstract boolean requiresLogin();

    public void notifyRecord(ApiResponse record) {
        for (LifecycleCallback l : listeners) {
            // Forwards the record to the on2FA method of every listener.
            l.on2FA(record);
        }
    }

    public void notifyFormattedRecord(ApiResponse record) {
        // Locale.US fixes the formatting. Code 401 with message Expired gives the text 401
        // (Expired), which is passed on together with the record itself.
        final String message = String.format(Locale.US, "%s (%s)", record.code, record.message);
        for (LifecycleCallback l : listeners) {
            l.onError(message, record);
        }
    }

    public void notifyError(String message) {
        for (LifecycleCallback l : listeners) {
            // There is no record here, so each listener gets null as the second argument.
            l.onError(message, null);
        }
    }

    public void notifyComplete() {
        for (LifecycleCallback l : listeners) {
            l.onLoginCompleted();
        }
    }

    /**
     * Protected: called by shutdown and open to subclasses, it sends onLogout to each listener.
     */
    protected void notifyClosed() {
        for (LifecycleCallback l : listeners) {
            l.onLogout();
        }
    }

    public void clearErrorMessages() {
        errorMessages.clear();
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void openCreateAccount(FragmentActivity activity) {
        final TradingAccount account = getBrokerConfig();
        // clearQuery drops any query already on account.url before Broker_ID and Lang are added: a
        // URL ending ?a=1, with broker id B1 and language index 1, ends up with
        // ?Broker_ID=B1&Lang=sc. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        final Uri uri = Uri.parse(account.url).buildUpon()
                .clearQuery()
                .appendQueryParameter("Broker_ID", account.brokerId)
                .appendQueryParameter("Lang", LanguageCodes.languageCodes[getLanguageIndex()])
                .build();
        // Logs the full URL under the subclass's simple name.
        Logger2.debug(getClass().getSimpleName(), "[createAccount] " + uri.toString());
        // ACTION_VIEW with only a data URI, so the system picks the app that handles that URL.
        ContextCompat.startActivity(
                activity,
                new Intent(Intent.ACTION_VIEW).setData(uri),
                null
        );
    }

    /** The broker's pages the trading intro opens, in the browser as openCreateAccount does. */
    public void openHome(FragmentActivity activity) {
        openBrokerPage(activity, getBrokerConfig().homeUrl);
    }

    public void openTrade(FragmentActivity activity, int buyOrSell, String stockCode) {
        // Only a buyOrSell of 1 sends buy=1; 0, 2 or any other value sends buy=0.
        openBrokerPage(activity, getBrokerConfig().tradeUrl, "symbol", stockCode, "buy", buyOrSell == 1 ? "1" : "0");
    }

    public void openOrderStatus(FragmentActivity activity) {
        // Reuses tradeUrl with page=orders, while the deposit and transfer pages below use url.
        openBrokerPage(activity, getBrokerConfig().tradeUrl, "page", "orders");
    }

    public void openDeposit(FragmentActivity activity) {
        openBrokerPage(activity, getBrokerConfig().url, "page", "deposit");
    }

    public void openFundTransfer(FragmentActivity activity) {
        openBrokerPage(activity, getBrokerConfig().url, "page", "fundTransfer");
    }

    public void openStockTransfer(FragmentActivity activity) {
        openBrokerPage(activity, getBrokerConfig().url, "page", "stockTransfer");
    }

    /**
     * Same effect as setLanguageIndex.
     */
    public void setChineseVariant(int languageIndex) {
        setLanguageIndex(languageIndex);
    }

    private void openBrokerPage(FragmentActivity activity, String url, String... keysAndValues) {
        // A null URL returns without starting any activity.
        if (url == null) {
            return;
        }
        // Unlike openCreateAccount, any existing query on the URL stays; Lang is appended first,
        // then the pairs.
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("Lang", LanguageCodes.languageCodes[getLanguageIndex()]);
        // Reads the arguments as key, value pairs, and an odd trailing key is skipped: symbol,
        // 0700, buy gives only symbol=0700.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            builder.appendQueryParameter(keysAndValues[i], keysAndValues[i + 1]);
        }
        ContextCompat.startActivity(activity, new Intent(Intent.ACTION_VIEW).setData(builder.build()), null);
    }
}
