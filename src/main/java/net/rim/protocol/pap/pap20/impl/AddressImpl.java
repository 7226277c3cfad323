/*
 * Binds an address element, whose one address-value attribute is held as a String, to and from
 * XML. serializeBody writes the element with that attribute, createRawValidator builds a validator
 * from a grammar cached in a static field, and createUnmarshaller returns the nested Unmarshaller.
 * That Unmarshaller is a state machine driven by enter, leave and text events. It accepts the
 * unqualified address element and takes the attribute value either from the pushed attribute list
 * or from attribute events. It stores the value through storeAddressValue into the owning
 * AddressImpl, and once the element closes it hands later events back to its parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.Address;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressImpl implements Address, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    // java.lang.String
    // address-value
    public String address;
    public final static java.lang.Class version = (net.rim.protocol.pap.pap20.impl.JAXBVersion.class);

    /**
     * Shared by all instances and filled on the first createRawValidator call, so later validators
     * reuse the same deserialized grammar.
     */
    private static com.sun.msv.grammar.Grammar grammar;


    private final static java.lang.Class testAddressInterface() {
        return net.rim.protocol.pap.pap20.Address.class;
    }

    /** Get the address-value property
     *
     * @return
     *     returns String
     */
    public String getAddressValue() {
        return address;
    }

    /**
     * Get the namespace URI of this element.
     *
     * @return "" if the namespace is undefined.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Get the local part of this element.
     *
     * @return "address"
     */
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "address";
    }

    /** Set the address-value property
     *
     * @param value
     *     allowed object is String;
     */
    public void setAddressValue(String value) {
        address = value;
    }

    /**
     * Obtain an unmarshaller that handles this element.
     *
     * @param context the unmarshalling context.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(final net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this , context);
    }

    public AddressImpl() {
        super();
    }

    /**
     * Writes the start tag, then address-value from the field, and then closes the element;
     * attributes must be written after endNamespaceDecls and before endAttributes.
     */
    public void serializeBody(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("" , "address");
        context.endNamespaceDecls();
        context.startAttribute("" , "address-value");
        // A conversion failure goes to Util.handlePrintConversionException; if that returns
        // normally, the attribute and element are still closed below.
        try {
            context.text(address , "AddressValue");
        } catch (java.lang.Exception e) {
            // this error handler will report the error to the runtime
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this , e , context);

        }
        context.endAttribute();
        context.endAttributes();

        context.endElement();

    }

    /**
     * Empty because serializeBody writes the attribute and namespace declarations itself.
     */
    public void serializeAttributes(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public void serializeURIs(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.pap.pap20.Address.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * States: 0 waits for the address start tag, 1 is inside it with attributes pushed, 2 has
     * entered address-value, 3 has stored its text, 4 holds the value and waits for the end tag,
     * and 5 is done and returns each event to the parent.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {


        public Unmarshaller(AddressImpl addressImpl, UnmarshallingContext context) {
            super(context, "------" );
            this.addressImpl = addressImpl;
        }

        /**
         * Lets a caller start the machine at a state other than the default 0.
         */
        protected Unmarshaller(AddressImpl addressImpl, UnmarshallingContext context, int startState) {
            this(addressImpl, context);
            state = startState;
        }

        public Object owner() {
            return addressImpl;
        }


        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // In state 1 the attribute is taken from the pushed list and the loop re-dispatches
            // the same event in state 4; enterElement has no case for 4, so it falls through to
            // the superclass handler.
            outer:
            do      // this loop is used for internal transition.
            switch(state) {
            case 1:
                if( (attIdx = context.getAttribute("", "address-value"))>=0 ) {
                    storeAddressValue(context.eatAttribute(attIdx));
                    state = 4; continue outer;
                }
                // otherwise, take default action.
                break outer;
            case 0:
                // Only the unqualified address element is accepted; its attributes are pushed so
                // state 1 can look up address-value on whatever event comes next.
                if( ("address" == ___local)&&("" == ___uri) ) {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break outer;
            case 5:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            default:
                break outer;
            } while(true);
            super.enterElement(___uri,___local,___qname, __atts);
        }

        private void storeAddressValue(String $value)
            throws SAXException
        {
            try {
                // Tabs, line feeds and carriage returns become spaces, but runs of spaces are
                // kept, so "a\tb" is stored as "a b".
                addressImpl.address = WhiteSpaceProcessor.replace($value);
            } catch( Exception e ) {
                handleGenericException( e );
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            do      // this loop is used for internal transition.
            switch(state) {
            // For <address address-value="x"/> the end tag arrives in state 1: "x" is taken from
            // the pushed list, the state becomes 4, and the loop then matches case 4 for the same
            // event.
            case 1:
                if( (attIdx = context.getAttribute("", "address-value"))>=0 ) {
                    storeAddressValue(context.eatAttribute(attIdx));
                    state = 4; continue outer;
                }
                // otherwise, take default action.
                break outer;
            case 4:
                if( ("address" == ___local)&&("" == ___uri) ) {
                    // Balances the push in enterElement; from state 5 every later event goes back
                    // to the parent handler.
                    context.popAttributes();
                    state = 5;
                    return;
                }
                break outer;
            case 5:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            default:
                break outer;
            } while(true);
            super.leaveElement(___uri,___local,___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // One pass only: entering address-value in state 1 moves to 2 so handleText captures
            // its value. Any other attribute, outside state 5, goes to the superclass.
            outer:
            do
            switch(state) {
            case 1:
                if( ("address-value" == ___local)&&("" == ___uri) ) {
                    state = 2;
                    return;
                }
                break outer;
            case 5:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            default:
                break outer;
            } while(false);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            do      // this loop is used for internal transition.
            switch(state) {
            case 3:
                // The attribute closed after its text was stored, so the machine now waits for the
                // end tag in state 4.
                if( ("address-value" == ___local)&&("" == ___uri) ) {
                    state = 4;
                    return;
                }
                break outer;
            // Same lookup as in the element events, so a pushed attribute is consumed however this
            // state is left.
            case 1:
                if( (attIdx = context.getAttribute("", "address-value"))>=0 ) {
                    storeAddressValue(context.eatAttribute(attIdx));
                    state = 4; continue outer;
                }
                // otherwise, take default action.
                break outer;
            case 5:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            default:
                break outer;
            } while(true);
            super.leaveAttribute(___uri,___local,___qname);
        }

        public void handleText(String s)
            throws SAXException
        {
            try {
                outer:
                do
                switch(state) {
                // Text inside the address-value attribute is its value; it is stored and the state
                // advances to 3.
                case 2:
                    storeAddressValue(s);
                    state = 3;
                    return;
                case 5:
                    revertToParentFromText(s);
                    return;
                // Text in state 1 first consumes a pushed address-value and is then reconsidered
                // in state 4, where it is ignored like text in any other state.
                case 1:
                    {
                    int attIdx;
                        if( (attIdx = context.getAttribute("", "address-value"))>=0 ) {
                            storeAddressValue(context.eatAttribute(attIdx));
                            state = 4; continue outer;
                        }
                    }
                    return;
                default:
                    return;
                } while(true);
            } catch( RuntimeException e ) {
                // Runtime failures while handling text, including those from storing the value,
                // are reported with the offending text.
                handleUnexpectedTextException(s, e);
            }
        }

        /**
         * The instance this handler fills; owner() returns it to the runtime.
         */
        private final AddressImpl addressImpl;
    }

}
