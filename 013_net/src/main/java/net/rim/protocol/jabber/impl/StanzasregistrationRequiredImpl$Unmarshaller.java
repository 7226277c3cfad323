/*
 * Parses one registration-required element in the XMPP stanzas namespace and copies its text into
 * the given StanzasregistrationRequiredImpl. Progress is tracked in the inherited state field: 0
 * expects the start tag, 1 the text, 2 the end tag, and 3 marks the element as done, after which
 * every element, attribute and text event is returned to the parent handler. Events that the
 * current state does not expect are passed to the superclass. The start tag pushes the element's
 * attributes onto the shared context and the end tag pops them, so both tags must reach this
 * handler in that order.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasregistrationRequiredImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Receives the parsed text in its value field and is what owner() reports.
     */
    private final StanzasregistrationRequiredImpl registrationRequired;
    
    public StanzasregistrationRequiredImpl$Unmarshaller(final StanzasregistrationRequiredImpl registrationRequired, final UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "----");
        this.registrationRequired = registrationRequired;
    }
    
    /**
     * Sets the starting state directly, so the handler can pick up mid-element or, with 3, return
     * the next event to the parent at once.
     */
    protected StanzasregistrationRequiredImpl$Unmarshaller(final StanzasregistrationRequiredImpl registrationRequired, final UnmarshallingContext unmarshallingContext, final int state) {
        this(registrationRequired, unmarshallingContext);
        this.state = state;
    }
    
    @Override
    public Object owner() {
        return this.registrationRequired;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        switch (this.state) {
            default: {
                super.enterElement(s, s2, s3, attributes);
                return;
            }
            case 0: {
                // Requires both the local name registration-required and the stanzas namespace;
                // any other tag in state 0 goes to the superclass.
                if (s2 == "registration-required" && s == "urn:ietf:params:xml:ns:xmpp-stanzas") {
                    // The attributes stay on the context stack until the matching end tag in state
                    // 2 pops them.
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
                // Only the matching end tag advances to state 3; other end tags in state 2 are
                // delegated.
                if (s2 == "registration-required" && s == "urn:ietf:params:xml:ns:xmpp-stanzas") {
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
                // Stores the first text event and waits for the end tag; if the element has no
                // text, state remains 1 and its end tag is routed to the default branch of
                // leaveElement.
                case 1: {
                    this.setText(s);
                    this.state = 2;
                    return;
                }
                case 3: {
                    this.revertToParentFromText(s);
                    return;
                }
                // Text in states 0 and 2 is discarded.
                default: {
                    return;
                }
            }
        }
        catch (RuntimeException ex) {
            // Any runtime exception raised while handling the text is reported together with that
            // text.
            this.handleUnexpectedTextException(s, ex);
        }
    }
    
    /**
     * Keeps the text exactly as given; an exception from the assignment is passed to
     * handleGenericException.
     */
    private void setText(final String value) throws SAXException {
        try {
            this.registrationRequired.value = value;
        }
        catch (Exception ex) {
            this.handleGenericException(ex);
        }
    }
}
