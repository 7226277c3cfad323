/*
 * Writes proxy log entries through the service broker's LOG service, which is fetched on first use
 * and cached in a static field. Each message is split into lines, each tagged with the proxy layer
 * and an optional event, then logged in one call.
 */
package net.rim.ippp.http.log;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProxyLog
{

    private static LogTarget2 logInternal;

    private static void write(int level, String layer, String event, String message, Throwable throwable)
    {
        try
        {
            // If acquiring the service throws, the message is dropped after a console note; the
            // field stays null, so the next write tries again.
            if (logInternal == null)
            {
                logInternal = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        }
        catch (Exception ex)
        {
            System.out.println("NO LogService Loaded");
            return;
        }

        PaneLogAttribute attr = new PaneLogAttribute();

        // Each line of the message becomes its own entry, tagged with layer and event.
        StringTokenizer st = new StringTokenizer(message, "\r\n");
        // Runs of CR and LF characters count as one separator, so blank lines produce no entries.
        while (st.hasMoreTokens())
        {
            attr.append(ProxyLogTag.layerKey, layer);
            if (event != null)
            {
                attr.append(ProxyLogTag.eventKey, event);
            }
            attr.append(null, st.nextToken());
            attr.newLine();
        }

        logInternal.log(level, attr, throwable);
    }

    public static void logMessage(int level, String message)
    {
        write(level, ProxyLogTag.TAG, null, message, null);
    }

    public static void logAttribute(PaneLogAttribute pa)
    {
        // The attribute is flattened to text and split again into lines, each tagged with the
        // proxy layer.
        write(4, ProxyLogTag.TAG, null, pa.toString(), null);
    }

    public static void logException(Throwable throwable)
    {
        // The stack trace text becomes the logged lines, and the throwable itself also goes to the
        // log service.
        write(1, ProxyLogTag.TAG, ProxyLogTag.exceptionKey, StackTraces.stackTraceToString(throwable), throwable);
    }

    public static String sanitize(String message)
    {
        return LogMessage.localize(message);
    }

}
