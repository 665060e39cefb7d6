package com.valletro.dzh;

import android.app.Application;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import app.trading.TradingProfile;
import com.valletro.mwinner.MainActivity;
import standin.ubdg.UbdgServer;

/**
 * The README's start command: starts the stand-in servers, then does what Android does when the
 * app is launched, under Robolectric: the Application named by the manifest is created (Robolectric
 * does that before this runs), then the manifest's launcher activity is started, and the first-run
 * screens are passed as a user taps them ({@link AppDriver}). It waits until the start-up has
 * settled on the home page, prints what it did (connections, static data loaded, holiday
 * calendars, the page shown) and writes the screen as a PNG (native graphics). Not a test:
 * surefire's default pattern does not pick it up; run it by name:
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * The report is also written to target/start/report.txt and the screenshot to
 * target/start/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopStandIns();
    }

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        out.mkdirs();
        List<String> report = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        report.add("Application: " + app.getClass().getName() + " (package " + app.getPackageName() + ")");

        MainActivity activity = AppDriver.startToHome();
        report.add("Launcher activity: " + activity.getClass().getName() + " started; first-run screens passed");
        Fragment page = AppDriver.page();
        report.add("Page shown: " + activity.getSetting().getIntegerArrayListExtra("page_stack").get(0) + " "
                + page.getClass().getName() + ", title bar " + activity.getSupportFragmentManager().findFragmentById(R.id.container_header)
                + ", shortcut bar " + activity.getSupportFragmentManager().findFragmentById(R.id.container_menu));
        report.add("Version record: " + (activity.getAppVersion() == null ? "none" : activity.getAppVersion().getStringExtra("version_number")));

        UbdgServer ubdg = AppDriver.ubdg();
        report.add("Connections:");
        report.add("  HTTP stand-in: " + AppDriver.http().getRequests().size() + " requests " + AppDriver.http().getRequests());
        report.add("  static data (UBDG) " + ubdg.getBase() + ": " + ubdg.getRequests().size() + " requests " + ubdg.getRequests());
        report.add("  market data (MDF) chart-server.example:443: " + AppDriver.mdf().connectedSessions() + " sessions open");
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

        report.add("Screenshot: " + AppDriver.screenshot("target/start/home.png").getPath());

        try (PrintStream file = new PrintStream(new FileOutputStream(new File(out, "report.txt")), true, "UTF-8")) {
            for (String line : report) {
                System.out.println(line);
                file.println(line);
            }
        }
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
}
