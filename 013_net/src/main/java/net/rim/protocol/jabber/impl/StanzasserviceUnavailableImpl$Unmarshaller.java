/*
 * Parses a service-unavailable element in the xmpp-stanzas namespace into its owner object, using
 * a four-state SAX handler. State 0 waits for the start tag, 1 waits for the element's text, 2
 * waits for the end tag, and 3 means the element is done, so every further event is handed back to
 * the parent handler. The element's text is stored in the owner's content field. The attributes
 * pushed at the start tag are popped at the end tag, so those two steps must stay paired.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasserviceUnavailableImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    private final StanzasserviceUnavailableImpl stanza;

    public StanzasserviceUnavailableImpl$Unmarshaller(StanzasserviceUnavailableImpl ownerObject, UnmarshallingContext context) {
        super(context, "----");
        stanza = ownerObject;
    }

    /**
     * Lets a caller resume parsing part-way through by giving the starting state; for example, 3
     * passes the very next event straight to the parent.
     */
    protected StanzasserviceUnavailableImpl$Unmarshaller(StanzasserviceUnavailableImpl ownerObject, UnmarshallingContext context, int i) {
        this(ownerObject, context);
        state = i;
    }

    public Object owner() {
        return stanza;
    }

    public void enterElement(String str, String str1, String str2, Attributes attributes) throws SAXException {
        switch (state) {
        case 0:
            // Names are compared by reference, so a match needs the same String instance as the
            // literal, not just equal text.
            if (("service-unavailable" == str1) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == str)) {
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            }
            break;
        case 3:
            revertToParentFromEnterElement(str, str1, str2, attributes);
            return;
        }
        super.enterElement(str, str1, str2, attributes);
    }

    public void leaveElement(String str, String str1, String str2) throws SAXException {
        switch (state) {
        case 2:
            if (("service-unavailable" == str1) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == str)) {
                context.popAttributes();
                state = 3;
                return;
            }
            break;
        case 3:
            revertToParentFromLeaveElement(str, str1, str2);
            return;
        }
        super.leaveElement(str, str1, str2);
    }

    public void enterAttribute(String str, String str1, String str2) throws SAXException {
        switch (state) {
        case 3:
            revertToParentFromEnterAttribute(str, str1, str2);
            return;
        }
        super.enterAttribute(str, str1, str2);
    }

    public void leaveAttribute(String str, String str1, String str2) throws SAXException {
        switch (state) {
        case 3:
            revertToParentFromLeaveAttribute(str, str1, str2);
            return;
        }
        super.leaveAttribute(str, str1, str2);
    }

    /**
     * Text in states 0 and 2 is dropped. An element with no text stays in state 1, so its end tag
     * falls through to super.leaveElement.
     */
    public void handleText(String text) throws SAXException {
        try {
            switch (state) {
            case 3:
                revertToParentFromText(text);
                return;
            default:
                return;
            case 1:
                setText(text);
                state = 2;
                return;
            }
        } catch (RuntimeException ex) {
            handleUnexpectedTextException(text, ex);
        }
    }

    private void setText(String s) throws SAXException {
        try {
            stanza.content = s;
        } catch (Exception e) {
            handleGenericException(e);
        }
    }
}
