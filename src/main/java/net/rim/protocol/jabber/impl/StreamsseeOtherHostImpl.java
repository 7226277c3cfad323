/*
 * Binds the see-other-host element of the urn:ietf:params:xml:ns:xmpp-streams namespace to one
 * string field, _Value, in both directions. serializeBody writes the element with no attributes
 * and _Value as its only text. The inner Unmarshaller steps through four states as SAX events
 * arrive and stores the text in the enclosing instance. For validation, createRawValidator wraps a
 * grammar that is deserialized on first use and then kept in a static field shared by every
 * instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsseeOtherHost;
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

public class StreamsseeOtherHostImpl
    implements
        net.rim.protocol.jabber.StreamsseeOtherHost,
        RIElement,
        JAXBObject,
        UnmarshallableObject,
        XMLSerializable,
        ValidatableObject
{

    /**
     * Element text; it stays null until a constructor, setValue or the Unmarshaller assigns it.
     */
    protected java.lang.String _Value;

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public StreamsseeOtherHostImpl() {
    }

    public StreamsseeOtherHostImpl(java.lang.String value) {
        _Value = value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (StreamsseeOtherHost.class);
    }

    /**
     * The namespace and local name returned here and below must stay equal to the literals used in
     * serializeBody and in the Unmarshaller's comparisons. Otherwise a parse would not recognize
     * the element this class writes.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "see-other-host";
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    /**
     * Each call makes a fresh handler tied to this instance, so a parse replaces whatever _Value
     * held before.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsseeOtherHostImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer expects the start tag, then the end of namespace declarations, then the
        // end of attributes, then content. Both end calls follow at once because this element adds
        // no declarations or attributes.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "see-other-host");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the element carries no attributes; serializeBody closes the attribute
     * section itself.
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
        return (net.rim.protocol.jabber.StreamsseeOtherHost.class);
    }

    /**
     * Only the first call builds the grammar. Later calls reuse the cached schemaFragment and just
     * wrap it in a new declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State 0 waits for the start tag, state 1 for its text and state 2 for the end tag. State 3
     * means the element is finished, so later events go back to the parent handler. For
     * <see-other-host>host</see-other-host> in this namespace, the states run 0, then 1, then 2
     * with _Value set to host, then 3.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Resumes the machine at startState instead of the state the plain constructor leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return net.rim.protocol.jabber.impl.StreamsseeOtherHostImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            int action0 = -1;
            switch (state) {
                case  0 :
                    // Names are compared by reference. A match therefore needs the parser to pass
                    // the same instances as these interned literals; anything else in state 0 goes
                    // to the superclass.
                    if (("see-other-host" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        action0 = 0;
                        break;
                    }
                    action0 = 1;
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    action0 = 1;
                    break;
            }
            switch (action0) {
                case  0 :
                    // The attributes are pushed here so that popAttributes at the end tag keeps
                    // the context's attribute stack balanced.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                case  1 :
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int action2 = -1;
            switch (state) {
                case  2 :
                    // The end tag only completes the element once text has been consumed. An end
                    // tag arriving in state 1, as for an element with no text, goes to the
                    // superclass instead.
                    if (("see-other-host" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        action2 = 0;
                        break;
                    }
                    action2 = 1;
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    action2 = 1;
                    break;
            }
            switch (action2) {
                case  1 :
                    break;
                case  0 :
                    context.popAttributes();
                    state = 3;
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int action4 = -1;
            switch (state) {
                // After completion, attribute events belong to the parent and are handed back to
                // it.
                case  3 :
                    action4 = 0;
                    break;
                default:
                    action4 = 1;
                    break;
            }
            switch (action4) {
                case  1 :
                    break;
                case  0 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int action5 = -1;
            switch (state) {
                case  3 :
                    action5 = 0;
                    break;
                default:
                    action5 = 1;
                    break;
            }
            switch (action5) {
                case  1 :
                    break;
                case  0 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value) throws SAXException {
            int action6 = -1;
            try {
                switch (state) {
                    case  1 :
                        // Only the first text after the start tag is stored, because storing it
                        // moves the machine on to state 2.
                        eatText1(value);
                        state = 2;
                        return ;
                    case  3 :
                        action6 = 0;
                        break;
                    default:
                        action6 = 1;
                        break;
                }
                switch (action6) {
                    case  0 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException raised while storing or reverting is sent to the runtime's
                // text error handler along with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws SAXException
        {
            try {
                // The text is kept unchanged, since a string value needs no parsing step.
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    /**
     * Filled lazily by createRawValidator and shared by every instance.
     */
    private static Grammar schemaFragment;

}
