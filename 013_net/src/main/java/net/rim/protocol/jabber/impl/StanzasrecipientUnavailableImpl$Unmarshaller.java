/*
 * Reads one recipient-unavailable element in the XMPP stanzas namespace from a stream of SAX-style
 * events and stores its text in the given StanzasrecipientUnavailableImpl. The handler is a state
 * machine kept in the inherited state field: 0 waits for the start tag, 1 waits for the text, 2
 * waits for the end tag, and 3 means the element is finished, so each later event is handed back
 * to the parent handler through the revertToParent methods. Events that don't fit the current
 * state go to the superclass methods. The attribute stack in the shared context is pushed at the
 * start tag and popped at the end tag, so these two steps must stay paired.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasrecipientUnavailableImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Object whose value field receives the element text; owner() returns it as the object this
     * handler fills in.
     */
    private final StanzasrecipientUnavailableImpl recipientUnavailable;
    
    public StanzasrecipientUnavailableImpl$Unmarshaller(final StanzasrecipientUnavailableImpl recipientUnavailable, final UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "----");
        this.recipientUnavailable = recipientUnavailable;
    }
    
    /**
     * Starts the machine at a chosen state instead of the one the two-argument constructor leaves;
     * for example, 3 makes the next event go straight back to the parent.
     */
    protected StanzasrecipientUnavailableImpl$Unmarshaller(final StanzasrecipientUnavailableImpl recipientUnavailable, final UnmarshallingContext unmarshallingContext, final int state) {
        this(recipientUnavailable, unmarshallingContext);
        this.state = state;
    }
    
    @Override
    public Object owner() {
        return this.recipientUnavailable;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        switch (this.state) {
            default: {
                super.enterElement(s, s2, s3, attributes);
                return;
            }
            case 0: {
                // Both the local name and the namespace must match; any other start tag in state 0
                // goes to the superclass.
                if (s2 == "recipient-unavailable" && s == "urn:ietf:params:xml:ns:xmpp-stanzas") {
                    // These attributes stay on the context stack until leaveElement pops them in
                    // state 2.
                    this.context.pushAttributes(attributes, true);
                    this.state = 1;
                    return;
                }
                super.enterElement(s, s2, s3, attributes);
                return;
            }
            case 3: {
                this.revertToParentFromEnterElement(s, s2, s3, attributes);
                return;
            }
        }
    }
    
    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            default: {
                super.leaveElement(s, s2, s3);
                return;
            }
            case 2: {
                // Only the matching end tag closes the element; popping here balances the push
                // made in enterElement.
                if (s2 == "recipient-unavailable" && s == "urn:ietf:params:xml:ns:xmpp-stanzas") {
                    this.context.popAttributes();
                    this.state = 3;
                    return;
                }
                super.leaveElement(s, s2, s3);
                return;
            }
            case 3: {
                this.revertToParentFromLeaveElement(s, s2, s3);
            }
        }
    }
    
    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            default: {
                super.enterAttribute(s, s2, s3);
                return;
            }
            case 3: {
                this.revertToParentFromEnterAttribute(s, s2, s3);
            }
        }
    }
    
    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            default: {
                super.leaveAttribute(s, s2, s3);
                return;
            }
            case 3: {
                this.revertToParentFromLeaveAttribute(s, s2, s3);
            }
        }
    }
    
    @Override
    public void handleText(final String s) throws SAXException {
        try {
            switch (this.state) {
                // The first text event becomes the value and moves to state 2; if no text arrives,
                // state stays 1, so the end tag reaches the default branch of leaveElement rather
                // than case 2.
                case 1: {
                    this.setText(s);
                    this.state = 2;
                    return;
                }
                case 3: {
                    this.revertToParentFromText(s);
                    return;
                }
                // Text in states 0 and 2 is dropped without being stored.
                default: {
                    return;
                }
            }
        }
        catch (RuntimeException ex) {
            // Runtime failures during text handling, including any from revertToParentFromText,
            // are passed on together with the text that caused them.
            this.handleUnexpectedTextException(s, ex);
        }
    }
    
    /**
     * Stores the text exactly as received, with no trimming or conversion, and routes any
     * exception from the assignment to handleGenericException.
     */
    private void setText(final String value) throws SAXException {
        try {
            this.recipientUnavailable.value = value;
        }
        catch (Exception ex) {
            this.handleGenericException(ex);
        }
    }
}
