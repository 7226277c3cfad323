/*
 * Fills a StreamsconflictImpl from one conflict element in the XMPP streams namespace by copying
 * the element's text into its value field. The handler advances through states as events arrive: 0
 * needs the start tag, 1 needs text, 2 needs the end tag, and 3 marks completion, after which
 * every element, attribute and text event is reverted to the parent handler. The start tag pushes
 * attributes onto the shared unmarshalling context and the end tag pops them, keeping that stack
 * balanced.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsconflictImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Owning object whose value field gets the element text; owner() returns it.
     */
    private final StreamsconflictImpl conflictImpl;
    
    public StreamsconflictImpl$Unmarshaller(StreamsconflictImpl impl, UnmarshallingContext ch) {
        super(ch, "----");
        conflictImpl = impl;
    }
    
    /**
     * Builds the handler at a chosen state rather than the default 0.
     */
    protected StreamsconflictImpl$Unmarshaller(StreamsconflictImpl impl, UnmarshallingContext ch, int state) {
        this(impl, ch);
        this.state = state;
    }
    
    public Object owner() {
        return conflictImpl;
    }
    
    public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
        switch (state) {
            case 0 :
                // The == comparison checks identity, not content, so it succeeds only when the
                // parser supplies these exact String instances, such as interned names. Other
                // elements go to the superclass.
                if ("conflict" == local && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
                    // Attributes stay pushed until the matching end tag is handled in state 2.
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
                // State 2 is reached only after text was stored. An element with no text event
                // stays in state 1, so its end tag goes to the superclass instead.
                if ("conflict" == local && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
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
     * Text is stored only in state 1, which then moves to 2. Text arriving in states 0 or 2 is
     * ignored.
     */
    public void handleText(String s) throws SAXException {
        try {
            switch (state) {
                case 1 :
                    setConflictText(s);
                    state = 2;
                    break;
                case 3 :
                    revertToParentFromText(s);
                    break;
            }
        } catch (RuntimeException e) {
            // Runtime failures while storing the text are reported as a conversion error for s.
            handleParseConversionException(s, e);
        }
    }
    
    /**
     * Any exception thrown by the assignment is routed to handleGenericException.
     */
    private void setConflictText(String s) throws SAXException {
        try {
            conflictImpl.value = s;
        } catch (Exception e) {
            handleGenericException(e);
        }
    }
}
