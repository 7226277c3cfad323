/*
 * Reads an undefined-condition element in the urn:ietf:params:xml:ns:xmpp-stanzas namespace into a
 * StanzasundefinedConditionImpl, storing its text in the impl's value field. The inherited state
 * field runs 0 (before the start tag), 1 (inside, awaiting text), 2 (text read, awaiting the end
 * tag) and 3 (element closed). enterElement pushes the element's attributes and leaveElement pops
 * them, so the two calls pair up. Once in state 3, every event type is handed to the matching
 * revertToParent method.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasundefinedConditionImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    private final StanzasundefinedConditionImpl impl;
    
    public StanzasundefinedConditionImpl$Unmarshaller(final StanzasundefinedConditionImpl impl, final UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "----");
        this.impl = impl;
    }
    
    /**
     * Starts at state n instead of 0; for example, n = 1 makes the next text event the value
     * without waiting for a start tag.
     */
    protected StanzasundefinedConditionImpl$Unmarshaller(final StanzasundefinedConditionImpl impl, final UnmarshallingContext unmarshallingContext, final int n) {
        this(impl, unmarshallingContext);
        this.state = n;
    }
    
    @Override
    public Object owner() {
        return this.impl;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        switch (this.state) {
            case 0: {
                // Only this name and namespace, compared by reference with ==, begin the element;
                // any other start tag in state 0 goes to the base handler.
                if ("undefined-condition" == s2 && "urn:ietf:params:xml:ns:xmpp-stanzas" == s) {
                    // Attributes pushed here are popped at the matching end tag in state 2, which
                    // keeps the context's attribute stack balanced.
                    this.context.pushAttributes(attributes, true);
                    this.state = 1;
                    break;
                }
                super.enterElement(s, s2, s3, attributes);
                break;
            }
            case 3: {
                this.revertToParentFromEnterElement(s, s2, s3, attributes);
                break;
            }
            default: {
                super.enterElement(s, s2, s3, attributes);
                break;
            }
        }
    }
    
    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            // An end tag that arrives in state 1, as for an empty element with no text event,
            // reaches the default branch instead, and value stays unset.
            case 2: {
                if ("undefined-condition" == s2 && "urn:ietf:params:xml:ns:xmpp-stanzas" == s) {
                    this.context.popAttributes();
                    this.state = 3;
                    break;
                }
                super.leaveElement(s, s2, s3);
                break;
            }
            case 3: {
                this.revertToParentFromLeaveElement(s, s2, s3);
                break;
            }
            default: {
                super.leaveElement(s, s2, s3);
                break;
            }
        }
    }
    
    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            case 3:
                this.revertToParentFromEnterAttribute(s, s2, s3);
                break;
            // No state consumes attributes, so before state 3 every attribute event goes to the
            // base handler.
            default:
                super.enterAttribute(s, s2, s3);
                break;
        }
    }
    
    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            case 3:
                this.revertToParentFromLeaveAttribute(s, s2, s3);
                break;
            default:
                super.leaveAttribute(s, s2, s3);
                break;
        }
    }
    
    @Override
    public void handleText(final String s) throws SAXException {
        try {
            switch (this.state) {
                // The first text after the start tag becomes value unchanged; the move to state 2
                // means any further text, like text in state 0, falls through the switch and is
                // ignored.
                case 1: {
                    this.setText(s);
                    this.state = 2;
                    break;
                }
                case 3: {
                    this.revertToParentFromText(s);
                    break;
                }
            }
        }
        catch (RuntimeException ex) {
            this.handleUnexpectedTextException(s, ex);
        }
    }
    
    private void setText(final String value) throws SAXException {
        try {
            this.impl.value = value;
        }
        catch (Exception ex) {
            this.handleGenericException(ex);
        }
    }
}
