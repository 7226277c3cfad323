package net.rim.protocol.pap.pap20.impl;

// State-driven SAX handler that fills a CcqResponseImpl; the state is kept in c.
public class CcqResponseImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{
    public Object owner() {
        return impl;
    }

    public CcqResponseImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.CcqResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "-------------");
        this.impl = impl;
    }

    public CcqResponseImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.CcqResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int cookie) {
        this(impl, context);
        this.c = cookie;
    }

    public final net.rim.protocol.pap.pap20.impl.CcqResponseImpl impl;

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        int idx;
        while (true) {
            switch (c) {
            case  0 :
                if ((("ccq-response" == ___local)&&("" == ___uri))) {
                    b.a(__atts, false);
                    c = 1;
                    return;
                }
                break;
            case  1 :
                idx = b.a("", "code");
                if ((idx >= 0)) {
                    parseCode(b.b(idx));
                    c = 4;
                    continue;
                }
                break;
            case  4 :
                idx = b.a("", "query-id");
                if ((idx >= 0)) {
                    parseQueryId(b.b(idx));
                    c = 7;
                    continue;
                }
                c = 7;
                continue;
            case  7 :
                idx = b.a("", "desc");
                if ((idx >= 0)) {
                    parseDesc(b.b(idx));
                    c = 10;
                    continue;
                }
                c = 10;
                continue;
            case  10 :
                if ((("address" == ___local)&&("" == ___uri))) {
                    impl.address = ((net.rim.protocol.pap.pap20.impl.AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class), 11, ___uri, ___local, ___qname, __atts));
                    return;
                }
                break;
            case  12 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
    }

    private void parseCode(java.lang.String text)
        throws org.xml.sax.SAXException
    {
        try {
            impl.code = com.sun.xml.bind.WhiteSpaceProcessor.replace(text);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseQueryId(java.lang.String text)
        throws org.xml.sax.SAXException
    {
        try {
            impl.queryId = com.sun.xml.bind.WhiteSpaceProcessor.replace(text);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseDesc(java.lang.String text)
        throws org.xml.sax.SAXException
    {
        try {
            impl.desc = com.sun.xml.bind.WhiteSpaceProcessor.replace(text);
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int idx;
        while (true) {
            switch (c) {
            case  1 :
                idx = b.a("", "code");
                if ((idx >= 0)) {
                    parseCode(b.b(idx));
                    c = 4;
                    continue;
                }
                break;
            case  4 :
                idx = b.a("", "query-id");
                if ((idx >= 0)) {
                    parseQueryId(b.b(idx));
                    c = 7;
                    continue;
                }
                c = 7;
                continue;
            case  7 :
                idx = b.a("", "desc");
                if ((idx >= 0)) {
                    parseDesc(b.b(idx));
                    c = 10;
                    continue;
                }
                c = 10;
                continue;
            case  11 :
                if ((("ccq-response" == ___local)&&("" == ___uri))) {
                    b.f();
                    c = 12;
                    return;
                }
                break;
            case  12 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (c) {
            case  1 :
                if ((("code" == ___local)&&("" == ___uri))) {
                    c = 2;
                    return;
                }
                break;
            case  4 :
                if ((("query-id" == ___local)&&("" == ___uri))) {
                    c = 5;
                    return;
                }
                c = 7;
                continue;
            case  7 :
                if ((("desc" == ___local)&&("" == ___uri))) {
                    c = 8;
                    return;
                }
                c = 10;
                continue;
            case  12 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int idx;
        while (true) {
            switch (c) {
            case  1 :
                idx = b.a("", "code");
                if ((idx >= 0)) {
                    parseCode(b.b(idx));
                    c = 4;
                    continue;
                }
                break;
            case  3 :
                if ((("code" == ___local)&&("" == ___uri))) {
                    c = 4;
                    return;
                }
                break;
            case  4 :
                idx = b.a("", "query-id");
                if ((idx >= 0)) {
                    parseQueryId(b.b(idx));
                    c = 7;
                    continue;
                }
                c = 7;
                continue;
            case  6 :
                if ((("query-id" == ___local)&&("" == ___uri))) {
                    c = 7;
                    return;
                }
                break;
            case  7 :
                idx = b.a("", "desc");
                if ((idx >= 0)) {
                    parseDesc(b.b(idx));
                    c = 10;
                    continue;
                }
                c = 10;
                continue;
            case  9 :
                if ((("desc" == ___local)&&("" == ___uri))) {
                    c = 10;
                    return;
                }
                break;
            case  12 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            int idx;
            while (true) {
                switch (c) {
                case  1 :
                    idx = b.a("", "code");
                    if ((idx >= 0)) {
                        parseCode(b.b(idx));
                        c = 4;
                        continue;
                    }
                    return;
                case  2 :
                    parseCode(value);
                    c = 3;
                    return;
                case  4 :
                    idx = b.a("", "query-id");
                    if ((idx >= 0)) {
                        parseQueryId(b.b(idx));
                        c = 7;
                        continue;
                    }
                    c = 7;
                    continue;
                case  5 :
                    parseQueryId(value);
                    c = 6;
                    return;
                case  7 :
                    idx = b.a("", "desc");
                    if ((idx >= 0)) {
                        parseDesc(b.b(idx));
                        c = 10;
                        continue;
                    }
                    c = 10;
                    continue;
                case  8 :
                    parseDesc(value);
                    c = 9;
                    return;
                case  12 :
                    revertToParentFromText(value);
                    return;
                default :
                    return;
                }
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
}
