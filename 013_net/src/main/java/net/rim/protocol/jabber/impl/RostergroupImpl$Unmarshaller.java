/*
 * Unmarshals one roster group element from the jabber:iq:roster namespace into a RostergroupImpl
 * by stepping through a small state machine driven by SAX-style callbacks. State 0 waits for the
 * opening group tag and pushes its attributes, state 1 takes the element's text as the group name,
 * state 2 waits for the closing tag and pops the attributes, and state 3 hands every later event
 * to the nested-handler methods. Events that match no transition go to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public
class RostergroupImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public RostergroupImpl$Unmarshaller(RostergroupImpl polyString, UnmarshallingContext context) {
        super(context, "----");
        this.polyString = polyString;
    }

    /**
     * Lets a caller resume parsing at a given state rather than 0.
     */
    protected RostergroupImpl$Unmarshaller(RostergroupImpl polyString, UnmarshallingContext context, int startState) {
        this(polyString, context);
        state = startState;
    }

    /**
     * Returns the object being filled, which is the one passed to the constructor.
     */
    public Object owner() {
        return polyString;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attributes)
        throws SAXException
    {
        switch (state) {
            case  3 :
                handleNestedEnterElement(___uri, ___local, ___qname, attributes);
                return;
            case  0 :
                // Names are compared with ==, so the parser must hand over the same string
                // instances as these literals for the match to succeed.
                if (("group" == ___local)&&("jabber:iq:roster" == ___uri)) {
                    // Attributes pushed here stay on the context until the matching close tag pops
                    // them in leaveElement.
                    context.pushAttributes(attributes, true);
                    state = 1;
                    return ;
                }
                break;
            default:
                break;
        }
        super.enterElement(___uri, ___local, ___qname, attributes);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                handleNestedLeaveElement(___uri, ___local, ___qname);
                return;
            case  2 :
                if (("group" == ___local)&&("jabber:iq:roster" == ___uri)) {
                    context.popAttributes();
                    // State 3 means the group element is complete, so later events go to the
                    // nested handlers.
                    state = 3;
                    return ;
                }
                break;
            default:
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                handleNestedEnterAttribute(___uri, ___local, ___qname);
                return;
            case  0 :
            // No attributes are handled in states 0 to 2, so these fall through to the superclass.
            case  1 :
            case  2 :
                break;
            default:
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                handleNestedLeaveAttribute(___uri, ___local, ___qname);
                return;
            case  0 :
            case  1 :
            case  2 :
                break;
            default:
                break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
                // The first text inside the group element becomes its name, and state 2 then waits
                // for the closing tag.
                case  1 :
                    action2(value);
                    state = 2;
                    return;
                case  3 :
                    handleNestedText(value);
                    return;
                // Text in states 0 and 2 is dropped without reaching the superclass.
                default:
                    break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void action2(String value)
        throws SAXException
    {
        try {
            // A failure while storing the value is reported as a parse conversion error.
            polyString.groupName = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private final RostergroupImpl polyString;

}
