package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Element wrapping the init-param string that TranscoderType also exposes directly.
 */
public interface InitParam extends javax.xml.bind.Element {

    /**
     * Contextual data passed to the transcoder.
     */
    java.lang.String getValue();

    /**
     * Contextual data passed to the transcoder.
     */
    void setValue(java.lang.String value);

}
