package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlLogger;

/**
 * A singleton class handling CRL caching.  Each set of CRLs is cached at a String key.  A set of
 * CRLs will be cached in memory if it's below a certain size, and will be cached in files
 * otherwise.
 * <p>
 * A cached set of CRLs is stored with an expiry time and is not returned once that time has
 * passed.  Should we run out of space in the memory cache, expired entries are removed first,
 * then the least recently accessed entries are removed until there is enough room.
 * <p>
 * File caching is done via Java temporary files (File.createTempFile(String prefix, String
 * suffix) / File.deleteOnExit()), which are deleted when the program exits normally.  Leftover
 * cache files are deleted when this class is loaded.
 */
public class CrlCache {

    /**
     * Default amount of memory in kilobytes to allow for a single CRLs.  If a CRL is bigger than
     * this value, it will be cached on disk.
     */
    private static final long DEFAULT_MAX_MEMORY_CRL_KB = 1024;

    /**
     * Default maximum amount of memory in kilobytes to which the CRL memory cache will be allowed
     * to grow.
     */
    private static final long DEFAULT_MAX_MEMORY_CACHE_KB = 10240;

    /**
     * Prefix of the cached file name.
     */
    private static final String TEMP_FILE_PREFIX = "crl_cache_";

    /**
     * The Singleton instance of this class.
     */
    private static final CrlCache INSTANCE = new CrlCache();

    /**
     * Amount of memory in bytes currently used by the memory cache.
     */
    private static long memoryUsed;

    /**
     * Maximum amount of memory in bytes allowed for a single CRLs.  If a CRL is bigger than
     * this value, it will be cached in a file.
     */
    private static long maxMemoryCrl;

    /**
     * Maximum amount of memory in bytes to which the CRL memory cache will be allowed to grow.
     */
    private static long maxMemoryCache;

    static {
        // Look up property values.
        final String maxMemoryCrlKey = "application.handler.crl.MAX_INMEMORY_CRL";
        // Defaults work out to 1024 * 1024 = 1,048,576 bytes per bundle and 10240 * 1024 =
        // 10,485,760 bytes for the whole memory cache. If anything in the try block throws, limits
        // not yet assigned stay 0. A per-bundle limit of 0 sends every bundle to files, because
        // the size test in store is strict.
        final String maxMemoryCacheKey = "application.handler.crl.MAX_INMEMORY_CRL_CACHE";
        try {
            final RimPublicProperties props = RimPublicProperties.getInstance();

            // The property values are in kilobytes.  So multiply by 1024 to get bytes.
            maxMemoryCrl = 1024 *
                props.getLongProperty(maxMemoryCrlKey, DEFAULT_MAX_MEMORY_CRL_KB);
            maxMemoryCache = 1024 *
                props.getLongProperty(maxMemoryCacheKey, DEFAULT_MAX_MEMORY_CACHE_KB);
        }
        catch (Throwable t) {
            CrlLogger.logStackTraceOfThrowable(t);
        }

        // Make sure to clean the cache on startup.
        clearTempCacheFiles();
    }

    /**
     * Mapping from a String key to the crl bundle in the memory cache.
     */
    private Hashtable memoryCache;

    /**
     * Mapping from a String key to a File array in the file temp cache.
     */
    private Hashtable fileCache;

    /**
     * Private constructor, to enforce singleton policy.
     */
    private CrlCache() {
        memoryCache = new Hashtable();
        fileCache = new Hashtable();
    }

    /**
     * Returns an instance of this class.
     * 
     * @return  Instance of this class.
     */
    public static CrlCache getInstance() {
        return INSTANCE;
    }

    /**
     * Clear old files that we might have cached but might not have got a chance to delete.
     */
    private static void clearTempCacheFiles() {
        try {
            // This temp file only serves to locate the temp directory. It carries the same prefix
            // as the cache files.
            File tempFile = File.createTempFile(TEMP_FILE_PREFIX, null);
            if (tempFile != null) {
                File tempDir = tempFile.getParentFile();
                if (tempDir != null) {
                    // List all the crl files in this directory, which will be our caching files.
                    File[] tempCacheFiles = tempDir.listFiles(new CacheFileFilter());
                    // Delete all these files.
                    for (int i = 0; i < tempCacheFiles.length; i++) {
                        tempCacheFiles[i].delete();
                    }
                }
            }
        }
        catch (IOException ioe) {
            CrlLogger.logStackTraceOfThrowable(ioe);
        }
    }

