/*
 * Holds the header fields and body bytes shared by all packets, and serializes them in both
 * directions. A factory parses the header and sets length, opcode, status, session id and version,
 * then calls readFromStream to pull the body. writeToStream emits the same header layout, and
 * subclasses append their body. sendUp checks the size and isValid before handing a packet to the
 * shared datagram sender, while sendDown only counts it. Key/value arguments are kept in order and
 * flattened into the body by createBodyFromArguments, which also sets the length.
 */
package net.rim.protocol.yahoo.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import net.rim.device.apps.internal.qm.yahoo.Argument;
import net.rim.device.apps.internal.qm.yahoo.MessageConstants;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Base class for packets.
 */
public abstract class YahooPacket implements MessageConstants
{
    /** An empty 0 byte array as data. */
    protected static final byte[] ZeroSizeByteArray = new byte[0];

    protected int status;
    protected int id;
    protected char opcode;
    /**
     * The body length from the header; as a char it ranges from 0 to 65535, and isValid compares
     * it with data.length.
     */
    protected char length;
    /**
     * A four-byte session id; writeToStream substitutes four zero bytes when it is null.
     */
    protected byte[] sessionID;
    protected byte[] data;
    protected String deviceIdentificationString;
    /**
     * Argument entries in insertion order; createBodyFromArguments writes them in that order.
     */
    protected Vector arguments = new Vector();
    protected String username;

    /**
     * Whether this is from the device and should be interpretted as raw data (i.e., without a Yahoo Header)
     */
    private boolean noHeader;
    /**
     * The number of body bytes the header promised but the stream did not provide, set by
     * readFromStream when the body is short.
     */
    private int numberOfBytesLeft;
    /**
     * A scratch log record owned by this packet; logTruncated and sendUp reset it before and after
     * use so that attributes do not carry over between log lines.
     */
    protected PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
    /**
     * The version from the incoming header; writeToStream ignores it and writes the shared
     * protocol version instead.
     */
    private char version;
    private String lowerLayerId;

    /**
     * Create a packet without reading from a stream
     */
    public YahooPacket()
    {
    }

    /**
     * Create a packet from an array of bytes
     * @param bytes
     * @throws IOException
     */
    public YahooPacket(byte[] bytes) throws IOException
    {
        // While length is still 0 the base readFromStream returns at once, so bytes are consumed
        // here only by a subclass that overrides it.
        this();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        readFromStream(new DataInputStream(bais));
    }

    /**
     * Create a packet from a data stream
     * @param stream
     * @throws IOException
     */
    public YahooPacket(DataInputStream stream) throws IOException
    {
        this();
        readFromStream(stream);
    }

