/*
 * Parses one transcoder-name element from SAX events into a TranscoderNameImpl, using a small
 * state machine driven by the unmarshalling context. The start tag pushes its attributes, the text
 * is stored in the owner's value, and the end tag pops the attributes, so the events must arrive
 * in that order. Once the element is closed, every later event is handed back to the parent
 * handler.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 before the element, 1 awaiting its text, 2 text read, 3 element closed.
public class TranscoderNameImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final TranscoderNameImpl impl;

    public TranscoderNameImpl$Unmarshaller(final TranscoderNameImpl impl, final UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    /**
     * Lets a caller start at a state other than 0; for example, starting at 3 treats the element
     * as already read, so the next event goes straight to the parent.
     */
    public TranscoderNameImpl$Unmarshaller(final TranscoderNameImpl impl, final UnmarshallingContext context, final int start) {
        this(impl, context);
        this.state = start;
    }

    /**
     * Returns the object this handler fills, so the runtime can attach it to the result.
     */
    public Object owner() {
        return impl;
    }

    @Override
    public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // Names are compared by reference, so a match needs the same String instance as
                // the literal; anything else falls through to the superclass handler.
                if ("transcoder-name" == ___local) {
                    if ("http://www.blackberry.net" == ___uri) {
                        this.context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                // A closing tag in state 1, when no text event came in between, does not match
                // here and goes to the superclass instead.
                if ("transcoder-name" == ___local) {
                    if ("http://www.blackberry.net" == ___uri) {
                        // Balances the pushAttributes call made when the element was entered.
                        this.context.popAttributes();
                        state = 3;
                        return ;
                    }
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(final String ___uri, final String ___local, final String ___qname)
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
    public void leaveAttribute(final String ___uri, final String ___local, final String ___qname)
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
            // Text in states 0 and 2 matches no case and is dropped with no effect.
            switch (state) {
                case  3 :
                    revertToParentFromText(value);
                    break;
                case  1 :
                    eatText1(value);
                    // Moving to 2 means a second text event before the end tag is ignored rather
                    // than overwriting the stored value.
                    state = 2;
                    break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void eatText1(final String value)
        throws SAXException
    {
        try {
            impl.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
