package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.ResultnotificationMessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class ResultnotificationMessageImpl implements ResultnotificationMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public java.lang.String pushId;
    public java.lang.String eventTime;
    public java.lang.String receivedTime;
    public java.lang.String senderAddress;
    public java.lang.String senderName;
    public net.rim.protocol.pap.pap10.Address address;
    public java.lang.String messageState;
    public java.lang.String code;
    public net.rim.protocol.pap.pap10.QualityOfService qualityOfService;
    public java.lang.String desc;
    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    private final static org.relaxng.datatype.Datatype messageStateType1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "rejected");
    private final static org.relaxng.datatype.Datatype messageStateType2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "pending");
    private final static org.relaxng.datatype.Datatype messageStateType3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "delivered");
    private final static org.relaxng.datatype.Datatype messageStateType4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "undeliverable");
    private final static org.relaxng.datatype.Datatype messageStateType5 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "expired");
    private final static org.relaxng.datatype.Datatype messageStateType6 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "aborted");
    private final static org.relaxng.datatype.Datatype messageStateType7 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "timeout");
    private final static org.relaxng.datatype.Datatype messageStateType8 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "cancelled");
    private final static org.relaxng.datatype.Datatype messageStateType9 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unknown");
    private static com.sun.msv.grammar.Grammar schemaGrammar;

    private final static java.lang.Class getMessageInterface() {

        return net.rim.protocol.pap.pap10.ResultnotificationMessage.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {

        return "";
    }

    public String ____jaxb_ri____getLocalName() {

        return "resultnotification-message";
    }

    public java.lang.String getMessageId() {

        return pushId;
    }

    public void setMessageId(String value) {

        pushId = value;
    }

    public java.lang.String getStatus() {

        return eventTime;
    }

    public void setStatus(String value) {

        eventTime = value;
    }

    public java.lang.String getNote() {

        return receivedTime;
    }

    public void setNote(String value) {

        receivedTime = value;
    }

    public java.lang.String getReason() {

        return senderAddress;
    }

    public void setReason(String value) {

        senderAddress = value;
    }

    public java.lang.String getTimestamp() {

        return senderName;
    }

    public void setTimestamp(String value) {

        senderName = value;
    }

    public net.rim.protocol.pap.pap10.Address getAddress() {

        return address;
    }

    public void setAddress(net.rim.protocol.pap.pap10.Address value) {

        address = value;
    }

    public java.lang.String getSubject() {

        return messageState;
    }

    public void setSubject(String value) {

        messageState = value;
    }

    public java.lang.String getBody() {

        return code;
    }

    public void setBody(String value) {

        code = value;
    }

    public net.rim.protocol.pap.pap10.QualityOfService getQualityOfService() {

        return qualityOfService;
    }

    public void setQualityOfService(net.rim.protocol.pap.pap10.QualityOfService value) {

        qualityOfService = value;
    }

    public java.lang.String getContentType() {

        return desc;
    }

    public void setContentType(String value) {

        desc = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime
            .UnmarshallingContext context) {

        return new net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {

        context.startElement("", "resultnotification-message");
        java.lang.String reservedFields = messageState;
        context.childAsURIs(((JAXBObject) address), "Address");
        {
            int i__ = 1;
            while ((i__ > 0) && (qualityOfService != null))
            {
                context.childAsURIs(((JAXBObject) qualityOfService), "QualityOfService");
                i__--;
            }
        }
        context.endNamespaceDecls();
        context.startAttribute("", "code");
        try
        {
            context.text(code, "Code");
        }
        catch (java.lang.Exception e)
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (receivedTime != null)
        {
            context.startAttribute("", "received-time");
            try
            {
                context.text(receivedTime, "ReceivedTime");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.startAttribute("", "message-state");
        java.lang.String state = messageState;
        if (state instanceof java.lang.String)
        {
            try
            {
                context.text(messageState, "MessageState");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
        }
        else
        {
            if (state instanceof java.lang.String)
            {
                try
                {
                    context.text(messageState, "MessageState");
                }
                catch (java.lang.Exception e)
                {
                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                }
            }
            else
            {
                if (state instanceof java.lang.String)
                {
                    try
                    {
                        context.text(messageState, "MessageState");
                    }
                    catch (java.lang.Exception e)
                    {
                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                    }
                }
                else
                {
                    if (state instanceof java.lang.String)
                    {
                        try
                        {
                            context.text(messageState, "MessageState");
                        }
                        catch (java.lang.Exception e)
                        {
                            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                        }
                    }
                    else
                    {
                        if (state instanceof java.lang.String)
                        {
                            try
                            {
                                context.text(messageState, "MessageState");
                            }
                            catch (java.lang.Exception e)
                            {
                                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                            }
                        }
                        else
                        {
                            if (state instanceof java.lang.String)
                            {
                                try
                                {
                                    context.text(messageState, "MessageState");
                                }
                                catch (java.lang.Exception e)
                                {
                                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                }
                            }
                            else
                            {
                                if (state instanceof java.lang.String)
                                {
                                    try
                                    {
                                        context.text(messageState, "MessageState");
                                    }
                                    catch (java.lang.Exception e)
                                    {
                                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                    }
                                }
                                else
                                {
                                    if (state instanceof java.lang.String)
                                    {
                                        try
                                        {
                                            context.text(messageState, "MessageState");
                                        }
                                        catch (java.lang.Exception e)
                                        {
                                            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                        }
                                    }
                                    else
                                    {
                                        if (state instanceof java.lang.String)
                                        {
                                            try
                                            {
                                                context.text(messageState, "MessageState");
                                            }
                                            catch (java.lang.Exception e)
                                            {
                                                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
                                            }
                                        }
                                        else
                                        {
                                            net.rim.utility.jaxbruntime.Util.handleTypeMismatchError(context, this,
                                                    "MessageState", state);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        context.endAttribute();
        if (eventTime != null)
        {
            context.startAttribute("", "event-time");
            try
            {
                context.text(eventTime, "EventTime");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (senderName != null)
        {
            context.startAttribute("", "sender-name");
            try
            {
                context.text(senderName, "SenderName");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (senderAddress != null)
        {
            context.startAttribute("", "sender-address");
            try
            {
                context.text(senderAddress, "SenderAddress");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.startAttribute("", "push-id");
        try
        {
            context.text(pushId, "PushId");
        }
        catch (java.lang.Exception e)
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (desc != null)
        {
            context.startAttribute("", "desc");
            try
            {
                context.text(desc, "Desc");
            }
            catch (java.lang.Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) address), "Address");
        {
            int i__ = 1;
            while ((i__ > 0) && (qualityOfService != null))
            {
                context.childAsAttributes(((JAXBObject) qualityOfService), "QualityOfService");
                i__--;
            }
        }
        context.endAttributes();
        context.childAsBody(((JAXBObject) address), "Address");
        {
            int i__ = 1;
            while ((i__ > 0) && (qualityOfService != null))
            {
                context.childAsBody(((JAXBObject) qualityOfService), "QualityOfService");
                i__--;
            }
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {

        return net.rim.protocol.pap.pap10.ResultnotificationMessage.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {

        if (schemaGrammar == null)
        {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                    "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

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
