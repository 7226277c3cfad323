package net.rim.protocol.http.content.transcoder.configuration;

/**
 * One transcoder entry: its class, the next class in a chain, an init parameter, a name, device
 * patterns and the list of mapping priorities.
 */
public interface TranscoderType {

    /**
     * Class of the transcoder that transcodes the data from <b>this</b>
     * transcoder.
     */
    java.lang.String getNextTranscoderClass();

    /**
     * Class of the transcoder that transcodes the data from <b>this</b>
     * transcoder.
     */
    void setNextTranscoderClass(java.lang.String value);

    /**
     * Unlike the other properties, this list has no setter.
     */
    java.util.List getMappingPriority();

    /**
     * Contextual data passed to the transcoder.
     */
    java.lang.String getInitParam();

    /**
     * Contextual data passed to the transcoder.
     */
    void setInitParam(java.lang.String value);

    /**
     * Name of the transcoding process this transcoder is associated with.
     */
    java.lang.String getTranscoderName();

    /**
     * Name of the transcoding process this transcoder is associated with.
     */
    void setTranscoderName(java.lang.String value);

    /**
     * Patterns of devices for which the transcoder should or should not be
     * used.
     */
    net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType getDeviceProfilePattern();

    /**
     * Patterns of devices for which the transcoder should or should not be
     * used.
     */
    void setDeviceProfilePattern(
            net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType value);

    /**
     * <p>
     * The class must implement the
     * {@link net.rim.protocol.http.content.transcoder.HttpContentTranscoder}
     * class.
     * </p>
     */
    java.lang.String getTranscoderClass();

    /**
     * <p>
     * The class must implement the
     * {@link net.rim.protocol.http.content.transcoder.HttpContentTranscoder}
     * class.
     * </p>
     */
    void setTranscoderClass(java.lang.String value);

}
