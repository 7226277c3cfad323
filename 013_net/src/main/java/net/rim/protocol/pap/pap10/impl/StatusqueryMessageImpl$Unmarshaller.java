/*
 * Unmarshals a statusquery-message element into a StatusqueryMessageImpl using a state machine
 * held in the inherited state field. The opening tag saves its attributes in the context (0→1).
 * The push-id is then read either from those saved attributes or through attribute events
 * (1→2→3→4), and is whitespace-normalised into message.pushId. Each nested address element is
 * parsed by a spawned AddressImpl handler; its result is appended to the message's address list
 * and control returns here in state 5. The closing tag pops the saved attributes and reaches state
 * 6, after which every event goes back to the parent handler.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl

{
    
    
    
    
    
    /**
     * The object being filled; owner() returns it, and storePushId and the address-list additions
     * write to it.
     */
    private final StatusqueryMessageImpl message;
    
    
    
    
    
    public StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl message, UnmarshallingContext context) {
        super(context, "-------");
        this.message = message;
    }
    
    
    
    
    
    /**
     * Starts at a given state instead of 0. The delegated constructor runs first and then state is
     * overwritten.
     */
    protected StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl message, UnmarshallingContext context, int startState) {
        this(message, context);
        this.state = startState;
    }
    
    
    
    
    
    public Object owner() {
        return message;
    }
    
    
    
    
    
    /**
     * Routes a start tag by state, and any tag not matched here falls through to the base class.
     * Names are compared by reference, so a match needs the same String instance as the literal,
     * as interned names provide.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        switch (this.state) {
            case  0:
                if (("statusquery-message" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, false);
                    this.state = 1;
                    return ;
                }
                break;
            case  1:
                // State 1 means the push-id is not yet read. If it is among the saved attributes
                // it is consumed now, and the same start tag is replayed in state 4 so it can open
                // the first address.
                attIdx = context.getAttribute("", "push-id");
                
                if (attIdx >= 0) {
                    {
                        {
                            storePushId(context.eatAttribute(attIdx));
                        }
                    }
                    this.state = 4;
                    enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                // With no saved push-id, the start tag is left to the base class and the state
                // does not change.
                break;
            case  4:
                if (("address" == ___local)&&("" == ___uri)) {
                    // the child handler moves this one to state 5 when it is done
                    this.message.getAddress().add((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 5, ___uri, ___local, ___qname, __atts));
                    return ;
                }
                // Any start tag other than address in state 4 is retried in state 5, where it
                // reaches the base class unless it is another address.
                this.state = 5;
                enterElement(___uri, ___local, ___qname, __atts);
                return ;
            case  5:
                if (("address" == ___local)&&("" == ___uri)) {
                    this.message.getAddress().add((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 5, ___uri, ___local, ___qname, __atts));
                    return ;
                }
                break;
            // State 6 means the element is complete, so every event is handed back to the parent
            // handler.
            case  6:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            default:
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    
    
    
    
    /**
     * WhiteSpaceProcessor.replace turns each tab, line feed and carriage return into a space, so
     * "a\tb" is stored as "a b". Any conversion exception goes to handleParseConversionException
     * instead of propagating directly.
     */
    private void storePushId(String value) throws SAXException {
        try {
            this.message.pushId = ((WhiteSpaceProcessor.replace(value)));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }
    
    
    
    
    
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        switch (this.state) {
            case  1:
                attIdx = context.getAttribute("", "push-id");
                
                if (attIdx >= 0) {
                    {
                        {
                            storePushId(context.eatAttribute(attIdx));
                        }
                    }
                    this.state = 4;
                    leaveElement(___uri, ___local, ___qname);
                    return ;
                }
                break;
            // An end tag straight from state 4 means no address was read. Moving to 5 and
            // replaying the event lets a message with zero addresses close the same way.
            case  4:
                this.state = 5;
                leaveElement(___uri, ___local, ___qname);
                return ;
            case  5:
                // Popping here pairs with the pushAttributes on the opening tag, which keeps the
                // context's attribute stack balanced before control returns to the parent.
                if (("statusquery-message" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    this.state = 6;
                    return ;
                }
                break;
            case  6:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    
    
    
    
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            // An attribute event in state 4 is replayed in state 5, where it falls through to the
            // base class.
            case  4:
                this.state = 5;
                enterAttribute(___uri, ___local, ___qname);
                return ;
            case  0:
                break;
            case  5:
                break;
            case  1:
                // An explicit push-id attribute event starts the 2→3→4 path. Its text arrives in
                // handleText in state 2, and its end event finishes in leaveAttribute in state 3.
                if (("push-id" == ___local)&&("" == ___uri)) {
                    this.state = 2;
                    return ;
                }
                break;
            case  2:
                break;
            case  3:
                break;
            case  6:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    
    
    
    
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        switch (this.state) {
            case  1:
                attIdx = context.getAttribute("", "push-id");
                
                if (attIdx >= 0) {
                    {
                        {
                            storePushId(context.eatAttribute(attIdx));
                        }
                    }
                    this.state = 4;
                    leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  4:
                this.state = 5;
                leaveAttribute(___uri, ___local, ___qname);
                return ;
            case  6:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            case  3:
                // The push-id value is already stored, so closing the attribute moves on to the
                // address list.
                if (("push-id" == ___local)&&("" == ___uri)) {
                    this.state = 4;
                    return ;
                }
                break;
            case  0:
                break;
            case  5:
                break;
            case  2:
                break;
            default:
                break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    
    
    
    
    /**
     * The loop lets a state change re-dispatch the same text. For example, in state 1 with a saved
     * push-id, the value is stored, the state goes to 4 and then 5, and the text is finally
     * dropped by the default branch.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (this.state) {
                    case  2:
                        {
                            // In state 2 the text is the push-id attribute's value.
                            storePushId(value);
                        }
                        this.state = 3;
                        return ;
                    case  1:
                        int attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            {
                                {
                                    storePushId(context.eatAttribute(attIdx));
                                }
                            }
                            this.state = 4;
                            continue;
                        }
                        // With no saved push-id, the text is dropped without a state change.
                        return ;
                    case  6:
                        revertToParentFromText(value);
                        return ;
                    case  4:
                        this.state = 5;
                        continue;
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures during text handling, including those from the replayed
            // transitions, are passed on together with the offending text.
            handleUnexpectedTextException(value, e);
        }
    }
    
}
