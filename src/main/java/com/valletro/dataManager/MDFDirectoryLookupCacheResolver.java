/*
 * Stores cache objects as files under one root directory, with one file per cache object id and
 * parameter. Paths come from a path builder when one is set, or otherwise from the formatted id
 * plus the extension. getCache reads a file through the subclass's readCacheFromChannel unless a
 * patch is pending, and falls back to the subclass's empty cache. persist writes through
 * writeCacheToChannel when tryPatchCache returns false and shouldPersist agrees. Deleting files is
 * how both patching and clearing drop stale data.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.SecurityBaseModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.io.INIOSerializable;
import com.valletro.io.StreamUtilities;
import com.valletro.util.StringUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Cache resolver that keeps each cache object as a file in a lookup directory.
 * 
 * @param <T>
 *            the cache's type
 */
abstract class MDFDirectoryLookupCacheResolver<T, S extends IServiceRequest> extends MDFCacheResolverBase<T, S>
{

    /**
     * Accepts only directories.
     */
    protected static FileFilter         DIRECTORY;

    /**
     * When null, buildCachePath uses the default "<root>/<formatted id>.<extension>" form and
     * buildCacheName gives "". Passing null to the constructor leaves it null, because
     * setPathBuilder ignores null.
     */
    private CachePathLookupBuilder      m_oPathBuilder;

    /**
     * Used in file names after a dot, and by clearCaches as a plain name suffix.
     */
    private final String                m_sExtension;

    protected File                      m_oDir;

    protected String                    m_sAbsDirPath;

    /**
     * Shared default builder that also puts the parameter into the file name; it is created in the
     * static block.
     */
    static CachePathLookupBuilder       DEFAULT_PATH_LOOKUP_BUILDER;

    static
    {
        DIRECTORY = new FileFilter()
        {
            @Override
            public boolean accept(File oFile )
            {
                return oFile.isDirectory();
            }
        };
        DEFAULT_PATH_LOOKUP_BUILDER = new DefaultCachePathLookupBuilder();
    }

    public MDFDirectoryLookupCacheResolver(String sName, File oDirectory, String sExtension )
    {
        this(sName, oDirectory, sExtension, null);
    }

    public MDFDirectoryLookupCacheResolver(String sName, File oDirectory, String sExtension, CachePathLookupBuilder oPathBuilder )
    {
        // An empty name falls back to "DIR_LKUP".
        super(StringUtilities.isEmpty(sName) ? "DIR_LKUP" : sName);
        if ( oDirectory.exists() == false )
        {
            // The result of mkdirs is not checked; the isDirectory test below catches both a
            // failed creation and a path that is a regular file.
            oDirectory.mkdirs();
        }
        if ( oDirectory.isDirectory() == false )
        {
            throw new IllegalArgumentException("The " + oDirectory.getAbsolutePath() + " is not a directory.!");
        }
        m_oDir = oDirectory;
        m_sAbsDirPath = m_oDir.getAbsolutePath();
        m_sExtension = sExtension;
        setPathBuilder(oPathBuilder);
    }

    public File getRootDirectory()
    {
        return m_oDir;
    }

    public CachePathLookupBuilder getPathBuilder()
    {
        return m_oPathBuilder;
    }

    public void setPathBuilder(CachePathLookupBuilder oPathBuilder )
    {
        // Null is ignored, so once a builder has been set it can be replaced but not cleared.
        if ( oPathBuilder != null )
        {
            m_oPathBuilder = oPathBuilder;
        }
    }

    public String getLookupDirectoryPath()
    {
        return m_sAbsDirPath;
    }

    public String getFileExtension()
    {
        return m_sExtension;
    }

    @Override
    public void patchCache( int iCacheObjUID, Object oParam )
    {
        // Patching deletes the cache file; the reload flag is passed as false and clearCache does
        // not read it.
        clearCache(iCacheObjUID, oParam, false);
    }

