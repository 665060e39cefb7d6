/*
 * Concrete container that builds its data manager from a factory and properties, preferring the
 * overrides set on the container over the arguments and built-in defaults. Both default-listener
 * hooks create a fresh channel-to-message-id mapper and wrap it, together with the data manager,
 * in a DefaultDataControllerContainer. That container registers listeners by integer id. It uses
 * one shared basic controller and one shared news controller for most ids, and a separate chart
 * controller for each chart id.
 */
package com.valletro.app;

import com.valletro.ctrl.IViewControllerListener;
import com.valletro.ctrl.dataManager.DataController;
import com.valletro.ctrl.dataManager.DataControllerChart;
import com.valletro.ctrl.dataManager.DataControllerContainer;
import com.valletro.ctrl.dataManager.DataControllerSecurityNews;
import com.valletro.ctrl.dataManager.DefaultChannelAndMsgToMsgIDMapper;
import com.valletro.ctrl.dataManager.IChannelAndMsgToMsgIDMapper;
import com.valletro.dataManager.DefaultDataManagerFactory2;
import com.valletro.dataManager.IDataManager;
import com.valletro.dataManager.IDataManagerFactory;

import java.util.Properties;

public class DefaultApplicationContainer extends ApplicationContainer {

    @Deprecated
    public DefaultApplicationContainer() {
        super();
    }

    @Deprecated
    public DefaultApplicationContainer(byte bInitialConnectionMode) {
        super(bInitialConnectionMode);
    }

    @Deprecated
    public DefaultApplicationContainer(
            Properties oProp,
            byte bInitialConnectionMode) {
        super(oProp, bInitialConnectionMode);
    }

    /**
     * Create Application Container
     * @param bNewConstructor create member variable only
     */
    public DefaultApplicationContainer(boolean bNewConstructor) {
        // Creates the members only, so addServer must be called before the container is used.
        super(bNewConstructor);
    }

    public IChannelAndMsgToMsgIDMapper createChannelAndMsgToMsgIDMapping() {
        return new DefaultChannelAndMsgToMsgIDMapper();
    }

    public IDataManager createDataManager() {
        // Passes null so that createDataManager falls back to the overrides or to the built-in
        // defaults.
        return createDataManager(null);
    }

    public IDataManager createDataManager(Properties oProps) {

        IDataManagerFactory oDefaultDataManagerFactory;
        // An overriding factory set on the container wins; otherwise a new factory is built from
        // the given properties, which may be null.
        if (getOverridenDataManagerFactory() != null) {
            oDefaultDataManagerFactory = getOverridenDataManagerFactory();
        } else {
            oDefaultDataManagerFactory = createDataManagerFactory(oProps);
        }

        Properties oProp;
        // Precedence is the container override, then the argument, then the built-in defaults. For
        // example, createDataManager() with no override passes null and ends in the defaults
        // branch.
        if (getOverridenDataManagerProperties() != null) {
            oProp = getOverridenDataManagerProperties();
        } else if (oProps != null) {
            oProp = oProps;
        } else {
            // The defaults set a host and port, initial mode 1, and request the shutdown hook.
            oProp = new Properties();

            oProp.setProperty("CCSHost", "ccs.example");
            oProp.setProperty("CCSPort", "2828");

            oProp.setProperty("initialMode", String.valueOf(1));
            oProp.setProperty("useShutdownHook", String.valueOf(Boolean.TRUE));
        }

        return oDefaultDataManagerFactory.createDataManager(oProp);
    }

    public IDataManagerFactory createDataManagerFactory(Properties oProps) {
        // Returns a new factory on each call, so without an override each createDataManager builds
        // its own factory.
        return new DefaultDataManagerFactory2(oProps);
    }

    public IViewControllerListener createDefaultViewControllerListener(){
        // Has the same side effects as the parent version, setting m_dm and the mapper field. The
        // listener it returns dispatches by id instead of being a single DataController.
        m_dm = createDataManager();
        m_oChannel2MsgIDMapper = createChannelAndMsgToMsgIDMapping();

        return new DefaultDataControllerContainer(m_dm, m_oChannel2MsgIDMapper);
    }

    public IViewControllerListener createDefaultViewControllerListener(IDataManager dm) {

        // Unlike the parent overload, this one assigns the mapper field.
        m_oChannel2MsgIDMapper = createChannelAndMsgToMsgIDMapping();
        return new DefaultDataControllerContainer(dm, m_oChannel2MsgIDMapper);
    }