    /**
     * Store the given CRLs in the cache.
     * 
     * @param key       String that represents the key for caching the CRLs.
     * @param crlBundle  CrlBundle with the CRLs to store in the cache.
     */
    public void store(String key, CrlBundle crlBundle) {
        if (key == null || crlBundle == null) {
            // Do not accept null arguments.
            throw new IllegalArgumentException();
        }

        // The test is strict: a bundle of exactly maxMemoryCrl bytes goes to files.
        if (crlBundle.getSize() < maxMemoryCrl) {
            CrlLogger.log(MessageFormat.format(
                          LogHelper.getResource("EV_CRL_CACHING_CRLS_IN_MEMORY"),
                          Integer.toString(crlBundle.getCRLs().length),
                          key));
            storeInMemory(key, crlBundle);
        }
        else {
            CrlLogger.log(MessageFormat.format(
                           LogHelper.getResource("EV_CRL_CACHING_CRLS_IN_FILE"),
                           Integer.toString(crlBundle.getCRLs().length),
                           key));
            storeInFiles(key, crlBundle);
        }
    }

    /**
     * Stores an array of CRLs in memory.  Assumes appropriate arguments have been passed in and
     * entry does not exist in cache for given key.
     * 
     * @param key       String that represents the key for caching the CRLs.
     * @param crlBundle  CrlBundle with the array of CRLs to store in the memory cache.
     */
    private synchronized void storeInMemory(String key, CrlBundle crlBundle) {
        // Eviction runs only when free room is smaller than the new bundle. The put below happens
        // whether or not eviction freed enough room, so memoryUsed can exceed maxMemoryCache.
        if (maxMemoryCache - memoryUsed < crlBundle.getSize()) {
            // Time to evict something from the memory cache.
            evictFromMemory(key, crlBundle);
        }

        // The access time is set before insertion so a later eviction pass can rank this bundle.
        crlBundle.setLastAccessTime(System.currentTimeMillis());
        memoryCache.put(key, crlBundle);
        memoryUsed += crlBundle.getSize();

        CrlLogger.log(MessageFormat.format(
                    LogHelper.getResource("EV_CRL_CACHE_SIZE_IN_MEMORY"),
                    Long.valueOf(memoryUsed)));
    }

    /**
     * Eviction algorithm from the memory cache.
     * 
     * @param key       String that represents the key for caching the CRLs.
     * @param crlBundle  CrlBundle with the CRLs to store in the cache.
     */
    private synchronized void evictFromMemory(String key, CrlBundle crlBundle) {
        // Entries are keyed by last access time, oldest first. Bundles sharing the same
        // millisecond collapse to one map entry, and only the last one seen is a candidate in this
        // pass. The key parameter is not used here; crlBundle supplies only the size that must
        // fit.
        SortedMap lastAccessToCacheKey = new ConcurrentSkipListMap();

        Iterator cacheKeys = memoryCache.keySet().iterator();
        while (cacheKeys.hasNext()) {
            String currentKey = (String) cacheKeys.next();
            CrlBundle currentBundle = (CrlBundle) memoryCache.get(currentKey);

            if (currentBundle.isExpired()) {
                // We may as well throw it out already.
                CrlLogger.log(MessageFormat.format(
                    LogHelper.getResource("EV_CRL_CACHED_CRLS_EXPIRED"), currentKey));
                // Removing through the iterator keeps the key-set iteration valid. memoryUsed must
                // drop by the same size that was added in storeInMemory.
                cacheKeys.remove();
                memoryUsed -= currentBundle.getSize();
            }
            else {
                lastAccessToCacheKey.put(Long.valueOf(currentBundle.getLastAccessTime()),
                                         currentKey);
            }
        }

        // Remove the least recently accessed entries until there is enough room.
        Iterator times = lastAccessToCacheKey.keySet().iterator();
        // Stops as soon as the new bundle fits, or when no unexpired candidates remain.
        while (times.hasNext() && maxMemoryCache - memoryUsed < crlBundle.getSize()) {
            Long time = (Long) times.next();
            String currentKey = (String) lastAccessToCacheKey.get(time);
            CrlBundle currentBundle = (CrlBundle) memoryCache.remove(currentKey);
            long size = currentBundle.getSize();
            memoryUsed -= size;
            int numUses = currentBundle.getUseCount();
            // This is minutes since last access, truncated by integer division: 150,000 ms gives
            // 2.
            long timeInCache = (System.currentTimeMillis() - currentBundle.getLastAccessTime()) /
                               (1000 * 60);
            CrlLogger.log(MessageFormat.format(LogHelper.getResource(
                "EV_CRL_REMOVED_FROM_IN_MEMORY_CACHE"),
                Integer.valueOf(currentBundle.getSize()),
                Integer.valueOf(numUses),
                Long.valueOf(timeInCache)));
        }
    }

