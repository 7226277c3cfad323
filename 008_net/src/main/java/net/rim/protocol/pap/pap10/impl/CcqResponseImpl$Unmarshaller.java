package net.rim.protocol.pap.pap10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

public class CcqResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final CcqResponseImpl impl;

    public CcqResponseImpl$Unmarshaller(CcqResponseImpl impl, UnmarshallingContext context) {
        super(context, "-------------");
        this.impl = impl;
    }

    public CcqResponseImpl$Unmarshaller(CcqResponseImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        this.c = startState;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        while (true) {
            switch (c) {
                case  7 :
                    attIdx = b.a("", "desc");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseDesc(value);
                        c = 10;
                        continue;
                    }
                    c = 10;
                    continue;
                case  12 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                case  4 :
                    attIdx = b.a("", "query-id");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseQueryId(value);
                        c = 7;
                        continue;
                    }
                    c = 7;
                    continue;
                case  10 :
                    if (("address" == ___local)&&("" == ___uri)) {
                        impl.address = ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.AddressImpl.class), 11, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = b.a("", "code");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseCode(value);
                        c = 4;
                        continue;
                    }
                    break;
                case  0 :
                    if (("ccq-response" == ___local)&&("" == ___uri)) {
                        b.a(__atts, false);
                        c = 1;
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
    }

    private void parseDesc(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.desc = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseCode(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.code = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseQueryId(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.queryId = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        while (true) {
            switch (c) {
                case  7 :
                    attIdx = b.a("", "desc");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseDesc(value);
                        c = 10;
                        continue;
                    }
                    c = 10;
                    continue;
                case  12 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case  4 :
                    attIdx = b.a("", "query-id");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseQueryId(value);
                        c = 7;
                        continue;
                    }
                    c = 7;
                    continue;
                case  1 :
                    attIdx = b.a("", "code");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseCode(value);
                        c = 4;
                        continue;
                    }
                    break;
                case  11 :
                    if (("ccq-response" == ___local)&&("" == ___uri)) {
                        b.f();
                        c = 12;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (c) {
                case  7 :
                    if (("desc" == ___local)&&("" == ___uri)) {
                        c = 8;
                        return ;
                    }
                    c = 10;
                    continue;
                case  12 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case  4 :
                    if (("query-id" == ___local)&&("" == ___uri)) {
                        c = 5;
                        return ;
                    }
                    c = 7;
                    continue;
                case  1 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        c = 2;
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int attIdx;
        while (true) {
            switch (c) {
                case  3 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        c = 4;
                        return ;
                    }
                    break;
                case  6 :
                    if (("query-id" == ___local)&&("" == ___uri)) {
                        c = 7;
                        return ;
                    }
                    break;
                case  9 :
                    if (("desc" == ___local)&&("" == ___uri)) {
                        c = 10;
                        return ;
                    }
                    break;
                case  7 :
                    attIdx = b.a("", "desc");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseDesc(value);
                        c = 10;
                        continue;
                    }
                    c = 10;
                    continue;
                case  12 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case  4 :
                    attIdx = b.a("", "query-id");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseQueryId(value);
                        c = 7;
                        continue;
                    }
                    c = 7;
                    continue;
                case  1 :
                    attIdx = b.a("", "code");
                    if (attIdx >= 0) {
                        final java.lang.String value = b.b(attIdx);
                        parseCode(value);
                        c = 4;
                        continue;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            int attIdx;
            while (true) {
                switch (c) {
                    case  7 :
                        attIdx = b.a("", "desc");
                        if (attIdx >= 0) {
                            final java.lang.String attValue = b.b(attIdx);
                            parseDesc(attValue);
                            c = 10;
                            continue;
                        }
                        c = 10;
                        continue;
                    case  8 :
                        parseDesc(value);
                        c = 9;
                        return ;
                    case  12 :
                        revertToParentFromText(value);
                        return;
                    case  4 :
                        attIdx = b.a("", "query-id");
                        if (attIdx >= 0) {
                            final java.lang.String attValue = b.b(attIdx);
                            parseQueryId(attValue);
                            c = 7;
                            continue;
                        }
                        c = 7;
                        continue;
                    case  5 :
                        parseQueryId(value);
                        c = 6;
                        return ;
                    case  1 :
                        attIdx = b.a("", "code");
                        if (attIdx >= 0) {
                            final java.lang.String attValue = b.b(attIdx);
                            parseCode(attValue);
                            c = 4;
                            continue;
                        }
                        return ;
                    case  2 :
                        parseCode(value);
                        c = 3;
                        return ;
                }
                break;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
