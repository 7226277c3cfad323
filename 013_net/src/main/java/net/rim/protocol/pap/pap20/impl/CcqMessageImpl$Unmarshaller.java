/*
 * Parses a ccq-message element into a CcqMessageImpl through a state machine driven by SAX-style
 * callbacks that share one state field. State 0 waits for the opening tag, 1 to 3 handle query-id,
 * 4 to 6 handle app-id, 7 waits for the address child, 8 waits for the closing tag, and 9 forwards
 * later events to delegate methods. Both identifiers are optional: each is taken from the pushed
 * attributes when present, and the machine moves on when it is absent. The address is built by a
 * child handler and stored in the owner, and events matching no case go to the superclass.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CcqMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled: owner() returns it, and the setters and the address step write into
     * it.
     */
    private final CcqMessageImpl message;

    public CcqMessageImpl$Unmarshaller(final CcqMessageImpl owner, final UnmarshallingContext context) {
        super(context, "----------");
        this.message = owner;
    }

    /**
     * Starts the machine in a given state instead of 0.
     */
    protected CcqMessageImpl$Unmarshaller(final CcqMessageImpl owner, final UnmarshallingContext context, final int startState) {
        this(owner, context);
        this.state = startState;
    }

    @Override
    public Object owner() {
        return this.message;
    }

    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        switch (this.state) {
            case 0: {
                // Only an unqualified ccq-message opens the element; its attributes are pushed so
                // later states can look up query-id and app-id.
                if ("ccq-message" == s2 && "" == s) {
                    this.context.pushAttributes(attributes, false);
                    this.state = 1;
                    return;
                }
                break;
            }
            case 1: {
                // On the first child element, query-id and then app-id are read from the pushed
                // attributes if present; an absent attribute leaves its field untouched and the
                // state still advances, so the chain ends in state 7, ready for address.
                final int attribute2 = this.context.getAttribute("", "query-id");
                if (attribute2 >= 0) {
                    this.setQueryId(this.context.eatAttribute(attribute2));
                }
                this.state = 4;
                // falls through
            }
            case 4: {
                final int attribute = this.context.getAttribute("", "app-id");
                if (attribute >= 0) {
                    this.setAppId(this.context.eatAttribute(attribute));
                }
                this.state = 7;
                // falls through
            }
            case 7: {
                if ("address" == s2 && "" == s) {
                    // The address child is parsed by a handler for AddressImpl, a class loaded
                    // once and cached in a static field; 8 marks the state after the address, and
                    // a second address reaches the superclass because state 8 has no case here.
                    this.message.address = (AddressImpl)this.createChildHandler((CcqMessageImpl.addressClass == null) ? (CcqMessageImpl.addressClass = CcqMessageImpl.loadClass("net.rim.protocol.pap.pap20.impl.AddressImpl")) : CcqMessageImpl.addressClass, 8, s, s2, s3, attributes);
                    return;
                }
                break;
            }
            case 9: {
                // After the closing tag, events belong to the enclosing content and are forwarded.
                this.delegateEnterElement(s, s2, s3, attributes);
                return;
            }
            default: {
                break;
            }
        }
        super.enterElement(s, s2, s3, attributes);
    }

    /**
     * Both setters normalise whitespace with WhiteSpaceProcessor.replace before storing and route
     * any exception to handleException.
     */
    private void setAppId(final String s) throws SAXException {
        try {
            this.message.appId = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleException(ex);
        }
    }

    private void setQueryId(final String s) throws SAXException {
        try {
            this.message.queryId = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleException(ex);
        }
    }

    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            // Leaving an element before the optional attributes are consumed runs the same chain
            // as enterElement and ends in state 7; the event then still goes to the superclass.
            case 1: {
                final int attribute = this.context.getAttribute("", "query-id");
                if (attribute >= 0) {
                    this.setQueryId(this.context.eatAttribute(attribute));
                }
                this.state = 4;
                // falls through
            }
            case 4: {
                final int attribute2 = this.context.getAttribute("", "app-id");
                if (attribute2 >= 0) {
                    this.setAppId(this.context.eatAttribute(attribute2));
                }
                this.state = 7;
                break;
            }
            case 8: {
                // The closing tag is accepted only in state 8, after the address child, and it
                // pops the attribute frame pushed in state 0.
                if ("ccq-message" == s2 && "" == s) {
                    this.context.popAttributes();
                    this.state = 9;
                    return;
                }
                break;
            }
            case 9: {
                this.delegateLeaveElement(s, s2, s3);
                return;
            }
        }
        super.leaveElement(s, s2, s3);
    }

    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            // An attribute event that is not query-id skips to state 4, and if it is not app-id
            // either, to state 7, where it goes to the superclass; for example, an app-id event in
            // state 1 lands in state 5 to wait for its value.
            case 1: {
                if ("query-id" == s2 && "" == s) {
                    this.state = 2;
                    return;
                }
                this.state = 4;
            }
            case 4: {
                if ("app-id" == s2 && "" == s) {
                    this.state = 5;
                    return;
                }
                this.state = 7;
            }
            case 7: {
                super.enterAttribute(s, s2, s3);
                return;
            }
            case 9: {
                this.delegateEnterAttribute(s, s2, s3);
                return;
            }
            default: {
                break;
            }
        }
        super.enterAttribute(s, s2, s3);
    }

    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            // In states 1 and 4 a leaveAttribute consumes any attributes still pending in the
            // pushed frame and reaches state 7 before the superclass sees the event.
            case 1: {
                final int attribute = this.context.getAttribute("", "query-id");
                if (attribute >= 0) {
                    this.setQueryId(this.context.eatAttribute(attribute));
                }
                this.state = 4;
                // falls through
            }
            case 4: {
                final int attribute2 = this.context.getAttribute("", "app-id");
                if (attribute2 >= 0) {
                    this.setAppId(this.context.eatAttribute(attribute2));
                }
                this.state = 7;
                break;
            }
            // States 3 and 6 mean the value text has already been stored; the matching
            // leaveAttribute advances to the next attribute slot.
            case 3: {
                if ("query-id" == s2 && "" == s) {
                    this.state = 4;
                    return;
                }
                break;
            }
            case 6: {
                if ("app-id" == s2 && "" == s) {
                    this.state = 7;
                    return;
                }
                break;
            }
            case 9: {
                this.delegateLeaveAttribute(s, s2, s3);
                return;
            }
            default: {
                break;
            }
        }
        super.leaveAttribute(s, s2, s3);
    }

    @Override
    public void handleText(final String s) throws SAXException {
        try {
            // The loop lets a state change handle the same text again: in state 1 the attributes
            // are consumed and the state moves through 4 to 7, and the loop repeats until a state
            // with no action exits through the default branch, so text seen in state 7 causes no
            // further action here.
            while (true) {
                dispatch: {
                    switch (this.state) {
                        case 1: {
                            final int attribute = this.context.getAttribute("", "query-id");
                            if (attribute >= 0) {
                                this.setQueryId(this.context.eatAttribute(attribute));
                                this.state = 4;
                                break;
                            }
                            this.state = 4;
                        }
                        case 4: {
                            final int attribute2 = this.context.getAttribute("", "app-id");
                            if (attribute2 >= 0) {
                                this.setAppId(this.context.eatAttribute(attribute2));
                                this.state = 7;
                                break;
                            }
                            this.state = 7;
                            break;
                        }
                        // States 2 and 5 receive the attribute values as text; each value is
                        // stored and the state moves to 3 or 6 to wait for the end of the
                        // attribute.
                        case 2: {
                            this.setQueryId(s);
                            this.state = 3;
                            return;
                        }
                        case 5: {
                            this.setAppId(s);
                            this.state = 6;
                            return;
                        }
                        case 9: {
                            this.delegateHandleText(s);
                            return;
                        }
                        default: {
                            break dispatch;
                        }
                    }
                    // state changed, handle the text again in the new state
                    continue;
                }
                break;
            }
        }
        catch (RuntimeException ex) {
            // Runtime failures in a setter or a delegate are passed with the text to
            // handleTextException.
            this.handleTextException(s, ex);
        }
    }
}
