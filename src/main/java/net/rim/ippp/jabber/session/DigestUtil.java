/*
 * Supplies a millisecond timestamp string for message ids and a hex SHA-1 digest that lets message
 * bodies be logged without their text.
 */
package net.rim.ippp.jabber.session;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.app.common.util.format.ByteFormat;

public class DigestUtil {

    public static String currentTimeStamp() {
        long now = System.currentTimeMillis();
        // Two calls within the same millisecond return the same string.
        return Long.toString(now);
    }

    
    public static String sha1Hex(final String data) {
        String result = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // Hashes the UTF-8 bytes of the data. If the algorithm or the encoding is missing, the
            // exception is logged and null is returned.
            result = ByteFormat.toHexSpaced(sha1.digest(data.getBytes("UTF-8"))).toString();
        }
        catch (NoSuchAlgorithmException e) {
            LogUtil.logException(1, e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(1, e);
        }
        return result;
    }
    
}