    /**
     * Stores an array of CRLs in local files.
     * 
     * @param key       String that represents the key for caching the CRLs.
     * @param crlBundle  CrlBundle with the array of CRLs to store in the file cache.
     */
    private void storeInFiles(String key, CrlBundle crlBundle) {
        try {
            X509CRL[] crls = crlBundle.getCRLs();
            int numCrls = crls.length;
            // One temp file per CRL, in array order; getFromFiles relies on that order. No expiry
            // is stored; it is recomputed from the first file's modification time on each read.
            File[] cachedFiles = new File[numCrls];
            for (int i = 0; i < numCrls; i++) {
                FileOutputStream fos = null;
                try {
                    cachedFiles[i] = File.createTempFile(TEMP_FILE_PREFIX, null);
                    fos = new FileOutputStream(cachedFiles[i]);
                    fos.write(crls[i].getEncoded());
                    fos.flush();
                }
                finally {
                    if (fos != null) {
                        // Release system lock on the file.
                        fos.close();
                    }

                    // This runs in finally, so a file that failed partway is still marked for
                    // deletion at exit. After any exception the key is never put into fileCache,
                    // so earlier files of this bundle stay on disk until exit.
                    if (cachedFiles[i] != null) {
                        // Mark the temp cache file for deletion on exit.
                        cachedFiles[i].deleteOnExit();
                    }
                }
            }

            // Finally, store all the files created in the cache.
            fileCache.put(key, cachedFiles);
        }
        catch (CRLException crle) {
            CrlLogger.logStackTraceOfThrowable(crle);
        }
        catch (IOException ioe) {
            CrlLogger.logStackTraceOfThrowable(ioe);
        }
        catch (SecurityException se) {
            CrlLogger.logStackTraceOfThrowable(se);
        }
    }

    /**
     * Tries to retrieve a CRL array from the cache given a String cache key, or null if the
     * operation is unsuccessful.
     * 
     * @param key   String that represents the cache key the CRL is stored at.
     * 
     * @return  CRL array if it exists; null otherwise.
     */
    public X509CRL[] getCrls(String key) {
        if (key == null) {
            // Do not accept null arguments.
            throw new IllegalArgumentException();
        }

        // Memory is checked first, so a key present in both caches is served from memory.
        X509CRL[] crls = getFromMemory(key);
        if (crls == null) {
            // Try looking on disk.
            crls = getFromFiles(key);
        }
        return crls;
    }

    /**
     * Returns an array of CRLs that was cached in memory at the given key.  Returns null if either
     * the there are no CRLs at the specified key, or if the CRLs are expired.  In this  case the
     * expired CRLs are removed from the cache.
     * <p>
     * If successful, the bundle has its last access time and use count updated.
     * 
     * @param key       String that represents the array of CRLs.
     * 
     * @return  The array of CRLs for the given key.
     */
    private synchronized X509CRL[] getFromMemory(String key) {
        CrlBundle bundle = (CrlBundle) memoryCache.get(key);

        if (bundle == null) {
            return null; // No bundle for this key.
        }
        else if (bundle.isExpired()) {
            CrlLogger.log(MessageFormat.format(
                LogHelper.getResource("EV_CRL_CACHED_CRLS_EXPIRED"), key));
            memoryCache.remove(key);
            // Keeps memoryUsed in step with the removal, the same way eviction does.
            memoryUsed -= bundle.getSize();
            return null;
        }
        else {
            // Refreshing the access time moves this bundle to the back of the eviction order.
            bundle.setLastAccessTime(System.currentTimeMillis());
            bundle.incrementUseCount();

            X509CRL[] crls = bundle.getCRLs();
            CrlLogger.log(MessageFormat.format(
                LogHelper.getResource("EV_CRL_FOUND_CACHED_CRLS_IN_MEMORY"),
                Integer.toString(crls.length),
                key));
            return crls;
        }
    }

