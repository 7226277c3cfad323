/*
 * Consumes SAX events for one SASL success element in the xmpp-sasl namespace and stores its text
 * in the successValue field of the SaslsuccessImpl it was built for. The state field moves from 0
 * to 1 on the element start, from 1 to 2 on its text, and from 2 to 3 on its end. Events that
 * don't fit the current state go to the superclass handlers, and from state 3 on, each event kind
 * goes through the matching revertToParent method.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 = before the element, 1 = expecting its text, 2 = text read, 3 = element closed.
public class SaslsuccessImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final SaslsuccessImpl impl;

    public SaslsuccessImpl$Unmarshaller(SaslsuccessImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public SaslsuccessImpl$Unmarshaller(SaslsuccessImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        // Replaces whatever state the two-argument constructor left, so the machine can begin
        // partway through the element.
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // The == operator compares references, so this matches only when the caller passes
                // the same String instances as these literals, as interned strings are; equal but
                // distinct strings fall through to super.enterElement.
                if (("success" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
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

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                // A close in state 1, as when the element produced no text event, does not match
                // here and goes to super.leaveElement, so state 3 is reached only after text was
                // read; popAttributes pairs with the pushAttributes done on entry.
                if (("success" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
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

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(final String value)
        throws SAXException
    {
        try {
            // Text in state 0 or 2 matches no case and is dropped without reaching the superclass;
            // a RuntimeException raised while handling goes to handleUnexpectedTextException.
            switch (state) {
                case  3 :
                    revertToParentFromText(value);
                    return ;
                case  1 :
                    eatText1(value);
                    state = 2;
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(final java.lang.String value)
        throws SAXException
    {
        try {
            // The text is stored unchanged, and any exception goes to
            // handleParseConversionException instead of propagating.
            impl.successValue = ((String) value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
