package com.valletro.dzh;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.MainMenuFragment;
import com.valletro.mwinner.fragment.StartFragment;
import com.valletro.mwinner.util.PortfolioManager;

import standin.Tls;
import standin.http.HttpStandIn;
import standin.mdf.MdfServer;
import standin.ubdg.UbdgServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its user does, under Robolectric, for the start command and the screen tests:
 * starts the stand-in servers, starts the manifest's launcher activity as Android does, passes
 * the first-run screens by tapping them, and opens pages the way the home menu does. Run inside
 * an own network namespace (the stand-ins listen on fixed loopback addresses).
 *
 * The stand-ins' TLS runs on the JDK's own provider: a test class using this driver carries
 * {@code @ConscryptMode(ConscryptMode.Mode.OFF)}, and startStandIns takes out a Conscrypt provider
 * an earlier test of the run installed (stopStandIns puts it back).
 *
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class) &#64;GraphicsMode(GraphicsMode.Mode.NATIVE)
 * &#64;ConscryptMode(ConscryptMode.Mode.OFF)
 * public class MyPageTest {
 *     &#64;BeforeClass public static void servers() throws Exception { AppDriver.startStandIns(); }
 *     &#64;AfterClass public static void stop() { AppDriver.stopStandIns(); }
 *     &#64;After public void close() { AppDriver.closeApp(); }
 *     &#64;Test public void page() throws Exception {
 *         AppDriver.startToHome();                    // launcher, first-run screens, home page 62
 *         Fragment page = AppDriver.openPage(95);     // as the menu item opens it
 *         AppDriver.waitFor(() -> ...);               // the stand-in's data on the page
 *         AppDriver.screenshot("target/jobs/95.png");
 *     }
 * }
 * </pre>
 */
public final class AppDriver {

    /** How long a start or a wait may take, and how long the app must be quiet to count as settled. */
    public static final long TIMEOUT_MILLIS = 60000L;
    public static final long QUIET_MILLIS = 1500L;

    private static HttpStandIn http;
    private static UbdgServer ubdg;
    private static MdfServer mdf;
    private static ActivityController<? extends Activity> controller;
    private static java.security.Provider conscrypt;
    private static Application providersOf;

    private AppDriver() {
    }

