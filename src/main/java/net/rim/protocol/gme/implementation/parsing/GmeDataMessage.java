package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.compressionencryption.CEFactory;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * The Class GmeDataMessage.
 */
public class GmeDataMessage extends GmeMessage {

    /** The _data. */
    byte[] _data;

    /**
     * Instantiates a new gme data.
     */
    public GmeDataMessage() {
        super();
        // The command identifier is fixed at construction. writeTo emits COMMAND_DATA regardless
        // of this field.
        _command = COMMAND_DATA;
    }

    /**
     * Instantiates a new gme data.
     *
     * @param higherLayerPacket
     *            The packet to create the data message from.
     */
    public GmeDataMessage(GmeHigherLayerPacket higherLayerPacket) {
        super();
        _command = COMMAND_DATA;
        // Header fields and the payload come straight from the higher-layer packet. The data is
        // stored as given.
        set_confirm(higherLayerPacket.is_confirm());
        set_contentIdentifier(higherLayerPacket.get_contentIdentifier());
        set_data(higherLayerPacket.get_data());
        set_destination(higherLayerPacket.get_destination());
        set_guid(higherLayerPacket.get_guid());
        set_source(higherLayerPacket.get_source());
        set_transactionIdentifier(higherLayerPacket.get_transactionIdentifier());
        set_versionNumber(higherLayerPacket.get_versionNumber());
    }

    /*
     * (non-Javadoc)
     *
     * @param stream The input stream to parse the GME message from.
     *
     * @see net.rim.protocol.gme.implementation.parsing.GmeMessage#parseSpecificMessage(java.io.DataInputStream)
     */
    protected void parseSpecificMessage(DataInputStream stream) throws InvalidGmeFormatException, IOException {
        String cn = "GmeDataMessage", mn = "parseMessageDependantData";

        // This consumes the byte that writeTo emits as DATA_OPAQUE. Its value is not checked here.
        stream.read();
        int dl = MoreEncoding.readMoreEncodedNumber(stream);
        // A payload shorter than 4 bytes is rejected before any bytes are read, so a length of 0
        // never reaches the decoder. The reported length is appended to the message text.
        if (dl < 4) {
            throw new InvalidGmeFormatException(cn, mn, SharedLogger.getResource("DATA_MSG_SHORT") + " " //$NON-NLS-1$ //$NON-NLS-2$
                    + dl, get_source(), get_destination(), is_confirm(), get_transactionIdentifier(),
                    get_contentIdentifier());
        }
        // _data holds the encoded bytes only until the next step replaces them with the decoded
        // result for this source.
        _data = readValue(stream, dl);

        // The data is being decoded based on the source
        _data = CEFactory.getCE(get_source(), _data).decode(get_source(), _data);

        // A null decode result is reported with the same short-data error and the encoded length,
        // not a separate decode error.
        if (_data == null) {
            throw new InvalidGmeFormatException(cn, mn, SharedLogger.getResource("DATA_MSG_SHORT") + " " //$NON-NLS-1$ //$NON-NLS-2$
                    + dl, get_source(), get_destination(), is_confirm(), get_transactionIdentifier(),
                    get_contentIdentifier());
        }
    }

    /**
     * Passes the data up. If Confirm is set in the header, a Delivery message for the source is also built.
     */
    public void execute() {
        // Every Throwable is logged and swallowed, so a failing passDataUp never escapes execute.
        try {

            // The packet carries the header fields exactly as parsed, plus the decoded payload.
            GmeHigherLayerPacket packet = new GmeHigherLayerPacket(get_versionNumber(), get_source(), get_destination(),
                    get_guid(), is_confirm(), get_transactionIdentifier(), get_contentIdentifier(), get_data());

            // Setting the lower layer id
            packet.setLowerLayerId(getLowerLayerId());

            // Pass the data up
            _actionInterface.passDataUp(packet.get_contentIdentifier(), packet);

            // Build a Delivery message confirming the successful delivery
            if (is_confirm()) {

                GmeDeliveryMessage deliveryMessage = new GmeDeliveryMessage();
                deliveryMessage.set_actionInterface(get_actionInterface());
                deliveryMessage.set_versionNumber(get_versionNumber());
                // Addresses are reversed. The reply goes to this message's source and names this
                // message's destination as the confirmed destination.
                deliveryMessage.set_destination(get_source());
                deliveryMessage.set_contentIdentifier(get_contentIdentifier());
                deliveryMessage.set_transactionIdentifier(get_transactionIdentifier());
                deliveryMessage.set_confirmationDestination(get_destination());
                _actionInterface.sendMessage(deliveryMessage);
            }
        } catch (Throwable t) {
            ServiceLog.logThrowable("GmeDataMessage", "execute", t); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Gets the data.
     *
     * @return The data in this segment.
     */
    public byte[] get_data() {
        return _data;
    }

    /**
     * Sets the data.
     *
     * @param data
     *            The new data for this segment.
     */
    public void set_data(byte[] data) {
        _data = data;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Data Message"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * The header is written by the superclass first. Then come the command byte, the opaque tuple
     * type, the more-encoded length and the bytes. _data must be non-null.
     */
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);

        stream.write(COMMAND_DATA); // Command Identifier
        stream.write(DATA_OPAQUE); // Opaque Data Parameter

        MoreEncoding.writeMoreEncodedNumber(stream, _data.length);
        writeValue(stream, _data);
    }

    /**
     * actual must be a GmeDataMessage, or the cast throws. Bytes are turned into text with the
     * platform default charset.
     */
    public String difference(GmeMessage actual) {
        String diff = super.difference(actual);
        GmeDataMessage am = (GmeDataMessage) actual;
        if (!Arrays.equals(am.get_data(), _data)) {
            diff += "Expected data is " + new String(_data) + ", actual is " //$NON-NLS-1$ //$NON-NLS-2$
                    + new String(am.get_data()) + ". "; //$NON-NLS-1$
        }
        return diff;
    }
}
