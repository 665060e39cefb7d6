/*
 * Loads feed configuration from a URL, a file or a classpath resource, merges the caller's
 * properties over it and turns the mdf.bundles list into CacheDescriptor entries. Those
 * descriptors drive the later factory calls: createSession instantiates their client-container
 * classes into a ClientChainFactory, and getMessageCodec instantiates their layer and mapper
 * classes into a CacheBuilder. init must be called first, because bundleSpecs stays empty until
 * loadConfig runs. createClient hands a merged copy of the configuration to a new DataManager, and
 * an optional background thread resolves the configured hosts ahead of use.
 */
package com.valletro.dataManager;

import com.valletro.util.Strings;
import com.valletro.util.TaggedLogger;
import app.io.Codec;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import app.params.ProcessorRegistry;

public class MdfFactory implements ClientFactory
{

    /** The configuration. */
    private Properties config;

    private TaggedLogger log = TaggedLogger.create("DDMFactory");

    /**
     * Holds one descriptor per name in mdf.bundles; loadConfig fills it, and createSession,
     * getMessageCodec and the DomainResolver thread read it.
     */
    private List<CacheDescriptor> bundleSpecs;

    /**
     * Instantiates a new MDF factory.
     */
    public MdfFactory()
    {
        config = new Properties();
        bundleSpecs = new ArrayList<CacheDescriptor>();
    }

    /**
     * Load the configuration.
     * 
     * @param properties the properties
     * @param resource the resource
     */
    private void loadConfig(Properties properties, String resource)
    {
        // With no resource given, config/mdf.properties is used, looked up first as a file and
        // then on the classpath.
        if (Strings.isNullOrEmptyString(resource))
        {
            resource = "config/mdf.properties";
        }

        File file = new File(resource);
        // A path alone ("/config/mdf.mobility.properties") is served by the CCS host the app connects to.
        if (resource.startsWith("/") && !file.exists() && properties.getProperty(IMDFClientContainer.HOST) != null)
        {
            resource = "http://" + properties.getProperty(IMDFClientContainer.HOST) + ":" + properties.getProperty(IMDFClientContainer.PORT, "80") + resource;
        }

        try
        {
            // A file path wins over a classpath resource of the same name; a URL
            // (scheme://host/path) is fetched from its host.
            if (resource.contains("://"))
            {
                InputStream urlStream = new URL(resource).openStream();
                try
                {
                    config.load(urlStream);
                }
                finally
                {
                    Codec.closeSilently(urlStream);
                }
                log.debugFormat("LOAD", "MDF Properties: %s", resource);
            }
            else if (file.exists())
            {
                FileInputStream inputStream = new FileInputStream(file);
                // Load the properties
                try
                {
                    config.load(inputStream);
                }
                finally
                {
                    Codec.closeSilently(inputStream);
                }
                log.debugFormat("LOAD", "MDF Properties: %s", resource);
            }
            else
            {
                // A name that is neither a URL nor an existing file is read through
                // getResourceAsStream; if no such resource exists, the load fails and the error is
                // only printed.
                Object[] configuration = new Object[] {getClass().getResource(resource)};
                // Load the properties
                InputStream resourceStream = getClass().getResourceAsStream(resource);
                try
                {
                    config.load(resourceStream);
                }
                finally
                {
                    Codec.closeSilently(resourceStream);
                }
                log.debugFormat("LOAD", "MDF Properties: %s", configuration);
            }
        }
        catch (Exception e)
        {
            // Errors from any source are printed and not rethrown, so config may hold part of the
            // file or none of it.
            e.printStackTrace();
        }

        // Caller properties are applied after loading, so they override file values. If
        // loading throws, the exception is only printed and the caller's properties still apply.
        config.putAll(properties);

        // Load cache specs
        String sBundles = config.getProperty("mdf.bundles");
        // mdf.bundles must be present; a value such as "a, b" yields the bundles a and b after
        // trimming.
        String[] bundles = sBundles.split(",");

        for (String bundle : bundles)
        {
            bundle = bundle.trim();
            String packageString = config.getProperty("mdf." + bundle + ".package");

            // The package value needs two parts separated by ';', so "C;R" gives codec C and
            // resolver package R; a value with a single part throws
            // ArrayIndexOutOfBoundsException.
            String[] packageParts = packageString.split(";");
            String codec = packageParts[0];
            String resolverPackage = packageParts[1];

            String cacheBuilder = config.getProperty("mdf." + bundle + ".cacheFactory", "");
            String clientContainerBuilder = config.getProperty("mdf." + bundle + ".clientFactory", "");
            String resolverBuilder = config.getProperty("mdf." + bundle + ".mapper", "");

            String hosts = config.getProperty("mdf." + bundle + ".hosts", "");
            // Hosts are separated by ';'; an empty value yields one empty entry.
            String[] hostsArray = hosts.split(";");

            CacheDescriptor spec = new CacheDescriptor(codec, resolverPackage, cacheBuilder, clientContainerBuilder,
                                                       resolverBuilder, hostsArray);
            bundleSpecs.add(spec);
        }

        // When this flag is set, host lookups run on a separate thread, so loading does not wait
        // for DNS or HTTP replies.
        if (Strings.toBoolean(config.getProperty("mdf.resolveHostInBackground")))
        {
            Thread thread = new Thread(new DomainResolver());
            thread.setName("DomainResolver");
            thread.start();
        }
    }

