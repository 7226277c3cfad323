package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Element wrapping the process name string; TranscoderType exposes the same value as a plain
 * string.
 */
public interface TranscoderName extends javax.xml.bind.Element {

    /**
     * Name of the transcoding process this transcoder is associated with.
     */
    java.lang.String getValue();

    /**
     * Name of the transcoding process this transcoder is associated with.
     */
    void setValue(java.lang.String value);

}
