/*
 * Reads one <continue> element from the muc#user namespace as a state machine driven by SAX
 * events, and stores its text into the owning MucUsercontinueImpl's value field. The start tag
 * pushes the element's attributes and moves to state 1. The first text event is stored and moves
 * to state 2. The matching end tag pops the attributes and reaches state 3. From state 3 on, each
 * further event is handed back to the parent handler, so the handler must be in place before the
 * opening tag arrives.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

// States: 0 before <continue>, 1 awaiting its text, 2 awaiting its end tag, 3 done.
public class MucUsercontinueImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl 
{


    public MucUsercontinueImpl$Unmarshaller(MucUsercontinueImpl impl, UnmarshallingContext context) {
        super(context, "----");
        outer = impl;
    }

    /**
     * Starts the machine at a given state instead of 0, so a handler can take over part way
     * through the element.
     */
    public MucUsercontinueImpl$Unmarshaller(MucUsercontinueImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public java.lang.Object owner() { return outer; }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch(this.state) {

        case 0 :
            // Names are compared with ==, so this matches only when the context delivers the same
            // String instances as these literals; an equal but distinct string falls through to
            // the superclass.
            if (true && (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                // The pushed attributes stay on the context until the end tag pops them in
                // leaveElement, keeping push and pop paired.
                this.context.pushAttributes(__atts, true);
                this.state = 1;
                return ;
            }
            break;
        case 3 :
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        // Events the current state does not match go to the superclass handler.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch(this.state) {

        case 2 :
            if (true && (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri))) {
                this.context.popAttributes();
                this.state = 3;
                return ;
            }
            break;
        case 3 :
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch(this.state) {

        case 3 :
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch(this.state) {

        case 3 :
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch(this.state) {

            case 1 :
                // Only text arriving in state 1 is written into value; the move to state 2 means
                // later text is not stored here.
                this.storeValue(value);
                this.state = 2;
                return ;
            case 3 :
                revertToParentFromText(value);
                return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(java.lang.String v)
        throws org.xml.sax.SAXException
    {
        try {
            outer.value = v;
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }

    /**
     * The object being filled; owner() returns it and storeValue writes its value field directly.
     */
    public final MucUsercontinueImpl outer;

}
