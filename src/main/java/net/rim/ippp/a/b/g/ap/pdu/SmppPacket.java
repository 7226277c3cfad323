package net.rim.ippp.a.b.g.ap.pdu;

import com.logica.smpp.pdu.DeliverSM;
import com.logica.smpp.pdu.WrongLengthOfStringException;
import com.logica.smpp.util.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.a.b.g.ap.logging.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.smpp.SmppPduProcessor;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;

/** A single packet, sent or received.

* Packet format for IPPP messages is:
*
*   0       1       1   2       2   3       3   4       4   5
*   0       8       6   4       2   9       7   5       3   1
*  +-------+-------+-------+-------+-------+-------+-------+-----//-----//
*  |version| type  |       length          |             payload (optional)
*  +-------+-------+-------+-------+-------+-------+-------+-----//-----//
*
*
*                  1st byte: version
*                            (0x10 is the highest supported version)
*                  2nd byte: type
*                            (0x01 for sending/receiving messages) 
*                  3rd and 4th byte: length
*                            (number of bytes in payload)
*                  Following: optional field with various fields and field types
*/

public class SmppPacket {

    // maximum supported IPPP version
    private static final byte MAX_VERSION = (byte) 0x10;

    // IPPP type for message
    private static final byte TYPE_MESSAGE = (byte) 0x01;

    /**
     * Written as one byte; parse fills it from the first received byte.
     */
    private int version;
    private byte payload[];
    /**
     * Received bytes, read only by parse through deliver.
     */
    private byte raw[];
    private int messageId;
    private String address;
    
    private String destination;

    /**
     * Read once when the class loads, defaulting to 5 and 9. Used for both the source and the
     * destination of DeliverSM.
     */
    private static byte sourceTon = (byte)RimPublicProperties.getInstance().getIntProperty("SMP.address.ton", 5);
    private static byte sourceNpi = (byte)RimPublicProperties.getInstance().getIntProperty("SMP.address.npi", 9);
    /**
     * Shared by every instance. deliver and logPacket add to it, log it, then call b().
     */
    private static PaneLogAttribute logAttribute = new PaneLogAttribute();

    private final static char SEPARATOR = ':'; // separates the prefix from the encoded pin in the address string

    /**
     * Outgoing packets carry MAX_VERSION.
     */
    public SmppPacket() {
        version = MAX_VERSION;
    }

    /**
     * Incoming packet; nothing is read until deliver calls parse.
     */
    public SmppPacket(byte bytes[]) {
        raw = bytes;
    }

