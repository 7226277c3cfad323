/*
 * Holds a status-query message, made of a push id and a list of addresses, and converts it to and
 * from a statusquery-message element in no namespace. The address list is created lazily by
 * getAddresses, which getAddress also returns, so callers and the unmarshaller add to the same
 * live list. serializeBody writes push-id as an attribute and walks the list once each for
 * namespace declarations, attributes and content. The nested Unmarshaller runs a state machine
 * over SAX-style events: it takes push-id, collects zero or more address children, then hands
 * control back to its parent.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap20.StatusqueryMessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class StatusqueryMessageImpl implements StatusqueryMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    public String pushId;
    /**
     * Null until getAddresses first runs; serializeBody treats null as an empty list.
     */
    public ListImpl addresses;
    public static final Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Schema grammar shared by every instance, filled on first use by createRawValidator.
     */
    private static Grammar grammar;

    private static final Class getStatusqueryMessageClass() {
        return StatusqueryMessage.class;
    }

    @Override // com.sun.xml.bind.RIElement
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    @Override // com.sun.xml.bind.RIElement
    public String ____jaxb_ri____getLocalName() {
        return "statusquery-message";
    }

    @Override // net.rim.protocol.pap.pap20.StatusqueryMessage
    public String getPushId() {
        return this.pushId;
    }

    @Override // net.rim.protocol.pap.pap20.StatusqueryMessage
    public void setPushId(String str) {
        this.pushId = str;
    }

    /**
     * Creates the backing list on the first call and returns that same instance afterwards, so
     * additions through the result change this message.
     */
    public ListImpl getAddresses() {
        if (this.addresses == null) {
            this.addresses = new ListImpl(new ArrayList());
        }
        return this.addresses;
    }

    @Override // net.rim.protocol.pap.pap20.StatusqueryMessage
    public List getAddress() {
        return getAddresses();
    }

    @Override // net.rim.utility.jaxbruntime.UnmarshallableObject
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    // The addresses are written in three passes: URIs, attributes, then body.
    @Override // net.rim.utility.jaxbruntime.XMLSerializable
    public void serializeBody(XMLSerializer serializer) throws SAXException {
        // next is the cursor of the body loop; the two earlier loops copy its starting value into
        // their own cursors, so each pass starts at index 0.
        int next = 0;
        // A null list gives size 0, so none of the three loops calls get and the element is
        // written with only its push-id attribute.
        int size = this.addresses == null ? 0 : this.addresses.size();
        serializer.startElement("", "statusquery-message");
        int uriNext = next;
        while (true) {
            int uriIndex = uriNext;
            if (uriIndex == size) {
                break;
            }
            uriNext = uriIndex + 1;
            serializer.childAsURIs((JAXBObject) this.addresses.get(uriIndex), "Address");
        }
        serializer.endNamespaceDecls();
        int attributeNext = next;
        // push-id is written on every call and, like any attribute the addresses add, must come
        // before endAttributes.
        serializer.startAttribute("", "push-id");
        try {
            serializer.text(this.pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, serializer);
        }
        serializer.endAttribute();
        while (true) {
            int attributeIndex = attributeNext;
            if (attributeIndex == size) {
                break;
            }
            attributeNext = attributeIndex + 1;
            serializer.childAsAttributes((JAXBObject) this.addresses.get(attributeIndex), "Address");
        }
        serializer.endAttributes();
        // Example: with two addresses, each of the three loops visits indexes 0 and 1, so every
        // address is handed to the serializer three times before endElement closes the message.
        while (true) {
            int bodyIndex = next;
            if (bodyIndex == size) {
                serializer.endElement();
                return;
            } else {
                next = bodyIndex + 1;
                serializer.childAsBody((JAXBObject) this.addresses.get(bodyIndex), "Address");
            }
        }
    }

    @Override // net.rim.utility.jaxbruntime.XMLSerializable
    public void serializeAttributes(XMLSerializer serializer) throws SAXException {
        int i = 0;
        int size = this.addresses == null ? 0 : this.addresses.size();
    }

    @Override // net.rim.utility.jaxbruntime.XMLSerializable
    public void serializeURIs(XMLSerializer serializer) throws SAXException {
        int i = 0;
        int size = this.addresses == null ? 0 : this.addresses.size();
    }

    @Override // net.rim.utility.jaxbruntime.ValidatableObject
    public Class getPrimaryInterface() {
        return getStatusqueryMessageClass();
    }

    /**
     * The first call with a null grammar deserializes it; later calls wrap the cached grammar in a
     * fresh REDocumentDeclaration.
     */
    @Override // net.rim.utility.jaxbruntime.ValidatableObject
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * Rebuilds the object from parse events. State 0 waits for the root element, and state 1 takes
     * push-id from the pushed attributes. States 2 and 3 handle push-id delivered as an attribute
     * event. State 4 is the point before any address, state 5 accepts more address elements and
     * the root's end tag, and state 6 hands events back to the parent.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        public final StatusqueryMessageImpl impl;

        public Unmarshaller(StatusqueryMessageImpl owner, UnmarshallingContext context) {
            super(context, "-------");
            this.impl = owner;
        }

        public Unmarshaller(StatusqueryMessageImpl owner, UnmarshallingContext context, int startState) {
            this(owner, context);
            this.state = startState;
        }

        @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
        public Object owner() {
            return this.impl;
        }

        @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
        public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
            while (true) {
                switch (this.state) {
                    case 0:
                        // The != tests compare string identity, so a match depends on the caller
                        // passing the same String instances as these literals.
                        if ("statusquery-message" != local || "" != uri) {
                            break;
                        } else {
                            this.context.pushAttributes(attributes, false);
                            this.state = 1;
                            return;
                        }
                    case 1:
                        int index = this.context.getAttribute("", "push-id");
                        if (index < 0) {
                            break;
                        } else {
                            setPushId(this.context.eatAttribute(index));
                            this.state = 4;
                        }
                    case 4:
                        if ("address" != local || "" != uri) {
                            this.state = 5;
                        } else {
                            // Each AddressImpl child returns control in state 5, so consecutive
                            // address elements are appended in document order.
                            this.impl.getAddresses().add((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 5, uri, local, qname, attributes));
                            return;
                        }
                    case 5:
                        if ("address" != local || "" != uri) {
                            break;
                        } else {
                            this.impl.getAddresses().add((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 5, uri, local, qname, attributes));
                            return;
                        }
                    case 6:
                        revertToParentFromEnterElement(uri, local, qname, attributes);
                        return;
                }
                super.enterElement(uri, local, qname, attributes);
                return;
            }
        }

        /**
         * Applies the XML Schema whitespace replace rule, turning each tab, line feed or carriage
         * return into a space; conversion failures go to handleParseConversionException.
         */
        private void setPushId(String str) throws SAXException {
            try {
                this.impl.pushId = WhiteSpaceProcessor.replace(str);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
        public void leaveElement(String uri, String local, String qname) throws SAXException {
            while (true) {
                switch (this.state) {
                    case 1:
                        int index = this.context.getAttribute("", "push-id");
                        if (index < 0) {
                            break;
                        } else {
                            setPushId(this.context.eatAttribute(index));
                            this.state = 4;
                        }
                    case 4:
                        this.state = 5;
                    case 5:
                        if ("statusquery-message" != local || "" != uri) {
                            break;
                        } else {
                            // Pops the attribute set pushed on entry, keeping the context's
                            // attribute stack balanced for the parent.
                            this.context.popAttributes();
                            this.state = 6;
                            return;
                        }
                    case 6:
                        revertToParentFromLeaveElement(uri, local, qname);
                        return;
                }
                super.leaveElement(uri, local, qname);
                return;
            }
        }

        @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
        public void enterAttribute(String uri, String local, String qname) throws SAXException {
            while (true) {
                switch (this.state) {
                    case 1:
                        if ("push-id" != local || "" != uri) {
                            break;
                        } else {
                            this.state = 2;
                            return;
                        }
                    case 4:
                        this.state = 5;
                        break;
                    case 6:
                        revertToParentFromEnterAttribute(uri, local, qname);
                        return;
                }
                super.enterAttribute(uri, local, qname);
                return;
            }
        }

        @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
        public void leaveAttribute(String uri, String local, String qname) throws SAXException {
            while (true) {
                switch (this.state) {
                    case 1:
                        int index = this.context.getAttribute("", "push-id");
                        if (index < 0) {
                            break;
                        } else {
                            setPushId(this.context.eatAttribute(index));
                            this.state = 4;
                            continue;
                        }
                    case 3:
                        if ("push-id" != local || "" != uri) {
                            break;
                        } else {
                            this.state = 4;
                            return;
                        }
                    case 4:
                        this.state = 5;
                        break;
                    case 6:
                        revertToParentFromLeaveAttribute(uri, local, qname);
                        return;
                }
                super.leaveAttribute(uri, local, qname);
                return;
            }
        }

        @Override // net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
        public void handleText(String value) throws SAXException {
            try {
                while (true) {
                    switch (this.state) {
                        case 1:
                            int index = this.context.getAttribute("", "push-id");
                            if (index < 0) {
                                return;
                            }
                            setPushId(this.context.eatAttribute(index));
                            this.state = 4;
                            continue;
                        case 2:
                            setPushId(value);
                            this.state = 3;
                            return;
                        case 4:
                            this.state = 5;
                            break;
                        case 6:
                            revertToParentFromText(value);
                            return;
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
    }

}
