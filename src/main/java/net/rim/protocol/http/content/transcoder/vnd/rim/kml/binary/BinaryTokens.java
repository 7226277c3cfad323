/*
 * Declares two byte constants for the binary format; the cast makes NO_TAG the byte value -1.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary;

public interface BinaryTokens {

    public static final byte COMMAND = (byte) 18;

    public static final byte NO_TAG = (byte) 255;

}
