/*
 * Collects string resource ids under fields, in a stateless holder that cannot be instantiated.
 * The fields fall into several groups: watch-later and list messages, tab and section titles,
 * subscribe labels, relative-time phrases and number suffixes.
 */
package app.core2;

import com.valletro.dzh.R;

/**
 * String resource ids of the video screens and number formatting.
 */
public final class StringRes {
    public static final int add_error = R.string.add_error;
    public static final int add_success = R.string.add_success;
    public static final int addedToWatchLater = R.string.addedToWatchLater;
    public static final int alreadyInList = R.string.alreadyInList;
    public static final int alreadyInWatchLater = R.string.alreadyInWatchLater;
    public static final int appName = R.string.appName;
    /**
     * The suffix ids cover thousand, million and billion steps, plus a separate set of
     * ten-thousand, hundred-million and Chinese-named steps, so two unit systems sit side by side
     * here.
     */
    public static final int billionSuffix = R.string.billionSuffix;
    public static final int channel_subscribe = R.string.channel_subscribe;
    public static final int channel_subscribed = R.string.channel_subscribed;
    public static final int chineseMillionSuffix = R.string.chineseMillionSuffix;
    public static final int chineseThousandSuffix = R.string.chineseThousandSuffix;
    /**
     * The relative-time ids run from justNow through minutesAgo, hoursAgo, daysAgo, weeksAgo and
     * monthsAgo to yearsAgo. Whether each takes a count argument depends on the string resources
     * themselves.
     */
    public static final int daysAgo = R.string.daysAgo;
    public static final int delete_success = R.string.delete_success;
    public static final int exist_error = R.string.exist_error;
    public static final int firstTabTitle = R.string.firstTabTitle;
    public static final int fourthTabTitle = R.string.fourthTabTitle;
    public static final int hoursAgo = R.string.hoursAgo;
    public static final int hundredMillionSuffix = R.string.hundredMillionSuffix;
    public static final int justNow = R.string.justNow;
    public static final int listFull = R.string.listFull;
    public static final int loadFailed = R.string.loadFailed;
    public static final int millionSuffix = R.string.millionSuffix;
    public static final int minutesAgo = R.string.minutesAgo;
    public static final int monthsAgo = R.string.monthsAgo;
    public static final int no_data = R.string.no_data;
    public static final int play_error = R.string.play_error;
    public static final int player_subscribe = R.string.player_subscribe;
    public static final int removedFromWatchLater = R.string.removedFromWatchLater;
    public static final int tenMillionSuffix = R.string.tenMillionSuffix;
    public static final int tenThousandSuffix = R.string.tenThousandSuffix;
    public static final int thirdTabTitle = R.string.thirdTabTitle;
    public static final int thousandSuffix = R.string.thousandSuffix;
    public static final int title_clip = R.string.title_clip;
    public static final int title_myvideos = R.string.title_myvideos;
    public static final int title_newlatest = R.string.title_newlatest;
    public static final int title_sitevideos = R.string.title_sitevideos;
    /**
     * watchLaterCount, watchLaterFull and listFull sit beside the added, removed and
     * already-present messages of the watch-later list.
     */
    public static final int watchLaterCount = R.string.watchLaterCount;
    public static final int watchLaterFull = R.string.watchLaterFull;
    public static final int weeksAgo = R.string.weeksAgo;
    public static final int yearsAgo = R.string.yearsAgo;

    private StringRes() {
    }
}
