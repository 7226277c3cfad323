package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses one muc#user password element. State 0 waits for the element, 1 expects its text, 2
 * expects its end tag, and 3 passes anything after it to the unknown-content handlers.
 */
public class MucUserxTypeImpl$PasswordImpl$Unmarshaller extends
        AbstractUnmarshallingEventHandlerImpl {
    private final MucUserxTypeImpl$PasswordImpl passwordImpl;

    public MucUserxTypeImpl$PasswordImpl$Unmarshaller(
            MucUserxTypeImpl$PasswordImpl passwordImpl,
            UnmarshallingContext context) {
        super(context, "----");
        this.passwordImpl = passwordImpl;
    }

    /**
     * Lets a caller resume parsing from a given state instead of 0.
     */
    protected MucUserxTypeImpl$PasswordImpl$Unmarshaller(
            final MucUserxTypeImpl$PasswordImpl passwordImpl,
            final UnmarshallingContext context, final int startState) {
        this(passwordImpl, context);
        state = startState;
    }

    public Object owner() {
        return passwordImpl;
    }

    public void enterElement(final String __uri, final String __local,
            final String __qname, final Attributes __atts) throws SAXException {
        switch (state) {
        case 0:
            // Names are compared by reference, so only interned strings match; equal but distinct
            // strings go to the superclass.
            if (("password" == __local)
                    && ("http://jabber.org/protocol/muc#user" == __uri)) {
                // Balanced by popAttributes when the element closes in state 2.
                context.pushAttributes(__atts, true);
                state = 1;
                return;
            } else {
                super.enterElement(__uri, __local, __qname, __atts);
            }
            return;
        case 3:
            enterUnknownElement(__uri, __local, __qname, __atts);
            return;
        }
        super.enterElement(__uri, __local, __qname, __atts);
    }

    public void leaveElement(final String __uri, final String __local,
            final String __qname) throws SAXException {
        switch (state) {
        case 2:
            // An empty password element sends no text, so the state stays 1 and its end tag goes
            // to the superclass default.
            if (("password" == __local)
                    && ("http://jabber.org/protocol/muc#user" == __uri)) {
                context.popAttributes();
                state = 3;
                return;
            }
            super.leaveElement(__uri, __local, __qname);
            return;
        case 3:
            leaveUnknownElement(__uri, __local, __qname);
            return;
        default:
            super.leaveElement(__uri, __local, __qname);
            return;
        }
    }

    public void enterAttribute(final String __uri, final String __local,
            final String __qname) throws SAXException {
        switch (state) {
        case 3:
            enterUnknownAttribute(__uri, __local, __qname);
            return;
        }
        super.enterAttribute(__uri, __local, __qname);
    }

    public void leaveAttribute(final String __uri, final String __local,
            final String __qname) throws SAXException {
        switch (state) {
        case 3:
            leaveUnknownAttribute(__uri, __local, __qname);
            return;
        }
        super.leaveAttribute(__uri, __local, __qname);
    }

    /**
     * Text in states 0 and 2 is dropped, and runtime failures are reported together with the
     * offending text.
     */
    public void handleText(final String value) throws SAXException {
        try {
            switch (state) {
            case 1:
                storePassword(value);
                state = 2;
                return;
            case 3:
                handleTrailingText(value);
                return;
            }
        } catch (final RuntimeException e) {
            handleTextFailure(value, e);
        }
    }

    private void storePassword(final String value) throws SAXException {
        try {
            passwordImpl.value = value;
        } catch (final Exception e) {
            rethrowFailure(e);
        }
    }
}
