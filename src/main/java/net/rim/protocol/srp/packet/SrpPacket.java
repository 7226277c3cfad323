/*
 * Holds one SRP packet (a version byte, a command, a 4-byte data length and a list of elements)
 * and converts it to and from its wire form. readFromStream checks the 6-byte header and waits
 * until the whole payload has arrived. It then builds the command from its tag and pulls elements
 * one at a time through Element2.readElement and readPayload. addElement keeps dataLength equal to
 * the summed element sizes; isValid checks that sum and writeToStream writes it as the length
 * field. setCommand links the command back to this packet.
 */
package net.rim.protocol.srp.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.command.Command2;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.element.Element2;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

public class SrpPacket {
    private String deviceIdentificationString;
    private long timestamp;
    private byte version;
    private int dataLength;
    private Command2 command;
    /**
     * Element2 objects in the order they were read or added; getElement reads this list with a
     * 1-based index.
     */
    private ArrayList elements;
    /**
     * A flag set by the caller, independent of hasPushBackTag, which looks only at the command
     * tag.
     */
    private boolean usePushBack = false;
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Starts with version 0, length 0 and no command, so isValid stays false until a command is
     * set.
     */
    public SrpPacket() {
        this.setVersion((byte) 0x00);
        this.setDataLength(0x00);
        this.elements = new ArrayList();
    }

    /**
     * Header faults and read timeouts reach the caller as IOException, while an unknown command or
     * a bad element only leaves the packet without a command.
     */
    public SrpPacket(java.io.DataInputStream dataInputStream)
        throws java.io.IOException {
        this();
        this.readFromStream(dataInputStream);
    }

    /**
     * Null is ignored; otherwise dataLength grows by getSize(), which counts the tag and any
     * length bytes, e.g. 5 for an IntegerElement.
     */
    public void addElement(Element2 element) {
        if (element != null) {
            elements.add(element);
            this.setDataLength(this.getDataLength() + element.getSize());
        }
    }

    public Command2 getCommand() {
        return this.command;
    }

    /**
     * Index is 1-based: getElement(1) returns the first element, and 0 or anything above
     * getElementCount() throws IndexOutOfBoundsException.
     */
    public Element2 getElement(int i) {
        return (Element2) this.elements.get(--i);
    }

    public int getDataLength() {
        return this.dataLength;
    }

