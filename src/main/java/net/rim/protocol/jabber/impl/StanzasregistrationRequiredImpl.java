/*
 * Represents the "registration-required" element of the urn:ietf:params:xml:ns:xmpp-stanzas
 * namespace, which carries a single string of text content. serializeBody writes that element and
 * its text, and it adds no attributes or namespace declarations. The nested Unmarshaller rebuilds
 * an instance from parse events through a small state machine: the start tag moves it to state 1,
 * the text is stored and moves it to 2, and the end tag moves it to 3. Once it reaches state 3, it
 * hands every later event back to the parent handler. createRawValidator builds a validator from a
 * grammar that is cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasregistrationRequired;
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
public class StanzasregistrationRequiredImpl implements StanzasregistrationRequired, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The element's text content. It is null until a constructor, setValue or the Unmarshaller
     * sets it, and serializeBody writes it unchanged.
     */
    public String value;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Filled by createRawValidator on its first call and shared by every instance after that.
     */
    private static Grammar schemaGrammar = null;

    public StanzasregistrationRequiredImpl() {
    }

    public StanzasregistrationRequiredImpl(String value) {
        this.value = value;
    }

    private static final Class getRequiredInterface() {
        return StanzasregistrationRequired.class;
    }

    /**
     * This namespace and the local name below are the same ones that serializeBody writes and the
     * Unmarshaller checks for.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public String ____jaxb_ri____getLocalName() {
        return "registration-required";
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The start tag, the end of namespace declarations and the end of attributes must come before
     * the text, because the serializer expects that order. If converting the text fails, the
     * exception goes to Util.handlePrintConversionException instead of propagating, and endElement
     * still runs unless that handler throws.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "registration-required");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element has no attributes, and serializeBody never calls this method or
     * serializeURIs.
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
        return StanzasregistrationRequired.class;
    }

    /**
     * The grammar is deserialized only when the cached field is still null. Later calls reuse it
     * and wrap it in a new REDocumentDeclaration each time.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }

    /**
     * States: 0 before the element, 1 inside it awaiting text, 2 after the text, 3 done.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        public final StanzasregistrationRequiredImpl impl;

        public Unmarshaller(StanzasregistrationRequiredImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        public Unmarshaller(StanzasregistrationRequiredImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            // Lets a caller resume at a chosen state. For example, passing 1 starts the handler
            // directly inside the element, waiting for its text.
            super.state = startState;
        }

        public Object owner() {
            return impl;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            // Only the expected element is accepted in state 0. Its attributes are pushed so that
            // the popAttributes in leaveElement keeps the context stack balanced. In state 3 an
            // element belongs to the parent handler, and any other case falls to the base class.
            switch (super.state) {
                case  0 :
                    if (("registration-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        super.context.pushAttributes(attrs, true);
                        super.state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    super.revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // The end tag is accepted only in state 2, after text has arrived. For example, if no
            // handleText call came between the tags, leaveElement runs in state 1 and falls
            // through to super.leaveElement.
            switch (super.state) {
                case  2 :
                    if (("registration-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        super.context.popAttributes();
                        super.state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    super.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Because the element has no attributes, only state 3 forwards attribute events to the
            // parent, and every other state defers to the base class.
            switch (super.state) {
                case  3 :
                    super.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (super.state) {
                case  3 :
                    super.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(String value)
            throws SAXException
        {
            try {
                // State 1 stores the text and advances to 2, while state 3 returns the text to the
                // parent. Any RuntimeException raised along the way goes to
                // handleUnexpectedTextException.
                switch (super.state) {
                    case  1 :
                        storeValue(value);
                        super.state = 2;
                        return ;
                    case  3 :
                        super.revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                super.handleUnexpectedTextException(value, e);
            }
        }

        private void storeValue(String value)
            throws SAXException
        {
            // A plain field assignment, and any exception it throws goes through
            // handleParseConversionException.
            try {
                impl.value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
