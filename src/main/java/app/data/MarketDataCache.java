/*
 * Keeps per-market reference data in memory as it arrives from group loaders, keyed by a combined
 * market-and-type integer. onSeriesAdded registers one processor per association name on each
 * GroupInfoLoader, and those processors route records into the shared dataMaps, the cachedModels,
 * marketModels and statModels tables, or the global TradingProfile registry. Lookups go through
 * getMap and getMapWithFlags, which create each map on first use as plain, lazily loaded or
 * file-backed, and hand out read-only views. loadDescriptors resets that state before the parent
 * reload, so associations must be added before series arrive.
 */
package app.data;

import com.valletro.struc.Market;
import com.valletro.struc.ProductType;
import com.valletro.util.Strings;

import app.feed3.BatchStage;
import app.feed3.Record;
import app.groupinfo.GroupInfoLoader;
import app.model2.ChunkReader;
import app.model2.DataField;
import app.model2.DefaultDataStore;
import app.model2.TypedAccessor;
import app.staticdata.DataCache;
import app.staticdata.DataManager;
import app.staticdata.LazyLoadingMap;
import app.trading.TradingProfile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectIterator;

public class MarketDataCache extends DescriptorLoader
{
    /**
     * Only cleared on reload; nothing in this class adds to it.
     */
    private Map<String, DefaultDataStore> models = new LinkedHashMap<>();
    /**
     * Info models keyed by their own field 30000, not by market, so two markets sending the same
     * code share one slot.
     */
    private TIntObjectHashMap<DataField> cachedModels = new TIntObjectHashMap<>();
    /**
     * Market models keyed by the short field 10000; the first one stored for a code wins.
     */
    private TIntObjectHashMap<DataField> marketModels = new TIntObjectHashMap<>();
    private TIntObjectHashMap<DataField> statModels = new TIntObjectHashMap<>();
    /**
     * Guards creation and lookup of entries in dataMaps; the map contents themselves are written
     * outside it.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Market key to the set of association names that onSeriesAdded turns into processors.
     */
    private Map<CharSequence, Set<CharSequence>> associations = new HashMap<>();

    /**
     * Keyed by toDataType(market, type); each value is the map for that market and data type,
     * keyed by group or joined key fields.
     */
    private TIntObjectHashMap<Map<CharSequence, DataField>> dataMaps = new TIntObjectHashMap<>();

    /**
     * Duplicates are logged and dropped, so the first model for a code stays; the stored object is
     * a clone, not the feed's record.
     */
    private void addMarketModel(int code, DefaultDataStore model)
    {
        if (marketModels.containsKey(code))
        {
            logger.errorTagged("Error", "Unable to add market: <" + code + "> as cached model already exist: " + marketModels.get(code));
            return;
        }

        marketModels.put(code, (DataField) model.clone());
    }

    /**
     * Folds the market into the high digits so one int key separates the same data type across
     * markets. For example "cnmobile" becomes "CNMOBILE", the suffix cut leaves "CN", multiplier
     * 2, so type 10055 maps to 200010055. A null market counts as "hk", and any market not listed
     * keeps multiplier 0, the same as HK.
     */
    private int toDataType(CharSequence market, int dataType)
    {
        final CharSequence marketName = (market == null) ? "hk" : market;
        CharSequence embeddedMarket = marketName.toString().toUpperCase();
        int multiplier = 0;

        // TABLET is cut before MOBILE, so the prefix before whichever suffix appears first is the
        // market code.
        if (embeddedMarket.toString().contains("TABLET"))
        {
            embeddedMarket = embeddedMarket.toString().substring(0, embeddedMarket.toString().indexOf("TABLET"));
        }
        if (embeddedMarket.toString().contains("MOBILE"))
        {
            embeddedMarket = embeddedMarket.toString().substring(0, embeddedMarket.toString().indexOf("MOBILE"));
        }

        if ("HK".equals(embeddedMarket))
        {
            // HK
            multiplier = 0;
        }
        else
        {
            if ("CN".equals(embeddedMarket) || "SZ".equals(embeddedMarket) || "SH".equals(embeddedMarket))
            {
                // CN
                multiplier = 2;
            }
            else
            {
                if ("US".equals(embeddedMarket) || "USV4".equals(embeddedMarket))
                {
                    // US
                    multiplier = 6;
                }
                else
                {
                    if ("FX".equals(embeddedMarket) || "IX".equals(embeddedMarket))
                    {
                        // FX
                        multiplier = 7;
                    }
                }
            }
        }

        // Multipliers are 100 million apart, so data types below 100000000 never collide across
        // the listed market groups.
        return dataType + (multiplier * 100000000);
    }

