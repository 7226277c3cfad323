/*
 * Reads one subscription-required element with an empty namespace URI into the value field of the
 * StanzassubscriptionRequiredImpl given at construction. Each event handler switches on c. A
 * matching start tag moves c from 0 to 1, the first text event is stored and moves it to 2, and
 * the matching end tag moves it to 3. Once c is 3, every event goes back to the parent through the
 * revertToParent methods, and any event that matches no case goes to the superclass handlers.
 */
package net.rim.protocol.jabber.impl;

public class StanzassubscriptionRequiredImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{
    
    public StanzassubscriptionRequiredImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        outer = impl;
    }
    
    /**
     * Sets c after the two-argument constructor has run; with 3, every later event is passed
     * straight back to the parent.
     */
    public StanzassubscriptionRequiredImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(impl, context);
        c = state;
    }
    
    public java.lang.Object owner() {
        return outer;
    }
    
    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (c) {
            default:
                break;
            case (3):
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case (0):
                // Only the element's own start tag is accepted while c is 0; any other element
                // falls through to super.enterElement.
                if (((___local == "subscription-required")&&(___uri == ""))) {
                    b.a(__atts, true);
                    c = 1;
                    return ;
                }
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (c) {
            default:
                break;
            case (3):
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case (2):
                // Reached only after text has been stored; if no text event arrived, c is still 1
                // and the end tag goes to super.leaveElement instead.
                if (((___local == "subscription-required")&&(___uri == ""))) {
                    b.f();
                    c = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        // The element has no attributes of its own, so every attribute event goes to the
        // superclass unless c is 3.
        switch (c) {
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            case (3):
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
    }
    
    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (c) {
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            case (3):
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
    }
    
    @Override
    public void handleText(final java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (c) {
                default:
                    break;
                case (3):
                    revertToParentFromText(value);
                    break;
                // Only the first text event after the start tag is stored; while c is 0 or 2, the
                // default branch ignores text.
                case (1):
                    storeValue(value);
                    c = 2;
                    break;
            }
        }
        catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
    
    private void storeValue(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        // Any exception from the assignment is reported through handleParseConversionException
        // instead of escaping the handler.
        try {
            outer.value = value;
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }
    
    /**
     * The instance being filled; it is fixed at construction and is also what owner() returns.
     */
    public final net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl outer;
    
}