    public boolean isValid()
    {
        // A body matching the header length is valid, and so is a missing body with length 0; for
        // example, length 5 with a 3-byte body is invalid. Because getData and setData never leave
        // data null, the second case holds only before either is called.
        if (data != null && data.length == length)
        {
            return true;
        }
        else if (data == null && length == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void appendLogAttributes(String event, PaneLogAttribute log, int realSize)
    {
        if (event == null)
        {
            // A null event is logged as a packet read, and a positive realSize is added to this
            // packet's own paneLogAttribute.
            log.append(YahooLogConstants.Attribute_EVENT, YahooLogConstants.Value_ReadPacket);
        }
        else
        {
            log.append(YahooLogConstants.Attribute_EVENT, event);
        }

        if (getDeviceIdentificationString() != null)
        {
            log.append(YahooLogConstants.Attribute_DEVICEPIN, getDeviceIdentificationString());
        }

        log.append("OPCODE", getName() + " (" + (int) getOpcode() + ")");
        log.append(YahooLogConstants.Attribute_SIZE, (int) getLength());
        log.append(YahooLogConstants.Attribute_STATUS, getStatus());
        if (realSize > 0)
        {
            paneLogAttribute.append("Real." + YahooLogConstants.Attribute_SIZE, realSize);
        }
    }

    public void logTruncated(String event, int realSize)
    {
        // Resetting before and after keeps attributes from earlier log calls out of this line and
        // leaves the shared record empty for the next user.
        paneLogAttribute.reset();
        appendLogAttributes(event, paneLogAttribute, realSize);
        YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        paneLogAttribute.reset();
    }

    /**
     * @return The name of this packet
     */
    public abstract String getName();

    /**
     * Increment the device packet statistics counter.
     */
    public void sendDown()
    {
        // This only counts the packet; subclasses that forward data call it first and then do
        // their own handling.
        StatisticsLogger.increment("ImDeviceConnectionPacketCount");
    }

    /**
     * Send the packet through the datagram packet sender. Invalid or oversized
     * packets are dropped and logged.
     */
    public void sendUp()
    {
        try
        {
            // Oversized and invalid packets throw into the local catch. They are logged as dropped
            // instead of reaching the datagram sender, and callers never see the error.
            if (data != null && data.length > YahooSharedData.PACKET_SIZE)
            {
                String errorText = "; Oversized packet " + data.length;
                throw new IOException(YahooLogger.getResource("NUM_OF_BYTES_EXCEEDED") + errorText);
            } 

            if (!(isValid ()))
            {
                String errorText;
                if (data != null)
                {
                    errorText = "; packet.header.length: " + (int) length + "; data.length: " + data.length;
                } 
                else
                {
                    errorText = "; packet.header.length: " + (int) length + "; data is null";
                } 
                throw new IOException(YahooLogger.getResource("INVALID_YAHOO_PACKET") + errorText);
            } 
            
            // The body is logged as text only when packet logging is on and the body is not empty.
            if (YahooSharedData.isPacketLogging() && data != null && data.length > 0)
            {
                paneLogAttribute.reset();
                paneLogAttribute.append(YahooLogConstants.Attribute_LOGPACKET, new String(data, 0, data.length));
                YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
            }

            // The counter rises only after a successful send; an IOException from the sender is
            // logged as dropped, like the checks above.
            YahooSharedData.getDatagramPacketSender().send(this);
            StatisticsLogger.increment("ImDeviceConnectionPacketCount");

        }
        catch (IOException ie)
        {
            paneLogAttribute.reset();
            appendLogAttributes(YahooLogConstants.Value_Dropped, paneLogAttribute, 0);

            if (ie.getMessage() != null)
            {
                paneLogAttribute.append(YahooLogConstants.Attribute_ERRORMSG, ie.getMessage());
            }
            YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
            paneLogAttribute.reset();
        }
    }

    /**
     * Read from stream, deriving from bytes the contents of the packet.
     * 
     * @param stream
     * @throws IOException
     */
    public void readFromStream(DataInputStream stream) throws IOException
    {
        // The length must already be set from the header, as YahooPacketFactoryBase does before
        // calling this; with length 0 the body keeps whatever it had.
        char expectedLth = getLength();
        if (expectedLth == 0)
        {
            return;
        }

        // The branch below is chosen by comparing the header length with the bytes readable
        // without blocking, rather than by looping until the full length arrives.
        int availableBytes = stream.available();

        // If more bytes are available than the header says, only the expected
        // length is read. If fewer are available, everything is read and the
        // missing count is remembered.
        byte[] inStream;

        // Example: header length 10 with 15 bytes available reads 10 and logs an extended packet
        // with real size 35. With 6 available it reads 6, logs a truncated packet with 26, and
        // sets numberOfBytesLeft to 4. The added 20 equals the header bytes the factory reads: a
        // 4-byte marker, four 2-byte fields, a 4-byte status and a 4-byte session id.
        if (expectedLth < availableBytes)
        {
            inStream = new byte[expectedLth];
            stream.read(inStream);
            this.setData(inStream);

            logTruncated(YahooLogConstants.Value_Extended, availableBytes + 20);
        }
        else if (expectedLth > availableBytes)
        {
            inStream = new byte[availableBytes];
            stream.read(inStream);
            this.setData(inStream);
            logTruncated(YahooLogConstants.Value_Truncated, availableBytes + 20);

            setNumberOfBytesLeft(expectedLth - availableBytes);
        }
        else
        {
            inStream = new byte[expectedLth];
            stream.read(inStream);
            this.setData(inStream);
        }
    }

    /**
     * @return a byte array representing this packet
     * @throws IOException
     */
    public byte[] toByteArray() throws IOException
    {
        // The subclass's writeToStream decides the body, so the array holds the header plus
        // whatever that override appends.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writeToStream(new DataOutputStream(output));
        output.flush();
        return output.toByteArray();
    }

    public void writeToStream(DataOutputStream stream) throws IOException
    {
        // The field order must match the parsing order in YahooPacketFactoryBase.create: marker,
        // version, two skipped bytes, length, opcode, status, then session id.
        stream.write(YAHOO_HEADER);
        stream.writeChar(YahooSharedData.YAHOO_PROTOCOL_VERSION);
        stream.writeChar(0);
        stream.writeChar(length);
        stream.writeChar(opcode);
        stream.writeInt(status);

        // A null session id is replaced and stored, so later getSessionID calls return the four
        // zero bytes.
        if (sessionID == null)
        {
            sessionID = new byte[] {0, 0, 0, 0};
        }
        stream.write(sessionID);
    }

    /**
     * Return the data of this packet
     * @return an array of bytes built from this packet
     */
    public byte[] getData()
    {
        // Never returns null: a missing body becomes the shared empty array and stays assigned.
        if (data == null)
        {
            data = ZeroSizeByteArray;
        }

        return data;
    }

    public void setData(byte[] data)
    {
        // null is stored as the shared empty array, so data is never null after this call.
        if (data == null)
        {
            this.data = ZeroSizeByteArray;
        }
        else
        {
            this.data = data;
        }
    }

    public char getOpcode()
    {
        return opcode;
    }

    public byte[] getSessionID()
    {
        return sessionID;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setSessionID(byte[] sessionID)
    {
        this.sessionID = sessionID;
    }

    public void setOpcode(char opcode)
    {
        this.opcode = opcode;
    }

    public String getDeviceIdentificationString()
    {
        return deviceIdentificationString;
    }

    public void setDeviceIdentificationString(String reciepient)
    {
        this.deviceIdentificationString = reciepient;
    }

    public void setId(int lastID)
    {
        this.id = lastID;
    }

    public int getId()
    {
        return id;
    }

    public char getLength()
    {
        return length;
    }

    public void setLength(char length)
    {
        this.length = length;
    }

    /**
     * Set the body (i.e., data) of this packet to be the aggregation of the arguments.
     * Each key and each value is followed by YAHOO_ARGUMENT_SEPARATOR.
     * 
     * @throws IOException
     */
    protected void createBodyFromArguments() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // With no arguments nothing is written, and the existing data and length are left
        // unchanged.
        if (!arguments.isEmpty())
        {
            int size = arguments.size();
            Argument arg = null;

            // Go through all arguments and create the body
            for (int i = 0; i < size; i++)
            {
                arg = (Argument) arguments.elementAt(i);

                // For example, key 7 with value "ab" appends "7", a separator, "ab" and a
                // separator. The key uses the platform default encoding and the value uses UTF-8.
                baos.write(Integer.toString(arg._key).getBytes());
                baos.write(YAHOO_ARGUMENT_SEPARATOR);

                try
                {
                    baos.write(arg._value.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException uee)
                {
                    // Fall back to the default encoding.
                    baos.write(arg._value.getBytes());
                }

                baos.write(YAHOO_ARGUMENT_SEPARATOR);
            }

            setData(baos.toByteArray());
            // The char cast keeps only the low 16 bits of the size, so length equals the body size
            // only for bodies up to 65535 bytes.
            setLength((char) baos.size());
        }
        baos.close();
    }

    public void setArguments(Vector headers)
    {
        this.arguments = headers;
    }

    public Vector getArguments()
    {
        return this.arguments;
    }

    /**
     * Return the value of the argument having the designated key.
     * 
     * @param key
     * @return a String value of a particular argument determined by a key, or null.
     */
    public String getArgument(int key)
    {
        // With duplicate keys only the first match is found, both here and in setArgument.
        int index = getArgumentIndex(key);
        if (index < 0)
        {
            return null;
        }
        else
        {
            return ((Argument) arguments.elementAt(index))._value;
        }
    }

    /**
     * Returns the index into the vector of arguments matching a key.
     * @param key
     * @return the index or -1
     */
    protected int getArgumentIndex(int key)
    {
        int size = arguments.size();
        for (int i = 0; i < size; i++)
        {
            Argument arg = (Argument) arguments.elementAt(i);
            if (arg._key == key)
            {
                return i;
            }

        }
        return -1;
    }

    /**
     * Set the value for a designated key, or add a new key/value pair to
     * the vector of arguments (e.g., headers).
     * @param key
     * @param value
     */
    public void setArgument(int key, String value)
    {
        int index = getArgumentIndex(key);
        if (index < 0)
        {
            arguments.addElement(new Argument(key, value));
        }
        else
        {
            // A replaced key keeps its position in the vector, so the body built from the
            // arguments keeps the same order.
            arguments.setElementAt(new Argument(key, value), index);
        }
    }

    public void setNoHeader(boolean noHeader)
    {
        this.noHeader = noHeader;
    }

    public boolean hasNoHeader()
    {
        return noHeader;
    }

    public void setNumberOfBytesLeft(int numberOfBytesLeft)
    {
        this.numberOfBytesLeft = numberOfBytesLeft;
    }

    public int getNumberOfBytesLeft()
    {
        return numberOfBytesLeft;
    }

    public void setVersion(char version)
    {
        this.version = version;
    }

    public char getVersion()
    {
        return version;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getLowerLayerId()
    {
        return lowerLayerId;
    }

    public void setLowerLayerId(String lowerLayerId)
    {
        this.lowerLayerId = lowerLayerId;
    }
}
