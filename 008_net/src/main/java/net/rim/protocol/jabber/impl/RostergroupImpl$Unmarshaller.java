/*
 * Turns the SAX events of one group element in the jabber:iq:roster namespace into the group name
 * of a RostergroupImpl, using an integer state. State 0 waits for the start tag, 1 waits for the
 * text, 2 waits for the end tag, and 3 hands every later event back to the parent handler. Element
 * and attribute events that match no case go to the base handler's methods, while unmatched text
 * is dropped.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RostergroupImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Object the parsed name is written into; owner() also returns it.
     */
    public final RostergroupImpl _Target;

    public RostergroupImpl$Unmarshaller(RostergroupImpl target, UnmarshallingContext context) {
        super(context, "----");
        _Target = target;
    }

    /**
     * Starts the handler at a given state instead of 0; for example, state 3 would send its very
     * next event straight to the parent.
     */
    public RostergroupImpl$Unmarshaller(RostergroupImpl target, UnmarshallingContext context, int state) {
        this(target, context);
        this.state = state;
    }

    public Object owner() {
        return _Target;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterElement((___uri), (___local), (___qname), (__atts));
                return ;
            case  0 :
                // Only the group start tag in the roster namespace is accepted here. Its
                // attributes are pushed so that the popAttributes call in leaveElement's state 2
                // case can remove them.
                if ((("group" == ___local)&&("jabber:iq:roster" == ___uri))) {
                    context.pushAttributes((__atts), true);
                    state = 1;
                    return ;
                }
                break;
        }
        super.enterElement((___uri), (___local), (___qname), (__atts));
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveElement((___uri), (___local), (___qname));
                return ;
            case  2 :
                // An element with no text never leaves state 1, so its end tag is not matched here
                // and goes to the base handler instead.
                if ((("group" == ___local)&&("jabber:iq:roster" == ___uri))) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement((___uri), (___local), (___qname));
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute((___uri), (___local), (___qname));
                return ;
            default:
                super.enterAttribute((___uri), (___local), (___qname));
                return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute((___uri), (___local), (___qname));
                return ;
            default:
                super.leaveAttribute((___uri), (___local), (___qname));
                return ;
        }
    }

    /**
     * Text in states 0 and 2 falls out of the switch and is ignored. Runtime failures while
     * storing the text are passed to handleUnexpectedTextException.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
                case  3 :
                    revertToParentFromText((value));
                    return ;
                case  1 :
                    assignGroupName((value));
                    state = 2;
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(((String) value), e);
        }
    }

    /**
     * Stores the text unchanged as the group name, with no trimming or type conversion; any
     * exception goes to handleParseConversionException.
     */
    private void assignGroupName(String value)
        throws SAXException
    {
        try {
            _Target.groupName = ((String)(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
