package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TypeByteCodeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    public final TypeByteCodeImpl this$0;

    public TypeByteCodeImpl$Unmarshaller (TypeByteCodeImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this$0 = impl;
    }

    public TypeByteCodeImpl$Unmarshaller(TypeByteCodeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        this.state = startState;
    }

    public Object owner() {
        return this$0;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case 0:
                if (("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    this.context.pushAttributes(__atts, true);
                    this.state = 1;
                    return ;
                }
                break;
            case 3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case 2:
                if (("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    this.context.popAttributes();
                    this.state = 3;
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
        switch (this.state) {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (this.state) {
                case 1:
                    this.parseValue(value);
                    this.state = 2;
                    break;
                case 3:
                    revertToParentFromText(value);
                    break;
                default:
                    return ;
            }
            return ;
        }
        catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void parseValue(String value)
        throws SAXException
    {
        try {
            this$0.value = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
            this$0.valueSet = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
