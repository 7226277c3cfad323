/*
 * Reads a <stream:error> element (name "error" in the etherx streams namespace) into a
 * StreamserrorImpl. Like the other handlers of this kind, it is a state machine over SAX-style
 * callbacks. State 0 waits for <error> and pushes its attributes. State 1 waits for one of the
 * listed condition elements from the xmpp-streams namespace and hands that element to a
 * StreamserrorTypeImpl$Unmarshaller child that writes into the same StreamserrorImpl. State 2
 * waits for </error> and pops the attributes. State 3 returns every later event to the parent
 * handler, and anything a state does not match goes to the base class.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamserrorImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Object being filled in; it is returned by owner() and passed to every condition's child
     * handler, so the child writes its result into this same object.
     */
    private final StreamserrorImpl errorImpl;

    public StreamserrorImpl$Unmarshaller(StreamserrorImpl streamserrorimpl, UnmarshallingContext unmarshallingcontext) {
        super(unmarshallingcontext, "----");
        errorImpl = streamserrorimpl;
    }

    /**
     * Starts the machine in a given state instead of 0; with 3, every event is forwarded to the
     * parent at once.
     */
    protected StreamserrorImpl$Unmarshaller(StreamserrorImpl streamserrorimpl, UnmarshallingContext unmarshallingcontext, int i) {
        this(streamserrorimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner() {
        return errorImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException {
        switch (state) {
            case 0:
                // Name and namespace are compared with ==, so they must be the same String
                // instances as these literals; equal text alone does not match.
                if ("error" == s1 && "http://etherx.jabber.org/streams" == s) {
                    // Pushed on entering <error> and popped only when </error> arrives in state 2,
                    // so the push and pop stay paired.
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return;
                }
                break;

            // state 3: element fully read, hand events back to the parent handler
            case 3:
                revertToParentFromEnterElement(s, s1, s2, attributes);
                return;

            // inside <error>: each known condition element is read by a child handler
            case 1:
                // The 24 branches differ only in the condition name they match, and all of them
                // require the xmpp-streams namespace. Each branch builds a new
                // StreamserrorTypeImpl$Unmarshaller on errorImpl and passes it the event together
                // with 2, the state in which leaveElement accepts </error>. To support another
                // condition, add a branch of the same shape.
                if ("bad-format" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("bad-namespace-prefix" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("conflict" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("connection-timeout" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("host-gone" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("host-unknown" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("improper-addressing" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("internal-server-error" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("invalid-from" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("invalid-id" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("invalid-namespace" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("invalid-xml" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("not-authorized" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("policy-violation" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("remote-connection-failed" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("resource-constraint" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("restricted-xml" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("see-other-host" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("system-shutdown" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("undefined-condition" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("unsupported-encoding" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("unsupported-stanza-type" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("unsupported-version" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                if ("xml-not-well-formed" == s1 && "urn:ietf:params:xml:ns:xmpp-streams" == s) {
                    spawnHandlerFromEnterElement(new StreamserrorTypeImpl$Unmarshaller(errorImpl, context), 2, s, s1, s2, attributes);
                    return;
                }
                // A condition in any other namespace, or a name not listed above, breaks out to
                // super.enterElement, as does every element seen in state 2.
                break;
        }
        super.enterElement(s, s1, s2, attributes);
    }

    public void leaveElement(String s, String s1, String s2)
            throws SAXException {
        switch (state) {
            case 2:
                // The closing tag is matched only in state 2 and only for "error" in the etherx
                // streams namespace; any other closing tag in state 2 goes to the base class.
                if ("error" == s1 && "http://etherx.jabber.org/streams" == s) {
                    context.popAttributes();
                    // From here on, state 3 sends every element, attribute and text event back to
                    // the parent.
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
        // Attribute events are forwarded to the parent only in state 3; in all other states the
        // base class handles them.
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(s, s1, s2);
                return;
        }
        super.enterAttribute(s, s1, s2);
    }

    public void leaveAttribute(String s, String s1, String s2)
            throws SAXException {
        // Mirrors enterAttribute: the parent gets the event in state 3, and the base class gets it
        // otherwise.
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
            // Only state 3 forwards text. Text in states 0, 1 and 2, such as whitespace between
            // the tags, matches no case and is dropped without reaching the base class.
            switch (state) {
                case 3:
                    revertToParentFromText(s);
                    return;
            }
        } catch (RuntimeException runtimeexception) {
            handleUnexpectedTextException(s, runtimeexception);
            return;
        }
    }
}
