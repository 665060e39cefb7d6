package com.valletro.dgen.common;

import com.valletro.dgen.DefaultStaticDataClientManager;
import com.valletro.dgen.task.ITask;
import com.valletro.dgen.task.Itr;
import com.valletro.dgen.task.StarterTask;
import com.valletro.dgen.task.UnZipTask;
import com.valletro.model.IValues;
import com.valletro.trading.TradingProfile;
import com.valletro.util.StringUtilities;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>MarketizedStaticDataClientManager</code> class represents how
 * to receive static files. These files are according to markets.
 */
public abstract class MarketizedStaticDataClientManager extends DefaultStaticDataClientManager {

    /** The <code>EMPTY_TASK</code> represents an empty task. */
    @SuppressWarnings("unchecked")
    public static ITask EMPTY_TASK = new Itr<Object, Void>() {
        // A no-op worker that stands for "no worker set". Callers compare against it by identity,
        // so it must stay a single shared instance.
        public final void workOutput(final Object oModel) {
        }
    };

    /** Stores the worker tasks. */
    private final Map<CharSequence, ITask> m_hWorkerTasks = new HashMap<CharSequence, ITask>(1, 3f);

    /** Stores the market information. */
    protected final CharSequence m_csMarket;

    /**
     * Creates instance.
     * @param csMarket The market information.
     */
    public MarketizedStaticDataClientManager(final CharSequence csMarket) {
        // A null or empty market falls back to "hk". Every later name and path is built from this
        // value.
        m_csMarket = StringUtilities.isEmpty(csMarket) ? "hk" : csMarket;
    }

    /**
     * Gets the market information.
     * @return the market information.
     */
    public final CharSequence getMarket() {
        return m_csMarket;
    }

    /**
     * Gets the trading profile of the market.
     * @return the trading profile.
     */
    public TradingProfile getTradingProfile() {
        // The order matters. Any market starting with "hk" gets the HK profile, including hktablet
        // and hkmobile. "ix" is matched ignoring case and maps to the fx profile. The "us" and
        // "cn" prefix tests are case-sensitive. Any other market is looked up by its own name.
        return m_csMarket.toString().startsWith("hk")
            ? TradingProfile.TDP_PROFILE_HK
            : (m_csMarket.toString().equalsIgnoreCase("ix")
                ? TradingProfile.getProfileByMarket("fx") 
                : ( m_csMarket.toString().startsWith("us")
                    ? TradingProfile.TDP_PROFILE_US
                    : ( m_csMarket.toString().startsWith("cn") 
                        ? TradingProfile.getProfileByMarket("cn")
                        : TradingProfile.getProfileByMarket(m_csMarket)
                      )
                  )
               );
    }

    public void init() throws Exception {
        final String sMarketT = m_csMarket.toString().toUpperCase();

        // Clearing first keeps a repeated init from registering every group twice.
        super.clearGroups();

        // Defaults apply only when nothing was configured. The folder uses the upper-cased market,
        // so "hk" gives "./local/HK/". The descriptor name keeps the original case, giving
        // "hkdata.properties".
        if (StringUtilities.isEmpty(getBaseURI())) {
            super.setBaseURI("./local/" + sMarketT + "/");
        }
        if (getDescriptorURI() == null) {
            super.setDescriptorURI(URI.create(marketizedS(ICommInfoConstants.DIGEST_PROPERTIES)));
        }
        if (StringUtilities.isEmpty(getRemoteURI())) {
            super.setRemoteURI("./common/" + sMarketT + "/");
        }
        // The extension is always reset to ".zip", even if one was set before.
        super.setExtension(".zip");
    }

    /**
     * Sets the worker task.
     * @param csDataType the data type.
     * @param oWorkerTask The worker task.
     */
    public final <M extends IValues> void setWorkTask(final CharSequence csDataType, final Itr<M, Void> oWorkerTask) {
        if (m_hWorkerTasks != null) {
            // Keys are matched with equals and hashCode. Register with String keys, because a
            // StringBuilder key would not match a String lookup. A second call for the same data
            // type replaces the worker.
            m_hWorkerTasks.put(csDataType, oWorkerTask);
        }
    }

    /**
     * Gets the worker task.
     * @param csDataType the data type.
     * @return the worker task.
     */
    @SuppressWarnings("unchecked")
    protected <M extends IValues> Itr<M, Void> getWorkTask(final CharSequence csDataType) {
        // Never returns null. An unset data type yields EMPTY_TASK, and the casts are unchecked.
        ITask oTask = m_hWorkerTasks.get(csDataType);
        if (oTask != null) {
            oTask = (Itr<M, Void>) oTask;
        } else {
            oTask = (Itr<M, Void>) EMPTY_TASK;
        }
        return (Itr<M, Void>) oTask;
    }

    /**
     * Adds the data group.
     * @param csGroup The data group.
     * @param csURI The data group uri folder name.
     */
    protected final void addHomeGroup(final CharSequence csGroup, final CharSequence csURI) {
        super.addGroup(null, marketizedS(csGroup), marketizedS(csURI), null, null);
    }

    /**
     * Adds the sub data group.
     * @param csHomeGroup The home data group.
     * @param csGroup The data group.
     * @param csURI The data sub group uri folder name.
     * @param oTask The task to generate a sub group.
     */
    protected final void addSubGroup(final CharSequence csHomeGroup, final CharSequence csGroup, final CharSequence csURI, final ITask oTask) {
        // The marketized folder name is also passed as the single argument of the group.
        super.addGroup(marketizedS(csHomeGroup), marketizedS(csGroup), marketizedS(csURI), new Object[]{
            marketizedS(csURI)
        }, oTask);
    }

    /**
     * Creates an unzip subgroup task.
     * @param csGroup The data group whose archive is unzipped.
     * @param oTask The task to generate the parent group.
     * @return a unzip subgroup task.
     */
    @SuppressWarnings("unchecked")
    protected final ITask createUnzipTask(final CharSequence csGroup, final ITask oTask) {
        final String sExtURI = getExtension().toString();
        final String sBaseURI = getBaseURI().toString();

        // The archive path is base, market, group, then extension, for example "./local/HK/" +
        // "hkcomminfo" + ".zip". This reads the base URI and extension, so init must run first.
        final ITask oUnzipGroup = new UnZipTask(sBaseURI + marketizedS(csGroup) + sExtURI);
        oUnzipGroup.subTask(oTask);

        // The resulting chain is StarterTask, then UnZipTask, then the given task.
        final ITask oUnzipTask = new StarterTask();
        oUnzipTask.subTask(oUnzipGroup);

        return oUnzipTask;
    }

    /**
     * Gets marketized option.
     * @param csSuffix The option name.
     * @return The option name prepended by market name.
     */
    protected final String marketizedS(final CharSequence csSuffix) {
        return m_csMarket.toString() + csSuffix;
    }
}
