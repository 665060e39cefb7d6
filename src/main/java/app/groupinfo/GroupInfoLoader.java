/*
 * Reads a market's group list, one "group=props" line each, and registers a loading chain for
 * every group whose processor exists. load runs the base initialize and then fetchGroupInfo, which
 * hands each line to addGroup. addGroup handles a group named after its own props, and
 * applyGroupTemplate handles the rest. Each chain starts with a reader chosen by the props' legacy
 * flag and ends in the processor found for the props type.
 */
package app.groupinfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.feed3.BatchStage;
import app.feed3.CachedFetcher;
import app.feed3.ChainException;
import app.feed3.ChainStage;
import app.feed3.DefaultReader;
import app.feed3.Stage;
import app.feed3.TaskReader;
import app.io.Codec;
import app.staticdata.RemoteDataManager;
import app.trading.TradingProfile;

public class GroupInfoLoader extends AbstractRegionConfig{

    public GroupInfoLoader(CharSequence market){
        super(market);
    }

    private Stage createProcessor(String group){
        return (!isLegacyFlag(group) ? new DefaultReader() : new TaskReader());
    }

    private void fetchGroupInfo(final String path) throws ChainException{
        final ChainStage fetcher = new CachedFetcher((int) timeoutMillis);
        boolean useLocalVersion = path.equals("LOCAL");
        onGroupLoadingStart(RemoteDataManager.remoteGroupPropGroup);
        // Up to six attempts; a failed attempt is logged and retried
        int retry;
        for(retry = 0; retry <= 5; retry ++){
            BufferedReader reader = null;
            try{
                InputStream inputStream = null;
                // A non-empty remoteUrl is itself read as the properties text; otherwise path
                // "LOCAL" reads the local "/hkGroupInfo.properties" for market hk, and any other
                // path reads it under the remote version directory.
                if(remoteUrl != null && !"".equals(remoteUrl)) {
                    byte[] bytes = remoteUrl.getBytes("UTF-8");
                    inputStream = new ByteArrayInputStream(bytes);
                }
                else
                    inputStream = useLocalVersion
                            ? (InputStream)fetcher.process(toLocalPath("/"+getMarket()+"GroupInfo.properties"))
                            : (InputStream)fetcher.process(toRemoteUrl(getVersion()+"/"+getMarket()+"GroupInfo.properties"));
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] array = line.split("=");
                    // Only lines that split into exactly two parts count, so "a=b=c", "a=" and
                    // lines without "=" are skipped.
                    if (array.length == 2) {
                        addGroup(array[0], array[1]);
                    }
                }
                fetcher.process(CachedFetcher.EMPTY_RESULT);
            }
            catch(Exception e){
                // Groups from lines read before the failure were already added, and the next
                // attempt adds them again.
                logger.errorTagged("FAIL", "#"+retry+" Unable to fetch "+getMarket()+"GroupInfo.properties file: "+e.getMessage());
                continue;
            }
            finally{
                Codec.closeSilently(reader);
            }
            break;
        }
        // retry passes 5 only when all six attempts threw; either way the loading-completed
        // callback follows.
        if(retry > 5)
            logGroupError(RemoteDataManager.remoteGroupPropGroup,
                    new Exception("Exceeding retries count for fetching groupinfo properties"));
        onGroupLoadingCompleted(RemoteDataManager.remoteGroupPropGroup);
    }

    /**
     * Used when the group and props names differ, e.g. "etf=stock": the "stock" processor is
     * chained behind the reader and the zip is named after the group; returns whether a processor
     * was found.
     */
    private boolean applyGroupTemplate(final String group, final String props){
        final Stage stage = createProcessor(props);;
        BatchStage loader;
        if((loader = findProcessor(group, props)) != null && loader != NO_OP){
            stage.link(loader);
            if(getGroup(group) == null)
                super.registerEntry(group, group);
            super.registerProcessor(group, props, props, super.wrapProcessor(group, stage));
            return true;
        }
        return false;
    }

    @Override
    public void prepare() throws Exception{
        TradingProfile profile = getMarketInfo();
        profile.clearHolidays();
    }

    /**
     * initialize must come first, since the fetch reads the version path and the wrapping reads
     * the region and extension.
     */
    public void load(String path) throws Exception{
        super.initialize();
        fetchGroupInfo(path);
    }

    /**
     * For "stock=stock" the processor is looked up as "stock-sub" and registered with source
     * "stock-sub" and target "stock", with the zip named after the props.
     */
    public void addGroup(final String group, final String props){
        if(group.equals(props)){
            final Stage stage = createProcessor(props);;
            BatchStage loader;
            if((loader = findProcessor(group, props+"-sub")) != null && loader != NO_OP){
                if(super.getGroup(group) == null)
                    super.registerEntry(group, group);
                stage.link(loader);
                super.registerProcessor(group, props+"-sub", props, super.wrapProcessor(props, stage));
            }
        }
        else applyGroupTemplate(group, props);
    }
}
