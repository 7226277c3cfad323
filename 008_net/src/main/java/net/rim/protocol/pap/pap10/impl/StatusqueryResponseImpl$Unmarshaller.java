package net.rim.protocol.pap.pap10.impl;

public class StatusqueryResponseImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{


    public StatusqueryResponseImpl$Unmarshaller( StatusqueryResponseImpl owner, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx )
    {
        super(_ctx,"-------");
        this.responseImpl = owner;
    }

    public StatusqueryResponseImpl$Unmarshaller( StatusqueryResponseImpl parentObject, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx, int startState )
    {
        this(parentObject,_ctx);
        c = startState;
    }

    public java.lang.Object owner() {
        return responseImpl;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        while (true) {
        switch(c)
        {
        case (short)0:
            if((("statusquery-response" == ___local)&&("" == ___uri))) {
                b.a(__atts,false);
                c = (short)1;
                return;
            }
            break;
        case (short)5:
            if((("statusquery-result" == ___local)&&("" == ___uri))) {
                responseImpl.getStatusqueryResults().add(((net.rim.protocol.pap.pap10.impl.StatusqueryResultImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.StatusqueryResultImpl.class),(short)(5),___uri, ___local, ___qname, __atts)));
                return;
            }
            break;
        case (short)6:
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
        case (short)4:
            if((("statusquery-result" == ___local)&&("" == ___uri))) {
                responseImpl.getStatusqueryResults().add(((net.rim.protocol.pap.pap10.impl.StatusqueryResultImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.StatusqueryResultImpl.class),(short)(5),___uri, ___local, ___qname, __atts)));
                return;
            }
            break;
        case (short)1:
            {
                int idx = b.a("","push-id");
                if(idx >=0) {
                    parsePushId(b.b(idx));
                    c = (short)4;
                    // push-id came as an attribute; handle the event again in the new state
                    continue;
                }
            }
            break;
        }
        super.enterElement(___uri,___local,___qname,__atts);
        return;
        }
    }


    private void parsePushId(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            responseImpl.pushId = ((java.lang.String)com.sun.xml.bind.WhiteSpaceProcessor.replace(value) );
        } catch( java.lang.Exception e ) { handleParseConversionException(e); }
        ;
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
        switch(c)
        {
        case (short)5:
            if((("statusquery-response" == ___local)&&("" == ___uri))) {
                b.f();
                c = (short)6;
                return;
            }
            break;
        case (short)6:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
        case (short)1:
            {
                int idx = b.a("","push-id");
                if(idx >=0) {
                    parsePushId(b.b(idx));
                    c = (short)4;
                    continue;
                }
            }
            break;
        }
        super.leaveElement(___uri,___local,___qname);
        return;
        }
    }

    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch(c)
        {
        case (short)6:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return;
        case (short)1:
            if((("push-id" == ___local)&&("" == ___uri))) {
                c = (short)2;
                return;
            }
            break;
        }
        super.enterAttribute(___uri,___local,___qname);
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        while (true) {
        switch(c)
        {
        case (short)6:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return;
        case (short)3:
            if((("push-id" == ___local)&&("" == ___uri))) {
                c = (short)4;
                return;
            }
            break;
        case (short)1:
            {
                int idx = b.a("","push-id");
                if(idx >=0) {
                    parsePushId(b.b(idx));
                    c = (short)4;
                    continue;
                }
            }
            break;
        }
        super.leaveAttribute(___uri,___local,___qname);
        return;
        }
    }

    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try
        {
            while (true) {
            switch(c)
            {
            case (short)6:
                revertToParentFromText(value);
                return;
            case (short)2:
                parsePushId(value);
                c = (short)3;
                return;
            case (short)1:
                {
                    int idx = b.a("","push-id");
                    if(idx >=0) {
                        parsePushId(b.b(idx));
                        c = (short)4;
                        continue;
                    }
                }
                break;
            }
            return;
            }
        } catch(java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }


    public final StatusqueryResponseImpl responseImpl;
}
