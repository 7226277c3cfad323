/*
 * Turns a protocol version number into a PacketFactory class and hands reading or copying of a
 * packet to a fresh instance of that class. The registry is built lazily on the first create call.
 * Integer keys are stored in versionKeys at the index equal to their version, and classesByVersion
 * maps those keys to factory classes. Only version 16 (0x10) is registered, to PacketFactoryV10. A
 * version with no entry, or one beyond the list's end, becomes an IOException. Any other failure
 * is wrapped as an IOException carrying its toString.
 */
package net.rim.protocol.iplayer.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.ippp.impl.service.core.lowerlayer.logging.AppLog;
import net.rim.ippp.impl.service.core.lowerlayer.packet.PacketFactory;
import net.rim.ippp.impl.service.core.lowerlayer.packet.v10.PacketFactoryV10;

public class IPLayerPacketFactory
{
    public static IPLayerPacket create(byte[] packetBytes) throws IOException
    {
        // Convenience path: wraps the bytes so the version byte is read first by the stream
        // overload.
        ByteArrayInputStream bis = new ByteArrayInputStream( packetBytes );
        DataInputStream dis = new DataInputStream( bis );
        return create( dis );
    }

    public static IPLayerPacket create(IPLayerPacket packet) throws IOException
    {
        try
        {
            // Initialisation is guarded by the class lock on this path.
            synchronized( IPLayerPacketFactory.class )
            {
                if( classesByVersion == null )
                {
                    loadFactoryClasses();
                }
            }
            // A byte version is signed, so a negative value indexes out of range and is reported
            // as unsupported. Versions 0 to 15 find a null key, and the map lookup then returns
            // null.
            Class factoryCls = (Class) classesByVersion.get( versionKeys.get( packet.getVersion() ) );
            if( factoryCls == null )
            {
                // We need the factory for a protocol we don't supply.
                throw new IOException( AppLog.getResource( "PACKET_FACTORY_NOT_FOUND_1" ) + " [" + packet.getVersion() + "] " + AppLog.getResource( "PACKET_FACTORY_NOT_FOUND_2" ) );
            }

            return ((PacketFactory)factoryCls.newInstance()).copyPacket(packet);
        }
        catch( IndexOutOfBoundsException e )
        {
            throw new IOException( AppLog.getResource( "PACKET_VERSION_NOT_SUPPORTED_1" ) + " [" + packet.getVersion() + "] " + AppLog.getResource( "PACKET_VERSION_NOT_SUPPORTED_2" ) );
        }
        catch( IOException e )
        {
            // Rethrown as is so the Throwable handler below does not rewrap an IOException already
            // carrying a localised message.
            throw e;
        }
        catch( Throwable t )
        {
            throw new IOException( t.toString() );
        }
    }

    public static IPLayerPacket create(DataInputStream dis) throws IOException
    {
        int version;

        // Lazy initialisation here is not done under the class lock.
        if( classesByVersion == null )
        {
            loadFactoryClasses();
        }

        // Consumes the version byte, 0 to 255, so the chosen factory's readPacket starts at the
        // byte after it. For example, 0x10 gives index 16, which resolves to PacketFactoryV10.
        version = dis.readUnsignedByte();

        try
        {

            // Any version above 16 falls outside versionKeys and lands in the
            // IndexOutOfBoundsException handler.
            Class factoryCls = (Class) classesByVersion.get( versionKeys.get( version ) );
            if( factoryCls == null )
            {
                // We need the factory for a protocol we don't supply.
                throw new IOException( AppLog.getResource( "PACKET_FACTORY_NOT_FOUND_1" ) + " [" + version + "] " + AppLog.getResource( "PACKET_FACTORY_NOT_FOUND_2" ) );
            }

            return ((PacketFactory)factoryCls.newInstance()).readPacket(dis);
        }
        catch( IndexOutOfBoundsException e )
        {
            throw new IOException( AppLog.getResource( "PACKET_VERSION_NOT_SUPPORTED_1" ) + " [" + version + "] " + AppLog.getResource( "PACKET_VERSION_NOT_SUPPORTED_2" ) );
        }
        catch( IOException e )
        {
            throw e;
        }
        catch( Throwable t )
        {
            throw new IOException( t.toString() );
        }
    }

    // Registers the packet factory class under the given version number.
    private static void loadFactory(int versionNumber, Class packetClass)
    {
        // Pads the list with nulls until the version is a valid index. From an empty list, version
        // 16 adds 17 nulls, and index 16 is then set.
        int size = versionKeys.size();
        if(size < (versionNumber + 1))
        {
            int difference = (versionNumber + 1) - size;
            versionKeys.ensureCapacity(versionNumber + 1);
            for( int idx = 0; idx < difference; idx++ )
                versionKeys.add(null);
        }

        int keyIndex = versionNumber;
        // The key stored in the list is the same Integer instance used as the map key, so later
        // get calls resolve through its equals and hashCode.
        versionKeys.set(keyIndex, new Integer(keyIndex));
        classesByVersion.put(versionKeys.get(keyIndex), packetClass);
    }

    // On initial factory call, populate the classesByVersion map with corresponding packet factories.
    private static void loadFactoryClasses()
    {
        try
        {
            classesByVersion = new HashMap();
            versionKeys = new ArrayList();

            // A PacketFactoryV10 is instantiated only to obtain its Class. Any failure is logged
            // and swallowed, leaving whatever maps were created.
            loadFactory(16, new PacketFactoryV10().getClass());
        }
        catch( Throwable th )
        {
            AppLog.logStackTraceOfThrowable( 1, th );
        }
    }

    /**
     * Null until the first create call triggers loadFactoryClasses.
     */
    private static HashMap classesByVersion;
    private static ArrayList versionKeys;
}
