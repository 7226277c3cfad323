/*
 * Binds the reject element's text content to a single string value.
 */
package net.rim.protocol.http.content.transcoder.configuration;

public interface Reject extends javax.xml.bind.Element {

    java.lang.String getValue();

    void setValue(java.lang.String value);

}
