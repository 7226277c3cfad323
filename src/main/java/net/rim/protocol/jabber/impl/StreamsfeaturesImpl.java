/*
 * Binds the features element of the jabber streams namespace to an object whose content model it
 * inherits from FeaturesTypeImpl. serializeBody writes the start tag, then the inherited namespace
 * declarations, attributes and body, then the end tag. createUnmarshaller returns the inner state
 * machine, which matches the start tag and lends everything inside to a FeaturesTypeImpl
 * unmarshaller bound to this same object. It takes back control at the end tag and passes later
 * events to its parent. createRawValidator builds its grammar once and keeps it in a static field.
 */
package net.rim.protocol.jabber.impl;

import org.xml.sax.Attributes;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsfeaturesImpl extends net.rim.protocol.jabber.impl.FeaturesTypeImpl implements net.rim.protocol.jabber.Streamsfeatures, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private static final Class streamsfeaturesClass() {
        return net.rim.protocol.jabber.Streamsfeatures.class;
    }

    /**
     * Together with the local name below, this gives the qualified element name used by
     * serializeBody and matched by the unmarshaller.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://etherx.jabber.org/streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "features";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://etherx.jabber.org/streams", "features");
        // The super calls are explicit because this class overrides serializeURIs and
        // serializeAttributes with empty bodies, so calling them unqualified would drop the
        // inherited declarations and attributes.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty so a caller serializing this object as a child adds no attributes to its own
     * element, since this element writes the inherited ones inside serializeBody.
     */
    @Override
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Streamsfeatures.class;
    }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Built only on the first call; later calls reuse the cached grammar and only wrap it in a
        // new declaration.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * State 0 waits for the start tag, 1 hands the content to the StreamsfeaturesType handler, 2 waits for the
     * end tag and 3 gives every later event back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at one of the documented states instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return StreamsfeaturesImpl.this;
        }

        private UnmarshallingEventHandler content() {
            // Uses the superclass's inner Unmarshaller on this same outer instance, so the parsed
            // child content fills the fields this object inherits; each call makes a fresh
            // handler.
            return ((FeaturesTypeImpl) StreamsfeaturesImpl.this).new Unmarshaller(context);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    // This is a reference comparison, so it matches only when the parser hands
                    // over the same String instances as these literals, as interned names would
                    // be.
                    if (("features" == ___local) && ("http://etherx.jabber.org/streams" == ___uri)) {
                        // The attributes are pushed here and popped at the matching end tag in
                        // leaveElement, keeping the context's attribute stack balanced.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // The event is replayed into the content handler, and 2 is the state this
                    // handler resumes in once that handler gives control back.
                    spawnHandlerFromEnterElement(content(), 2, ___uri, ___local, ___qname, __atts);
                    return;
                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            // Any other state, or a start tag that does not match in state 0, falls through to the
            // base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromLeaveElement(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 2:
                    // Only the closing features tag ends the element; other end tags in state 2
                    // fall through to the base handler.
                    if (("features" == ___local) && ("http://etherx.jabber.org/streams" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    // Attributes are not checked here; in state 1 they go to the content handler
                    // just like elements and text.
                    spawnHandlerFromEnterAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromLeaveAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws SAXException {
            // A RuntimeException from the spawned handler or the parent is passed to
            // handleUnexpectedTextException. Control then continues to the base handleText call,
            // as it does for states other than 1 and 3.
            try {
                switch (state) {
                    case 1:
                        spawnHandlerFromText(content(), 2, value);
                        return;
                    case 3:
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
            super.handleText(value);
        }
    }
}
