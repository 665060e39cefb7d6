/*
 * Keeps per-group check flags and an id-to-code table, holds data managers keyed by market, and
 * prepares each region-config manager before it loads. Flags are stored under keys built as group
 * + "_" + code. loadDescriptors fetches one properties file from the source name plus the
 * aggregate key. Then, for each AbstractRegionConfig manager, it copies the flags whose group
 * equals its market, splits the properties into timestamp/digest entries and descriptor text for
 * that market, and calls load. Setting the group or source name pushes both values into every
 * registered manager.
 */
package app.data;

import app.io.Codec;

import com.valletro.struc.Market;
import com.valletro.util.TokenizerFactory;
import com.valletro.util.TokenReader;
import com.valletro.util.TaggedLogger;
import com.valletro.util.Strings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import app.groupinfo.AbstractRegionConfig;

import app.staticdata.DataManager;

import app.feed3.CachedFetcher;
import app.feed3.ChainStage;
import app.feed3.Stage;

public class DescriptorLoader {

    /**
     * The id is resolved through getCodeById first, so an unregistered id is looked up with an
     * empty code after the underscore. The result is true only when the key holds FLAG_SET, which
     * only markFlagged writes.
     */
    public boolean isFlaggedById(CharSequence group, int id) {
        String tail = getCodeById(id);
        Integer flag = checkedFlags.get(group + "_" + tail);
        return flag != null && flag.intValue() == FLAG_SET;
    }

    public boolean isFlagged(CharSequence group, String tail) {
        Integer flag = checkedFlags.get(group + "_" + tail);
        return flag != null && flag.intValue() == FLAG_SET;
    }

    /**
     * True only for FLAG_ON, which setFlagged writes; each key holds one value, so a later
     * markFlagged on the same key makes this false.
     */
    public boolean isCheckedById(CharSequence group, int id) {
        String tail = getCodeById(id);
        Integer flag = (Integer) checkedFlags.get(group + "_" + tail);
        return flag != null && flag.intValue() == FLAG_ON;
    }


    public boolean isChecked(CharSequence group, String tail) {
        Integer flag = (Integer) checkedFlags.get(group + "_" + tail);
        return flag != null && flag.intValue() == FLAG_ON;
    }

    /**
     * These two values are the only ones the setters store; loadDescriptors maps FLAG_ON to the
     * group flag and FLAG_SET to the legacy flag.
     */
    private static int FLAG_ON = 1;//tick
    private static int FLAG_SET = 2;//flagged
    //"group_code" -> flag
    private Map<String, Integer> checkedFlags;

    /**
     * One list per group_code key, created on demand by getKeyedList, which is the only method
     * here that touches it.
     */
    private Map<String, List<String>> groupedKeys;

    //id-> tail mapping
    private Map<Integer, String> codeById;

    /**
     * Created by the first addSeries call; while it is null, getSeries is empty, getSeriesByKey
     * returns null and refreshSeries does nothing.
     */
    private Map<Market, DataManager> seriesMap;

    private CharSequence groupName = null;

    private CharSequence sourceName = null;

    //path of the aggregated descriptor, appended to the source name
    private CharSequence appendUrl;

    protected TaggedLogger logger = TaggedLogger.create(getClass().getSimpleName());

    public void registerCode(int id, String code) {
        codeById.put(id, code);
    }

    public DescriptorLoader() {
        cache = new HashMap<CharSequence, ChainStage>(1, 3f);
        groupName = null;
        sourceName = null;
        appendUrl = null;

        checkedFlags = new HashMap<String, Integer>();
        groupedKeys = new HashMap<String, List<String>>();
        codeById = new HashMap<Integer, String>();
    }

    /**
     * Turning a flag off removes the key whatever it held, so it also clears a FLAG_SET written by
     * markFlagged.
     */
    public void setFlagged(CharSequence group, String tail, boolean on) {
        String key = group + "_" + tail;
        if (on)
            checkedFlags.put(key, FLAG_ON);
        else
            checkedFlags.remove(key);
    }

    /**
     * Passing false leaves the entry as it was; only setFlagged with false removes it.
     */
    public void markFlagged(CharSequence group, String tail, boolean set) {
        String key = group + "_" + tail;
        if (set)
            checkedFlags.put(key, FLAG_SET);
    }


