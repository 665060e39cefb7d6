/*
 * Builds the cache layers for the UBDG provider: createLayers reads the configuration and returns
 * a single UBDGV1Adaptor bound to this factory. loadConfig creates a fresh UbdgProvider and fills
 * it from per-market settings in the "mdf.ubdgV1" section. It also registers data-master views on
 * the service container, loads the collected properties and installs the provider as handler 18.
 * The adaptor later reads the provider and the fork flag through getDataMaster and
 * isForkOnPreload, which is why createLayers calls loadConfig before creating it.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import chart.DefaultModelSource;
import chart.ModelCache;
import com.valletro.struc.Market;
import com.valletro.util.Strings;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;
import container.ServiceContainer;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import app.model2.CountedModel;
import app.params.Criteria;
import app.staticdata.UbdgProvider;

public final class UBDGCacheResolverFactoryV1 extends MDFCacheResolverFactoryBase<CountedModel, Criteria> {
    private UbdgProvider dataMaster;
    /**
     * Read from the "forkOnPreload" key; true makes the adaptor's flush run the preload on the
     * thread pool.
     */
    private boolean forkOnPreload;

    boolean isForkOnPreload() {
        return this.forkOnPreload;
    }

    UbdgProvider getDataMaster() {
        return this.dataMaster;
    }

    @Override
    public ArrayList<CacheEngine.CacheLayer<? extends CountedModel, ? extends Criteria>> createLayers(CacheEngine engine, Map<Object, Object> params) {
        loadConfig(params);
        // Any value other than a case-insensitive "true", including the default "false", gives
        // false.
        this.forkOnPreload = Boolean.valueOf(readStringOrDefault(params, "mdf.ubdgV1", "forkOnPreload", "", "false")).booleanValue();
        ArrayList<CacheEngine.CacheLayer<? extends CountedModel, ? extends Criteria>> layers = new ArrayList<>();
        layers.add(new UBDGV1Adaptor(this, "UBDGV1Adaptor"));
        return layers;
    }

    public void loadConfig(Map<Object, Object> params) {
        try {
            // Each of these four settings falls back to a built-in default; the two timeouts and
            // the aggregated URI below are read without one.
            String marketDB = readStringOrDefault(params, "mdf.ubdgV1", "UBDG.markets", "", "hk");

            String remote = readStringOrDefault(params, "mdf.ubdgV1", "UBDG.remoteURI", "", "http://feed.example/ubdg/");

            String essentialTasks = readStringOrDefault(params, "mdf.ubdgV1", "UBDG.essentialTasks", "", "comminfo-sub|etfinfo|etfassociation|indicesinfo|indicesassociation|sectorinfo|sectorassociation|econcalendar|econcountryinfo");

            String time = readStringOrDefault(params, "mdf.ubdgV1", "UBDG.timeSensitveTasks", "", "statinfo-sub");

            debugFormat("PARSE", "UBDG.markets - %s ", new Object[]{marketDB});
            debugFormat("PARSE", "UBDG.remoteURI - %s ", new Object[]{remote});
            debugFormat("PARSE", "UBDG.essentialTasks - %s ", new Object[]{essentialTasks});
            debugFormat("PARSE", "UBDG.timeSensitveTasks - %s ", new Object[]{time});

            // Collects the settings that dataMaster.loadProperties receives after all markets have
            // been processed.
            Properties p = new Properties();

            p.setProperty("UBDG.markets", marketDB);
            p.setProperty("UBDG.remoteURI", remote);
            p.setProperty("UBDG.essentialTasks", essentialTasks);
            p.setProperty("UBDG.timeSensitveTasks", time);

            p.setProperty("UBDG.connectTimeout", readString(params, "mdf.ubdgV1", "UBDG.connectTimeout", ""));

            p.setProperty("UBDG.readTimeout", readString(params, "mdf.ubdgV1", "UBDG.readTimeout", ""));

            p.setProperty("UBDG.aggregatedURI", readString(params, "mdf.ubdgV1", "UBDG.aggregatedURI", ""));

            UbdgProvider dataMaster = new UbdgProvider();
            ServiceContainer container = (ServiceContainer) AppRegistry.getCurrent();
            // The new provider is registered before it is configured. registerDataMaster() at the
            // end, or in the catch block if loading fails after an earlier load succeeded, replaces this
            // registration.
            container.registerHandler(18, dataMaster);

            // Market names are "|"-separated, e.g. "hk|us", and each market's settings live under
            // "UBDG.market.<name>".
            TokenReader markets = TokenizerFactory.createAuto(marketDB, "|");
            while (markets.hasNext()) {
                CharSequence market = markets.nextToken();
                String marketKey = "UBDG.market." + market;

                // Each task listed under the market's "tasks" key is associated with the market in
                // turn.
                String tasksDB = readStringOrDefault(params, "mdf.ubdgV1", marketKey, "tasks", "");
                TokenReader tasks = TokenizerFactory.createAuto(tasksDB, "|");

                Market currentMarket = dataMaster.lookupService(market.toString());

                debugFormat("PARSE", "UBDG.market." + market + ".tasks - %s", new Object[]{tasksDB});
                while (tasks.hasNext()) {
                    dataMaster.addAssociation(market, tasks.nextToken());
                }

                // Each lazyTask entry has the form name;code[;a,b,...]. The code is registered for
                // the name, the name is flagged for the market, and any comma-separated values are
                // added to its keyed list. An entry without a code part throws and abandons the
                // whole load into the catch block.
                String opendTasksDB = readStringOrDefault(params, "mdf.ubdgV1", marketKey, "lazyTask", "");
                TokenReader tasksToOpen = TokenizerFactory.createAuto(opendTasksDB, "|");
                while (tasksToOpen.hasNext()) {
                    String[] symbols = tasksToOpen.nextToken().split(";");
                    dataMaster.registerCode(Strings.toInt(symbols[1]), symbols[0]);
                    dataMaster.setFlagged(market, symbols[0], true);
                    if (symbols.length >= 3) {
                        TokenReader eachList = TokenizerFactory.createAuto(symbols[2], ",");
                        while (eachList.hasNext()) {
                            dataMaster.getKeyedList(market, symbols[0]).add(eachList.nextToken());
                        }
                    }
                }

                // indexTask entries use name;code and go through markFlagged rather than
                // setFlagged.
                String indexTasksDB = readStringOrDefault(params, "mdf.ubdgV1", marketKey, "indexTask", "");
                TokenReader indexTasks = TokenizerFactory.createAuto(indexTasksDB, "|");
                while (indexTasks.hasNext()) {
                    String[] symbols = indexTasks.nextToken().split(";");
                    dataMaster.registerCode(Strings.toInt(symbols[1]), symbols[0]);
                    dataMaster.markFlagged(market, symbols[0], true);
                }

                // tasksToDataMaster entries use name;code[;view]. Each becomes a ModelCache over
                // the provider's map for this market, registered under the view name, which
                // defaults to the task name.
                String masterTasksDB = readStringOrDefault(params, "mdf.ubdgV1", marketKey, "tasksToDataMaster", "");
                TokenReader masterTasks = TokenizerFactory.createAuto(masterTasksDB, "|");

                debugFormat("PARSE", "UBDG.market." + market + ".tasksToDataMaster - %s ", new Object[]{masterTasksDB});

                while (masterTasks.hasNext()) {
                    String[] symbols = masterTasks.nextToken().split(";");
                    // A code that toIntOrDefault cannot parse falls back to -1.
                    ModelCache field = new ModelCache<>(new DefaultModelSource(), dataMaster.getMapWithFlags(currentMarket.toString(), Strings.toIntOrDefault(symbols[1], -1), dataMaster.isChecked(market, symbols[0]), dataMaster.isFlagged(market, symbols[0])));
                    String viewName = symbols.length > 2 ? symbols[2] : symbols[0];
                    debugFormat("REGISTER", "Data Master View: %s %s %s", new Object[]{viewName, symbols[1], currentMarket});
                    container.setDataMaster2(viewName, currentMarket, field);
                }
            }
            dataMaster.loadProperties(p);
            // The field is set only after a complete load, so a failed load never exposes the
            // half-built provider through getDataMaster.
            this.dataMaster = dataMaster;
            registerDataMaster();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.dataMaster != null) {
                registerDataMaster();
            }
        }
    }

    /**
     * Removes whatever handler 18 holds, then registers the current dataMaster; exceptions are
     * printed, not rethrown.
     */
    public void registerDataMaster() {
        try {
            ServiceContainer container = (ServiceContainer) AppRegistry.getCurrent();
            container.removeHandler(18, null);
            container.registerHandler(18, this.dataMaster);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