    /**
     * Example: buildKey("X", 3) gives "X_3"; used as the TradingProfile registry name for futures
     * codes.
     */
    final String buildKey(String market, int dataType)
    {
        return market + "_" + dataType;
    }

    /**
     * Synchronized so two reloads cannot interleave their clear and load steps.
     */
    @Override
    public synchronized void loadDescriptors() throws Exception
    {
        // Trading sessions are rebuilt from the feed, so the global registry is emptied first.
        this.resetFutureProfiles();

        models.clear();
        cachedModels.clear();

        // Each map is emptied but kept, so read-only views handed out earlier stay bound to the
        // same map and see the reloaded data.
        for (TIntObjectIterator<Map<CharSequence, DataField>> itr = dataMaps.iterator(); itr.hasNext();)
        {
            itr.advance();
            itr.value().clear();
        }

        // The parent reload runs only after local state is cleared, and init runs last as a hook.
        super.loadDescriptors();

        init();
    }

    @Override
    public void onSeriesAdded(DataManager series) throws Exception
    {
        // Parent configuration runs for every series; only group loaders get processors below.
        super.configureSeries(series);

        if (!(series instanceof GroupInfoLoader))
        {
            return;
        }

        final GroupInfoLoader loader = (GroupInfoLoader) series;
        final CharSequence marketKey = loader.getMarket();
        // perfinfo gets an extra processor with hash ordering, separate from the one the loop
        // below adds under the same name.
        if (hasAssociation(marketKey, "perfinfo"))
        {
            loader.putProcessor("perfinfo", new DefaultSubscriber(marketKey, false));
        }


        // Requires at least one addAssociation call for this market beforehand, as the set is
        // iterated directly without a null check.
        for (CharSequence t : associations.get(marketKey))
        {
            if (t.equals("holidayinfo"))
            {
                loader.putProcessor("holidayinfo", new HolidayInfoSubscriber(marketKey, true, loader));

            }
            else if (t.equals("comminfo"))
            {
                // Registered under "comminfo-sub", not the association name; each record becomes a
                // cached info model.
                loader.putProcessor("comminfo-sub", new BatchStage<DefaultDataStore, Void>()
                                    {
                                        @Override
                                        protected void consume(DefaultDataStore model)
                                        {
                                            int code = model.getInt(30000);
                                            addModel(marketKey, code, model);
                                        }
                                    }
                );
            }
            else if (t.equals("change"))
            {
                // Records here update an existing cached model in place instead of adding one.
                loader.putProcessor("change", new BatchStage<DefaultDataStore, Void>()
                                    {
                                        @Override
                                        protected void consume(DefaultDataStore model)
                                        {
                                            int code = model.getInt(30000);
                                            updateModel(code, model);
                                        }
                                    }
                );
            }
            else if (t.equals("marketinfo"))
            {
                loader.putProcessor("marketinfo", new BatchStage<DefaultDataStore, Void>()
                                    {
                                        @Override
                                        protected void consume(DefaultDataStore model)
                                        {
                                            // Market models are keyed by a short field, unlike the
                                            // int field 30000 used elsewhere.
                                            int code = model.getShort(10000);
                                            addMarketModel(code, model);
                                        }
                                    }
                );
            }
            else if (t.equals("statinfo"))
            {
                loader.putProcessor("statinfo", new BatchStage<DefaultDataStore, Void>()
                                    {
                                        @Override
                                        protected void consume(DefaultDataStore model)
                                        {
                                            int code = model.getInt(30000);
                                            // A later record for the same code replaces the
                                            // earlier duplicate.
                                            statModels.put(code, model.duplicate());
                                        }
                                    }
                );
            }

            else if (t.equals("indicesassociation"))
            {
                loader.putProcessor(t, new IndicesAssociationSubscriber(marketKey, 10008, 10009, 30000, 210000));
            }
            else if (t.equals("sectorassociation"))
            {
                loader.putProcessor("sectorassociation", new SectorAssociationSubscriber(marketKey, 10006, 30000, 210000));
            }
            else if (t.equals("econcalendar"))
            {
                loader.putProcessor("econcalendar-sub", new DefaultSubscriber(marketKey, true));
            }
            else if (t.equals("futurecomminfo"))
            {
                loader.putProcessor(t, new DefaultSubscriber(marketKey, true));
            }
            else if (t.equals("etfassociation"))
            {
                loader.putProcessor(t, new SectorAssociationSubscriber(marketKey, 10010, 30000, 210000));
            }
            else if (t.equals("futuremapping"))
            {
                // The flags are read once when the processor is registered, not per record.
                final boolean futureMapped = isCheckedById(marketKey, 10060);
                final boolean futureMap = isFlaggedById(marketKey, 10060);
                final boolean futureUnderlyingMapped = isCheckedById(marketKey, 10055);
                final boolean futureUnderlyingMap = isFlaggedById(marketKey, 10055);
                final boolean futureProductTypeMapped = isCheckedById(marketKey, 10059);
                final boolean futureProductTypeMap = isFlaggedById(marketKey, 10059);

                loader.putProcessor(t, new BatchStage<DefaultDataStore, Void>()
                                    {
                                        @Override
                                        protected void consume(DefaultDataStore model)
                                        {
                                            // Stores the record, then hangs the stored copy under
                                            // its parent in the 10060 map.
                                            DataField futureComminfo = put(marketKey, model, true);
                                            addToSubList(marketKey, 10060, 30000, 210000, futureComminfo, futureMapped, futureMap);

                                            // Looks up the underlying by field 30001 alone; for
                                            // example 30001 = 700 gives the key "700". The
                                            // product-type link is made only when that underlying
                                            // is already stored.
                                            DataField futureUnderlying = getMapWithFlags(marketKey, 10055, futureUnderlyingMapped, futureUnderlyingMap).get(joinKeys(model.getInt(30001)));
                                            if (futureUnderlying != null)
                                            {
                                                addToSubList(marketKey, 10059, 30000, 210000, futureUnderlying, futureProductTypeMapped, futureProductTypeMap);
                                            }

                                            // Registers the futures code from field 30001 under
                                            // the profile name built from field 30004.
                                            final String productType = buildKey(ProductType.FUTURES.toString(), model.getInt(30004));

                                            TradingProfile.registerCode(model.getInt(30001), productType);
                                        }
                                    }
                );
            }
            else if (t.equals("futuretradingsession"))
            {
                loader.putProcessor(t, new BatchStage<DefaultDataStore, Void>()
                                    {
                                        @Override
                                        protected void consume(DefaultDataStore model)
                                        {
                                            // One TradingProfile per futures code, created and
                                            // registered on first sight.
                                            final String market = buildKey(ProductType.FUTURES.toString(), model.getInt(30000));

                                            TradingProfile sessions = TradingProfile.forName(market);
                                            if (sessions == null)
                                            {
                                                sessions = new TradingProfile(market);
                                                TradingProfile.register(market, sessions);
                                            }

                                            final int openTime = model.getInt(30002);
                                            final int closeTime = model.getInt(30003);

                                            // A session is added only if no existing one has the
                                            // exact same open and close time, so repeated records
                                            // do not duplicate sessions.
                                            boolean found = false;

                                            for (int s = 0, m = sessions.getSessionCount(); s < m; ++s)
                                            {
                                                final int oTime = sessions.getStartTime(s);
                                                final int cTime = sessions.getEndTime(s);

                                                if (openTime == oTime && closeTime == cTime)
                                                {
                                                    found = true;
                                                }
                                            }

                                            if (!found)
                                            {
                                                sessions.addSession(openTime, closeTime);
                                            }

                                            // Field 30004 equal to 1 marks the profile as a
                                            // futures profile; it is never cleared here.
                                            if (model.getInt(30004) == 1 && !sessions.isFuture())
                                            {
                                                sessions.setFuture(true);
                                            }

                                            // Holidays are copied on every record, so the profile
                                            // picks up dates added to the market info meanwhile.
                                            sessions.copyHolidaysFrom(loader.getMarketInfo());
                                        }
                                    }
                );
            }
            else if (t.equals("futuretradingsession2"))
            {
                // Same steps as futuretradingsession, plus a log line and a futures cut-off
                // adjustment before holidays are copied.
                loader.putProcessor(t, new BatchStage<DefaultDataStore, Void>()
                                    {
                                        @Override
                                        protected void consume(DefaultDataStore model)
                                        {
                                            final String market = buildKey(ProductType.FUTURES.toString(), model.getInt(30000));

                                            TradingProfile sessions = TradingProfile.forName(market);
                                            if (sessions == null)
                                            {
                                                sessions = new TradingProfile(market);
                                                TradingProfile.register(market, sessions);
                                            }

                                            final int openTime = model.getInt(30002);
                                            final int closeTime = model.getInt(30003);

                                            boolean found = false;

                                            for (int s = 0, m = sessions.getSessionCount(); s < m; ++s)
                                            {
                                                final int oTime = sessions.getStartTime(s);
                                                final int cTime = sessions.getEndTime(s);

                                                if (openTime == oTime && closeTime == cTime)
                                                {
                                                    found = true;
                                                }
                                            }

                                            if (!found)
                                            {
                                                sessions.addSession(openTime, closeTime);
                                            }

                                            if (model.getInt(30004) == 1 && !sessions.isFuture())
                                            {
                                                sessions.setFuture(true);
                                            }

                                            System.out.println("Updating profile: " + market + " " + sessions.toString());
                                            sessions.adjustCutOffForFutures();

                                            sessions.copyHolidaysFrom(loader.getMarketInfo());
                                        }
                                    }
                );
            }
            else if (t.equals("ahftmappinginfo"))
            {
                loader.putProcessor(t, new FuturesMappingSubscriber(marketKey, true));
            }else if(t.equals("newssourceinfo")||t.equals("newssourceassociation")){
                // Both news association names share this processor with maps 10028 and 10029 and
                // key field 4.
                loader.putProcessor(t, new IndicesAssociationSubscriber(marketKey, 10028, 10029, 4, 210000));
            }
            else
            {
                // Any other association name just stores its records under the market.
                loader.putProcessor(t, new DefaultSubscriber(marketKey, true));
            }
        }

        // Called only after every processor for this loader is registered.
        loader.initialize();
    }

