package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucUsercontinue;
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

public class MucUsercontinueImpl implements MucUsercontinue, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject{

    /**
     * Holds the element text; it is null until set or read.
     */
    protected String _Value;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static Grammar schemaFragment = null;

    public MucUsercontinueImpl() {
        super();
    }

    /**
     * Sets the text directly, so the element can be built before serializing.
     */
    public MucUsercontinueImpl(String _Value) {
        super();
        this._Value = _Value;
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return MucUsercontinue.class;
    }

    /**
     * These two methods report the same namespace and local name that serializeBody writes, so the
     * two must stay in step.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public String ____jaxb_ri____getLocalName() {
        return "continue";
    }

    public String getValue() {
        return this._Value;
    }

    public void setValue(String value) {
        this._Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucUsercontinueImpl.Unmarshaller(context);
    }

    /**
     * The serializer needs this order: start tag, end of namespace declarations, end of
     * attributes, text, then end tag. A print conversion failure is handed to
     * Util.handlePrintConversionException, and endElement still follows if that call returns.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://jabber.org/protocol/muc#user", "continue");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this._Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element has no attributes, and serializeBody writes the start tag itself, so nothing is
     * written here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (MucUsercontinue.class);
    }

    /**
     * The grammar is deserialized once into the static field and reused by later calls.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State 0 expects the continue start tag, 1 expects its text, 2 expects the end tag, and 3
     * means the element is complete, so every later event is returned to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return MucUsercontinueImpl.this;
        }

        /**
         * In state 0 only a continue start tag in the muc#user namespace is accepted. Its
         * attributes are pushed onto the context while inside the element and must be popped when
         * the element ends.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * The end tag is matched only in state 2, after text has been read. popAttributes undoes
         * the push made at the start tag.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * No attributes are recognised, so outside state 3 every attribute event goes straight to
         * the superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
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
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Text in state 1 becomes _Value, and text in state 3 belongs to the parent. In states 0
         * and 2 text is neither stored nor forwarded.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        action0(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * A plain assignment of the element text; any exception goes through
         * handleParseConversionException.
         */
        private void action0(String value)
            throws SAXException
        {
            try {
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
