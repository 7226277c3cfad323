/*
 * Turns a muc#user "invite" element into a MucUserinviteImpl by running a small state machine over
 * SAX-style events. State 0 waits for the invite start tag and saves its attributes. State 1 deals
 * with the "from" and "to" attributes, then passes the content to a
 * MucUserinviteTypeImpl$Unmarshaller child, which hands control back in state 2. The matching end
 * tag pops the saved attributes and moves to state 3, from which every later event goes back to
 * the parent handler. The state field and the UnmarshallingContext are used by this handler and by
 * the children it spawns.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Any event that the current state does not match falls through to the base-class handler of the
 * same name.
 */
public class MucUserinviteImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {
    
    /**
     * The owner is stored so that each child this handler spawns fills in the same
     * MucUserinviteImpl; the context and the string literal are passed to the base class as given.
     */
    public MucUserinviteImpl$Unmarshaller(MucUserinviteImpl owner, UnmarshallingContext context) {
        super(context, "----");
        this.owner = owner;
    }

    /**
     * Lets a caller resume this handler partway through the element; for example, a startState of
     * 3 sends the very next event straight back to the parent.
     */
    protected MucUserinviteImpl$Unmarshaller(MucUserinviteImpl owner, UnmarshallingContext context, int startState) {
        this(owner, context);
        state = startState;
    }

    public Object owner() {
        return owner;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attributeIndex;
        UnmarshallingContext currentContext;
        // Names are compared with ==, so they match only when the parser supplies the very same
        // String instances as these literals.
        switch (state) {
            case 1:
                currentContext = context;
                // In state 1 a pending "from" attribute is consumed first. The same start-tag
                // event is then replayed to whatever handler the context now reports as current,
                // so attributes are dealt with before child elements. "to" is tried next in the
                // same way.
                attributeIndex = currentContext .getAttribute("", "from");
                if (attributeIndex >= 0) {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                attributeIndex = context.getAttribute("", "to");
                if (attributeIndex >= 0) {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                // Whether or not the child element is "reason", its content is parsed by a new
                // type unmarshaller, and control returns here in state 2.
                if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                    spawnChildFromEnterElement(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, ___uri, ___local, ___qname, __atts);
                } else {
                    spawnChildFromEnterElement(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, ___uri, ___local, ___qname, __atts);
                }
                return ;
            case 0:
                if (("invite" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                    // Saves the invite's attributes so that state 1 can look them up and consume
                    // them one by one.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                }
                break;
            case 3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attributeIndex;
        UnmarshallingContext currentContext;
        switch (state) {
            case 1:
                currentContext = context;
                attributeIndex = currentContext .getAttribute("", "from");
                if (attributeIndex >= 0) {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return ;
                }
                attributeIndex = context.getAttribute("", "to");
                if (attributeIndex >= 0) {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return ;
                }
                // With no from or to attribute left, an end tag in state 1 means an invite with no
                // child content; it still goes through the type unmarshaller, which leads to state
                // 2.
                spawnChildFromLeaveElement(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, ___uri, ___local, ___qname);
                return ;
            case 2:
                if (("invite" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                    // Pops the attributes pushed in state 0, which keeps the context's attribute
                    // stack balanced before the handler moves to its finished state.
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            // State 3 means the invite has been fully read, so the end tag belongs to an enclosing
            // element and is handed to the parent.
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 1:
                // In state 1, every attribute, whether it is from, to or any other name, is
                // handled by a type unmarshaller that returns here in state 2.
                if (("from" == ___local)&&("" == ___uri)) {
                    spawnChildFromEnterAttribute(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, ___uri, ___local, ___qname);
                    return ;
                }
                else {
                    if (("to" == ___local)&&("" == ___uri)) {
                        spawnChildFromEnterAttribute(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, ___uri, ___local, ___qname);
                    } else {
                        spawnChildFromEnterAttribute(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, ___uri, ___local, ___qname);
                    }
                    return ;
                }
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attributeIndex;
        UnmarshallingContext currentContext;
        switch (state) {
            case 1:
                currentContext = context;
                // Follows the same order as enterElement: a remaining from attribute first, then
                // to, and only after that the delegation to the type unmarshaller.
                attributeIndex = currentContext .getAttribute("", "from");
                if (attributeIndex >= 0) {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                attributeIndex = context.getAttribute("", "to");
                if (attributeIndex >= 0) {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                spawnChildFromLeaveAttribute(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, ___uri, ___local, ___qname);
                return ;
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        int attributeIndex;
        UnmarshallingContext currentContext;
        // Text in any other state is ignored; runtime failures are reported as unexpected text.
        try {
            switch (state) {
                case 1:
                    currentContext = context;
                    // Text that appears before the saved attributes are used up triggers their
                    // consumption first, so the attribute handlers run before any text content.
                    attributeIndex = currentContext .getAttribute("", "from");
                    if (attributeIndex >= 0) {
                        context.consumeAttribute(attributeIndex);
                        context.getCurrentHandler().text(value);
                        return ;
                    }
                    attributeIndex = context.getAttribute("", "to");
                    if (attributeIndex >= 0) {
                        context.consumeAttribute(attributeIndex);
                        context.getCurrentHandler().text(value);
                        return ;
                    }
                    // Text directly inside the invite, once from and to are gone, is also passed
                    // to the type unmarshaller.
                    spawnChildFromText(new MucUserinviteTypeImpl$Unmarshaller(owner, context), 2, value);
                    return ;
                case 3:
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * This is the object being filled in; owner() returns it and every spawned child receives it.
     */
    private final MucUserinviteImpl owner;
}
