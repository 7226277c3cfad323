package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LengthFieldSizeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    public Object owner() {
        return impl;
    }

    public LengthFieldSizeImpl$Unmarshaller(LengthFieldSizeImpl impl, UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public LengthFieldSizeImpl$Unmarshaller(LengthFieldSizeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        c = startState;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException {
        switch (c) {
            case 0:
                if (("LengthFieldSize" == ___local)&& ("http://www.blackberry.net" == ___uri)) {
                    b.a(__atts, true);

                    c = 1;
                    return ;
                }
                break;
            case 3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            default:
                break;
        }

        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException {
        switch (c) {
            case 2:
                if (("LengthFieldSize" == ___local)&& ("http://www.blackberry.net" == ___uri)) {
                    b.f();

                    c = 3;
                    return ;
                }
                break;
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            default:
                super.leaveElement(___uri, ___local, ___qname);
                return;
        }

        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
        switch (c) {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                return;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
        switch (c) {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
        }
    }

    public void handleText(final String value)
            throws SAXException {
        try {
            switch (c) {
                case 1:
                    parseValue(value);
                    c = 2;
                    break;
                case 3:
                    revertToParentFromText(value);
                    break;
                default:
                    break;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void parseValue(final String value)
        throws SAXException
    {
        try {

            impl.value = value;

        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }    

    public final LengthFieldSizeImpl impl;
}
