/*
 * Turns the events for one no-namespace session element into the text value of a shared
 * SessionImpl, using a small state machine. A matching start tag pushes its attributes and waits
 * for text. handleText writes the text straight into the owner's value field. The matching end tag
 * pops the attributes and marks the element done. After that, every element, attribute and text
 * event is handed back to the parent handler. Unmatched element and attribute events fall through
 * to the superclass handlers, while text arriving in states 0 or 2 is dropped.
 */
package net.rim.protocol.jabber.impl;

// States: 0 = before <session>, 1 = expecting text, 2 = before </session>, 3 = done
public class SessionImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled in; storeValue mutates it directly, and owner() returns it so the
     * runtime can collect the result.
     */
    public final SessionImpl sessionImpl;

    public SessionImpl$Unmarshaller(SessionImpl sessionImpl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.sessionImpl = sessionImpl;
    }

    /**
     * Lets a caller resume the machine at a given state rather than at the one set by the
     * superclass constructor.
     */
    public SessionImpl$Unmarshaller(SessionImpl sessionImpl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(sessionImpl, context);
        this.state = state;
    }

    public java.lang.Object owner() {
        return sessionImpl;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (this.state) {
            case  0 :
                // Only local name "session" with an empty namespace URI starts parsing; any other
                // element in state 0 goes to the superclass.
                if ((("session" == ___local)&&("" == ___uri))) {
                    // These attributes stay pushed until the matching end tag pops them at state
                    // 2, keeping the context's attribute stack balanced.
                    this.context.pushAttributes(__atts, true);
                    this.state = 1;
                    return ;
                }
                break;
            case  3 :
                // Once done, the next event belongs to the enclosing content, so control returns
                // to the parent handler with the same event.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (this.state) {
            case  2 :
                if ((("session" == ___local)&&("" == ___uri))) {
                    this.context.popAttributes();
                    this.state = 3;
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
        switch (this.state) {
            // Attributes are never consumed here; outside state 3 they go to the superclass.
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (this.state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        // Runtime failures from storing the value or reverting are reported through
        // handleUnexpectedTextException instead of escaping.
        try {
            switch (this.state) {
                case  1 :
                    // Only the first text event is kept; state 2 has no text case, so later text
                    // before the end tag is ignored.
                    storeValue(value);
                    this.state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            sessionImpl.value = value;
        } catch (java.lang.Exception e) {
            // Conversion failures go to the context's parse-conversion handling rather than
            // propagating.
            handleParseConversionException(e);
        }
    }

}
