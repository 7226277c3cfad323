package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.servicebookpusher.sbp10.LengthFieldSize;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class LengthFieldSizeImpl implements LengthFieldSize, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Null until the constructor, the setter or the unmarshaller sets it, and passed unchanged to
     * context.text when serializing.
     */
    public String value;

    public final static Class jaxbVersionType = JAXBVersion.class;
    /**
     * Built on the first createRawValidator call and reused by all later calls on any instance.
     */
    private static Grammar grammar;

    public LengthFieldSizeImpl() {
    }

    public LengthFieldSizeImpl(java.lang.String value) {
        super();
        this.value = value;
    }

    public java.lang.String getLengthText() {
        return value;
    }

    public void setLengthText(java.lang.String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
            throws SAXException {
        // The XMLSerializer expects namespace declarations and then attributes to be closed before
        // any text; this element has neither, so both sections end at once.
        context.startElement("http://www.blackberry.net", "LengthFieldSize");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is handed to Util.handlePrintConversionException rather than
            // thrown here, and if that handler returns, the element is still closed.
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element has no attributes or namespace URIs of its own, so this method and serializeURIs
     * write nothing.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    public Class getPrimaryInterface() {
        return (LengthFieldSize.class);
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        // Each call wraps the one cached grammar in a new REDocumentDeclaration.
        return new REDocumentDeclaration(grammar);
    }

    private static final java.lang.Class getLengthFieldSizeClass() {
        return LengthFieldSize.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "LengthFieldSize";
    }

    /**
     * The states run 0 (before the start tag), 1 (start tag read), 2 (text read), 3 (element
     * closed, later events go back to the parent).
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Object owner() {
            return impl;
        }

        public Unmarshaller(LengthFieldSizeImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller begin in a state other than 0.
         */
        public Unmarshaller(LengthFieldSizeImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            switch (state) {
                case 0:
                    // Names are compared with ==, so a match depends on the context supplying
                    // interned strings; any other name in state 0 goes to the base class.
                    if (("LengthFieldSize" == ___local)&& ("http://www.blackberry.net" == ___uri)) {
                        // The pushed attributes are popped in leaveElement when the matching end
                        // tag arrives in state 2.
                        context.pushAttributes(__atts, true);

                        state = 1;
                        return ;
                    }
                    break;
                case 3:
                    // In state 3 this element is finished, so the event belongs to the enclosing
                    // element and is handed back.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }

            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                case 2:
                    if (("LengthFieldSize" == ___local)&& ("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();

                        state = 3;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    // End tags in states 0 and 1 go straight to the base class. An element with no
                    // text therefore never reaches state 2 and stays unmatched.
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
            }

            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
            }
        }

        public void handleText(final String value)
                throws SAXException {
            try {
                switch (state) {
                    case 1:
                        // Only text arriving in state 1 is stored. For example, "4" sets value to
                        // "4" and moves to state 2, and text arriving later in state 2 falls to
                        // the default case and is dropped.
                        parseValue(value);
                        state = 2;
                        break;
                    case 3:
                        revertToParentFromText(value);
                        break;
                    default:
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void parseValue(final String value)
            throws SAXException
        {
            try {

                // The raw string is stored without trimming or numeric parsing, so " 4 " keeps its
                // spaces.
                impl.value = value;

            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }    

        /**
         * The object being filled; the instance passed to createUnmarshaller, which it populates
         * directly.
         */
        public final LengthFieldSizeImpl impl;
    }

}
