package net.rim.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

/**
 * 
 * This class offer the possibility of storing to the disk/file system the IMSessions cached by IM Proxy 
 * 
 * Its configured using the following configuration options
 *  improxy.caching.no.subdirectories
 *  improxy.caching.location.on.disk
 *  
 * 
 */
public class DiskCache
{

    /**
     * Keys are bucketed modulo this count, so it must be at least 1.
     */
    private static final int subdirectoryCount = RimPublicProperties.getInstance().getNonNegativeIntProperty("improxy.caching.no.subdirectories", 200);
    private static final String cacheLocation = RimPublicProperties.getInstance().getProperty("improxy.caching.location.on.disk", "/tmp/IMSessions");

    /**
     * Store to the disk/filesystem the cached structure using serialization
     * 
     * @param key
     *            IMSession key
     * @param cachedObject
     *            Cached object
     */
    public static void storeToDisk(String directory, String key, Object cachedObject)
    {
        // Only serializable objects are written; anything else is logged at level 2 and dropped. A
        // null cachedObject throws NullPointerException here.
        if(Serializable.class.isAssignableFrom(cachedObject.getClass()))
        {
            ObjectOutputStream oos;
            File dfile;
            FileOutputStream dfos = null;
            try
            {
                // A non-hex key throws NumberFormatException, which the IOException handler does
                // not catch.
                String dir = bucketDirectory(key);
                File file = new File(cacheLocation + "/" + directory + "/" + dir);         
                
                if (!file.exists())
                {
                    file.mkdirs();
                }
                dfile = new File(file, key);
                // Any earlier entry for the key is removed first, so the new object replaces it.
                if (dfile.exists())
                {
                    dfile.delete();
                }
                dfile.createNewFile();                            
                dfos = new FileOutputStream(dfile);
                oos = new ObjectOutputStream(dfos);
                oos.writeObject(cachedObject);
                // Closing the object stream also closes dfos. The finally block covers the case
                // where writing fails before this point.
                oos.close();

                Logger2.log(LogService.LEVEL_INFO, "Stored to the disk the cache for device: " + key);
            }
            catch (IOException ioe)
            {
                Logger2.log(LogService.LEVEL_ERROR, ioe.getMessage());
            }
            finally
            {
                if (dfos != null)
                {
                    try
                    {
                        dfos.close();
                    }
                    catch (IOException ioe)
                    {
                        Logger2.log(LogService.LEVEL_ERROR, ioe.getMessage());
                    }
                }
            }

        }
        else
        {
            Logger2.log(LogService.LEVEL_WARN, "Could not persist to the disk the cache for device : " + key);
        }
    }

    /**
     * Load  from the disk/filesystem the cached structure using serialization
     * 
     * @param key
     *            The key of the IMSession
     * @return the IMSession corresponding to the key
     */
    public static Serializable loadFromDisk(String directory, String key)
    {
        FileInputStream dfis = null;
        ObjectInputStream ois = null;
        File dfile;
        Serializable serializable = null;
        try
        {
            
            String dir = bucketDirectory(key);
            dfile = new File(cacheLocation + "/" + directory + "/" + dir + "/" + key);           
            
            if (!dfile.exists())
            {
                //do nothing
            }
            // A missing file makes this throw FileNotFoundException, so the method logs it and
            // returns null.
            dfis = new FileInputStream(dfile);
            ois = new ObjectInputStream(dfis);

            try
            {
                serializable = (Serializable) ois.readObject();
            }
            catch (ClassNotFoundException cnfe)
            {
                Logger2.log(LogService.LEVEL_ERROR, cnfe.getMessage());
            }
            ois.close();

            // Loading consumes the entry. The file is deleted after every successful open, even if
            // the class could not be resolved.
            try
            {
                // Delete it from the filesystem
                if (dfile.delete())
                {
                    Logger2.log(LogService.LEVEL_INFO, "Deleted from the disk the cache for device: " + key);
                }
                else
                {
                    Logger2.log(LogService.LEVEL_INFO, "Could not delete from the disk the cache for device: " + key);
                }
            }
            catch (RuntimeException re)
            {
                Logger2.log(LogService.LEVEL_ERROR, re.getMessage());
            }
        }
        // we're unable to load from the disk cache
        catch (IOException ioe)
        {
            Logger2.log(LogService.LEVEL_ERROR, ioe.getMessage());
        }
        finally
        {
            if (dfis != null)
            {
                try
                {
                    dfis.close();
                }
                catch (IOException ioe)
                {
                    Logger2.log(LogService.LEVEL_ERROR, ioe.getMessage());
                }
            }
        }

        // Returns null when the file is missing or unreadable, or when its class is unknown.
        return serializable;
    }

    /**
     * Remove from the cache a session
     * 
     * @param key
     *            The key to be reomved
     * @return  True if the operation was succesful
     * 
     */
    public static boolean removeFromDisk(String directory, String key)
    {
        boolean result = false;
        File dfile;
        String dir = bucketDirectory(key);
        dfile = new File(cacheLocation + "/" + directory + "/" + dir + "/" + key);  
        // Returns false when the file does not exist.
        result = dfile.delete();
        if (result)
        {
            Logger2.log(LogService.LEVEL_INFO, "Deleted from the disk the cache for device: " + key);
        }
        else
        {
            Logger2.log(LogService.LEVEL_INFO, "Could not delete from the disk the cache for device: " + key);
        }
        return result;
    }
    
    /**
     * The subdirectory that holds a key's file, shared by store, load and remove. The key is read
     * as hex and mapped to a bucket from 1 to subdirectoryCount, zero-padded to at least three
     * digits. For example, with 200 buckets, key "ff" is 255, 255 % 200 + 1 = 56, giving "056".
     */
    private static String bucketDirectory(String key)
    {
        return padLeft(String.valueOf((Long.parseLong(key, 16) % subdirectoryCount) + 1), '0', 3, true);
    }

    /**
     * Pads to length with padChar, on the left or the right, and returns input that is already
     * long enough unchanged. For example, ("56", '0', 3, true) gives "056".
     */
    public final static String padLeft(String in, char padChar, int length, boolean padLeft) {
        StringBuilder sb = new StringBuilder(in);
        StringBuilder pad = new StringBuilder();
        if (length > in.length()) {
            for (int i = 0; i < (length - in.length()); i++) {
                pad.append(padChar);
            }
        }
        return padLeft ? pad.append(sb).toString() : sb.append(pad).toString();
    }
}
