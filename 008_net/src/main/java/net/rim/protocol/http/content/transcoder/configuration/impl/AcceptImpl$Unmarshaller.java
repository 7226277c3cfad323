package net.rim.protocol.http.content.transcoder.configuration.impl;

public class AcceptImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Does not set _State_ itself, and fills the given target in place rather than creating a new
     * object.
     */
    public AcceptImpl$Unmarshaller(AcceptImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.target = target;
    }

    /**
     * Lets a caller start the machine at a chosen state; for example, 3 makes every event go
     * straight back to the parent.
     */
    public AcceptImpl$Unmarshaller(AcceptImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(target, context);
        _State_ = (state);
    }

    public Object owner() {
        return target;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (_State_) {
            case  0 :
                // Only an accept element in that namespace starts the machine. Anything else falls
                // through to the superclass.
                if (((("accept" == ___local)&&("http://www.blackberry.net" == ___uri))/*accept*/ )) {
                    context.pushAttributes(__atts, true);
                    _State_ = (1);
                    return ;
                }
                break;
            case  3 :
                // After the element has closed, any new element belongs to the parent, so control
                // is returned to it.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (_State_) {
            case  2 :
                // The closing tag is matched only after the text was consumed in state 1. Popping
                // here balances the push made on entry.
                if (((("accept" == ___local)&&("http://www.blackberry.net" == ___uri))/*accept*/ )) {
                    context.popAttributes();
                    _State_ = (3);
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (_State_) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (_State_) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (_State_) {
                // The text is stored in one step and the state moves to 2. Text arriving in state
                // 0 or 2 matches no case and is dropped without error.
                case  1 :
                    eatText1(value);
                    _State_ = (2);
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            // Runtime failures while handling text go to the context's handler instead of escaping
            // the SAX callback.
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            // A plain assignment does no conversion, so the catch only forwards unexpected
            // exceptions to handleParseConversionException.
            target.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Object that receives the parsed text, also exposed through owner().
     */
    public final AcceptImpl target;

}
