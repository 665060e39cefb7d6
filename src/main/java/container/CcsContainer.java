/*
 * Specialises BaseContainer with a connection built by an MdfFactory and with a HandlerRegistry as
 * the default listener. HandlerRegistry maps numeric type ids to data controllers when it is
 * constructed. Creating the default listener also sets the inherited sessionFactory, which the
 * registry's controllers share.
 */
package container;

import com.valletro.dataManager.ClientConnection;
import com.valletro.dataManager.ClientFactory;
import com.valletro.dataManager.MdfFactory;

import app.channel.cache.ChannelListener;

import datacontrol.BaseDataController;
import datacontrol.BidAskController;
import datacontrol.CodeResolver;
import datacontrol.DataControllerContainer;
import datacontrol.DefaultCodeResolver;
import datacontrol.SecurityNewsController;

import java.util.Properties;

public class CcsContainer extends BaseContainer {

    /**
     * Most ids share one BaseDataController and eleven ids share one SecurityNewsController. Ids
     * 5, 6, 7, 8 and 18 each get their own BidAskController.
     */
    protected static class HandlerRegistry extends DataControllerContainer {

        /**
         * Ids outside the two case groups return null. The constructor calls this only for 5, 6,
         * 7, 8 and 18.
         */
        public BaseDataController createHandler(int i, CodeResolver sessionFactory) {
            switch (i) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 18: {
                    return new BidAskController(sessionFactory);
                }
                case 4:
                case 39:
                case 19:
                case 25: {
                    return new SecurityNewsController(sessionFactory);
                }
            }
            return null;
        }

        protected HandlerRegistry(CodeResolver sessionFactory) {

            BaseDataController base = new BaseDataController(sessionFactory);

            super.addView(0, base);
            super.addView(16, base);
            super.addView(17, base);
            super.addView(24, base);
            super.addView(31, base);
            super.addView(32, base);
            super.addView(1, base);
            super.addView(3, base);
            super.addView(12, base);
            super.addView(34, base);
            super.addView(37, base);
            super.addView(10, base);
            super.addView(11, base);
            super.addView(22, base);
            super.addView(9, base);
            super.addView(13, base);
            super.addView(14, base);
            super.addView(15, base);
            super.addView(20, base);
            super.addView(26, base);
            super.addView(27, base);
            super.addView(28, base);
            super.addView(42, base);

            // each of these types gets its own controller instance
            int[] typesDataMaster = new int[]{
                    5,
                    6,
                    7,
                    8,
                    18
            };

            for (int type : typesDataMaster) {
                super.addView(type, createHandler(type, sessionFactory));
            }

            super.addView(43, base);
            super.addView(44, base);

            // This single instance is built directly rather than through createHandler, so all
            // eleven ids below share it.
            SecurityNewsController controller = new SecurityNewsController(sessionFactory);

            super.addView(4, controller);
            super.addView(21, controller);
            super.addView(39, controller);
            super.addView(19, controller);
            super.addView(25, controller);
            super.addView(23, controller);
            super.addView(29, controller);
            super.addView(33, controller);
            super.addView(35, controller);
            super.addView(40, controller);
            super.addView(41, controller);

            super.addView(36, base);
            super.addView(45, base);
            super.addView(48, base);
            super.addView(47, base);
            super.addView(49, base);

        }
    }

    public CcsContainer(boolean onlineGroup) {
        super(onlineGroup);
    }

    public CodeResolver createSessionFactory() {
        return new DefaultCodeResolver();
    }

    /**
     * The factory is initialised with the caller's properties as given, which may be null. The
     * defaults built in createConnection go only to createClient.
     */
    public ClientFactory createConnectionFactory(Properties connectionProperty) {
        MdfFactory factory = new MdfFactory();
        factory.init(connectionProperty);
        return factory;
    }

    @Override
    public ClientConnection createConnection(Properties connectionProperty) {

        ClientFactory clientFactory = this.createConnectionFactory(connectionProperty);
        Properties createProperty = connectionProperty;

        // With no properties, defaults for host, port, initial mode 1 and shutdown hook are used.
        if (createProperty == null) {
            createProperty = new Properties();
            createProperty.setProperty("CCSHost", "quotes.example");
            createProperty.setProperty("CCSPort", String.valueOf(2828));
            createProperty.setProperty("initialMode", String.valueOf(1));
            createProperty.setProperty("useShutdownHook", String.valueOf(Boolean.TRUE));
        }
        return clientFactory.createClient(createProperty);
    }

    /**
     * Called from the BaseContainer constructor. Setting sessionFactory here means it is set once
     * that constructor returns, and the registry's controllers use the same instance.
     */
    @Override
    protected ChannelListener createDefaultListener() {

        sessionFactory = createSessionFactory();

        return new HandlerRegistry(sessionFactory);
    }

}
