package net.rim.protocol.http.content.transcoder.configuration;

import java.util.List;

/**
 * Interface definition for the transcoderType.
 */
public interface TranscoderType {

    /**
     * Next transcoder in the chain
     */
    String getNextTranscoderClass();

    /**
     * Stored only as a class name string. This interface neither loads nor checks the class.
     */
    void setNextTranscoderClass(String nextTranscoderClass);

    String getInitParam();

    void setInitParam(String initParam);

    /**
     * Transcoder name
     */
    String getTranscoderName();

    void setTranscoderName(String transcoderName);

    /**
     * List of mapping priorities
     */
    List getMappingPriority();

    /**
     * Transcoder class
     */
    String getTranscoderClass();

    /**
     * As with the next-transcoder class, this is a name string that nothing in this interface
     * checks.
     */
    void setTranscoderClass(String transcoderClass);

}
