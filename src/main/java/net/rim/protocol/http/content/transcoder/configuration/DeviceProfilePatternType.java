package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Holds an accept and a reject device pattern, each with its own getter and setter.
 */
public interface DeviceProfilePatternType {

    /**
     * Pattern of devices for which the transcoder should not be used.
     */
    java.lang.String getReject();

    /**
     * Pattern of devices for which the transcoder should not be used.
     */
    void setReject(java.lang.String value);

    /**
     * Pattern of devices for which the transcoder should be used.
     */
    java.lang.String getAccept();

    /**
     * Pattern of devices for which the transcoder should be used.
     */
    void setAccept(java.lang.String value);

}
