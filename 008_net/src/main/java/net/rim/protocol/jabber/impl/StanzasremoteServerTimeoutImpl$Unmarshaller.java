/*
 * Parses a remote-server-timeout element with an empty namespace into its owning
 * StanzasremoteServerTimeoutImpl, using a four-step state machine driven by the SAX callbacks.
 * From state 0 the matching start tag moves to 1. The element's text is then copied into the
 * owner's value and moves to 2, and the matching end tag moves to 3. At 3 every further event is
 * handed back to the parent handler, and events that match no branch fall through to the
 * superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasremoteServerTimeoutImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled in: owner() returns it and storeValue writes its value field.
     */
    public final StanzasremoteServerTimeoutImpl outer;

    public StanzasremoteServerTimeoutImpl$Unmarshaller(StanzasremoteServerTimeoutImpl outer, UnmarshallingContext context) {
        super(context, "----");
        this.outer = outer;
    }

    /**
     * Lets the caller resume partway through the element. startState is written into the same
     * inherited field that every handler branches on, so passing 2, for example, means the next
     * matching end tag finishes the element.
     */
    public StanzasremoteServerTimeoutImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasremoteServerTimeoutImpl outer, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(outer, context);
        super.c = startState;
    }

    public java.lang.Object owner() {
        return this.outer;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
        throws SAXException
    {
        int ___authState = super.c;
        // Only the opening tag, seen in state 0, is consumed here. Its attributes are passed to
        // the context before the handler moves on to wait for text.
        if (___authState == 0) {
            if (("remote-server-timeout" == ___local)&&("" == ___uri)) {
                super.b.a(__atts, true);
                super.c = 1;
                return ;
            }
        }
        if (___authState == 3) {
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        int ___authState = super.c;
        // The end tag completes the element only after text has been read (state 2). Reaching 3
        // marks this handler as finished, so later events go back to the parent.
        if (___authState == 2) {
            if (("remote-server-timeout" == ___local)&&("" == ___uri)) {
                super.b.f();
                super.c = 3;
                return ;
            }
        }
        if (___authState == 3) {
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        int ___authState = super.c;
        if (___authState == 3) {
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        } else {
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        int ___authState = super.c;
        if (___authState == 3) {
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        } else {
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void handleText(java.lang.String value)
        throws SAXException
    {
        try {
            int ___authState = super.c;
            // The first text chunk after the start tag is stored. Text arriving in state 0 or 2
            // matches no branch and is dropped without error.
            if (___authState == 1) {
                this.storeValue(value);
                super.c = 2;
            } else {
                if (___authState == 3) {
                    revertToParentFromText(value);
                }
            }
        } catch (java.lang.RuntimeException e) {
            // Runtime failures while handling the text go to the superclass's unexpected-text
            // handler instead of escaping from this callback.
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Any exception raised while assigning is routed to the superclass's parse-conversion handler.
     */
    private void storeValue(java.lang.String value)
        throws SAXException
    {
        try {
            this.outer.value = value;
        } catch (java.lang.Exception e) {
            super.handleParseConversionException(e);
        }
    }

}
