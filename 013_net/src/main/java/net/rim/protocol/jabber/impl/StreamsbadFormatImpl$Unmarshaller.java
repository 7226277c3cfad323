/*
 * Reads one bad-format element in the XMPP streams namespace and stores its text in the owning
 * StreamsbadFormatImpl. A small state machine drives it: state 0 waits for the start tag, 1
 * expects the text, 2 expects the end tag, and 3 means the element is done, so every later event
 * goes back to the parent handler. The shared context's attribute stack is pushed on the start tag
 * and popped on the end tag, so those two steps must stay paired.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsbadFormatImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Object being filled: its value field receives the element text, and owner() returns it.
     */
    private final StreamsbadFormatImpl formatImpl;
    
    public StreamsbadFormatImpl$Unmarshaller(StreamsbadFormatImpl impl, UnmarshallingContext ch) {
        super(ch, "----");
        formatImpl = impl;
    }
    
    /**
     * Lets a caller resume the machine at a given state instead of 0.
     */
    protected StreamsbadFormatImpl$Unmarshaller(StreamsbadFormatImpl impl, UnmarshallingContext ch, int state) {
        this(impl, ch);
        this.state = state;
    }
    
    public Object owner() {
        return formatImpl;
    }
    
    public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
        switch (state) {
            case 0 :
                // Names are compared with ==, by identity, so this matches only when the parser
                // passes the same String instances as these literals, as interned names are.
                if ("bad-format" == local && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
                    // These attributes stay on the context stack until the matching end tag pops
                    // them.
                    context.pushAttributes(attributes, true);
                    state = 1;
                    return;
                }
                super.enterElement(uri, local, qname, attributes);
                break;
            case 3 :
                revertToParentFromEnterElement(uri, local, qname, attributes);
                break;
            default :
                super.enterElement(uri, local, qname, attributes);
                break;
        }
    }
    
    public void leaveElement(String uri, String local, String qname) throws SAXException {
        switch (state) {
            case 2 :
                // Only state 2 closes the element, so the text must already have arrived. An
                // element with no text event leaves the state at 1, and its end tag falls to the
                // superclass.
                if ("bad-format" == local && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                super.leaveElement(uri, local, qname);
                break;
            case 3 :
                revertToParentFromLeaveElement(uri, local, qname);
                break;
            default :
                super.leaveElement(uri, local, qname);
                break;
        }
    }
    
    public void enterAttribute(String uri, String local, String qname) throws SAXException {
        switch (state) {
            case 3 :
                revertToParentFromEnterAttribute(uri, local, qname);
                break;
            default :
                super.enterAttribute(uri, local, qname);
                break;
        }
    }
    
    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
        switch (state) {
            case 3 :
                revertToParentFromLeaveAttribute(uri, local, qname);
                break;
            default :
                super.leaveAttribute(uri, local, qname);
                break;
        }
    }
    
    /**
     * Text is taken once, in state 1. In states 0 and 2 it is dropped, because the switch has no
     * case for them.
     */
    public void handleText(String s) throws SAXException {
        try {
            switch (state) {
                case 1 :
                    setBadFormatText(s);
                    state = 2;
                    break;
                case 3 :
                    revertToParentFromText(s);
                    break;
            }
        } catch (RuntimeException e) {
            // A RuntimeException thrown while storing the text is reported as a conversion failure
            // for that text.
            handleParseConversionException(s, e);
        }
    }
    
    /**
     * Any exception from the assignment goes to handleGenericException instead of propagating
     * directly.
     */
    private void setBadFormatText(String s) throws SAXException {
        try {
            formatImpl.value = s;
        } catch (Exception e) {
            handleGenericException(e);
        }
    }
}
