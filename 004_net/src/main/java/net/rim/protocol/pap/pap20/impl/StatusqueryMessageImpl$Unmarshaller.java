/*
 * Fills a StatusqueryMessageImpl from SAX events for a statusquery-message element, using one
 * state field shared by all five event handlers. The opening tag pushes the element's attributes.
 * The push-id is then read either from those pushed attributes or from an attribute event followed
 * by its text. Each address child goes to a spawned AddressImpl handler, and its result is added
 * to the message's address list. The closing tag pops the attributes and moves to state 6, where
 * later events are handed back to the parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;

public
class StatusqueryMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {

    public StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl new_owner, UnmarshallingContext context) {
        super(context, "-------");
        this.message = new_owner;
    }

    /**
     * Lets a caller start the handler in a given state instead of the initial one; the owner and
     * context are still set by the public constructor.
     */
    protected StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl new_owner, UnmarshallingContext context, int startState) {
        this(new_owner, context);
        state = startState;
    }

    public Object owner() {
        return message;
    }

    /**
     * Normalizes whitespace in the push-id. Any failure is passed to reportError rather than
     * thrown, so parsing can continue with pushId left unset.
     */
    private void readPushId(String s) throws org.xml.sax.SAXException {
        try {
            message.pushId = WhiteSpaceProcessor.replace(s);
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws org.xml.sax.SAXException {
        int __atts_index = 0;
        // a state change followed by "continue" handles the same event again in the new state
        while (true) {
        switch (this.state) {
        
        case  0 :
            // The == tests match only when the parser passes the same String instances as these
            // literals, such as interned names.
            if (( "statusquery-message" == ___local)&&( "" == ___uri)) {
                context.pushAttributes(__atts, false);
                state = 1;
                return;
            }
            break;
        
        case  1 :
            // eatAttribute consumes the push-id so it is not read a second time. The event is then
            // re-run in state 4. If there is no push-id, the event falls to the superclass.
            __atts_index = context.getAttribute("", "push-id");
            if (__atts_index >= 0) {
                readPushId(context.eatAttribute(__atts_index));
                state = 4;
                continue;
            }
            break;
        
        case  4 :
            if (( "address" == ___local)&&( "" == ___uri)) {
                // The child handler gets 5 as its return state, so more address elements can
                // follow. The AddressImpl class is loaded once and cached in a static field.
                message.addresses.add(((net.rim.protocol.pap.pap20.impl.AddressImpl) spawnChildFromEnterElement(((StatusqueryMessageImpl.addressImplClass == null)?(StatusqueryMessageImpl.addressImplClass = StatusqueryMessageImpl.loadClass("net.rim.protocol.pap.pap20.impl.AddressImpl")):StatusqueryMessageImpl.addressImplClass), 5, ___uri, ___local, ___qname, __atts)));
                return;
            }
            // A non-address element in state 4 moves to state 5 and is handled again there. In
            // state 5 it then falls to the superclass.
            state = 5;
            continue;
        
        case  5 :
            if (( "address" == ___local)&&( "" == ___uri)) {
                message.addresses.add(((net.rim.protocol.pap.pap20.impl.AddressImpl) spawnChildFromEnterElement(((StatusqueryMessageImpl.addressImplClass == null)?(StatusqueryMessageImpl.addressImplClass = StatusqueryMessageImpl.loadClass("net.rim.protocol.pap.pap20.impl.AddressImpl")):StatusqueryMessageImpl.addressImplClass), 5, ___uri, ___local, ___qname, __atts)));
                return;
            }
            break;
        
        case  6 :
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
        return;
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws org.xml.sax.SAXException {
        int __atts_index = 0;
        while (true) {
        switch (this.state) {
        
        case  1 :
            __atts_index = context.getAttribute("", "push-id");
            if (__atts_index >= 0) {
                readPushId(context.eatAttribute(__atts_index));
                state = 4;
                continue;
            }
            break;
        
        case  5 :
            // Pops the attributes pushed in state 0, so the context's attribute stack stays
            // balanced with the element's nesting.
            if (( "statusquery-message" == ___local)&&( "" == ___uri)) {
                context.popAttributes();
                state = 6;
                return;
            }
            break;
        
        // Covers a close right after the push-id, with no addresses: 4 becomes 5, and the loop
        // then matches the closing tag.
        case  4 :
            state = 5;
            continue;
        
        case  6 :
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
        }
        super.leaveElement(___uri, ___local, ___qname);
        return;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws org.xml.sax.SAXException {
        while (true) {
        switch (this.state) {
        
        case  6 :
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
        
        case  1 :
            // State 2 waits for the attribute's text, which handleText stores as the push-id.
            if (( "push-id" == ___local)&&( "" == ___uri)) {
                state = 2;
                return;
            }
            break;
        
        case  4 :
            state = 5;
            continue;
        }
        super.enterAttribute(___uri, ___local, ___qname);
        return;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws org.xml.sax.SAXException {
        int __atts_index = 0;
        while (true) {
        switch (this.state) {
        
        case  1 :
            __atts_index = context.getAttribute("", "push-id");
            if (__atts_index >= 0) {
                readPushId(context.eatAttribute(__atts_index));
                state = 4;
                continue;
            }
            break;
        
        case  6 :
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
        
        case  3 :
            // Closing the push-id attribute after its text (state 3) completes the push-id step.
            if (( "push-id" == ___local)&&( "" == ___uri)) {
                state = 4;
                return;
            }
            break;
        
        case  4 :
            state = 5;
            continue;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
        return;
        }
    }

    public void handleText(String value)
        throws org.xml.sax.SAXException {
        try {
            int __atts_index = 0;
            while (true) {
            switch (this.state) {
            
            // Here the text is the push-id attribute's value, not element content.
            case  2 :
                readPushId(value);
                state = 3;
                return;
            
            case  6 :
                revertToParentFromText(value);
                return;
            
            case  1 :
                __atts_index = context.getAttribute("", "push-id");
                if (__atts_index >= 0) {
                    readPushId(context.eatAttribute(__atts_index));
                    state = 4;
                    continue;
                }
                // In state 1 with no pushed push-id, the text is ignored and the state stays at 1.
                return;
            
            case  4 :
                state = 5;
                continue;
            
            default:
                // Text in states 0, 3 and 5 is dropped without a state change.
                return;
            }
            }
        } catch (RuntimeException e) {
            // A runtime exception from any text step is passed to the base handler with the
            // offending text.
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * The message being filled. owner() returns it, and readPushId and the address cases write
     * into it.
     */
    private final StatusqueryMessageImpl message;
}
