/*
 * Chooses the payload codec for a device source, keyed by its lowercased source id. resolve()
 * reads the header bytes of incoming data, select() picks a codec for outgoing data, and
 * invalidate() forgets a source. A shared static map records each source that has sent native or
 * encrypted data, and select() uses it to keep compressing toward those sources. Encrypted codecs
 * are kept per source in device storage under the record name "encryptedCE".
 */
package net.rim.protocol.gme.compressionencryption;

import java.util.Calendar;
import java.util.Map;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.LRUMap;
import net.rim.utility.UnboundedMap;

public class CodecRegistry
{
    /**
     * Used as a set of lowercased source ids, with the same string as key and value. A positive
     * configured maximum gives an LRUMap of that size; zero or less gives an UnboundedMap.
     */
    private static Map cache = null;

    public static PlainPayloadCipher plainCodec = new PlainPayloadCipher();

    public static NativeCompressor nativeCodec = new NativeCompressor();

    /**
     * Nothing in this class reads these two except their getters.
     */
    private static Encrypted defaultEncrypted = null;
    private static Encrypted fallbackEncrypted = null;

    static
    {
        RimPublicProperties P = RimPublicProperties.getInstance();
        int maxSize = P.getIntProperty("application.devicepincompression.cache.max", 100000);
        if (maxSize > 0)
        {
            cache = new LRUMap(maxSize);
        }
        else
        {
            cache = new UnboundedMap();
        }
        CENative.initialize();
    }

    /**
     * Header bytes 1 to 3 all zero give plain. Only byte 3 equal to FLAG_NATIVE gives native. Any
     * other header gives the stored Encrypted codec whose ID equals the key id read from the data.
     * Returns null when byte 0 is not TYPE_NONE or no stored codec matches.
     */
    public static PayloadCipher resolve(byte[] source, byte[] data)
    {
        PayloadCipher codec = null;
        if (data[0] == CompressionConstants.TYPE_NONE)
        {
            String sid = new String(source).toLowerCase();
            if (data[1] == 0 && data[2] == 0 && data[3] == 0)
            {

                codec = plainCodec;
            }
            else if (data[1] == 0 && data[2] == 0 && data[3] == CompressionConstants.FLAG_NATIVE)
            {
                cache.put(sid, sid);
                codec = nativeCodec;
            }
            else
            {
            	cache.put(sid, sid);
                String iid = Encrypted.readKeyId(data);
    			DeviceStorage ds = DeviceStorage.getDeviceStorageFor(sid);
    			DeviceStorageRecord rec = ds.get("encryptedCE");
    			if (rec != null)
    			{
    				Calendar cal = Calendar.getInstance();
    				// Each use pushes the record's expiry 25 * 60 = 1500 minutes, that is 25
    				// hours, past the current time.
    				cal.add(Calendar.MINUTE, 25 * 60);
    				rec.setExpiredTime(cal.getTimeInMillis());
    				Encrypted encrypted = (Encrypted) rec.getData();
    				if (null != encrypted && encrypted.getID().equals(iid))
                        return encrypted;
    			}
            }
        }
        return codec;
    }

    public static PayloadCipher select(String servicePid, boolean encrypted, boolean userOverrideEncryption)
    {
        String sid = servicePid.toLowerCase();
        // With encryption off, a source never seen sending native or encrypted data gets plain
        // unless the user override is set; a source already in the cache, or an overriding user,
        // gets native.
        if (encrypted == false)
        {
            if (!userOverrideEncryption && !cache.containsKey(sid))
            {
                return plainCodec;
            }
            else
            {
                return nativeCodec;
            }
        }
        // With encryption on, returns the stored codec after extending its expiry by 25 hours, or
        // null if the source has no record.
        PayloadCipher codec = null;

		DeviceStorage ds = DeviceStorage.getDeviceStorageFor(sid);
		DeviceStorageRecord rec = ds.get("encryptedCE");
		if (null != rec)
		{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, 25 * 60);
			rec.setExpiredTime(cal.getTimeInMillis());
            codec = (Encrypted) rec.getData();
		}
        return codec;
    }

    /**
     * Deletes the source's stored encrypted codec and its cache entry, so a later unencrypted
     * select() returns plain again unless overridden.
     */
    public static void invalidate(byte[] info)
    {
        String sid = new String(info).toLowerCase();
		DeviceStorage ds = DeviceStorage.getDeviceStorageFor(sid);
		DeviceStorageRecord rec = ds.get("encryptedCE");
		if (null != rec)
		{
			ds.remove(rec);
		}
        cache.remove(sid);
    }

    public static void setDefaultEncrypted(Encrypted defaultEncrypted)
    {
        CodecRegistry.defaultEncrypted = defaultEncrypted;
    }

    public static PayloadCipher getDefaultEncrypted()
    {
        return CodecRegistry.defaultEncrypted;
    }

    public static void setFallbackEncrypted(Encrypted fallbackEncrypted)
    {
        CodecRegistry.fallbackEncrypted = fallbackEncrypted;
    }

    public static PayloadCipher getFallbackEncrypted()
    {
        return CodecRegistry.fallbackEncrypted;
    }

    public static int cacheSize()
    {
        return cache.size();
    }
}
