/*
 * Static entry point that picks the packet factory for the configured protocol version and
 * delegates to it. The first call to any public operation reads the version from the
 * YHO.packet.version property, defaulting to 11, and registers PacketRegistry's class under it.
 * Later calls look that class up by version and create a new factory for each call. Lookup and
 * instantiation failures reach callers as IOException.
 */
package net.rim.ippp.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.service.common.KindIndex;
import net.rim.ippp.digest.sha1.PacketRegistry;
import net.rim.ippp.proxy.service.im.yahoo.util.LogHelper;

public class PacketDispatcher
{
    /**
     * Null until first use, and its being non-null is the only sign that initialisation has run.
     */
    private static KindIndex registry;

    /**
     * Lookup key into the registry; it is replaced from the property only while the registry is
     * unset, and after that its current value is used as it stands.
     */
    public static int version = 11;

    public static BasePacket parsePacket(byte[] data) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        return readPacket(dis);
    }

    public static BasePacket createPacket(int opcode) throws IOException
    {
        if (registry == null)
        {
            version = RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
            initRegistry();
        }
        try
        {
            // A null result means no class for this version, while an IndexOutOfBoundsException
            // from lookup is reported below as an unsupported version.
            Class clazz = (Class) registry.lookup(version);
            if (clazz == null)
            {
                throw new IOException(LogHelper.decodeText("PACKET_FACTORY_NOT_FOUND_1") + " [" + version + "] " + LogHelper.decodeText("PACKET_FACTORY_NOT_FOUND_2"));
            }
            // A new factory is made on each call, so no factory instance state carries over
            // between calls.
            PacketFactory factory = (PacketFactory) clazz.newInstance();
            return factory.createPacket(opcode);
        }
        catch (IndexOutOfBoundsException iooe)
        {
            throw new IOException(LogHelper.decodeText("PACKET_VERSION_NOT_SUPPORTED_1") + " [" + version + "] " + LogHelper.decodeText("PACKET_VERSION_NOT_SUPPORTED_2"));
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Throwable t)
        {
            throw new IOException(t.toString());
        }
    }

    public static BasePacket readPacket(DataInputStream dis) throws IOException
    {
        if (registry == null)
        {
            version = RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
            initRegistry();
        }
        try
        {
            Class clazz = (Class) registry.lookup(version);
            if (clazz == null)
            {
                throw new IOException(LogHelper.decodeText("PACKET_FACTORY_NOT_FOUND_1") + " [" + version + "] " + LogHelper.decodeText("PACKET_FACTORY_NOT_FOUND_2"));
            }
            PacketFactory factory = (PacketFactory) clazz.newInstance();
            return factory.readPacket(dis);
        }
        catch (IndexOutOfBoundsException iooe)
        {
            throw new IOException(LogHelper.decodeText("PACKET_VERSION_NOT_SUPPORTED_1") + " [" + version + "] " + LogHelper.decodeText("PACKET_VERSION_NOT_SUPPORTED_2"));
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Throwable t)
        {
            throw new IOException(t.toString());
        }
    }

    public static BasePacket createDefaultPacket() throws IOException
    {
        if (registry == null)
        {
            version = RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
            initRegistry();
        }
        try
        {
            Class clazz = (Class) registry.lookup(version);
            if (clazz == null)
            {
                throw new IOException(LogHelper.decodeText("PACKET_FACTORY_NOT_FOUND_1") + " [" + version + "] " + LogHelper.decodeText("PACKET_FACTORY_NOT_FOUND_2"));
            }
            PacketFactory factory = (PacketFactory) clazz.newInstance();
            // Unlike the other two methods, an IndexOutOfBoundsException here gets no version
            // message and is wrapped by the generic branch using toString.
            return factory.createDefaultPacket();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new IOException(t.toString());
        }
    }

    private static synchronized void initRegistry()
    {
        try
        {
            // registry is assigned before register runs, so if registration throws, the failure is
            // only logged and later calls do not retry initialisation.
            registry = new KindIndex();
            registry.register(version, (new PacketRegistry()).getClass());
        }
        catch (Throwable t)
        {
            LogHelper.logException(1, t);
        }
    }
}
