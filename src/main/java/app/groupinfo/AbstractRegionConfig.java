/*
 * Base for a per-market RemoteDataManager configuration in which every group, source and file key
 * is prefixed with the market code. initialize fills default region, version and endpoint paths
 * from the upper-cased market and sets the ".zip" extension that wrapProcessor uses, so it must
 * run before any wrapping. Subclasses store processors by type with putProcessor and fetch them
 * with findProcessor. They register groups through registerEntry and registerProcessor, which also
 * pass the per-source group and legacy flags.
 */
package app.groupinfo;

import com.valletro.util.Strings;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.feed3.ArrayStage;
import app.feed3.BatchStage;
import app.feed3.Stage;
import app.feed3.ZipLoader;
import app.model2.TypedAccessor;
import app.staticdata.DataCache;
import app.staticdata.RemoteDataManager;
import app.trading.TradingProfile;

public abstract class AbstractRegionConfig extends RemoteDataManager{

    /**
     * Shared stage that discards every item; findProcessor returns it when no processor is stored,
     * and callers test for it by identity.
     */
    public static Stage NO_OP = new BatchStage<Object, Void>(){
        @Override
        public final void consume(Object obj){}
    };

    private final Map<CharSequence, Stage> processors = new HashMap<>(1, 3.0f);
    private Map<CharSequence, DataCache>   groupKeys  = new LinkedHashMap<>();
    private Map<String, Boolean> groupFlags  = new HashMap<>();
    private Map<String, Boolean> legacyFlags = new HashMap<>();

    public AbstractRegionConfig(final CharSequence market){
        // A null or empty market falls back to "hk".
        this.market = Strings.isNullOrEmpty(market) ? "hk" : market;
    }

    protected final void registerEntry(final CharSequence target, final CharSequence props){
        super.registerGroup(null, prefixKey(target), prefixKey(props), null, null, false, false);
    }

    /**
     * The flags are looked up by the unprefixed source name, while the group, source and target
     * keys are prefixed.
     */
    protected final void registerProcessor(final CharSequence group, final CharSequence source, final CharSequence target,
            final Stage loader){
        boolean isGroupFlag = isGroupFlag(source.toString());
        boolean isLegacyFlag = isLegacyFlag(source.toString());
        super.registerGroup(prefixKey(group), prefixKey(source), prefixKey(target),
                new Object[]{ prefixKey(target) }, loader, isGroupFlag, isLegacyFlag);
    }

    protected final Stage wrapProcessor(final CharSequence source, final Stage loader){
        final String extension = getSource().toString();
        final String region = getRegion().toString();
        // With market "hk", region "./local/HK/" and source "Stock", the file is
        // "./local/HK/hkStock.zip"; the chain runs ArrayStage, then ZipLoader, then the given
        // loader.
        final Stage localLoader = new ZipLoader(region+prefixKey(source)+extension);
        localLoader.link(loader);
        final Stage holder = new ArrayStage();
        holder.link(localLoader);
        return holder;
    }

    private Map<Integer, String> codeNames = new HashMap<>();
    protected final CharSequence market;

    public final CharSequence getMarket(){
        return market;
    }

    /**
     * Matching is by prefix, e.g. "hkx" maps to Hong Kong, except for "ix", which must match
     * exactly in any case and maps to the "fx" profile.
     */
    public TradingProfile getMarketInfo(){
        if(market.toString().startsWith("hk")) return TradingProfile.hongKong;
        else if(market.toString().equalsIgnoreCase("ix")) return TradingProfile.parse("fx");
        else if(market.toString().startsWith("us")) return TradingProfile.unitedStates;
        else if(market.toString().startsWith("sg")) return TradingProfile.singapore;
        else if(market.toString().startsWith("cn")) return TradingProfile.parse("cn");
        else return TradingProfile.parse(market);
    }

    /**
     * Lookup uses type alone and falls back to NO_OP, so the result is never null.
     */
    protected <M extends TypedAccessor> BatchStage<M, Void> findProcessor(final CharSequence market, final CharSequence type){
        Object loader = processors.get(type);
        if(loader != null)
            return (BatchStage<M, Void>)loader;
        return (BatchStage<M, Void>)AbstractRegionConfig.NO_OP;
    }

    public AbstractRegionConfig setLegacyFlag(final String props, final boolean value){
        legacyFlags.put(props, value);
        return this;
    }

    public boolean isLegacyFlag(final String props){
        final Boolean flag = legacyFlags.get(props);
        return flag != null ? flag.booleanValue() : false;
    }

    /**
     * Groups are cleared first so a reload starts empty; region, endpoint and version are set only
     * when still unset, which keeps values given earlier.
     */
    public void initialize() throws Exception{
        final String market = this.market.toString().toUpperCase();
        super.clearGroups();
        if(Strings.isNullOrEmpty(getRegion()))
            super.setRegion("./local/"+market+"/");
        if(getEndpoint() == null)
            super.setEndpoint(URI.create(this.prefixKey("data.properties")));
        if(Strings.isNullOrEmpty(getVersion()))
            super.setVersion("./common/"+market+"/");
        super.setSource(".zip");
    }

    public AbstractRegionConfig setGroupFlag(final String group, final boolean value){
        groupFlags.put(group, value);
        return this;
    }

    public boolean isGroupFlag(final String group){
        final Boolean flag = groupFlags.get(group);
        return flag != null ? flag.booleanValue() : false;
    }

    protected final String prefixKey(final CharSequence input){
        return market.toString()+input;
    }

    public final <M extends TypedAccessor> void putProcessor(CharSequence type, BatchStage<M, Void> loader){
        if(processors != null)
            processors.put(type, loader);
    }
}
