/*
 * Unmarshals one see-other-host element into a StreamsseeOtherHostImpl, driving the inherited
 * state field through the states listed below. The namespace-qualified start tag is accepted only
 * in state 0, and its attributes are pushed. The first text chunk becomes the owner's value, and
 * the matching end tag pops the attributes and finishes the element. In state 3, each of the five
 * event methods passes its event to the parent handler. Unmatched element and attribute events go
 * to the base class, while unmatched text is ignored.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SeeOtherHostUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public SeeOtherHostUnmarshaller(StreamsseeOtherHostImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * This constructor starts at a chosen state. For example, restartState 2 expects only the end
     * tag, and the value keeps whatever the owner already holds.
     */
    public SeeOtherHostUnmarshaller(StreamsseeOtherHostImpl impl, UnmarshallingContext context, int restartState) {
        this(impl, context);
        this.state = restartState;
    }

    /**
     * Returns the StreamsseeOtherHostImpl that receives the parsed text.
     */
    public Object owner() {
        return impl;
    }
    public final StreamsseeOtherHostImpl impl;

    // States: 0 = before start tag, 1 = expecting text, 2 = before end tag, 3 = done
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case 0:
                // The literals are compared with ==, so a match depends on interned strings from
                // the context. The same local name in another namespace goes to
                // super.enterElement.
                if (("see-other-host" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                    // The attributes are pushed before the state change, and leaveElement's
                    // popAttributes later balances this frame.
                    this.context.pushAttributes(__atts, true);
                    this.state = 1;
                    return;
                }
                break;
            case 3:
                // A sibling or following element after this one is done is returned to the parent
                // with its original arguments.
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case 2:
                if (("see-other-host" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                    // This removes the attribute frame pushed at the start tag, so the context
                    // stack is back where it was before this element.
                    this.context.popAttributes();
                    this.state = 3;
                    return;
                }
                break;
            case 3:
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // Only the finished state hands attribute events back; in states 0 to 2 they go to the
        // base class.
        switch (this.state) {
            case 3:
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case 3:
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // For example, the text "h" arriving in state 1 becomes impl.value and moves the
            // handler to state 2. Any further text in state 2, or text in state 0, matches no case
            // and is discarded.
            switch (this.state) {
                case 1:
                    this.storeValue(value);
                    this.state = 2;
                    return;
                case 3:
                    this.revertToParentFromText(value);
                    return;
            }
        } catch (RuntimeException e) {
            // A RuntimeException from either branch is passed to handleUnexpectedTextException
            // rather than leaving the handler.
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeValue(String value)
        throws SAXException
    {
        try {
            // The received text is stored without conversion, and the catch passes any exception
            // to handleParseConversionException.
            this.impl.value = value;
            
        } catch (Exception e) {
            this.handleParseConversionException(e);
        }
    }

}
