package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsbadFormatImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    public final StreamsbadFormatImpl this$0;

    public Object owner() {
        return this.this$0;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case  0 :
                if (("bad-format" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case  2 :
                if (("bad-format" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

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

    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
                case  1 :
                    text (value);
                    state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
                case  0 :
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void text(String value)
        throws SAXException
    {
        try {
            this.this$0.text = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public StreamsbadFormatImpl$Unmarshaller(StreamsbadFormatImpl impl, UnmarshallingContext context) {
        super(context, ("----"));
        this.this$0 = impl;
    }

    // Resumes unmarshalling in the given state.
    public StreamsbadFormatImpl$Unmarshaller(StreamsbadFormatImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        this.state = startState;
    }

}
