/*
 * Turns bytes, a stream or an opcode into a packet by delegating to a per-version factory class.
 * On first use, the packet version is read from the YHO.packet.version property, default 11, and
 * loadFactoryClasses registers the OpcodeRegistry class under that version only. Every call then
 * instantiates a fresh factory from the table and forwards to it. All failures reach callers as
 * IOException: IOExceptions pass through unchanged and other throwables are wrapped using their
 * toString.
 */
package net.rim.protocol.yahoo.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.ippp.server.impl.gateway.yahoo.packet.messenger.OpcodeRegistry;
import net.rim.utility.IntHashtable;
import net.rim.shared.service.log.LogService;

/**
 * Creates the instance of the Packet
 */
public class YahooPacketFactory
{

    /**
     * Maps a packet version to a factory class; it holds at most one entry, for the version read
     * at first use.
     */
    private static IntHashtable factoryClasses;

    /**
     * This is overwritten from the property only when the table is first built, so later property
     * changes have no effect.
     */
    static int version = 11;

    public static YahooPacket create(byte data[]) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return YahooPacketFactory.create(new DataInputStream(bais));
    }

    public static YahooPacket create(int opcode) throws IOException
    {
        //the factoryClasses lookup table could be created upon startup
        //if that's too much overhead
        if (factoryClasses == null)
        {
            version =
                RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
            loadFactoryClasses();
        } 
        try
        {
            // After a successful load, version always matches the single registered key, so null
            // here means loading failed and left the table empty.
            Class factoryClass = (Class) factoryClasses.get(version);

            if (factoryClass == null)
            {
                throw new IOException(YahooLogger
                    .getResource("PACKET_FACTORY_NOT_FOUND_1")
                    + " [" + version + "] " + 
                    (YahooLogger.getResource("PACKET_FACTORY_NOT_FOUND_2")));
            }

            // A new factory is made on every call. The registered class needs a public no-argument
            // constructor and must implement YahooPacketFactoryInterface; otherwise the error is
            // wrapped below.
            YahooPacketFactoryInterface factory = (YahooPacketFactoryInterface) factoryClass.newInstance();

            return factory.create(opcode);
        }
        catch (IndexOutOfBoundsException iobe)
        {
            // An IndexOutOfBoundsException is reported with the version-not-supported message
            // instead of its own text.
            throw new IOException(YahooLogger.getResource("PACKET_VERSION_NOT_SUPPORTED_1") 
                + " [" + version + "] " + YahooLogger.getResource("PACKET_VERSION_NOT_SUPPORTED_2"));
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        catch (Throwable th)
        {
            // Wrapping with toString keeps the exception class name in the message even when
            // getMessage is null.
            throw new IOException(th.toString());
        }
    }

    /**
     * Creates the packet using the factory for the configured packet version.
     * @param is
     * @return The Packet
     */
    public static YahooPacket create(DataInputStream is) throws IOException
    {
        //the factoryClasses lookup table could be created upon startup
        //if that's too much overhead
        if (factoryClasses == null)
        {
            version =
                RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
            loadFactoryClasses();
        } 

        try
        {
            Class factoryClass = (Class) factoryClasses.get(version);

            if (factoryClass == null)
            {
                throw new IOException(YahooLogger
                    .getResource("PACKET_FACTORY_NOT_FOUND_1")
                    + " [" + version + "] " + 
                    YahooLogger.getResource("PACKET_FACTORY_NOT_FOUND_2"));
            }

            YahooPacketFactoryInterface factory = (YahooPacketFactoryInterface) factoryClass.newInstance();

            return factory.create(is);
        }
        catch (IndexOutOfBoundsException iobe)
        {
            throw new IOException(YahooLogger.getResource("PACKET_VERSION_NOT_SUPPORTED_1") 
                + " [" + 
                version + "] " + 
                YahooLogger.getResource("PACKET_VERSION_NOT_SUPPORTED_2"));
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
     * Used when sending to prepare an empty packet.
     * @return The Packet
     */
    public static YahooPacket createDefaultPacket() throws IOException
    {
        //the factoryClasses lookup table could be created upon startup
        //if that's too much overhead
        if (factoryClasses == null)
        {
            version =
                RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
            loadFactoryClasses();
        } 

        try
        {
            Class factoryClass = (Class) factoryClasses.get(version);

            if (factoryClass == null)
            {
                throw new IOException(YahooLogger
                    .getResource("PACKET_FACTORY_NOT_FOUND_1")
                    + " [" + version + "] " + 
                    YahooLogger.getResource("PACKET_FACTORY_NOT_FOUND_2"));
            }

            YahooPacketFactoryInterface factory = (YahooPacketFactoryInterface) factoryClass.newInstance();

            return factory.createDefaultPacket();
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

    private synchronized static void loadFactoryClasses()
    {
        try
        {
            // The table is assigned before the registry is instantiated, so if instantiation fails
            // the table stays empty. Later calls then report the factory as not found instead of
            // retrying the load.
            factoryClasses = new IntHashtable();
            // Only the class object is kept; the OpcodeRegistry instance created to obtain it is
            // discarded.
            factoryClasses.put(version, new OpcodeRegistry().getClass());
        }
        catch (Throwable th)
        {
            YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, th);
        }
    }
}
