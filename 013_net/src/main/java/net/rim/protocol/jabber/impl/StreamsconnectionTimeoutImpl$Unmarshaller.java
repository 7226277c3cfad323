/*
 * Reads one <connection-timeout> element in the XMPP streams namespace and stores its text in the
 * value field of a StreamsconnectionTimeoutImpl. The handler is a small state machine driven by
 * SAX-style callbacks. State 0 waits for the opening tag, 1 expects its text, and 2 expects the
 * closing tag. State 3 means the element is finished, so every later element, attribute or text
 * event is passed back to the parent handler. Events that the current state does not match fall
 * through to the base class.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsconnectionTimeoutImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Object being filled in; owner() returns it and storeTimeoutText writes into it.
     */
    private final StreamsconnectionTimeoutImpl timeoutImpl;

    public StreamsconnectionTimeoutImpl$Unmarshaller(StreamsconnectionTimeoutImpl timeoutimpl, UnmarshallingContext unmarshallingcontext) {
        super(unmarshallingcontext, "----");
        timeoutImpl = timeoutimpl;
    }

    /**
     * Starts the machine in a given state instead of 0; passing 3, for example, makes every event
     * go straight back to the parent.
     */
    protected StreamsconnectionTimeoutImpl$Unmarshaller(StreamsconnectionTimeoutImpl timeoutimpl, UnmarshallingContext unmarshallingcontext, int i) {
        this(timeoutimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner() {
        return timeoutImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException {
        switch (state) {
            case 0:
                // Names are compared with ==, so a match needs the very String instances of these
                // literals, not merely equal text.
                if ("connection-timeout" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    // The attributes pushed here are popped in leaveElement when state 2 sees the
                    // matching closing tag, which keeps the context's attribute stack balanced.
                    context.pushAttributes(attributes, true);
                    state = 1;
                    return;
                }
                break;

            // state 3: element fully read, hand events back to the parent handler
            case 3:
                revertToParentFromEnterElement(s, s1, s2, attributes);
                return;
        }
        super.enterElement(s, s1, s2, attributes);
    }

    public void leaveElement(String s, String s1, String s2)
            throws SAXException {
        switch (state) {
            case 2:
                if ("connection-timeout" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 3:
                revertToParentFromLeaveElement(s, s1, s2);
                return;
        }
        super.leaveElement(s, s1, s2);
    }

    public void enterAttribute(String s, String s1, String s2)
            throws SAXException {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(s, s1, s2);
                return;
        }
        super.enterAttribute(s, s1, s2);
    }

    public void leaveAttribute(String s, String s1, String s2)
            throws SAXException {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute(s, s1, s2);
                return;
        }
        super.leaveAttribute(s, s1, s2);
    }

    public void handleText(String s)
            throws SAXException {
        try {
            switch (state) {
                case 1:
                    // Moving to state 2 right after storing means only text that arrives in state
                    // 1 is kept; text in states 0 and 2 matches no case and is dropped without
                    // reaching the base class.
                    storeTimeoutText(s);
                    state = 2;
                    return;

                case 3:
                    revertToParentFromText(s);
                    return;
            }
        } catch (RuntimeException runtimeexception) {
            handleUnexpectedTextException(s, runtimeexception);
            return;
        }
    }

    /**
     * The raw text is assigned unchanged, with no trimming or parsing.
     */
    private void storeTimeoutText(String s) throws SAXException {
        try {
            timeoutImpl.value = s;
            return;
        } catch (Exception exception) {
            handleGenericException(exception);
            return;
        }
    }
}
