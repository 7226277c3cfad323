/*
 * Reads a resource-constraint element's text into the value field of its
 * StanzasresourceConstraintImpl as SAX-style events arrive. Each event method switches on the
 * inherited state counter. The opening tag moves the state from 0 to 1, the first text moves it
 * from 1 to 2 through storeValue, and the closing tag moves it from 2 to 3. Once the state is 3,
 * every kind of event is handed back to the parent handler. Events that match no case fall through
 * to the base class.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshalling state machine: 0 = before the element, 1 = inside it awaiting text,
 * 2 = text read, 3 = element finished (events go back to the parent handler).
 */
public class StanzasresourceConstraintImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled; owner() returns it and storeValue writes into it.
     */
    public final StanzasresourceConstraintImpl impl;

    public StanzasresourceConstraintImpl$Unmarshaller(StanzasresourceConstraintImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Sets the state after normal construction, so a caller can start at, for example, 1 and have
     * the next text stored without the opening tag being seen first.
     */
    public StanzasresourceConstraintImpl$Unmarshaller(StanzasresourceConstraintImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String $ns, String $localName, String $qname, Attributes $attrs)
        throws SAXException
    {
        switch (state) {
            case  0 :
                if ((("resource-constraint" == $localName)&&("" == $ns))) {
                    // The attributes captured here are released by popCapture on the matching end
                    // tag, which keeps push and pop paired.
                    _uc.pushCapture($attrs, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterElement($ns, $localName, $qname, $attrs);
                return ;
        }
        super.enterElement($ns, $localName, $qname, $attrs);
    }

    public void leaveElement(String $ns, String $localName, String $qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                // The end tag is only accepted after text has been read; an end tag in state 1, as
                // for an element with no text, falls through to the base class instead.
                if ((("resource-constraint" == $localName)&&("" == $ns))) {
                    _uc.popCapture();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement($ns, $localName, $qname);
                return ;
        }
        super.leaveElement($ns, $localName, $qname);
    }

    public void enterAttribute(String $ns, String $localName, String $qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute($ns, $localName, $qname);
                return ;
        }
        super.enterAttribute($ns, $localName, $qname);
    }

    public void leaveAttribute(String $ns, String $localName, String $qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute($ns, $localName, $qname);
                return ;
        }
        super.leaveAttribute($ns, $localName, $qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
                case  1 :
                    // Only the first text event is stored; text arriving in state 2 matches no
                    // case and is ignored.
                    storeValue(value);
                    state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            // A runtime failure while storing or reverting is reported through the base class
            // instead of propagating.
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(java.lang.String value)
        throws SAXException
    {
        try {
            impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
