package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * This header carries the session header information.
 */
public class SessionHeader
extends ExtensionHeader
{
    /** The short value <code>6</code> */
    private static final short FIXED_LENGTH = 6;

    private ProtocolError status;
    private long timestamp;
    private Pdu session;

    @Override
    protected short getMinimumLength()
    {
        return FIXED_LENGTH;
    }

    @Override
    public short getTypeCode()
    {
        return TYPE_CODE_254; 
    }

    @Override
    protected ReadState readBody(MarkableByteSource input)
    {
        // The six bytes are a two-byte status code followed by a four-byte unsigned timestamp.
        // Nothing is consumed on a MORE return.
        if (input.remaining() < FIXED_LENGTH) {
            return ReadState.MORE;
        }

        status = ProtocolError.fromCode(input.readUnsignedShort());
        // Unsigned 32-bit value, 0..4294967295, which always fits the long field.
        timestamp = input.readUnsignedInt();
        return ReadState.COMPLETED;
    }

    @Override
    protected WriteState writeBody(ByteSinkBuffer output)
    {
        // status and session must both be non-null before writing. The timestamp field plays no
        // part in what is written here.
        if (output.remaining() < FIXED_LENGTH) {
            return WriteState.MORE;
        }

        output.writeInt(status.getCode());
        output.writeLong(session.getSequenceNumber());

        return WriteState.COMPLETED;
    }
    
    /**
     * Returns the status.
     * @return the status
     */
    public ProtocolError getStatus()
    {
        return status;
    }
    
    /**
     * Sets the status.
     * @param status The status to set.
     */
    public void setStatus(ProtocolError status)
    {
        this.status = status;
    }

    /**
     * Returns the timestamp.
     * @return the timestamp
     */
    public long getTimestamp()
    {
        return timestamp;
    }
    
    /**
     * Sets the timestamp.
     * @param timestamp The timestamp to set.
     */
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    
    /**
     * Returns the session.
     * @return the session
     */
    public Pdu getSession()
    {
        return session;
    }
    
    /**
     * Sets the session.
     * @param session The session to set.
     */
    public void setSession(Pdu session)
    {
        this.session = session;
    }
}
