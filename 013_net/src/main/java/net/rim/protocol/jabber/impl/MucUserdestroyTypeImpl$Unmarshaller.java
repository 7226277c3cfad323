/*
 * Unmarshals a MUC user destroy element into a MucUserdestroyTypeImpl, taking its jid from an
 * unqualified attribute and its reason from an optional reason child in the muc#user namespace.
 * Each event handler switches on the inherited state field. A state that cannot take the event
 * sets the next state and loops to dispatch the same event again. The usual path runs 0 (start), 1
 * and 2 (inside the jid attribute), 3 (after attributes), 4 and 5 (inside reason), then 6, where
 * the next event is handed back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUserdestroyTypeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    /**
     * Target object that receives jid and reason; owner() returns it.
     */
    private final MucUserdestroyTypeImpl destroyImpl;

    public MucUserdestroyTypeImpl$Unmarshaller(MucUserdestroyTypeImpl destroyImpl, UnmarshallingContext ctx) {
        super(ctx, "-------");
        this.destroyImpl = destroyImpl;
    }

    /**
     * Starts the machine at the given state instead of 0.
     */
    protected MucUserdestroyTypeImpl$Unmarshaller(MucUserdestroyTypeImpl destroyImpl, UnmarshallingContext ctx, int i) {
        this(destroyImpl, ctx);
        state = i;
    }

    public Object owner() {
        return destroyImpl;
    }

    public void enterElement(String uri, String localName, String qname, Attributes atts)
            throws SAXException {
        // states that cannot consume the event move on and dispatch it again
        while (true) {
            switch (state) {
            case 6:
                revertToParentFromEnterElement(uri, localName, qname, atts);
                return;
            case 3:
                // Comparing with == requires localName and uri to be the very String instances of
                // these literals.
                if (("reason" == localName) && ("http://jabber.org/protocol/muc#user" == uri)) {
                    // The reason element's attributes are pushed so the matching leaveElement in
                    // state 5 can pop them.
                    context.pushAttributes(atts, true);
                    state = 4;
                    return;
                }
                // Any other element means reason is absent; state 6 then hands this same element
                // to the parent.
                state = 6;
                continue;
            case 0:
                {
                    // When the jid attribute comes with the element rather than as enterAttribute
                    // events, it is read from the context and eaten so it is not handled twice;
                    // with or without it the machine moves on to 3.
                    int e = context.getAttribute("", "jid");
                    if (e >= 0) {
                        setJid(context.eatAttribute(e));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
                }
            }
            // States with no case here, such as 1, 2, 4 and 5, leave the event to the base class.
            super.enterElement(uri, localName, qname, atts);
            return;
        }
    }

    private void setJid(String jid)
            throws SAXException {
        // Any exception from storing the value is reported through the base class conversion
        // handler.
        try {
            destroyImpl.jid = jid;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(String uri, String localName, String qname)
            throws SAXException {
        while (true) {
            switch (state) {
            // Only the end of reason closes state 5; any other end tag falls to the base class.
            case 5:
                if (("reason" == localName) && ("http://jabber.org/protocol/muc#user" == uri)) {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;
            // Ending the destroy element with no reason child skips to 6, which hands the end tag
            // to the parent.
            case 3:
                state = 6;
                continue;
            case 6:
                revertToParentFromLeaveElement(uri, localName, qname);
                return;
            case 0:
                {
                    int e = context.getAttribute("", "jid");
                    if (e >= 0) {
                        setJid(context.eatAttribute(e));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
                }
            }
            super.leaveElement(uri, localName, qname);
            return;
        }
    }

    public void enterAttribute(String uri, String localName, String qname)
            throws SAXException {
        while (true) {
            switch (state) {
            case 6:
                revertToParentFromEnterAttribute(uri, localName, qname);
                return;
            case 3:
                state = 6;
                continue;
            case 0:
                // A jid attribute moves to 1 so the following text becomes the jid; any other
                // attribute ends attribute handling.
                if (("jid" == localName) && ("" == uri)) {
                    state = 1;
                    return;
                }
                state = 3;
                continue;
            }
            super.enterAttribute(uri, localName, qname);
            return;
        }
    }

    public void leaveAttribute(String uri, String localName, String qname)
            throws SAXException {
        while (true) {
            switch (state) {
            case 6:
                revertToParentFromLeaveAttribute(uri, localName, qname);
                return;
            case 3:
                state = 6;
                continue;
            case 2:
                // Closing jid finishes the attributes and waits for the optional reason.
                if (("jid" == localName) && ("" == uri)) {
                    state = 3;
                    return;
                }
                break;
            case 0:
                {
                    int e = context.getAttribute("", "jid");
                    if (e >= 0) {
                        setJid(context.eatAttribute(e));
                        state = 3;
                    } else {
                        state = 3;
                    }
                    continue;
                }
            }
            super.leaveAttribute(uri, localName, qname);
            return;
        }
    }

    public void handleText(String str)
            throws SAXException {
        try {
            while (true) {
                switch (state) {
                case 6:
                    revertToParentFromText(str);
                    return;
                // Trace: enterAttribute jid moves 0 to 1, text here is stored as jid and moves to
                // 2, leaveAttribute jid moves to 3.
                case 1:
                    setJid(str);
                    state = 2;
                    return;
                case 0:
                    {
                        int e = context.getAttribute("", "jid");
                        if (e >= 0) {
                            setJid(context.eatAttribute(e));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    }
                case 3:
                    state = 6;
                    continue;
                case 4:
                    // Text in state 4 is the reason body; state 5 then waits for its end tag.
                    setReason(str);
                    state = 5;
                    return;
                }
                // Text in states 2 and 5, or any state without a case, is dropped.
                return;
            }
        } catch (RuntimeException ex) {
            // A runtime failure while storing text is reported together with that text.
            handleUnexpectedTextException(str, ex);
        }
    }

    private void setReason(String reason)
            throws SAXException {
        try {
            destroyImpl.reason = reason;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }
}
