package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the muc#user x element. Known children are delegated to child handlers. State 0 becomes 1
 * after the first unknown element, attribute or text, and both states still accept more known
 * children.
 */
public class MucUserxTypeImpl$Unmarshaller extends
        AbstractUnmarshallingEventHandlerImpl {
    private final MucUserxTypeImpl typeImpl;

    public MucUserxTypeImpl$Unmarshaller(final MucUserxTypeImpl typeImpl,
            final UnmarshallingContext context) {
        super(context, "--");
        this.typeImpl = typeImpl;
    }

    /**
     * Lets a caller resume parsing from a given state instead of 0.
     */
    protected MucUserxTypeImpl$Unmarshaller(final MucUserxTypeImpl typeImpl,
            final UnmarshallingContext context, final int startState) {
        this(typeImpl, context);
        state = startState;
    }

    public Object owner() {
        return typeImpl;
    }

    public void enterElement(final String __uri, final String __local,
            final String __qname, final Attributes __atts) throws SAXException {
        // Only states 0 and 1 dispatch children; any other state goes to the superclass.
        switch (state) {
        case 0:
        case 1:
            // Names are compared by reference, so only interned URI and local-name strings match a
            // known child.
            if (("decline" == __local)
                    && ("http://jabber.org/protocol/muc#user" == __uri)) {
                // Every child kind is appended to the one content list, which keeps document order
                // across kinds. The handler class is loaded on first use and cached in a static
                // field for later elements.
                typeImpl.getContentList().add(
                        (MucUserdeclineImpl) spawnChild(MucUserxTypeImpl.declineClass == null ? MucUserxTypeImpl.declineClass = MucUserxTypeImpl
                                .loadClass("net.rim.protocol.jabber.impl.MucUserdeclineImpl")
                                : MucUserxTypeImpl.declineClass, 1, __uri,
                                __local, __qname, __atts));
            } else {
                if (("destroy" == __local)
                        && ("http://jabber.org/protocol/muc#user" == __uri)) {
                    typeImpl.getContentList().add(
                            (MucUserdestroyImpl) spawnChild(MucUserxTypeImpl.destroyClass == null ? MucUserxTypeImpl.destroyClass = MucUserxTypeImpl
                                    .loadClass("net.rim.protocol.jabber.impl.MucUserdestroyImpl")
                                    : MucUserxTypeImpl.destroyClass, 1, __uri,
                                    __local, __qname, __atts));
                } else {
                    if (("invite" == __local)
                            && ("http://jabber.org/protocol/muc#user" == __uri)) {
                        typeImpl.getContentList().add(
                                (MucUserinviteImpl) spawnChild(MucUserxTypeImpl.inviteClass == null ? MucUserxTypeImpl.inviteClass = MucUserxTypeImpl
                                        .loadClass("net.rim.protocol.jabber.impl.MucUserinviteImpl")
                                        : MucUserxTypeImpl.inviteClass, 1,
                                        __uri, __local, __qname, __atts));
                    } else {
                        if (("item" == __local)
                                && ("http://jabber.org/protocol/muc#user" == __uri)) {
                            typeImpl.getContentList().add(
                                    (MucUseritemImpl) spawnChild(MucUserxTypeImpl.itemClass == null ? MucUserxTypeImpl.itemClass = MucUserxTypeImpl
                                            .loadClass("net.rim.protocol.jabber.impl.MucUseritemImpl")
                                            : MucUserxTypeImpl.itemClass, 1,
                                            __uri, __local, __qname, __atts));
                        } else {
                            if (("password" == __local)
                                    && ("http://jabber.org/protocol/muc#user" == __uri)) {
                                typeImpl.getContentList().add(
                                        (MucUserxTypeImpl$PasswordImpl) spawnChild(MucUserxTypeImpl.passwordClass == null ? MucUserxTypeImpl.passwordClass = MucUserxTypeImpl
                                                .loadClass("net.rim.protocol.jabber.impl.MucUserxTypeImpl$PasswordImpl")
                                                : MucUserxTypeImpl.passwordClass,
                                                1, __uri, __local, __qname,
                                                __atts));
                            } else {
                                if (("status" == __local)
                                        && ("http://jabber.org/protocol/muc#user" == __uri)) {
                                    typeImpl.getContentList().add(
                                            (MucUserstatusImpl) spawnChild(MucUserxTypeImpl.statusClass == null ? MucUserxTypeImpl.statusClass = MucUserxTypeImpl
                                                    .loadClass("net.rim.protocol.jabber.impl.MucUserstatusImpl")
                                                    : MucUserxTypeImpl.statusClass,
                                                    1, __uri, __local, __qname,
                                                    __atts));
                                } else {
                                    // no known child matched: the start state moves on to state 1
                                    state = 1;
                                    enterUnknownElement(__uri, __local, __qname,
                                            __atts);
                                }
                            }
                        }
                    }
                }
            }
            // Known children leave the state unchanged, so an element holding only known children
            // stays in state 0.
            return;
        }
        super.enterElement(__uri, __local, __qname, __atts);
    }

    public void leaveElement(final String __uri, final String __local,
            final String __qname) throws SAXException {
        switch (state) {
        // No break here: state 0 moves to 1 and then gets state 1's handling. The attribute and
        // text handlers below follow the same pattern.
        case 0:
            state = 1;
        case 1:
            leaveUnknownElement(__uri, __local, __qname);
            return;
        default:
            super.leaveElement(__uri, __local, __qname);
        }
    }

    public void enterAttribute(final String __uri, final String __local,
            final String __qname) throws SAXException {
        switch (state) {
        case 0:
            state = 1;
        case 1:
            enterUnknownAttribute(__uri, __local, __qname);
            return;
        default:
            super.enterAttribute(__uri, __local, __qname);
        }
    }

    public void leaveAttribute(final String __uri, final String __local,
            final String __qname) throws SAXException {
        switch (state) {
        case 0:
            state = 1;
        case 1:
            leaveUnknownAttribute(__uri, __local, __qname);
            return;
        default:
            super.leaveAttribute(__uri, __local, __qname);
        }
    }

    /**
     * Text directly inside the element is passed on as trailing text, text in other states is
     * dropped, and runtime failures go to handleTextFailure with the text.
     */
    public void handleText(final String value) throws SAXException {
        try {
            switch (state) {
            case 0:
                state = 1;
            case 1:
                handleTrailingText(value);
                return;
            }
        } catch (final RuntimeException e) {
            handleTextFailure(value, e);
        }
    }
}