    /**
     * All registrations are made in the constructor, so an instance is fully wired once it is
     * built.
     */
    protected static class DefaultDataControllerContainer
    extends DataControllerContainer {

        protected DefaultDataControllerContainer(IDataManager dm, IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper) {
            // basic controller only need to instantiate once
            final DataController ctrlDataBasic = new DataController(dm, oChannelAndMsgToMsgIDMapper);
            // The same basic controller instance is registered under many ids, so all of them
            // reach one object.
            super.addViewControllerListener(0, ctrlDataBasic);
            super.addViewControllerListener(16, ctrlDataBasic);
            super.addViewControllerListener(17, ctrlDataBasic);
            super.addViewControllerListener(24, ctrlDataBasic);
            super.addViewControllerListener(31, ctrlDataBasic);
            super.addViewControllerListener(32, ctrlDataBasic);

            super.addViewControllerListener(1, ctrlDataBasic);
            super.addViewControllerListener(3, ctrlDataBasic);
            super.addViewControllerListener(12, ctrlDataBasic);

            super.addViewControllerListener(10, ctrlDataBasic);
            super.addViewControllerListener(11, ctrlDataBasic);

            super.addViewControllerListener(22, ctrlDataBasic);
            super.addViewControllerListener(9, ctrlDataBasic);

            super.addViewControllerListener(13, ctrlDataBasic);
            super.addViewControllerListener(14, ctrlDataBasic);

            super.addViewControllerListener(15, ctrlDataBasic);
            super.addViewControllerListener(20, ctrlDataBasic);

            super.addViewControllerListener(26, ctrlDataBasic);
            super.addViewControllerListener(27, ctrlDataBasic);
            super.addViewControllerListener(28, ctrlDataBasic);

            super.addViewControllerListener(42, ctrlDataBasic);

            // chart channels each get their own controller
            final int aiChartChannelIDs[] = new int[] {
                5,
                6,
                7,
                8,
                18,
            };
            // Each chart id gets its own new DataControllerChart, because all five ids fall into
            // the chart cases of createController.
            int iLen = aiChartChannelIDs.length;
            for (int i=0; i<iLen; ++i) {
                super.addViewControllerListener(
                        aiChartChannelIDs[i],
                        createController(aiChartChannelIDs[i], dm, oChannelAndMsgToMsgIDMapper));
            }

            super.addViewControllerListener(43, ctrlDataBasic);

            // news data controller only need to instantiate once
            final DataController ctrlDataNew = new DataControllerSecurityNews(
                    dm, oChannelAndMsgToMsgIDMapper);
            // One news controller instance serves all of these ids. createController also handles
            // some news ids, but the constructor only calls it for chart ids.
            super.addViewControllerListener(4  , ctrlDataNew);
            super.addViewControllerListener(21 , ctrlDataNew);
            super.addViewControllerListener(39 , ctrlDataNew);

            super.addViewControllerListener(19 , ctrlDataNew);
            super.addViewControllerListener(25 , ctrlDataNew);
            super.addViewControllerListener(23 , ctrlDataNew);
            super.addViewControllerListener(29 , ctrlDataNew);
            super.addViewControllerListener(33 , ctrlDataNew);
            super.addViewControllerListener(35 , ctrlDataNew);
            super.addViewControllerListener(40 , ctrlDataNew);
            super.addViewControllerListener(41 , ctrlDataNew);

            super.addViewControllerListener(36 ,ctrlDataBasic);
            super.addViewControllerListener(45 ,ctrlDataBasic);
            super.addViewControllerListener(48 ,ctrlDataBasic);
            super.addViewControllerListener(47 ,ctrlDataBasic);
        }

        public DataController createController(
                int iChannelID,
                IDataManager dm,
                IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper) {

            // Returns a new chart controller for the five chart ids, a news controller for four
            // news ids, and null for any other id.
            switch (iChannelID) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 18:
                return new DataControllerChart(dm, oChannelAndMsgToMsgIDMapper);

            case 4  :
            case 39 :
            case 19 :
            case 25 :
                return new DataControllerSecurityNews(dm, oChannelAndMsgToMsgIDMapper);

            default:
                return null;
            }
        }
    }
}
