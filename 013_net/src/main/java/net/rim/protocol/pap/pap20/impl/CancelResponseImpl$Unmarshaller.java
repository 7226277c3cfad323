/*
 * Drives the parse of a cancel-response element into a CancelResponseImpl as a state machine over
 * SAX-style callbacks that all share the state field. State 0 waits for the opening tag, 1 holds
 * its pushed attributes until push-id is read, and 2 and 3 cover push-id arriving as an attribute
 * event followed by text. State 4 waits for the first cancel-result, 5 accepts more results or the
 * closing tag, and 6 hands every later event to delegate methods. Each cancel-result is built by a
 * child handler and appended to the owner's list, and events that match no case go to the
 * superclass.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled: owner() returns it, setPushId writes its push id, and child
     * handlers add results to its list.
     */
    private final CancelResponseImpl response;

    public CancelResponseImpl$Unmarshaller(final CancelResponseImpl owner, final UnmarshallingContext context) {
        super(context, "-------");
        this.response = owner;
    }

    /**
     * Lets a caller start the machine in a state other than 0, for example to resume partway
     * through the element.
     */
    protected CancelResponseImpl$Unmarshaller(final CancelResponseImpl owner, final UnmarshallingContext context, final int startState) {
        this(owner, context);
        this.state = startState;
    }

    @Override
    public Object owner() {
        return this.response;
    }

    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        switch (this.state) {
            case 0: {
                // The namespace must be empty and the local name must be cancel-response; the
                // attributes are pushed so later states can read push-id from the context.
                if ("cancel-response" == s2 && "" == s) {
                    this.context.pushAttributes(attributes, false);
                    this.state = 1;
                    return;
                }
                break;
            }
            case 1: {
                // In state 1 the first child element triggers the lookup of push-id in the pushed
                // attributes; if it is missing, the event goes to the superclass without a state
                // change.
                final int attribute = this.context.getAttribute("", "push-id");
                if (attribute < 0) {
                    break;
                }
                this.setPushId(this.context.eatAttribute(attribute));
                this.state = 4;
                // falls through: the element is handled in the new state
            }
            case 4: {
                if ("cancel-result" == s2 && "" == s) {
                    // Each cancel-result is parsed by a child handler for CancelResultImpl, a
                    // class loaded once and cached in a static field of CancelResponseImpl;
                    // passing 5 marks the state after a result, where more results or the closing
                    // tag are accepted.
                    this.response.getCancelResults().add((CancelResultImpl)this.createChildHandler((CancelResponseImpl.cancelResultClass == null) ? (CancelResponseImpl.cancelResultClass = CancelResponseImpl.loadClass("net.rim.protocol.pap.pap20.impl.CancelResultImpl")) : CancelResponseImpl.cancelResultClass, 5, s, s2, s3, attributes));
                    return;
                }
                break;
            }
            case 5: {
                // State 5 repeats state 4, so any number of cancel-result elements may follow the
                // first.
                if ("cancel-result" == s2 && "" == s) {
                    this.response.getCancelResults().add((CancelResultImpl)this.createChildHandler((CancelResponseImpl.cancelResultClass == null) ? (CancelResponseImpl.cancelResultClass = CancelResponseImpl.loadClass("net.rim.protocol.pap.pap20.impl.CancelResultImpl")) : CancelResponseImpl.cancelResultClass, 5, s, s2, s3, attributes));
                    return;
                }
                break;
            }
            // After the closing tag, events belong to the enclosing content and are forwarded.
            case 6: {
                this.delegateEnterElement(s, s2, s3, attributes);
                return;
            }
        }
        super.enterElement(s, s2, s3, attributes);
    }

    /**
     * Normalises whitespace with WhiteSpaceProcessor.replace before storing the value, and routes
     * any exception to handleException instead of letting it propagate directly.
     */
    private void setPushId(final String s) throws SAXException {
        try {
            this.response.pushId = WhiteSpaceProcessor.replace(s);
        }
        catch (Exception ex) {
            this.handleException(ex);
        }
    }

    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            // Leaving an element while still in state 1 consumes push-id if it is present and
            // moves to 4, but the event still goes to the superclass.
            case 1: {
                final int attribute = this.context.getAttribute("", "push-id");
                if (attribute >= 0) {
                    this.setPushId(this.context.eatAttribute(attribute));
                    this.state = 4;
                }
                break;
            }
            case 5: {
                // The closing tag is accepted only in state 5, so at least one cancel-result must
                // have been read; the attribute frame pushed in state 0 is popped here.
                if ("cancel-response" == s2 && "" == s) {
                    this.context.popAttributes();
                    this.state = 6;
                    return;
                }
                break;
            }
            case 6: {
                this.delegateLeaveElement(s, s2, s3);
                return;
            }
        }
        super.leaveElement(s, s2, s3);
    }

    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            case 1: {
                // A push-id attribute event moves to state 2, where the next text is taken as its
                // value.
                if ("push-id" == s2 && "" == s) {
                    this.state = 2;
                    return;
                }
                break;
            }
            case 6: {
                this.delegateEnterAttribute(s, s2, s3);
                return;
            }
        }
        super.enterAttribute(s, s2, s3);
    }

    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        switch (this.state) {
            case 1: {
                final int attribute = this.context.getAttribute("", "push-id");
                if (attribute >= 0) {
                    this.setPushId(this.context.eatAttribute(attribute));
                    this.state = 4;
                }
                break;
            }
            // State 3 means the value has already been stored; the matching leaveAttribute moves
            // on to waiting for results.
            case 3: {
                if ("push-id" == s2 && "" == s) {
                    this.state = 4;
                    return;
                }
                break;
            }
            case 6: {
                this.delegateLeaveAttribute(s, s2, s3);
                return;
            }
        }
        super.leaveAttribute(s, s2, s3);
    }

    @Override
    public void handleText(final String s) throws SAXException {
        try {
            switch (this.state) {
                // Text in state 1 consumes push-id from the pushed attributes and returns without
                // processing the text again in state 4.
                case 1: {
                    final int attribute = this.context.getAttribute("", "push-id");
                    if (attribute >= 0) {
                        this.setPushId(this.context.eatAttribute(attribute));
                        this.state = 4;
                        return;
                    }
                    break;
                }
                // Text in state 2 is the push-id value itself, and state 3 then waits for the
                // attribute to end.
                case 2: {
                    this.setPushId(s);
                    this.state = 3;
                    break;
                }
                case 6: {
                    this.delegateHandleText(s);
                    break;
                }
            }
        }
        catch (RuntimeException ex) {
            // Runtime failures during text handling, whether from a setter or a delegate, go to
            // handleTextException together with the text that caused them.
            this.handleTextException(s, ex);
        }
    }
}
