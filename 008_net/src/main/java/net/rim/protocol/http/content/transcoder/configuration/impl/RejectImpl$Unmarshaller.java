/*
 * Fills one RejectImpl from the parse events of a single reject element using the inherited state
 * field: 0 awaits the start tag, 1 its text, 2 the end tag, and 3 means the element is done.
 * enterElement, handleText and leaveElement each advance one step, and in state 3 every callback
 * passes the event to the matching revertToParent method. Any event that does not fit the current
 * step goes to the superclass method of the same name.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.SAXException;

public class RejectImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public RejectImpl$Unmarshaller(net.rim.protocol.http.content.transcoder.configuration.impl.RejectImpl impl, UnmarshallingContext context)
    {
        super(context, "----");
        _RejectImpl = impl;
    }

    public RejectImpl$Unmarshaller(net.rim.protocol.http.content.transcoder.configuration.impl.RejectImpl impl, UnmarshallingContext context, int startState)
    {
        this(impl, context);
        // Assigned after this(...) so it replaces the state the two-argument constructor left; a
        // startState of 1, for example, skips the start-tag check and stores the next text at
        // once.
        state = (startState);
    }

    public java.lang.Object owner()
    {
        return (_RejectImpl);
    }

    public void enterElement(java.lang.String uri, java.lang.String localName, java.lang.String qname, org.xml.sax.Attributes attributes)
        throws SAXException
    {
        switch (state) {
        case (0):
            if (("reject" == localName)&&("http://www.blackberry.net" == uri)) {
                // These attributes stay pushed until leaveElement pops them at the end tag in
                // state 2, so the two calls must stay paired.
                context.pushAttributes(attributes, true);
                state = (1);
                return ;
            }
            break;
        case (3):
            revertToParentFromEnterElement(uri, localName, qname, attributes);
            return ;
        }
        super.enterElement(uri, localName, qname, attributes);
    }

    public void leaveElement(java.lang.String uri, java.lang.String localName, java.lang.String qname)
        throws SAXException
    {
        switch (state) {
        case (3):
            revertToParentFromLeaveElement(uri, localName, qname);
            return ;
        // An element with no text is still in state 1 when its end tag arrives, so the tag does
        // not match here and goes to super.leaveElement.
        case (2):
            if (("reject" == localName)&&("http://www.blackberry.net" == uri)) {
                context.popAttributes();
                state = (3);
                return ;
            }
            break;
        }
        super.leaveElement(uri, localName, qname);
    }

    public void enterAttribute(java.lang.String uri, java.lang.String localName, java.lang.String qname)
        throws SAXException
    {
        switch (state) {
        case (3):
            revertToParentFromEnterAttribute(uri, localName, qname);
            return ;
        }
        super.enterAttribute(uri, localName, qname);
    }

    public void leaveAttribute(java.lang.String uri, java.lang.String localName, java.lang.String qname)
        throws SAXException
    {
        switch (state) {
        case (3):
            revertToParentFromLeaveAttribute(uri, localName, qname);
            return ;
        }
        super.leaveAttribute(uri, localName, qname);
    }

    public void handleText(java.lang.String value)
        throws SAXException
    {
        try {
            switch (state) {
            case (3):
                revertToParentFromText(value);
                return ;
            // Only the first text after the start tag is kept; moving to state 2 sends any later
            // text to the default branch, which drops it.
            case (1):
                eatText1(value);
                state = (2);
                return ;
            default:
                return ;
            }

        }catch(RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(java.lang.String value)
        throws SAXException
    {
        // A failure while storing the text goes to handleParseConversionException instead of
        // leaving eatText1.
        try {
            _RejectImpl._Value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    public final net.rim.protocol.http.content.transcoder.configuration.impl.RejectImpl _RejectImpl;

}
