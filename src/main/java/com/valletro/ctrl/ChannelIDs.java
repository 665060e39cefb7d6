/*
 * Channel ID constants used to index a controller's per-channel view lists, model lists and
 * request queues, so each value must be below the channel count the controller was built with.
 * Several names share a value (for example 29, 33, 4, 19, 21, 23 and 25). Such names address the
 * same channel slot, so their views, models and pending requests land in one list, and a request
 * queued under either name replaces one queued under the other. All values fit in a byte, which
 * matters because models store their channel IDs as bytes.
 */
package com.valletro.ctrl;

public interface ChannelIDs
{
    /**
     * At 0, this channel's views sit in the first inner list of the controller.
     */
    public final static int SECURITY_DETAIL_QUOTE = 0;
    public final static int SECURITIES_BASIC_QUOTE = 1;
    public final static int SECURITIES_BASIC_QUOTE_1 = 3;
    public final static int SECURITIES_FUNDAMENTAL = 2;
    public final static int SECURITIES_MULTIPLE_QUOTE = 9;
    public final static int SECURITIES_MULTIPLE_QUOTE_1 = 13;
    public final static int SECURITIES_MULTIPLE_QUOTE_2 = 14;
    public final static int SECURITIES_MULTIPLE_QUOTE_3 = 15;
    public final static int SECURITIES_CHART = 5;
    public final static int SECURITIES_CHART_1 = 6;
    public final static int SECURITIES_CHART_2 = 7;
    public final static int SECURITIES_CHART_3 = 8;
    public final static int SECURITIES_CHART_4 = 18;
    public final static int INDEX_DETAIL_QUOTE = 10;
    public final static int INDEX_BASIC_QUOTE = 11;
    public final static int INDEX_BASIC_QUOTE_1 = 22;

    public final static int NEWS_SRC_PER_CAT = 29;
    public final static int NEWS_SRC_ALL_CAT = 33;
    public final static int NEWS_MULTI_SRC_ALL_CAT = 35;

    public final static int NEWS_V1_MULTI_SRC_ALL_CAT = 4;
    public final static int NEWS_V1_SRC_PER_CAT = 19;
    public final static int NEWS_V1_MULTI_SRC_ALL_CAT_1 = 25;
    public final static int NEWS_MULTI_SRC_MULTI_CAT_ID = 40;
    public final static int NEWS_V1_MULTI_SRC_ALL_CAT_2 = 29;
    public final static int NEWS_CONTENT = 36;
    public final static int NEWS_AUXILIARY_CH_ID = 38;
    public final static int NEWS_V1_CONTENT = 21;
    public final static int NEWS_V1_CONTENT_1 = 23;
    public final static int NEWS_V1_CONTENT_2 = 33;
    public final static int NEWS_MULTI_SRC_ALL_CAT_ID = 41;
    public final static int NEWS_SEC_ALL_NEWS = 23;

    public final static int SECURITY_DETAIL_QUOTE_1 = 16;
    public final static int SECURITY_DETAIL_QUOTE_2 = 17;
    public final static int SECURITY_DETAIL_TRANSACTION = 24;
    public final static int SECURITY_DETAIL_TRANSACTION_1 = 31;
    public final static int SECURITY_DETAIL_TRANSACTION_2 = 32;
    public final static int SECURITIES_BASIC_QUOTE_2 = 12;

    public final static int SECURITIES_MULTIPLE_SNAPSHOT_QUOTE = 20;

    public final static int SECURITIES_BASIC_QUOTE_3 = 34;

    public final static int SECURITIES_MULTIPLE_SNAPSHOT_QUOTE_1 = 26;
    public final static int SECURITIES_MULTIPLE_SNAPSHOT_QUOTE_2 = 27;
    public final static int SECURITIES_MULTIPLE_SNAPSHOT_QUOTE_3 = 28;

    public final static int SECURITIES_NEWS_INFOENT_NON_AAMM = 19;
    public final static int SECURITIES_NEWS_INFOENT_AAMM = 21;
    public final static int SECURITIES_NEWS_INFOENT_CORP_EVENT = 4;
    public final static int SECURITIES_NEWS_INFOENT_INTRADAY = 25;
    public final static int SECURITIES_NEWS_INFOENT_INTRADAY_AAMM = 39;

    public final static int  SECURITIES_TOP_RANKING = 42;

    public final static int SECURITIES_CHART_INDICATOR = 43;
    public final static int SECURITIES_CHART_INDICATOR_1 = 44;

    public final static int FUNDAMENTAL_ANALYSIS = 45;

    public final static int OPTIONS_MULTIPLE_QUOTE = 46;
    public final static int AUTHENTICATION = 47;
    public final static int UBDG_STATIC_DATA = 48;

    public final static int SECURITIES_BASIC_QUOTE_4 = 37;

    /**
     * One more than the largest ID listed here (48), so a controller built with this count accepts
     * every constant as an index from 0 to 48.
     */
    public final static int TOTAL_NO_CHANNEL = 49;
}
