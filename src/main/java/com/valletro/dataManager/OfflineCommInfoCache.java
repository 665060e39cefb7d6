/*
 * Persists selected StockData fields to a single file, offlinecomminfo.all, laid out as a 12-byte
 * header followed by fixed 477-byte blocks, one per security code. open creates the file, or loads
 * an in-memory index from code to block offset and discards the file when the version, the stored
 * session date or a code is invalid. Callers queue entries with addPending between reset and
 * closeCache, and closeCache rewrites known blocks in place, appends new ones and closes the file.
 * fillFromCache reads a block back into an entry and links it to its base and underlying entries
 * through CommInfoManager.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import app.chart.StockData;
import app.io.IoUtils;
import app.trading.TradingProfile;
import app.util.PathUtils;
import chart.StringResolver;
import com.valletro.calculator.cbbc.CBBCTechData;
import com.valletro.calculator.warrant.WarrantTechData;
import com.valletro.struc.Market;
import com.valletro.util.DateUtils2;
import com.valletro.util.Strings;
import com.valletro.util.TaggedLogger;
import gnu.trove.TIntIntHashMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class OfflineCommInfoCache {
    /**
     * Both handles are null while the file is closed; openFile sets them together and closeCache
     * clears them together.
     */
    private RandomAccessFile cacheFile;
    private FileChannel channel;

    private TaggedLogger logger = TaggedLogger.create(this.getClass().getSimpleName());

    /**
     * Maps a parsed security code to the absolute file offset of its block; loadIndex fills it,
     * and writeEntries adds new blocks to it.
     */
    private TIntIntHashMap index = new TIntIntHashMap();

    private boolean loaded = false;

    /**
     * Header layout: the version int at offset 0, the session date int at 4 and the block count
     * int at 8, which makes HEADER_SIZE 12. open discards a file whose version differs from this
     * value.
     */
    public static final int VERSION = 20140529;
    /**
     * A full-depth block uses 49 bytes up to and including the depth byte, 16 bytes per level per
     * side (224 bytes for 7 levels), 28 bytes of floats and 160 bytes of short arrays, leaving 16
     * bytes of zero padding.
     */
    public static final int BLOCK_SIZE = 477;
    public static final int HEADER_SIZE = 12;
    WarrantTechData warrantData = new WarrantTechData();
    CBBCTechData cbbcData = new CBBCTechData();

    /**
     * Filled only by addPending and cleared only by reset; writeEntries leaves the list as it is,
     * so a second save without a reset writes the same entries again.
     */
    private List<StockData> pendingAdds = new ArrayList<StockData>();
    private List<StockData> pendingUpdates = new ArrayList<StockData>();

    /**
     * Opens the file read-write, creating it if absent, and only when no file is open, so repeated
     * calls reuse the same channel.
     */
    private void openFile(File dir) throws IOException {
        if (cacheFile == null) {
            final String path = dir.getAbsolutePath() + File.separator
                    + "offlinecomminfo.all";
            cacheFile = new RandomAccessFile(path, "rw");
            channel = cacheFile.getChannel();
        }
    }

    /**
     * Every false return leaves the index empty: when the file is empty, when the version differs,
     * when the stored date is not the current session date, or when a code is negative. open then
     * deletes and rebuilds the file.
     */
    private boolean loadIndex() throws IOException {
        index.clear();

        final FileChannel ch = channel;
        if (ch.size() == 0) {
            return false;
        }

        // read the header info
        ByteBuffer buffer = ByteBuffer.allocate(8);
        ch.read(buffer);
        buffer.flip();

        final int version = buffer.getInt();
        if (version != VERSION) {
            logger.infoTagged("EXPIRED", "Cache version changed: " + VERSION + " -> " + version);
            return false;
        }

        final int cached = buffer.getInt();
        final int serverDate = DateUtils2.toYearLastTwoMonthDay(MarketCodes
                .getSessionTime(TradingProfile.hongKong));
        if (cached != serverDate) {
            logger.infoTagged("EXPIRED", "Server Date changed: " + serverDate + " -> " + cached);
            return false;
        }

        buffer = ByteBuffer.allocate(4);
        ch.read(buffer);
        buffer.flip();
        int count = buffer.getInt();
        if (count > 0) {
            // Reads all blocks in one buffer, which assumes they sit back to back right after the
            // header.
            buffer = ByteBuffer.allocate(count * BLOCK_SIZE);
            ch.read(buffer);
            buffer.flip();

            for (int i = 0; i < count; ++i) {
                final int start = buffer.position();
                final int code = buffer.getInt();
                if (code < 0) {
                    logger.errorTagged("ERROR", "Invalid security code found in the cache, invalidate the entire cache");
                    index.clear();
                    return false;
                }
                // start is relative to the buffer, which begins at file offset 12, so start + 12
                // is the file offset: block 0 maps to 12 and block 1 to 489.
                index.put(code, start + 12);

                buffer.position((start + BLOCK_SIZE));
            }
        }

        return true;
    }

    /**
     * Logs a write failure with the directory and rethrows it; closeCache still closes the file in
     * its finally block.
     */
    private void save(File dir) throws IOException {
        try {
            writeEntries();
        } catch (IOException e) {
            logger.errorTagged("Error", "Unable to persist cache to directory: " + dir + " reason: " + e);
            throw e;
        }
    }

    private void writePadding(ByteBuffer buffer, int count) throws IOException {
        for (int i = 0; i < count; ++i) {
            buffer.put((byte) 0);
        }
    }

    private void writeEntries() throws IOException {
        if (pendingAdds.size() == 0) {
            return;
        }

        final ByteBuffer buffer = ByteBuffer.allocate(BLOCK_SIZE);
        for (StockData cmf : pendingAdds) {
            final int code = MarketCodes.parseCode(cmf.getStockName());

            // -1 means the code is not in the index yet.
            long index = this.index.containsKey(code) ? this.index.get(code) : -1;
            if (index == -1) {
                // A new block goes at the current end of the file, or right after the header if
                // the file is empty. Example: with only the header present, size 12 gives offset
                // 12 and the file grows to 489, so the next new code goes at 489.
                index = channel.size();
                if (index == 0) {
                    index = HEADER_SIZE;
                }
                cacheFile.setLength(index + BLOCK_SIZE);
                // New blocks are added to `index`, so the header count is the index size.
                this.index.put(code, (int) index);
            }

            // This field order must match the reads in fillFromCache exactly, because blocks carry
            // no field tags.
            buffer.clear();
            buffer.putInt(code);
            buffer.putFloat(cmf.getFloat(100006));
            buffer.putFloat(cmf.getFloat(100007));
            buffer.putFloat(cmf.getFloat(100008));
            buffer.putFloat(cmf.getFloat(100009));
            buffer.putLong(cmf.getLong(60005));
            buffer.putLong(cmf.getLong(60006));
            buffer.putFloat(cmf.getScale());
            buffer.putLong(cmf.getLong(60007));
            // The block stores one depth for both sides, taken from the ask price array and capped
            // at 7 levels. Missing or shorter arrays are written as zeros up to that depth.
            final float[] askPrices = (float[]) cmf.getObject(210001);
            final byte size = (byte) (askPrices == null ? 0 : Math.min(askPrices.length, 7));
            buffer.put(size);
            final long[] askVolumes = (long[]) cmf.getObject(210003);
            final int[] askBrokers = (int[]) cmf.getObject(210005);
            float fPrice;
            long lVolume;
            int iBrokers;
            for (int i = 0; i < size; ++i) {
                if (askPrices != null && i < askPrices.length) {
                    fPrice = askPrices[i];
                } else {
                    fPrice = 0.0F;
                }
                buffer.putFloat(fPrice);

                if (askVolumes != null && i < askVolumes.length) {
                    lVolume = askVolumes[i];
                } else {
                    lVolume = 0L;
                }
                buffer.putLong(lVolume);

                if (askBrokers != null && i < askBrokers.length) {
                    iBrokers = askBrokers[i];
                } else {
                    iBrokers = 0;
                }
                buffer.putInt(iBrokers);
            }

            final float[] bidPrices = (float[]) cmf.getObject(210002);
            final long[] bidVolumes = (long[]) cmf.getObject(210004);
            final int[] bidBrokers = (int[]) cmf.getObject(210006);
            float bPrice;
            long bVolume;
            int bBrokers;
            for (int i = 0; i < size; ++i) {

                if (bidPrices != null && i < bidPrices.length) {
                    bPrice = bidPrices[i];
                } else {
                    bPrice = 0.0F;
                }
                buffer.putFloat(bPrice);

                if (bidVolumes != null && i < bidVolumes.length) {
                    bVolume = bidVolumes[i];
                } else {
                    bVolume = 0L;
                }
                buffer.putLong(bVolume);

                if (bidBrokers != null && i < bidBrokers.length) {
                    bBrokers = bidBrokers[i];
                } else {
                    bBrokers = 0;
                }
                buffer.putInt(bBrokers);
            }

            buffer.putFloat(cmf.getFloat(100309));
            buffer.putFloat(cmf.getFloat(100401));
            buffer.putFloat(cmf.getFloat(100409));
            buffer.putFloat(cmf.getFloat(100410));
            buffer.putFloat(cmf.getFloat(100413));
            buffer.putFloat(cmf.getFloat(100416));
            buffer.putFloat(cmf.getFloat(100417));

            // Each short array takes 80 bytes: up to 40 values, then zero padding for any
            // shortfall. Example: 25 values write 50 bytes plus 30 bytes of padding, while an
            // array longer than 40 is cut to 40 values and gets no padding.
            int draw = 0;
            final short[] vd = (short[]) cmf.getObject(210007);
            if (vd != null) {
                draw = vd.length;
                for (int i = 0; i < 40; ++i) {
                    if (i < draw) {
                        buffer.putShort(vd[i]);
                    }
                }
            }
            writePadding(buffer, (40 - draw) * 2);

            draw = 0;
            final short[] vp = (short[]) cmf.getObject(210008);
            if (vp != null) {
                draw = vp.length;
                for (int i = 0; i < 40; ++i) {
                    if (i < draw) {
                        buffer.putShort(vp[i]);
                    }
                }
            }
            writePadding(buffer, (40 - draw) * 2);

            // Zero-fills the rest of the block so every block is exactly BLOCK_SIZE bytes long.
            writePadding(buffer, buffer.limit() - buffer.position());
            buffer.flip();

            channel.position(index);
            channel.write(buffer);
        }

        // Rewrites the header count at offset 8 from the index size, then forces both content and
        // metadata to disk.
        channel.position(8);
        buffer.clear();
        buffer.putInt(this.index.size());

        buffer.flip();
        channel.write(buffer);

        channel.force(true);
    }

    /**
     * Writes the queued entries, then closes the channel and drops both handles even if the write
     * failed; the next reset or open reopens the file.
     */
    public void closeCache(File dir) throws IOException {
        try {
            save(dir);
        } finally {
            IoUtils.close(channel);
            cacheFile = null;
            channel = null;
        }
    }

    /**
     * Needs an open channel and a loaded index; a code that is not in the index leaves the entry
     * unchanged.
     */
    public void fillFromCache(StockData cmf) throws IOException {
        final int code = MarketCodes.parseCode(cmf.getStockName());
        final int index = this.index.containsKey(code) ? this.index.get(code) : -1;
        if (index == -1) {
            return;
        }

        try {
            final ByteBuffer buffer = ByteBuffer.allocate(BLOCK_SIZE);
            // A positional read does not move the channel position.
            final int read = channel.read(buffer, index);
            if (read != BLOCK_SIZE) {
                logger.errorTagged("ERROR", "Unable to load cached data as the block read is incomplete for security"
                        + code);
            }
            buffer.flip();

            final int savedCode = buffer.getInt();
            if (savedCode != code) {
                logger.errorTagged("ERROR", "Invalid security code read: expected <"
                        + code + "> actual <" + savedCode + ">");
            }

            cmf.setFloat(100006, buffer.getFloat());
            cmf.setFloat(100007, buffer.getFloat());
            cmf.setFloat(100008, buffer.getFloat());
            cmf.setFloat(100009, buffer.getFloat());
            cmf.setLong(60005, buffer.getLong());
            cmf.setLong(60006, buffer.getLong());
            cmf.setScale(buffer.getFloat());
            cmf.setLong(60007, buffer.getLong());
            // The depth byte sets the length of all six side arrays, while the two short arrays
            // always come back with 40 elements, padding included.
            final byte size = buffer.get();

            final float[] askPrices = new float[size];
            final long[] askVolumes = new long[size];
            final int[] askBrokers = new int[size];
            final float[] bidPrices = new float[size];
            final long[] bidVolumes = new long[size];
            final int[] bidBrokers = new int[size];

            for (int i = 0; i < size; ++i) {
                askPrices[i] = buffer.getFloat();
                askVolumes[i] = buffer.getLong();
                askBrokers[i] = buffer.getInt();
            }

            for (int i = 0; i < size; ++i) {
                bidPrices[i] = buffer.getFloat();
                bidVolumes[i] = buffer.getLong();
                bidBrokers[i] = buffer.getInt();
            }

            cmf.setObject(210001, askPrices);
            cmf.setObject(210003, askVolumes);
            cmf.setObject(210005, askBrokers);
            cmf.setObject(210002, bidPrices);
            cmf.setObject(210004, bidVolumes);
            cmf.setObject(210006, bidBrokers);

            cmf.setFloat(100309, buffer.getFloat());
            cmf.setFloat(100401, buffer.getFloat());
            cmf.setFloat(100409, buffer.getFloat());
            cmf.setFloat(100410, buffer.getFloat());
            cmf.setFloat(100413, buffer.getFloat());
            cmf.setFloat(100416, buffer.getFloat());
            cmf.setFloat(100417, buffer.getFloat());

            final short[] vd = new short[40];
            for (int i = 0; i < 40; ++i) {
                vd[i] = buffer.getShort();
            }
            cmf.setObject(210007, vd);
            final short[] vp = new short[40];
            for (int i = 0; i < 40; ++i) {
                vp[i] = buffer.getShort();
            }
            cmf.setObject(210008, vp);

            // If the base code differs from the entry's own name, the base entry is fetched or
            // created in realtime mode and its info is copied into this entry.
            String baseCode = BaseDialog.toBaseCode(cmf.getStockName().toString());
            if (!baseCode.equals(cmf.getStockName())) {
                final StockData baseData = CommInfoManager.getInstance().getOrLoad(baseCode, null);
                if (baseData != null) {
                    BaseDialog.copyBaseInfo(cmf, baseData);
                }
            }
            BaseDialog.applyDerivedFields(cmf);
            BaseDialog.applyComputedFields(cmf);

            // If label 301 is empty, the name formatted by data master 13 is stored there; that
            // code is then loaded as the underlying entry and linked to this one.
            String underlyingCode = cmf.getLabel(301);
            if (Strings.isNullOrEmptyString(underlyingCode)) {
                final StringResolver resolver = (StringResolver) AppRegistry
                        .getCurrent().getLegacyDataMaster(13, Market.UNDEFINED);
                underlyingCode = resolver.formatValue(cmf.getStockName());
                cmf.setText(301, underlyingCode);
            }
            final StockData underlying = CommInfoManager.getInstance().getOrLoad(underlyingCode, null);
            BaseDialog.linkRelated(underlying, cmf);

        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            logger.errorTagged("ERROR", "Error when filling offline data for " + code);
        }
    }

    public void addPending(StockData cmf) {
        pendingAdds.add(cmf);
    }

    /**
     * A missing file gets a fresh header with the current session date and a zero count. An
     * existing file whose index fails to load is closed and deleted, and open runs again to
     * rebuild it; if the delete fails, the cache stays closed with an empty index.
     */
    public void open(File dir) throws IOException {
        final String path = PathUtils.join(dir.getAbsolutePath(), "offlinecomminfo.all");
        final File file = new File(path);
        final boolean exist = file.exists();

        openFile(dir);

        if (!exist) {
            // creates the file
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.putInt(VERSION);
            final int today = DateUtils2.toYearLastTwoMonthDay(MarketCodes
                    .getSessionTime(TradingProfile.hongKong));
            buffer.putInt(today);
            buffer.putInt(0);
            logger.debugTagged("OFFLINE", "Cache build at " + today);

            buffer.flip();
            channel.position(0);
            channel.write(buffer);
            channel.force(true);
            return;
        }

        if (!loadIndex()) {
            channel.close();
            channel = null;
            cacheFile = null;

            if (file.delete()) {
                open(dir);
            }
        }
    }

    /**
     * Reopens the file if needed and empties both queues; the index is not reloaded, so it stays
     * as open or the last writeEntries left it.
     */
    public void reset(File dir) throws IOException {
        openFile(dir);
        pendingAdds.clear();
        pendingUpdates.clear();
    }
}
