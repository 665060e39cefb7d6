package com.valletro.aatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.valletro.dzh.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core2.SettingsStorage;
import app.model.AppComponent;
import app.model.Author;
import util.AppUtils;

/** The rules the video lists rest on: relative times, abbreviated counts, stored settings. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private long daysBack(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTimeInMillis();
    }

    @Test
    public void timeAgoStepsFromSecondsToYears() {
        long now = System.currentTimeMillis();
        assertEquals(context.getString(R.string.justNow), AppUtils.timeAgo(context, now - 5_000));
        // minutes and hours only within the same calendar day
        Calendar midday = Calendar.getInstance();
        if (midday.get(Calendar.HOUR_OF_DAY) >= 3) {
            assertEquals("2" + context.getString(R.string.hoursAgo), AppUtils.timeAgo(context, now - 150 * 60_000L));
        }
        if (midday.get(Calendar.HOUR_OF_DAY) >= 1) {
            assertEquals("12" + context.getString(R.string.minutesAgo), AppUtils.timeAgo(context, now - 12 * 60_000L - 30_000));
        }
        assertEquals("6" + context.getString(R.string.daysAgo), AppUtils.timeAgo(context, daysBack(6)));
        assertEquals("1" + context.getString(R.string.weeksAgo), AppUtils.timeAgo(context, daysBack(7)));
        assertEquals("3" + context.getString(R.string.weeksAgo), AppUtils.timeAgo(context, daysBack(29)));
        assertEquals("1" + context.getString(R.string.monthsAgo), AppUtils.timeAgo(context, daysBack(59)));
        assertEquals("11" + context.getString(R.string.monthsAgo), AppUtils.timeAgo(context, daysBack(364)));
        Calendar twoYears = Calendar.getInstance();
        twoYears.add(Calendar.YEAR, -2);
        assertEquals("2" + context.getString(R.string.yearsAgo), AppUtils.timeAgo(context, twoYears.getTimeInMillis()));
    }

    @Test
    public void countsAbbreviateByLanguage() {
        assertEquals("999.0", AppUtils.formatAbbreviated(context, 0, 999));
        assertEquals("1.5" + context.getString(R.string.thousandSuffix), AppUtils.formatAbbreviated(context, 0, 1500));
        assertEquals("-2.5" + context.getString(R.string.millionSuffix), AppUtils.formatAbbreviated(context, 0, -2_500_000));
        assertEquals("1.2" + context.getString(R.string.billionSuffix), AppUtils.formatAbbreviated(context, 0, 1_200_000_000));
        assertEquals("1.5" + context.getString(R.string.chineseThousandSuffix), AppUtils.formatAbbreviated(context, 1, 1500));
        assertEquals("2.5" + context.getString(R.string.tenThousandSuffix), AppUtils.formatAbbreviated(context, 1, 25_000));
        assertEquals("1.2" + context.getString(R.string.hundredMillionSuffix), AppUtils.formatAbbreviated(context, 1, 120_000_000));
        assertEquals("N/A", AppUtils.formatAbbreviated(context, 0, Double.NaN));
    }

    @Test
    public void settingsStartFromDefaultsAndKeepWhatWasSaved() {
        AppComponent fresh = SettingsStorage.loadSettings(context);
        assertEquals(2, fresh.languageIndex);
        assertEquals(0, fresh.mode);
        assertEquals(-1, fresh.selectedIndex);
        assertTrue(fresh.primaryVideos.isEmpty() && fresh.bookmarks.isEmpty() && fresh.tags.isEmpty());
        // no stored categories and no category.json asset: an empty list, not a failure
        assertTrue(fresh.categories.isEmpty());

        Author author = new Author();
        author.id = "c7";
        author.name = "Markets <live>";
        fresh.favorites.add(author);
        fresh.categories.add(author);
        fresh.tags.add("HSI");
        fresh.selectedIndex = 3;
        SettingsStorage.saveFavorites(context, fresh);
        SettingsStorage.saveCategories(context, fresh);
        SettingsStorage.saveTags(context, fresh);
        SettingsStorage.saveSelectedIndex(context, fresh);

        AppComponent again = SettingsStorage.loadSettings(context);
        assertEquals(3, again.selectedIndex);
        assertEquals("Markets <live>", again.favorites.get(0).name);
        assertEquals("c7", again.categories.get(0).id);
        assertEquals("HSI", again.tags.get(0));
    }
}
