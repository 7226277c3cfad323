/*
 * Holds one block of file data as two byte arrays, a header and a payload, which start null and
 * are set independently of each other. clear returns both to null so the same object can be filled
 * again for the next block. The arrays are stored by reference, not copied, so changes a caller
 * makes to them afterwards show through the getters.
 */
package net.rim.protocol.fslayer;

/**
 * The FsFileBlock is used to encapsulate the header and payload of a block of
 * file data.
 */
public class FsFileBlock
{

    /** This represents the payload within a block. */
    private byte[] payload;

    /** This represents header information associated with a block. */
    private byte[] header;

    /**
     * This method returns the payload from a block.
     * @return The payload of the block.
     */
    public byte[] getPayload()
    {
        try
        {
            // Null until setPayload is called and again after clear; callers must handle a null
            // result.
            return payload;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * This method returns the header from a block.
     * <p>
     * @return The header of the block.
     */
    public byte[] getHeader()
    {
        try
        {
            return header;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;

        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }

    }

    /**
     * This method sets the members of the file block to null.
     * <p>
     */
    public void clear()
    {
        try
        {
            // Both arrays are dropped together, so after clear neither getter returns data left
            // over from an earlier block.
            this.header = null;
            this.payload = null;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * This provides a mechanism for setting the payload of the block.
     * <p>
     * @param payload The payload of a block.
     */
    public void setPayload(final byte[] payload)
    {
        try
        {
            // No check ties payload to header; the two may be set in either order, and either may
            // be left null.
            this.payload = payload;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * This provides a mechanism for setting the header of the block.
     * <p>
     * @param header The header associated with this block.
     */
    public void setHeader(final byte[] header)
    {
        try
        {
            this.header = header;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }
}
