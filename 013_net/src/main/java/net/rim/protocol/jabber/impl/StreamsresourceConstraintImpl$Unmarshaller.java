/*
 * Populates a StreamsresourceConstraintImpl from SAX events for a resource-constraint element in
 * the xmpp-streams namespace, copying the element's text into its value field. The handler walks
 * the inherited state from 0 (before the start tag) to 1 (inside it), 2 (text stored) and 3 (end
 * tag seen). Once in state 3 it returns all element, attribute and text events to the parent
 * handler, and anything the current state does not handle goes to the superclass method.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsresourceConstraintImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public StreamsresourceConstraintImpl$Unmarshaller(StreamsresourceConstraintImpl i, UnmarshallingContext context) {
        super(context, "----");
        impl = i;
    }

    protected StreamsresourceConstraintImpl$Unmarshaller(StreamsresourceConstraintImpl i, UnmarshallingContext context, int state) {
        this(i, context);
        super.state = state;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case 0:
                // Because == checks identity, this matches only when the uri and local name are
                // the same String objects as these literals.
                if (("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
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
                // Without text the state stays 1, so this end tag would not be matched here and
                // would fall through to the superclass.
                if (("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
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
                    // Stores the first text event only; the switch to state 2 makes later text
                    // fall through to the final return.
                    setText(value);
                    state = 2;
                    return ;
            }
            return ;
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setText(String value)
        throws SAXException
    {
        try {
            impl.value = value;
        } catch (Exception e) {
            // Any exception from storing the value is reported through handleGenericException
            // rather than thrown from here directly.
            handleGenericException(e);
        }
        return ;
    }

    /**
     * The object receiving the parsed text, fixed at construction and returned by owner().
     */
    private final StreamsresourceConstraintImpl impl;
}
