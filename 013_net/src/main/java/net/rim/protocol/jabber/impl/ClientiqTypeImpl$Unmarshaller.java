/*
 * Fills a jabber:client iq object from SAX-style events, one state machine spread over five
 * handlers (element start and end, attribute start and end, text). The state walks the iq content
 * in a fixed order: from, id, to, type and xml:lang attributes, then an optional foreign-namespace
 * extension element, then an optional error element, ending in state 17. Every handler first
 * drains any of those attributes still waiting in the context's attribute set, so whichever event
 * arrives first moves the object forward. Events matching no rule for the current state go to the
 * superclass handler, and the private setters store values on the shared impl object.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.Element;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that unmarshals a jabber:client iq element: the from, id, to, type and
 * xml:lang attributes, an optional extension element and an optional error element.
 */
public class ClientiqTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled: every setter, the extension branch and the error branches write
     * their results into its fields.
     */
    private final ClientiqTypeImpl impl;

    /**
     * Builds a handler bound to one target object and context; the fixed string argument goes to
     * the superclass unchanged.
     */
    public ClientiqTypeImpl$Unmarshaller(ClientiqTypeImpl impl, UnmarshallingContext context) {
        super(context, "--------------------");
        this.impl = impl;
    }

    /**
     * Starts the machine at a chosen state instead of the one the superclass leaves in state.
     */
    protected ClientiqTypeImpl$Unmarshaller(ClientiqTypeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    /**
     * Returns the object this handler fills, so the context can find the result of this element.
     */
    public Object owner() {
        return (impl);
    }

    /**
     * Handles a child element start; attribute states are settled first, because the attributes of
     * this iq are still in the context when its first child begins.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // A continue re-dispatches on the new state within the same event, so one call can pass
        // through several attribute states before it reaches the content states.
        outer: while (true) {
            switch (state) {
                // The optional from attribute is read directly from the context's attribute set;
                // eatAttribute also takes it out, so a later handler will not store it again.
                case  0 :
                    attIdx = context.getAttribute("", "from");
                    if (attIdx >= 0) {
                        setFrom(context.eatAttribute(attIdx));
                        state = 3;
                        continue outer;
                    }
                    // An iq without from simply moves on to id.
                    state = 3;
                    continue outer;
                // Unlike from, a missing id does not skip ahead: the loop exits and the superclass
                // handles the event with the state left at 3.
                case  3 :
                    attIdx = context.getAttribute("", "id");
                    if (attIdx >= 0) {
                        setId(context.eatAttribute(attIdx));
                        state = 6;
                        continue outer;
                    }
                    break outer;
                // to is optional like from: found or not, the machine moves to state 9.
                case  6 :
                    attIdx = context.getAttribute("", "to");
                    if (attIdx >= 0) {
                        setTo(context.eatAttribute(attIdx));
                        state = 9;
                        continue outer;
                    }
                    state = 9;
                    continue outer;
                // type is treated like id: without it the event falls to the superclass and the
                // state stays 9.
                case  9 :
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        setType(context.eatAttribute(attIdx));
                        state = 12;
                        continue outer;
                    }
                    break outer;
                // xml:lang is matched by the XML namespace URI plus the local name lang, not by
                // the prefixed name.
                case  12 :
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        setLang(context.eatAttribute(attIdx));
                        state = 15;
                        continue outer;
                    }
                    state = 15;
                    continue outer;
                case  15 :
                    // Elements from foreign namespaces become the extension element
                    if ((("" != ___uri)&&("jabber:client" != ___uri))) {
                        // A null result leaves any earlier extension in place; the 16 passed in is
                        // the state that follows the extension.
                        Element e = createChildElement(16, ___uri, ___local, ___qname, __atts);
                        if (e!= null) {
                            impl.extension = e;
                        }
                        return ;
                    }
                    // An element in no namespace or in jabber:client is not an extension, so the
                    // same event is checked again as a possible error element.
                    state = 16;
                    continue outer;
                case  16 :
                    // These == tests compare by identity, so they only match when the parser
                    // supplies interned names, as the literals are.
                    if (("error" == ___local)&&("jabber:client" == ___uri)) {
                        // The error element is handed to a child unmarshaller for ClienterrorImpl,
                        // moving on to state 17; the Class is looked up once and cached in a
                        // static field of ClientiqTypeImpl.
                        impl.error = ((ClienterrorImpl) this.eatChild(((ClientiqTypeImpl.errorClass == null)?(ClientiqTypeImpl.errorClass = ClientiqTypeImpl.loadClass("net.rim.protocol.jabber.impl.ClienterrorImpl")):ClientiqTypeImpl.errorClass), 17, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("error" == ___local)&&("jabber:client" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 18;
                        return ;
                    }
                    // Anything else at this point is not iq content, so the event is re-examined
                    // in the final state.
                    state = 17;
                    continue outer;
                case  17 :
                    // State 17 claims no further children, so the start event is passed back to
                    // the handler of the enclosing element.
                    revertFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // With error attributes pushed, a code or type attribute is consumed and the same
                // start event is forwarded to whichever handler is now current.
                case  18 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break outer;
            }
            break;
        }
        // Reached when a required attribute is missing or no case matched; the superclass decides
        // what happens to the event.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * Stores id after whitespace collapsing: tabs and line breaks become spaces, runs shrink to
     * one and the ends are trimmed, so " abc\n 1 " is stored as "abc 1".
     */
    private void setId(String value)
        throws SAXException
    {
        Object eaId_value = null;
        try {
            eaId_value = WhiteSpaceProcessor.collapse(value);
            impl.id = ((String) eaId_value);
        } catch (Exception e) {
            // Failures during conversion are routed to the superclass exception handling rather
            // than thrown directly.
            this.handleException(e);
        }
    }

    /**
     * from is stored exactly as given, with no whitespace processing, unlike id, type and lang.
     */
    private void setFrom(String value)
        throws SAXException
    {
        Object eaFrom_value = null;
        try {
            eaFrom_value = value;
            impl.from = ((String) eaFrom_value);
        } catch (Exception e) {
            this.handleException(e);
        }
    }

    /**
     * lang is whitespace-collapsed like id before it is stored.
     */
    private void setLang(String value)
        throws SAXException
    {
        Object eaLang_value = null;
        try {
            eaLang_value = WhiteSpaceProcessor.collapse(value);
            impl.lang = ((String) eaLang_value);
        } catch (Exception e) {
            this.handleException(e);
        }
    }

    /**
     * type is collapsed too, so " get " is stored as "get".
     */
    private void setType(String value)
        throws SAXException
    {
        Object eaType_value = null;
        try {
            eaType_value = WhiteSpaceProcessor.collapse(value);
            impl.type = ((String) eaType_value);
        } catch (Exception e) {
            this.handleException(e);
        }
    }

    /**
     * to is kept verbatim, the same as from.
     */
    private void setTo(String value)
        throws SAXException
    {
        Object eaTo_value = null;
        try {
            eaTo_value = value;
            impl.to = ((String) eaTo_value);
        } catch (Exception e) {
            this.handleException(e);
        }
    }

    /**
     * Handles an element end; for an iq with no children, such as one with only id and type, this
     * call walks 0 through 16 consuming attributes and reaches 17.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer: while (true) {
            switch (state) {
                // The same attribute draining as in enterElement, needed here because an empty iq
                // produces no child event before its end.
                case  0 :
                    attIdx = context.getAttribute("", "from");
                    if (attIdx >= 0) {
                        setFrom(context.eatAttribute(attIdx));
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                case  3 :
                    attIdx = context.getAttribute("", "id");
                    if (attIdx >= 0) {
                        setId(context.eatAttribute(attIdx));
                        state = 6;
                        continue outer;
                    }
                    break outer;
                case  6 :
                    attIdx = context.getAttribute("", "to");
                    if (attIdx >= 0) {
                        setTo(context.eatAttribute(attIdx));
                        state = 9;
                        continue outer;
                    }
                    state = 9;
                    continue outer;
                case  9 :
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        setType(context.eatAttribute(attIdx));
                        state = 12;
                        continue outer;
                    }
                    break outer;
                case  12 :
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        setLang(context.eatAttribute(attIdx));
                        state = 15;
                        continue outer;
                    }
                    state = 15;
                    continue outer;
                // Content parts are optional, so an end tag skips the extension and error states.
                case  15 :
                    state = 16;
                    continue outer;
                case  16 :
                    state = 17;
                    continue outer;
                case  17 :
                    // In the final state the end belongs to this iq, so the object is finished and
                    // control returns to the parent.
                    this.endChild(___uri, ___local, ___qname);
                    return ;
                // While error attributes are pushed, a code or type attribute is consumed and the
                // end event forwarded to the current handler.
                case 18:
                    attIdx = context.getAttribute("", "code");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break outer;
                // On leaving the error element, the attributes pushed for it are popped and the
                // machine returns to the final state.
                case 19:
                    if (("error" == ___local)&&("jabber:client" == ___uri)) {
                        context.popAttributes();
                        state = 17;
                        return ;
                    }
                    break outer;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    /**
     * Handles attributes delivered as separate events: a matching name moves to the state that
     * waits for that attribute's text (1, 4, 7, 10 or 13).
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        outer: while (true) {
            switch (state) {
                case  0 :
                    // A different attribute here means from is absent, so the same event is
                    // retried against id.
                    if (("from" == ___local)&&("" == ___uri)) {
                        state = 1;
                    } else {
                        state = 3;
                        continue outer;
                    }
                    return ;
                // A different attribute when id is expected is not skipped; it falls through to
                // the superclass.
                case  3 :
                    if (("id" == ___local)&&("" == ___uri)) {
                        state = 4;
                    } else {
                        break outer;
                    }
                    return ;
                case  6 :
                    if (("to" == ___local)&&("" == ___uri)) {
                        state = 7;
                    } else {
                        state = 9;
                        continue outer;
                    }
                    return ;
                case  9 :
                    if (("type" == ___local)&&("" == ___uri)) {
                        state = 10;
                    } else {
                        break outer;
                    }
                    return ;
                // Only the xml:lang attribute in the XML namespace matches here; any other name
                // skips to the content states.
                case  12 :
                    if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                        state = 13;
                    } else {
                        state = 15;
                        continue outer;
                    }
                    return ;
                case  15 :
                    state = 16;
                    continue outer;
                case  16 :
                    state = 17;
                    continue outer;
                case  17 :
                    // An attribute arriving after all iq parts is not this element's, so it is
                    // handed back to the parent.
                    revertFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  18 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        // A code or type attribute starts a ClienterrorTypeImpl child built from
                        // that attribute, continuing in state 19; the Class is cached statically
                        // like errorClass.
                        impl.error = ((ClienterrorTypeImpl) this.eatChildFromAttribute(((ClientiqTypeImpl.errorTypeClass == null)?(ClientiqTypeImpl.errorTypeClass = ClientiqTypeImpl.loadClass("net.rim.protocol.jabber.impl.ClienterrorTypeImpl")):ClientiqTypeImpl.errorTypeClass), 19, ___uri, ___local, ___qname));
                        return ;
                    }
                    if (("type" == ___local)&&("" == ___uri)) {
                        impl.error = ((ClienterrorTypeImpl) this.eatChildFromAttribute(((ClientiqTypeImpl.errorTypeClass == null)?(ClientiqTypeImpl.errorTypeClass = ClientiqTypeImpl.loadClass("net.rim.protocol.jabber.impl.ClienterrorTypeImpl")):ClientiqTypeImpl.errorTypeClass), 19, ___uri, ___local, ___qname));
                        return ;
                    }
                    break outer;
            }
            break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * Closes attribute events: states 2, 5, 8, 11 and 14 confirm the end of the matching attribute
     * and move on to the next group.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer: while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "from");
                    if (attIdx >= 0) {
                        setFrom(context.eatAttribute(attIdx));
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                // State 2 is reached only after the from text was stored, so a matching end moves
                // to the id group.
                case  2 :
                    if (("from" == ___local)&&("" == ___uri)) {
                        state = 3;
                    } else {
                        break outer;
                    }
                    return ;
                case  3 :
                    attIdx = context.getAttribute("", "id");
                    if (attIdx >= 0) {
                        setId(context.eatAttribute(attIdx));
                        state = 6;
                        continue outer;
                    }
                    break outer;
                case  5 :
                    if (("id" == ___local)&&("" == ___uri)) {
                        state = 6;
                    } else {
                        break outer;
                    }
                    return ;
                case  6 :
                    attIdx = context.getAttribute("", "to");
                    if (attIdx >= 0) {
                        setTo(context.eatAttribute(attIdx));
                        state = 9;
                        continue outer;
                    }
                    state = 9;
                    continue outer;
                case  8 :
                    if (("to" == ___local)&&("" == ___uri)) {
                        state = 9;
                    } else {
                        break outer;
                    }
                    return ;
                case  9 :
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        setType(context.eatAttribute(attIdx));
                        state = 12;
                        continue outer;
                    }
                    break outer;
                case  11 :
                    if (("type" == ___local)&&("" == ___uri)) {
                        state = 12;
                    } else {
                        break outer;
                    }
                    return ;
                case  12 :
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        setLang(context.eatAttribute(attIdx));
                        state = 15;
                        continue outer;
                    }
                    state = 15;
                    continue outer;
                case  14 :
                    if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                        state = 15;
                    } else {
                        break outer;
                    }
                    return ;
                case  15 :
                    state = 16;
                    continue outer;
                case  16 :
                    state = 17;
                    continue outer;
                case  17 :
                    revertFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                // The end of a code or type attribute is forwarded to the current handler after
                // the matching attribute is consumed.
                case  18 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break outer;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Handles text; attribute states take their value from here, while the final state passes the
     * text to the superclass.
     */
    public void handleText(String value)
        throws SAXException
    {
        int attIdx;
        try {
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            setFrom(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    // Text in state 1 is the value of a from attribute opened by enterAttribute;
                    // state 2 then waits for its end.
                    case  1 :
                        setFrom(value);
                        state = 2;
                        return ;
                    case  3 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            setId(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        break outer;
                    // Same pattern for id, type, to and lang: store the text, then wait in the
                    // following even-or-odd state for leaveAttribute.
                    case  4 :
                        setId(value);
                        state = 5;
                        return ;
                    case  6 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            setTo(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  7 :
                        setTo(value);
                        state = 8;
                        return ;
                    case  9 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            setType(context.eatAttribute(attIdx));
                            state = 12;
                            continue outer;
                        }
                        break outer;
                    case  10 :
                        setType(value);
                        state = 11;
                        return ;
                    case  12 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            setLang(context.eatAttribute(attIdx));
                            state = 15;
                            continue outer;
                        }
                        state = 15;
                        continue outer;
                    case  13 :
                        setLang(value);
                        state = 14;
                        return ;
                    case  15 :
                        state = 16;
                        continue outer;
                    case  16 :
                        state = 17;
                        continue outer;
                    case  17 :
                        // Text at this point is not part of any attribute and goes to the generic
                        // text handling.
                        this.handleTextValue(((String) value));
                        return ;
                    case 18:
                        attIdx = context.getAttribute("", "code");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            // With error attributes pushed, the text goes to the current handler
                            // after the code or type attribute is consumed.
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break outer;
                }
                break;
            }
        } catch (RuntimeException e) {
            // Runtime errors from setters or forwarding are reported with the offending text
            // instead of being thrown on.
            this.handleTextFailure(value, e);
        }
    }

}
