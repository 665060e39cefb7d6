/*
 * Integer-keyed data store that keeps five-slot float, long and int arrays under ids 210001 to
 * 210006 and mirrors a few ids into an optional Quote. Every getter and setter first checks the id
 * against the bounds that minIndexOf and maxIndexOf return for a group key: 1005 for floats and
 * 1004 for longs. Ids outside the bounds read as zero or are ignored. setFloat and setLong store
 * through the base class and then recompute dependent ids, so one write can cascade into further
 * set calls.
 */
package app.chart;

import app.model2.AbstractDataStore;

public class IndicatorSet extends AbstractDataStore {

    public static final int[] supportedIds;
    /**
     * Optional. While null, the quote-backed ids fall through to the base store.
     */
    private Quote quote;

    public IndicatorSet() {
        super();
        super.setObject(210001, new float[5]);
        super.setObject(210002, new float[5]);
        super.setObject(210003, new long[5]);
        super.setObject(210004, new long[5]);
        super.setObject(210005, new int[5]);
        super.setObject(210006, new int[5]);
    }

    /**
     * Maps group keys 1000 to 1007 to fixed values; for example, 1005 gives 100030. Any other key
     * gives -1.
     */
    @Override
    public int convertIndex(int index) {
        switch (index) {
            case 1000:
                return 17;
            case 1001:
                return 0;
            case 1002:
                return 10000;
            case 1003:
                return 30005;
            case 1004:
                return 60018;
            case 1005:
                return 100030;
            case 1006:
                return 150001;
            case 1007:
                return 210010;
            default:
                return -1;
        }
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    /**
     * Quote-backed ids return the quote's value only when a quote is set; otherwise they break to
     * the base lookup. 100012 and 100013 read slot 0 of the arrays stored under 210001 and 210002.
     */
    @Override
    public float getFloat(int id) {
        final int start = minIndexOf(1005);
        final int end = maxIndexOf(1005);
        if (id < start || id > end) return 0.0f;
        switch (id) {
            case 100000:
                if (quote != null) return quote.getLow();
                break;
            case 100019:
                if (quote != null) return quote.getLast();
                break;
            case 100027:
                if (quote != null) return quote.getChangePct();
                break;
            case 100012: {
                float[] value = (float[]) super.getObject(210001);
                return value[0];
            }
            case 100013: {
                float[] value = (float[]) super.getObject(210002);
                return value[0];
            }
        }
        return super.getFloat(id);
    }

    @Override
    public int[] getValues() {
        return new int[]{6};
    }

    /**
     * The value is stored in the base first and then, for the three quote ids, copied into the
     * quote if one is set.
     */
    @Override
    public void setFloat(final int id, final float value) {
        final int start = minIndexOf(1005);
        final int end = maxIndexOf(1005);
        if (id < start || id > end) return;
        super.setFloat(id, value);
        switch (id) {
            case 100027:
                if (quote != null)
                    quote.setChangePct(value);
                break;
            case 100019:
                if (quote != null)
                    quote.setLast(value);
                break;
            case 100000:
                if (quote != null)
                    quote.setLow(value);
                break;
            // Writing either 100005 or 100009 recomputes derived values. With open 10 and last 12,
            // 100010 becomes 2 and 100011 becomes 20. 100020 becomes last divided by the 100019
            // value, and 100027 becomes the 100028 value divided by last, times 100. A zero open
            // or last skips all four.
            case 100005:
            case 100009:
                float open = getFloat(100005);
                float last = getFloat(100009);
                float delta = 0.0f;
                float deltaRatio = 0.0f;
                if (last != 0.0f && open != 0.0f) {
                    delta = last - open;
                    deltaRatio = (last - open) * 100.0f / open;
                }
                float lowprice = getFloat(100019);
                getFloat(100000);
                float highprice = getFloat(100028);
                if (last != 0.0f && open != 0.0f) {
                    setFloat(100010, delta);
                    setFloat(100011, deltaRatio);
                    if (lowprice != 0)
                        setFloat(100020, last / lowprice);
                    if (highprice != 0)
                        setFloat(100027, highprice / last * 100.0f);
                }
                // Runs even when open or last is zero. The product of the 60002 long and last is
                // computed as a double and truncated by the cast.
                setLong(60010, (long) (getLong(60002) * (double) last));
                break;
        }
    }

    /**
     * 60008 and 60009 read slot 0 of their long arrays when present and non-empty, and otherwise
     * fall through to the base lookup, as 60002 does without a quote.
     */
    @Override
    public long getLong(int id) {
        final int start = minIndexOf(1004);
        final int end = maxIndexOf(1004);
        if (id < start || id > end) return 0l;
        switch (id) {
            case 60008: {
                long[] value = (long[]) super.getObject(210003);
                if (value != null && value.length > 0) return value[0];
                break;
            }
            case 60009: {
                long[] value = (long[]) super.getObject(210004);
                if (value != null && value.length > 0) return value[0];
                break;
            }
            case 60002:
                if (quote != null) return quote.getTurnover();
                break;
        }
        return super.getLong(id);
    }

    @Override
    public void setLong(int id, long value) {
        final int start = minIndexOf(1004);
        final int end = maxIndexOf(1004);
        if (id < start || id > end) return;
        super.setLong(id, value);
        switch (id) {
            case 60006:
            case 60005:
                // Both longs are converted to float before dividing, so 300 of 1200 stores 0.25.
                // NaN, from 0 over 0, is stored as 0; a nonzero value over 0 yields Infinity,
                // which is stored as it is.
                float sharesShortSell = getLong(60006);
                float share = getLong(60005);
                float percent = sharesShortSell * 1.0f / share * 1.0f;
                if (!Float.isNaN(percent))
                    setFloat(100001, percent);
                else
                    setFloat(100001, 0.0f);
                break;
            // The turnover is mirrored into the quote after the base store has been written.
            case 60002:
                if (quote != null) quote.setTurnover(value);
        }
    }


    static {
        supportedIds = new int[]{
                0,
                4,
                6,
                7,
                30000,
                30005,
                60003,
                60005,
                60006,
                60007,
                60010,
                60011,
                60012,
                60013,
                60014,
                60015,
                60016,
                100001,
                100002,
                100005,
                100006,
                100007,
                100008,
                100009,
                100010,
                100011,
                100012,
                100013,
                100014,
                100015,
                100016,
                100017,
                100018,
                100019,
                100020,
                100021,
                100022,
                100023,
                150001,
                210001,
                210002,
                210003,
                210004
        };
    }

}
