/*
 * Persists chart models as files through FileCache and trims loaded history with a CachePolicy.
 * createEntry builds an empty model and readEntry rebuilds one from a channel. Both key the store
 * as name-id[-criteria] and wrap the info through the subclass's wrapCache. readEntry discards
 * entries the subclass reports stale, then lets the policy drop old rows. writeEntry serializes
 * the info, gated by shouldPersist, which requires the dirty flag; weigh raises reference counts
 * and compare lowers them.
 */
package com.valletro.dataManager;

import app.chart.ChartModel;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.DateUtils2;
import com.valletro.util.ExceptionThrower;
import com.valletro.util.Strings;
import com.valletro.util.TaggedLogger;
import java.io.File;
import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Calendar;
import app.params.Criteria;
import app.trading.TradingProfile;

abstract class AbstractFileCacheResolver<I extends TimedChartInfo, T extends ChartModel<I>, M extends Criteria>
        extends FileCache<T, M> {
    /**
     * When false, shouldPersist refuses every write.
     */
    private boolean cacheable = true;
    /**
     * Child index that createEntry removes from a new entry's store, read through getPeriod.
     */
    private int defaultPeriod = 5;
    /**
     * May be null, in which case readEntry skips trimming.
     */
    private CachePolicy<I, T> policy;

    public AbstractFileCacheResolver(String name, String tempDir, String ext) {
        // Uses the shared default policy and no FilePathBuilder.
        this(name, new File(tempDir), ext, null, (CachePolicy<I, T>) CachePolicy.getDefault());
    }

    public AbstractFileCacheResolver(String name, File tempDir, String ext, FileCache.FilePathBuilder fb, CachePolicy<I, T> policy) {
        super(name, tempDir, ext, fb);
        CachePolicy.getDefault();
        this.policy = policy;
    }

    public abstract TimedChartInfo createChartInfo(String code, Object param);

    public abstract T wrapCache(TimedChartInfo info);

    protected abstract boolean isStale(int id, T entry);

    @Override
    public T createEntry(int id, Object param, String criteria) {
        TimedChartInfo tx = createChartInfo(String.valueOf(id), param);
        tx.init(0);
        tx.setChartKey(MarketCodes.getMarketAt(id, param));

        // For example, name "HK", id 5 and criteria "d" give "HK-5-d"; a null or empty criteria
        // gives "HK-5".
        String key = getName() + "-" + id + (Strings.isNullOrEmptyString(criteria) ? "" : "-" + criteria);
        CompositeDataSet dp = tx.getStore();
        dp.setKey(key);

        dp.removeChildAt(getPeriod());
        T cache = wrapCache(tx);
        // Marked clean so a freshly built entry is not written back until something changes it.
        cache.getInfo().setDirty(false);
        cache.setUserData(param);
        return cache;
    }

    @Override
    public boolean isStale(int id, Object param, T entry) {
        return entry.isActiveRecursive();
    }

    @Override
    public int compare(int id, Object param, T entry) {
        return entry.decRefCount();
    }

    public int getPeriod() {
        return this.defaultPeriod;
    }

    @Override
    public int weigh(int id, Object param, T entry) {
        return entry.incRefCount();
    }

    @Override
    public boolean accept2(int id, Object param, T cache) {
        // Only non-null entries with at least one child are accepted.
        return (cache != null) && (cache.getChildCount() > 0);
    }

    @Override
    public boolean isValid(int id, T cache) {
        return cache.isReleased();
    }

    @Override
    public void writeEntry(int id, WritableByteChannel fc, T cache) throws IOException {
        TimedChartInfo tx = cache.getInfo();
        if (tx != null) {
            tx.writeTo(fc);
        }
    }

    @Override
    protected boolean shouldPersist(int id, T cache) {
        // Checks run in order: a disabled cache, missing info, clean info and a negative end time
        // each block the write. Dirty info with a non-negative end time always passes the last
        // test.
        if (!this.cacheable) {
            return false;
        }
        TimedChartInfo tx = (TimedChartInfo) cache.getInfo();
        if (tx == null) {
            return false;
        }
        if (!tx.isDirty()) {
            return false;
        }
        if (tx.getEndTime() < 0) {
            return false;
        }
        if ((tx.getLength() != 0) || (tx.isDirty())) {
            return true;
        }
        return false;
    }

    @Override
    public T readEntry(int id, Object param, ReadableByteChannel fc, String criteria) throws IOException {
        TimedChartInfo tx = createChartInfo(String.valueOf(id), param);
        tx.read(fc);
        tx.setChartKey(MarketCodes.getMarketAt(id, param));
        String key = getName() + "-" + id + (Strings.isNullOrEmptyString(criteria) ? "" : "-" + criteria);
        CompositeDataSet dp = tx.getStore();
        dp.setKey(key);
        // Unlike createEntry, which removes the child at getPeriod(), a loaded entry loses the
        // child at index 2.
        dp.removeChildAt(2);
        T cache = wrapCache(tx);
        cache.getInfo().setDirty(false);
        cache.setUserData(param);
        cache.setLabel(MarketCodes.formatCode(id));
        // Expired entries are logged and returned as null instead of a model.
        if (isStale(id, cache)) {
            super.logSid("EXPIRED", id);
            return null;
        }

        // Trims the loaded rows to the policy's retention window before the entry is handed out.
        CachePolicy<I, T> policy = (CachePolicy<I, T>) this.policy;
        if (policy != null) {
            policy.extendWindow(id, param, cache);
        }
        return cache;
    }

    @Override
    public void evict(int id, T entry) {
        entry.clearResource();
    }

    @Override
    public boolean replace(int id, Object param, T cache) {
        cache.getInfo().clear();
        return true;
    }

    /**
     * Retention rules for cached rows. extendWindow computes how many rows to keep and the length
     * above which trimming starts. dropBefore then cuts rows by exact index in vacuumMode 5, or on
     * month boundaries found from the row timestamps in any other mode.
     */
    public static class CachePolicy<I extends TimedChartInfo, T extends ChartModel<I>> {
        private static TaggedLogger LOG = TaggedLogger.create(CachePolicy.class.getSimpleName());
        private static final CachePolicy<?, ?> DEFAULT = new CachePolicy<>();

        private final int vacuumMode;
        private final int dropOffset;
        private final int sliceSize;
        private final int chunkSize;
        private final int maxDays;
        private final int barUnit;
        private final int dropBuffer;

        private CachePolicy() {
            // Default arguments: vacuumMode 5, dropOffset -1 (computeRetain then returns
            // Integer.MAX_VALUE), sliceSize -1, chunkSize 12, maxDays -1, barUnit -1, dropBuffer
            // -1.
            this(5, -1, -1, 12, -1, -1, -1);
        }

        static CachePolicy<?, ?> getDefault() {
            return DEFAULT;
        }

        T extendWindow(int id, Object param, T cache) {
            TradingProfile tz = (TradingProfile) ((TimedChartInfo) cache.getInfo()).getChartKey();

            int retain = computeRetain(id, tz);
            // The sum is done in long and clamped, so a retain of Integer.MAX_VALUE plus a
            // positive step stays at Integer.MAX_VALUE instead of wrapping negative.
            int offset = (int) Math.min((long) retain + computeStep(id, tz), Integer.MAX_VALUE);
            // retain is passed as a positive count, so any cut keeps rows from index min(retain,
            // len-1) onward.
            return (T) dropBefore(id, param, cache, offset, retain);
        }

        int computeRetain(int id, TradingProfile tz) {
            if (this.dropOffset == -1) {
                return Integer.MAX_VALUE;
            }

            int step = computeStep(id, tz);
            // dropOffset whole steps plus the buffer rounded to whole steps, using integer
            // division. For example, step 5, dropOffset 2, maxDays 30, barUnit 5 and dropBuffer 2
            // give 2*5 + (6*2/5)*5 = 10 + 10 = 20; a dropBuffer of -1 makes the second term 0.
            return this.dropOffset * step + (int) (Math.ceil((this.dropBuffer == -1 ? 0 : (int) Math.ceil(this.maxDays / this.barUnit) * this.dropBuffer) / step) * step);
        }

        int computeStep(int id, TradingProfile tz) {
            if (this.vacuumMode != 5) {
                // Outside vacuumMode 5 the step is the fixed value 23. In mode 5 it is the
                // profile's total minutes divided by barUnit, e.g. 330 / 5 = 66.
                return 23;
            }
            return tz.getTotalMinutes() / this.barUnit;
        }

        T dropBefore(int id, Object param, T cache, int offset, int count) {
            // A count of 0 leaves the cache untouched. A positive count keeps rows from index
            // count onward, a negative one keeps rows up to index len-1+count, and the cut happens
            // only when the length exceeds offset.
            if (count == 0) {
                return cache;
            }
            TimedChartInfo tx = (TimedChartInfo) cache.getInfo();
            int len = tx.getLength();
            if (len > offset) {
                // Clamped to a valid row: with len 50, count 10 gives index 10, count 80 gives 49,
                // count -5 gives 44 and count -60 gives 0.
                int startLen = count > 0 ? Math.min(count, len - 1) : Math.max(0, len - 1 + count);
                int d = tx.getValueAt(startLen);
                // Outside vacuumMode 5 the cut snaps to month boundaries. The search uses a
                // full-range copy of the timestamp indicator so the current offset and limit do
                // not hide rows.
                if (this.vacuumMode != 5) {
                    Calendar cal = DateUtils2.parseDate(d);
                    ObservableDataSet<?> t = tx.getTimestampIndicator().duplicate();
                    t.setOffsetAndLimit(0, IDataSet.LAST_DATUM);
                    int s;
                    int e;
                    // Align the cut to a month boundary
                    if (count > 0) {
                        // From here on, len holds a row's date value, not a length.
                        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        // Forward cut: move to the last day of the row's month and start at the
                        // first row on or after it. The new start time is that row's year-month;
                        // the end time stays.
                        startLen = t.ceilingIndex(DateUtils2.toDateKey(cal));
                        len = tx.getValueAt(startLen);
                        tx.setOffset(startLen);
                        s = DateUtils2.toYearMonth(len);
                        e = tx.getEndTime();
                    } else {
                        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                        // Backward cut: move to the first day of the row's month and keep rows
                        // through the last one on or before it. Index 0 keeps nothing, which the
                        // length check below turns into a full clear.
                        startLen = t.floorIndex(DateUtils2.toDateKey(cal));
                        len = tx.getValueAt(startLen);
                        if (startLen != 0) {
                            startLen++;
                        }
                        tx.setLength(startLen);
                        s = tx.getStartTime();
                        e = DateUtils2.toYearMonth(len);
                    }
                    // An empty result clears the info. Otherwise the range is reset and both the
                    // plain and group start and end times are rewritten to the new bounds.
                    if (tx.getLength() == 0) {
                        tx.clear();
                    } else {
                        tx.resetRange();
                        tx.updateStartTime(s);
                        tx.updateEndTime(e);
                        tx.updateGroupStartTime(s);
                        tx.updateGroupEndTime(e);
                    }
                } else {
                    // vacuumMode 5 cuts at the exact index: setOffset drops earlier rows, and
                    // setLength(startLen + 1) keeps rows through startLen.
                    if (count > 0) {
                        tx.setOffset(startLen);
                    } else {
                        tx.setLength(startLen + 1);
                    }
                    tx.setDirty(true);
                }
                tx.setDirty(true);
                LOG.infoTagged("CDROP", "DROP cache: " + cache + " offset/date:[" + startLen + "," + d + "]");
            }
            return cache;
        }

        /**
         * Drops rows relative to the date in tz. Type -1 keeps rows up to the last one on or
         * before that date. Any other type is multiplied with the ceiling index, so type 1 keeps
         * rows from the first one on or after it.
         */
        T dropAfter(int id, Object param, T cache, int age, Calendar tz, int type) {
            TimedChartInfo tx = (TimedChartInfo) cache.getInfo();
            int startLen = tx.getLength();
            if (this.vacuumMode != 5) {
                int d = DateUtils2.toDateKey(tz);
                ObservableDataSet<?> t = tx.getTimestampIndicator().duplicate();
                t.setOffsetAndLimit(0, IDataSet.LAST_DATUM);
                // Example for type -1: length 100 and floor index 60 give 39. dropBefore then
                // receives count -39 and starts from row max(0, 99 - 39) = 60 before snapping to
                // that row's month.
                startLen = type == -1 ? startLen - 1 - t.floorIndex(d) : t.ceilingIndex(d);

                // Offset 0 lets the cut happen whenever the info has any rows.
                return dropBefore(id, param, cache, 0, type * startLen);
            }

            DateUtils2.toMonthDayHourMinute(tz);

            // vacuumMode 5 is reported as unsupported through ExceptionThrower.
            ExceptionThrower.throwUnsupported("Does not supported vaccum intraday cache");
            return cache;
        }

        CachePolicy(int vacuumMode, int dropOffset, int sliceSize, int chunkSize, int maxDays, int barUnit, int loadBuffer) {
            this.vacuumMode = vacuumMode;
            this.dropOffset = dropOffset;
            this.sliceSize = sliceSize;
            this.chunkSize = chunkSize;
            this.maxDays = maxDays;
            this.barUnit = barUnit;
            this.dropBuffer = loadBuffer;
        }
    }
}
