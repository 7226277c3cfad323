/*
 * Unmarshals one bad-namespace-prefix element from the XMPP streams namespace into the value field
 * of its StreamsbadNamespacePrefixImpl. Events move it through four states: 0 before the start
 * tag, 1 awaiting text, 2 awaiting the end tag, and 3 after the element closes, when element,
 * attribute and text events are handed back to the parent handler. Attributes pushed onto the
 * shared context at the start tag are popped at the end tag, so the two must happen in that order
 * on the same context.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsbadNamespacePrefixImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Target object; handleText writes the element text into its value field, and owner() returns
     * it.
     */
    private final StreamsbadNamespacePrefixImpl prefixImpl;
    
    public StreamsbadNamespacePrefixImpl$Unmarshaller(StreamsbadNamespacePrefixImpl impl, UnmarshallingContext ch) {
        super(ch, "----");
        prefixImpl = impl;
    }
    
    /**
     * Starts the machine at an arbitrary state, for example 3 to delegate straight back to the
     * parent.
     */
    protected StreamsbadNamespacePrefixImpl$Unmarshaller(StreamsbadNamespacePrefixImpl impl, UnmarshallingContext ch, int state) {
        this(impl, ch);
        this.state = state;
    }
    
    public Object owner() {
        return prefixImpl;
    }
    
    public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
        switch (state) {
            case 0 :
                // Identity comparison with ==: this matches only if the parser hands over the same
                // String instances as these literals, such as interned names. Any other element
                // falls to the superclass.
                if ("bad-namespace-prefix" == local && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
                    // The pushed attributes remain on the context until the closing tag reaches
                    // the popAttributes call below.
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
                // The close is accepted only in state 2, after text was stored. With no text event
                // the state stays 1, and this end tag goes to the superclass instead.
                if ("bad-namespace-prefix" == local && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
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
     * Only the first text event, in state 1, is stored and advances to state 2. Text in states 0
     * and 2 is silently ignored.
     */
    public void handleText(String s) throws SAXException {
        try {
            switch (state) {
                case 1 :
                    setNamespacePrefixText(s);
                    state = 2;
                    break;
                case 3 :
                    revertToParentFromText(s);
                    break;
            }
        } catch (RuntimeException e) {
            // A RuntimeException during storing is reported as a failed conversion of the string
            // s.
            handleParseConversionException(s, e);
        }
    }
    
    /**
     * Exceptions from the field assignment are passed to handleGenericException.
     */
    private void setNamespacePrefixText(String s) throws SAXException {
        try {
            prefixImpl.value = s;
        } catch (Exception e) {
            handleGenericException(e);
        }
    }
}
