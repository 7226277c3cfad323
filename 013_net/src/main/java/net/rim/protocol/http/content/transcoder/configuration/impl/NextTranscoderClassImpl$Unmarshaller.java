/*
 * Reads a next-transcoder-class element and keeps its text in the textValue field of a
 * NextTranscoderClassImpl. The inherited state field runs from 0, waiting for the opening tag, to
 * 1, taking the text, to 2, waiting for the closing tag, and then to 3. In state 3 every element,
 * attribute and text event is passed to the dispatch methods. Events that match nothing in the
 * current state fall through to the base class handlers.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NextTranscoderClassImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    private final NextTranscoderClassImpl nextTranscoderClass;

    public NextTranscoderClassImpl$Unmarshaller(NextTranscoderClassImpl obj, UnmarshallingContext context) {
        super(context, "----");
        this.nextTranscoderClass = obj;
    }

    /**
     * Lets a caller resume the machine at startState; set after the delegating call so it
     * overrides any value set during construction.
     */
    protected NextTranscoderClassImpl$Unmarshaller(NextTranscoderClassImpl obj, UnmarshallingContext context, int startState) {
        this(obj, context);
        state = startState;
    }

    @Override
    public Object owner() {
        return nextTranscoderClass;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // Only the opening next-transcoder-class tag in the expected namespace moves state
                // 0 to 1, and its attributes are pushed so the pop in leaveElement balances them.
                if (("next-transcoder-class" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                dispatchEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            // An element with no text never reaches state 2, so its closing tag is not matched
            // here and goes to the base class.
            case  2 :
                if (("next-transcoder-class" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                dispatchLeaveElement(___uri, ___local, ___qname);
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
                dispatchEnterAttribute(___uri, ___local, ___qname);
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
                dispatchLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        // Only the first text event in state 1 is stored. A later text event before the closing
        // tag arrives in state 2, matches no case and is dropped. A RuntimeException is handed to
        // handleTextFailure along with the value.
        try {
            switch (state) {
                case  1 :
                    setTextValue(value);
                    state = 2;
                    break;
                case  3 :
                    handleTextValue(value);
                    break;
            }
        } catch (RuntimeException e) {
            handleTextFailure(value, e);
        }
    }

    /**
     * The text is kept as received and untrimmed, so spaces or line breaks around a class name
     * such as a.B stay in textValue.
     */
    private void setTextValue(String value)
        throws SAXException
    {
        Exception e;
        try {
            nextTranscoderClass.textValue = value;
            return ;
        } catch (Exception ex) {
            e = ex;
        }
        reportParseError(e);
    }

}
