/*
 * Declares the callbacks the context delivers to the handler on top of its stack. Element events
 * carry the element's attributes. Consumed attribute content arrives as a separate enterAttribute,
 * text and leaveAttribute sequence, and a text call inside that sequence belongs to the attribute.
 */
package net.rim.utility.jaxbruntime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the unmarshalling events of one object. Attributes arrive as enter/text/leave events,
 * and a child handler that finishes gives control back through leaveChild.
 */
public interface UnmarshallingEventHandler {
    /** The object that this handler fills. */
    Object owner();

    void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException;

    void leaveElement(String uri, String local, String qname) throws SAXException;

    void text(String s) throws SAXException;

    void enterAttribute(String uri, String local, String qname) throws SAXException;

    void leaveAttribute(String uri, String local, String qname) throws SAXException;

    /** Called when the child handler pushed with the given memento is popped. */
    void leaveChild(int nextState) throws SAXException;
}
