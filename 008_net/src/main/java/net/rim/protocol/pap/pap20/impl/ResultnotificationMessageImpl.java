package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.unmarshaller.DatatypeDeserializer;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.ResultnotificationMessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;
import org.xml.sax.SAXException;

public class ResultnotificationMessageImpl
    implements ResultnotificationMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String pushId;
    public String eventTime;
    public String receivedTime;
    public String senderAddress;
    public String senderName;
    public Address address;
    public String messageState;
    public String code;
    public QualityOfService qualityOfService;
    public String desc;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    private final static Datatype messageStateDatatype1;
    private final static Datatype messageStateDatatype2;
    private final static Datatype messageStateDatatype3;
    private final static Datatype messageStateDatatype4;
    private final static Datatype messageStateDatatype5;
    private final static Datatype messageStateDatatype6;
    private final static Datatype messageStateDatatype7;
    private final static Datatype messageStateDatatype8;
    private final static Datatype messageStateDatatype9;
    private static Grammar grammar;

    static {

        messageStateDatatype1 = DatatypeDeserializer.deserialize("");
        messageStateDatatype2 = DatatypeDeserializer.deserialize("");
        messageStateDatatype3 = DatatypeDeserializer.deserialize("");
        messageStateDatatype4 = DatatypeDeserializer.deserialize("");
        messageStateDatatype5 = DatatypeDeserializer.deserialize("");
        messageStateDatatype6 = DatatypeDeserializer.deserialize("");
        messageStateDatatype7 = DatatypeDeserializer.deserialize("");
        messageStateDatatype8 = DatatypeDeserializer.deserialize("");
        messageStateDatatype9 = DatatypeDeserializer.deserialize("");
    }

    private static final Class __jaxbGetDefaultImplClass() {
        return net.rim.protocol.pap.pap20.ResultnotificationMessage.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "resultnotification-message";
    }

    /**
     * Obtains the value of the pushId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestId() {
        return pushId;
    }

    /**
     * Sets the value of the pushId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestId(String value) {
        this.pushId = value;
    }

    /**
     * Obtains the value of the eventTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return eventTime;
    }

    /**
     * Sets the value of the eventTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.eventTime = value;
    }

    /**
     * Obtains the value of the receivedTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReason() {
        return receivedTime;
    }

    /**
     * Sets the value of the receivedTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReason(String value) {
        this.receivedTime = value;
    }

    /**
     * Obtains the value of the senderAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDetail() {
        return senderAddress;
    }

    /**
     * Sets the value of the senderAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDetail(String value) {
        this.senderAddress = value;
    }

    /**
     * Obtains the value of the senderName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSource() {
        return senderName;
    }

    /**
     * Sets the value of the senderName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSource(String value) {
        this.senderName = value;
    }

    /**
     * Obtains the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setAddress(Address value) {
        this.address = value;
    }

    /**
     * Obtains the value of the messageState property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTarget() {
        return messageState;
    }

    /**
     * Sets the value of the messageState property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTarget(String value) {
        this.messageState = value;
    }

    /**
     * Obtains the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPriority() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPriority(String value) {
        this.code = value;
    }

    /**
     * Obtains the value of the qualityOfService property.
     * 
     * @return
     *     possible object is
     *     {@link QualityOfService }
     *     
     */
    public QualityOfService getQualityOfService() {
        return qualityOfService;
    }

    /**
     * Sets the value of the qualityOfService property.
     * 
     * @param value
     *     allowed object is
     *     {@link QualityOfService }
     *     
     */
    public void setQualityOfService(QualityOfService value) {
        this.qualityOfService = value;
    }

    /**
     * Obtains the value of the desc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimestamp() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimestamp(String value) {
        this.desc = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ResultnotificationMessageImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // start tag
        context.startElement("", "resultnotification-message");

        String state = this.messageState;
        context.childAsURIs(((JAXBObject) this.address), "Address");
        for (int j = 1; (j> 0)&&(this.qualityOfService!= null); j = (j-1)) {
            context.childAsURIs(((JAXBObject) this.qualityOfService), "QualityOfService");
        }
        context.endNamespaceDecls();

        // attribute...
        context.startAttribute("", "code");
        try {
            context.text(this.code, "Code");
        } catch (Exception ex) {
            // failed to serialize
            Util.handlePrintConversionException(this, ex, context);
        }
        context.endAttribute();

        // attribute...
        if (this.receivedTime!= null) {
            context.startAttribute("", "received-time");
            try {
                context.text(this.receivedTime, "ReceivedTime");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
            context.endAttribute();
        }

        // attribute...
        context.startAttribute("", "message-state");
        if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else if (state instanceof String) {
            try {
                context.text(this.messageState, "MessageState");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
        } else {
            // failed to serialize
            Util.handleTypeMismatchError(context, this, "MessageState", state);
        }
        context.endAttribute();

        // attribute...
        if (this.eventTime!= null) {
            context.startAttribute("", "event-time");
            try {
                context.text(this.eventTime, "EventTime");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
            context.endAttribute();
        }

        // attribute...
        if (this.senderName!= null) {
            context.startAttribute("", "sender-name");
            try {
                context.text(this.senderName, "SenderName");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
            context.endAttribute();
        }

        // attribute...
        if (this.senderAddress!= null) {
            context.startAttribute("", "sender-address");
            try {
                context.text(this.senderAddress, "SenderAddress");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
            context.endAttribute();
        }

        // attribute...
        context.startAttribute("", "push-id");
        try {
            context.text(this.pushId, "PushId");
        } catch (Exception ex) {
            // failed to serialize
            Util.handlePrintConversionException(this, ex, context);
        }
        context.endAttribute();

        // attribute...
        if (this.desc!= null) {
            context.startAttribute("", "desc");
            try {
                context.text(this.desc, "Desc");
            } catch (Exception ex) {
                // failed to serialize
                Util.handlePrintConversionException(this, ex, context);
            }
            context.endAttribute();
        }

        context.childAsAttributes(((JAXBObject) address), "Address");
        for (int k = 1; (k> 0)&&(this.qualityOfService!= null); k = (k-1)) {
            context.childAsAttributes(((JAXBObject) this.qualityOfService), "QualityOfService");
        }

        context.endAttributes();

        context.childAsBody(((JAXBObject) this.address), "Address");
        for (int l = 1; (l> 0)&&(this.qualityOfService!= null); l = (l-1)) {
            context.childAsBody(((JAXBObject) this.qualityOfService), "QualityOfService");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return ResultnotificationMessage.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    public static Datatype getMessageStateDatatype1() {
        return messageStateDatatype1;
    }

    public static Datatype getMessageStateDatatype2() {
        return messageStateDatatype2;
    }

    public static Datatype getMessageStateDatatype3() {
        return messageStateDatatype3;
    }

    public static Datatype getMessageStateDatatype4() {
        return messageStateDatatype4;
    }

    public static Datatype getMessageStateDatatype5() {
        return messageStateDatatype5;
    }

    public static Datatype getMessageStateDatatype6() {
        return messageStateDatatype6;
    }

    public static Datatype getMessageStateDatatype7() {
        return messageStateDatatype7;
    }

    public static Datatype getMessageStateDatatype8() {
        return messageStateDatatype8;
    }

    public static Datatype getMessageStateDatatype9() {
        return messageStateDatatype9;
    }

}
