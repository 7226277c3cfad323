/*
 * Binds the transcoder element to the settings declared in TranscoderType and adds no members of
 * its own.
 */
package net.rim.protocol.http.content.transcoder.configuration;

public interface Transcoder extends javax.xml.bind.Element,
        net.rim.protocol.http.content.transcoder.configuration.TranscoderType {
    // baseType: net.rim.protocol.http.content.transcoder.configuration.TranscoderType

}
