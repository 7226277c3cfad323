package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * <p>
 * This class implements an MWS Proxy multipart BLOB Header Connection Id part.
 * </p>
 */
public class ConnectionIdPart extends ExtensionHeader {

    /**
     * Each instance is a resumable state machine. The state records progress across parse or write
     * calls until reset().
     */
    private static final FixedFieldsState initialState = FixedFieldsState.FIXED_FIELDS;
    private static final int FIXED_HEADER_LENGTH = 2;
    /**
     * This is the TLV type used for the connection id field. It is distinct from the header type
     * code 17.
     */
    private static final short PART_TYPE_ID = 0x0b;

    private boolean compressed;
    private TlvField connectionId;
    private FixedFieldsState state = initialState;

    /**
    * Constructs a new ConnectionIdPart object. 
    */
    public ConnectionIdPart() {
        this.connectionId = new TlvField(PART_TYPE_ID);
    }

    /**
     * Returns the type code for this MST Multipart BLOB Hearder.
     *
     * @return The type code of this header.
     */
    @Override
    public short getTypeCode() {
        return 17;
    }

    /**
     * Sets the MWS Proxy multipart BLOB Header Connection Id compressed field.
     *
     * @param compressed True if the multipart BLOB is compressed.
     */
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * Sets the MWS Proxy multipart BLOB Header Connection Id field.
     *
     * @param connectionId The ID of the associated multipart BLOB.
     */
    public void setConnectionId(String connectionId) {
        // Uses the platform default charset, which getConnectionId also uses. A null id throws
        // NullPointerException.
        this.connectionId.setValue(connectionId.getBytes());
    }

    /**
     * Gets the MWS Proxy multipart BLOB Connection Id.
     *
     * @return String The ID of the associated multipart BLOB.
     */
    public String getConnectionId() {
        return new String(this.connectionId.getValue());
    }

    /**
     * Indicates whether the BLOB this header applies to is compressed.
     *
     * @return True if the multipart BLOB is compressed.
     */
    public boolean isCompressed() {
        return compressed;
    }

    /**
     * Returns the length in bytes in this MST Multipart BLOB header.
     *
     * @return short The length of this header.
     */
    public short getHeaderLength() {
        return (short) (FIXED_HEADER_LENGTH + getMinimumLength());
    }

    /**
     * Returns the minimum size of this MST Variable Length Multipart BLOB header.
     *
     * @return short The minimum size of this header.
     */
    @Override
    protected short getMinimumLength() {
        return (short) (FIXED_HEADER_LENGTH + this.connectionId.getLength(true));
    }

    /** 
     * Parses this <code>ConnectionIdPart</code> from the supplied <code>MarkableByteSource</code> object.
     * 
     * @param source The <code>MarkableByteSource</code> containing the binary data to parse.
     * 
     * @return The resulting <code>ReadState</code>.
     */
    @Override
    protected ReadState readBody(MarkableByteSource source) {
        if (this.state == FixedFieldsState.DONE) {
            return ReadState.COMPLETED;
        }

        if (this.state == FixedFieldsState.FIXED_FIELDS) {
            // Nothing is consumed until both fixed bytes are available, so a later call retries
            // the fixed fields from the start.
            if (source.remaining() < FIXED_HEADER_LENGTH) {
                return ReadState.MORE;
            }

            // Only bit 0 of the first byte carries the compressed flag. The second byte is read
            // and discarded.
            compressed = (source.readUnsignedByte() & 0x01) == 1;
            source.readUnsignedByte();
            this.state = FixedFieldsState.CID;
        }

        if (this.state == FixedFieldsState.CID) {
            // The TLV read can span several calls. The state stays CID until it reports COMPLETED.
            ReadState returnState = connectionId.read(source);
            if (returnState == ReadState.COMPLETED) {
                this.state = FixedFieldsState.DONE;
            } else {
                return returnState;
            }
        } else if (this.state != FixedFieldsState.DONE) {
            throw new IllegalStateException(
                    "Unknown read state for a BLOB part header: " + this.state.name());
        }

        return ReadState.COMPLETED;
    }

    /** 
     * Writes this <code>ConnectionIdPart</code> to the supplied <code>ByteSinkBuffer</code> object.
     * 
     * @param sink The <code>ByteSinkBuffer</code> to write the binary data to.
     * 
     * @return The resulting <code>WriteState</code>.
     */
    @Override
    protected WriteState writeBody(ByteSinkBuffer sink) {
        if (this.state == FixedFieldsState.DONE) {
            return WriteState.COMPLETED;
        }

        if (this.state == FixedFieldsState.FIXED_FIELDS) {
            // Room is required for the fixed fields and the whole TLV together before any byte is
            // written.
            if (sink.remaining() < FIXED_HEADER_LENGTH + this.connectionId.getLength(true)) {
                return WriteState.MORE;
            }

            // The compressed flag is written as a short: 1 if set, 0 otherwise.
            sink.writeShort(compressed ? (short) 1 : (short) 0);
            sink.writeShort((short) 0);
            this.state = FixedFieldsState.CID;
        }

        if (this.state == FixedFieldsState.CID) {
            WriteState returnState = connectionId.write(sink);
            if (returnState == WriteState.COMPLETED) {
                this.state = FixedFieldsState.DONE;
            } else {
                return returnState;
            }
        } else if (this.state != FixedFieldsState.DONE) {
            throw new IllegalStateException(
                    "Unknown write state for a BLOB part header: " + this.state.name());
        }

        return WriteState.COMPLETED;
    }
    
    /**
     * Resets the state of the fields of this class.  After calling reset(),
     * this message is ready to be reused.
     */
    @Override
    public void reset() {
        // The TLV field and the state are reset before the superclass, so the header can be parsed
        // or written again from the fixed fields.
        connectionId.reset();
        this.state = initialState;
        super.reset();
    }
}
