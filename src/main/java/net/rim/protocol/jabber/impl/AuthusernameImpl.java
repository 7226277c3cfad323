/*
 * Maps the username element of the jabber:iq:auth namespace to one string held in _Value. For
 * output, serializeBody writes the element with no attributes and the value as its text. For
 * input, createUnmarshaller returns the inner Unmarshaller. It takes parse events in order, steps
 * through four states, writes the text into the enclosing object and passes control back to its
 * parent after the end tag. createRawValidator wraps a grammar that is loaded once and kept in a
 * static field shared across instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Authusername;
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

public class AuthusernameImpl implements Authusername, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    /**
     * Element text. It stays null until set by a constructor, setValue or the unmarshaller, and
     * serializeBody emits it as is.
     */
    protected String _Value;

    public AuthusernameImpl() {
        super();
    }

    public AuthusernameImpl(String _Value) {
        super();
        this._Value = _Value;
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Authusername.class;
    }

    /**
     * Along with the next method, gives the qualified name jabber:iq:auth plus username. This is
     * the same name serializeBody emits and the unmarshaller matches.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:auth";
    }

    public String ____jaxb_ri____getLocalName() {
        return "username";
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String _Value) {
        this._Value = _Value;
    }

    /**
     * A fresh handler per call, bound to this object so that unmarshalled text fills this
     * instance's _Value.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AuthusernameImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer needs namespace declarations and then attributes closed before text is
        // written, so this call order must be kept.
        context.startElement("jabber:iq:auth", "username");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            // A write failure is reported through Util with this object, and the next line still
            // closes the element.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * No attributes are written for this element, and serializeURIs also contributes no namespace
     * declarations.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException {
    }

    public Class getPrimaryInterface() {
        return Authusername.class;
    }

    public final static Class version = JAXBVersion.class;
    private static Grammar schemaFragment;

    public DocumentDeclaration createRawValidator() {
        // Built on the first call only; every later call from any instance reuses the cached
        // grammar.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // States: 0 = before <username>, 1 = inside, awaiting text, 2 = text read, 3 = element done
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

        /**
         * Returns the enclosing object that this handler writes into.
         */
        public Object owner() {
            return AuthusernameImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // names come interned from the unmarshalling context
                    if (("username" == ___local)&&("jabber:iq:auth" == ___uri)) {
                        // The matching pop happens on the end tag in state 2, keeping the
                        // context's attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // In state 3 this element is finished, so the event is returned to the parent
                    // handler; the attribute and text methods below follow the same rule.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Unmatched start tags, and start tags arriving in state 1 or 2, are left to the base
            // handler.
            super.enterElement(___uri, ___local, ___qname, __atts); 
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    // If no text arrived, the state is still 1, so the end tag skips this branch
                    // and goes to the base handler.
                    if (("username" == ___local)&&("jabber:iq:auth" == ___uri)) {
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

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
            }
        }

        public void handleText(String ___text)
            throws SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        // For example, with <username>alice</username> the start tag takes the
                        // state from 0 to 1. This call stores alice and sets 2, and the end tag
                        // sets 3. Text arriving in state 0 or 2 matches no case and is dropped.
                        eatText1(___text);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(___text);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(___text, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                // The text is assigned as is, with no parsing; any failure would be sent to
                // handleParseConversionException.
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
