package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * A Delivery message is an indication to the server that the previously transmitted information was delivered
 * successfully.
 */
public class GmeDeliveryMessage extends GmeMessage {

    /** The _confirmation transaction identifier. */
    private int _confirmationTransactionIdentifier;

    /** The _confirmation destination. */
    private byte[] _confirmationDestination;

    /**
     * Default constructor. The command ID is set to the standard delivery command ID.
     */
    public GmeDeliveryMessage() {
        super();
        _command = COMMAND_DELIVERY;
    }

    /*
     * (non-Javadoc)
     *
     * @param stream Used to implement the GmeMessage.parseSpecificMessage method.
     *
     * @see net.rim.protocol.gme.implementation.parsing.GmeMessage#parseSpecificMessage(java.io.DataInputStream)
     */
    protected void parseSpecificMessage(DataInputStream stream) throws InvalidGmeFormatException, IOException {
        // The method name passed to exceptions is this fixed string, not the Java method's name.
        String cn = "GmeDeliveryMessage", mn = "parseMessageDependantData";

        // The body must open with an integer tuple holding the confirmed transaction identifier.
        // Any other type byte is rejected.
        if (stream.read() != DATA_INTEGER) {
            throw new InvalidGmeFormatException(cn, mn, SharedLogger.getResource("MISSING_TRANSACTION_IDENTIFIER"), //$NON-NLS-1$
                    get_source(), get_destination(), is_confirm(), get_transactionIdentifier(),
                    get_contentIdentifier());
        }
        _confirmationTransactionIdentifier = readGmeInteger(stream);
        // The confirmation destination is optional. It is read only while bytes remain; otherwise
        // _confirmationDestination stays null. This relies on available() reporting all remaining
        // bytes of the message.
        if (stream.available() > 0) {
            if (stream.read() != DATA_OPAQUE) {
                throw new InvalidGmeFormatException(cn, mn, SharedLogger
                        .getResource("INVALID_CONFIRMED_DESTINATIONS"), //$NON-NLS-1$
                        get_source(), get_destination(), is_confirm(), get_transactionIdentifier(),
                        get_contentIdentifier());
            }
            _confirmationDestination = readGmeData(stream);
        }
    }

    /**
     * The delivery message represents a successfull delivery of information. Since all information is refered to by
     * the transaction identifier contained in the header, a notification for that transaction identifier is issued.
     */
    public void execute() {
        try {
            // The notification uses the header's transaction identifier with status 0. The parsed
            // _confirmationTransactionIdentifier is not used here. Throwables are logged, not
            // rethrown.
            _actionInterface.newNotification((byte) 0, _transactionIdentifier);
        } catch (Throwable t) {
            ServiceLog.logThrowable("GmeDeliveryMessage", "execute", t); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Delivery Message"); //$NON-NLS-1$
        return buf.toString();
    }

    public void writeTo(OutputStream stream) throws IOException {
        // DataOutputStream does no buffering, so its writeInt lands in order between the direct
        // writes to stream.
        DataOutputStream dos = new DataOutputStream(stream);
        super.writeTo(stream);

        stream.write(COMMAND_DELIVERY);
        stream.write(DATA_INTEGER);
        // The length is always 4 because writeInt emits exactly four big-endian bytes; an
        // identifier of 1 goes out as 00 00 00 01.
        MoreEncoding.writeMoreEncodedNumber(stream, 4);
        dos.writeInt(_confirmationTransactionIdentifier);
        // Unlike parsing, writing always emits the destination tuple, so _confirmationDestination
        // must be set before writeTo.
        stream.write(DATA_OPAQUE);
        MoreEncoding.writeMoreEncodedNumber(stream, _confirmationDestination.length);
        writeValue(stream, _confirmationDestination);
    }

    public String difference(GmeMessage actual) {
        String diff = super.difference(actual);
        GmeDeliveryMessage am = (GmeDeliveryMessage) actual;

        if (am.get_confirmationTransactionIdentifier() != _confirmationTransactionIdentifier) {
            diff += "Expected confirmation transaction identifier is " + _confirmationTransactionIdentifier //$NON-NLS-1$
                    + ", actual is " + am.get_confirmationTransactionIdentifier() //$NON-NLS-1$
                    + ". "; //$NON-NLS-1$
        }
        // Arrays.equals counts two null arrays as equal, so no text is added in that case.
        if (!Arrays.equals(am.get_confirmationDestination(), _confirmationDestination)) {
            diff += "Expected data is " //$NON-NLS-1$
                    + (_confirmationDestination == null ? "null" : new String(_confirmationDestination)) //$NON-NLS-1$
                    + ", actual is " //$NON-NLS-1$
                    + (am.get_confirmationDestination() == null ? "null" //$NON-NLS-1$
                            : new String(am.get_confirmationDestination())) + ". "; //$NON-NLS-1$
        }
        return diff;
    }

    /**
     * Gets the _confirmation transaction identifier.
     *
     * @return the _confirmation transaction identifier
     */
    public int get_confirmationTransactionIdentifier() {
        return _confirmationTransactionIdentifier;
    }

    /**
     * Gets the _confirmation destination.
     *
     * @return the _confirmation destination
     */
    public byte[] get_confirmationDestination() {
        return _confirmationDestination;
    }

    /**
     * Sets the _confirmation destination.
     *
     * @param confirmationDestination
     *            the new _confirmation destination
     */
    public void set_confirmationDestination(byte[] confirmationDestination) {
        _confirmationDestination = confirmationDestination;
    }

    /**
     * Sets the _confirmation transaction identifier.
     *
     * @param confirmationTransactionIdentifier
     *            the new _confirmation transaction identifier
     */
    public void set_confirmationTransactionIdentifier(int confirmationTransactionIdentifier) {
        _confirmationTransactionIdentifier = confirmationTransactionIdentifier;
    }
}
