package torbeto.mirrim.database;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A BytePacket is an abstract representation of a packet containing a byte
 * array.
 */
public abstract class BytePacket 
{
    /**
     * Every packet hashes to this one value, which keeps hashCode consistent with the
     * content-based equals.
     */
    private static int HASH_SEED = 1000;
    private static byte[] EMPTY_BYTES = new byte[0];
    
    /**
     * The data contained in this BytePacket.
     */
    private byte[] bytes;

    /**
     * Constructs a BytePacket containing no data.
     */
    public BytePacket()
    {
        // The shared array has length zero, so there is nothing in it for any packet to change.
        bytes = EMPTY_BYTES;
    }

    /**
     * Constructs a BytePacket from the specified serialized data.
     *
     * @param b the serialized data read by readFields.
     * @throws IOException the IO exception
     */
    public BytePacket(byte[] b) throws IOException
    {
        // Runs the subclass's readFields from inside this constructor, before the subclass's own
        // field initializers and constructor body run.
        this(new DataInputStream(new ByteArrayInputStream(b)));      
    }

    /**
     * Returns a byte[] representation of this BytePacket.
     *
     * @return byte[] representation of this BytePacket.
     * @throws IOException the IO exception
     */
    public abstract byte[] toByteArray() throws IOException;
    
    /**
     * Compares the data of this packet with the byte representation of
     * another BytePacket.
     *
     * @param o the object to be compared for equality with this BytePacket
     * @return True if the two objects have the same value; false otherwise
     */
    public boolean equals(Object o) 
    {
        // Any Throwable, including an IOException from toByteArray, makes the result false.
        try
        {
            // instanceof is false for null, so null is never equal. The other packet is compared
            // by its serialized toByteArray() output, but this packet by its stored bytes, so
            // a.equals(b) and b.equals(a) can differ.
            if ( o instanceof BytePacket )
            {
                // Casting to a BytePacket has confirmed the same object type
                // so we need to compare the content of both byte arrays
                // before responding.

                byte[] oBytes = ((BytePacket)o).toByteArray();

                //If the lengths don't match then they can't be equal
                if(bytes.length != oBytes.length)
                {
                    return false;
                }

                // We know the arrays are the same length at this point.  So
                // for as long as we have elements to compare, do so
                // and make sure all values are equal or return FALSE
                for ( int i = bytes.length - 1; i > -1; i-- )
                 {
                    // Order of comparison does not matter; the first mismatching byte ends the
                    // check.
                    if ( bytes[ i ] != oBytes[ i ] )
                    {
                        return false;
                    }
                }

                // Everything matched, responding TRUE
                return true;
            }
        }
        catch (Throwable t)
        {
            // A packet that cannot be compared is treated as not equal
        }

        return false;
    }
    
    /**
     * Returns the data contained in this BytePacket.
     *
     * @return data contained in this BytePacket.
     */
    protected byte[] getBytes()
    {
        // Returns the stored array itself, so changes made by the caller are visible in this
        // packet.
        return bytes;
    }

    public int hashCode() {
    	return BytePacket.HASH_SEED;
    }
    
    /**
     * Returns a boolean indicating if this packet is valid.
     *
     * @return True if this packet is valid; false otherwise.
     */
    public abstract boolean isValid();

    /**
     * Sets the data of this BytePacket.
     *
     * @param bytes an array of bytes to set as the data contained in
     * this BytePacket.
     */
    protected void setBytes(byte[] bytes)
    {
        // Keeps the caller's array reference without copying it. A null here makes equals return
        // false through the caught exception.
        this.bytes = bytes;
    }

    /**
     * Constructs a BytePacket from the supplied payload.
     *
     * @param input Payload used to construct this object.
     * @throws IOException the IO exception
     */ 
    public BytePacket(DataInputStream input) throws IOException
    { 
        // Subclass state is read from the stream before the subclass constructor body runs.
        readFields(input);
    }

    /**
     * Initializes this object from the provided DataInputStream.
     *
     * @param input DataInputStream initialized by deserialized payload data.
     * @throws IOException the IO exception
     */
    public abstract void readFields(DataInputStream input) 
        throws IOException;
    
    /**
     * Writes this object to the provided DataOutputStream.
     *
     * @param out Payload in which this object should be written.
     * @throws IOException the IO exception
     */
    public abstract void writeFields(DataOutputStream out)
        throws IOException;
}
