/*
 * Decodes framed packets and creates packet instances for a concrete factory, which supplies the
 * opcode-to-class mapping and a default class. readPacket checks a 4-byte signature. Framed input
 * has its header values copied into an instance of the mapped class before that instance reads the
 * body. Unframed input is wrapped whole into a default packet marked as coming from the server.
 * Each method turns non-IO failures into IOException.
 */
package net.rim.ippp.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import net.rim.ippp.proxy.codec.ProtocolConstants2;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.proxy.service.im.yahoo.util.LogAttributeKeys;
import net.rim.ippp.proxy.service.im.yahoo.util.LogHelper;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class BasePacketFactory implements ProtocolConstants2, PacketFactory
{
    public BasePacket parsePacket(byte[] data) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        return readPacket(dis);
    }

    public BasePacket createPacket(int opcode) throws IOException
    {
        try
        {
            // An unmapped opcode falls back to the default class; if that is null too, the
            // resulting NullPointerException is reported as an IOException.
            Class clazz = getPacketClass(opcode);
            if (clazz == null)
            {
                clazz = getDefaultClass();
            }
            return (BasePacket) clazz.newInstance();
        }
        catch (Throwable t)
        {
            throw new IOException(t.getMessage());
        }
    }

    public BasePacket readPacket(DataInputStream dis) throws IOException
    {
        try
        {
            // After the 4 signature bytes come a 2-byte packet id, 2 skipped bytes, a 2-byte
            // length, a 2-byte opcode, 4-byte flags and a 4-byte header, 20 bytes in all before
            // the body.
            byte[] p = new byte[4];
            dis.readFully(p);
            if (Arrays.equals(p, SIGNATURE))
            {
                char packetId = dis.readChar();
                dis.skipBytes(2);
                char length = dis.readChar();
                char opcode = dis.readChar();
                int flags = dis.readInt();
                byte[] header = new byte[4];
                dis.read(header);
                Class clazz = getPacketClass(opcode);
                if (clazz == null)
                {
                    clazz = getDefaultClass();
                }
                if (clazz != null)
                {
                    BasePacket packet = (BasePacket) clazz.newInstance();
                    packet.setLength(length);
                    packet.setOpcode(opcode);
                    packet.setFlags(flags);
                    packet.setHeader(header);
                    packet.setPacketId(packetId);
                    packet.readFrom(dis);
                    packet.parseFields();
                    return packet;
                }
                else
                {
                    // Reached only when both the opcode mapping and the default class give null.
                    throw new IOException(LogHelper.decodeText("NO_PACKET_DEFINED") + " <" + opcode + ">  ");
                }
            }
            else
            {
                // For unframed input from parsePacket's ByteArrayInputStream, available() is
                // exactly the remaining byte count. A 10-byte message gives 6 here and a stored
                // length of 10 once the 4 already-read bytes are put back in front.
                int length = dis.available();
                byte[] data2 = new byte[length];
                dis.readFully(data2);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(p);
                baos.write(data2);
                BasePacket packet = (BasePacket) getDefaultClass().newInstance();
                packet.setData(baos.toByteArray());
                // The sum is cast to char, so lengths above 65535 wrap.
                packet.setLength((char) (length + 4));
                packet.setFromServer(true);
                if (YahooSharedData.isVerbose())
                {
                    PaneLogAttribute logAttributes = new PaneLogAttribute();
                    logAttributes.add(LogAttributeKeys.devicePinKey, packet.getSessionKey());
                    logAttributes.append(LogAttributeKeys.noHeaderPacketKey, length + 4);
                    logAttributes.append(LogAttributeKeys.logPacketKey, baos.toString());
                    LogHelper.logAttribute(4, logAttributes);
                }
                else
                {
                    packet.logPacket(LogAttributeKeys.noHeaderPacketKey, length + 4);
                }
                return packet;
            }
        }
        catch (EOFException eofe)
        {
            // EOFException and other IOExceptions pass through unchanged so callers can tell end
            // of stream apart; input shorter than 4 bytes ends here from readFully.
            throw eofe;
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Throwable t)
        {
            // Other failures, such as instantiation or cast errors, are wrapped with toString so
            // the exception class name is kept.
            throw new IOException(t.toString());
        }
    }

    public abstract Class getDefaultClass();

    /**
     * Returns null for an opcode without a dedicated class, which makes callers fall back to
     * getDefaultClass.
     */
    public abstract Class getPacketClass(int opcode);

    public BasePacket createDefaultPacket() throws IOException
    {
        try
        {
            Class clazz = getDefaultClass();
            if (clazz != null)
            {
                return (BasePacket) clazz.newInstance();
            }
            else
            {
                throw new IOException(LogHelper.decodeText("NO_PACKET_DEFINED"));
            }
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Throwable t)
        {
            throw new IOException(t.getMessage());
        }
    }
}
