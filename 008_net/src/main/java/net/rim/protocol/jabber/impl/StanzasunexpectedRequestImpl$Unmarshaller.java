/*
 * Fills a StanzasunexpectedRequestImpl from SAX-style events for an unexpected-request element in
 * the xmpp-stanzas namespace, using _cookie as a four-state machine. enterElement accepts the
 * start tag in state 0, handleText stores the text in state 1, and leaveElement accepts the
 * matching end tag in state 2. Once in state 3, every event is handed back to the parent handler
 * through the revertToParent methods. Any event that doesn't fit the current state falls through
 * to the base class. The context's pushAttributes and endElement calls bracket the element.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.SAXException;

public class StanzasunexpectedRequestImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    
    /** The object that this handler is filling. */
    public final net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl impl;
    
    public StanzasunexpectedRequestImpl$Unmarshaller(final net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl impl, final UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }
    
    public StanzasunexpectedRequestImpl$Unmarshaller(final net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl impl, final UnmarshallingContext context, final int startState) {
        this(impl, context);
        // Replaces the state left by the two-argument constructor, so a caller can start at any
        // state; for example, 1 expects text at once.
        _cookie = startState;
    }
    
    
    
    
    // ---- Unmarshaller implementation ----
    // States: 0 = before the element, 1 = inside it awaiting text,
    // 2 = text read, 3 = element done (events go back to the parent).
    
    /** Returns the object that this handler is filling. */
    public Object owner() { return impl; }
    
    
    @Override
    public void enterElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname, final org.xml.sax.Attributes __atts)
    throws org.xml.sax.SAXException {
        switch ( _cookie ) {
            case  0:
                // Only the unexpected-request start tag in the stanzas namespace is taken here;
                // any other element breaks out to the base class.
                if (( ("unexpected-request" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri))) {
                    // Pushes this element's attributes on the context; leaveElement pops them with
                    // context.endElement when the matching end tag arrives.
                    context.pushAttributes( __atts, true);
                    _cookie = ((1));
                    return;
                }
                break;
            case  3:
                // The element is finished, so this event belongs to the enclosing content and is
                // replayed on the parent handler.
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    
    @Override
    public void leaveElement(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
    throws org.xml.sax.SAXException {
        switch ( _cookie ) {
            // The end tag is only accepted after text was read; an element with no text event
            // stays in state 1 and reaches the base class instead.
            case  2:
                if (( ("unexpected-request" == ___local) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri))) {
                    // Pairs with the pushAttributes call made in enterElement.
                    context.endElement();
                    _cookie = ((3));
                    return;
                }
                break;
            case  3:
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    
    @Override
    public void enterAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
    throws SAXException {
        // Attribute events have no state of their own here; only state 3 passes them on, and all
        // others go to the base class.
        switch ( _cookie ) {
            case  3:
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    
    @Override
    public void leaveAttribute(final java.lang.String ___uri, final java.lang.String ___local, final java.lang.String ___qname)
    throws org.xml.sax.SAXException {
        switch ( _cookie ) {
            case  3:
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    
    
    @Override
    public void handleText(final java.lang.String value)
    throws org.xml.sax.SAXException {
        // A RuntimeException from storing or reverting is passed to handleUnexpectedTextException
        // along with the text.
        try {
            // With no default case, text in states 0 and 2 is dropped without error, so a second
            // text event after the first is ignored.
            switch ( _cookie ) {
                case  1:
                    storeValue(value);
                    _cookie = ((2));
                    break;
                case  3:
                    this.revertToParentFromText(value);
                    break;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
    
    
    
    private void storeValue(final String value)
    throws org.xml.sax.SAXException {
        try {
            // The raw text is stored as is, with no conversion or trimming.
            this.impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }
    
}
