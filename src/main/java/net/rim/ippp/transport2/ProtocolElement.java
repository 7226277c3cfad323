/*
 * Declares the channel elements that can be written to a byte stream and rebuilt from one.
 * ProtocolRegistry creates implementations by reflection with no arguments. It reads the leading
 * tag byte itself and then hands the stream to readFrom, while writeTo writes the tag byte, the
 * version and the body.
 */
package net.rim.ippp.transport2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.channel.Channel;

/**
 * A protocol element. All instances of this interface must be instantiable given zero parameters.
 */
public interface ProtocolElement extends Channel
{
    /**
     * The error message to use when unsupported versions are encountered.
     */
    public static final String UNSUPPORTED_VERSION_MESSAGE = "Protocol version is not supported:";

    /**
     * Return the data input stream used by the ProtocolElement
     */
    public DataInputStream getDataInput();

    /**
     * Return the data output stream used by the ProtocolElement
     */
    public DataOutputStream getDataOutput();

    /**
     * Returns the tag number for this protocol element.
     */
    public int getTag();

    /**
     * Returns the name for this protocol element.
     */
    public String getName();

    /**
     * Version of the wire format; the implementations shown accept only 16.
     */
    public int getVersion();

    /**
     * Expects the stream to be positioned just after the tag byte, and reads the version and the
     * body.
     */
    public void readFrom( DataInputStream in ) throws IOException;

    public void setTag( int tag );

    public void setName( String name );

    public void setTimeout( long timeout );

    /**
     * Writes this protocol element to the given stream.
     */
    public void writeTo( DataOutputStream out ) throws IOException;
}
