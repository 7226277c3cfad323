package net.rim.protocol.pap.pap20.impl;

import net.rim.protocol.pap.pap20.StatusqueryResult;

/**
 * Implementation of <CODE>StatusqueryResult</CODE>.
 */
public class StatusqueryResultImpl
    implements StatusqueryResult, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public static final java.lang.Class jaxbVersionClass = JAXBVersion.class;

    // Java representation of schema components
    public java.lang.String eventTime;
    public com.sun.xml.bind.util.ListImpl addresses;
    public java.lang.String messageState;
    public java.lang.String code;
    public net.rim.protocol.pap.pap20.QualityOfService qualityOfService;
    public java.lang.String desc;

    // Java representation of schema components - /RIElement ------------------
    private static final Class statusqueryResultInterface()
    {
        return net.rim.protocol.pap.pap20.StatusqueryResult.class;
    }
    public java.lang.String ____jaxb_ri____getNamespaceURI() { return "";}
    public java.lang.String ____jaxb_ri____getLocalName() { return "statusquery-result";}

    // Java to XML transformation - Property accessors ------------------------
    
    public java.lang.String getRequestId()
    {
        return eventTime;
    }

    public void setRequestId(java.lang.String value)
    {
        eventTime = value;
    }

    public com.sun.xml.bind.util.ListImpl getAddresses()
    {
        if (addresses == null) {
            addresses = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return addresses;
    }
    
    public java.util.List getItems()
    {
        return getAddresses();
    }
    
    public java.lang.String getStatus()
    {
        return messageState;
    }

    public void setStatus(java.lang.String value)
    {
        messageState = value;
    }

    public java.lang.String getMessage()
    {
        return code;
    }

    public void setMessage(java.lang.String value)
    {
        code = value;
    }

    public net.rim.protocol.pap.pap20.QualityOfService getQualityOfService()
    {
        return qualityOfService;
    }

    public void setQualityOfService(net.rim.protocol.pap.pap20.QualityOfService value)
    {
        qualityOfService = value;
    }

    public java.lang.String getDetail()
    {
        return desc;
    }

    public void setDetail(java.lang.String value)
    {
        desc = value;
    }

    
    // Java to XML transformation - /Serializable -----------------------------
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext $context)
    {
        return new net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl$Unmarshaller(this, $context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer $context)
        throws org.xml.sax.SAXException
    {
        int idx = 0, len = (addresses == null)?0:(addresses.size());
        $context.startElement("", "statusquery-result");
        java.lang.String value = messageState;
        // children are written in three passes: namespace URIs, attributes, body
        while (idx != len) {
            $context.childAsURIs(((com.sun.xml.bind.JAXBObject) addresses.get(idx++)),"Address");
        }
        
        for (int counter = 1; ((counter > 0) &&(qualityOfService != null)); counter--) {
            $context.childAsURIs(((com.sun.xml.bind.JAXBObject) qualityOfService),"QualityOfService");
        }
        $context.endNamespaceDecls();
        idx = 0;
        len = (addresses == null)?0:(addresses.size());
        $context.startAttribute("", "code");
        try {
            $context.text(code, "Code");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
        }
        $context.endAttribute();
        $context.startAttribute("", "message-state");
        java.lang.String state = messageState;
        if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else if ((state instanceof java.lang.String)) {
            try {
                $context.text(messageState, "MessageState");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
        } else {
            net.rim.utility.jaxbruntime.Util.handleTypeMismatchError($context, this, "MessageState", state);
        }
        $context.endAttribute();
        if ((eventTime != null)) {
            $context.startAttribute("", "event-time");
            try {
                $context.text(eventTime, "EventTime");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
            $context.endAttribute();
        }
        if ((desc != null)) {
            $context.startAttribute("", "desc");
            try {
                $context.text(desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, $context);
            }
            $context.endAttribute();
        }
        while (idx != len) {
            $context.childAsAttributes(((com.sun.xml.bind.JAXBObject) addresses.get(idx++)),"Address");
        }
        
        for (int counter = 1; ((counter > 0) &&(qualityOfService != null)); counter--) {
            $context.childAsAttributes(((com.sun.xml.bind.JAXBObject) qualityOfService),"QualityOfService");
        }
        $context.endAttributes();
        idx = 0;
        len = (addresses == null)?0:(addresses.size());
        while (idx != len) {
            $context.childAsBody(((com.sun.xml.bind.JAXBObject) addresses.get(idx++)),"Address");
        }
        
        for (int counter = 1; ((counter > 0) &&(qualityOfService != null)); counter--) {
            $context.childAsBody(((com.sun.xml.bind.JAXBObject) qualityOfService),"QualityOfService");
        }
        $context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer $context)
        throws org.xml.sax.SAXException
    {
        int idx = 0, len = (addresses == null)?0:(addresses.size());
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer $context)
        throws org.xml.sax.SAXException
    {
        int idx = 0, len = (addresses == null)?0:(addresses.size());
    }

    
    // Java to XML transformation - /Validatable ------------------------------
    public java.lang.Class getPrimaryInterface()
    {
        return net.rim.protocol.pap.pap20.StatusqueryResult.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if ($schemaGrammar == null) {
            $schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration($schemaGrammar);
    }
    private static com.sun.msv.grammar.Grammar $schemaGrammar;

    
    // Constants --------------------------------------------------------------
    private final static org.relaxng.datatype.Datatype messageStateType1 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType2 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType3 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType4 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType5 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType6 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType7 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType8 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype messageStateType9 = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");

    public static org.relaxng.datatype.Datatype getMessageStateType1() {
        return messageStateType1;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType2() {
        return messageStateType2;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType3() {
        return messageStateType3;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType4() {
        return messageStateType4;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType5() {
        return messageStateType5;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType6() {
        return messageStateType6;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType7() {
        return messageStateType7;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType8() {
        return messageStateType8;
    }

    public static org.relaxng.datatype.Datatype getMessageStateType9() {
        return messageStateType9;
    }

}
