package net.rim.protocol.gme.implementation.message;

/**
 * Hold bytestream along with inferred hints about the message
 * 
 */
public class ProtocolMessage extends GmeException {

    /**
     * Although this is an exception, it carries the message parts alongside the error text. The
     * fields are package-private, so classes in this package can set them directly.
     */
    int sequenceNumber;

    byte[] payload;

    boolean confirmed;

    byte[] header;

    byte[] identifier;

    /**
     * Constructor
     * 
     */
    public ProtocolMessage(String className, String methodName, String msg,
            byte[] identifier, byte[] header, boolean confirmed,
            int sequenceNumber, byte[] payload) {
        // className, methodName and msg go to GmeException. The arrays are stored as given, so the
        // caller's later changes to them show through here.
        super(className, methodName, msg);
        this.identifier = identifier;
        this.header = header;
        this.confirmed = confirmed;
        this.sequenceNumber = sequenceNumber;
        this.payload = payload;
    }

    /**
     * Gets the payload value.
     * 
     * @return payload value.
     */
    public byte[] getPayload() {
        // Returns the stored array itself. Changing its contents changes this exception's payload.
        return payload;
    }

    /**
     * Gets the header value.
     * 
     * @return header value.
     */
    public byte[] getHeader() {
        return header;
    }

    /**
     * Gets the identifier value.
     * 
     * @return identifier value.
     */
    public byte[] getIdentifier() {
        return identifier;
    }

    /**
     * Gets the sequenceNumber value.
     * 
     * @return sequenceNumber value.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Gets the confirmed value.
     * 
     * @return confirmed value.
     */
    public boolean getConfirmed() {
        return confirmed;
    }

    /**
     * Sets the confirmed value.
     * 
     * @param confirmed
     *            The new confirmed value
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Sets the payload value.
     * 
     * @param payload
     *            The new payload value
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Sets the header value.
     * 
     * @param header
     *            The new header value
     */
    public void setHeader(byte[] header) {
        this.header = header;
    }

    /**
     * Sets the identifier value.
     * 
     * @param identifier
     *            The new identifier value
     */
    public void setIdentifier(byte[] identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets the sequenceNumber value.
     * 
     * @param sequenceNumber
     *            The new sequenceNumber value
     */
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

}
