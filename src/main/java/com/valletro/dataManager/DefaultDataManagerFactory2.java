/*
 * Reads the MDF properties file, turns each listed bundle into a DataBundle of class names and
 * hosts, and uses those names to build the cache-engine factory, the client-container factory and
 * the data manager through reflection. Loading happens once in the constructor, while
 * createMDFCacheEngineFactory and createMDFClientContainerFactory instantiate fresh objects from
 * the stored bundles on every call. createDataManager layers caller properties over the loaded
 * ones. An optional background DomainResolver thread looks up each configured host.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.io.StreamUtilities;
import com.valletro.model.AbstractModel;
import com.valletro.util.Log;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DefaultDataManagerFactory2 implements IDataManagerFactory {

    private Properties m_oProp;
    private Log logger = Log.createLogger("DDMFactory");
    private List<DataBundle> m_vBundles;

    /**
     * Only mdf.config.url is read from oProp here; the caller's other properties are merged later
     * in createDataManager.
     */
    public DefaultDataManagerFactory2(Properties oProp) {
        m_vBundles = new ArrayList<DataBundle>();
        m_oProp = new Properties();
        loadAndDefaultProperties(oProp == null ? null : oProp.getProperty("mdf.config.url"));
    }

    public DefaultDataManagerFactory2() {
        this(null);
    }

    /**
     * The path is resolved through Class.getResource against this class, so a relative path like
     * config/mdf.properties is looked up inside this class's package on the classpath.
     */
    private void loadAndDefaultProperties(String sURL) {
        if (StringUtilities.isEmpty(sURL)) {
            sURL = "config/mdf.properties";
        }
        InputStream insProp = null;
        // Load failures are printed and swallowed, leaving m_oProp with whatever was loaded before
        // the failure.
        try {
            URL oURL = getClass().getResource(sURL);
            insProp = getClass().getResourceAsStream(sURL);
            m_oProp.load(insProp);

            logger.d("LOAD", "MDF Properties: %s", oURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtilities.closeSafe(insProp);
        }
        // mdf.bundles is a comma-separated module list; each trimmed name keys its own
        // mdf.<module>.* properties.
        String[] asBundles = m_oProp.getProperty("mdf.bundles").split(",");
        for (String sModule : asBundles) {
            sModule = sModule.trim();
            String sBundlePackage = m_oProp.getProperty("mdf." + sModule + ".package");
            String[] asTemp = sBundlePackage == null ? new String[0] : sBundlePackage.split(";");
            // The package value must have the form name;version, e.g. Quotes;2 splits into name
            // Quotes and version 2; a missing value or one with no semicolon skips the module.
            if (asTemp.length < 2) {
                continue;
            }
            String sBundleName = asTemp[0];
            String sBundleVersion = asTemp[1];

            // Factory and mapper class names default to empty, which the create methods treat as
            // not provided.
            String sBundleCacheFactory = m_oProp.getProperty("mdf." + sModule + ".cacheFactory", "");
            String sBundleClientFactory = m_oProp.getProperty("mdf." + sModule + ".clientFactory", "");
            String sBundleMapper = m_oProp.getProperty("mdf." + sModule + ".mapper", "");
            // Hosts are semicolon-separated; an absent key splits into one empty string, which
            // DomainResolver skips.
            String[] asHosts = m_oProp.getProperty("mdf." + sModule + ".hosts", "").split(";");
            m_vBundles.add(new DataBundle(sBundleName, sBundleVersion, sBundleCacheFactory, sBundleClientFactory,
                    sBundleMapper, asHosts));
        }

        // Resolution runs on its own thread so the constructor does not wait on DNS or HTTP.
        boolean bResolveInBackground = StringUtilities.parseBoolean(m_oProp.getProperty("mdf.resolveHostInBackground"));
        if (bResolveInBackground) {
            new Thread(new DomainResolver()).start();
        }
    }

    /**
     * Each call instantiates new factories and mappers through their public no-argument
     * constructors, in bundle order.
     */
    @Override
    public IMDFCacheEngineFactory createMDFCacheEngineFactory() {

        List<IMDFCacheResolverFactory<? extends AbstractModel, ? extends IServiceRequest>> vCacheResolverFactoryList = new ArrayList<IMDFCacheResolverFactory<? extends AbstractModel, ? extends IServiceRequest>>(10);
        List<IMsgIDAndMsgToCacheTypeMapper> vMapper = new ArrayList<IMsgIDAndMsgToCacheTypeMapper>(10);

        for (DataBundle db : m_vBundles) {
            // Cache factory and mapper share one try, so a failure loading the cache factory also
            // skips that bundle's mapper.
            try {
                CharSequence csCacheFactoryName = db.getCacheFactoryClassName();
                if (!StringUtilities.isEmpty(csCacheFactoryName)) {
                    Class<?> clazz = Class.forName(csCacheFactoryName.toString());
                    vCacheResolverFactoryList.add((IMDFCacheResolverFactory) clazz.newInstance());
                }
                CharSequence csMapperClassName = db.getMapperClassName();
                if (!StringUtilities.isEmpty(csMapperClassName)) {
                    Class<?> clazz = Class.forName(csMapperClassName.toString());
                    vMapper.add((IMsgIDAndMsgToCacheTypeMapper) clazz.newInstance());
                }
            } catch (ClassNotFoundException cnfex) {
                cnfex.printStackTrace();
            } catch (InstantiationException iex) {
                iex.printStackTrace();
            } catch (IllegalAccessException iax) {
                iax.printStackTrace();
            }
            logger.d("BUNDLE", "Cache Engine Bundle loaded successfully: %s - %s", db.getName(), db.getVersion());
        }

        IMsgIDAndMsgToCacheTypeMapper oMsgIDAndMsgToCacheTypeMapper;
        // The mappers from all bundles are combined into one mapper that is handed to the engine
        // factory.
        oMsgIDAndMsgToCacheTypeMapper = new DefaultMsgIDAndMsgToCacheTypeMapper2(vMapper);
        IMDFCacheEngineFactory oMDFCacheEngineFactory = new DefaultMDFCacheEngineFactory(vCacheResolverFactoryList, oMsgIDAndMsgToCacheTypeMapper);

        return oMDFCacheEngineFactory;
    }

    /**
     * Status 1 builds the online container factory from each bundle's client factory class, 0
     * builds the offline one, and any other status returns null.
     */
    @Override
    public IMDFClientContainerFactory createMDFClientContainerFactory(byte bStatus) {
        IMDFClientContainerFactory factory;
        switch (bStatus) {
            case 1:
                long lStart = System.currentTimeMillis();

                ArrayList<IMDFClientFactory> vMDFClientFactoryList = new ArrayList<IMDFClientFactory>(10);
                for (DataBundle db : m_vBundles) {
                    CharSequence csCacheFactoryName = db.getClientFactoryClassName();
                    if (!StringUtilities.isEmpty(csCacheFactoryName)) {
                        try {
                            Class<?> clazz = Class.forName(csCacheFactoryName.toString());
                            vMDFClientFactoryList.add((IMDFClientFactory) clazz.newInstance());
                            logger.d("BUNDLE", "Client container Bundle loaded successfully: %s", clazz.getSimpleName());
                        } catch (ClassNotFoundException cnfex) {
                            cnfex.printStackTrace();
                        } catch (InstantiationException iex) {
                            iex.printStackTrace();
                        } catch (IllegalAccessException iax) {
                            iax.printStackTrace();
                        }
                    }
                }

                factory = new DefaultMDFClientContainerFactory(vMDFClientFactoryList);
                long lEnd = System.currentTimeMillis();
                // Elapsed milliseconds divided by 1000 give seconds, e.g. 1500 ms logs as
                // 1.500000.
                logger.d("REINIT", "CR-Factories Done, Elapsed: %4f (s)", (lEnd - lStart) / (double) 1000);
                break;
            case 0:
                factory = new DefaultOfflineClientContainerAndFactory();
                break;
            default:
                factory = null;
                break;
        }

        return factory;
    }

    @Override
    public IServiceHandlerResolver createMDFResolver() {
        IServiceHandlerResolver oMDFResolver;
            oMDFResolver = new MDFDefaultHandlerResolver();
        return oMDFResolver;
    }

    /**
     * The later putAll wins, so caller entries override loaded ones with the same key, and the
     * merged copy leaves both sources unchanged.
     */
    @Override
    public IDataManager createDataManager(Properties oProp) {
        if (m_oProp != null) {
            Properties oMergedProp = new Properties();
            oMergedProp.putAll(m_oProp);
            oMergedProp.putAll(oProp);
            oProp = oMergedProp;
        }
        return new DataManagerBase(oProp, this);
    }

    /**
     * Looks up the root host and then each bundle host once, in order; each lookup overwrites
     * m_oInetAddress, and failures are ignored.
     */
    private class DomainResolver implements Runnable {

        private InetAddress[] m_oInetAddress;

        public DomainResolver() {
        }

        @Override
        public void run() {
            String sRootHost = m_oProp.getProperty("mdf.CCSHost");
            if (!StringUtilities.isEmpty(sRootHost)) {
                resolve(sRootHost);
            }

            for (DataBundle db : m_vBundles) {
                CharSequence[] acsHosts = db.getHosts();
                for (CharSequence csHost : acsHosts) {
                    if (!StringUtilities.isEmpty(csHost)) {
                        String sHost = csHost.toString();
                        // Entries starting with http are treated as URLs and fetched by opening a
                        // connection, others as plain host names.
                        if (sHost.startsWith("http")) {
                            resolveHttp(sHost);
                        } else {
                            resolve(sHost);
                        }
                    }
                }
            }
        }

        private void resolve(String sHost) {
            try {
                logger.d("RESOLVE", "Domain: %s", sHost);
                m_oInetAddress = InetAddress.getAllByName(sHost);
                logger.d("RESOLVE", "Done");
            } catch (UnknownHostException ex) {
            }
        }

        private void resolveHttp(String sHost) {
            logger.d("RESOLVE", "HTTP Domain: %s", sHost);
            InputStream ins = null;
            try {
                // Opening the input stream performs the request; the stream is closed at once
                // without reading the body.
                URLConnection oURLC = new URL(sHost).openConnection();
                ins = oURLC.getInputStream();
            } catch (IOException ex) {
            } finally {
                StreamUtilities.closeSafe(ins);
            }
            logger.d("RESOLVE", "HTTP Domain: %s Done", sHost);
        }
    }
}