    /** Starts the HTTP, static-data (UBDG) and market-data (MDF) stand-ins, and trusts their certificate. */
    public static void startStandIns() throws Exception {
        conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            java.security.Security.removeProvider("Conscrypt");
        }
        // OkHttp keeps the platform it found first in this sandbox: the JDK's own, without Conscrypt
        okhttp3.internal.platform.Platform.Companion.resetForTests(new okhttp3.internal.platform.Platform());
        Tls.trustStandIns();
        http = new HttpStandIn().start();
        ubdg = new UbdgServer(UbdgServer.defaultDataDir(), UbdgServer.DEFAULT_BASE).start();
        // the market-data host and port MWinnerApplication's InitTask connects to
        mdf = new MdfServer(InetAddress.getByName("chart-server.example"), 443, Paths.get("stubs/standin/mdf/data"), 103000, 1000L);
    }

    public static void stopStandIns() {
        if (http != null) {
            http.stop();
        }
        if (ubdg != null) {
            ubdg.stop();
        }
        if (mdf != null) {
            mdf.close();
        }
        http = null;
        ubdg = null;
        mdf = null;
        if (conscrypt != null) {
            java.security.Security.insertProviderAt(conscrypt, 1);
            conscrypt = null;
        }
    }

    public static HttpStandIn http() {
        return http;
    }

    public static UbdgServer ubdg() {
        return ubdg;
    }

    public static MdfServer mdf() {
        return mdf;
    }

    /**
     * Starts the market-data stand-in afresh, its clock at hhmmss, for a test that watches a session's trades stream
     * (the clock runs a minute a second from the class's start, past the close on a slow machine).
     */
    public static void restartMarketData(int hhmmss) throws Exception {
        mdf.close();
        mdf = new MdfServer(InetAddress.getByName("chart-server.example"), 443, Paths.get("stubs/standin/mdf/data"), hhmmss, 1000L);
    }

    /**
     * Starts the manifest's launcher activity as Android does (ACTION_MAIN, CATEGORY_LAUNCHER),
     * with intent's extras and data added when it is not null (a link or a notification).
     */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (providersOf != app) {
            // Android creates the manifest's content providers once at the process's start
            // (FirebaseInitProvider sets up Firebase); those that grant URI permissions are made on use
            providersOf = app;
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (!p.grantUriPermissions) {
                    Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
                }
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        String name = launchers.get(0).activityInfo.name;
        launch.setClassName(app, name);
        if (intent != null) {
            launch.fillIn(intent, Intent.FILL_IN_DATA | Intent.FILL_IN_ACTION);
            launch.putExtras(intent);
        }
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup();
        return activity();
    }

    /** The running launcher activity's controller: pause and resume it around another activity the app starts. */
    public static ActivityController<? extends Activity> controller() {
        return controller;
    }

    /** The launcher activity now running (a theme change recreates it). */
    public static MainActivity activity() {
        return (MainActivity) controller.get();
    }

    /**
     * Launches the app and passes the first-run screens; returns on the home page (62) with the
     * start-up pop-ups closed as the user closes them.
     */
    public static MainActivity startToHome() throws Exception {
        launch(null);
        passFirstRun();
        closePopups();
        return activity();
    }

    /**
     * Closes what lies over the page: the full-screen pages (notice box, market overview, ...)
     * by the back key, the message board by its close button.
     */
    public static void closePopups() {
        for (int i = 0; i < 10 && activity().getSupportFragmentManager().getBackStackEntryCount() > 0; i++) {
            back();
        }
        View board = activity().findViewById(R.id.container_message_board);
        if (board != null && board.findViewById(R.id.image_view_close) != null) {
            tap(board, R.id.image_view_close);
            settle();
        }
    }

    /**
     * Taps through the start screens the app shows (disclaimer, gender, theme, up/down colour,
     * market overview, data display level) until they give way to the title bar and the page: the
     * home page (62), or the page of the link that started the app.
     */
    public static void passFirstRun() throws Exception {
        passFirstRun(0);
    }

    /** As passFirstRun, picking at the theme step the choice otherTheme of 'Other themes' (0: the recommended theme). */
    public static void passFirstRun(int otherTheme) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (activity().getSupportFragmentManager().findFragmentById(R.id.container_header) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the start did not reach the home page; body: " + page());
            }
            settle();
            Fragment start = activity().getSupportFragmentManager().findFragmentByTag(StartFragment.class.getName());
            View v = start == null ? null : start.getView();
            if (v == null) {
                continue;
            }
            if (shown(v, R.id.container_agreement)) {
                agree((WebView) v.findViewById(R.id.web_view_agreement));
            } else if (shown(v, R.id.container_confirm_gender)) {
                tap(v, R.id.button_gender_confirm);
            } else if (shown(v, R.id.container_gender)) {
                tap(v, R.id.button_gender_male);
            } else if (shown(v, R.id.container_color_theme_new_install)) {
                if (otherTheme != 0) {
                    tap(v, R.id.button_select_other_theme);
                    tap(v, otherTheme);
                }
                tap(v, R.id.button_color_theme_next);
            } else if (shown(v, R.id.container_color_theme_reinstall)) {
                tap(v, R.id.layout_change_theme_default);
                tap(v, R.id.button_color_theme_reinstall_next);
            } else if (shown(v, R.id.container_up_down_color)) {
                tap(v, R.id.button_next);
            } else if (shown(v, R.id.container_market_overview)) {
                tap(v, R.id.button_done);
            } else if (shown(v, R.id.container_watchlist_mode)) {
                tap(v, R.id.linear_layout_watchlist_mode_basic);
                tap(v, R.id.button_done_watchlist);
            }
        }
        settle();
    }

    /**
     * The disclaimer's "agree": the page the web view loaded is read from the stand-in, and its
     * agree link goes to the web view's client, as a tap on it would.
     */
    private static void agree(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null) {
            return; // the disclaimer's page is not asked for yet
        }
        String page;
        java.net.URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("<a id=\"agree\" href=\"([^\"]+)\"").matcher(page);
        if (!link.find()) {
            throw new AssertionError("no agree link on " + url);
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
    }

    private static boolean shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Taps the view with the id under root, as a finger does (see tap(View)). */
    public static void tap(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        tap(v);
    }

    /**
     * Taps v as a finger does: scrolls it into view where a scrolling parent holds it, fails unless
     * it is shown, has a width and a height and its centre lies inside the window, unclipped, then
     * touches down and up there through the window; fails when another view over it takes the touch.
     */
    public static void tap(View v) {
        tap(v, 0.5f);
    }

    /** As tap(View), touching v at the fraction across of its width (a bar's end) in place of its centre. */
    public static void tap(View v, float across) {
        View root = v.getRootView();
        android.view.WindowManager host = null;
        if (!root.isAttachedToWindow()) {
            // a widget or panel the host shows: the host's window holds it across the screen (a
            // view no window holds runs no click it posts)
            host = (android.view.WindowManager) root.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
            host.addView(root, new android.view.WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0,
                    android.graphics.PixelFormat.OPAQUE));
        }
        try {
            tapIn(root, v, across);
        } finally {
            if (host != null) {
                host.removeView(root);
            }
        }
    }

    private static void tapIn(View root, View v, float across) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20)); // a frame: the window lays out what changed
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
        String name = name(v);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) {
                throw new AssertionError(name + " is not shown: " + name(p) + " is hidden");
            }
        }
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(name + " has no size: " + v.getWidth() + "x" + v.getHeight());
        }
        float x = v.getWidth() * across, y = v.getHeight() / 2f;
        for (View p = v; p != root; p = (View) p.getParent()) {
            x += p.getLeft() + p.getTranslationX() - ((View) p.getParent()).getScrollX();
            y += p.getTop() + p.getTranslationY() - ((View) p.getParent()).getScrollY();
        }
        Rect seen = new Rect();
        if (!v.getGlobalVisibleRect(seen) || !seen.contains((int) x, (int) y) || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError(name + " lies outside the window: its centre (" + (int) x + ", " + (int) y + ") in "
                    + root.getWidth() + "x" + root.getHeight() + ", seen " + seen);
        }
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        down.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        View hit = root.dispatchTouchEvent(down) ? touched(root) : null;
        if (hit == null) {
            throw new AssertionError("nothing takes a tap on " + name);
        }
        if (!within(hit, v) && !within(v, hit)) {
            throw new AssertionError(name + " is covered: " + name(hit) + " takes the tap");
        }
        MotionEvent up = MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0);
        up.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // the click is posted, a list's item click after the pressed state's time
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 40));
    }

    /** Taps the list's row at position, as a finger does, after the user scrolls the list to it. */
    public static void tapRow(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
        }
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Taps the recycler's item at position, as a finger does, after the user scrolls the list to it. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The deepest view that took the touch going down: the touch targets from root on. */
    private static View touched(View root) {
        View hit = null;
        try {
            java.lang.reflect.Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            for (View at = root; at instanceof ViewGroup; ) {
                Object target = first.get(at);
                if (target == null) {
                    break;
                }
                java.lang.reflect.Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                at = (View) child.get(target);
                hit = at;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return hit != null ? hit : root;
    }

    /** Whether inner is outer or lies inside it. */
    private static boolean within(View inner, View outer) {
        for (View p = inner; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    private static String name(View v) {
        String id = v.getId() > 0 && v.getResources() != null ? safeName(v) : null;
        return v.getClass().getSimpleName() + (id == null ? "" : " " + id);
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The page in the body now. */
    public static Fragment page() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * The user last looked at this stock: pages that open on the latest search read it, and the
     * portfolio manager outlives an app in this JVM, so other tests' stocks may be there.
     */
    public static void lastLookedAt(String code) {
        PortfolioManager.getInstance().getCurrentGroup().note = null;
        PortfolioManager.getInstance().containsStockCode(code);
    }

    /**
     * Opens page pageId as a home-menu item does (MainMenuFragment.openPage: the page stack
     * becomes [62], then the page), going home first by the shortcut bar's home button when
     * another page is shown; returns the page once the app has settled.
     */
    public static Fragment openPage(int pageId) {
        if (!(page() instanceof MainMenuFragment)) {
            tap(activity().findViewById(R.id.container_menu), R.id.button_home_start);
            settle();
        }
        ((MainMenuFragment) page()).openPage(pageId);
        settle();
        return page();
    }

    /** The user leaves the app for another one and comes back to it (stop, restart, resume). */
    public static void leaveAndReturn() {
        controller.pause().stop();
        settle();
        controller.restart().resume();
        settle();
    }

    /** Presses the back key as the user does (down and up through the window). */
    public static void back() {
        activity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * Runs the main looper, its clock moving on, until no request has reached a stand-in for
     * QUIET_MILLIS (or TIMEOUT_MILLIS have passed): background tasks post their results to it.
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            int now = (http == null ? 0 : http.getRequests().size()) + (ubdg == null ? 0 : ubdg.getRequests().size())
                    + (mdf == null ? 0 : mdf.connectedSessions());
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MILLIS) {
                break;
            }
            pause(50);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Runs the main looper until condition holds; fails after TIMEOUT_MILLIS. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in " + TIMEOUT_MILLIS + " ms");
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            pause(50);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ends the app between tests: the activity is destroyed and the process-wide Koin the
     * Application started is stopped (the next test's Application starts it again).
     */
    public static void closeApp() {
        try {
            finishActivity();
        } finally {
            org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
        }
    }

    /** Ends the running activity (the process and its Application stay, as after a back out). */
    public static void finishActivity() {
        if (controller != null) {
            ActivityController<? extends Activity> running = controller;
            controller = null;
            running.pause().stop().destroy();
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(String path) throws Exception {
        View root = activity().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return png;
    }
}