    public String getDeviceIdentificationString() {
        return this.deviceIdentificationString;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public byte getVersion() {
        return this.version;
    }

    /**
     * True only with a command, every element valid and the sizes summing to dataLength; the sum
     * drifts if an element's data is replaced after addElement, e.g. a ByteArrayElement grown from
     * 3 to 10 bytes.
     */
    public boolean isValid() {
        Element2 element;
        int size = 0;

        if (this.getCommand() != null) {
            //elements data length equals data length
            for (Iterator i = elements.iterator(); i.hasNext();) {
                element = (Element2) i.next();
                if (element.isValid()) {
                    size += element.getSize();
                } else {
                    return false;
                }
            }
            if (size != this.getDataLength()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public int getElementCount() {
        return elements.size();
    }

    public void readFromStream(java.io.DataInputStream dataInputStream)
        throws java.io.IOException {
        // The header is a version byte, a command tag byte and then a big-endian int payload
        // length.
        byte ver = dataInputStream.readByte();
        byte cmd = dataInputStream.readByte();
        int length = dataInputStream.readInt();
        // Only versions 1 to 3 and lengths 0 to SRPSession.maxPacketSize pass, and the check runs
        // before the buffer is allocated from length.
        if (ver <= 0 || ver > 3 || length < 0 || length > SRPSession.maxPacketSize) {
            throw new IOException("Invalid SRP packet/header: ver=" + ver + " cmd=" + cmd + " length=" +
                                  length);
        }
        byte[] data = new byte[length];
        int remaining = length;
        // A budget of empty polls for the whole packet that is not reset when data arrives: 1200
        // sleeps of 100 ms give up after about 120 seconds of total waiting.
        int ntries = 1200;
        // Read entire packet
        while (remaining > 0) {
            int navail = dataInputStream.available();
            if (navail <= 0) {
                // Wait for more data
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {}
                // A warning is logged on every hundredth empty poll (ntries 1100 down to 100),
                // roughly every 10 seconds; at zero the throw comes first.
                --ntries;
                if (ntries == 0) {
                    throw new IOException("SRP read timeout: ver=" + ver + " cmd=" + cmd +
                                          " length=" + length);
                }
                if (ntries % 100 == 0) {
                    SrpLogger.log(LogService.LEVEL_WARN, "SRP waiting for partial packet: ver=" + ver +
                                  " cmd=" + cmd + " length=" + length);
                }
                continue;
            }
            // Capping at remaining stops this read from taking bytes that belong to the next
            // packet; the offset length - remaining appends after earlier reads.
            if (navail > remaining) {
                navail = remaining;
            }
            // Read some data
            int nread = dataInputStream.read(data, length - remaining, navail);
            // End of stream mid-payload becomes EOFException; a short read is handled by
            // subtracting nread and looping.
            if (nread == -1) {
                throw new EOFException();
            }
            remaining -= nread;
        }
        // Elements are parsed from this buffered copy, so an element that overruns the payload
        // ends in EOFException instead of reading into the next packet.
        DataInputStream newDataInputStream =
            new DataInputStream(new ByteArrayInputStream(data));

        try {
            // The version is stored before the command lookup, so it stays set even when the
            // command is unknown.
            this.setVersion(ver);
            this.setCommand(Command2.createFromTag(cmd));
        } catch (IOException exc) {
            // For an unknown command the payload is logged in Base64 and the method returns with
            // no command and no elements, so isValid is false and no exception reaches the caller.
            SrpLogger.log(LogService.LEVEL_ERROR, "Unknown SRP Command Ver=" + ver + " cmd=" + cmd +
                          " data=" + new String(Base64.encode(data)));
            return;
        }

        Element2 element = null;
        try {
            // Each pass consumes one tag byte plus its payload and subtracts getSize(); e.g.
            // length 13 holding an IntegerElement (5) and a 3-byte ByteArrayElement (8) ends at 0.
            while (length > 0) {
                element = Element2.readElement(newDataInputStream);
                if (element != null) {
                    // read the element's payload
                    element.readPayload(newDataInputStream);
                    addElement(element);
                } else {
                    // A tag that is not in Element2's registry yields null and is handled like a
                    // read error.
                    throw new IOException(SrpLogger.getResource("NON_DEFINED_ELEMENT"));
                }
                length -= element.getSize();
            }
        } catch (IOException e) {
            // On any element failure the payload is logged, the bytes the outer stream has
            // available are skipped, and the command is detached and cleared so isValid is false;
            // elements parsed earlier remain in the list and in dataLength.
            SrpLogger.log(LogService.LEVEL_ERROR, "Bad SRP Packet Ver=" + ver + " cmd=" + cmd +
                          " data=" + new String(Base64.encode(data)));
            // Skip over remaining data
            dataInputStream.skipBytes(dataInputStream.available());
            // Now remove any bad command
            this.getCommand().setPacket(null);
            this.command = null;
        }
    }

    /**
     * Builds the command from its tag; an IOException from createFromTag goes to the caller.
     */
    protected void setCommandByTag(byte b) throws IOException {
        this.setCommand(Command2.createFromTag(b));
    }

    /**
     * Sets the link both ways; a null command throws NullPointerException on the setPacket call.
     */
    public void setCommand(Command2 command) {
        this.command = command;
        command.setPacket(this);
    }

    /**
     * Private so that dataLength changes only through the constructor and addElement.
     */
    private void setDataLength(int any) {
        dataLength = any;
    }

    public void setDeviceIdentificationString(String any) {
        this.deviceIdentificationString = any;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(byte any) {
        this.version = any;
    }

    /**
     * Writes the layout that readFromStream reads: version byte, the command's own bytes,
     * dataLength as a big-endian int, then each element with its tag; it needs a non-null command.
     */
    public void writeToStream(DataOutputStream dataOutputStream) throws IOException {
        Element2 element;

        dataOutputStream.write(this.getVersion());

        this.getCommand().writeToStream(dataOutputStream);

        //ElementLength
        dataOutputStream.writeInt(this.getDataLength());
        for (Iterator i = elements.iterator(); i.hasNext();) {
            element = (Element2) i.next();
            element.writeToStream(dataOutputStream);
        }
    }

    public void setUsePushBack(boolean usePushBack) {
        this.usePushBack = usePushBack;
    }

    public boolean getUsePushBack() {
        return usePushBack;
    }

    /**
     * True only for command tags 0x20 through 0x24; with no command the tag stays 0 and the result
     * is false.
     */
    public boolean hasPushBackTag() {
        byte tagdata = 0;
        if (command != null) {
            tagdata = command.getTag();
        }
        switch (tagdata) {
            case 0x20:
            case 0x21:
            case 0x22:
            case 0x23:
            case 0x24:
                return true;
        }
        return false;
    }
}
