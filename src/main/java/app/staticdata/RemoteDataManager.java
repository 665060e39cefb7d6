/*
 * Loads static data groups by comparing a remote properties file with a local copy. loadGroups
 * first gets the remote properties, either preset, read from a local path in lazy mode, or fetched
 * from a URL with up to six attempts, and then reads the local properties. For each root group it
 * either keeps its local digest and timestamp or downloads the group's file again. parseGroups
 * then passes each child group the parent's digest and timestamp and runs its Stage. The local
 * properties file is rewritten only when a download succeeded, and subclasses follow progress
 * through the on* hooks.
 */
package app.staticdata;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import app.feed3.CachedFetcher;
import app.feed3.ChainException;
import app.feed3.ChainStage;
import app.feed3.FileSink;
import app.feed3.PropertiesFileSink;
import app.feed3.StreamFileSink;

public abstract class RemoteDataManager extends AbstractStaticDataManager {

    /**
     * Shared placeholder groups, never registered in the table, that are passed to the hooks and
     * the error log for the properties-file fetch.
     */
    public static final DataGroup remotePropGroup = new DataGroupImpl("", "remoteProp", "remoteProp", null, null);
    public static final DataGroup remoteGroupPropGroup = new DataGroupImpl("", "remoteGroupProp", "remoteGroupProp", null, null);

    /**
     * Timeout in milliseconds handed to each CachedFetcher, cast to int when used.
     */
    protected long timeoutMillis = 15000;

    protected boolean enabled = true;

    /**
     * When set and non-empty through setRemoteProperties, loadGroups uses these instead of
     * fetching the remote properties file.
     */
    protected Properties remoteProperties = null;
    protected String remoteUrl = null;

    public RemoteDataManager() {
    }

    public abstract void prepare() throws Exception;

    public void onGroupLoadingCompleted(DataGroup group) {
    }

    public void onGroupLoadingStart(DataGroup group) {
    }

    public void onGroupParsingStart(DataGroup group) {

    }

    public void onLoadCompleted() throws Exception {
    }