    /**
     * Returns an array of CRLs that was cached to files at the given key.  Returns null if either
     * the there are no CRLs at the specified key, or if the CRLs are expired.  In this case the
     * expired CRLs are removed from the cache and their files are deleted.
     * 
     * @param key       String that represents the array of CRLs.
     * 
     * @return  The array of CRLs for the given key.
     */
    private X509CRL[] getFromFiles(String key) {
        File[] files = (File[]) fileCache.get(key);
        if (files == null) {
            return null; // No bundle for this key.
        }
        else {
            CrlBundle bundle = null;
            Vector crlVector = new Vector();
            byte[] crlEncoded = null;
            FileInputStream fis = null;
            int size = 0;

            try {
                int numFiles = files.length;
                // The modification time of the first file is the base for the expiry time.
                long lastModifiedTime = files[0].lastModified();
                for (int i = 0; i < numFiles; i++) {
                    int fileSize = (int) files[i].length();

                    fis = new FileInputStream(files[i]);
                    crlEncoded = new byte[fileSize];
                    fis.read(crlEncoded, 0, fileSize);
                    fis.close();

                    CertificateFactory factory = CertificateFactory.getInstance("X509");
                    size += crlEncoded.length;
                    crlVector.addElement(factory.generateCRL(new ByteArrayInputStream(crlEncoded)));
                }

                // A fresh bundle is built on every lookup. Use count and access time are not kept
                // for file entries, and every hit re-reads and re-parses all files.
                X509CRL[] crlArray = (X509CRL[]) crlVector.toArray(new X509CRL[0]);
                bundle = new CrlBundle(crlArray, size, lastModifiedTime);
            }
            catch (CRLException crle) {
                CrlLogger.logStackTraceOfThrowable(crle);
            }
            catch (FileNotFoundException fnfe) {
                CrlLogger.logStackTraceOfThrowable(fnfe);
            }
            catch (IOException ioe) {
                CrlLogger.logStackTraceOfThrowable(ioe);
            }
            catch (CertificateException ce) {
                CrlLogger.logStackTraceOfThrowable(ce);
            }

            // On any read or parse error the entry and its files are left in place, so the next
            // lookup tries again.
            if (bundle == null) {
                return null;
            }
            else if (bundle.isExpired()) {
                CrlLogger.log(MessageFormat.format(
                    LogHelper.getResource("EV_CRL_CACHED_CRLS_EXPIRED"), key));

                // Delete the expired cache files.
                File[] cachedFiles = (File[]) fileCache.get(key);

                // A failed delete is only logged; the key is removed regardless, so the file then
                // stays until exit.
                for (int i = 0; i < cachedFiles.length; i++) {
                    if (cachedFiles[i].delete()) {
                        CrlLogger.log(MessageFormat.format(
                            LogHelper.getResource("EV_DELETED_CACHE_FILE"),
                            cachedFiles[i].getAbsolutePath()));
                    }
                    else {
                        CrlLogger.log(MessageFormat.format(
                            LogHelper.getResource("EV_FAILED_TO_DELETE_CACHE_FILE"),
                            cachedFiles[i].getAbsolutePath()));
                    }
                }
                // Expired no need to hold in memory.
                fileCache.remove(key);
                return null;
            }
            else {
                if (bundle != null) {
                    CrlLogger.log(MessageFormat.format(
                        LogHelper.getResource("EV_CRL_FOUND_CACHED_CRLS_IN_FILE"),
                        Integer.toString(bundle.getCRLs().length),
                        key));
                }
                X509CRL[] crlArray = bundle.getCRLs();
                return crlArray;
            }
        }
    }

    /**
     * Accepts the files this cache writes to the temporary directory.
     */
    private static class CacheFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.startsWith(TEMP_FILE_PREFIX);
        }
    }
}
