/*
 * Reads a payment-required element with no namespace into a StanzaspaymentRequiredImpl by
 * following parser events through an integer state. State 0 waits for the start tag, 1 expects its
 * text, 2 expects the end tag, and 3 means the element is finished, so every later event is handed
 * back to the parent handler. Attributes pushed on the start tag are popped on the end tag, and
 * the text goes straight into the target's value field.
 */
package net.rim.protocol.jabber.impl;

public class StanzaspaymentRequiredImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{
    
    public StanzaspaymentRequiredImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.target = target;
    }
    
    
    /**
     * Lets a caller resume at a chosen state instead of 0; for example, state 3 sends the very
     * first event to the parent handler.
     */
    public StanzaspaymentRequiredImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(target, context);
        this.state = state;
    }
    /**
     * Instance whose value field receives the element text; owner() reports this same object.
     */
    public final net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl target;
    
    
    public java.lang.Object owner() {
        return this.target;
    }
    
    
    // Element names are interned, so identity comparison is used.
    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  0 :
                {
                    // Only this exact start tag is accepted in state 0; any other element, and any
                    // element seen in states 1 or 2, goes to the base handler.
                    if ((("payment-required" == ___local)&&("" == ___uri))) {
                        // Pushed here so that leaveElement can pop them in state 2, which keeps
                        // the context's attribute stack balanced.
                        _context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                }
            case  3 :
                {
                    // Once the element is complete, the event belongs to an enclosing element, so
                    // control returns to the parent handler.
                    revertToParentFromEnterElement((___uri), (___local), (___qname), (__atts));
                    return ;
                }
        }
        super.enterElement((___uri), (___local), (___qname), (__atts));
    }
    
    
    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  2 :
                {
                    // State 2 is reached only after a text event, so an empty element is still in
                    // state 1 here and is passed to the base handler.
                    if ((("payment-required" == ___local)&&("" == ___uri))) {
                        _context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                }
            case  3 :
                {
                    revertToParentFromLeaveElement((___uri), (___local), (___qname));
                    return ;
                }
        }
        super.leaveElement((___uri), (___local), (___qname));
    }
    
    
    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  3 :
                {
                    revertToParentFromEnterAttribute((___uri), (___local), (___qname));
                    return ;
                }
            default:
            break;
        }
        super.enterAttribute((___uri), (___local), (___qname));
    }
    
    
    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException {
        switch (state) {
            case  3 :
                {
                    revertToParentFromLeaveAttribute((___uri), (___local), (___qname));
                    return ;
                }
            default:
            break;
        }
        super.leaveAttribute((___uri), (___local), (___qname));
    }
    
    
    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            switch (state) {
                case  1 :
                    {
                        // Text seen in state 1 becomes the value; for example,
                        // <payment-required>x</payment-required> sets value to "x" and moves to
                        // state 2.
                        this.storeValue((value));
                        state = 2;
                        return ;
                    }
                case  3 :
                    {
                        revertToParentFromText((value));
                        return ;
                    }
            }
        } catch (java.lang.RuntimeException e) {
            // A RuntimeException from storing or reverting is routed, together with the text, to
            // handleUnexpectedTextException.
            handleUnexpectedTextException(value, e);
        }
    }
    
    
    private void storeValue(java.lang.String value)
        throws org.xml.sax.SAXException {
        try {
            // The text is stored exactly as received, with no trimming or type conversion.
            this.target.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }
    
}