    /**
     * Precondition: source, endpoint, version and region must all be set, because each is turned
     * into a String before any fetch. Hooks for the remote properties placeholder are not guarded,
     * so an exception in them ends the load; hooks for the groups themselves are caught and
     * logged.
     */
    public final void loadGroups(boolean lazyLoading, String pathPrefix) throws Exception {

        // Runs first, so a subclass can set endpoint, version, registered groups or preset
        // properties before they are read.
        prepare();

        Properties remoteProperties = new Properties();
        Properties localProperties = new Properties();

        String source = getSource().toString();
        String endpoint = getEndpoint().toString();
        String version = getVersion().toString();
        String remoteUrl = null;
        String commonRegion = getRegion().toString();

        ChainStage fetcher = new CachedFetcher((int) timeoutMillis);

        onGroupLoadingStart(remotePropGroup);
        int tryNum = 0;
        while (true) {
            // remote properties set beforehand are used instead of fetching them
            Properties presetProperties = RemoteDataManager.this.remoteProperties;
            if (presetProperties != null && !presetProperties.isEmpty()) {
                remoteProperties = presetProperties;
                break;
            }
            try {
                // Lazy mode reads the properties file under the working directory's common folder;
                // otherwise it fetches version plus endpoint from a timestamped URL.
                if (lazyLoading) {
                    remoteUrl = toLocalPath(pathPrefix + "/" + endpoint);
                } else {
                    remoteUrl = toRemoteUrl(version + endpoint);
                }
                remoteProperties.load((InputStream) fetcher.process(remoteUrl));
                // The end marker is sent after the stream has been read, so the fetcher finishes
                // its request.
                fetcher.process(CachedFetcher.endMarker);
                break;
            } catch (Exception e) {
                logger.errorTagged("FAIL", "#" + tryNum + " Unable to fetch remote properties file: " + e.getMessage());
                // Retry trace: attempts run with tryNum 0 to 5; the sixth failure finds 5 < 5
                // false, leaves tryNum at 6 and breaks. Six attempts are made in all.
                if (tryNum++ < 5) {
                    continue;
                } else {
                    break;
                }
            }
        }
        // Only reached with tryNum 6 after six failures. Loading then goes on with empty remote
        // properties, so every root group reads the default remote digest and Ts 0.
        if (tryNum > 5) {
            logGroupError(remotePropGroup, new Exception("Exceeding retries count for fetching digest properties"));
        }

        try {
            // The local properties sit at region plus endpoint. If they are missing, the failure
            // is only logged, so every group gets the local digest nolocalMD5, which never
            // matches, and a download is attempted.
            localProperties.load((InputStream) fetcher.process(commonRegion + endpoint));
            fetcher.process(CachedFetcher.endMarker);
        } catch (Exception e) {
            logger.error("No local properties file: " + e.getMessage());

        }

        onGroupLoadingCompleted(remotePropGroup);
        boolean propertyFileUpdated = false;
        // Iterates a snapshot, so groups registered by hooks during the loop are not visited in
        // this pass.
        for (DataGroup group : getGroups()) {
            // Child groups are not downloaded; parseGroups later gives them their parent's digest
            // and timestamp.
            if (getParentGroup(group) != null) {
                continue;
            }
            DataGroupImpl groupImpl = (DataGroupImpl) group;

            String groupOutput = group.getOutput().toString();
            // The remote and local defaults differ, so a group missing from either file is always
            // treated as expired.
            String remoteDigest = remoteProperties.getProperty(groupOutput + "Digest", "noremoteMD5");
            String localDigest = localProperties.getProperty(groupOutput + "Digest", "nolocalMD5");
            String remoteTs = remoteProperties.getProperty(groupOutput + "Ts", "0");
            String localTs = localProperties.getProperty(groupOutput + "Ts", "0");
            try {
                onGroupLoadingStart(groupImpl);
            } catch (Exception e) {
                this.logger.infoTagged("ERROR", "Notify 'onGroupLoadingStart' exception:" + e);
                e.printStackTrace();
            }
            // The group's file path is region plus output plus source; the same path is used for
            // the freshness check and as the download target.
            File groupOutputFile = new File(commonRegion + groupOutput + source);
            // A group is fresh when lazy mode is on, or when the digests match, the remote Ts is
            // not newer and the file exists. Example: remote Ts 200 with local Ts 150 and equal
            // digests is expired. A non-numeric Ts makes Long.parseLong throw out of loadGroups.
            if (lazyLoading || (remoteDigest.equals(localDigest) && Long.parseLong(remoteTs) <= Long.parseLong(localTs)
                    && groupOutputFile.exists())) {
                groupImpl.setDigest(localDigest);
                groupImpl.setTimestamp(Long.parseLong(localTs));
                logger.infoTagged("FRESH", "SData - " + group.describe());
            } else {
                groupImpl.setDigest(remoteDigest);
                groupImpl.setTimestamp(Long.parseLong(remoteTs));
                logger.infoTagged("EXPIRED", "SData - " + group.describe());
                // Resets the counter left over from the properties retries, so each group gets its
                // own maxRetries + 1 attempts.
                tryNum = 0;
                while (true) {
                    try {
                        remoteUrl = toRemoteUrl(version + groupOutput + source);
                        logger.infoTagged("SYNCHRONIZE", "HRef: " + remoteUrl);

                        // A new fetcher chain for each attempt streams the download into the
                        // group's file through the linked StreamFileSink.
                        ChainStage<String, InputStream> chain = new CachedFetcher((int) timeoutMillis);
                        chain.link(new StreamFileSink(groupOutputFile));
                        chain.process(remoteUrl);
                        chain.process(FileSink.completeMarker);
                        // Local properties take the remote digest and Ts only after a download
                        // succeeds, so a group that failed stays expired on the next load.
                        localProperties.setProperty(groupOutput + "Digest", remoteDigest);
                        localProperties.setProperty(groupOutput + "Ts", remoteTs);
                        propertyFileUpdated = true;
                        logger.infoTagged("SYNCHRONIZE", "SData - " + group.describe());
                        break;
                    } catch (Exception e) {
                        logger.infoTagged("FAIL", "#" + tryNum + " SData - " + group.describe());
                        logError(e);
                        if (tryNum++ < groupImpl.getMaxRetries()) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }
                // Runs only when every attempt failed. The base logGroupError returns true, so the
                // loop moves on to the next group; an override that returns false stops the group
                // loop, skips this group's completion hook and goes straight to parseGroups.
                if (tryNum > groupImpl.getMaxRetries()
                        && !logGroupError(groupImpl, new Exception("Exceeding retries count for the group:" + groupImpl)))
                    break;
            }

            try {
                onGroupLoadingCompleted(groupImpl);
            } catch (Exception e) {
                this.logger.infoTagged("ERROR", "Notify 'onGroupLoadingCompleted' exception:" + e);
                e.printStackTrace();
            }
        }

        // Runs after all root groups are settled, so children can copy their parents' final digest
        // and timestamp.
        boolean parseRet = parseGroups();

        //write new properties to local if necessary
        if (propertyFileUpdated && parseRet) {
            ChainStage<Properties, File> chain = new PropertiesFileSink(new File(commonRegion + endpoint));
            chain.process(localProperties);
            chain.process(FileSink.completeMarker);
        }
        onLoadCompleted();
        onStatus("LOAD SUCCESS");

    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRemoteProperties(Properties properties) {
        this.remoteProperties = properties;
    }

    public void setTimeoutMillis(long l) {
        this.timeoutMillis = l;
    }

    /**
     * Default accepts every group; a subclass can return false to skip a group, which processGroup
     * then reports as success.
     */
    protected boolean shouldProcessGroup(DataGroup group) {
        return true;
    }

    @Override
    public final void load() throws Exception {
        if (enabled) {
            loadGroups(false, "");
        }
    }

    /**
     * Example: the path data.properties becomes the working directory followed by
     * /common/data.properties.
     */
    protected String toLocalPath(String pathPrefix) {
        return System.getProperty("user.dir") + "/common/" + pathPrefix;
    }

    /**
     * Appends the current time as a t query parameter, for example v1/list.zip becomes
     * v1/list.zip?t= followed by the milliseconds, so each request URL differs.
     */
    protected String toRemoteUrl(String pathPrefix) {
        return pathPrefix + "?t=" + System.currentTimeMillis();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Looks the group up by name and passes its argument array to the group's Stage. A
     * ChainException is logged and gives false; any other exception leaves the method.
     */
    public boolean processGroup(String groupName) {

        DataGroup group = super.getGroup(groupName);
        if (shouldProcessGroup(group)) {
            try {
                group.getManager().process(group.getArgs());
                return true;
            } catch (ChainException ce) {
                ce.printStackTrace();
                logger.debugTagged("WORKFAIL", group.getName().toString());
                logGroupError(group, ce);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Only child groups, those whose parent is registered, are handled: each copies the parent's
     * timestamp and digest. Groups not marked loading are processed at once, while loading groups
     * are left for later processing. Hook exceptions are caught and logged so one group cannot
     * stop the others.
     */
    public boolean parseGroups() {
        for (DataGroup group : getGroups()) {
            boolean isLoading = group.isLoading();
            DataGroup parentGroup = getParentGroup(group);
            if (parentGroup != null) {
                logger.debugTagged(isLoading ? " LAZY_LOADING" : "LOADING",
                        group.getName() + " -[Parent: " + parentGroup.describe() + "] "
                                + Arrays.toString(group.getArgs()));
                DataGroupImpl groupImpl = (DataGroupImpl) group;
                groupImpl.setTimestamp(parentGroup.getTimestamp());
                groupImpl.setDigest(parentGroup.getDigest());
                try {
                    onGroupParsingStart(groupImpl);
                } catch (Exception e) {
                    this.logger.infoTagged("ERROR", "Notify 'onGroupParsingStart' exception:" + e);
                    e.printStackTrace();
                }
                // Groups flagged as loading at registration skip processing here; they still get
                // the parsing-start and completion hooks.
                if (!isLoading) {
                    processGroup(group.getName().toString());
                }

                try {
                    onGroupLoadingCompleted(group);
                } catch (Exception e) {
                    logger.infoTagged("ERROR", "Notify 'onGroupParsingCompleted' exception:" + e);
                    e.printStackTrace();
                }
            }
        }
        // Returns true whatever processGroup reported for each group.
        return true;
    }

}