    private final Map<CharSequence, ChainStage> cache;

    /**
     * The source name and aggregate key must be set first. If the aggregate key is null or empty,
     * nothing is fetched, and every manager gets empty properties and empty descriptor text.
     */
    public synchronized void loadDescriptors() throws Exception {
        CharSequence propUrl = this.getAggregateKey();

        Properties props = new Properties();
        if (!Strings.isNullOrEmpty(propUrl)) {
            int i = 0;
            Stage aggregated = new CachedFetcher(5000);
            BufferedReader reader = null;
            //retry up to five more times on failure
            while (true) {
                try {
                    String aggregatedUrl = this.getSourceName() + propUrl.toString();
                    // The fetched address is source name + aggregate key + "?t=" + current millis,
                    // so each attempt asks for a fresh copy.
                    InputStream raw = (InputStream) aggregated.process(appendTimestamp(aggregatedUrl));
                    reader = new BufferedReader(new InputStreamReader(raw));

                    props.load(reader);
                    // RELEASE is sent only after props.load succeeds; the finally block closes the
                    // reader after every attempt.
                    aggregated.process(CachedFetcher.RELEASE);
                    break;
                } catch (Exception e1) {
                    logger.errorTagged("FAIL", "#" + i + " Unable to fetch aggregated descriptor " + e1.getMessage());
                    if (i++ < 5) {
                        continue;
                    } else {
                        break;
                    }
                } finally {
                    Codec.closeSilently(reader);
                }
            }
        }

        for (DataManager s : getSeries()) {


            // Managers that are not AbstractRegionConfig get no flags or properties and are not
            // loaded by this method.
            if (!(s instanceof AbstractRegionConfig))
                continue;

            AbstractRegionConfig dataConfig = (AbstractRegionConfig) s;
            CharSequence region = ((AbstractRegionConfig) s).getMarket();


            //----------------decide the check flag-----------
            for (String pkey : checkedFlags.keySet()) {
                // The key is split on "_". The text before the first underscore must equal the
                // market, and the second piece is the code, so a code containing its own
                // underscore is cut there. Example: "HK_001" gives group "HK" and code "001".
                String flagGroup = pkey.split("_")[0];
                if (region.equals(flagGroup)) {
                    //get flag
                    int flag = checkedFlags.get(pkey);

                    String exchangeCode = pkey.split("_")[1];
                    // FLAG_ON sets group flag true and legacy flag false; FLAG_SET sets group flag
                    // false and legacy flag true.
                    if (flag == FLAG_ON)
                        dataConfig.setGroupFlag(exchangeCode, true);
                    else

                        dataConfig.setGroupFlag(exchangeCode, false);
                    if (flag == FLAG_SET)
                        dataConfig.setLegacyFlag(exchangeCode, true);
                    else
                        dataConfig.setLegacyFlag(exchangeCode, false);
                }
            }

            //----------------decide the remote url-----------
            Properties subProps = filterTimestampProps(props, ((AbstractRegionConfig) s).getMarket());
            // Both helpers pick keys by prefix match on the market, so market "HK" also takes keys
            // that start with "HKX".
            String content = buildDescriptorText(props, ((AbstractRegionConfig) s).getMarket());
            //load by prop

            dataConfig.setRemoteProperties(subProps);
            dataConfig.setRemoteUrl(content);
            //continue load
            s.load();

        }


    }


    /**
     * appends a timestamp to disable cache
     */
    protected String appendTimestamp(String uri) {
        // Always appends with "?", so the uri must not already carry a query; "a/b" becomes
        // "a/b?t=" followed by the current millis.
        long timestamp = System.currentTimeMillis();
        return uri + "?t=" + timestamp;
    }

    //transform stack trace as a string
    public String stackTraceToString(Exception e1) {
        // Builds the message (or "null") followed by one StackTraceElement.toString per line.
        String exceptionMsg = "";
        exceptionMsg += e1.getMessage() + '\n';
        StackTraceElement[] aaa = e1.getStackTrace();
        for (int okk = 0; okk < aaa.length; okk++) {
            exceptionMsg += aaa[okk] + "\n";
        }
        return exceptionMsg;
    }

