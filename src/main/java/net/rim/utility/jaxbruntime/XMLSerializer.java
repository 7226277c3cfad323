/*
 * Declares the calls through which generated objects marshal themselves, in the order given below.
 * The childAs methods let a parent hand one phase at a time to a child object: its namespace URIs,
 * its attributes or its body, each within the matching phase of the enclosing element.
 */
package net.rim.utility.jaxbruntime;

import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

import com.sun.xml.bind.JAXBObject;

/**
 * Receives the marshalling calls of the generated objects. An element goes out as startElement,
 * the namespace declarations (serializeURIs), endNamespaceDecls, its attributes
 * (startAttribute/text/endAttribute), endAttributes, its body and endElement.
 */
public interface XMLSerializer {
    /**
     * Reports a validation problem; an implementation may stop marshalling by throwing
     * SAXException.
     */
    void reportError(ValidationEvent e) throws SAXException;

    void startElement(String uri, String local) throws SAXException;

    void endNamespaceDecls() throws SAXException;

    void endAttributes() throws SAXException;

    void endElement() throws SAXException;

    /**
     * Text of the current attribute or element body; fieldName names the property for errors.
     */
    void text(String text, String fieldName) throws SAXException;

    void startAttribute(String uri, String local) throws SAXException;

    void endAttribute() throws SAXException;

    NamespaceContext2 getNamespaceContext();

    void childAsBody(JAXBObject o, String fieldName) throws SAXException;

    void childAsAttributes(JAXBObject o, String fieldName) throws SAXException;

    void childAsURIs(JAXBObject o, String fieldName) throws SAXException;
}
