/*
 * Drives a state machine over SAX-style events to fill a CancelMessageImpl from a cancel-message
 * element. The opening tag pushes its attributes, and the push-id attribute is consumed into the
 * message's pushId. Each address child is handed to a spawned AddressImpl handler and appended to
 * the message's address list, and the closing tag pops the attributes. The inherited state field
 * is shared by all five event methods, so each must accept whatever state the previous event left.
 * Once state reaches 6, events go to the parent handler; events the current state does not expect
 * go to the base-class method.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Target that every stored value and spawned child is written into; owner() returns it.
     */
    private final CancelMessageImpl message;
    
    public CancelMessageImpl$Unmarshaller(final CancelMessageImpl message, final UnmarshallingContext context) {
        super(context, "-------");
        this.message = message;
    }
    
    /**
     * Lets a caller start the machine at state n rather than at the state set by the base
     * constructor.
     */
    protected CancelMessageImpl$Unmarshaller(final CancelMessageImpl message, final UnmarshallingContext context, final int n) {
        this(message, context);
        this.state = n;
    }
    
    @Override
    public Object owner() {
        return this.message;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        // A case that changes state and continues re-dispatches the same event in the new state; a
        // plain break leaves the loop and hands the event to the base class.
        while (true) {
            switch (this.state) {
                case 0: {
                    // State 0 accepts only the unqualified cancel-message start tag; its
                    // attributes are pushed so later events can read push-id from the context.
                    if ("cancel-message" == s2 && "" == s) {
                        this.context.pushAttributes(attributes, false);
                        this.state = 1;
                        return;
                    }
                    break;
                }
                case 1: {
                    // State 1 consumes push-id on the first event after the start tag. For
                    // push-id="abc" followed by an address start tag, the attribute is eaten and
                    // "abc" stored, state becomes 4, and the same address event is then handled in
                    // state 4. With no push-id present, the event falls to the base class.
                    int attribute;
                    if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                        this.storePushId(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
                case 4: {
                    // State 4 is the first address slot; a non-address event moves to 5 and
                    // re-dispatches, where the same test fails again and the event reaches the
                    // base class.
                    if ("address" == s2 && "" == s) {
                        // The child handler parses the address element; 5 is passed as the state
                        // to continue in, so further addresses or the closing tag are matched in
                        // state 5.
                        this.message.getAddressList().add((AddressImpl) this.spawnChildFromEnterElement(AddressImpl.class, 5, s, s2, s3, attributes));
                        return;
                    }
                    this.state = 5;
                    continue;
                }
                case 5: {
                    if ("address" == s2 && "" == s) {
                        this.message.getAddressList().add((AddressImpl) this.spawnChildFromEnterElement(AddressImpl.class, 5, s, s2, s3, attributes));
                        return;
                    }
                    break;
                }
                // After the closing tag, every further event belongs to the parent handler.
                case 6: {
                    this.revertToParentFromEnterElement(s, s2, s3, attributes);
                    return;
                }
            }
            break;
        }
        super.enterElement(s, s2, s3, attributes);
    }
    
    /**
     * Applies the XML Schema replace rule (tab, CR and LF become spaces) before assigning pushId;
     * any conversion failure is passed to handleParseConversionException.
     */
    private void storePushId(final String s) throws SAXException {
        try {
            this.message.pushId = WhiteSpaceProcessor.replace(s);
        }
        catch (final Exception e) {
            this.handleParseConversionException(e);
        }
    }
    
    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                // Leaving an element in state 4 means no address appeared; moving to 5 lets the
                // closing-tag test below still apply.
                case 4: {
                    this.state = 5;
                    continue;
                }
                case 6: {
                    this.revertToParentFromLeaveElement(s, s2, s3);
                    return;
                }
                case 5: {
                    // Only the matching cancel-message end tag pops the attributes pushed in state
                    // 0, keeping the context's attribute stack balanced.
                    if ("cancel-message" == s2 && "" == s) {
                        this.context.popAttributes();
                        this.state = 6;
                        return;
                    }
                    break;
                }
                // An end tag right after the start tag still consumes push-id first. For
                // <cancel-message push-id="x"/>, the states run 1, 4, 5, 6 on this single event.
                case 1: {
                    int attribute;
                    if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                        this.storePushId(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
            }
            break;
        }
        super.leaveElement(s, s2, s3);
    }
    
    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 6: {
                    this.revertToParentFromEnterAttribute(s, s2, s3);
                    return;
                }
                case 4: {
                    this.state = 5;
                    continue;
                }
                case 1: {
                    // States 2 and 3 cover push-id arriving as separate attribute events: entering
                    // it sets 2, handleText stores its text and sets 3, and leaving it sets 4.
                    if ("push-id" == s2 && "" == s) {
                        this.state = 2;
                        return;
                    }
                    break;
                }
            }
            break;
        }
        super.enterAttribute(s, s2, s3);
    }
    
    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 4: {
                    this.state = 5;
                    continue;
                }
                case 6: {
                    this.revertToParentFromLeaveAttribute(s, s2, s3);
                    return;
                }
                case 3: {
                    // Closing the push-id attribute whose text was already stored moves on to the
                    // address children.
                    if ("push-id" == s2 && "" == s) {
                        this.state = 4;
                        return;
                    }
                    break;
                }
                case 1: {
                    int attribute;
                    if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                        this.storePushId(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
            }
            break;
        }
        super.leaveAttribute(s, s2, s3);
    }
    
    @Override
    public void handleText(final String s) throws SAXException {
        // Runtime failures while processing text are given to handleUnexpectedTextException
        // together with the offending text.
        try {
            while (true) {
                switch (this.state) {
                    case 1: {
                        int attribute;
                        if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                            this.storePushId(this.context.eatAttribute(attribute));
                            this.state = 4;
                            continue;
                        }
                        break;
                    }
                    case 2: {
                        // Text in state 2 is the push-id value itself; state 3 then waits for the
                        // matching leaveAttribute.
                        this.storePushId(s);
                        this.state = 3;
                        return;
                    }
                    case 4: {
                        this.state = 5;
                        continue;
                    }
                    case 6: {
                        this.revertToParentFromText(s);
                        return;
                    }
                }
                break;
            }
        }
        catch (final RuntimeException ex) {
            this.handleUnexpectedTextException(s, ex);
        }
    }
}
