/*
 * Abstract base for packet elements, plus a static registry from unsigned tag value to element
 * class that is filled when the class is initialised. SrpPacket calls readElement to read one tag
 * byte and get a new empty instance, then calls readPayload to fill it from the same stream.
 */
package net.rim.protocol.srp.packet.element;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class Element2 {
    /**
     * Keys are tag & 0xFF as Integer: 73 (0x49) maps to IntegerElement and 83 (0x53) to
     * ByteArrayElement.
     */
    private static Hashtable elementRegistry;

    public Element2() {
    }

    public abstract byte[] asByteArray();

    public static Element2 createByTag(byte tag) {
        Class classForTag = null;
        try {
            // Masking maps a negative byte to 128-255 so that it matches the registry keys.
            classForTag = (Class) elementRegistry.get(new Integer(tag & 0xFF));
        } catch (Throwable t) {
            classForTag = null;
        }
        // Unknown tags and failed instantiation both return null rather than throwing; a
        // registered class needs a public no-arg constructor.
        if (classForTag == null) {
            return null;
        }
        try {
            Element2 e = (Element2) classForTag.newInstance();
            return e;
        } catch (Throwable t) {}
        return null;
    }

    public abstract byte[] getData();

    public abstract String getName();

    public abstract byte getTag();

    public abstract boolean isValid();

    public static void registerElements() {
        // Each call replaces the whole table, so earlier entries are lost.
        elementRegistry = new Hashtable();
        elementRegistry.put(new Integer(73), new IntegerElement().getClass());
        elementRegistry.put(new Integer(83), new ByteArrayElement().getClass());
    }

    public abstract int getSize();

    public abstract void setData(byte[] data);

    public static Element2 readElement(DataInputStream packetInputStream)
        throws IOException {
        return Element2.createByTag(packetInputStream.readByte());
    }

    public abstract void readFromStream(DataInputStream packetInputStream)
        throws IOException;

    public abstract void readPayload(DataInputStream packetInputStream)
        throws IOException;

    public abstract void writeToStream(DataOutputStream packetInputStream)
        throws IOException;

    static {
        registerElements();
    }

}
