/*
 * Fills a StanzasredirectImpl from the SAX-style events of one redirect element in the XMPP
 * stanzas namespace, keeping its text content as the value. The inherited state field moves
 * through four steps in this order: start tag seen (1), text stored (2), end tag seen (3). In
 * state 3 the element is complete, and element, attribute and text events are passed back to the
 * parent handler. Anything unexpected for the current state is delegated to the superclass. The
 * context's attribute stack is pushed on the start tag and popped on the matching end tag.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasredirectImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Target whose value field gets the element text; it is also the owner reported to the
     * runtime.
     */
    private final StanzasredirectImpl redirect;
    
    public StanzasredirectImpl$Unmarshaller(final StanzasredirectImpl redirect, final UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "----");
        this.redirect = redirect;
    }
    
    /**
     * Lets the caller resume at a given state, such as 3, so the first event this handler sees is
     * handed back to the parent.
     */
    protected StanzasredirectImpl$Unmarshaller(final StanzasredirectImpl redirect, final UnmarshallingContext unmarshallingContext, final int state) {
        this(redirect, unmarshallingContext);
        this.state = state;
    }
    
    @Override
    public Object owner() {
        return this.redirect;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        switch (this.state) {
            default: {
                super.enterElement(s, s2, s3, attributes);
                return;
            }
            case 0: {
                // Name and namespace are checked together; a mismatch in state 0 is left to the
                // superclass.
                if (s2 == "redirect" && s == "urn:ietf:params:xml:ns:xmpp-stanzas") {
                    // Pushed here and popped only when state 2 sees the matching end tag.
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
                // A different end tag in state 2 is not treated as closing redirect and goes to
                // the superclass.
                if (s2 == "redirect" && s == "urn:ietf:params:xml:ns:xmpp-stanzas") {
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
                // The text is accepted only once, right after the start tag; with no text, state
                // stays 1 and the end tag goes to the default branch of leaveElement.
                case 1: {
                    this.setText(s);
                    this.state = 2;
                    return;
                }
                case 3: {
                    this.revertToParentFromText(s);
                    return;
                }
                // Text in states 0 and 2 is ignored.
                default: {
                    return;
                }
            }
        }
        catch (RuntimeException ex) {
            // Runtime exceptions from storing the text or from handing it to the parent are
            // reported with that text.
            this.handleUnexpectedTextException(s, ex);
        }
    }
    
    /**
     * Assigns the text unchanged; an exception here goes to handleGenericException rather than to
     * the caller.
     */
    private void setText(final String value) throws SAXException {
        try {
            this.redirect.value = value;
        }
        catch (Exception ex) {
            this.handleGenericException(ex);
        }
    }
}
