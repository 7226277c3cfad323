/*
 * Represents a statusquery-message element that carries a push id and a list of address children,
 * with XML serialization and a nested state-machine reader. The address list is created lazily and
 * shared by getAddresses and getAddress. serializeBody walks that list three times to emit
 * namespace declarations, attributes and body content in the serializer's order. The Unmarshaller
 * appends an AddressImpl to the same list for each address child it reads, and createRawValidator
 * loads one schema grammar into a static field and reuses it.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap10.StatusqueryMessage;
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
     * Null until getAddresses is first called. The serialize methods treat null as an empty list,
     * so writing never creates it.
     */
    public ListImpl addresses;
    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    private static Grammar schemaGrammar;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return StatusqueryMessage.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "statusquery-message";
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String internal_value) {
        pushId = internal_value;
    }

    /**
     * Creates the list on the first call and returns the same instance afterwards, so additions
     * made through either accessor or by the Unmarshaller land in this one list.
     */
    public ListImpl getAddresses() {
        if (addresses == null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }

    /**
     * Returns the same object as getAddresses, typed as a plain List.
     */
    public List getAddress() {
        return getAddresses();
    }


    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The count is read once before writing, and each loop runs until idx equals addressCount.
     * Example: for two addresses, the serializer sees the URIs of 0 and 1, then push-id, then the
     * attributes of 0 and 1, then the bodies of 0 and 1.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        final java.util.List addressList = addresses;
        final int addressCount = (addresses == null) ? 0 : addresses.size();
        context.startElement("", "statusquery-message");
        int idx = 0;
        while (idx != addressCount) {
            context.childAsURIs(((JAXBObject) addressList.get(idx++)), "Address");
        }
        context.endNamespaceDecls();
        // push-id is always written, even when null. A conversion error inside text goes to
        // Util.handlePrintConversionException.
        context.startAttribute("", "push-id");
        try {
            context.text(this.pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        idx = 0;
        while (idx != addressCount) {
            context.childAsAttributes(((JAXBObject) addressList.get(idx++)), "Address");
        }
        context.endAttributes();
        idx = 0;
        while (idx != addressCount) {
            context.childAsBody(((JAXBObject) addressList.get(idx++)), "Address");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        final java.util.List addressList = addresses;
        final int addressCount = (addresses == null) ? 0 : addresses.size();
        int idx = 0;
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
        final java.util.List addressList = addresses;
        final int addressCount = (addresses == null) ? 0 : addresses.size();
        int idx = 0;
    }

    public java.lang.Class getPrimaryInterface() {
        return StatusqueryMessage.class;
    }

    /**
     * The grammar is built only on the first call and held statically, so every instance's
     * validator wraps the same Grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }

    /**
     * States: 0 expects the root tag, 1 holds the pushed attributes, 2 and 3 track a push-id
     * attribute event, 4 and 5 accept address children, and 6 hands events back to the parent.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public final StatusqueryMessageImpl impl;

        public Unmarshaller(StatusqueryMessageImpl impl, UnmarshallingContext context) {
            super(context, "-------");
            this.impl = impl;
        }

        /**
         * Starts at the given state instead of 0, which skips the root start-tag check.
         */
        public Unmarshaller(StatusqueryMessageImpl impl, UnmarshallingContext context, int state) {
            this(impl, context);
            this.state = state;
        }

        public Object owner() {
            return impl;
        }

        // States that change without consuming the event re-dispatch it through the loop.
        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            while (true) {
                switch (state) {
                    case 0:
                        if (("statusquery-message" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    case 1:
                        // push-id is read from the pushed attributes when the next event arrives.
                        // If it is absent, the state stays 1 and the event goes to the base
                        // handler, so push-id is required.
                        int attributeIndex = context.getAttribute("", "push-id");
                        if (attributeIndex >= 0) {
                            parsePushId(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        break;
                    // Example: with push-id present and two address children, the first address
                    // tag moves state 1 to 4 and spawns a child that resumes in 5. The second
                    // address tag is spawned from state 5 the same way, and each AddressImpl is
                    // appended in document order.
                    case 4:
                        if (("address" == ___local) && ("" == ___uri)) {
                            impl.getAddresses().add(((AddressImpl) spawnChildFromEnterElement((AddressImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        // Any other element in state 4 advances to 5 and is examined again there,
                        // where a non-address element falls through to the base handler.
                        state = 5;
                        continue;
                    case 5:
                        if (("address" == ___local) && ("" == ___uri)) {
                            impl.getAddresses().add(((AddressImpl) spawnChildFromEnterElement((AddressImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case 6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Applies the XML Schema whitespace replace rule before storing, so tabs and line breaks
         * in the id become spaces. A failure is routed to handleParseConversionException.
         */
        private void parsePushId(String value)
                throws SAXException {
            String s;
            try {
                s = WhiteSpaceProcessor.replace(value);
                impl.pushId = s;
            } catch (Exception e) {
                handleParseConversionException(e);
                return;
            }
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case 1:
                        int attributeIndex = context.getAttribute("", "push-id");
                        if (attributeIndex >= 0) {
                            parsePushId(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        break;
                    // State 4 passes straight to 5 here, so the closing tag is accepted even when
                    // no address child was read.
                    case 4:
                        state = 5;
                        continue;
                    case 5:
                        // popAttributes undoes the pushAttributes done for the root start tag, and
                        // state 6 sends later events to the parent.
                        if (("statusquery-message" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case 6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    // A push-id that arrives as its own attribute event moves to state 2, where
                    // handleText stores its value. leaveAttribute then moves 3 to 4.
                    case 1:
                        if (("push-id" == ___local) && ("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        break;
                    case 4:
                        state = 5;
                        continue;
                    case 6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case 1:
                        int attributeIndex = context.getAttribute("", "push-id");
                        if (attributeIndex >= 0) {
                            parsePushId(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        break;
                    case 3:
                        if (("push-id" == ___local) && ("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                    case 4:
                        state = 5;
                        continue;
                    case 6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Text in state 2 is the push-id value. In states 3, 5 and any other unlisted state, it is
         * ignored through the default branch. A RuntimeException goes to
         * handleUnexpectedTextException, while a SAXException propagates.
         */
        @Override
        public void handleText(String value)
                throws SAXException {
            try {
                while (true) {
                    switch (state) {
                        case 1:
                            int attributeIndex = context.getAttribute("", "push-id");
                            if (attributeIndex >= 0) {
                                parsePushId(context.eatAttribute(attributeIndex));
                                state = 4;
                                continue;
                            }
                            // With no push-id, the text is dropped and the state stays 1.
                            return;
                        case 2:
                            parsePushId(value);
                            state = 3;
                            return;
                        case 4:
                            state = 5;
                            continue;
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
