package net.rim.protocol.iplayer.packet.control;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.shared.service.log.LogService;

/**
 * This class represents the factory of packets. Packet classes and their tag names are
 * registered by tag in packetClasses and packetTagNames, indexed through tagIndex.
 * 
 */
public class PacketFactory implements
        net.rim.protocol.iplayer.packet.PacketFactory {
    /**
     * A map of tags to packet classes that must be created by the factory
     * 
     */
    private static HashMap packetClasses;

    /** A map of tags to mnemonic names of the packets */
    private static HashMap packetTagNames;

    /**
     * a collection containing Integer objects which are indexed by tags for identifying a
     * specified packet class
     */
    private static ArrayList tagIndex;

    /**
     * flow Control timeout value
     */
    static short flowControlTimeout = 10 * 60;

    /**
     * This is a static initializer. It calls an internal static method that performs the
     * registration of the set of packets supported by this server
     */
    static {
        registerAll();
    }

    /**
     * Creates a new instance of IPLayerPacket from a specified packet.
     * 
     * @param packet
     *            - a packet PacketFactory use to create received packet
     * @return packet the packet that the factory use to create received packet
     * @throws IOException
     *             - if it encounters a problem constructing the packet object from the
     *             specified packet
     */
    @Override
    public IPLayerPacket create(IPLayerPacket packet) throws IOException {
        try {
            // The packet's tag must lie within tagIndex and be registered. Every failure,
            // including the not-defined one raised just below, is rewrapped as an IOException
            // whose message starts with the inner exception's class name.
            Class cls = (Class) packetClasses.get(tagIndex.get(packet.getTag()));
            if (null != cls) {
                IPLayerPacket newPacket = (IPLayerPacket) cls.newInstance();
                // Carries the generic packet's fields over into an instance of the registered
                // subclass.
                newPacket.copy(packet);
                return newPacket;
            } else {
                throw new IOException(LogHelper
                        .getResource("NO_PACKET_DEFINED")
                        + " <"
                        + packet.getTag()
                        + ">  ");
            }
        } catch (Throwable t) {
            throw new IOException(t.toString());
        }
    }

    // Parse the header packet and instantiate an object which
    // provides behavior associated to a specific packet subclass
    @Override
    public IPLayerPacket create(DataInputStream dis) throws IOException {
        try {
            // Header layout: a 4-byte connection id, a 1-byte sequence number, a 1-byte tag, a
            // 2-byte flow-control timeout, one skipped byte, then a 1-byte capabilities field, 10
            // bytes in all before the body.
            int connId = dis.readInt();
            int seqRemote = (dis.readUnsignedByte());
            // Read unsigned, so tags 0 to 255 index tagIndex directly. A tag past the list's end
            // throws and becomes an IOException; a null slot gives the not-defined IOException.
            int tag = (dis.readUnsignedByte());
            short ppp = dis.readShort();
            dis.skipBytes(1);
            byte flowControl = dis.readByte();
            Class cls = (Class) packetClasses.get(tagIndex.get(tag));
            if (null != cls) {
                IPLayerPacket packet = (IPLayerPacket) cls.newInstance();
                packet.setConnectionId(connId);
                packet.setSequenceNumber(seqRemote);
                packet.setFlowControlTimeout(ppp);
                // The body is read before the capabilities are set. For a DataPacket it consumes
                // everything left in the stream.
                packet.readFromStream(dis);
                packet.setIPPPCapabilities(flowControl);
                return packet;
            } else {
                throw new IOException(LogHelper
                        .getResource("NO_PACKET_DEFINED")
                        + " <"
                        + tag
                        + ">  ");
            }
        } catch (EOFException e) {
            // End of stream is rethrown unchanged, ahead of the IOException catch it would
            // otherwise match.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t.toString());
        }
    }

    /**
     * The registerPacket(...) method is a helper used to update the internal data
     * structures which will be used by the factory when reading subsequent packets from
     * the input stream.
     * 
     * @param packetClass
     *            - the class of the packet being registered
     */
    private static void registerPacket(Class packetClass) {
        try {
            IPLayerPacket packet = (IPLayerPacket) packetClass.newInstance();
            int index = packet.getTag();
            int size = tagIndex.size();
            // Same padding as ProtocolFactory.registerByTag: tag 5 grows an empty list to six
            // slots, and slot 5 then holds Integer 5.
            index++;
            if (size < index) {
                int diff = index - size;
                tagIndex.ensureCapacity(index);
                for (int i = 0; i < diff; i++) {
                    tagIndex.add(null);
                }
            }
            index--;
            tagIndex.set(index, new Integer(index));
            packetClasses.put(tagIndex.get(index), packetClass);
            // The tag name is stored under the same Integer key as the class.
            packetTagNames.put(tagIndex.get(index), packet.getTagName());
        } catch (Throwable t) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    /**
     * The registerAll() methods calls the registerPacket(...) method in order to
     * register the set of packets which are supported in the current implementation of
     * the server
     */
    private static void registerAll() {
        packetClasses = new HashMap();
        packetTagNames = new HashMap();
        tagIndex = new ArrayList();
        // Registration order does not matter; each class lands at its own tag, and one that fails
        // to instantiate is logged and left out.
        registerPacket(ConnectionRequestPacket.class);
        registerPacket(DataPacket.class);
        registerPacket(DisconnectOrderPacket.class);
        registerPacket(FlowControlPacket.class);
        registerPacket(NotifyRequestPacket.class);
        registerPacket(ErrorPacket.class);
    }
}
