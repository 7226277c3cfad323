/*
 * Maps a subscription-required element from the xmpp-stanzas namespace onto its owner object
 * through a small state machine driven by SAX events. The start tag moves state 0 to 1 and pushes
 * its attributes onto the context. The first text chunk is copied into the owner's content field
 * and moves the state to 2. The matching end tag pops those attributes and moves the state to 3.
 * From state 3 on, every element, attribute and text event is passed back to the parent handler,
 * which ends this handler's part.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzassubscriptionRequiredImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    private final StanzassubscriptionRequiredImpl stanza;

    public StanzassubscriptionRequiredImpl$Unmarshaller(StanzassubscriptionRequiredImpl ownerObject, UnmarshallingContext context) {
        super(context, "----");
        stanza = ownerObject;
    }

    /**
     * Starts at the given state instead of 0, so passing 3 makes the very next event go back to
     * the parent.
     */
    protected StanzassubscriptionRequiredImpl$Unmarshaller(StanzassubscriptionRequiredImpl ownerObject, UnmarshallingContext context, int i) {
        this(ownerObject, context);
        state = i;
    }

    public Object owner() {
        return stanza;
    }

    public void enterElement(String str, String str1, String str2, Attributes attributes) throws SAXException {
        switch (state) {
        case 0:
            // Uses reference equality on the namespace and local name, so only strings identical
            // to these literals, not merely equal ones, count as a match.
            if (("subscription-required" == str1) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == str)) {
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
            if (("subscription-required" == str1) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == str)) {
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
     * Any RuntimeException from storing the text goes to handleUnexpectedTextException instead of
     * escaping. Text seen in states 0 or 2 is ignored.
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
