package torbeto.mirrim.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for records made of binary encoded data. Subclasses define
 * how their fields are read from and written to a data stream.
 */
public abstract class BinaryRecord
{
    /**
     * The binary content of this record.
     *
     * @see #getData()
     * @see #setData(byte[])
     */
    private byte[] data;
    /**
     * One zero-length array shared by every record built with the no-argument constructor; being
     * empty, it holds nothing that could be changed.
     */
    private static byte[] emptyBytes = new byte[0];

    /**
     * Create a <code>BinaryRecord</code> object and load it from the input
     * stream <code>str</code> using the <code>readFields</code> method of the
     * subclass.
     *
     * @param str is the source to load data into this object from
     * @throws IOException is thrown as the result of read errors
     */
    public BinaryRecord(DataInputStream str)
        throws IOException
    {
        // This runs before any subclass field initializers, so a subclass field with an
        // initializer is reset after readFields returns. The data field holds only what readFields
        // stores through setData, and stays null otherwise.
        readFields(str);
    }

    /**
     * Create a <code>BinaryRecord</code> object with empty content.
     */
    public BinaryRecord()
    {
        data = emptyBytes;
    }

    /**
     * Create a <code>BinaryRecord</code> object and load it from the
     * byte array <code>buf</code> using the <code>readFields</code> method
     * of the subclass.
     *
     * @param buf the already read-in binary data to load this object from.
     * @throws IOException if an error occurs while reading the data in
     */
    public BinaryRecord(byte[] buf)
        throws IOException
    {
        // Reading past the end of buf ends the stream, so a short buffer surfaces as an
        // IOException from readFields.
        this(new DataInputStream(new ByteArrayInputStream(buf)));
    }

    /**
     * Turn this object into a single byte array.
     *
     * @return with a byte array representing the contents of this object.
     * @throws IOException on any IO errors.
     */
    public abstract byte[] toBytes()
        throws IOException;

    /**
     * Test whether the other object is a <code>BinaryRecord</code> whose
     * <code>toBytes</code> output is identical to this record's.
     *
     * @param other is the object to compare for equality.
     * @return <code>true</code> if the bytes are identical; <code>false</code>
     *     otherwise, also when the other record cannot be converted.
     */
    @Override
    public boolean equals(Object other)
    {
        boolean retval = true;

        if ((other instanceof BinaryRecord) == false)
        {
            retval = false;
        }
        else
        {
            try
            {
                // Both sides are serialized, so the result does not depend on which record
                // equals is called on.
                byte[] myBytes = toBytes();
                byte[] otherBytes = ((BinaryRecord)other).toBytes();

                // Differing lengths decide the result and also keep the loop below inside both
                // arrays.
                if (myBytes.length != otherBytes.length)
                {
                    retval = false;
                }
                else
                {
                    // Compare from the last byte to the first.
                    for (int i = (myBytes.length - 1); i > -1; i--)
                    {
                        if (myBytes[i] != otherBytes[i])
                        {
                            retval = false;
                            break;
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // A record that cannot be converted is treated as not equal.
                retval = false;
            }
        }

        return retval;
    }

    /**
     * Return a reference to the underlying record data.
     *
     * @return with the stored data for this objects as a byte array.
     */
    protected byte[] getData()
    {
        // Hands out the stored array itself, so writes through it change this record.
        return data;
    }

    /**
     * Hash code shared by all records.
     *
     * @return with the constant value of <code>hashSeed</code>.
     */
    @Override
    public int hashCode()
    {
        // Every record returns the same value, so records that are equal always share a hash code,
        // and all records land in one bucket of a hash-based collection.
        return hashSeed;
    }

    /**
     * A method used to determine if the object as loaded is in a valid state.
     *
     * @return <code>true</code> if the record is valid, otherwise
     *     <code>false</code>.
     */
    public abstract boolean isValid();

    /**
     * Replace the contents of this record.
     *
     * @param dat with a byte array to use as the new contents of this object.
     *     This array is not copied, it is directly used.
     */
    protected void setData(byte[] dat)
    {
        data = dat;
    }

    /**
     * The value returned by {@link #hashCode()} for every record.
     */
    private static int hashSeed = 1000;

    /**
     * The method to be overriden by the subclass to explain how to
     * load a list of fields from the input stream <code>str</code>.
     *
     * @param str is the stream of data to read to fill out this object.
     * @throws IOException if an error occurs while reading the data in.
     */
    public abstract void readFields(DataInputStream str)
        throws IOException;

    /**
     * The method to be overriden by the subclass to explain how to
     * save a list of fields to the output stream <code>str</code>.
     *
     * @param str is the stream of data to write out from this object.
     * @throws IOException if an error occurs while writing the data out.
     */
    public abstract void writeFields(DataOutputStream str)
        throws IOException;

}
