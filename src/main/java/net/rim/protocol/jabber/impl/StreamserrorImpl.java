package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Streamserror;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

/**
 * Element binding for the stream error; the name reported by the two ____jaxb_ri____ accessors
 * must stay in step with the literals used in serializeBody and in the Unmarshaller's state 0 and
 * 2 checks.
 */
public class StreamserrorImpl
    extends StreamserrorTypeImpl
    implements Streamserror, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Links this binding to the package's JAXBVersion class.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and then reused by every instance; stays null
     * until then.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (Streamserror.class);
    }
    
    /**
     * Namespace of the bound element, matching the URI written by serializeBody.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://etherx.jabber.org/streams";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "error";
    }
    
    /**
     * Each call returns a fresh handler in state 0 whose owner is this instance, so parsed content
     * fills this object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StreamserrorImpl.Unmarshaller(context);
    }
    
    /**
     * Wraps the base class output in the error element, in the serializer's phase order: start
     * tag, namespace declarations, attributes, then content, then end tag.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://etherx.jabber.org/streams", "error");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }
    
    /**
     * Left empty because this object's attributes belong on its own error element and are written
     * inside serializeBody, not on an enclosing element's tag.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    /**
     * Empty for the same reason as serializeAttributes: namespace declarations are written by
     * serializeBody through the base class.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return (Streamserror.class);
    }
    
    /**
     * The grammar is deserialized only when the static cache is null; every call still wraps it in
     * a new REDocumentDeclaration, so callers get separate validators over one shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * States: 0 expects the error start tag, 1 expects one stream condition child, 2 expects the
     * error end tag, 3 means the element is finished and every event goes back to the parent
     * handler.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }
        
        /**
         * Starts the machine at a chosen state instead of 0, after the public constructor has done
         * its setup.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * The enclosing instance is the object being populated; nested handlers spawned in state 1
         * target this same object through the base type.
         */
        public java.lang.Object owner() {
            return StreamserrorImpl.this;
        }
        
        /**
         * Trace for an error element holding a conflict child: entering error in state 0 moves to
         * 1; entering conflict spawns the base handler, which resumes this one in state 2; leaving
         * error moves to 3. Names are compared with ==, so matches depend on the uri and local
         * strings being the same instances as the literals; anything unmatched goes to
         * super.enterElement.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch(state) { 
                case  1 :
                    // each stream error condition element (namespace urn:ietf:params:xml:ns:xmpp-streams) is
                    // handed to a nested handler
                    if ((("bad-format" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        // The nested handler is StreamserrorTypeImpl's own Unmarshaller bound to
                        // this same object, so the condition's content lands in inherited fields.
                        // It receives this same start event, and 2 is the state this handler
                        // resumes in once the child reverts. State 2 has no enterElement branch,
                        // so a further element reaching this handler goes to super.
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("bad-namespace-prefix" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("conflict" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("connection-timeout" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("host-gone" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("host-unknown" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("improper-addressing" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("internal-server-error" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("invalid-from" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("invalid-id" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("invalid-namespace" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("invalid-xml" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("not-authorized" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("policy-violation" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("remote-connection-failed" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("resource-constraint" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("restricted-xml" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("see-other-host" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("system-shutdown" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("undefined-condition" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("unsupported-encoding" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("unsupported-stanza-type" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("unsupported-version" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if ((("xml-not-well-formed" == ___local)&&(("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)))) {
                        spawnHandlerFromEnterElement(((StreamserrorTypeImpl) StreamserrorImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Any other element in state 1, including a known name in a different
                    // namespace, falls through to super.enterElement.
                    break;
                case  0 :
                    if ((("error" == ___local)&&(("http://etherx.jabber.org/streams" == ___uri)))) {
                        // Saves the error element's attributes on the context; leaveElement pops
                        // them in state 2, so each push is paired with one pop.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // The error element has closed, so this event belongs to the enclosing content
                    // and is passed, unconsumed, back to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        /**
         * Only the error end tag in state 2 is consumed here. End tags of condition children are
         * seen by the spawned handler, not by this one.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch(state) {
                case  2 :
                    if ((("error" == ___local)&&(("http://etherx.jabber.org/streams" == ___uri)))) {
                        context.popAttributes();
                        // From here on every element, attribute and text event is returned to the
                        // parent.
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            // End tags in states 0 and 1, or a non-matching end tag in state 2, fall through to
            // super.
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        /**
         * The error element declares no attributes of its own, so only state 3 is handled (by
         * reverting); every other state defers to super.
         */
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
        
        /**
         * Only state 3 does anything with text, by passing it to the parent; in states 0 to 2 the
         * switch has no branch and no super call follows, so the text is dropped.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException thrown while reverting is passed, together with the offending
                // text, to handleUnexpectedTextException instead of propagating unchanged.
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
}