    //keeps the "Ts" and "Digest" entries with the given prefix
    public Properties filterTimestampProps(Properties props, CharSequence t) {
        // Keys that start with t and end in "Ts" or "Digest" are copied with their full names.
        // With t "HK", "HKquoteTs" is kept and "HKquote" is not.
        Properties tmp = new Properties();

        for (String key : props.stringPropertyNames()) {
            if (key != null && key.startsWith(t.toString())) //equal first
            {
                if (!(key.endsWith("Ts") || key.endsWith("Digest")))
                //non ts,
                    continue;

                String value = props.getProperty(key);
                tmp.setProperty(key, value);
            }


        }

        return tmp;
    }

    public String buildDescriptorText(Properties props, CharSequence t) {
        StringBuilder sb = new StringBuilder();

        // Complement of filterTimestampProps. With t "HK" and "HKquote=HKa, HKb", the field is
        // "quote", and the tokens trimmed and cut by two characters give "quote=a\r\nquote=b\r\n".
        // Line order follows the property name set, not the file.
        for (String key : props.stringPropertyNames()) {
            if (key != null && key.startsWith(t.toString())) //equal first
            {
                if (key.endsWith("Ts") || key.endsWith("Digest"))
                    continue;

                String value = props.getProperty(key);
                TokenReader tokenizer = TokenizerFactory.createSimple(value, ",");
                String field = key.substring(t.length(), key.length());

                while (tokenizer.hasNext()) {
                    String name = tokenizer.nextToken().trim();
                    // Each token must be at least as long as t, because its first t.length()
                    // characters are dropped without checking that they match t.
                    String shortName = name.substring(t.length(), name.length());
                    sb.append(field);
                    sb.append("=");
                    sb.append(shortName);
                    sb.append('\r');
                    sb.append('\n');

                }
            }


        }

        return sb.toString();
    }


    public final void setAggregateKey(CharSequence urlKey) {
        this.appendUrl = urlKey;
    }

    public final CharSequence getAggregateKey() {
        return appendUrl;
    }

    public final void setGroupName(CharSequence groupName) {
        this.groupName = groupName;
        refreshSeries();
    }

    public void onSeriesAdded(DataManager ts) throws Exception {
        throw null;
    }

    public final void setSourceName(CharSequence sourceName) {
        this.sourceName = sourceName;
        refreshSeries();
    }

    /**
     * Called by both name setters. addSeries does not call configureSeries, so a manager added
     * later keeps its own region and version until a setter runs again.
     */
    protected final synchronized void refreshSeries() {
        if (seriesMap == null)
            return;

        for (DataManager o : seriesMap.values()) {
            configureSeries(o);
        }
    }

    protected final void configureSeries(DataManager s) {
        s.setRegion(this.groupName);
        s.setVersion(this.sourceName);
    }


    /**
     * Returns the map's live values view, not a copy.
     */
    public final synchronized Collection<DataManager> getSeries() {
        return seriesMap == null ? Collections.<DataManager>emptyList() : seriesMap.values();
    }


    /**
     * A null manager is ignored and a repeated market replaces the earlier manager; onSeriesAdded
     * runs only after the put.
     */
    public final synchronized void addSeries(Market market, DataManager ts) throws Exception {
        if (ts == null)
            return;

        if (seriesMap == null)
            seriesMap = new HashMap<Market, DataManager>();

        seriesMap.put(market, ts);
        onSeriesAdded(ts);
    }

    public final synchronized DataManager getSeriesByKey(Market nestedClass) {
        return seriesMap == null ? null : seriesMap.get(nestedClass);
    }

    /**
     * On a miss an empty list is stored and returned, so whatever the caller adds is seen by later
     * calls with the same pair.
     */
    public List<String> getKeyedList(CharSequence first, String exchangeCode) {
        String key = first + "_" + exchangeCode;
        List<String> group = groupedKeys.get(key);

        if (group == null) {
            group = new ArrayList<String>();
            groupedKeys.put(key, group);
        }
        return group;
    }


    /**
     * Never returns null: an unregistered id yields an empty string, which the id-based flag
     * checks then use as the code.
     */
    public String getCodeById(int id) {
        String code = codeById.get(id);
        if (code != null)
            return code;

        return "";
    }


    public final CharSequence getGroupName() {
        return this.groupName;
    }

    public final CharSequence getSourceName() {
        return this.sourceName;
    }

}