    @Override
    public T getCache( int iCacheObjUID, Object oParam )
    {
        Object o = null;
        String sCPath = buildCachePath(iCacheObjUID, oParam);
        String sHint = buildCacheName(iCacheObjUID, oParam);
        boolean bCacheExist = false;
        // An empty path skips reading and patching, so the caller gets an empty cache.
        if ( !StringUtilities.isEmpty(sCPath) )
        {
            // With a pending patch, the file is deleted and the patch marker removed, and this
            // call returns an empty cache; the next call reads normally.
            if ( isRequiredPatch(iCacheObjUID, oParam) == false )
            {
                File oFile = new File(sCPath);
                if ( oFile.exists() && oFile.canRead() )
                {
                    FileChannel oFChan = null;
                    try
                    {
                        // The file is opened read-only, and closing the channel in finally also
                        // releases the file.
                        oFChan = new RandomAccessFile(oFile, "r").getChannel();
                        o = readCacheFromChannel(iCacheObjUID, oParam, oFChan, sHint); // throws exception
                    }
                    catch ( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        StreamUtilities.closeSafe(oFChan);
                    }
                }
                // This is set even when the file is missing or unreadable; the later delete is
                // then harmless because clearCache checks that the file exists.
                bCacheExist = true;
            }
            else
            {
                patchCache(iCacheObjUID, oParam);
                removePatch(iCacheObjUID, oParam);
            }
        }
        // A read that returned null or threw leaves o null, so the file is deleted and a bad file
        // is not read again on the next call.
        if ( bCacheExist == true && o == null )
        {
            clearCache(iCacheObjUID, oParam, false);
        }
        return o == null ? createEmptyCache(iCacheObjUID, oParam) : (T) o;
    }

