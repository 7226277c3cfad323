package net.rim.protocol.pap.pap10.impl;

// State machine reading a ccq-message element: its query-id and app-id attributes, then the address child
public class CcqMessageImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final net.rim.protocol.pap.pap10.impl.CcqMessageImpl ccqMessage;

    public CcqMessageImpl$Unmarshaller(net.rim.protocol.pap.pap10.impl.CcqMessageImpl _ccqMessage, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----------");
        ccqMessage = _ccqMessage;
    }

    public CcqMessageImpl$Unmarshaller(net.rim.protocol.pap.pap10.impl.CcqMessageImpl _ccqMessage, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(_ccqMessage, context);
        this.state = (startState);
    }

    public java.lang.Object owner() {
        return ccqMessage;
    }

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (state) {
                case 7:
                    if (("address" == ___local)&&("" == ___uri)) {
                        ccqMessage.address = ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.AddressImpl.class) , 8, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
                case 9:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 0:
                    if (("ccq-message" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = (1);
                        return ;
                    }
                    break;
                case 1:
                {
                    int attIdx = (context.getAttribute("", "query-id"));
                    if (attIdx >= 0) {
                        {
                            storeQueryId(context.eatAttribute(attIdx));
                        }
                    }
                    state = (4);
                    continue;
                }
                case 4:
                {
                    int attIdx = (context.getAttribute("", "app-id"));
                    if (attIdx >= 0) {
                        {
                            storeAppId(context.eatAttribute(attIdx));
                        }
                    }
                    state = (7);
                    continue;
                }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (state) {
                case 8:
                    if (("ccq-message" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = (9);
                        return ;
                    }
                    break;
                case 9:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 1:
                {
                    int attIdx = (context.getAttribute("", "query-id"));
                    if (attIdx >= 0) {
                        {
                            storeQueryId(context.eatAttribute(attIdx));
                        }
                    }
                    state = (4);
                    continue;
                }
                case 4:
                {
                    int attIdx = (context.getAttribute("", "app-id"));
                    if (attIdx >= 0) {
                        {
                            storeAppId(context.eatAttribute(attIdx));
                        }
                    }
                    state = (7);
                    continue;
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (state) {
                case 1:
                    if (("query-id" == ___local)&&("" == ___uri)) {
                        state = (2);
                        return ;
                    }
                    state = (4);
                    continue;
                case 4:
                    if (("app-id" == ___local)&&("" == ___uri)) {
                        state = (5);
                        return ;
                    }
                    state = (7);
                    continue;
                case 9:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
            switch (state) {
                case 3:
                    if (("query-id" == ___local)&&("" == ___uri)) {
                        state = (4);
                        return ;
                    }
                    break;
                case 6:
                    if (("app-id" == ___local)&&("" == ___uri)) {
                        state = (7);
                        return ;
                    }
                    break;
                case 9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case 1:
                {
                    int attIdx = (context.getAttribute("", "query-id"));
                    if (attIdx >= 0) {
                        {
                            storeQueryId(context.eatAttribute(attIdx));
                        }
                    }
                    state = (4);
                    continue;
                }
                case 4:
                {
                    int attIdx = (context.getAttribute("", "app-id"));
                    if (attIdx >= 0) {
                        {
                            storeAppId(context.eatAttribute(attIdx));
                        }
                    }
                    state = (7);
                    continue;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            while (true) {
                switch (state) {
                    case 5:
                        storeAppId(value);
                        state = (6);
                        return ;
                    case 2:
                        storeQueryId(value);
                        state = (3);
                        return ;
                    case 9:
                        revertToParentFromText(value);
                        return ;
                    case 1:
                    {
                        int attIdx = (context.getAttribute("", "query-id"));
                        if (attIdx >= 0) {
                            {
                                storeQueryId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (4);
                        continue;
                    }
                    case 4:
                    {
                        int attIdx = (context.getAttribute("", "app-id"));
                        if (attIdx >= 0) {
                            {
                                storeAppId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (7);
                        continue;
                    }
                }
                return ;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void storeAppId(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            ccqMessage.appId = (com.sun.xml.bind.WhiteSpaceProcessor.replace(value));
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void storeQueryId(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            ccqMessage.queryId = (com.sun.xml.bind.WhiteSpaceProcessor.replace(value));
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
