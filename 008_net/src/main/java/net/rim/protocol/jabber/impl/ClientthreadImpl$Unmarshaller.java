/*
 * Turns the SAX events for one thread element in the jabber:client namespace into the thread
 * string of a ClientthreadImpl, using a small state machine over the inherited state field. State
 * 0 waits for the start tag, state 1 waits for its text and state 2 waits for the end tag. State 3
 * means the element is done, so every later event is passed back to the parent handler. Events
 * that fit no state go to the base handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Stateful object that deserializes a XML document into a tree of Java content objects.
 *
 */
public class ClientthreadImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Binds the handler to the object whose thread field it fills.
     */
    public ClientthreadImpl$Unmarshaller(ClientthreadImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx) {
        super(_ctx, "----");
        this.target = target;
    }

    public final ClientthreadImpl target;

    /**
     * Same as the two-argument form, but the machine starts at _initialState. With any value other
     * than 0 to 3, element and attribute events go to the base handler and text is dropped.
     */
    public ClientthreadImpl$Unmarshaller(ClientthreadImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx, int _initialState) {
        this(target, _ctx);
        state = _initialState;
    }

    public Object owner() {
        return target;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                if (("thread" == ___local)&&("jabber:client" == ___uri)) {
                    // The thread element's attributes are pushed so the context holds them until
                    // the matching popAttributes at the end tag.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                // The element is finished, so this event belongs to the parent, and control
                // returns to it.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        // An empty thread element ends while the machine is still in state 1. That end tag falls
        // through to the base handler, as does any end tag in state 2 that is not the thread
        // element.
        switch (state) {
            case  2 :
                if (("thread" == ___local)&&("jabber:client" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(java.lang.String value)
        throws SAXException
    {
        try {
            // Only text arriving in state 1 is stored, after which the state moves to 2. Text in
            // states 0 or 2 falls out of the switch and is ignored.
            switch (state) {
                case  1 :
                    storeText(value);
                    state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // Runtime failures while handling text are reported through the base class together
            // with the offending text.
            handleUnexpectedTextException(value, e);
        }
    }

    private final void storeText(java.lang.String value)
        throws SAXException
    {
        try {
            // Collapses whitespace as XML Schema defines it, so runs of spaces, tabs and newlines
            // become one space and the ends are trimmed: "  a\n  b " becomes "a b". Conversion
            // failures go to the base class's parse-conversion handling.
            target.thread = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            super.handleParseConversionException(e);
        }
    }

}
