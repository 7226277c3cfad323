package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.servicebookpusher.sbp10.TypeByteCode;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class TypeByteCodeImpl implements TypeByteCode, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Defaults to 0 until set, so a body serialized without a value still writes "0" after the
     * missing-value error is reported.
     */
    public short value;
    public static final Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Tracks whether value was ever assigned, because a short alone cannot tell an explicit 0 from
     * an unset one.
     */
    public boolean valueSet;
    /**
     * Shared by all instances and built on the first createRawValidator call, then reused.
     */
    private static Grammar grammar;

    public TypeByteCodeImpl() {
        super();
    }

    /**
     * Marks the value as set, unlike the no-arg constructor, which leaves valueSet false.
     */
    public TypeByteCodeImpl (short value) {
        this.value = value;
        valueSet = true;
    }

    private final static Class typeByteCodeClass() {
        return TypeByteCode.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "TypeByteCode";
    }

    public short getByteCode() {
        return value;
    }

    public void setByteCode(short value) {
        this.value = value;
        valueSet = true;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        // A missing value is only reported; the element is still written, and whether that aborts
        // depends on the serializer's error handling.
        if (!valueSet) {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
        context.startElement("http://www.blackberry.net", "TypeByteCode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Writes the decimal lexical form, for example -5 becomes "-5", inside the start and
            // end tags opened above.
            context.text(DatatypeConverter.printShort(this.value), "Value");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        if (!valueSet) {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
        if (!valueSet) {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    public Class getPrimaryInterface() {
        return typeByteCodeClass();
    }

    public DocumentDeclaration createRawValidator() {
        // Lazy initialization, so the schema grammar is deserialized once and each call wraps the
        // cached grammar in a fresh REDocumentDeclaration.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * Fills the owning TypeByteCodeImpl in place as events arrive, and state records how far
     * through the element it has got.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public final TypeByteCodeImpl this$0;

        public Unmarshaller (TypeByteCodeImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this$0 = impl;
        }

        /**
         * Lets a caller resume parsing at a given state, for example 1 when the start tag was
         * already consumed elsewhere.
         */
        public Unmarshaller(TypeByteCodeImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            this.state = startState;
        }

        public Object owner() {
            return this$0;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // State 0 accepts only the TypeByteCode start tag; in any other state except 3, the
            // event falls through to the base class.
            switch (this.state) {
                case 0:
                    // The names are compared with ==, so they match only when the caller passes
                    // the same String instances as these literals.
                    if (("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        this.context.pushAttributes(__atts, true);
                        this.state = 1;
                        return ;
                    }
                    break;
                case 3:
                    // After the end tag the element is complete, so a following sibling or parent
                    // event is passed back up.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case 2:
                    // Popping here balances the pushAttributes done on entering state 1.
                    if (("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        this.context.popAttributes();
                        this.state = 3;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Only state 1 consumes text; state 3 forwards it to the parent.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (this.state) {
                    case 1:
                        this.parseValue(value);
                        this.state = 2;
                        break;
                    case 3:
                        revertToParentFromText(value);
                        break;
                    // Text arriving in state 0 or 2 is dropped silently.
                    default:
                        return ;
                }
                return ;
            }
            catch (RuntimeException e) {
                // Runtime failures from parsing or forwarding are routed to the base class instead
                // of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

        private void parseValue(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 42 " yields 42; text outside the
                // short range, such as "40000", fails and goes to the conversion handler with
                // valueSet left unchanged.
                this$0.value = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
                this$0.valueSet = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
