/*
 * Binds the device-profile-pattern XML element to the accept and reject device patterns declared
 * by DeviceProfilePatternType.
 */
package net.rim.protocol.http.content.transcoder.configuration;

public interface DeviceProfilePattern extends javax.xml.bind.Element,
        net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType {
    // baseType: net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType

}
