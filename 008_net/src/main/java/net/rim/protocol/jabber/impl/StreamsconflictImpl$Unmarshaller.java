/*
 * Reads one conflict element and its text into the StreamsconflictImpl that owns this handler,
 * driven as a small state machine by SAX-style events. State 0 waits for the start tag. State 1
 * has the attributes pushed and waits for text. State 2 has stored the text and waits for the end
 * tag. State 3 means the element is finished, so each event is handed back to the parent handler.
 * Events that do not fit the current state go to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsconflictImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * The object being filled: owner() returns it, and assignValue writes its value field.
     */
    public final StreamsconflictImpl outer;

    public StreamsconflictImpl$Unmarshaller(StreamsconflictImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.outer = impl;
    }

    /**
     * Lets the handler resume at a given state instead of 0; the state field is inherited from the
     * base class.
     */
    public StreamsconflictImpl$Unmarshaller(StreamsconflictImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public Object owner() {
        return this.outer;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        switch (this.state) {
            case  0:
                // Only local name conflict with this URI is accepted. Pushing attributes here is
                // paired with popAttributes when the end tag arrives in state 2.
                if (("conflict" == ___local)&&("" == ___uri)) {
                    this.context.pushAttributes(attrs, true);
                    this.state = 1;
                    return ;
                }
                break;//exit from switch
            case  3:
                // In state 3 the element is complete, so the next event belongs to whichever
                // handler sits above this one.
                this.revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  2:
                // The end tag is accepted only after text has moved the state to 2. For example, a
                // conflict element with no text event stays in state 1, so its end tag falls
                // through to the superclass.
                if (("conflict" == ___local)&&("" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 3;
                    return ;
                }
                break;//exit from switch
            case  3:
                this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  3:
                this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  3:
                this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                break;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (this.state) {
                case  1:
                    // Text seen in state 1 becomes the value. Any RuntimeException raised here is
                    // routed to handleUnexpectedTextException.
                    this.assignValue(value);
                    this.state = 2;
                    return ;
                case  3:
                    this.revertToParentFromText(value);
                default:
                    break;
            }
        } catch (java.lang.RuntimeException e) {
            this.handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Stores the raw string with no conversion. Any exception is passed to
     * handleParseConversionException.
     */
    private void assignValue(String value)
        throws SAXException
    {
        try {
            this.outer.value = value;
        } catch (java.lang.Exception e) {
            this.handleParseConversionException(e);
        }
    }

}
