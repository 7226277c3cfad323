/*
 * Reads a redirect element in the empty namespace from SAX-style events and stores its text in the
 * StanzasredirectImpl it was built for. It walks through four steps: 0 waits for the start tag, 1
 * waits for the text, 2 waits for the end tag, and 3 means the element is complete. Once complete,
 * every further event is handed to the parent handler through the matching revertToParent method.
 * An event that fits no step falls through to the base class handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasrecipientUnavailableImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Owner of the handler; storeValue writes the element text into its public value field.
     */
    public final StanzasrecipientUnavailableImpl impl;

    public Object owner() {
        return impl;
    }

    public StanzasrecipientUnavailableImpl$Unmarshaller(StanzasrecipientUnavailableImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Starts the handler at a chosen step instead of 0; for example, a state of 3 sends the very
     * next event straight back to the parent.
     */
    public StanzasrecipientUnavailableImpl$Unmarshaller(StanzasrecipientUnavailableImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        super.c = state;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int state = super.c;
        switch (state) {
            case  0 :
                // The test passes only for local name recipient-unavailable with an empty URI.
                // Since == compares references, it relies on the caller passing the same string
                // instances as these literals.
                if (("recipient-unavailable" == ___local)&&("" == ___uri)) {
                    b.a(__atts, true);
                    // Step 1 makes the next text event count as the element value.
                    super.c = 1;
                    return ;
                }
                break;
            case  3 :
                // In step 3 the element is complete, so a new start tag belongs to an enclosing
                // handler.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = super.c;
        switch (state) {
            case  2 :
                if (("recipient-unavailable" == ___local)&&("" == ___uri)) {
                    // Moving to step 3 marks the element as complete, so the next event of any
                    // kind is passed to the parent.
                    b.f();
                    super.c = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = super.c;
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int state = super.c;
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            int state = super.c;
            switch (state) {
                case  3 :
                    revertToParentFromText(value);
                    return ;
                // Only the first text after the start tag is kept, because the state then becomes
                // 2. Any text that arrives in state 0 or 2 reaches the default branch and is
                // dropped.
                case  1 :
                    storeValue(value);
                    super.c = 2;
                    return ;
                default:
                    return ;
            }
        } catch (RuntimeException e) {
            // A RuntimeException raised while handling text, including one from the revert in step
            // 3, is routed to handleUnexpectedTextException.
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(String value)
        throws SAXException
    {
        try {
            // The text is stored exactly as received, with no conversion or trimming.
            impl.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
