/*
 * Writes each access event as one self-closing XML line in files with the "xml" extension. Each
 * line records the device id, user id, method, epoch milliseconds, a "yyyyMMdd" date, an
 * "HH:mm:ss" time and the client version. Values are printed as returned, with no escaping.
 */
package net.rim.shared.service.log;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

class PinAccessFormatter extends AbstractAccessLogWriter
{
    /**
     * Each writer has its own formatters, because SimpleDateFormat keeps internal state while it
     * formats.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    final PinAccessLogger owner;

    PinAccessFormatter(PinAccessLogger parent)
    {
        super(parent);
        owner = parent;
    }

    @Override
    protected void writeRecord(AccessEvent evt, PrintWriter out)
    {
        out.print("<pinaccess");
        // The method is printed straight after "<pinaccess" with no space, so method "login"
        // yields the element name "<pinaccesslogin"; it appears again in the event attribute.
        out.print(evt.getMethod());
        out.print(" pin=\"");
        out.print(evt.getDeviceId());
        out.print("\" login=\"");
        out.print(evt.getUserId());
        out.print("\" event=\"");
        out.print(evt.getMethod());
        out.print("\" ms=\"");
        out.print(Long.toString(evt.getTimestamp().getTime()));
        out.print("\" date=\"");
        out.print(evt.formatTimestamp(dateFormat));
        out.print("\" time=\"");
        out.print(evt.formatTimestamp(timeFormat));
        out.print("\" clientVersion=\"");
        out.print(Integer.toString(evt.getClientVersion()));
        out.print("\"/>");
        out.println();
    }

    @Override
    protected String getFileExtension()
    {
        return "xml";
    }
}
