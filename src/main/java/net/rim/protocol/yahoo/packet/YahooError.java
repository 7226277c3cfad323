/*
 * Builds error packets inside the gateway and sends them up for a device, instead of reading them
 * from a stream. Every constructor except the stream one chains to the no-argument constructor.
 * That constructor fixes the opcode, a zero session id, an empty body with length 0 and a fresh
 * stamp id. The other two then record the device and pick a negative status, either from a reason
 * or from the exception type. They log the reason at debug level and, when asked, increment the
 * dropped-connection counter.
 */
package net.rim.protocol.yahoo.packet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import net.rim.protocol.im.connection.exception.TimeoutException;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.StampGenerator;
import net.rim.shared.service.log.LogService;

/**
 * An internally generated error packet sent up for a device.
 */
public class YahooError extends YahooPacket
{
    private boolean disconnect;

    /**
     * Creates an error packet without reading anything from the stream.
     */
    public YahooError(DataInputStream in) throws IOException
    {
    }

    /**
     * Create an error packet with the default status and no data.
     */
    public YahooError()
    {
        setOpcode('\u2004');
        setStatus(-1);
        setSessionID(new byte[] {0, 0, 0, 0});
        // An empty body paired with length 0 satisfies isValid, so sendUp does not drop this
        // packet as malformed.
        setData(new byte[0]);
        setLength((char) 0);
        // The id comes from StampGenerator because no incoming packet supplies one.
        setId(StampGenerator.getStamp()); //internal generated packet
    }

    /**
     * Create an error packet with the unknown error status.
     * 
     * @param deviceId
     *            whose device this error is generated for
     * @param reason
     *            the text that is logged for this error
     * @param countDropped
     *            whether to count a dropped connection
     */
    public YahooError(String deviceId, String reason, boolean countDropped)
    {
        this();
        setDeviceIdentificationString(deviceId);
        // This replaces the -1 status set by the no-argument constructor; the reason text is only
        // logged and never put into the body.
        setStatus(-256);
        YahooLogger.log(LogService.LEVEL_DEBUG, "YahooError: " + reason + "; deviceId: " + deviceId);
        if (countDropped) {
            StatisticsLogger.increment("ImConnectionDropped");
        }
    }

    /**
     * Create a error packet, based on the exception, with the error status code
     * that is appropriate
     * 
     * @param deviceId
     *            whose device this error is generated for
     * @param e
     *            the throwable that generated this error packet
     * @param countDropped
     *            whether to count a dropped connection
     */
    public YahooError(String deviceId, Throwable e, boolean countDropped)
    {
        this();

        // match the correct error to match the status code desired
        int status = -1;
        setDeviceIdentificationString(deviceId);
        // EOFException is a subclass of IOException, so it must be tested first; placed after the
        // IOException branch it would get -254 and also count as a dropped connection.
        if ((e instanceof EOFException))
        {
            status = -255;
        }
        else if (e instanceof TimeoutException)
        {
            status = -253;
        }
        else if (e instanceof IOException)
        {
            status = -254;
            // Only the IOException branch and the catch-all branch count a dropped connection; end
            // of stream and timeout never do.
            if (countDropped) {
                StatisticsLogger.increment("ImConnectionDropped");                
            }            
        }
        else
        {
            status = -256;
            // A stack trace is logged only for throwables that are not IO errors and have no
            // message, because the debug line below would otherwise show empty text.
            if (e.getMessage() == null) {
                YahooLogger.logStackTraceOfThrowable(
                    LogService.LEVEL_DEBUG,
                    e);
            }
            if (countDropped) {
                StatisticsLogger.increment("ImConnectionDropped");                
            }
        }

        setStatus(status);

        // A null message becomes an empty string, so the log line never contains the word null for
        // the reason.
        String errorText = (e.getMessage() == null) ? "" : e.getMessage();
        YahooLogger.log(LogService.LEVEL_DEBUG, "YahooError: " + errorText + "; deviceId: " + deviceId);
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#getName()
     */
    public String getName()
    {
        return "OPCODE_MDS_MESSAGE";
    }
}
