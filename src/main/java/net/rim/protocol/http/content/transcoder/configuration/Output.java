package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Element wrapping the output MIME type string of a mapping.
 */
public interface Output extends javax.xml.bind.Element {

    /**
     * Used to specify the MIME type that the transcoder can output.
     */
    java.lang.String getValue();

    /**
     * Used to specify the MIME type that the transcoder can output.
     */
    void setValue(java.lang.String value);

}
