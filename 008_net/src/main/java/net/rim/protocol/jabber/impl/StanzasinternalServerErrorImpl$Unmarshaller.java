/*
 * Reads one internal-server-error element from the XMPP stanzas namespace into the value field of
 * its StanzasinternalServerErrorImpl. It does this with a small state machine driven by SAX-style
 * events. State 0 waits for the start tag, 1 expects the text content, 2 expects the matching end
 * tag, and 3 means the element is finished, so any later event is handed back to the parent
 * handler. Attributes pushed onto the shared context on entry are popped on exit, which keeps that
 * stack balanced.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//
// Unmarshalling Handler
//

public class StanzasinternalServerErrorImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Object that receives the parsed text; owner() also returns it.
     */
    public final StanzasinternalServerErrorImpl impl;

    public StanzasinternalServerErrorImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasinternalServerErrorImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

    /**
     * Replaces the initial state the other constructor sets; for example, a startState of 1 skips
     * the start-tag check and accepts text next.
     */
    public StanzasinternalServerErrorImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasinternalServerErrorImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case 0:
                if (("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                    // Keeps this element's attributes on the context stack while it is open;
                    // leaveElement pops them again.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            // Once the element is complete, events belong to the enclosing element, so control
            // returns to the parent.
            case 3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 2:
                // This only matches after text was read, because handleText is the only place that
                // sets state 2.
                if (("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // Text in states 0 and 2 matches no case and is dropped without error.
            switch (state) {
                case 3:
                    revertToParentFromText(value);
                    break;
                case 1:
                    setValue(value);
                    state = 2;
            }
        } catch (RuntimeException e) {
            // A RuntimeException while storing text is reported through the base handler's
            // unexpected-text path.
            handleUnexpectedTextException(value, e);
        }
    }

    private void setValue(String value)throws SAXException {
        try {
            impl.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
