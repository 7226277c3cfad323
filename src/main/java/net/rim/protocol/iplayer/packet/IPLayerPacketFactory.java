package net.rim.protocol.iplayer.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * The IP Layer packet factory. This is a static class.
 */
public class IPLayerPacketFactory {

    /** The factory Map */
    private static HashMap factoryClasses;

    /** Array of keys for the various versions */
    private static ArrayList versionKeys;

    /**
     * Creates a packet based on the byte data.
     * 
     * @param data the bytes containing the packet data
     * @return an IPLayerPacket of a Class that is based on the IP Layer version
     * @exception IOException an exception in case there is a problem with the
     *            stream
     */
    public static IPLayerPacket create(final byte[] data) throws IOException {
        // The first byte of data must be the version.
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bais);
        return create(dis);
    }

    /**
     * The lookup index comes from a byte, so versions above 127 read as negative and end up as
     * "not supported". Versions below 16 hit a null key and give "factory not found". Only version
     * 16 resolves.
     */
    public static IPLayerPacket create(final IPLayerPacket packet) throws IOException {
        try {

            Class packetFactoryClass;

            // Loading runs under the class lock here, so concurrent first calls load once.
            synchronized (IPLayerPacketFactory.class) {
                if (factoryClasses == null) {
                    loadFactoryClasses();
                }
            }
            packetFactoryClass = (Class) factoryClasses.get(versionKeys.get(packet.getVersion()));

            // Make sure the factory is loaded
            if (packetFactoryClass == null) {
                throw new IOException(LogHelper.getResource("PACKET_FACTORY_NOT_FOUND_1") + " [" + packet.getVersion()
                        + "] " + LogHelper.getResource("PACKET_FACTORY_NOT_FOUND_2"));
            }
            // A new factory instance is made per packet, which needs an accessible no-argument
            // constructor.
            final PacketFactory pf = (PacketFactory) packetFactoryClass.newInstance();
            final IPLayerPacket iplp = pf.create(packet);
            return iplp;
        } catch (final IndexOutOfBoundsException e) {
            throw new IOException(LogHelper.getResource("PACKET_VERSION_NOT_SUPPORTED_1") + " [" + packet.getVersion()
                    + "] " + LogHelper.getResource("PACKET_VERSION_NOT_SUPPORTED_2"));
        } catch (final IOException ioe) {
            // Rethrown as it is, so the Throwable branch below does not wrap it.
            throw ioe;
        } catch (final Throwable t) {
            // Other failures, such as an instantiation error or a failed cast, keep only their
            // toString text.
            throw new IOException(t.toString());
        }
    }

    /**
     * Creates a packet based on the stream data. Reads one byte, which
     * specifies the version.
     * 
     * @param iplbis the stream containing the packet data NOTE: code outside
     *            this method may also first read from the input stream before
     *            passing it to this method. If you need to add new subclasses
     *            then make sure they don't read the same data as this method
     *            does as anomalies will occur.
     * @return an IPLayerPacket of a Class that is based on the IP Layer version
     * @exception IOException an exception in case there is a problem with the
     *            stream
     */
    public static IPLayerPacket create(final DataInputStream iplbis) throws IOException {
        // If the factory classes haven't been loaded then do so
        if (factoryClasses == null) {
            loadFactoryClasses();
        }

        // Get the version. We only need to look in the current byte since the
        // version
        // is supposed to start with all packets.
        final int version = iplbis.readUnsignedByte();

        /* look up the factory. */
        try {
            // The version was read unsigned, 0 to 255, before this try. A failed read, such as
            // EOFException, therefore propagates unwrapped. Versions above 16 are out of range and
            // reported as not supported.
            final Class packetFactoryClass = (Class) factoryClasses.get(versionKeys.get(version));

            // Make sure the factory is loaded
            if (packetFactoryClass == null) {
                throw new IOException(LogHelper.getResource("PACKET_FACTORY_NOT_FOUND_1") + " [" + version + "] "
                        + LogHelper.getResource("PACKET_FACTORY_NOT_FOUND_2"));
            }

            final PacketFactory pf = (PacketFactory) packetFactoryClass.newInstance();
            /* let it create the packet. */
            final IPLayerPacket iplp = pf.create(iplbis);
            return iplp;

        } catch (final IndexOutOfBoundsException e) {
            // If the version isn't supported we won't find an entry in the
            // keys
            // array
            throw new IOException(LogHelper.getResource("PACKET_VERSION_NOT_SUPPORTED_1") + " [" + version + "] "
                    + LogHelper.getResource("PACKET_VERSION_NOT_SUPPORTED_2"));
        } catch (final IOException ioe) {
            throw ioe;
        } catch (final Throwable t) {
            throw new IOException(t.toString());
        }
    }

    /**
     * Loads an IP Layer packet factory based on the specified version number
     * and PacketFactory class.
     * 
     * @param version the version number to load the PacketFactory for
     * @param factoryClass the class to load
     */
    private static void loadFactory(final int version, final Class factoryClass) {
        // Ensure there are enough elements in the keys array
        final int arraySize = versionKeys.size();
        // Pads the list with nulls up to the version's index. Example: an empty list and version
        // 16 add 17 entries, with indices 0 to 15 left null.
        if (arraySize < version + 1) {
            final int entriesToAdd = (version + 1) - arraySize;

            // Capacity is faster than increasing one by one
            versionKeys.ensureCapacity(version + 1);

            for (int i = 0; i < entriesToAdd; i++) {
                versionKeys.add(null);
            }
        }

        // The key is stored at the index of its version
        versionKeys.set(version, new Integer(version));
        // The map is keyed by the Integer stored at the version's index, and lookups go through
        // that list entry.
        factoryClasses.put(versionKeys.get(version), factoryClass);
    }

    /**
     * Loads all PacketFactory classes.
     */
    private static void loadFactoryClasses() {
        // A failure is logged and not rethrown. The maps stay assigned, so loading is not retried
        // and lookups then fail as unsupported or not found.
        try {
            // Both collections must exist before loadFactory, which writes into them.
            factoryClasses = new HashMap();
            versionKeys = new ArrayList();

            // Load the factories into the map
            loadFactory(16, net.rim.protocol.iplayer.packet.control.PacketFactory.class);
        } catch (final Throwable t) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }
}
