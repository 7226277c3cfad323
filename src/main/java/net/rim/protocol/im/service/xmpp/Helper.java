package net.rim.protocol.im.service.xmpp;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.shared.service.log.LogService;

/**
 * Static helpers for IQ ids and SHA-1 hashing.
 */
public class Helper {

    /**
     * Generates a new string for an IQ id. The id is based on the current time.
     * 
     * @return the generated IQ id
     */
    public static String generateIqId() {
        // Calls within the same millisecond return equal ids, and storeIqParam with an equal id
        // replaces the earlier entry.
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Generates a SHA-1 hash of the specified text string
     * 
     * @param imId the text string to be hashed
     * 
     * @return the resulting hash as a string
     */
    public static String hash(String imId) {
        // Hashes the UTF-8 bytes into a 20-byte SHA-1 digest, returned as a hex string. Returns
        // null after logging if SHA-1 or UTF-8 is unavailable.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            return FormatByteArray.toHexString(digest.digest(imId.getBytes("UTF-8"))).toString();
        } catch (NoSuchAlgorithmException e) {
            IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
        } catch (UnsupportedEncodingException e) {
            IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
        }
        return null;
    }
}
