package com.valletro.dzh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.trading.TradingProfile;
import standin.mdf.MdfServer;
import standin.ubdg.UbdgServer;

/**
 * The README's start command: starts the stand-in servers, then does what Android does when the
 * app is launched, under Robolectric: the Application named by the manifest is created (Robolectric
 * does that before this runs), then the manifest's launcher activity is started. It waits until the
 * start-up has settled, prints what it did (connections, static data loaded, holiday calendars) and
 * writes the first screen as a PNG (native graphics). Not a test: surefire's default pattern does not
 * pick it up; run it by name:
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * The report is also written to target/start/report.txt and the screenshot to
 * target/start/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** How long the start-up may take, and how long it must be quiet to count as settled. */
    private static final long START_TIMEOUT_MILLIS = 60000L;
    private static final long SETTLED_MILLIS = 3000L;

    private static UbdgServer ubdg;
    private static MdfServer mdf;

    @BeforeClass
    public static void startServers() throws Exception {
        ubdg = new UbdgServer(UbdgServer.defaultDataDir(), UbdgServer.DEFAULT_BASE).start();
        // the market-data host and port MWinnerApplication's InitTask connects to
        mdf = new MdfServer(InetAddress.getByName("chart-server.example"), 443, Paths.get("stubs/standin/mdf/data"), 103000, 1000L);
    }

    @AfterClass
    public static void stopServers() {
        if (ubdg != null) {
            ubdg.stop();
        }
        if (mdf != null) {
            mdf.close();
        }
    }

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        out.mkdirs();
        List<String> report = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        report.add("Application: " + app.getClass().getName() + " (package " + app.getPackageName() + ")");

        Activity activity = null;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            report.add("Launcher activity: none in the manifest");
        } else {
            String name = launchers.get(0).activityInfo.name;
            Class<? extends Activity> type = null;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                report.add("Launcher activity: " + name + " is not in the build yet; not started");
            }
            if (type != null) {
                launch.setClassName(app, name);
                activity = Robolectric.buildActivity(type, launch).setup().get();
                report.add("Launcher activity: " + name + " started");
            }
        }

        settle();

        report.add("Connections:");
        report.add("  static data (UBDG) " + ubdg.getBase() + ": " + ubdg.getRequests().size() + " requests " + ubdg.getRequests());
        report.add("  market data (MDF) chart-server.example:443: " + mdf.connectedSessions() + " sessions open");
        report.add("Static data files stored by the app:");
        File[] stored = app.getCacheDir().listFiles();
        listFiles(report, stored == null ? new File[0] : stored, "  ");
        report.add("Holiday calendars:");
        calendar(report, "HK", TradingProfile.hongKong2012);
        calendar(report, "HK futures (after hours)", TradingProfile.hongKongAhftFuture2012);
        calendar(report, "HK futures holiday trading", TradingProfile.hongKongAhftHoliday);
        calendar(report, "CN", TradingProfile.shanghai);
        calendar(report, "US", TradingProfile.unitedStates);
        report.add("Futures codes following the HK holidays: " + TradingProfile.holidays);

        if (activity != null) {
            File png = new File(out, "first-screen.png");
            screenshot(activity, png);
            report.add("Screenshot: " + png.getPath());
        } else {
            report.add("Screenshot: none (no launcher activity running)");
        }

        try (PrintStream file = new PrintStream(new FileOutputStream(new File(out, "report.txt")), true, "UTF-8")) {
            for (String line : report) {
                System.out.println(line);
                file.println(line);
            }
        }
    }

    /**
     * Runs the main looper until nothing new has reached the servers for a while: the app's
     * background start-up tasks post their results back to it.
     */
    private static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MILLIS;
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.shadowMainLooper().idle();
            int now = ubdg.getRequests().size() + mdf.connectedSessions();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= SETTLED_MILLIS) {
                break;
            }
            Thread.sleep(100);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    private static void listFiles(List<String> report, File[] files, String indent) {
        for (File f : files) {
            if (f.isDirectory()) {
                report.add(indent + f.getName() + "/");
                File[] inner = f.listFiles();
                listFiles(report, inner == null ? new File[0] : inner, indent + "  ");
            } else {
                report.add(indent + f.getName() + " (" + f.length() + " bytes)");
            }
        }
    }

    private static void calendar(List<String> report, String name, TradingProfile profile) {
        Map<Integer, Set<Integer>> days = new TreeMap<>(profile.getHolidays());
        int count = 0;
        for (Set<Integer> year : days.values()) {
            count += year.size();
        }
        report.add("  " + name + ": " + count + " holidays" + (days.isEmpty() ? "" : " in " + days.keySet()));
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