    /**
     * The code argument only appears in the log; the cache key is the model's own field 30000. A
     * duplicate is logged but still replaced by the new copy.
     */
    void addModel(CharSequence marketKey, int code, DataField model)
    {
        final String group = model.getLabel(6);
        final int dataType = model.getInt(30000);

        if (cachedModels.containsKey(dataType))
        {
            logger.errorTagged("Error", "Unable to add model: <" + code + "> as cached model already exist: " + cachedModels.get(dataType));
        }

        final DataField copy = model.duplicate();
        // The copy is also stored in the market's data map, keyed by label 6 when present.
        loadAndStore(marketKey, copy, group, true);
        cachedModels.put(dataType, copy);
    }

    /**
     * Stores a copy of the model in the map for its market and data type, creating that map as a
     * plain map if absent. Because buildMap adds lazy or file-backed wrappers only when it creates
     * the map itself, whichever method touches a type first decides its kind. Returns the stored
     * copy, or null when no key can be made or a file step fails.
     */
    DataField loadAndStore(CharSequence marketKey, DataField model, CharSequence group, boolean insertionOrder)
    {
        Map<CharSequence, DataField> map;

        try
        {
            lock.lock();
            // Merge Market ID & Data Type to a bigger int
            int dataType = toDataType(marketKey, model.getDataType());
            map = dataMaps.get(dataType);
            if (map == null)
            {
                // Insertion order keeps records in arrival order; the concurrent map allows
                // unlocked reads and writes from several threads.
                map = insertionOrder ? new LinkedHashMap<CharSequence, DataField>() : new ConcurrentHashMap<CharSequence, DataField>();

                dataMaps.put(dataType, map);
            }
        }
        finally
        {
            lock.unlock();
        }

        // Fallback key, for example refs "700" and "1" joined as "700_1".
        if (Strings.isNullOrEmpty(group))
        {
            // Group is not provided, use the model's key fields as key
            group = keyOf(model);
        }

        try
        {
            // keyOf returns an empty string when the model has no key fields, and such records are
            // dropped.
            if (Strings.isNullOrEmpty(group))
            {
                return null;
            }

            final DataField cached;

            // The feed record is copied so later reuse of the record by the feed cannot change
            // stored data.
            DataField delta = model.duplicate();

            // A DataCache is only ever created by buildMap with the custom flag; its rows live in
            // a file and are loaded by offset.
            if (map instanceof DataCache)
            {
                final DataCache dataCache = (DataCache) map;
                ChunkReader series = (ChunkReader) delta;

                GroupInfoLoader gil = (GroupInfoLoader) getSeriesByKey(lookupService(marketKey.toString()));

                // The entry name is the market followed by the code for this data type, and its
                // parent group names the zip file.
                String latestGroup = marketKey + getCodeById(series.getDataType());

                String groupNumber = (String) gil.getParentGroup(gil.getGroup(latestGroup)).getName();

                // Paths are joined with backslashes under the group directory, and extracted files
                // go into a fixed subdirectory.
                final String fileName = getGroupName().toString() + "\\" + groupNumber + ".zip";
                final String desDir = getGroupName().toString() + "\\" + "RandomAcessFile" + "\\";
                ZipEntry zipEntry = null;
                ZipInputStream zis = new ZipInputStream(new FileInputStream(fileName));
                try
                {
                    while ((zipEntry = zis.getNextEntry()) != null)
                    {

                        // Only the entry matching this group is written out; the rest of the zip
                        // is skipped.
                        if (zipEntry.getName().equals(latestGroup))
                        {
                            File dir = new File(desDir);
                            if (!dir.exists())
                            {
                                dir.mkdirs();
                            }
                            byte[] buffer = new byte[4096];//定义数据缓冲区
                            // unzip file
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(desDir, latestGroup)));
                            try
                            {
                                int num;
                                while ((num = zis.read(buffer)) != -1)
                                {
                                    bos.write(buffer, 0, num);
                                }
                            }
                            finally
                            {
                                bos.close();
                            }

                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
                finally
                {
                    try
                    {
                        zis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The left value becomes the map key for this series in the cache, as a string.
                int left = series.getLeft();


                RandomAccessFile randomAccessFile;
                try
                {
                    final long timeStamp = series.getRight();

                    // If the entry was not in the zip and no earlier extraction exists, this
                    // throws and the record is dropped.
                    randomAccessFile = new RandomAccessFile(desDir + latestGroup, "r");
                    dataCache.setDataFile(randomAccessFile);
                    dataCache.initSeries(series);
                    int firstTimeInterval = series.getStorage().getCount();


                    // Stores the file offset as the series' right value plus the count of its
                    // stored rows, under the left key.
                    dataCache.putTimestamp(String.valueOf(left), timeStamp + firstTimeInterval);
                    // The read goes through the cache, which loads and stores the row from the
                    // file at that offset.
                    cached = (DataField) dataCache.get(String.valueOf(left));
                    // Setting delta to the cached row skips the merge below for this branch.
                    delta = cached;
                }
                catch (FileNotFoundException fileNotFoundException)
                {
                    fileNotFoundException.printStackTrace();
                    return null;
                }
            }
            else
            {
                // put returns the previous value for the group, if any, which is merged below.
                cached = (DataField) map.put(group, delta);
            }

            // The earlier object is kept and updated in place and put back, so holders of that
            // reference see the new values; the returned copy is not the one left in the map.
            if (delta != cached && cached != null)
            {
                cached.copyFrom(delta, null);
                map.put(group, cached);
            }

            return delta;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * An empty group makes loadAndStore key the model by its key fields.
     */
    DataField put(CharSequence marketKey, DataField model, boolean insertionOrder)
    {
        return loadAndStore(marketKey, model, "", insertionOrder);
    }

    /**
     * The lazy and custom flags come from the per-market settings for this data type.
     */
    public Map<CharSequence, DataField> getMap(CharSequence marketKey, int dataType)
    {
        return buildMap(marketKey, dataType, true, true, isCheckedById(marketKey, dataType), isFlaggedById(marketKey, dataType));
    }

    public Map<CharSequence, DataField> getMapWithFlags(CharSequence marketKey, int dataType, boolean delayLoad, boolean custom)
    {
        return buildMap(marketKey, dataType, true, true, delayLoad, custom);
    }

    /**
     * Both callers pass readonly and insertionOrder as true. On first request for a market and
     * type, the map is created and wrapped: delayLoad wins over custom, giving a map that fills
     * itself on first access; custom alone gives a file-backed cache. An existing map is returned
     * as it is, whatever flags are passed now.
     */
    protected Map<CharSequence, DataField> buildMap(CharSequence marketKey, final int dataType, boolean readonly, boolean insertionOrder, boolean delayLoad, boolean custom)
    {
        try
        {
            lock.lock();
            final String market = marketKey.toString();

            // Merge Market ID & Data Type to a bigger int
            final int keyType = toDataType(marketKey, dataType);
            Map<CharSequence, DataField> map = dataMaps.get(keyType);
            if (map == null)
            {
                map = insertionOrder ? new LinkedHashMap<CharSequence, DataField>() : new ConcurrentHashMap<CharSequence, DataField>();

                if (delayLoad)
                {
                    map = new LazyLoadingMap<CharSequence, DataField>(map)
                    {
                        @Override
                        public void onFirstAccess()
                        {
                            // Runs once on first access: processes the group for this type, then
                            // every keyed group listed for it.
                            GroupInfoLoader gil = (GroupInfoLoader) getSeriesByKey(lookupService(market));

                            try
                            {
                                gil.processGroup(gil.getMarket() + getCodeById(dataType));
                            }
                            catch (Exception e)
                            {
                                // Failures are logged per group so one bad group does not stop the
                                // others.
                                logger.error(stackTraceToString(e));
                            }

                            for (final String key : getKeyedList(gil.getMarket(), getCodeById(dataType)))
                            {
                                try
                                {
                                    gil.processGroup(gil.getMarket() + key);
                                }
                                catch (Exception e)
                                {
                                    logger.error(stackTraceToString(e));
                                }
                            }
                        }
                    };
                }
                else if (custom)
                {
                    AbstractMap<CharSequence, Long> indexMap = insertionOrder ? new LinkedHashMap<CharSequence, Long>() : new ConcurrentHashMap<CharSequence, Long>();
                    map = new DataCache(map, indexMap)
                    {
                        @Override
                        public Object get(Object key)
                        {

                            // Rows already read stay in memory; only misses go to the file.
                            DataField dataField = dataMap.get(key);

                            if (dataField == null)
                            {
                                final Long fp = timestamps.get(key);

                                // No offset recorded or no file set yet means the key is unknown,
                                // so null is returned.
                                if (fp == null || dataFile == null)
                                {
                                    return null;
                                }

                                // The seek and read share one file and one series, so they must
                                // not interleave between threads.
                                synchronized (lock)
                                {
                                    try
                                    {
                                        dataFile.seek(fp);

                                        series.read(dataFile.getChannel());

                                        // The shared series is reused on the next read, so a copy
                                        // is stored and returned.
                                        dataField = series.duplicate();

                                        dataMap.put((CharSequence) key, dataField);
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return dataField;
                        }
                    };
                }

                // The unwrapped map is stored, so loadAndStore and addToSubList can write to it
                // directly.
                dataMaps.put(keyType, map);
            }

            if (readonly)
            {
                // The view is backed by the stored map, so later stores still show through it.
                map = Collections.unmodifiableMap(map);
            }

            return map;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Uses the value fields when present, otherwise the index fields, as the key fields.
     */
    protected String keyOf(DataField model)
    {
        final int[] keyValues = model.getValues();

        return joinKey(model, (keyValues == null || keyValues.length == 0) ? model.getIndexes() : keyValues);
    }

    /**
     * Joins the refs of the given fields with "_". With an empty array the loop never runs and ""
     * is returned.
     */
    protected String joinKey(TypedAccessor model, int[] keys)
    {
        final StringBuilder sb = new StringBuilder();

        for (int i = 0, m = keys.length - 1; i <= m; ++i)
        {
            sb.append(model.getRef(keys[i]));

            if (i != m)
            {
                sb.append("_");
            }
        }

        return sb.toString();
    }

    /**
     * Same join over raw values; joinKeys(700) gives "700", matching a single-field joinKey.
     */
    protected String joinKeys(Object... keys)
    {
        final StringBuilder sb = new StringBuilder();

        for (int i = 0, m = keys.length - 1; i <= m; ++i)
        {
            sb.append(keys[i]);

            if (i != m)
            {
                sb.append("_");
            }
        }

        return sb.toString();
    }

    public DataField getMarketModel(int marketId)
    {
        return marketModels.get(marketId);
    }

    public DataField getCachedModel(int infoCode)
    {
        // Returns null when no model was added for the code.
        return (DefaultDataStore) cachedModels.get(infoCode);
    }

    public DataField getStatModel(int code)
    {
        return statModels.get(code);
    }

    /**
     * Safe for markets with no associations; returns false instead of failing.
     */
    public boolean hasAssociation(CharSequence market, CharSequence name)
    {
        Set<CharSequence> s = associations.get(market);

        if (s == null)
        {
            return false;
        }

        return s.contains(name);
    }


    public Market lookupService(String market)
    {
        throw null;
    }

    public void init() throws Exception
    {
    }

    /**
     * Clears the global registry shared by every TradingProfile user, not just this cache.
     */
    public void resetFutureProfiles() throws Exception
    {
        TradingProfile.clearRegistry();
    }

    /**
     * Must run before onSeriesAdded for the market. Repeated names are kept once by the set.
     */
    public void addAssociation(CharSequence market, CharSequence name)
    {
        Set<CharSequence> s = associations.get(market);

        if (s == null)
        {
            s = new HashSet<>();
            associations.put(market, s);
        }

        s.add(name);
    }

    /**
     * Merges into the existing object so anyone holding it sees the change; updates for unknown
     * codes are logged and dropped.
     */
    void updateModel(int infoCode, DefaultDataStore model)
    {
        final DefaultDataStore cached = (DefaultDataStore) cachedModels.get(infoCode);

        if (cached == null)
        {
            logger.errorTagged("Error", "Unable to update model: <" + infoCode + "> as no cached model found");
            return;
        }

        cached.copyFrom(model, null);
    }

    /**
     * Stores each record under its market, keyed by its key fields; insertionOrder picks the map
     * type only if this creates the map.
     */
    private class DefaultSubscriber extends BatchStage<DefaultDataStore, Void>
    {
        private final CharSequence sequence;
        private final boolean insertionOrder;

        DefaultSubscriber(CharSequence sequence, boolean insertionOrder)
        {
            this.sequence = sequence;
            this.insertionOrder = insertionOrder;
        }

        @Override
        protected void consume(DefaultDataStore model)
        {
            put(sequence, model, insertionOrder);
        }
    }

    private class HolidayInfoSubscriber extends DefaultSubscriber
    {
        final private GroupInfoLoader loader;

        HolidayInfoSubscriber(CharSequence sequence, boolean insertionOrder, GroupInfoLoader loader)
        {
            super(sequence, insertionOrder);
            this.loader = loader;
        }

        @Override
        protected void consume(DefaultDataStore model)
        {
            // The record is stored first, then its date is added to the market's holiday calendar.
            super.consume(model);

            // Date is stored as yyyyMMdd
            final long date = model.getLong(60000);

            // Date split: dividing by 10000 gives the year, the remainder over 100 the month, and
            // the last two digits the day.
            final int year = (int) (date / 10000);
            final int month = (int) (date % 10000 / 100);
            final int day = (int) (date % 100);

            loader.getMarketInfo().addHolidayDate(year, month, day);
        }
    }

    private class FuturesMappingSubscriber extends DefaultSubscriber
    {
        FuturesMappingSubscriber(CharSequence sequence, boolean insertionOrder)
        {
            super(sequence, insertionOrder);
        }

        @Override
        protected void consume(DefaultDataStore model)
        {
            // Stores the mapping, then registers field 30001 under the futures profile name built
            // from field 30004.
            super.consume(model);

            final String productType = buildKey(ProductType.FUTURES.toString(), model.getInt(30004));

            TradingProfile.registerCode(model.getInt(30001), productType);
        }
    }

    /**
     * Handles a stream mixing parent records of type mapCode and child records of type sourceCode.
     * A child whose parent is not stored yet is kept in the sourceCode map, and at the end of the
     * batch those children are attached to their parents.
     */
    private class IndicesAssociationSubscriber extends BatchStage<DefaultDataStore, Void>
    {
        private final int mapCode;
        private final int sourceCode;
        private final int keyField;
        private final int listSlot;
        private final CharSequence sequence;

        /**
         * True only when the last consumed record was a parent record.
         */
        private boolean completed = false;

        public IndicesAssociationSubscriber(CharSequence sequence, int mapCode, int sourceCode, int keyField, int listSlot)
        {
            this.sequence = sequence;
            this.mapCode = mapCode;
            this.sourceCode = sourceCode;
            this.keyField = keyField;
            this.listSlot = listSlot;
        }

        @Override
        protected Object applyRecord(Record record)
        {
            final Object rtn = super.applyRecord(record);

            // The replay runs only when the batch ended on a parent record.
            if (record == endMarker && completed)
            {
                final boolean map = isFlaggedById(sequence, sourceCode);
                final boolean delay = isCheckedById(sequence, sourceCode);

                // Each held-back child is tried again; any still without a parent is lost when the
                // map is cleared below.
                for (DataField model : getMapWithFlags(sequence, sourceCode, delay, map).values())
                {
                    addToSubList(sequence, mapCode, keyField, listSlot, model, delay, map);
                }

                final int keyType = toDataType(sequence, sourceCode);
                // The getMapWithFlags call above creates this map if absent, so the lookup finds
                // it.
                dataMaps.get(keyType).clear();
            }

            return rtn;
        }

        @Override
        protected void consume(DefaultDataStore model)
        {
            final int source = model.getDataType();

            if (source == sourceCode)
            {
                final boolean map = isFlaggedById(sequence, mapCode);
                final boolean delay = isCheckedById(sequence, mapCode);

                // A copy goes into the parent's list; the original is stored only when no parent
                // exists yet.
                if (!addToSubList(sequence, mapCode, keyField, listSlot, model.duplicate(), delay, map))
                {
                    put(sequence, model, true);
                }
            }
            else if (source == mapCode)
            {
                put(sequence, model, true);
            }

            // Any other data type also resets the flag, since it compares against mapCode.
            completed = (source == mapCode);
        }
    }

    /**
     * Attaches each record to its parent by key field; records without a parent are dropped, as
     * the return value is ignored.
     */
    private class SectorAssociationSubscriber extends BatchStage<DefaultDataStore, Void>
    {
        private final int mapCode;
        private final int keyField;
        private final int listSlot;
        private final CharSequence sequence;

        public SectorAssociationSubscriber(CharSequence sequence, int mapCode, int keyField, int listSlot)
        {
            this.sequence = sequence;
            this.mapCode = mapCode;
            this.keyField = keyField;
            this.listSlot = listSlot;
        }

        @Override
        protected void consume(DefaultDataStore model)
        {
            addToSubList(sequence, mapCode, keyField, listSlot, model.duplicate(), isCheckedById(sequence, mapCode), isFlaggedById(sequence, mapCode));
        }
    }

    /**
     * Finds the parent in the mapCode map by the child's keyField ref and appends the child to the
     * list in the parent's listSlot. Returns false when no parent is stored for that key.
     */
    boolean addToSubList(CharSequence marketID, int mapCode, int keyField, int listSlot, DataField model, boolean delay, boolean custom)
    {
        // The parent map is fetched without lazy or file-backed wrappers, so if it does not exist
        // yet it is created as a plain map.
        final Map<CharSequence, DataField> map = getMapWithFlags(marketID, mapCode, false, false);
        final DataField dataModel = map.get(joinKey(model, new int[]{keyField}));
        if (dataModel == null)
        {
            return false;
        }

        @SuppressWarnings("unchecked")
        List<DataField> list = (List<DataField>) dataModel.getObject(listSlot);

        if (list == null)
        {
            // The list is created on the first child and stored in the parent, so later children
            // append to the same list.
            list = new ArrayList<DataField>(5);
            dataModel.setObject(listSlot, list);
        }

        list.add(model);
        return true;
    }
}
