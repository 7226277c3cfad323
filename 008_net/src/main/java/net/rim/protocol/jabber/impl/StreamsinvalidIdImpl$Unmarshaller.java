/*
 * Fills a StreamsinvalidIdImpl from parser events using a small state machine. In state 0 it waits
 * for an invalid-id element with an empty namespace URI and pushes that element's attributes. In
 * state 1 the first text becomes the owner's value. In state 2 the matching end tag pops the
 * attributes. State 3 hands every further event back to the parent handler, and events that match
 * no case go to the superclass.
 */
package net.rim.protocol.jabber.impl;

public class StreamsinvalidIdImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{


    public StreamsinvalidIdImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsinvalidIdImpl owner, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.owner = owner;
    }

    /**
     * The start state lets a caller resume partway through the element; for example, startState 1
     * skips the opening tag and expects the text next.
     */
    public StreamsinvalidIdImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsinvalidIdImpl owner, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(owner, context);
        this.state = startState;
    }

    public Object owner() {
        return owner;
    }

    /**
     * This is the object whose value field receives the element text; it is also what owner()
     * returns.
     */
    public final net.rim.protocol.jabber.impl.StreamsinvalidIdImpl owner;

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            // Only the opening invalid-id tag is accepted here; any other element falls through to
            // super.enterElement.
            case  0 :
                if (("invalid-id" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            // State 3 means the element is complete, so this event belongs to the enclosing
            // content and is passed back to the parent.
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            default:
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  2 :
                // The element is only accepted as closed after its text was read; a closing
                // invalid-id while still in state 1 falls through to super.leaveElement.
                if (("invalid-id" == ___local)&&("" == ___uri)) {
                    // This pops what pushAttributes stored when the element opened, keeping the
                    // context's attribute stack balanced.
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
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        // No attributes are handled here, so in states other than 3 attribute events go to the
        // superclass.
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        // A RuntimeException from storing the value or from handing back to the parent is passed
        // to handleUnexpectedTextException.
        try {
            switch (state) {
                case  3 :
                    revertToParentFromText(value);
                    return ;
                case  1 :
                    assignValue(value);
                    state = 2;
                    return ;
                // Text in states 0 and 2 is dropped, so any text after the first chunk inside the
                // element is ignored.
                default:
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void assignValue(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            // The cast performs no conversion; any exception raised here is reported through
            // handleParseConversionException.
            owner.value = ((java.lang.String) value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }


}
