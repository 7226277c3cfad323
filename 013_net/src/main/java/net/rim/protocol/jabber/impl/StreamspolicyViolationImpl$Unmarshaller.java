/*
 * Fills a StreamspolicyViolationImpl from SAX events for a policy-violation element in the
 * urn:ietf:params:xml:ns:xmpp-streams namespace, storing the element's text in its value field.
 * The inherited state field drives the flow: 0 waits for the start tag, 1 waits for text, 2 waits
 * for the end tag, and 3 means the element is done. In state 3 every element, attribute and text
 * event is handed back to the parent handler, and events a state does not accept fall through to
 * the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamspolicyViolationImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public StreamspolicyViolationImpl$Unmarshaller(StreamspolicyViolationImpl i, UnmarshallingContext context) {
        super(context, "----");
        impl = i;
    }

    /**
     * Lets a caller start in a chosen state instead of 0; in state 3, for example, the handler
     * only passes events back to its parent.
     */
    protected StreamspolicyViolationImpl$Unmarshaller(StreamspolicyViolationImpl i, UnmarshallingContext context, int state) {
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
                // Names are compared with ==, so a match depends on the parser passing the very
                // String instances of these literals, as interned names are.
                if (("policy-violation" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                    // These attributes stay on the context until the matching end tag pops them in
                    // leaveElement, keeping pushes and pops paired.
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
                // The end tag is accepted only from state 2, which is reached only after a text
                // event in state 1.
                if (("policy-violation" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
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
                    // Only the first text event is stored; once the state is 2, later text reaches
                    // the final return and is dropped.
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
            handleGenericException(e);
        }
        return ;
    }

    private final StreamspolicyViolationImpl impl;
}
