/*
 * Reads one xml-not-well-formed element with an empty namespace URI into a
 * StreamsxmlNotWellFormedImpl, using a small state machine. Callbacks arrive in the order
 * enterElement, handleText, leaveElement. Each callback checks the shared state field, moves it
 * forward on the expected event and otherwise hands the event to the base handler. The element's
 * text is written straight into the impl's value field. Once state 3 is reached, the
 * revertToParent methods pass every later event back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

/**
 * States: 0 before the element, 1 inside it awaiting text, 2 after the text,
 * 3 element finished (further events go back to the parent handler).
 */
public class StreamsxmlNotWellFormedImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public java.lang.Object owner() {
        return ((java.lang.Object) this.impl);
    }

    /**
     * The object being filled. owner() returns it, and assignValue writes its value field.
     */
    public final net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl impl;

    public StreamsxmlNotWellFormedImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Lets a caller start part-way through. For example, initialState 1 means the start tag was
     * already consumed, so the next text event is taken as the value.
     */
    public StreamsxmlNotWellFormedImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int initialState) {
        this(impl, context);
        this.state = initialState;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (this.state) {
            case  3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case  0:
                // Only local name xml-not-well-formed with an empty namespace URI is accepted. The
                // attributes pushed here are popped in leaveElement, which keeps the context's
                // attribute stack balanced.
                if ("xml-not-well-formed" == ___local) {
                    if ("" == ___uri) {
                        this.context.pushAttributes(__atts, true);
                        this.state = 1;
                        return ;
                    }
                }
                break;
        }
        // Any other element, and any element seen in state 1 or 2, goes to the base class.
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (this.state) {
            case  3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case  2:
                // The end tag is accepted only after text has been read. An element with no text
                // event is still in state 1 here, so it falls through to the base class.
                if ("xml-not-well-formed" == ___local) {
                    if ("" == ___uri) {
                        this.context.popAttributes();
                        this.state = 3;
                        return ;
                    }
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        // This handler consumes no attributes. Before completion, attribute events go to the base
        // class.
        switch (this.state) {
            case  3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (this.state) {
            case  3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (this.state) {
                case  3:
                    revertToParentFromText(value);
                    return ;
                // Only the first text event in state 1 is stored. Text in state 0 or 2 matches no
                // case and is dropped without error.
                case  1:
                    assignValue(value);
                    this.state = 2;
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            // A RuntimeException thrown while handling text is passed to
            // handleUnexpectedTextException instead of propagating.
            handleUnexpectedTextException(value, e);
        }
    }

    private void assignValue(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            // Stores the text as is, with no conversion, so an empty string stays empty.
            impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
