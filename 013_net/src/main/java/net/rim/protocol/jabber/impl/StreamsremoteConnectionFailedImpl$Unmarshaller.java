/*
 * Builds a StreamsremoteConnectionFailedImpl from SAX events for a remote-connection-failed
 * element in the xmpp-streams namespace, keeping the element's text in its value field. Progress
 * is held in the inherited state field: 0 before the start tag, 1 after it, 2 once text has been
 * stored, and 3 after the end tag. From state 3 each element, attribute and text event goes back
 * to the parent through the revertToParent methods, and any event the current state does not match
 * is passed to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsremoteConnectionFailedImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public StreamsremoteConnectionFailedImpl$Unmarshaller(StreamsremoteConnectionFailedImpl i, UnmarshallingContext context) {
        super(context, "----");
        impl = i;
    }

    protected StreamsremoteConnectionFailedImpl$Unmarshaller(StreamsremoteConnectionFailedImpl i, UnmarshallingContext context, int state) {
        this(i, context);
        super.state = state;
    }

    /**
     * Returns the object being filled, the same instance given to the constructor.
     */
    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case 0:
                // The == tests compare references, so they match only when the parser supplies
                // interned names equal to these literals.
                if (("remote-connection-failed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                    context.pushAttributes(__atts, true);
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
        switch (state) {
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case 2:
                // The attributes pushed on entry are popped here, and moving to state 3 makes
                // every later event go back to the parent.
                if (("remote-connection-failed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        // text in any other state is ignored
        try {
            switch (state) {
                case 3:
                    revertToParentFromText(value);
                    return ;
                case 1:
                    // A text event in state 1 is the element's content; moving to state 2 means
                    // the end tag is the next event this handler accepts.
                    setText(value);
                    state = 2;
                    return ;
            }
            return ;
        } catch (RuntimeException e) {
            // Only runtime exceptions from the revert or the store are routed here; a SAXException
            // propagates to the caller unchanged.
            handleUnexpectedTextException(value, e);
        }
    }

    private void setText(String value)
        throws SAXException
    {
        try {
            impl.value = value;
        } catch (Exception e) {
            handleGenericException(e);
        }
        return ;
    }

    private final StreamsremoteConnectionFailedImpl impl;
}
