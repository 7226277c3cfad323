/*
 * Converts a resultnotification-message XML element to and from an object holding eight String
 * attributes, a required Address child and an optional QualityOfService child. serializeBody
 * writes the element from the public fields and visits each child three times: for namespace URIs,
 * for attributes and for body. The nested Unmarshaller is a state machine fed with SAX-style
 * events by the unmarshalling runtime. It reads attributes in a fixed sequence, spawns child
 * handlers for address and quality-of-service, and writes straight into the outer object's fields.
 * message-state values are checked against nine static token datatypes, and the validator grammar
 * is built once and shared.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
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

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class ResultnotificationMessageImpl
    implements ResultnotificationMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Required on input: state 19 does not advance until a push-id attribute is read.
     * serializeBody writes it with no null guard.
     */
    public String pushId;
    /**
     * Optional, like receivedTime, senderName, senderAddress and desc. serializeBody omits the
     * attribute when the field is null, and the unmarshaller leaves the field untouched when the
     * attribute is absent.
     */
    public String eventTime;
    public String receivedTime;
    public String senderAddress;
    public String senderName;
    /**
     * Filled by an AddressImpl handler spawned in state 25, which accepts no other start tag.
     * serializeBody passes it to the serializer whether or not it is set.
     */
    public Address address;
    /**
     * On input this is set only after a value passes one of the nine datatypes, and the value is
     * whitespace-collapsed. The setter and serializeBody apply no such check.
     */
    public String messageState;
    /**
     * Required: the unmarshaller needs it in state 1, and serializeBody always starts the
     * attribute.
     */
    public String code;
    /**
     * Optional child: it is serialized only when non-null, and filled in state 26 only if a
     * quality-of-service start tag follows the address child.
     */
    public QualityOfService qualityOfService;
    public String desc;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    /**
     * One datatype per allowed message-state word, all built in the static block. handleText tries
     * them in order 1 to 9 and keeps the first match.
     */
    private final static Datatype messageStateDatatype1;
    private final static Datatype messageStateDatatype2;
    private final static Datatype messageStateDatatype3;
    private final static Datatype messageStateDatatype4;
    private final static Datatype messageStateDatatype5;
    private final static Datatype messageStateDatatype6;
    private final static Datatype messageStateDatatype7;
    private final static Datatype messageStateDatatype8;
    private final static Datatype messageStateDatatype9;
    /**
     * Built lazily by createRawValidator and shared by every instance.
     */
    private static Grammar grammar;

    static {

        // Each datatype is created from the base type name token and one of the nine words that
        // message-state may carry on input.
        messageStateDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "rejected");
        messageStateDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "pending");
        messageStateDatatype3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "delivered");
        messageStateDatatype4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "undeliverable");
        messageStateDatatype5 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "expired");
        messageStateDatatype6 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "aborted");
        messageStateDatatype7 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "timeout");
        messageStateDatatype8 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "cancelled");
        messageStateDatatype9 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unknown");
    }

    private static final Class __jaxbGetDefaultImplClass() {
        return net.rim.protocol.pap.pap20.ResultnotificationMessage.class;
    }

    /**
     * The unmarshaller matches this namespace and the local name below in states 0 and 27, and
     * serializeBody writes them.
     */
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
    public String getPushId() {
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
    public void setPushId(String value) {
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
    public String getEventTime() {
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
    public void setEventTime(String value) {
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
    public String getReceivedTime() {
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
    public void setReceivedTime(String value) {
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
    public String getSenderAddress() {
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
    public void setSenderAddress(String value) {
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
    public String getSenderName() {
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
    public void setSenderName(String value) {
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
        // serializeBody hands address to all three child passes whether or not it is set, while
        // qualityOfService is skipped when null.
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
    public String getMessageState() {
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
    public void setMessageState(String value) {
        // No datatype check happens here. Only the unmarshaller's state 8 validates, so a value
        // set here reaches serializeBody unchecked.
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
    public String getCode() {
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
    public void setCode(String value) {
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
    public String getDesc() {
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
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Each call returns a new handler whose stores go to this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Call order: startElement, the children's namespace URIs, endNamespaceDecls, this element's
     * attributes, the children's attributes, endAttributes, the children's bodies, endElement.
     * Each child is visited once per phase, so its declarations and attributes fall inside this
     * element's start tag.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // start tag
        context.startElement("", "resultnotification-message");

        // The field is read once into a local, so every instanceof test below checks the same
        // value.
        String state = this.messageState;
        context.childAsURIs(((JAXBObject) this.address), "Address");
        // The body runs at most once. With j at 1 and a non-null qualityOfService it runs, j drops
        // to 0 and the loop ends; a null qualityOfService skips it. The loops over k and l follow
        // the same pattern.
        for (int j = 1; (j> 0)&&(this.qualityOfService!= null); j = (j-1)) {
            context.childAsURIs(((JAXBObject) this.qualityOfService), "QualityOfService");
        }
        context.endNamespaceDecls();

        // attribute...
        context.startAttribute("", "code");
        // startAttribute and text run even when code is null. A conversion failure goes to
        // Util.handlePrintConversionException with this object instead of being thrown here.
        try {
            context.text(this.code, "Code");
        } catch (Exception ex) {
            // failed to serialize
            Util.handlePrintConversionException(this, ex, context);
        }
        context.endAttribute();

        // attribute...
        if (this.receivedTime!= null) {
            // Reached only for a non-null receivedTime, so an unset value produces no
            // received-time attribute at all.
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
        // Any String value, including one outside the nine token words, takes this first branch. A
        // null messageState fails every instanceof test and ends at Util.handleTypeMismatchError,
        // after which endAttribute still closes the attribute.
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
            // Same null guard as received-time; the remaining optional attributes below also
            // follow it.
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
        // push-id, like code, is written with no null guard.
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

        // Second child pass: the children's attributes come after this element's own and before
        // endAttributes closes the start tag.
        context.childAsAttributes(((JAXBObject) address), "Address");
        for (int k = 1; (k> 0)&&(this.qualityOfService!= null); k = (k-1)) {
            context.childAsAttributes(((JAXBObject) this.qualityOfService), "QualityOfService");
        }

        context.endAttributes();

        // Third child pass: the children's element content, written after the start tag is
        // complete and before this element's end tag.
        context.childAsBody(((JAXBObject) this.address), "Address");
        for (int l = 1; (l> 0)&&(this.qualityOfService!= null); l = (l-1)) {
            context.childAsBody(((JAXBObject) this.qualityOfService), "QualityOfService");
        }
        context.endElement();
    }

    /**
     * This hook and serializeURIs are empty because serializeBody writes the start tag, attributes
     * and end tag itself.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the interface this class implements, not the class itself.
     */
    public Class getPrimaryInterface() {
        return ResultnotificationMessage.class;
    }

    /**
     * Builds the grammar on the first call and caches it in the static field. Later calls reuse it
     * and wrap it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * These nine accessors are used by the unmarshaller's handleText in state 8, one for each
     * datatype field.
     */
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

    /**
     * Runs on the inherited int state. 0 waits for the start tag. Attributes follow in the
     * sequence code 1-3, received-time 4-6, message-state 7-9, event-time 10-12, sender-name
     * 13-15, sender-address 16-18, push-id 19-21 and desc 22-24. The first state of each group
     * looks its attribute up in the pushed set; the other two bracket a separate attribute event,
     * before and after its text. 25 needs the address child, 26 allows quality-of-service, 27
     * waits for the end tag, and 28 passes events back to the parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled; the store methods and the child spawns write its public fields
         * directly.
         */
        public final ResultnotificationMessageImpl outer;

        public Unmarshaller(ResultnotificationMessageImpl owner, UnmarshallingContext context) {
            super(context, "-----------------------------");
            this.outer = owner;
        }

        /**
         * Starts at a chosen state after the two-argument constructor has run, for example 25 to
         * begin at the address child.
         */
        public Unmarshaller(ResultnotificationMessageImpl owner, UnmarshallingContext context, int state) {
            this(owner, context);
            this.state = state;
        }

        public Object owner() {
            return outer;
        }

        /**
         * Each event first drains the pushed attributes in the fixed sequence. Optional ones
         * (received-time, event-time, sender-name, sender-address, desc) advance even when absent.
         * Required ones (code, message-state, push-id) stop the loop and send the event to the
         * base-class enterElement. Example: the address start tag arriving in state 22 stores desc
         * if pushed, moves to 25 and spawns the AddressImpl child, passing 26 as the state to
         * continue in.
         */
        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            int idx;
            String $value;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  1:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeCode($value);
                            state = 4;
                            continue;
                        }
                        break;
                    case  0:
                        // == compares references, so a match needs the incoming name and URI to be
                        // the very String instances equal to these literals.
                        if ((("resultnotification-message" == ___local)&&("" == ___uri))) {
                            // The start tag's attributes stay on the context until the
                            // popAttributes in state 27, so every group-start state can look them
                            // up by name.
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  28:
                        this.revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    case  22:
                        idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeDesc($value);
                            state = 25;
                            continue;
                        }
                        state = 25;
                        continue;
                    case  27:
                        break;
                    case  26:
                        // quality-of-service is optional. Any other start tag in state 26 moves to
                        // 27 and re-runs the switch, and since 27 has no action here, the tag
                        // reaches the base-class handler.
                        if ((("quality-of-service" == ___local)&&("" == ___uri))) {
                            // -- Wait for Child Element: QualityOfService -- // 
                            // -- Start Child -- // 
                            this.outer.qualityOfService = ((QualityOfServiceImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl.class), 27, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        state = 27;
                        continue;
                    case  25:
                        // address is required: any other start tag in state 25 breaks out to the
                        // base-class handler.
                        if ((("address" == ___local)&&("" == ___uri))) {
                            // -- Wait for Child Element: Address -- // 
                            // -- Start Child -- // 
                            this.outer.address = ((AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class), 26, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        break;
                    case  19:
                        idx = context.getAttribute("", "push-id");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storePushId($value);
                            state = 22;
                            continue;
                        }
                        break;
                    case  16:
                        idx = context.getAttribute("", "sender-address");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderAddress($value);
                            state = 19;
                            continue;
                        }
                        state = 19;
                        continue;
                    case  13:
                        idx = context.getAttribute("", "sender-name");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderName($value);
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  10:
                        idx = context.getAttribute("", "event-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeEventTime($value);
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    // Unlike the other attributes, message-state is not eaten as a String.
                    // consumeAttribute is used and the current event is re-sent to
                    // context.getCurrentHandler(). Its value is stored only on the attribute-event
                    // path of states 8 and 9, where handleText validates it.
                    case  7:
                        idx = context.getAttribute("", "message-state");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                        break;
                    case  4:
                        idx = context.getAttribute("", "received-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeReceivedTime($value);
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                }
                super.enterElement(___uri, ___local, ___qname, attrs);
                return ;
            }
        }

        /**
         * replace keeps the text length and only turns tabs and line breaks into spaces. If it
         * throws, eventTime keeps its earlier value and the failure goes to
         * handleParseConversionException.
         */
        private void storeEventTime(String value) throws SAXException {
            try {
                outer.eventTime = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Trace of the close: after the address child returns control in state 26, the closing
         * resultnotification-message tag moves 26 to 27 and re-runs the switch. State 27 matches
         * the tag, pops the attributes pushed in state 0 and moves to 28, where later events go to
         * the parent.
         */
        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx;
            String $value;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  1:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeCode($value);
                            state = 4;
                            continue;
                        }
                        break;
                    case  28:
                        this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  22:
                        idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeDesc($value);
                            state = 25;
                            continue;
                        }
                        state = 25;
                        continue;
                    case  27:
                        // popAttributes balances the pushAttributes of state 0, once per element.
                        if ((("resultnotification-message" == ___local)&&("" == ___uri))) {
                            // -- Wait for End-Tag -- // 
                            context.popAttributes();
                            state = 28;
                            return ;
                        }
                        break;
                    // Reaching the end tag in 26 means no quality-of-service child came, so that
                    // field stays unset and 27 checks the tag.
                    case  26:
                        state = 27;
                        continue;
                    case  19:
                        idx = context.getAttribute("", "push-id");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storePushId($value);
                            state = 22;
                            continue;
                        }
                        break;
                    case  16:
                        idx = context.getAttribute("", "sender-address");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderAddress($value);
                            state = 19;
                            continue;
                        }
                        state = 19;
                        continue;
                    case  13:
                        idx = context.getAttribute("", "sender-name");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderName($value);
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  10:
                        idx = context.getAttribute("", "event-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeEventTime($value);
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    // Same forwarding as in enterElement: the message-state value is consumed and
                    // this leave event is re-sent to the current handler.
                    case  7:
                        idx = context.getAttribute("", "message-state");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  4:
                        idx = context.getAttribute("", "received-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeReceivedTime($value);
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Same replace-and-report pattern as storeEventTime. On failure outer.desc keeps its
         * earlier value.
         */
        private void storeDesc(String value) throws SAXException {
            try {
                outer.desc = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern, writing outer.senderAddress. Called from state 16 when the attribute is
         * pushed, or from 17 with the attribute-event text.
         */
        private void storeSenderAddress(String value) throws SAXException {
            try {
                outer.senderAddress = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern, writing outer.receivedTime. Called from state 4 or from state 5.
         */
        private void storeReceivedTime(String value) throws SAXException {
            try {
                outer.receivedTime = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern, writing outer.code. Called from state 1 or from state 2.
         */
        private void storeCode(String value) throws SAXException {
            try {
                outer.code = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern, writing outer.pushId. Called from state 19 or from state 20.
         */
        private void storePushId(String value) throws SAXException {
            try {
                outer.pushId = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern, writing outer.senderName. Called from state 13 or from state 14.
         */
        private void storeSenderName(String value) throws SAXException {
            try {
                outer.senderName = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles attributes that arrive as separate events. A group-start state matching its name
         * moves to the text-waiting state. For an optional group, any other name skips to the next
         * group and re-runs the switch, so a sender-address event in state 10 goes 10, 13, 16,
         * then 17. A mismatch in required group 1, 7 or 19, or any attribute in 25 or 27, reaches
         * the base-class enterAttribute.
         */
        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  28:
                        this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  22:
                        if ((("desc" == ___local)&&("" == ___uri))) {
                            state = 23;
                            return ;
                        }
                        state = 25;
                        continue;
                    case  27:
                        break;
                    case  26:
                        state = 27;
                        continue;
                    case  25:
                        break;
                    case  19:
                        if ((("push-id" == ___local)&&("" == ___uri))) {
                            state = 20;
                            return ;
                        }
                        break;
                    case  16:
                        if ((("sender-address" == ___local)&&("" == ___uri))) {
                            state = 17;
                            return ;
                        }
                        state = 19;
                        continue;
                    case  13:
                        if ((("sender-name" == ___local)&&("" == ___uri))) {
                            state = 14;
                            return ;
                        }
                        state = 16;
                        continue;
                    case  10:
                        if ((("event-time" == ___local)&&("" == ___uri))) {
                            state = 11;
                            return ;
                        }
                        state = 13;
                        continue;
                    case  7:
                        if ((("message-state" == ___local)&&("" == ___uri))) {
                            state = 8;
                            return ;
                        }
                        break;
                    case  4:
                        if ((("received-time" == ___local)&&("" == ___uri))) {
                            state = 5;
                            return ;
                        }
                        state = 7;
                        continue;
                    case  1:
                        if ((("code" == ___local)&&("" == ___uri))) {
                            state = 2;
                            return ;
                        }
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * The closing states 3, 6, 9, 12, 15, 18, 21 and 24 each accept only their own attribute
         * name and move to the next group's first state. The group-start states repeat the
         * pushed-set lookup used in enterElement.
         */
        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx;
            String $value;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  28:
                        this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  22:
                        idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeDesc($value);
                            state = 25;
                            continue;
                        }
                        state = 25;
                        continue;
                    case  24:
                        if ((("desc" == ___local)&&("" == ___uri))) {
                            state = 25;
                            return ;
                        }
                        break;
                    case  27:
                        break;
                    case  26:
                        state = 27;
                        continue;
                    case  25:
                        break;
                    case  21:
                        if ((("push-id" == ___local)&&("" == ___uri))) {
                            state = 22;
                            return ;
                        }
                        break;
                    case  19:
                        idx = context.getAttribute("", "push-id");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storePushId($value);
                            state = 22;
                            continue;
                        }
                        break;
                    case  18:
                        if ((("sender-address" == ___local)&&("" == ___uri))) {
                            state = 19;
                            return ;
                        }
                        break;
                    case  16:
                        idx = context.getAttribute("", "sender-address");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderAddress($value);
                            state = 19;
                            continue;
                        }
                        state = 19;
                        continue;
                    case  15:
                        if ((("sender-name" == ___local)&&("" == ___uri))) {
                            state = 16;
                            return ;
                        }
                        break;
                    case  13:
                        idx = context.getAttribute("", "sender-name");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeSenderName($value);
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  12:
                        if ((("event-time" == ___local)&&("" == ___uri))) {
                            state = 13;
                            return ;
                        }
                        break;
                    case  10:
                        idx = context.getAttribute("", "event-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeEventTime($value);
                            state = 13;
                            continue;
                        }
                        state = 13;
                        continue;
                    case  9:
                        if ((("message-state" == ___local)&&("" == ___uri))) {
                            state = 10;
                            return ;
                        }
                        break;
                    // message-state is consumed and this leave event is forwarded to the current
                    // handler, as in enterElement.
                    case  7:
                        idx = context.getAttribute("", "message-state");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  6:
                        if ((("received-time" == ___local)&&("" == ___uri))) {
                            state = 7;
                            return ;
                        }
                        break;
                    case  4:
                        idx = context.getAttribute("", "received-time");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeReceivedTime($value);
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  3:
                        if ((("code" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  1:
                        idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            $value = context.eatAttribute(idx);
                            storeCode($value);
                            state = 4;
                            continue;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in a group's middle state (2, 5, 8, 11, 14, 17, 20, 23) is that attribute's value,
         * stored before moving to the closing state. Group-start states repeat the pushed-set
         * lookup and loop. Text is dropped in states 1 and 19 without their attribute, in 7
         * without message-state, in closing states, in 25, in 27 and in unlisted states. A
         * RuntimeException goes to handleUnexpectedTextException with the text.
         */
        @Override
        public void handleText(String value)
            throws SAXException
        {
            int idx;
            String $value;
            try {
                while (true) {
                    switch (state) {
                        default:
                            return ;
                        case  28:
                            this.revertToParentFromText(value);
                            return ;
                        // Text in 26 means no quality-of-service child is next; the state moves to
                        // 27 without storing anything.
                        case  26:
                            state = 27;
                            return ;
                        case  23:
                            storeDesc(value);
                            state = 24;
                            return ;
                        case  27:
                            return ;
                        case  25:
                            return ;
                        case  22:
                            idx = context.getAttribute("", "desc");
                            if (idx >= 0) {
                                $value = context.eatAttribute(idx);
                                storeDesc($value);
                                state = 25;
                                continue;
                            }
                            state = 25;
                            continue;
                        case  20:
                            storePushId(value);
                            state = 21;
                            return ;
                        case  19:
                            idx = context.getAttribute("", "push-id");
                            if (idx >= 0) {
                                $value = context.eatAttribute(idx);
                                storePushId($value);
                                state = 22;
                                continue;
                            }
                            return ;
                        case  17:
                            storeSenderAddress(value);
                            state = 18;
                            return ;
                        case  16:
                            idx = context.getAttribute("", "sender-address");
                            if (idx >= 0) {
                                $value = context.eatAttribute(idx);
                                storeSenderAddress($value);
                                state = 19;
                                continue;
                            }
                            state = 19;
                            continue;
                        case  14:
                            storeSenderName(value);
                            state = 15;
                            return ;
                        case  13:
                            idx = context.getAttribute("", "sender-name");
                            if (idx >= 0) {
                                $value = context.eatAttribute(idx);
                                storeSenderName($value);
                                state = 16;
                                continue;
                            }
                            state = 16;
                            continue;
                        case  11:
                            storeEventTime(value);
                            state = 12;
                            return ;
                        case  10:
                            idx = context.getAttribute("", "event-time");
                            if (idx >= 0) {
                                $value = context.eatAttribute(idx);
                                storeEventTime($value);
                                state = 13;
                                continue;
                            }
                            state = 13;
                            continue;
                        case  8:
                            // Tries the nine datatypes in order and stores the first match through
                            // its own storeMessageState method; a value that passes only datatype
                            // 5 fails checks 1 to 4 and reaches storeMessageState5. A value
                            // matching none leaves messageState untouched and stays in 8. The
                            // later leave event then finds no case for 8 in leaveAttribute and
                            // goes to the base-class handler.
                            if (ResultnotificationMessageImpl.getMessageStateDatatype1().isValid(value, null)) {
                                storeMessageState1(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype2().isValid(value, null)) {
                                storeMessageState2(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype3().isValid(value, null)) {
                                storeMessageState3(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype4().isValid(value, null)) {
                                storeMessageState4(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype5().isValid(value, null)) {
                                storeMessageState5(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype6().isValid(value, null)) {
                                storeMessageState6(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype7().isValid(value, null)) {
                                storeMessageState7(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype8().isValid(value, null)) {
                                storeMessageState8(value);
                                state = 9;
                                return ;
                            }
                            if (ResultnotificationMessageImpl.getMessageStateDatatype9().isValid(value, null)) {
                                storeMessageState9(value);
                                state = 9;
                                return ;
                            }
                            return ;
                        case  9:
                            return ;
                        case  7:
                            idx = context.getAttribute("", "message-state");
                            // Without a pushed message-state the text is dropped and the state
                            // stays at 7.
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  6:
                            return ;
                        case  5:
                            storeReceivedTime(value);
                            state = 6;
                            return ;
                        case  4:
                            idx = context.getAttribute("", "received-time");
                            if (idx >= 0) {
                                $value = context.eatAttribute(idx);
                                storeReceivedTime($value);
                                state = 7;
                                continue;
                            }
                            state = 7;
                            continue;
                        case  3:
                            return ;
                        case  2:
                            storeCode(value);
                            state = 3;
                            return ;
                        case  1:
                            idx = context.getAttribute("", "code");
                            if (idx >= 0) {
                                $value = context.eatAttribute(idx);
                                storeCode($value);
                                state = 4;
                                continue;
                            }
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * collapse, unlike the replace used for the other attributes, also trims and squeezes runs
         * of spaces, so "  pending  " is stored as "pending".
         */
        private void storeMessageState1(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 2 matches; stores the collapsed value the same way as
         * storeMessageState1.
         */
        private void storeMessageState2(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 3 matches; same collapse and error handling.
         */
        private void storeMessageState3(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 4 matches; same collapse and error handling.
         */
        private void storeMessageState4(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 5 matches; same collapse and error handling.
         */
        private void storeMessageState5(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 6 matches; same collapse and error handling.
         */
        private void storeMessageState6(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 7 matches; same collapse and error handling.
         */
        private void storeMessageState7(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 8 matches; same collapse and error handling.
         */
        private void storeMessageState8(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called when datatype 9, the last checked, matches; a failure here leaves messageState as
         * it was.
         */
        private void storeMessageState9(String value) throws SAXException {
            try {
                outer.messageState = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
