package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Element wrapping the transcoder class name, which must name an HttpContentTranscoder
 * implementation.
 */
public interface TranscoderClass extends javax.xml.bind.Element {

    /**
     * Standard Java class naming rules apply.
     */
    java.lang.String getValue();

    /**
     * Standard Java class naming rules apply.
     */
    void setValue(java.lang.String value);

}
