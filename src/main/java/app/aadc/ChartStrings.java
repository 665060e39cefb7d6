/*
 * Gives the chart screens string resource ids under constant names copied from the generated R
 * class, covering indicator and moving-average titles, period labels, messages and unit words.
 * Each field needs a string resource of the same name, or R has no such field and the build fails.
 * The ids can change from build to build.
 */
package app.aadc;

import com.valletro.dzh.R;

/**
 * String resource ids of the chart screens.
 */
public final class ChartStrings {
    public static final int currentMarker = R.string.currentMarker;
    public static final int defaultSuffix = R.string.defaultSuffix;
    /**
     * The en* and zh* ids are named for English and Chinese size units; the text each one shows is
     * held in the string resources.
     */
    public static final int enBillion = R.string.enBillion;
    public static final int enMillion = R.string.enMillion;
    public static final int enThousand = R.string.enThousand;
    public static final int groupTitle = R.string.groupTitle;
    public static final int indexTitle = R.string.indexTitle;
    public static final int indicatorLabel = R.string.indicatorLabel;
    /**
     * There is one id per indicator, named indicator_ plus a short name. They are plain ints, so
     * nothing in this class links an id to the code that draws that indicator.
     */
    public static final int indicator_bias = R.string.indicator_bias;
    public static final int indicator_chaikin = R.string.indicator_chaikin;
    public static final int indicator_cmf = R.string.indicator_cmf;
    public static final int indicator_dmi = R.string.indicator_dmi;
    public static final int indicator_fast_stc = R.string.indicator_fast_stc;
    public static final int indicator_kdj = R.string.indicator_kdj;
    public static final int indicator_macd = R.string.indicator_macd;
    public static final int indicator_mtm = R.string.indicator_mtm;
    public static final int indicator_obv = R.string.indicator_obv;
    public static final int indicator_psy = R.string.indicator_psy;
    public static final int indicator_pvt = R.string.indicator_pvt;
    public static final int indicator_roc = R.string.indicator_roc;
    public static final int indicator_rsi = R.string.indicator_rsi;
    public static final int indicator_slow_stc = R.string.indicator_slow_stc;
    public static final int indicator_trix = R.string.indicator_trix;
    public static final int indicator_turnover = R.string.indicator_turnover;
    public static final int indicator_turnover_plus = R.string.indicator_turnover_plus;
    public static final int indicator_ult = R.string.indicator_ult;
    public static final int indicator_volume = R.string.indicator_volume;
    public static final int indicator_volume_plus = R.string.indicator_volume_plus;
    public static final int indicator_william_pct_r = R.string.indicator_william_pct_r;
    public static final int maTitle = R.string.maTitle;
    /**
     * The ma_ ids, ma_na included, are in alphabetical order like every field here. That order has
     * no effect, because no value depends on where its field sits.
     */
    public static final int ma_bollinger = R.string.ma_bollinger;
    public static final int ma_ema = R.string.ma_ema;
    public static final int ma_na = R.string.ma_na;
    public static final int ma_sar = R.string.ma_sar;
    public static final int ma_sma = R.string.ma_sma;
    public static final int ma_wma = R.string.ma_wma;
    public static final int mainChartLabel = R.string.mainChartLabel;
    public static final int mainChartTitle = R.string.mainChartTitle;
    /**
     * Three message ids, named for a failed load, a network error and an empty result.
     */
    public static final int msgLoadFailed = R.string.msgLoadFailed;
    public static final int msgNetworkError = R.string.msgNetworkError;
    public static final int msgNoData = R.string.msgNoData;
    public static final int nameLabel = R.string.nameLabel;
    public static final int optionLabel = R.string.optionLabel;
    public static final int overlayIconLabel = R.string.overlayIconLabel;
    /**
     * The period ids sort as text, so period_10min comes before period_1min; refer to them by
     * name, not by position.
     */
    public static final int period_10min = R.string.period_10min;
    public static final int period_15min = R.string.period_15min;
    public static final int period_1day = R.string.period_1day;
    public static final int period_1hr = R.string.period_1hr;
    public static final int period_1min = R.string.period_1min;
    public static final int period_1month = R.string.period_1month;
    public static final int period_1week = R.string.period_1week;
    public static final int period_2min = R.string.period_2min;
    public static final int period_30min = R.string.period_30min;
    public static final int period_3min = R.string.period_3min;
    public static final int period_5days = R.string.period_5days;
    public static final int period_5min = R.string.period_5min;
    public static final int period_intraday = R.string.period_intraday;
    public static final int rowLabel = R.string.rowLabel;
    public static final int shareChooserTitle = R.string.shareChooserTitle;
    public static final int subChartLabel = R.string.subChartLabel;
    public static final int subChartTitle = R.string.subChartTitle;
    /**
     * The zh ids include ten-thousand and hundred-million units, steps that have no English
     * counterpart among the en ids.
     */
    public static final int zhHundredMillion = R.string.zhHundredMillion;
    public static final int zhMillion = R.string.zhMillion;
    public static final int zhTenMillion = R.string.zhTenMillion;
    public static final int zhTenThousand = R.string.zhTenThousand;
    public static final int zhThousand = R.string.zhThousand;

    /**
     * Private and empty: the class is never instantiated and is only read for its constants.
     */
    private ChartStrings() {
    }
}