    @Override
    public void clearCache( int iCacheObjUID, Object oParam, boolean bReload )
    {
        String sCPath = buildCachePath(iCacheObjUID, oParam);
        File oFile = new File(sCPath);
        if ( oFile.exists() == true )
        {
            try
            {
                oFile.delete();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void clearCaches()
    {
        FilenameFilter oFileFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File oDir, String sFName )
            {
                return sFName.endsWith(m_sExtension);
            }
        };
        try
        {
            // Only top-level files of the root are matched, so files that a path builder placed in
            // subdirectories are not deleted. If listing fails, listFiles gives null and the
            // resulting exception is caught and printed.
            File[] aoFiles = m_oDir.listFiles(oFileFilter);
            int iLen = aoFiles.length;
            for ( int i = 0; i < iLen; i++ )
            {
                aoFiles[i].delete();
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void persistCaches()
    {
        // Delegates to the base class's patchCaches.
        super.patchCaches();
    }

    @Override
    public void persist( int iCacheObjUID, T oCacheObj )
    {
        // The write happens only when tryPatchCache returns false.
        if ( tryPatchCache(iCacheObjUID, null) == false )
        {
            if ( shouldPersist(iCacheObjUID, oCacheObj) == false )
            {
                // never save this cache obj !!!
                super.log("NOPERSIST", iCacheObjUID, oCacheObj);
            }
            else
            {
                // The cache object itself is passed as the parameter; the default builder maps a
                // SecurityBaseModel to its parameter, so this gives the same path that getCache
                // builds from that parameter.
                String sCPath = buildCachePath(iCacheObjUID, oCacheObj);
                if ( StringUtilities.isEmpty(sCPath) == false )
                {
                    File oFile = new File(sCPath);
                    // An existing file that cannot be written is skipped without a log entry.
                    if ( oFile.exists() == false || oFile.canWrite() )
                    {
                        File oDir = oFile.getParentFile();
                        // This is a reference comparison; getParentFile returns a new File, so
                        // mkdirs runs and does nothing when the directory already exists.
                        if ( oDir != m_oDir )
                        {
                            oDir.mkdirs();
                        }
                        FileChannel oFChan = null;
                        try
                        {
                            // FileOutputStream truncates an existing file before the new content
                            // is written.
                            oFChan = new FileOutputStream(oFile).getChannel();
                            writeCacheToChannel(iCacheObjUID, oFChan, oCacheObj);
                        }
                        catch ( Exception ex )
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            StreamUtilities.closeSafe(oFChan);
                        }
                    }
                }
                else
                {
                    super.log("NOPERSIST", iCacheObjUID, oCacheObj);
                }
            }
        }
    }

    public void writeCacheToChannel( int iCacheObjUID, WritableByteChannel oChannel, T oCacheObj ) throws IOException
    {
        // INIOSerializable takes precedence over Serializable. An object of neither type writes
        // nothing, so persist leaves a zero-length file behind.
        if ( oCacheObj instanceof INIOSerializable )
        {
            ((INIOSerializable) oCacheObj).serialize(oChannel);
        }
        else if ( oCacheObj instanceof Serializable )
        {
            OutputStream oOs = Channels.newOutputStream(oChannel);
            ObjectOutputStream ooOs = null;
            try
            {
                ooOs = new ObjectOutputStream(oOs);
                ooOs.writeObject(oCacheObj);
            }
            finally
            {
                if ( ooOs != null )
                {
                    // Closing the object stream also closes the channel stream under it; persist
                    // then closes the channel again.
                    StreamUtilities.closeSafe(ooOs);
                }
            }
        }
    }

    @Override
    public final T createEmptyCache( int iCacheObjUID, Object oParam )
    {
        // The hint is "" when no path builder is set.
        String sHint = buildCacheName(iCacheObjUID, oParam);
        return createEmptyCache(iCacheObjUID, oParam, sHint);
    }

    protected String buildCachePath( int iCacheObjUID, Object oParam )
    {
        return m_oPathBuilder == null ? new StringBuilder(30).append(m_sAbsDirPath).append(File.separator)
                .append(super.transformToFormattedStockId(iCacheObjUID)).append('.').append(m_sExtension).toString()
                : m_oPathBuilder.buildCachePath(m_sAbsDirPath, m_sExtension, iCacheObjUID, oParam);
    }

    private String buildCacheName( int iCacheObjUID, Object oParam )
    {
        return m_oPathBuilder == null ? "" : m_oPathBuilder.buildCacheName(iCacheObjUID, oParam);
    }

    /**
     * Must return the fallback object that getCache gives for missing, unreadable or patched
     * caches.
     */
    protected abstract T createEmptyCache( int iCacheObjUID, Object oParam, String sHint );

    /**
     * getCache supplies an open read channel and closes it afterwards; returning null or throwing
     * makes getCache delete the file.
     */
    public abstract T readCacheFromChannel( int iCacheObjUID, Object oParam, ReadableByteChannel oChannel, String sHint ) throws IOException;

    /**
     * Returning false makes persist log NOPERSIST and write nothing.
     */
    protected abstract boolean shouldPersist( int iCacheObjUID, T oCacheObj );

    /**
     * An empty path from buildCachePath disables both reading and writing for that id.
     */
    interface CachePathLookupBuilder
    {
        String buildCachePath( String sBasePath, String sExtension, int iCacheObjUID, Object oParam );

        String buildCacheName( int iSecurityCode, Object oParam );
    }

    static class DefaultCachePathLookupBuilder implements CachePathLookupBuilder
    {

        @Override
        public final String buildCachePath( String sBasePath, String sExtension, int iCacheObjUID, Object oParam )
        {
            // With base "/c", parameter "A" and extension "dat", this gives "/c/<formatted
            // id>.A.dat"; with a null parameter it gives "/c/<formatted id>.dat".
            StringBuilder oSb = new StringBuilder(30).append(sBasePath).append(File.separator)
                .append(MDFUtilities.transformToFormattedStockId(iCacheObjUID));
            String sParamStr = convertParamToPath(iCacheObjUID, oParam);
            if ( !StringUtilities.isEmpty(sParamStr) )
            {
                oSb.append('.').append(sParamStr);
            }
            oSb.append('.').append(sExtension);
            return oSb.toString();
        }

        @Override
        public String buildCacheName( int iSecurityCode, Object oParam )
        {
            // Always empty, so the hints passed to subclasses are "".
            return "";
        }

        /**
         * Override to map a parameter to a path segment. A model, as persist passes it, maps to
         * its own parameter. Null gives no segment, and toString output goes into the file name
         * as is.
         */
        protected String convertParamToPath( int iCacheObjUID, Object oParam )
        {
            if ( oParam instanceof SecurityBaseModel )
            {
                oParam = ((SecurityBaseModel) oParam).getParameter();
            }
            return oParam != null ? oParam.toString() : "";
        }

    }

}
