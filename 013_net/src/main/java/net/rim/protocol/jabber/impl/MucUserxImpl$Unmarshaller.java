/*
 * Turns the SAX events of one muc#user x element into the fields of an existing MucUserxImpl,
 * using a four-state machine kept in the inherited state field. Each element, attribute and text
 * event is routed by the current state. The opening x pushes its attributes, everything inside is
 * forwarded to a new MucUserxTypeImpl unmarshaller bound to the same object and context, and the
 * matching close pops the attributes again. Events after the close go to the base class
 * unknown-content handlers, while mismatches before it fall back to the base class methods.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshaller state machine for the muc#user "x" element: state 0 waits for the
 * opening element, state 1 hands the content to the MucUserxType unmarshaller,
 * state 2 waits for the closing element and state 3 is reached once it is closed.
 * Names are compared by identity because the unmarshalling context supplies interned strings.
 */
public class MucUserxImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled; every child unmarshaller created here receives this same instance,
     * so inner content lands on it rather than on a separate object.
     */
    private final MucUserxImpl mucUser;

    public MucUserxImpl$Unmarshaller(final MucUserxImpl mucUser, final UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "----");
        this.mucUser = mucUser;
    }
    
    /**
     * Lets a caller start the machine mid-element: the delegated constructor sets up the handler
     * first, then the inherited state is overwritten, so passing 2, for example, skips straight to
     * waiting for the closing x.
     */
    protected MucUserxImpl$Unmarshaller(final MucUserxImpl mucUser, final UnmarshallingContext unmarshallingContext, final int state) {
        this(mucUser, unmarshallingContext);
        super.state = state;
    }
    
    /**
     * Reports the MucUserxImpl this handler fills; the caught exceptions are rethrown unchanged.
     */
    public Object owner() {
        try {
            return this.mucUser;
        }
        catch (IllegalArgumentException ex) {
            throw ex;
        }
        catch (NullPointerException ex2) {
            throw ex2;
        }
    }
    
    public void enterElement(final String namespaceUri, final String localName, final String qualifiedName, final Attributes attributes) throws SAXException {
        switch (this.state) {
            case 0: {
                if (localName == "x" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    // Attributes pushed here are popped only in leaveElement state 2, so a push
                    // without the matching close leaves the context's attribute stack one entry
                    // deeper.
                    this.context.pushAttributes(attributes, false);
                    this.state = 1;
                    return;
                }
                break;
            }
            case 1: {
                // The six named children and the fallback below all make the same call, so in
                // state 1 any element, known or not, goes to the child unmarshaller. The 2 passed
                // along is the state this handler takes after the child, where it waits for the
                // closing x.
                if (localName == "decline" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    this.spawnChildFromEnterElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName, attributes);
                    return;
                }
                if (localName == "destroy" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    this.spawnChildFromEnterElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName, attributes);
                    return;
                }
                if (localName == "invite" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    this.spawnChildFromEnterElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName, attributes);
                    return;
                }
                if (localName == "item" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    this.spawnChildFromEnterElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName, attributes);
                    return;
                }
                if (localName == "password" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    this.spawnChildFromEnterElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName, attributes);
                    return;
                }
                if (localName == "status" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    this.spawnChildFromEnterElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName, attributes);
                    return;
                }
                this.spawnChildFromEnterElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName, attributes);
                return;
            }
            // Content after the closing x is not part of this element and goes to the base
            // unknown-element handling.
            case 3: {
                this.enterUnknownElement(namespaceUri, localName, qualifiedName, attributes);
                return;
            }
        }
        super.enterElement(namespaceUri, localName, qualifiedName, attributes);
    }
    
    public void leaveElement(final String namespaceUri, final String localName, final String qualifiedName) throws SAXException {
        switch (this.state) {
            case 1: {
                // A close seen while still in state 1, as for an empty x with no children, is also
                // handed to the child unmarshaller instead of being matched against x here.
                this.spawnChildFromLeaveElement(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName);
                return;
            }
            case 2: {
                // Only the matching x end moves the machine to state 3; any other end tag in state
                // 2 falls through to the base class method.
                if (localName == "x" && namespaceUri == "http://jabber.org/protocol/muc#user") {
                    this.context.popAttributes();
                    this.state = 3;
                    return;
                }
                break;
            }
            case 3: {
                this.leaveUnknownElement(namespaceUri, localName, qualifiedName);
                return;
            }
        }
        super.leaveElement(namespaceUri, localName, qualifiedName);
    }
    
    public void enterAttribute(final String namespaceUri, final String localName, final String qualifiedName) throws SAXException {
        switch (this.state) {
            case 1: {
                // Attributes are delegated like elements; in states 0 and 2 they reach the base
                // class.
                this.spawnChildFromEnterAttribute(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName);
                return;
            }
            case 3: {
                this.enterUnknownAttribute(namespaceUri, localName, qualifiedName);
                return;
            }
        }
        super.enterAttribute(namespaceUri, localName, qualifiedName);
    }
    
    public void leaveAttribute(final String namespaceUri, final String localName, final String qualifiedName) throws SAXException {
        switch (this.state) {
            case 1: {
                this.spawnChildFromLeaveAttribute(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, namespaceUri, localName, qualifiedName);
                return;
            }
            case 3: {
                this.leaveUnknownAttribute(namespaceUri, localName, qualifiedName);
                return;
            }
        }
        super.leaveAttribute(namespaceUri, localName, qualifiedName);
    }
    
    public void handleText(final String text) throws SAXException {
        try {
            // Text in states 0 and 2 matches no case and is dropped without reaching the base
            // class, unlike the other event methods.
            switch (this.state) {
                case 1: {
                    this.spawnChildFromText(new MucUserxTypeImpl$Unmarshaller(this.mucUser, this.context), 2, text);
                    break;
                }
                case 3: {
                    this.handleUnknownText(text);
                    break;
                }
            }
        }
        catch (RuntimeException e) {
            // Any runtime exception from delegation or unknown-text handling is passed to
            // handleTextFailure together with the text instead of propagating directly.
            this.handleTextFailure(text, e);
        }
    }
}
