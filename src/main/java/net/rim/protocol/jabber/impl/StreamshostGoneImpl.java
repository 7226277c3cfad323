/*
 * Binds the "host-gone" element of the xmpp-streams namespace to a Java object that carries one
 * string of text content. serializeBody writes the element, with that text as its body, through an
 * XMLSerializer. The nested Unmarshaller is a small state machine that is driven by SAX-style
 * events: it accepts the start tag, stores the first text event into the outer object's value, and
 * accepts the end tag. After that it hands every further event back to its parent handler.
 * createRawValidator builds a validator from a grammar that is cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StreamshostGone;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

public class StreamshostGoneImpl
    implements StreamshostGone,
        RIElement,
        JAXBObject,
        UnmarshallableObject,
        XMLSerializable,
        ValidatableObject
{

    /**
     * The element's text content. It is set by the constructor, by setValue, or by the
     * Unmarshaller's storeText, and it is written as the element body by serializeBody.
     */
    public String value;
    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Static and shared by all instances; it is filled on the first createRawValidator call and
     * reused afterwards.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    public StreamshostGoneImpl() {
    }

    public StreamshostGoneImpl(String value) {
        this.value = value;
    }

    private static java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.StreamshostGone.class;
    }

    /**
     * This namespace and the local name below must match the literals used in serializeBody and in
     * the Unmarshaller's tag checks.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "host-gone";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The serializer needs this order: start tag, then the end of namespace declarations, then
        // the end of attributes, and only then body text.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "host-gone");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is passed to Util's handler instead of escaping directly; if
            // the handler returns, endElement still closes the tag.
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element has no attributes, so there is nothing to write.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * No namespace URIs are declared beyond the element's own.
     */
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamshostGone.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built only once; later calls reuse the cached one.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    // States: 0 = before <host-gone>, 1 = expecting text, 2 = expecting </host-gone>, 3 = done.
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public final StreamshostGoneImpl $__jaxb__outer;

        public Object owner() {
            return $__jaxb__outer;
        }

        public Unmarshaller(net.rim.protocol.jabber.impl.StreamshostGoneImpl outer, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.$__jaxb__outer = outer;
        }

        /**
         * Lets a caller resume parsing at a given state, for example 1 when the start tag has
         * already been consumed elsewhere.
         */
        public Unmarshaller(net.rim.protocol.jabber.impl.StreamshostGoneImpl outer, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(outer, context);
            this.state = startState;
        }

        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes attrs)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // The strings are compared by reference, so a match needs the same string
                    // instances as these literals, such as interned names.
                    if ((("host-gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                        // The attributes pushed here are popped again when the matching end tag
                        // arrives in state 2.
                        context.pushAttributes(attrs, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is complete, any further event is handed back to the parent
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
            }
            // Any event that does not match the current state goes to the superclass.
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // A "host-gone" element with no text event reaches this method still in state
                    // 1, so it takes the superclass path.
                    if ((("host-gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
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

        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Trace for host-gone with text "gone": the start tag moves state 0 to 1, the text
                // "gone" is stored and moves state to 2, and the end tag moves state to 3. Text
                // that arrives in state 0 or 2 matches no case and is dropped.
                switch (state) {
                    case  1 :
                        storeText(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException raised while the text is being handled is routed to the
                // superclass's unexpected-text handler.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The value is already a String, so it is assigned as is; any exception goes to
                // the parse-conversion handler.
                $__jaxb__outer.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
