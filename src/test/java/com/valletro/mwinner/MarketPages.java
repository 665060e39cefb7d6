package com.valletro.mwinner;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

import com.valletro.dzh.AppDriver;
import standin.http.quote.Market;

/** What the market screens' tests read off a page: shown texts, the web page a web view loaded. */
public final class MarketPages {

    private MarketPages() {
    }

    /** Starts the stand-ins with the market clock held at a Wednesday 11:00 in Hong Kong. */
    public static void startStandIns() throws Exception {
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T03:00:00Z"), ZoneOffset.UTC);
        AppDriver.startStandIns();
    }

    /** The texts of the shown views with the id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        // lay the window out as its next frame would, so that lists have made their rows
        View window = root.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** The page's web view with the id, once it has loaded a page. */
    public static String url(View root, int id) {
        AppDriver.waitFor(() -> Shadows.shadowOf((WebView) root.findViewById(id)).getLastLoadedUrl() != null);
        return Shadows.shadowOf((WebView) root.findViewById(id)).getLastLoadedUrl();
    }

    /** The page at url, from the stand-in that serves it. */
    public static String fetch(String url) throws Exception {
        URLConnection c = new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A stock's last price in the stand-ins' table now, and 15 minutes back (the delayed quote unpaid members get). */
    public static double last(String code) {
        return Market.get().find(code).quote().last;
    }

    public static double delayed(String code) {
        return Market.get().find(code).delayed().last;
    }
}
