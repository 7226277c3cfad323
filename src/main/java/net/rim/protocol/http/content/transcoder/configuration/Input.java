package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Element wrapping an input MIME type pattern, the same string MappingPriorityType carries.
 */
public interface Input extends javax.xml.bind.Element {

    /**
     * Used to specify the MIME type pattern that the transcoder can take as
     * input.
     */
    java.lang.String getValue();

    /**
     * Used to specify the MIME type pattern that the transcoder can take as
     * input.
     */
    void setValue(java.lang.String value);

}
