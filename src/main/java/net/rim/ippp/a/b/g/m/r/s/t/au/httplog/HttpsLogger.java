package net.rim.ippp.a.b.g.m.r.s.t.au.httplog;

import java.util.StringTokenizer;

import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.logging6.PaneLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * Helper methods to log to the HTTPS log.
 */
public class HttpsLogger extends PaneLogger
{
    private static final String LOG_TAG = "HTTPS";

    public static void log(String message)
    {
        log(4, LOG_TAG, message);
    }

    /**
     * Logs each line of a transmission as a separate entry.
     * 
     * @param protocol A protocol label to prefix the trace with.
     * @param transmission An HTTP transmission instance.
     * @param proxyHost Name that is looked up for the PIN and user id.
     * @param proxyPort Port logged with each line.
     */
    public static void logTransmission(String protocol, HttpTransmission transmission, String proxyHost, int proxyPort)
    {
        PaneLogAttribute transmissionLogAttribute = new PaneLogAttribute();
        StringTokenizer tokenizer = new StringTokenizer(transmission.toString(), "\r\n");

        while (tokenizer.hasMoreTokens()) {
            transmissionLogAttribute.append(LogAttributeKeys.protocolKey, protocol);
            if (proxyHost != null && proxyHost.length() > 0) {
                // Perform lookup for PIN and userId
                DeviceMappingCache cache = DeviceMappingCache.getInstance();
                String pin = cache.lookupPin(proxyHost, false);
                if (pin != null && pin.length() > 0) {
                    transmissionLogAttribute.append(LogAttributeKeys.PIN_KEY, pin);
                }
                String userId = cache.lookupUserId(proxyHost, false);
                if (userId != null && userId.length() > 0) {
                    transmissionLogAttribute.append(LogAttributeKeys.userIdKey, userId);
                }

                if (pin == null && userId == null && proxyHost != null) {
                    transmissionLogAttribute.append(LogAttributeKeys.PIN_KEY, proxyHost);
                }
            }

            transmissionLogAttribute.append(LogAttributeKeys.portKey, proxyPort);
            transmissionLogAttribute.append(LogAttributeKeys.transmission, tokenizer.nextToken());
            transmissionLogAttribute.newLine();

        }
        StringBuffer temp = new StringBuffer();
        transmissionLogAttribute.appendTo(temp);
        log(4, LOG_TAG, temp.toString());
    }

    public static void logAttribute(PaneLogAttribute plat)
    {
        log(4, LOG_TAG, plat);
    }

    public static void logThrowable(Throwable throwable)
    {
        logStackTraceOfThrowable(LOG_TAG, throwable);
    }
}
