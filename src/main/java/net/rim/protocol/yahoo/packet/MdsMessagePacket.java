package net.rim.protocol.yahoo.packet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import net.rim.shared.StatisticsLogger;
import net.rim.utility.IdGenerator;

import torbeto.mirrim.database.Log;
import torbeto.mirrim.database.TimeoutException;

public class MdsMessagePacket extends YahooPacket
{
    private boolean connectionDropped; 

    /**
     * Construct error packet to return to MDS with error status.
     * 
     * @param imEgName
     *            The device identification string
     * @param e
     *            The exception from the failed IM connection
     * @param connectionDropped
     *            Whether to count the dropped connection
     */
    public MdsMessagePacket(String imEgName, Throwable e, boolean connectionDropped)
    {
        // Sets the defaults first, including status -1 and a new id; the status chosen below then
        // overrides -1.
        this();

        setDeviceIdentificationString(imEgName);

        // Determine error status code to send to MDS
        int status = 0;

        // EOFException is a subclass of IOException, so it must be tested before the IOException
        // branch or it would get -254. Only the IOException and general branches count a dropped
        // connection.
        if (e instanceof EOFException)
        {
            // EOF in Stream
            status = -255;
        }
        else if (e instanceof TimeoutException)
        {
            // Timeout Error
            status = -253;
        }
        else if (e instanceof IOException)
        {
            status = -254;
            // Count the dropped connection if requested
            if (connectionDropped)
            {
                StatisticsLogger.increment("ImConnectionDropped");
            }
        }
        else
        {
            // General Error
            status = -256;
            // e must not be null: a null skips every instanceof test and fails here. The stack
            // trace is logged only when there is no message to show.
            if (e.getMessage() == null)
            {
                Log.logException(4, e);
            }
            // Count the dropped connection if requested
            if (connectionDropped)
            {
                StatisticsLogger.increment("ImConnectionDropped");
            }

        }

        setStatus(status);
        // A null message is logged as empty, giving "YahooError: ; deviceId: <id>".
        String data = e.getMessage() == null ? "" : e.getMessage();
        Log
                .logMessage(4, "YahooError: " + data + "; deviceId: "
                        + imEgName);

    }

    /**
     * Constructor that logs the message and sets the general error status
     * @param imEgName
     * @param msg
     * @param connectionDropped
     */
    public MdsMessagePacket(String imEgName, String msg, boolean connectionDropped)
    {
        this();
        setDeviceIdentificationString(imEgName);
        // This constructor always uses the general error status, whatever msg says.
        int status = -256;
        setStatus(status);
        Log.logMessage(4, "YahooError: " + msg + "; deviceId: " + imEgName);
        // Count the dropped connection if requested
        if (connectionDropped)
        {
            StatisticsLogger.increment("ImConnectionDropped");
        }
    }

    /**
     * Initialize this Mdsmessage Wrapper Packet.
     */
    public MdsMessagePacket()
    {
        setOpcode('\u2004');

        setStatus(-1);

        // Setting session ID to blank
        setSessionID(new byte[] { 0, 0, 0, 0 });

        // Setting message to blank
        setData(new byte[0]);

        // Setting message length to 0
        setLength('\0');

        // Assigning new ID for reference
        setId(IdGenerator.generateId());
    }

    /**
     * Get the name of this packet
     * 
     * @return The name.
     */
    public String getName()
    {

        return "OPCODE_MDS_MESSAGE";

    }

    /**
     * Creates an empty packet; nothing is read from the stream.
     * 
     * @param in
     *            The stream.
     * 
     * @throws IOException
     *             on IOException reading stream.
     */
    public MdsMessagePacket(DataInputStream in) throws IOException
    {

    }
}
