/*
 * Turns SAX-style events for a MUC user item into fields of a MucUseritemTypeImpl by moving an
 * integer state through a fixed order of steps: first the affiliation, jid, nick and role
 * attributes, then optional actor, reason and continue child elements, then default handling for
 * anything else. All four event methods share the state field. Each one loops, skipping optional
 * steps the current event cannot satisfy, until a case returns or breaks to the base handler. An
 * attribute value can come from the context's pending attribute set in one step, or as separate
 * enter, text and leave attribute events. Small read helpers store each value into the owner.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine that fills a MucUseritemTypeImpl from the SAX events of a MUC user item.
public class MucUseritemTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * Every read helper writes into the owner passed here, so one handler instance fills exactly
     * one item.
     */
    public MucUseritemTypeImpl$Unmarshaller(MucUseritemTypeImpl owner, UnmarshallingContext context) {
        super(context, "----------------------");
        this.impl = owner;
    }

    /**
     * Lets the handler resume mid-sequence; for example, a start state of 12 skips all four
     * attribute steps and begins at the actor element.
     */
    protected MucUseritemTypeImpl$Unmarshaller(MucUseritemTypeImpl owner, UnmarshallingContext context, int startState) {
        this(owner, context);
        state = startState;
    }

    /**
     * Exposes the item being filled, the same object that every read helper writes to.
     */
    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // A single event may have to pass several optional steps. Each continue dispatches again
        // on the updated state, and only a return, or a break out of the switch, ends the loop.
        while (true) {
            switch (state) {
                case  0 :
                    {
                        // Looks up affiliation by empty namespace and local name among the
                        // attributes the context still holds. A negative index means it is absent.
                        // eatAttribute removes the attribute so that later lookups do not find it
                        // again.
                        int idx = context.getAttribute("", "affiliation");
                        if (idx >= 0) {
                            readAffiliation(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        }
                    }
                    // Affiliation is optional; moving on to 3 without reading it leaves
                    // impl.affiliation as it was.
                    state = 3;
                    continue;
                case  3 :
                    {
                        // The same pattern applied to jid: read it if it is pending, otherwise
                        // skip to the nick step.
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            readJid(context.eatAttribute(idx));
                            state = 6;
                            continue;
                        }
                    }
                    state = 6;
                    continue;
                case  6 :
                    {
                        // Nick is handled like the earlier attributes and leads to the role step
                        // at 9.
                        int idx = context.getAttribute("", "nick");
                        if (idx >= 0) {
                            readNick(context.eatAttribute(idx));
                            state = 9;
                            continue;
                        }
                    }
                    state = 9;
                    continue;
                case  9 :
                    {
                        // Role is the last attribute step; either branch lands on 12, the first
                        // child-element step.
                        int idx = context.getAttribute("", "role");
                        if (idx >= 0) {
                            readRole(context.eatAttribute(idx));
                            state = 12;
                            continue;
                        }
                    }
                    state = 12;
                    continue;
                case  12 :
                    // Names are compared with ==, so a match needs the very same String instances
                    // as these literals. Incoming names must therefore be interned.
                    if ((("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                        // A child handler is spawned to fill a MucUseractorImpl. It is given 13,
                        // the reason step, as the follow-on state. The class object is loaded on
                        // first use and cached in a static field of MucUseritemTypeImpl.
                        impl.actor = ((MucUseractorImpl) spawnChildFromEnterElement(((MucUseritemTypeImpl.actorClass == null)?(MucUseritemTypeImpl.actorClass = MucUseritemTypeImpl.loadClass("net.rim.protocol.jabber.impl.MucUseractorImpl")):MucUseritemTypeImpl.actorClass), 13, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if ((("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 20;
                        return ;
                    }
                    // Any other element means the actor is absent, so the same event is tried
                    // against the reason step.
                    state = 13;
                    continue;
                case  13 :
                    if ((("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                        // Reason gets no child handler. Its attributes are pushed onto the
                        // context, and state 14 waits for its text.
                        context.pushAttributes(__atts, true);
                        state = 14;
                        return ;
                    }
                    // Not a reason element, so the next candidate is continue at 16.
                    state = 16;
                    continue;
                case  16 :
                    // Continue is handled like reason: push its attributes, then wait in 17 for
                    // its text.
                    if ((("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 17;
                        return ;
                    }
                    state = 19;
                    continue;
                case  19 :
                    // Past every known part, elements go to the base class default handling. The
                    // state stays 19, so later siblings also land here.
                    enterDefaultElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  20 :
                    {
                        // In state 20 a pending jid is consumed rather than eaten, and the event
                        // is forwarded to whichever handler the context reports as current.
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                    }
                    break;
            }
            // Every case that breaks out of the switch ends here, handing the event to the base
            // class unchanged.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    /**
     * Collapses whitespace before storing; for example, "  owner  x " becomes "owner x".
     * Exceptions go to handleError instead of propagating from here.
     */
    private void readAffiliation(String value)
        throws SAXException
    {
        try {
            impl.affiliation = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Stored verbatim, unlike affiliation and role, so surrounding spaces in the jid are kept.
     */
    private void readJid(String value)
        throws SAXException
    {
        try {
            impl.jid = value;
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Collapsed like affiliation, so " moderator " is stored as "moderator".
     */
    private void readRole(String value)
        throws SAXException
    {
        try {
            impl.role = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Nick is stored verbatim with no whitespace processing.
     */
    private void readNick(String value)
        throws SAXException
    {
        try {
            impl.nick = value;
        } catch (Exception e) {
            handleError(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // An end tag first skips forward through the optional steps. For example, an item closing
        // in state 0 with no attributes and no children walks 0, 3, 6, 9, 12, 13, 16, 19 and ends
        // in leaveDefaultElement.
        while (true) {
            switch (state) {
                case  20 :
                    {
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                case  21 :
                    // State 21 is the follow-on state given when the actor child is spawned from
                    // an attribute event. Closing actor pops its attributes and resumes at the
                    // reason step.
                    if ((("actor" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                        context.popAttributes();
                        state = 13;
                        return ;
                    }
                    break;
                // An end tag while reason is expected means reason was absent, so the continue
                // step is tried next.
                case  13 :
                    state = 16;
                    continue;
                case  18 :
                    // Closes the continue element opened at 17, pops its attributes and moves to
                    // the final default state.
                    if ((("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                        context.popAttributes();
                        state = 19;
                        return ;
                    }
                    break;
                case  16 :
                    state = 19;
                    continue;
                case  15 :
                    // Closes the reason element whose text was read in 14, then moves on to the
                    // continue step.
                    if ((("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                        context.popAttributes();
                        state = 16;
                        return ;
                    }
                    break;
                case  19 :
                    // In the final state the end tag goes to the base class default handling.
                    leaveDefaultElement(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    {
                        // Pending attributes are swept here too, so attributes still held are read
                        // even if the item closes at once.
                        int idx = context.getAttribute("", "affiliation");
                        if (idx >= 0) {
                            readAffiliation(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        }
                    }
                    state = 3;
                    continue;
                case  6 :
                    {
                        int idx = context.getAttribute("", "nick");
                        if (idx >= 0) {
                            readNick(context.eatAttribute(idx));
                            state = 9;
                            continue;
                        }
                    }
                    state = 9;
                    continue;
                case  12 :
                    state = 13;
                    continue;
                case  9 :
                    {
                        int idx = context.getAttribute("", "role");
                        if (idx >= 0) {
                            readRole(context.eatAttribute(idx));
                            state = 12;
                            continue;
                        }
                    }
                    state = 12;
                    continue;
                case  3 :
                    {
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            readJid(context.eatAttribute(idx));
                            state = 6;
                            continue;
                        }
                    }
                    state = 6;
                    continue;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // An attribute start moves into a waiting state (1, 4, 7 or 10) only for the name expected
        // at the current step. Any other name skips that step. So in state 0 a jid passes on to 3
        // and matches there, but an affiliation arriving in state 3 runs through to the default
        // handler.
        while (true) {
            switch (state) {
                case  3 :
                    if ((("jid" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    state = 6;
                    continue;
                case  0 :
                    if ((("affiliation" == ___local)&&("" == ___uri))) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    continue;
                case  16 :
                    state = 19;
                    continue;
                case  6 :
                    if ((("nick" == ___local)&&("" == ___uri))) {
                        state = 7;
                        return ;
                    }
                    state = 9;
                    continue;
                case  9 :
                    if ((("role" == ___local)&&("" == ___uri))) {
                        state = 10;
                        return ;
                    }
                    state = 12;
                    continue;
                case  12 :
                    state = 13;
                    continue;
                case  13 :
                    state = 16;
                    continue;
                case  19 :
                    // After the last known step, attribute starts go to the default handling.
                    enterDefaultAttribute(___uri, ___local, ___qname);
                    return ;
                case  20 :
                    if ((("jid" == ___local)&&("" == ___uri))) {
                        // A jid in state 20 spawns a handler that fills a MucUseractorTypeImpl,
                        // with 21 as its follow-on state; leaveElement matches that state.
                        impl.actor = ((MucUseractorTypeImpl) spawnChildFromEnterAttribute(((MucUseritemTypeImpl.actorTypeClass == null)?(MucUseritemTypeImpl.actorTypeClass = MucUseritemTypeImpl.loadClass("net.rim.protocol.jabber.impl.MucUseractorTypeImpl")):MucUseritemTypeImpl.actorTypeClass), 21, ___uri, ___local, ___qname));
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // States 2, 5, 8 and 11 accept only the end of the attribute whose text was just read,
        // then advance to the next attribute step. A mismatched name breaks to the base class.
        while (true) {
            switch (state) {
                case  2 :
                    if ((("affiliation" == ___local)&&("" == ___uri))) {
                        state = 3;
                        return ;
                    }
                    break;
                case  19 :
                    leaveDefaultAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    {
                        // Attribute leave events also sweep the pending attribute set, using the
                        // same read-then-skip steps as enterElement.
                        int idx = context.getAttribute("", "affiliation");
                        if (idx >= 0) {
                            readAffiliation(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        }
                    }
                    state = 3;
                    continue;
                case  20 :
                    {
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                case  16 :
                    state = 19;
                    continue;
                case  9 :
                    {
                        int idx = context.getAttribute("", "role");
                        if (idx >= 0) {
                            readRole(context.eatAttribute(idx));
                            state = 12;
                            continue;
                        }
                    }
                    state = 12;
                    continue;
                // Ends nick after its text was stored in state 7; the role step follows.
                case  8 :
                    if ((("nick" == ___local)&&("" == ___uri))) {
                        state = 9;
                        return ;
                    }
                    break;
                case  11 :
                    if ((("role" == ___local)&&("" == ___uri))) {
                        state = 12;
                        return ;
                    }
                    break;
                case  12 :
                    state = 13;
                    continue;
                case  3 :
                    {
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            readJid(context.eatAttribute(idx));
                            state = 6;
                            continue;
                        }
                    }
                    state = 6;
                    continue;
                case  6 :
                    {
                        int idx = context.getAttribute("", "nick");
                        if (idx >= 0) {
                            readNick(context.eatAttribute(idx));
                            state = 9;
                            continue;
                        }
                    }
                    state = 9;
                    continue;
                case  13 :
                    state = 16;
                    continue;
                // Ends jid after its text was stored in state 4; the nick step follows.
                case  5 :
                    if ((("jid" == ___local)&&("" == ___uri))) {
                        state = 6;
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        // Text in a waiting state (1, 4, 7, 10, 14 or 17) is the value of the attribute or element
        // just opened. It is stored, and the state moves to the matching leave state. Other states
        // first sweep pending attributes and skip optional steps.
        try {
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            int idx = context.getAttribute("", "affiliation");
                            if (idx >= 0) {
                                readAffiliation(context.eatAttribute(idx));
                                state = 3;
                                continue;
                            }
                        }
                        state = 3;
                        continue;
                    case  1 :
                        // For example, after enterAttribute("affiliation") sets state 1, the text
                        // " admin " is stored collapsed as "admin". The state becomes 2, waiting
                        // for leaveAttribute.
                        readAffiliation(value);
                        state = 2;
                        return ;
                    case  14 :
                        // Reason text from state 14 is stored and the state moves to 15, where
                        // leaveElement expects the reason end tag.
                        readReason(value);
                        state = 15;
                        return ;
                    case  3 :
                        {
                            int idx = context.getAttribute("", "jid");
                            if (idx >= 0) {
                                readJid(context.eatAttribute(idx));
                                state = 6;
                                continue;
                            }
                        }
                        state = 6;
                        continue;
                    case  7 :
                        readNick(value);
                        state = 8;
                        return ;
                    case  9 :
                        {
                            int idx = context.getAttribute("", "role");
                            if (idx >= 0) {
                                readRole(context.eatAttribute(idx));
                                state = 12;
                                continue;
                            }
                        }
                        state = 12;
                        continue;
                    case  17 :
                        // Continue text is stored and state 18 waits for the continue end tag.
                        readContinue(value);
                        state = 18;
                        return ;
                    case  16 :
                        state = 19;
                        continue;
                    case  6 :
                        {
                            int idx = context.getAttribute("", "nick");
                            if (idx >= 0) {
                                readNick(context.eatAttribute(idx));
                                state = 9;
                                continue;
                            }
                        }
                        state = 9;
                        continue;
                    case  13 :
                        state = 16;
                        continue;
                    case  19 :
                        // In the final state the text goes to the base class default text
                        // handling.
                        handleDefaultText(value);
                        return ;
                    case  20 :
                        {
                            int idx = context.getAttribute("", "jid");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                // With a pending jid in state 20, the text is forwarded to the
                                // current handler rather than stored here.
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                        }
                        break;
                    case  4 :
                        readJid(value);
                        state = 5;
                        return ;
                    case  10 :
                        readRole(value);
                        state = 11;
                        return ;
                    case  12 :
                        state = 13;
                        continue;
                }
                // Unlike the other event methods, leaving the switch simply returns. Text in a
                // state without a case, such as 2 or 15, or in state 20 with no jid, goes nowhere.
                return ;
            }
        } catch (RuntimeException e) {
            // Runtime exceptions raised during any of these steps are reported together with the
            // text being handled.
            handleTextError(value, e);
        }
    }

    /**
     * Reason text is stored verbatim, without whitespace collapsing.
     */
    private void readReason(String value)
        throws SAXException
    {
        try {
            impl.reason = value;
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The continue element's text goes into continueValue, stored verbatim.
     */
    private void readContinue(String value)
        throws SAXException
    {
        try {
            impl.continueValue = value;
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Fixed at construction; every read helper writes its value into this item.
     */
    private final MucUseritemTypeImpl impl;

}
