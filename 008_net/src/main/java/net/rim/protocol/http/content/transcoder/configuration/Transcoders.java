/*
 * Binds the transcoders element to the list of transcoders in TranscodersType and adds no members.
 */
package net.rim.protocol.http.content.transcoder.configuration;

public interface Transcoders extends javax.xml.bind.Element,
        net.rim.protocol.http.content.transcoder.configuration.TranscodersType {
    // baseType: net.rim.protocol.http.content.transcoder.configuration.TranscodersType

}
