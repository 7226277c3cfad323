/*
 * Reads one unsupported-stanza-type element in the empty namespace from SAX-style events into a
 * StreamsunsupportedStanzaTypeImpl. A small state machine drives it: 0 waits for the start tag, 1
 * waits for the text, 2 waits for the end tag, and 3 means the element is done. In state 3 every
 * further event is handed back to the parent handler. Events that do not fit the current state
 * fall through to the base handler.
 */
package net.rim.protocol.jabber.impl;

public class StreamsunsupportedStanzaTypeImpl$Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl impl;

    public StreamsunsupportedStanzaTypeImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Lets a caller resume at a given state, for example 3 when the element has already been read,
     * instead of starting at 0.
     */
    public StreamsunsupportedStanzaTypeImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public java.lang.Object owner() {
        return impl;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  0 :
                // Names are compared with == rather than equals, so a match needs the context to
                // pass the same String instances as these literals.
                if (("unsupported-stanza-type" == ___local)&&("" == ___uri)) {
                    // Attributes are pushed when the start tag is accepted and popped when the end
                    // tag is accepted, which keeps the context's attribute stack balanced.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  2 :
                // The end tag is accepted only in state 2, after handleText has stored the
                // content; in state 1 it falls through to the base handler instead.
                if (("unsupported-stanza-type" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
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

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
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

    /**
     * Text in state 1 is stored and moves the handler to state 2. Text in states 0 and 2 is
     * ignored. Any RuntimeException goes to handleUnexpectedTextException.
     */
    public void handleText(final java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (state) {
                case  1 :
                    eatText1(value);
                    state = 2;
                    break;
                case  3 :
                    revertToParentFromText(value);
                    break;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(final java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            // A plain assignment with no parsing; the catch sends any exception through
            // handleParseConversionException as a conversion failure.
            impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