    @Override
    public ProcessorRegistry getSettings()
    {
        // A new resolver is returned on each call.
        return new DefaultHandlerResolver();
    }

    @Override
    public RequestBuilder createSession(byte iModeType)
    {
        // Mode 0 gives the offline container, mode 1 builds a container chain from the bundles,
        // and any other mode returns null.
        switch (iModeType)
        {
            case 0:
                return new DefaultOfflineClientContainerAndFactory();
            case 1:
                long iBeginInitT = System.currentTimeMillis();
                ArrayList<CacheProvider> listLayerClientContainers = new ArrayList<CacheProvider>(10);
                for (CacheDescriptor sLayerSpec : bundleSpecs)
                {
                    CharSequence sClient = sLayerSpec.getMarket();
                    // Descriptors without a client-container class name are skipped. A class that
                    // cannot be found or created is printed and skipped, while a class of the
                    // wrong type throws ClassCastException to the caller.
                    if (!Strings.isNullOrEmpty(sClient))
                    {
                        try
                        {
                            Class<?> classClientContainer = Class.forName(sClient.toString());
                            CacheProvider layerClientContainer =
                                                               (CacheProvider) classClientContainer.newInstance();
                            listLayerClientContainers.add(layerClientContainer);
                            Object[] cdd = new Object[] {classClientContainer.getSimpleName()};
                            log.debugFormat("BUNDLE", "Client container Bundle loaded successfully: %s", cdd);
                        }
                        catch (ClassNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (InstantiationException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                ClientChainFactory clientChainFactory = new ClientChainFactory(listLayerClientContainers);

                // Elapsed time in seconds; for example, 1500 ms is logged as 1.5.
                Object[] aa = new Object[] {(System.currentTimeMillis() - iBeginInitT) / 1000.0};
                log.debugFormat("REINIT", "CR-Factories Done, Elapsed: %4f (s)", aa);
                return clientChainFactory;
        }
        return null;
    }

    /**
     * @return the data translator instance
     */
    @Override
    public DataManagerFactory getMessageCodec()
    {
        List<CacheLayerProvider> bundles = new ArrayList<CacheLayerProvider>(10);
        List<IndexResolver> mappers = new ArrayList<IndexResolver>(10);
        for (CacheDescriptor sLayerSpec : bundleSpecs)
        {
            // Layer and mapper classes share one try block, so a failed layer class also skips
            // that descriptor's mapper; the log line after the block runs either way.
            try
            {
                CharSequence layerCode = sLayerSpec.getSymbol();
                if (!Strings.isNullOrEmpty(layerCode))
                {

                    CacheLayerProvider layer =
                                             (CacheLayerProvider) Class.forName(layerCode.toString()).newInstance();

                    bundles.add(layer);
                }

                CharSequence resolverCode = sLayerSpec.getDescription();
                if (!Strings.isNullOrEmpty(resolverCode))
                {

                    IndexResolver mapper =
                                         (IndexResolver) Class.forName(resolverCode.toString()).newInstance();

                    mappers.add(mapper);

                }
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }

            Object[] configuration = new Object[] {sLayerSpec.getKey(), sLayerSpec.getTitle()};
            log.debugFormat("BUNDLE", "Cache Engine Bundle loaded successfully: %s - %s", configuration);
        }

        // All mappers are combined into one codec, and the raw List cast lets the layer list pass
        // as whatever element type CacheBuilder expects.
        DefaultMsgIDAndMsgToCacheTypeMapper2 codec = new DefaultMsgIDAndMsgToCacheTypeMapper2(mappers);
        return new CacheBuilder((List) bundles, codec);
    }

    @Override
    public ClientConnection createClient(Properties overrideProperties)
    {
        Properties mdfProperty;

        // config is set in the constructor and is not cleared in this class, so the merge branch
        // applies: a fresh Properties takes config and then the overrides, so override keys win
        // and config itself stays unchanged.
        if (this.config == null)
        {
            mdfProperty = overrideProperties;
        }
        else
        {
            mdfProperty = new Properties();
            mdfProperty.putAll(config);
            mdfProperty.putAll(overrideProperties);
        }

        return new com.valletro.dataManager.DataManager(mdfProperty, this);
    }

    public void init(Properties properties)
    {
        // The config location comes from mdf.config.url in the same properties that loadConfig
        // later merges over the file values.
        loadConfig(properties, properties.getProperty("mdf.config.url"));
    }

    /**
     * The Class DomainResolver.
     */
    private class DomainResolver implements Runnable
    {

        /** The inet address. */
        private InetAddress[] inetAddress;

        /**
         * Tiny host resolve.
         * 
         * @param sHostName the host name
         */
        private void resolveHost(String sHostName)
        {
            try
            {
                // Lookup failures are ignored without logging, and each call overwrites
                // inetAddress, so only the last successful lookup is kept.
                inetAddress = java.net.InetAddress.getAllByName(sHostName);
                log.debugFormat("RESOLVE", "Domain: %s Done", sHostName);
            }
            catch (UnknownHostException e)
            {
            }
        }

        /**
         * Resolve HTTP host.
         * 
         * @param sUrlSpec the url spec
         */
        private void resolveHttp(String sUrlSpec)
        {
            InputStream inputStream = null;
            try
            {
                URL url = new URL(sUrlSpec);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // The connection is opened and its stream obtained, but nothing is read from it
                // before it is closed in finally.
                inputStream = urlConnection.getInputStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                log.debugFormat("RESOLVE", "HTTP Domain: %s Done", sUrlSpec);
                Codec.closeSilently(inputStream);
            }
        }

        @Override
        public void run()
        {
            {
                String property = config.getProperty("mdf.CCSHost");
                if (!com.valletro.util.Strings.isNullOrEmptyString(property))
                {
                    // mdf.CCSHost may list several hosts separated by commas; each one is looked
                    // up in turn.
                    String[] hosts = property.split(",");
                    for (String host : hosts)
                    {
                        resolveHost(host);
                    }
                }
            }

            {
                for (CacheDescriptor sLayerSpec : bundleSpecs)
                {
                    for (CharSequence sUrl : sLayerSpec.getTasks())
                    {
                        if (!Strings.isNullOrEmpty(sUrl))
                        {
                            String sUrl2 = sUrl.toString();
                            // Entries starting with http are fetched as URLs; anything else is
                            // looked up as a host name.
                            if (sUrl2.startsWith("http"))
                            {
                                resolveHttp(sUrl2);
                            }
                            else
                            {
                                resolveHost(sUrl2);
                            }
                        }
                    }
                }
            }
        }
    }

}
