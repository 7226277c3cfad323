/*
 * Holds the text of a value element in the jabber:x:data namespace and converts it to and from XML
 * through the JAXB runtime interfaces. serializeBody writes the element with the stored string as
 * its only content. The inner Unmarshaller, returned by createUnmarshaller, runs a small state
 * machine over parser events and writes the text straight into the enclosing object's field, so
 * _Value is the only instance state both directions share. createRawValidator builds validators
 * from a grammar that is deserialized once and kept in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Datavalue;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DatavalueImpl implements Datavalue, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Element text. It stays null until the String constructor, setValue or unmarshalling assigns
     * it.
     */
    protected String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public DatavalueImpl() {
        super();
    }

    public DatavalueImpl(java.lang.String _Value) {
        super();
        this._Value = _Value;
    }

    private static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return Datavalue.class;
    }

    /**
     * This namespace and the local name below form the qualified name that serializeBody writes
     * and the Unmarshaller matches.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:x:data";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "value";
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new DatavalueImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException {
        XMLSerializer h = context;
        h.startElement("jabber:x:data", "value");
        h.endNamespaceDecls();
        h.endAttributes();
        try {
            // The property name lets a conversion failure caught below be reported against Value.
            // endElement is reached after such a failure only if the handler returns normally.
            h.text(this._Value, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        h.endElement();
    }

    /**
     * The element carries no attributes or namespace declarations of its own, so this hook and
     * serializeURIs write nothing.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.Datavalue.class);
    }

    private static Grammar schemaFragment;

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and reused for every later validator.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * An inner class, so it can write into the enclosing instance that owner returns. State 0
     * waits for the start tag, 1 for its text and 2 for the end tag. State 3 means done, and every
     * later event is handed back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume at a given state instead of the one the public constructor sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return DatavalueImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            int ___authState = 0;
            switch (state) {
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    // Names are compared with ==, which matches only when the caller passes the
                    // same String instances as these literals.
                    if (("value" == ___local)&&("jabber:x:data" == ___uri)) {
                        // Pushed here and popped at the matching end tag in leaveElement, which
                        // keeps the attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        ___authState = 1;
                    }
                    break;
            }
            // Any event that no state above consumed goes to the superclass handler.
            if (___authState!= 1) {
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int ___authState = 0;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // Only state 2 accepts the end tag. For an empty element no text arrives, so the
                // state stays 1 and its end tag goes to the superclass.
                case  2 :
                    if (("value" == ___local)&&("jabber:x:data" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        ___authState = 1;
                    }
                    break;
            }
            if (___authState!= 1) {
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                // Text in state 0 or 2 matches no case and is not stored.
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value) throws SAXException {
            try {
                // Stores the string unchanged with no conversion. For example, the text " 42 " is
                // kept with its spaces.
                DatavalueImpl.this._Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
