/*
 * Fills a ClientpriorityImpl from SAX events for a single jabber:client priority element.
 * enterElement accepts the opening tag and saves its attributes, handleText converts the element
 * text to a byte through parseValue, and leaveElement accepts the closing tag, restores the
 * attributes and moves to the final state. From then on every event type is handed back to the
 * parent handler through the matching revertToParent call. Events that arrive in any other state,
 * or that do not match, fall through to the superclass.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 = expecting <priority>, 1 = expecting its text, 2 = expecting </priority>, 3 = done
public class ClientpriorityImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object this handler fills: parseValue writes its value and valueSet fields directly, and
     * owner returns it.
     */
    public final ClientpriorityImpl clientpriorityImpl;

    public ClientpriorityImpl$Unmarshaller(ClientpriorityImpl obj, UnmarshallingContext context)
    {
        super(context, "----");
        this.clientpriorityImpl = obj;
    }

    /**
     * Lets a handler resume at a given state instead of 0; the value should be one of the states
     * listed above.
     */
    public ClientpriorityImpl$Unmarshaller(ClientpriorityImpl obj, UnmarshallingContext context, int state)
    {
        this(obj, context);
        this.state = state;
    }

    public Object owner() {
        return clientpriorityImpl;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // Only the priority element in the jabber:client namespace starts parsing; any
                // other element in state 0 goes to the superclass.
                if ((___local == "priority")&&(___uri == "jabber:client")) {
                    // Pairs with popAttributes in leaveElement, so the attribute stack stays
                    // balanced once the element closes.
                    context.pushAttributes(attrs, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                // The element is finished, so the event belongs to the enclosing content and goes
                // back to the parent.
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
            default:
                break;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                // A closing tag counts only after text has been consumed (state 2); one seen in
                // state 1, before any text, falls through to the superclass.
                if ((___local == "priority")&&(___uri == "jabber:client")) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
        }
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            // Text that arrives in state 0 or 2 falls to the default branch and is dropped.
            switch (state) {
                case  1 :
                    parseValue(value);
                    state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
                default:
                    return ;
            }
        } catch (RuntimeException e) {
            // Runtime exceptions thrown while parsing or reverting are reported through
            // handleUnexpectedTextException instead of propagating.
            handleUnexpectedTextException(value, e);
        }
    }

    private void parseValue(String text)
        throws SAXException
    {
        try {
            // Whitespace is collapsed before conversion, so "\n  5 \n" becomes "5" and yields byte
            // 5; a conversion failure skips the next line and is routed to
            // handleParseConversionException.
            clientpriorityImpl.value = DatatypeConverter.parseByte(WhiteSpaceProcessor.collapse(text));
            // Set only after a successful conversion, so a failed parse leaves the serializer
            // reporting a missing Value.
            clientpriorityImpl.valueSet = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
