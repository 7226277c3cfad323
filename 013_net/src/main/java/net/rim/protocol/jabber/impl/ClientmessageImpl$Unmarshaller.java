/*
 * Parses a jabber:client message element into a ClientmessageImpl, using a small state machine
 * kept in the inherited state field. The opening message tag pushes its attributes onto the shared
 * UnmarshallingContext. After that, each element, attribute, text or closing event is handled in
 * two steps. First, any pending from, id, to, type or xml:lang attribute is consumed and the event
 * is re-sent. Then the event goes to a new ClientmessageTypeImpl$Unmarshaller that works on the
 * same owner. Only the closing message tag, seen in state 2, pops the attributes and moves to
 * state 3, where events go to the base class's child-handling methods.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshaller for the jabber:client message element.
 * States: 0 before the element, 1 inside the start tag, 2 content handed to the child,
 * 3 after the closing tag.
 */
public class ClientmessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


    /**
     * The owner given here is passed to every ClientmessageTypeImpl$Unmarshaller this handler
     * creates, so all parts of one message land in the same object.
     */
    public ClientmessageImpl$Unmarshaller(ClientmessageImpl _owner, UnmarshallingContext _context) {
        super(_context, "----");
        clientMessage = _owner;
    }

    /**
     * Lets a caller start the machine part-way, for example at 3 to route events straight to the
     * child-handling methods. The state is set after the main constructor runs, so it overrides
     * whatever that constructor leaves.
     */
    protected ClientmessageImpl$Unmarshaller(ClientmessageImpl _owner, UnmarshallingContext _context, int _startState) {
        this(_owner, _context);
        state = _startState;
    }

    /**
     * Returns the message being filled, the same object passed to the constructor.
     */
    public Object owner() {
        return clientMessage;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        ClientmessageImpl p1;
        switch (this.state) {
        // State 0 accepts only the opening message tag in the jabber:client namespace. Names are
        // compared with ==, so they match only when the incoming strings are the very instances of
        // these literals, such as interned names.
        case  0 :
            if (("message" == ___local)&&("jabber:client" == ___uri)) {
                // The attributes are pushed so later steps can look up and consume from, id, to,
                // type and xml:lang. leaveElement pops them in state 2, once per message.
                this.context.pushAttributes(__atts, false);
                this.state = 1;
                return ;
            }
            break;
        case  1 :
            // In state 1 a child element first forces out any pending known attribute. The first
            // one found, in the order from, id, to, type, xml:lang, is consumed, and the same
            // start event is re-sent to the context's current handler.
            attIdx = this.context.getAttribute("", "from");
            if (attIdx >= 0) {
                this.context.consumeAttribute(attIdx);
                this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
            } else {
                attIdx = this.context.getAttribute("", "id");
                if (attIdx >= 0) {
                    this.context.consumeAttribute(attIdx);
                    this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                } else {
                    attIdx = this.context.getAttribute("", "to");
                    if (attIdx >= 0) {
                        this.context.consumeAttribute(attIdx);
                        this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    } else {
                        attIdx = this.context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            this.context.consumeAttribute(attIdx);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        } else {
                            attIdx = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                this.context.consumeAttribute(attIdx);
                                this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            } else {
                                // With no known attribute left, every branch from here down builds
                                // the same ClientmessageTypeImpl$Unmarshaller on the same owner
                                // and passes 2. Subject, body, thread and error differ only in
                                // which test matches first.
                                if (("subject" == ___local)&&("jabber:client" == ___uri)) {
                                    p1 = this.clientMessage;
                                    ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                    revertToParentFromEnterElement(u, 2, ___uri, ___local, ___qname, __atts);
                                    return ;
                                }
                                if (("body" == ___local)&&("jabber:client" == ___uri)) {
                                    p1 = this.clientMessage;
                                    ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                    revertToParentFromEnterElement(u, 2, ___uri, ___local, ___qname, __atts);
                                    return ;
                                }
                                if (("thread" == ___local)&&("jabber:client" == ___uri)) {
                                    p1 = this.clientMessage;
                                    ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                    revertToParentFromEnterElement(u, 2, ___uri, ___local, ___qname, __atts);
                                    return ;
                                }
                                // Matches any element whose namespace is neither empty nor
                                // jabber:client.
                                if (("" != ___uri)&&("jabber:client" != ___uri)) {
                                    p1 = this.clientMessage;
                                    ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                    revertToParentFromEnterElement(u, 2, ___uri, ___local, ___qname, __atts);
                                    return ;
                                }
                                if (("error" == ___local)&&("jabber:client" == ___uri)) {
                                    p1 = this.clientMessage;
                                    ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                    revertToParentFromEnterElement(u, 2, ___uri, ___local, ___qname, __atts);
                                    return ;
                                }
                                if (("error" == ___local)&&("jabber:client" == ___uri)) {
                                    p1 = this.clientMessage;
                                    ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                    revertToParentFromEnterElement(u, 2, ___uri, ___local, ___qname, __atts);
                                    return ;
                                }
                                // Fallback for every other child, including unqualified ones, so
                                // state 1 never rejects an element.
                                p1 = this.clientMessage;
                                ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                revertToParentFromEnterElement(u, 2, ___uri, ___local, ___qname, __atts);
                                return ;
                            }
                        }
                    }
                }
            }
            // Reached after an attribute was consumed and the event re-sent; the re-sent call
            // carries the event further.
            return ;
        // After the message has closed, start tags go to the base class's child handling.
        case  3 :
            handleChildEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        // A non-matching tag in state 0, and any start tag in state 2, end up here, since state 2
        // has no start-tag case.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int satteFromJAXB01155;
        ClientmessageImpl p1;
        switch (this.state) {
        // An empty message, such as <message/>, closes while still in state 1. Pending known
        // attributes are drained one per call, in the same order as in enterElement. Once none are
        // left, the close event goes to a new type unmarshaller with 2.
        case  1 :
            satteFromJAXB01155 = this.context.getAttribute("", "from");
            if (satteFromJAXB01155 >= 0) {
                this.context.consumeAttribute(satteFromJAXB01155);
                this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                return ;
            } else {
                satteFromJAXB01155 = this.context.getAttribute("", "id");
                if (satteFromJAXB01155 >= 0) {
                    this.context.consumeAttribute(satteFromJAXB01155);
                    this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return ;
                } else {
                    satteFromJAXB01155 = this.context.getAttribute("", "to");
                    if (satteFromJAXB01155 >= 0) {
                        this.context.consumeAttribute(satteFromJAXB01155);
                        this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    } else {
                        satteFromJAXB01155 = this.context.getAttribute("", "type");
                        if (satteFromJAXB01155 >= 0) {
                            this.context.consumeAttribute(satteFromJAXB01155);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            satteFromJAXB01155 = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (satteFromJAXB01155 >= 0) {
                                this.context.consumeAttribute(satteFromJAXB01155);
                                this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                                return ;
                            }
                            p1 = this.clientMessage;
                            revertToParentFromLeaveElement(new ClientmessageTypeImpl$Unmarshaller(p1, context), 2, ___uri, ___local, ___qname);
                            return ;
                        }
                    }
                }
            }
        // After the message has closed, close events go to the base class's child handling.
        case  3 :
            handleChildLeaveElement(___uri, ___local, ___qname);
            return ;
        case  2 :
            // Only the closing message tag ends the element: it pops the attributes pushed in
            // state 0 and moves to 3. For <message/>, the start tag moves 0 to 1, the close in
            // state 1 is handed off with 2, and once the close is seen here it pops and sets 3.
            if (("message" == ___local)&&("jabber:client" == ___uri)) {
                this.context.popAttributes();
                this.state = 3;
                return ;
            }
            break;
        }
        // Any other close in state 2, and every close in state 0, goes to the base class.
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        ClientmessageImpl p1;
        switch (this.state) {
        // In state 1 each attribute, whether one of the five known names or any other, is handed
        // with 2 to a new ClientmessageTypeImpl$Unmarshaller on the same owner. The separate tests
        // only decide which return is taken.
        case  1 :
            if (("from" == ___local)&&("" == ___uri)) {
                p1 = this.clientMessage;
                ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                revertToParentFromEnterAttribute(u, 2, ___uri, ___local, ___qname);
                return ;
            }
            if (("id" == ___local)&&("" == ___uri)) {
                p1 = this.clientMessage;
                ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                revertToParentFromEnterAttribute(u, 2, ___uri, ___local, ___qname);
                return ;
            }
            if (("to" == ___local)&&("" == ___uri)) {
                p1 = this.clientMessage;
                ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                revertToParentFromEnterAttribute(u, 2, ___uri, ___local, ___qname);
                return ;
            }
            if (("type" == ___local)&&("" == ___uri)) {
                p1 = this.clientMessage;
                ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                revertToParentFromEnterAttribute(u, 2, ___uri, ___local, ___qname);
                return ;
            }
            if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                p1 = this.clientMessage;
                ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                revertToParentFromEnterAttribute(u, 2, ___uri, ___local, ___qname);
                return ;
            }
            p1 = this.clientMessage;
            ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
            revertToParentFromEnterAttribute(u, 2, ___uri, ___local, ___qname);
            return ;
        // After the message has closed, attribute starts go to the base class's child handling.
        case  3 :
            handleChildEnterAttribute(___uri, ___local, ___qname);
            return ;
        }
        // States 0 and 2 defer to the base class.
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        ClientmessageImpl p1;
        ClientmessageTypeImpl$Unmarshaller u;
        switch (this.state) {
        // Uses the same drain-then-delegate pattern as the other events. A pending known attribute
        // is consumed and the end-of-attribute event re-sent; otherwise the event goes to a new
        // type unmarshaller with 2.
        case  1 :
            attIdx = this.context.getAttribute("", "from");
            if (attIdx >= 0) {
                this.context.consumeAttribute(attIdx);
                this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
            } else {
                attIdx = this.context.getAttribute("", "id");
                if (attIdx >= 0) {
                    this.context.consumeAttribute(attIdx);
                    this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                } else {
                    attIdx = this.context.getAttribute("", "to");
                    if (attIdx >= 0) {
                        this.context.consumeAttribute(attIdx);
                        this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    } else {
                        attIdx = this.context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            this.context.consumeAttribute(attIdx);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        } else {
                            attIdx = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                this.context.consumeAttribute(attIdx);
                                this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            } else {
                                p1 = this.clientMessage;
                                u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                                revertToParentFromLeaveAttribute(u, 2, ___uri, ___local, ___qname);
                            }
                        }
                    }
                }
            }
            // Unlike the other event methods, state 1 breaks out of the switch instead of
            // returning, which reaches the end of the method without calling the base class.
            break;
        case  3 :
            handleChildLeaveAttribute(___uri, ___local, ___qname);
            return ;
        // States 0 and 2 defer to the base class.
        default:
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        int attIdx;
        ClientmessageImpl p1;
        // Any RuntimeException raised while routing the text is passed, with the text, to
        // handleUnexpectedTextException instead of propagating.
        try {
            switch (this.state) {
            case  1 :
                // Text in state 1 drains pending known attributes in the usual order, re-sending
                // the text through the context's current handler via text(). When none are left,
                // the text is handed with 2 to a new type unmarshaller.
                attIdx = this.context.getAttribute("", "from");
                if (attIdx >= 0) {
                    this.context.consumeAttribute(attIdx);
                    this.context.getCurrentHandler().text(value);
                    return ;
                }
                attIdx = this.context.getAttribute("", "id");
                if (attIdx >= 0) {
                    this.context.consumeAttribute(attIdx);
                    this.context.getCurrentHandler().text(value);
                    return ;
                }
                attIdx = this.context.getAttribute("", "to");
                if (attIdx >= 0) {
                    this.context.consumeAttribute(attIdx);
                    this.context.getCurrentHandler().text(value);
                    return ;
                }
                attIdx = this.context.getAttribute("", "type");
                if (attIdx >= 0) {
                    this.context.consumeAttribute(attIdx);
                    this.context.getCurrentHandler().text(value);
                    return ;
                }
                attIdx = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if (attIdx >= 0) {
                    this.context.consumeAttribute(attIdx);
                    this.context.getCurrentHandler().text(value);
                    return ;
                }
                p1 = this.clientMessage;
                ClientmessageTypeImpl$Unmarshaller u = new ClientmessageTypeImpl$Unmarshaller(p1, context);
                revertToParentFromText(u, 2, value);
                break;
            // After the message has closed, text goes to the base class's child handling. The
            // switch has no default, so text arriving in state 0 or 2 is dropped without a call to
            // the base class.
            case  3 :
                handleChildText(value);
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
            return ;
        }
    }

    /**
     * Set once in the constructor and shared with every ClientmessageTypeImpl$Unmarshaller this
     * handler creates.
     */
    private final ClientmessageImpl clientMessage;

}
