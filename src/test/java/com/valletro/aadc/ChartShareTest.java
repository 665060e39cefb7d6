package com.valletro.aadc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;

import java.io.InputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The dynamic chart's share button captures the chart under its top bar and hands the
 * image to the system's share chooser through the app's file provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChartShareTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void shareButtonSharesTheChartAsAnImage() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(2000);
        Intent started = shadowOf(AppDriver.activity()).getNextStartedActivity();
        // The home activity only records the intent, so the chart activity is built from it and
        // taken through create, start and resume.
        AADCActivity chart = Robolectric.buildActivity(AADCActivity.class, started).setup().get();
        // Both checks are needed, because the data source is null until the activity has created
        // it.
        AppDriver.waitFor(() -> chart.chartDataSource != null && chart.chartDataSource.getStockChartInfo(chart.stockCode) != null);
        AppDriver.settle();

        AppDriver.tap(chart.getWindow().getDecorView(), R.id.shareButton);
        Intent chooser = shadowOf(chart).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valletro.dzh.fileprovider", image.getAuthority());
        Bitmap shared;
        // Opening the URI through the content resolver shows that the provider's authority
        // resolves to a readable image.
        try (InputStream in = chart.getContentResolver().openInputStream(image)) {
            shared = BitmapFactory.decodeStream(in);
        }
        // the top bar over the chart, as wide as the screen
        int topBar = chart.findViewById(R.id.topBar).getHeight();
        assertTrue(topBar > 0);
        assertEquals(chart.findViewById(R.id.topBar).getWidth(), shared.getWidth());
        assertTrue(shared.getHeight() > topBar);
    }
}
