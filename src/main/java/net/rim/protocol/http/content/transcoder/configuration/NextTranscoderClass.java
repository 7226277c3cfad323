package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Element wrapping the class name that receives this transcoder's output, which links transcoders
 * into a chain.
 */
public interface NextTranscoderClass extends javax.xml.bind.Element {

    /**
     * Class of the transcoder that transcodes the data from <b>this</b>
     * transcoder.
     */
    java.lang.String getValue();

    /**
     * Class of the transcoder that transcodes the data from <b>this</b>
     * transcoder.
     */
    void setValue(java.lang.String value);

}
