/*
 * Binds the mapping-priority element to the priority, input pattern and output type declared by
 * MappingPriorityType.
 */
package net.rim.protocol.http.content.transcoder.configuration;

public interface MappingPriority extends javax.xml.bind.Element,
        net.rim.protocol.http.content.transcoder.configuration.MappingPriorityType {
    // baseType: net.rim.protocol.http.content.transcoder.configuration.MappingPriorityType

}