    /**
     * Logs the packet as sent, through writeTo.
     */
    public synchronized byte[] toBytes() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeTo(b);
        return b.toByteArray();
    }

    /**
     * Writes the version, type 0x01, a 16-bit big-endian payload length, then the payload. Payload
     * must be set. writeShort keeps only the low 16 bits of longer lengths.
     */
    public synchronized void writeTo(OutputStream stream) throws IOException {
        logPacket(false);
        DataOutputStream d = new DataOutputStream(stream);
        d.writeByte(version);
        d.writeByte(TYPE_MESSAGE);
        d.writeShort(payload.length);
        d.write(payload);
    }

    public String getAddress() {
         return address;
    }

    public int getMessageId() {
         return messageId;
    }

    public void setAddress(String Address) {
        address = Address;
    }

    public void setMessageId(int MessageId) {
        messageId = MessageId;
    }

    /** Builds the SMPP source address: the shortcode, the separator, then the
    * Base64 encoding of the bitwise inverted hex pin, cut to the pin's length.
    */
    public String buildSourceAddress() {
        // Address must be hex within long range, or parseLong throws NumberFormatException. Example:
        // "1A" is 26, ~26 gives "FFFFFFFFFFFFFFE5", and the last 2 chars "E5" are Base64-encoded.
        String sender = Long.toHexString(~Long.parseLong( address, 16 ) ).toUpperCase();
        return SmppSessionState.getShortcode() + SEPARATOR + Base64.encode( sender.substring( sender.length() - address.length() ) );
    }

    /**
     * Reverse of buildSourceAddress, using the text after the first ':' or the whole string.
     * Example: decoded "E5" is inverted as a long to "...FF1A", and the last 2 chars give "1A".
     * Non-hex text leaves the whole encoded string upper-cased as the address.
     */
    public void setEncodedAddress(String encoded) {
        int index = encoded.indexOf(SEPARATOR);
        String decoded;
        if (index == -1) {
            decoded = Base64.decode(encoded);
        } else {
            // strip the part before the separator.
            decoded = Base64.decode(encoded.substring(index + 1));
        }
        try {
            String inverted = Long.toHexString(~Long.parseLong( decoded, 16 ) ).toUpperCase();
            address = inverted.substring( inverted.length() - decoded.length() );
        } catch (NumberFormatException nex) {
        address = encoded.toUpperCase();
        }
    }
    

    public void appendLogAttributes(PaneLogAttribute attribute) {
		attribute.append(LogKeys.tag, getMessageId());
		attribute.append(LogKeys.devicePin, getAddress());
    }

    /**
     * Sends a DeliverSM only when parse succeeds and a processor exists; otherwise an event is
     * logged. The source carries the encoded pin and the destination the shortcode.
     */
    public void deliver() {

        if (parse()) {
            SmppPduProcessor pdu_handler = SmppSessionState.getCurrentProcessor();
            if (pdu_handler != null) {
                DeliverSM deliver = new DeliverSM();
                try {
                    deliver.setSourceAddr(sourceTon, sourceNpi, buildSourceAddress());
                    deliver.setDestAddr(sourceTon,sourceNpi, SmppSessionState.getShortcode());
                    deliver.setDataCoding((byte)0);
                    // The 254 limit counts payload bytes, not decoded characters. Longer payloads
                    // go as raw bytes.
                    if (payload.length <= 254) {
                        try {
                            deliver.setShortMessage(new String(payload, "UTF8"));
                        } catch (UnsupportedEncodingException uee) {
                            deliver.setShortMessage(new String(payload));
                        }
                    } else {
                        // ShortMessage is too long (will be truncated)
                        // Set it as message payload, which only requires
                        // a byte array.
                        deliver.setMessagePayload(new ByteBuffer(payload));
                    }
                    pdu_handler.serverRequest(deliver);
                } catch (WrongLengthOfStringException we) {
                    we.printStackTrace();
                }
            } else {
                logAttribute.append(LogKeys.event, ProxyLog.lookupMessage("SMP_NO_CLIENT"));
                ProxyLog.logAttribute(4, logAttribute);
                logAttribute.b();
            }
        } else {
            logAttribute.append(LogKeys.event, ProxyLog.lookupMessage("SMP_INVALID_PACKET"));
            ProxyLog.logAttribute(4, logAttribute);
            logAttribute.b();
        }
    }

    /**
     * Reads the version, then type/length/value fields until the data runs out. EOF is the normal
     * success exit. Rejects versions above 0x10 and field lengths outside 1 to 1500. If several
     * message fields are present, the last one wins.
     */
    private boolean parse() {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));
        try {
            version = input.readUnsignedByte();
            if (version > MAX_VERSION) {
                logPacket(true);
                // versions above MAX_VERSION are not supported
                return false;
            }

            // read type/length/value fields until the end of the data
            while (true) {
                // on EOF, we simply stop reading.
                byte type = input.readByte();
                int length = input.readUnsignedShort();

                if (length < 1 || length > 1500) {
                    logPacket(true);
                    // something is really wrong.
                    return false;
                }

                byte field_buffer[] = new byte[length];
                input.read(field_buffer);

                switch (type) {
                    case TYPE_MESSAGE : {
                        // simple store payload
                        payload = field_buffer;
                        break;
                    }
                    // Type 0 and unknown types are read and discarded.
                    case 0:
                     default: {
                        // skip unknown fields, already read type and length.
                     }
                }
            }
        } catch(UnsupportedEncodingException uee) {
            logPacket(true);
            return false;
        } catch(EOFException eof) {
            // end of the field list
            logPacket(true);
            // Also reached on a cut-off header, such as a lone type byte, and that still counts as
            // success once a message field has been read.
            return payload != null;
        } catch(IOException ex) {
            ex.printStackTrace();
            logPacket(true);
            return false;
        }
    }

    public void setPayload(byte[] bytes) {
        payload = bytes;
    }

    public byte[] getPayload() {
        return payload; 
    }

    /**
     * Logs hex bytes, then UTF-8 text, both capped at logMsgLength. For example, bytes 0x48 0x69
     * give "48 69 [Hi]". Negative bytes sign-extend, so 0x80 prints as "ffffff80".
     */
    private void logPacket(boolean incoming) {
        if(SmppSessionState.isLogging()) {
            StringBuffer b = new StringBuffer(90);
            if (payload != null) {
                int len = Math.min(payload.length, SmppSessionState.logMsgLength);
                int i=0;
                for (i=0; i<len; i++) {
                    b.append(Integer.toHexString(payload[i]));
                    b.append(' ');
                }
                try {
                    b.append('[');
                    // the decoded text can be shorter than the byte count
                    String text = new String(payload, "UTF8");
                    // The byte cap is applied to characters. The min avoids an index error when
                    // the decoded text is shorter.
                    b.append(text.substring(0, Math.min(len, text.length())));
                    if(payload.length > SmppSessionState.logMsgLength) {
                        b.append("...");
                    }
                    b.append(']');
                } catch (UnsupportedEncodingException uee) {
                }
            }
            logAttribute.append(LogKeys.event, incoming ? LogKeys.receivedFromDevice : LogKeys.sentToDevice);
            logAttribute.append(LogKeys.smpVersion, Integer.toHexString(version));
            logAttribute.append(LogKeys.smpPayloadLen, payload == null ? 0 : payload.length);
            logAttribute.append(LogKeys.smpPayload, b.toString());
            ProxyLog.logAttribute(4, logAttribute);
            logAttribute.b();
        }
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String dest) {
        destination=dest;
    }
}
