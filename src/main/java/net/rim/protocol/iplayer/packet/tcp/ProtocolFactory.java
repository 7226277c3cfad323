package net.rim.protocol.iplayer.packet.tcp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * This class represents the factory of network protocols. Protocol classes are
 * registered by tag in classesByTag (indexed through tagIndex) and by handler name in
 * classesByName.
 * 
 */
public class ProtocolFactory {
    /**
     * contains a map of protocol classes that can be instantiated on the basis of
     * protocol tag
     */
    private static HashMap classesByTag;

    /**
     * contains a map of protocol classes that can be instantiated on the basis of
     * handler name
     */
    private static HashMap classesByName;

    /**
     * a collection containing tags which are indexed by other tags which identify a
     * specific protocol
     */

    private static ArrayList tagIndex;

    /**
     * This is a static initializer. It calls an internal static method that performs the
     * registration of the definition of the set of protocols supported by this server.
     */
    static {
        // Runs once when the class loads. A class that fails to register is logged and skipped, so
        // its tag or name then cannot be resolved.
        registerAll();
    }

    /**
     * This method creates a new instance of PacketProtocol from the byte array.
     * 
     * @param arrayBytes
     *            - the array of bytes from which the method must construct the
     *            <PacketProtocol> object
     * @return PacketProtocol object created
     * @throws IOException
     *             - if it encounters a problem constructing the <PacketProtocol> object
     *             from the byte array
     */

