package net.rim.protocol.pap.pap10.impl;

public class StatusqueryResponseImpl implements net.rim.protocol.pap.pap10.StatusqueryResponse, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    private static final java.lang.Class getResponseInterface()
    {
        return net.rim.protocol.pap.pap10.StatusqueryResponse.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName()
    {
        return "statusquery-response";
    }


    public java.lang.String pushId;
    public com.sun.xml.bind.util.ListImpl statusqueryResults;
    public final static java.lang.Class jaxbVersion;

    public java.lang.String getMessageId()
    {
        return pushId;
    }

    public void setMessageId(java.lang.String messageId)
    {
        this.pushId = messageId;
    }

    public com.sun.xml.bind.util.ListImpl getStatusqueryResults()
    {
        if (statusqueryResults == null)
        {
            statusqueryResults = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return statusqueryResults;
    }

    public java.util.List getMessageIds()
    {
        return getStatusqueryResults();
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        return new StatusqueryResponseImpl$Unmarshaller(this,context);
    }


    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int len$ = statusqueryResults==null?0:statusqueryResults.size();
        context.startElement("","statusquery-response");
        switch(len$ )
        {
            default :
                {
                    for( int i=0; i!=len$; ++i )
                    {
                        int idx = i+0;
                        context.childAsURIs(((com.sun.xml.bind.JAXBObject)statusqueryResults.get(idx)), "StatusqueryResult");
                    }
                }

            case 0:
                break;
        }
        context.endNamespaceDecls();
        context.startAttribute("","push-id");
        try
        {
            context.text(this.pushId, "PushId");
        } catch( java.lang.Exception e )
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context );
        }

        context.endAttribute();
        switch(len$ )
        {
            default :
                {
                    for( int i=0; i!=len$; ++i )
                    {
                        int idx = i+0;
                        context.childAsAttributes(((com.sun.xml.bind.JAXBObject)statusqueryResults.get(idx)), "StatusqueryResult");
                    }
                }

            case 0:
                break;
        }
        context.endAttributes();
        switch(len$ )
        {
            default :
                {
                    for( int i=0; i!=len$; ++i )
                    {
                        int idx = i+0;
                        context.childAsBody(((com.sun.xml.bind.JAXBObject)statusqueryResults.get(idx)), "StatusqueryResult");
                    }
                }

            case 0:
                break;
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int len$ = statusqueryResults==null?0:statusqueryResults.size();
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int len$ = statusqueryResults==null?0:statusqueryResults.size();
    }

    public java.lang.Class getPrimaryInterface()
    {
        return net.rim.protocol.pap.pap10.StatusqueryResponse.class;
    }


    private static com.sun.msv.grammar.Grammar grammar;
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        if( grammar==null )
        {
                                grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
            return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    static
    {
        jaxbVersion = JAXBVersion.class;
    }

}
