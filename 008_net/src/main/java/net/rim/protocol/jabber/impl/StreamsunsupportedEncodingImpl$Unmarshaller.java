/*
 * Turns one unsupported-encoding element into a StreamsunsupportedEncodingImpl, using a small
 * state machine driven by SAX-style callbacks. enterElement accepts the element when its namespace
 * is empty and pushes its attributes. handleText stores the text into the owner's value field, and
 * leaveElement pops the attributes at the matching end tag. Once the element is finished, every
 * further event is handed back to the parent handler, and events that match no case fall through
 * to the base class.
 */
package net.rim.protocol.jabber.impl;

// States: 0 = before the element, 1 = inside it awaiting text, 2 = text read, 3 = element finished.
public class StreamsunsupportedEncodingImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public StreamsunsupportedEncodingImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Lets a caller resume the machine at a given state instead of 0; for example, starting at 3
     * sends the very next event straight back to the parent.
     */
    public StreamsunsupportedEncodingImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }


    public java.lang.Object owner() {
        return impl;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch(state) {
        case 0:
            // Only the unsupported-encoding tag with an empty namespace is accepted here, and any
            // other tag seen in state 0 goes to the base handler below.
            if(("unsupported-encoding"==___local)&&(""==___uri)) {
                // The pushed attributes stay on the context until leaveElement pops them in state
                // 2, which keeps each push paired with one pop.
                context.pushAttributes(__atts, true);
                state = 1;
                return;
            }
            break;
        case 3:
            revertToParentFromEnterElement(___uri,___local,___qname, __atts);
            return;
        }
        super.enterElement(___uri,___local,___qname, __atts);
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch(state) {
        case 2:
            if(("unsupported-encoding"==___local)&&(""==___uri)) {
                context.popAttributes();
                state = 3;
                return;
            }
            break;
        case 3:
            revertToParentFromLeaveElement(___uri,___local,___qname);
            return;
        }
        super.leaveElement(___uri,___local,___qname);
    }

    @Override
    public void enterAttribute(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
        throws org.xml.sax.SAXException
    {
        switch(state) {
        case 3:
            revertToParentFromEnterAttribute(__uri,__local,__qname);
            return;
        }
        super.enterAttribute(__uri,__local,__qname);
    }

    @Override
    public void leaveAttribute(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
        throws org.xml.sax.SAXException
    {
        switch(state) {
        case 3:
            revertToParentFromLeaveAttribute(__uri,__local,__qname);
            return;
        }
        super.leaveAttribute(__uri,__local,__qname);
    }

    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        // Runtime exceptions thrown while storing or reverting are passed to
        // handleUnexpectedTextException together with the text that caused them.
        try {
            switch(state) {
            // Only a text event in state 1 is stored. Text arriving in state 0 or 2 is dropped, so
            // value keeps just the first chunk read.
            case 1:
                storeValue(value);
                state = 2;
                return;
            case 3:
                revertToParentFromText(value);
                return;
            }
            return;
        } catch (java.lang.RuntimeException e) {  handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.value = value;
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    public final net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl impl;
}
