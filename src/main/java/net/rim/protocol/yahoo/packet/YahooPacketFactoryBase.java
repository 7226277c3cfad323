/*
 * Shared parsing for packet factories; subclasses only map an opcode to a packet class and name a
 * default class. create(DataInputStream) reads a 4-byte marker. If the marker matches
 * YAHOO_HEADER, it parses the remaining header fields, instantiates the class for the opcode or
 * the default class, fills it from the header and lets it read its own body. Otherwise it wraps
 * all available bytes, unparsed, in a default packet flagged as headerless. All errors surface as
 * IOException.
 */
package net.rim.protocol.yahoo.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import net.rim.device.apps.internal.qm.yahoo.MessageConstants;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * A base class for all packet factories, i.e., those that translate a stream of bytes into a packet.
 * 
 * @see YahooPacketFactoryInterface
 */
public abstract class YahooPacketFactoryBase implements MessageConstants, YahooPacketFactoryInterface
{
    /**
     * Creates a packet from an array of bytes.
     */
    public YahooPacket create(byte data[]) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return create(new DataInputStream(bais));
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacketFactoryInterface#create(int)
     */
    public YahooPacket create(int op) throws IOException
    {
        try
        {
            // Unknown opcodes fall back to the default class. Reflection failures, including a
            // null default class, become an IOException carrying the original message.
            Class type = getPacketClass(op);

            if (type == null)
            {
                type = createDefaultPacketClass();
            } 

            return (YahooPacket) type.newInstance();
        }
        catch (Throwable th)
        {
            throw new IOException(th.getMessage());
        }
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacketFactoryInterface#create(java.io.DataInputStream)
     */
    public YahooPacket create(DataInputStream is) throws IOException
    {
        try
        {
            byte[] headerBuf = new byte[4];
            // readFully throws EOFException if fewer than 4 bytes remain, and the catch below
            // rethrows that exception as it is.
            is.readFully(headerBuf);

            // this packet must not have a Yahoo Header! Therefore, treat as raw data from device
            if (!Arrays.equals(headerBuf, YAHOO_HEADER))
            {
                // The rest of a raw packet is whatever available() reports. The 4 bytes already
                // read are put back in front, so the length is len + 4; for example, 96 remaining
                // bytes give a length of 100.
                int len = is.available();
                byte[] data = new byte[len];
                is.readFully(data);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(headerBuf);
                baos.write(data);

                YahooPacket p = (YahooPacket) createDefaultPacketClass().newInstance();
                p.setData(baos.toByteArray());
                p.setLength((char) (len + 4));
                p.setNoHeader(true);

                if (YahooSharedData.isPacketLogging())
                {
                    PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
                    paneLogAttribute.append(YahooLogConstants.Attribute_DEVICEPIN, p.getDeviceIdentificationString());
                    paneLogAttribute.append(YahooLogConstants.Value_NoHeader, len + 4);
                    paneLogAttribute.append(YahooLogConstants.Attribute_LOGPACKET, baos.toString());
                    YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
                }
                else
                {
                    p.logTruncated(YahooLogConstants.Value_NoHeader, len + 4);
                }

                return p;
            } 

            // These reads mirror YahooPacket.writeToStream; the two skipped bytes are the zero
            // char written there.
            char version = is.readChar();

            is.skipBytes(2); //of packet

            char length = is.readChar();

            // readChar yields an unsigned value from 0 to 65535, which is used as the lookup key
            // for the packet class.
            int op = is.readChar();

            int status = is.readInt();

            byte sessionID[] = new byte[4];
            is.readFully(sessionID);

            Class className = getPacketClass(op);
            if (className == null)
            {
                className = createDefaultPacketClass();
            }

            // This is reached only when the subclass also returns no default class.
            if (className == null)
            {
                throw new IOException(YahooLogger.getResource("NO_PACKET_DEFINED")
                    + " <" + (char) op + ">  ");
            } 

            YahooPacket packet = (YahooPacket) className.newInstance();

            // Length must be set before readFromStream, which uses it to decide how many body
            // bytes to read.
            packet.setLength(length);
            packet.setOpcode((char) op);
            packet.setStatus(status);
            packet.setSessionID(sessionID);
            packet.setVersion(version);
            packet.readFromStream(is);
            return packet;
        }
        catch (EOFException eofe)
        {
            //probably a disconnected stream            
            throw eofe;
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Throwable th)
        {
            throw new IOException(th.toString());
        }
    }

    /**
     * Returns the class used for unknown opcodes and headerless data; callers turn a null result
     * into an IOException.
     */
    protected abstract Class createDefaultPacketClass();

    /**
     * Returns the packet class for an opcode, or null so that callers fall back to the default
     * class.
     */
    protected abstract Class getPacketClass(int op);

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacketFactoryInterface#createDefaultPacket()
     */
    public YahooPacket createDefaultPacket() throws IOException
    {
        try
        {
            Class className = createDefaultPacketClass();

            if (className == null)
            {
                throw new IOException(YahooLogger.getResource("NO_PACKET_DEFINED"));
            } 

            return (YahooPacket) className.newInstance();
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Throwable th)
        {
            throw new IOException(th.getMessage());
        }

    }

}
