/*
 * Unmarshals one not-authorized element from SAX events into the StreamsnotAuthorizedImpl passed
 * to the constructor, tracking progress in the inherited state field. enterElement matches the
 * start tag and pushes its attributes. handleText stores the text in the owner's value, and
 * leaveElement pops the attributes on the matching end tag. Once in state 3, each kind of event is
 * handed back to the parent handler. Events no case matches fall through to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// states: 0 = before the element, 1 = inside awaiting text, 2 = text read, 3 = element done
public class StreamsnotAuthorizedImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public StreamsnotAuthorizedImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl ___impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = ___impl;
    }

    /**
     * Lets a caller start the handler at a chosen state rather than 0.
     */
    public StreamsnotAuthorizedImpl$Unmarshaller(net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl ___impl, UnmarshallingContext context, int startState) {
        this(___impl, context);
        this.state = startState;
    }

    public Object owner() {
        return impl;
    }
    public final net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl impl;


    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case 0:
                // The names are compared by reference with ==, so this matches only when they are
                // the same String instances as these literals. Any other element in state 0 goes
                // to the superclass.
                if (("not-authorized" == ___local) && ("" == ___uri)) {
                    // Paired with popAttributes in leaveElement, which runs only after the
                    // element's text has been read.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                break;
            case 3:
                // State 3 means this element is finished, so the event belongs to the enclosing
                // content and is passed back to the parent.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 2:
                // An end tag is accepted only in state 2. An end tag right after the start tag,
                // with no text read (state 1), falls through to the superclass.
                if (("not-authorized" == ___local) && ("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // There is no default case, so text arriving in state 0 or 2 is ignored.
            switch (state) {
                case 1:
                    //Value
                    {
                        storeValue(value);
                        state = 2;
                    }
                    break;
                case 3:
                    revertToParentFromText(value);
                    break;
            }
        } catch (RuntimeException e) {
            // Runtime failures from storing the text or from reverting to the parent are both
            // routed here.
            handleUnexpectedTextException(value, e);
        }
    }


    private void storeValue(String value)
        throws SAXException
    {
        try {
            // The text is stored unchanged. Moving to state 2 afterwards means only the first text
            // event in the element is stored.
            this.impl.value = ((String) value );
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }


}
