package net.rim.protocol.gpaklayer.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Payload abstraction identifies entities that can be read from or
 * written to a stream.
 * 
 * <P>
 * This class is abstract, and provides two methods for persisting and
 * marshalling its contents. The "readFromStream" method allows the in-place
 * reading of the instance from a stream while "writeToStream" should be
 * implemented to persist its contents.
 */
public abstract class Payload {

    /**
     * Return the bytes associated with this Payload.
     * 
     * @return The bytes associated with this Payload.
     */
    public abstract byte[] getBytes();

    /**
     * Read this instance from a stream.
     * 
     * @param s
     *            The stream to read from.
     */
    public abstract void readFromStream(DataInputStream s) throws IOException;

    /**
     * write this instance to a stream.
     * 
     * @param s
     *            The stream to write to.
     */
    public abstract void writeToStream(DataOutputStream s) throws IOException;
}
