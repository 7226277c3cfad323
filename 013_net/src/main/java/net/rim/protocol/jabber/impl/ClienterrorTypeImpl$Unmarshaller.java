/*
 * Builds one client stanza error object from SAX-style parse events, using a state machine held in
 * the inherited state field. The five event methods each switch on state. Depending on the state,
 * a method may take an attribute value from the context, store a value into the shared
 * ClienterrorTypeImpl, advance state, and then either return or loop to handle the same event
 * again in the new state. Input flows from the optional code attribute, to the type attribute, to
 * one stanza condition element whose text goes into a per-condition field, then to an optional
 * text child read by a spawned child handler, and finally back to the parent handler. An event
 * that no state accepts is passed to the superclass.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClienterrorTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled in. Every setter below writes into it, and owner returns it so the
     * caller can collect the finished result.
     */
    private final ClienterrorTypeImpl clienterror;

    /**
     * Does not set state, so the machine begins at whatever value the superclass leaves in it.
     */
    public ClienterrorTypeImpl$Unmarshaller(ClienterrorTypeImpl impl, UnmarshallingContext context) {
        super(context, "-----------------------------------------------------");
        clienterror = impl;
    }

    /**
     * Assigns state after the delegating constructor has run, so the given value wins. For
     * example, passing 6 makes the next element be read as a condition, with no lookup of code or
     * type.
     */
    protected ClienterrorTypeImpl$Unmarshaller(ClienterrorTypeImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public Object owner() {
        return clienterror;
    }

    /**
     * Handles an element start. The first three states pick up the error's own attributes, state 6
     * picks the condition, state 9 looks for the text child, and state 12 ends this handler.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // Each continue outer handles the same event again after a state change, so one element
        // start can pass through states 0, 3 and 6 in a single call.
        outer:
        while (true) {
            switch (state) {
                // The code attribute is optional. Whether or not it is found, state becomes 3, and
                // the same element event is then checked for the type attribute.
                case  0 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        setCode(context.eatAttribute(attIdx));
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                // Unlike code, a missing type attribute does not advance state. The break sends
                // the element to super.enterElement while state is still 3.
                case  3 :
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        setType(context.eatAttribute(attIdx));
                        state = 6;
                        continue outer;
                    }
                    break;
                // Only one condition is read per error, because no state leads back to 6. For
                // example, item-not-found moves state to 19, handleText then moves it to 20, and
                // the matching end tag in leaveElement moves it to 9.
                case  6 :
                    // each stanza error condition gets its own pair of text states
                    if (("bad-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        // This push is balanced by the popAttributes call in leaveElement, made
                        // when the even state paired with this condition sees the matching end
                        // tag.
                        context.pushAttributes(__atts, true);
                        state = 51;
                        return ;
                    }
                    if (("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 33;
                        return ;
                    }
                    if (("feature-not-implemented" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 41;
                        return ;
                    }
                    if (("forbidden" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 13;
                        return ;
                    }
                    if (("gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 43;
                        return ;
                    }
                    if (("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 23;
                        return ;
                    }
                    if (("item-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 19;
                        return ;
                    }
                    if (("jid-malformed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 31;
                        return ;
                    }
                    if (("not-acceptable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 27;
                        return ;
                    }
                    if (("not-allowed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 37;
                        return ;
                    }
                    if (("payment-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 29;
                        return ;
                    }
                    if (("recipient-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 45;
                        return ;
                    }
                    if (("redirect" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 49;
                        return ;
                    }
                    if (("registration-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 15;
                        return ;
                    }
                    if (("remote-server-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 47;
                        return ;
                    }
                    if (("remote-server-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 21;
                        return ;
                    }
                    if (("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    }
                    if (("service-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 35;
                        return ;
                    }
                    if (("subscription-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 39;
                        return ;
                    }
                    if (("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 17;
                        return ;
                    }
                    if (("unexpected-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 25;
                        return ;
                    }
                    break;
                // After the condition, an optional text element in the stanzas namespace can
                // follow. Anything else ends this error.
                case  9 :
                    if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        // The child handler class is loaded by name on first use and cached in a
                        // static field of ClienterrorTypeImpl for later errors. The argument 12 is
                        // the state whose case hands control back to the parent.
                        clienterror .text = ((StanzastextImpl) spawnChildFromEnterElement((ClienterrorTypeImpl.stanzastextImplClass == null)?(ClienterrorTypeImpl.stanzastextImplClass = ClienterrorTypeImpl.loadClass("net.rim.protocol.jabber.impl.StanzastextImpl")):ClienterrorTypeImpl.stanzastextImplClass, 12, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return ;
                    }
                    // A non-text element, such as a second condition, moves state to 12 and is
                    // handled again there. That passes it to the parent, which ends this error
                    // object.
                    state = 12;
                    continue outer;
                // If an xml:lang attribute is present, it is marked consumed and the same element
                // start is forwarded to whichever handler the context reports as current.
                case  10 :
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  12 :
                    // Returns control, together with this element start, to the handler that
                    // spawned this one.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached only after a break. The superclass gets the unmatched event, and the
            // following break leaves the loop so it is not handled again.
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
    }

    /**
     * Collapses whitespace only; the value is not checked against any list of allowed types. For
     * example, "  cancel\n" is stored as "cancel". Any exception goes to handleException and
     * leaves type unchanged.
     */
    private void setType(String value)
        throws SAXException
    {
        try {
            clienterror.type = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Called with the text of the code attribute, either taken from the context in states 0 or
     * handed in by handleText in state 1.
     */
    private void setCode(String value)
        throws SAXException
    {
        try {
            // The code must fit a Java short, so a legacy code such as "404" parses. " 42 "
            // collapses to "42" and parses. A code that does not parse reaches handleException.
            clienterror.code = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
            // Set only after parseShort returns, so a code that fails to parse never marks the
            // code as present.
            clienterror.codeSet = true;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Handles an element end. Each even state from 8 to 52 accepts only the end tag of its own
     * condition, pops the attributes pushed when that condition started, and moves to 9.
     */
    public void leaveElement(String __uri, String __local, String __qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                // The same attribute pickup as in enterElement. An end event that arrives while
                // state is 0 or 3 still stores code and type before it is matched.
                case  0 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        setCode(context.eatAttribute(attIdx));
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                case  3 :
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        setType(context.eatAttribute(attIdx));
                        state = 6;
                        continue outer;
                    }
                    break;
                // Reachable only through handleText in state 7. The leave event for a condition is
                // matched only in the even state, which is set after its text has been stored.
                case  8 :
                    if (("resource-constraint" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                // The normal finish. After a condition, the end of the enclosing element arrives
                // in state 9, moves state to 12, and is handed to the parent.
                case  9 :
                    state = 12;
                    continue outer;
                // The same xml:lang check as in enterElement, forwarding the element end to the
                // current handler.
                case  10 :
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(__uri, __local, __qname);
                        return ;
                    }
                    break;
                // State 11 is the return state given when a text child is spawned from an
                // attribute or from text. Its closing tag pops attributes and moves to 12.
                case  11 :
                    if (("text" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 12;
                        return ;
                    }
                    break;
                case  12 :
                    revertToParentFromLeaveElement(__uri, __local, __qname);
                    return ;
                // From here to the end of this switch, each even state checks for its own
                // condition's end tag. For example, state 14 accepts only forbidden; any other
                // name breaks to the superclass with state left at 14.
                case  14 :
                    if (("forbidden" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  16 :
                    if (("registration-required" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  18 :
                    if (("undefined-condition" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  20 :
                    if (("item-not-found" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  22 :
                    if (("remote-server-timeout" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  24 :
                    if (("internal-server-error" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  26 :
                    if (("unexpected-request" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  28 :
                    if (("not-acceptable" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  30 :
                    if (("payment-required" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  32 :
                    if (("jid-malformed" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  34 :
                    if (("conflict" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  36 :
                    if (("service-unavailable" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  38 :
                    if (("not-allowed" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  40 :
                    if (("subscription-required" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  42 :
                    if (("feature-not-implemented" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  44 :
                    if (("gone" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  46 :
                    if (("recipient-unavailable" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  48 :
                    if (("remote-server-not-found" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  50 :
                    if (("redirect" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  52 :
                    if (("bad-request" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
            }
            super.leaveElement(__uri, __local, __qname);
            break;
        }
    }

    /**
     * Handles attributes delivered as separate events instead of through the context. Code opens
     * state 1 and type opens state 4, and each is closed by leaveAttribute after handleText stores
     * its value.
     */
    public void enterAttribute(String __uri, String __local, String __qname)
        throws SAXException
    {
        outer:
        while (true) {
            switch (state) {
                // Any attribute other than code moves state to 3 and is checked again as type. A
                // lone type attribute in state 0 therefore still reaches state 4.
                case  0 :
                    if (("code" == __local)&&("" == __uri)) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    continue outer;
                case  3 :
                    if (("type" == __local)&&("" == __uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                // An attribute start after the condition ends this error, by the same route
                // through 12 as an element would.
                case  9 :
                    state = 12;
                    continue outer;
                case  10 :
                    if (("lang" == __local)&&("http://www.w3.org/XML/1998/namespace" == __uri)) {
                        // Spawns the text child from its xml:lang attribute, with 11 as the state
                        // that later matches the text element's end tag.
                        clienterror .text = ((StanzastextTypeImpl) spawnChildFromEnterAttribute((ClienterrorTypeImpl.stanzastextTypeImplClass == null)?(ClienterrorTypeImpl.stanzastextTypeImplClass = ClienterrorTypeImpl.loadClass("net.rim.protocol.jabber.impl.StanzastextTypeImpl")):ClienterrorTypeImpl.stanzastextTypeImplClass, 11, __uri, __local, __qname));
                        return ;
                    }
                    break;
                case  12 :
                    revertToParentFromEnterAttribute(__uri, __local, __qname);
                    return ;
            }
            super.enterAttribute(__uri, __local, __qname);
            break;
        }
    }

    /**
     * Handles attribute ends. This closes the attribute events opened in enterAttribute, moving 2
     * to 3 after code and 5 to 6 after type.
     */
    public void leaveAttribute(String __uri, String __local, String __qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "code");
                    if (attIdx >= 0) {
                        setCode(context.eatAttribute(attIdx));
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                // State 2 is set by handleText after storing the code. Only the end of the code
                // attribute moves on to 3, where the type is looked for.
                case  2 :
                    if (("code" == __local)&&("" == __uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        setType(context.eatAttribute(attIdx));
                        state = 6;
                        continue outer;
                    }
                    break;
                // State 5 is set after the type text is stored, and its end event moves to 6,
                // ready for the condition element.
                case  5 :
                    if (("type" == __local)&&("" == __uri)) {
                        state = 6;
                        return ;
                    }
                    break;
                case  9 :
                    state = 12;
                    continue outer;
                // Forwards the attribute end to the current handler when xml:lang is present, as
                // the other event methods do.
                case  10 :
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(__uri, __local, __qname);
                        return ;
                    }
                    break;
                case  12 :
                    revertToParentFromLeaveAttribute(__uri, __local, __qname);
                    return ;
            }
            super.leaveAttribute(__uri, __local, __qname);
            break;
        }
    }

    /**
     * Handles character data. States 1 and 4 take attribute values. Each odd state from 7 to 51
     * takes the text of the condition just opened and moves to the next even number.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            // A plain continue here plays the role of continue outer in the other methods,
            // handling the same text again in the new state.
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            int attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                setCode(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        }
                    // The text of a code attribute opened by enterAttribute. State 2 then waits
                    // for leaveAttribute to close that attribute.
                    case  1 :
                        setCode(value);
                        state = 2;
                        return ;
                    // Without a type attribute, text in state 3 is dropped and state stays at 3,
                    // unlike enterElement, which passes the element to the superclass.
                    case  3 :
                        {
                            int attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                setType(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            return ;
                        }
                    // The text of a type attribute. State 5 then waits for the end of that
                    // attribute.
                    case  4 :
                        setType(value);
                        state = 5;
                        return ;
                    // Example of the odd-state pattern: text inside resource-constraint is stored
                    // and state goes to 8, where leaveElement accepts only the resource-constraint
                    // end tag.
                    case  7 :
                        setResourceConstraintText(value);
                        state = 8;
                        return ;
                    case  9 :
                        state = 12;
                        continue;
                    // With xml:lang present, the text goes to the current handler. Otherwise a
                    // text child is spawned from the text itself, returning later to state 11.
                    case  10 :
                        {
                            int attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            clienterror .text = ((StanzastextTypeImpl) spawnChildFromText((ClienterrorTypeImpl.stanzastextTypeImplClass == null)?(ClienterrorTypeImpl.stanzastextTypeImplClass = ClienterrorTypeImpl.loadClass("net.rim.protocol.jabber.impl.StanzastextTypeImpl")):ClienterrorTypeImpl.stanzastextTypeImplClass, 11, value));
                            return ;
                        }
                    // Text after the optional text child hands control and the text back to the
                    // parent.
                    case  12 :
                        revertToParentFromText(value);
                        return ;
                    // Text inside forbidden is stored, and state 14 then expects that element's
                    // end tag. The remaining odd states follow the same pattern with their own
                    // condition.
                    case  13 :
                        setForbiddenText(value);
                        state = 14;
                        return ;
                    case  15 :
                        setRegistrationRequiredText(value);
                        state = 16;
                        return ;
                    case  17 :
                        setUndefinedConditionText(value);
                        state = 18;
                        return ;
                    case  19 :
                        setItemNotFoundText(value);
                        state = 20;
                        return ;
                    case  21 :
                        setRemoteServerTimeoutText(value);
                        state = 22;
                        return ;
                    case  23 :
                        setInternalServerErrorText(value);
                        state = 24;
                        return ;
                    case  25 :
                        setUnexpectedRequestText(value);
                        state = 26;
                        return ;
                    case  27 :
                        setNotAcceptableText(value);
                        state = 28;
                        return ;
                    case  29 :
                        setPaymentRequiredText(value);
                        state = 30;
                        return ;
                    case  31 :
                        setJidMalformedText(value);
                        state = 32;
                        return ;
                    case  33 :
                        setConflictText(value);
                        state = 34;
                        return ;
                    case  35 :
                        setServiceUnavailableText(value);
                        state = 36;
                        return ;
                    case  37 :
                        setNotAllowedText(value);
                        state = 38;
                        return ;
                    case  39 :
                        setSubscriptionRequiredText(value);
                        state = 40;
                        return ;
                    case  41 :
                        setFeatureNotImplementedText(value);
                        state = 42;
                        return ;
                    case  43 :
                        setGoneText(value);
                        state = 44;
                        return ;
                    case  45 :
                        setRecipientUnavailableText(value);
                        state = 46;
                        return ;
                    case  47 :
                        setRemoteServerNotFoundText(value);
                        state = 48;
                        return ;
                    case  49 :
                        setRedirectText(value);
                        state = 50;
                        return ;
                    case  51 :
                        setBadRequestText(value);
                        state = 52;
                        return ;
                    // Text in states 2, 5, 6, 8, 11 and the even states from 14 to 52 is ignored
                    // without changing state.
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            handleTextException(value, e);
        }
    }

    /**
     * Used only by state 41, after a feature-not-implemented element opened. The text is stored as
     * given, without the whitespace collapse applied to code and type.
     */
    private void setFeatureNotImplementedText(String value)
        throws SAXException
    {
        try {
            clienterror.featureNotImplementedText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 13. Each later setter follows the same shape, sending any exception to
     * handleException.
     */
    private void setForbiddenText(String value)
        throws SAXException
    {
        try {
            clienterror.forbiddenText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 33, after a conflict element opened; the next state is 34.
     */
    private void setConflictText(String value)
        throws SAXException
    {
        try {
            clienterror.conflictText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 37, after a not-allowed element opened; the next state is 38.
     */
    private void setNotAllowedText(String value)
        throws SAXException
    {
        try {
            clienterror.notAllowedText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 21, after a remote-server-timeout element opened; the next state is 22.
     */
    private void setRemoteServerTimeoutText(String value)
        throws SAXException
    {
        try {
            clienterror.remoteServerTimeoutText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 15, after a registration-required element opened; the next state is 16.
     */
    private void setRegistrationRequiredText(String value)
        throws SAXException
    {
        try {
            clienterror.registrationRequiredText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 29, after a payment-required element opened; the next state is 30.
     */
    private void setPaymentRequiredText(String value)
        throws SAXException
    {
        try {
            clienterror.paymentRequiredText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 23, after an internal-server-error element opened; the next state is 24.
     */
    private void setInternalServerErrorText(String value)
        throws SAXException
    {
        try {
            clienterror.internalServerErrorText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 45, after a recipient-unavailable element opened; the next state is 46.
     */
    private void setRecipientUnavailableText(String value)
        throws SAXException
    {
        try {
            clienterror.recipientUnavailableText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 39, after a subscription-required element opened; the next state is 40.
     */
    private void setSubscriptionRequiredText(String value)
        throws SAXException
    {
        try {
            clienterror.subscriptionRequiredText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 47, after a remote-server-not-found element opened; the next state is 48.
     */
    private void setRemoteServerNotFoundText(String value)
        throws SAXException
    {
        try {
            clienterror.remoteServerNotFoundText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 27, after a not-acceptable element opened; the next state is 28.
     */
    private void setNotAcceptableText(String value)
        throws SAXException
    {
        try {
            clienterror.notAcceptableText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 31, after a jid-malformed element opened; the next state is 32.
     */
    private void setJidMalformedText(String value)
        throws SAXException
    {
        try {
            clienterror.jidMalformedText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 51, after a bad-request element opened; the next state is 52.
     */
    private void setBadRequestText(String value)
        throws SAXException
    {
        try {
            clienterror.badRequestText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 35, after a service-unavailable element opened; the next state is 36.
     */
    private void setServiceUnavailableText(String value)
        throws SAXException
    {
        try {
            clienterror.serviceUnavailableText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 25, after an unexpected-request element opened; the next state is 26.
     */
    private void setUnexpectedRequestText(String value)
        throws SAXException
    {
        try {
            clienterror.unexpectedRequestText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 49, after a redirect element opened; the next state is 50.
     */
    private void setRedirectText(String value)
        throws SAXException
    {
        try {
            clienterror.redirectText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 7, after a resource-constraint element opened; the next state is 8.
     */
    private void setResourceConstraintText(String value)
        throws SAXException
    {
        try {
            clienterror.resourceConstraintText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 43, after a gone element opened; the next state is 44.
     */
    private void setGoneText(String value)
        throws SAXException
    {
        try {
            clienterror.goneText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 19, after an item-not-found element opened; the next state is 20.
     */
    private void setItemNotFoundText(String value)
        throws SAXException
    {
        try {
            clienterror.itemNotFoundText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Used only by state 17, after an undefined-condition element opened; the next state is 18.
     */
    private void setUndefinedConditionText(String value)
        throws SAXException
    {
        try {
            clienterror.undefinedConditionText = value;
        } catch (Exception e) {
            handleException(e);
        }
    }

}