    public static PacketProtocol fromBytes(byte[] arrayBytes) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(arrayBytes);
        DataInputStream dis = new DataInputStream(bis);
        // Bytes left after the protocol's own fields are ignored.
        return read(dis);
    }

    /**
     * Creates a new instance of Packet-Protocol from a specified tag.
     * 
     * @param tageID
     *            - the tag used to identify the protocol type
     * @return PacketProtocol the <PacketProtocol> object created on the basis of
     *         specified tag
     * @throws IOException
     *             - if it encounters a problem constructing the protocol object from the
     *             specified tag
     */
    public static PacketProtocol fromTag(int tageID) throws IOException {
        byte[] tagArray = new byte[1];
        // Only the low 8 bits of the tag are kept, so 17 becomes byte 0x11. No fields follow, so
        // the created class's readFromStream starts on an empty stream.
        tagArray[0] = (byte) tageID;
        return fromBytes(tagArray);
    }

    /**
     * Reads a protocol from the stream.
     * 
     * @param dis
     *            - InputStream to read from
     * @return PacketProtocol the protocol read
     * @throws IOException
     *             - may occurs while reading from socket
     */
    public static PacketProtocol read(DataInputStream dis) throws IOException {
        return readProtocol(dis, null);
    }

    /**
     * Reads a protocol, preferring the class registered for the handler name when that
     * name ends with NIO.
     * 
     * @param dis
     *            the <DataInputStream> object that to read
     * @param handlerName
     *            - String containing handlername
     * 
     * @return PacketProtocol - Protocol received
     * 
     * @throws IOException
     *             - if it encounters problems while reading Protocol
     */
    public static PacketProtocol readProtocol(DataInputStream dis, String handlerName)
            throws IOException {
        try {
            byte tag;
            // The signed byte indexes tagIndex. A tag of 128 or more turns negative, and a tag
            // past the list's end also makes ArrayList.get throw; both surface as an IOException
            // from the Throwable catch. A slot that is in range but unregistered holds null and
            // yields the not-element-class IOException.
            tag = dis.readByte();
            Class cls = null;

            // The name lookup applies only to names ending in NIO, ignoring case. The tag byte is
            // read first either way, so the stream position is the same, and an unknown NIO name
            // falls back to the tag.
            if (null != handlerName
                    && handlerName.toUpperCase().endsWith("NIO")) {
                cls = (Class) classesByName.get(handlerName.toUpperCase());
            }
            if (null == cls) {
                cls = (Class) classesByTag.get((tagIndex).get(tag));
            }
            if (null != cls) {
                // newInstance needs a public no-argument constructor; any failure in it is
                // rethrown as an IOException with the original's text.
                PacketProtocol packet = (PacketProtocol) cls.newInstance();
                packet.readFromStream(dis);
                return packet;
            } else {
                throw new IOException(LogHelper
                        .getResource("PROTOCOLTAG")
                        + " <"
                        + tag
                        + "> "
                        + LogHelper.getResource("NOT_ELEMENT_CLASS")
                        + " ");
            }
        } catch (EOFException e) {
            // End of stream is rethrown unchanged so callers can tell it apart. It must be caught
            // before IOException, of which it is a subclass.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t.toString());
        }
    }

    /**
     * Creates a new Protocol object of a matching type with the host address and port
     * number of the given protocol object.
     * 
     * @param packetProtocol
     *            the protocol upon which the new object is based
     * @return PacketProtocol a new protocol referencing the same destination as the
     *         parameter network protocol
     * @throws IOException
     *             - if the tag of the given protocol is not supported
     */
    public static PacketProtocol createSimilar(PacketProtocol packetProtocol)
            throws IOException {
        PacketProtocol packet = null;
        // Tags 6 and 7 both give a TcpProtocol here, while createForTag maps 7 to
        // TcpChannelProtocol.
        if (packetProtocol.getTag() == 7
                || packetProtocol.getTag() == 6) {
            packet = new TcpProtocol();
        } else if (packetProtocol.getTag() == 17) {
            packet = new UdpProtocol();
        } else {
            throw new IOException(LogHelper
                    .getResource("PROTOCOLTAG")
                    + " <"
                    + packetProtocol.getTag()
                    + "> "
                    + LogHelper.getResource("NOT_ELEMENT_CLASS")
                    + " ");
        }

        if (null != packet) {
            packet.setHostAddress(packetProtocol.getHostAddress());
            packet.setPortNumber(packetProtocol.getPortNumber());
        }
        return packet;
    }

    /**
     * Creates a new Protocol object based on tagValue and host Address and port number of
     * the nwProtocol object passed as parameter.
     * 
     * @param packetProtocol
     *            the protocol upon which the new object is based
     * @param tagValue
     *            it helps to create a protocol object
     * @return PacketProtocol a new protocol based on protocol tag and host Address
     *         of the parameter network protocol
     * @throws IOException
     *             - if it encounters a problem constructing the <PacketProtocol> object.
     */
    public static PacketProtocol createForTag(PacketProtocol packetProtocol, int tagValue)
            throws IOException {
        // A null source is reported with the same message as an unknown tag.
        if (packetProtocol == null) {
            throw new IOException(LogHelper
                    .getResource("PROTOCOLTAG")
                    + " <"
                    + tagValue
                    + "> "
                    + LogHelper.getResource("NOT_ELEMENT_CLASS")
                    + " ");
        }
        PacketProtocol packet = null;
        switch (tagValue) {
        case 17:
            packet = new UdpProtocol();
            break;
        case 7:
            packet = new TcpChannelProtocol();
            break;
        case 6:
            packet = new TcpProtocol();
            break;
        default:
            throw new IOException(LogHelper
                    .getResource("PROTOCOLTAG")
                    + " <"
                    + tagValue
                    + "> "
                    + LogHelper.getResource("NOT_ELEMENT_CLASS")
                    + " ");

        }

        if (null != packet) {
            packet.setHostAddress(packetProtocol.getHostAddress());
            packet.setPortNumber(packetProtocol.getPortNumber());
        }

        return packet;
    }

    /**
     * The registerByTag(...) method is a helper used to update the internal data
     * structures which will be used by the factory when reading subsequent packets from
     * the input stream (see the read(...) method)
     * 
     * @param protocolClass
     *            - the class of the protocol being registered on the basis of the
     *            protocol's specified tag
     */
    private static void registerByTag(Class protocolClass) {
        try {
            // The instance is created only to learn the class's tag.
            PacketProtocol prot = (PacketProtocol) protocolClass.newInstance();
            int index = prot.getTag();
            int size = tagIndex.size();
            // Pads tagIndex with null slots until the tag is a valid index. Registering tag 17
            // into an empty list adds 18 slots, and slot 17 then holds Integer 17.
            index++;
            if (size < index) {
                int diff = index - size;
                tagIndex.ensureCapacity(index);
                for (int i = 0; i < diff; i++) {
                    tagIndex.add(null);
                }
            }
            index--;
            // Each slot holds an Integer equal to its own index, and readProtocol looks up
            // classesByTag with that same object. Registering a tag again replaces the earlier
            // class.
            tagIndex.set(index, new Integer(index));
            classesByTag.put(tagIndex.get(index), protocolClass);
        } catch (Throwable t) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    /**
     * The registerByName(...) method is a helper used to update the internal data
     * structures which will be used by the factory when reading subsequent packets from
     * the input stream (see the readProtocol(...) method)
     * 
     * @param name
     *            name that maps to the protocol being registered
     * @param protocolClass
     *            - the class of the protocol being registered on the basis of the
     *            protocol's specified name
     */
    private static void registerByName(String name, Class protocolClass) {
        try {
            // instantiated only to check that the class can be created
            PacketProtocol prot = (PacketProtocol) protocolClass.newInstance();
            // Names must be upper case, because readProtocol upper-cases the handler name before
            // the lookup. A later registration under the same name replaces the earlier one.
            classesByName.put(name, protocolClass);
        } catch (Throwable t) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    /**
     * The registerAll() methods calls the registerByTag(...) and registerByName(...)
     * methods in order to register the set of protocols which are supported in the
     * current implementation of the server.
     */
    private static void registerAll() {
        try {
            classesByTag = new HashMap();
            classesByName = new HashMap();
            tagIndex = new ArrayList();
            // Registration order does not affect lookups; each class lands in the slot of its own
            // tag.
            registerByTag(TcpProtocol.class);
            registerByTag(UdpProtocol.class);
            registerByTag(TcpChannelProtocol.class);
            registerByName("DEFAULTHANDLERNIO", TcpChannelProtocol.class);
            registerByName("HTTPNIO", TcpChannelAdapter.class);
            registerByName("HTTPCNIO", TcpChannelAdapter.class);
            registerByName("HTTPCGENNIO", TcpChannelAdapter.class);
            registerByName("HTTPSNIO", TcpChannelAdapter.class);
            registerByName("HTTPMNIO", TcpChannelAdapter.class);
            registerByName("HTTPCMNIO", TcpChannelAdapter.class);
        } catch (Throwable t) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }
}
