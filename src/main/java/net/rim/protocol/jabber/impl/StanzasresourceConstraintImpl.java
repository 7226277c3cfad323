/*
 * Holds the text of a resource-constraint element in the urn:ietf:params:xml:ns:xmpp-stanzas
 * namespace, and writes it to and reads it from XML through the JAXB runtime. serializeBody emits
 * the element with its value as text content. The nested Unmarshaller is a small state machine
 * that the runtime drives with SAX-style events, and it writes the parsed text back into the
 * enclosing object's _Value field. A validator built from a schema fragment, cached in a static
 * field, is also offered.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StanzasresourceConstraint;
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

public class StanzasresourceConstraintImpl
    implements StanzasresourceConstraint, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text content of the element; it stays null until it is set through the constructor, setValue
     * or unmarshalling, and serializeBody writes it as is.
     */
    protected String _Value;
    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public StanzasresourceConstraintImpl() {
    }

    public StanzasresourceConstraintImpl(String value) {
        _Value = value;
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.StanzasresourceConstraint.class;
    }

    /**
     * Returns a constant string <code>""</code>.
     *
     * This method can be used to test if this object is
     * of a component created by a certain schema.
     *
     * The namespace URI might be unavailable (such as when an error happens),
     * or a schema might not wish to expose that information.
     *
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    /**
     * Returns a constant string <code>"resource-constraint"</code>.
     *
     * This method can be used to test if this object is
     * of a component created by a certain schema.
     *
     * The local type name might be unavailable (such as when an error happens),
     * or a schema might not wish to expose that information.
     *
     */
    public String ____jaxb_ri____getLocalName() {
        return "resource-constraint";
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the whole element: the start tag, then namespace declarations and attributes closed
     * empty before any text. A failure converting _Value to text goes to
     * Util.handlePrintConversionException, and the end tag is still written afterwards.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "resource-constraint");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Both this and serializeURIs write nothing; the element's namespace is given directly in
     * serializeBody.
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
        return (net.rim.protocol.jabber.StanzasresourceConstraint.class);
    }

    /**
     * Deserializes the schema fragment on the first call only and keeps it in the static
     * schemaFragment, so later calls just wrap the cached grammar in a new REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine for one resource-constraint element: state 0 waits for the start tag, 1
     * expects its text, 2 expects the end tag, and 3 means the element is done, so every further
     * event is handed back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller start the machine in a given state instead of the one the base constructor
         * leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object that eatText1 fills.
         */
        public Object owner() {
            return net.rim.protocol.jabber.impl.StanzasresourceConstraintImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // action0 is 0 only when the local name and namespace URI are the same String
            // references as these literals, otherwise -1; events that match no case fall through
            // to the base class handler.
            int action0 = (___local == "resource-constraint")?((___uri == "urn:ietf:params:xml:ns:xmpp-stanzas")?0 :-1):-1;
            switch (state) {
                case  0 :
                    switch(action0) {
                        case  0 :
                            // Attributes pushed here are popped when the matching end tag arrives
                            // in state 2, which keeps the context's attribute stack balanced.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return;
                        default:
                            ;
                            break;
                    }
                    break;
                case  2 :
                    break;
                case  3 :
                    // After the end tag this handler is finished, so the event belongs to the
                    // parent.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action0 = (___local == "resource-constraint")?((___uri == "urn:ietf:params:xml:ns:xmpp-stanzas")?0 :-1):-1;
            switch (state) {
                case  0 :
                    break;
                case  1 :
                    break;
                case  2 :
                    // Only the matching end tag after the text closes the element; an end tag in
                    // state 1, as for an element with no text, goes to the base class instead.
                    switch(action0) {
                        case  0 :
                            context.popAttributes();
                            state = 3;
                            return;
                        default:
                            ;
                            break;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Attributes are never consumed here: in states 0 to 2 they go to the base class, and
            // in state 3 they go back to the parent, just as in leaveAttribute.
            switch (state) {
                case  0 :
                    break;
                case  1 :
                    break;
                case  2 :
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    break;
                case  1 :
                    break;
                case  2 :
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text is taken only once, in state 1, which then moves to state 2; text in states 0
            // and 2 is ignored. A RuntimeException while storing it is passed to
            // handleUnexpectedTextException.
            try {
                switch (state) {
                    case  0 :
                        break;
                    case  1 :
                        eatText1(value);
                        state = 2;
                        break;
                    case  2 :
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text without any conversion, so the value read back is exactly the character
         * data delivered; any exception goes to handleParseConversionException.
         */
        private void eatText1(String value)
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
