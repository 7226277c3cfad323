/*
 * Holds the features an XMPP stream offers (a TLS offer, a SASL mechanism list, a resource-bind
 * offer and a session string) plus a wildcard list, and converts them between objects and XML.
 * serializeBody writes the parts in a fixed order: starttls, mechanisms, bind, then session.
 * serializeURIs and serializeAttributes cover the namespace and attribute passes for parts that
 * are Elements. The inner Unmarshaller receives parse events, assigns the typed fields as child
 * elements are recognised, and hands anything it cannot match back to its parent handler. getAny
 * and the three object setters share the _Any list, which mirrors the typed fields.
 */
package net.rim.protocol.jabber.impl;

/**
 * Implements the bound interface together with the runtime's unmarshalling, serialization and
 * validation contracts, so the runtime can drive all three on one object.
 */
public class FeaturesTypeImpl implements net.rim.protocol.jabber.FeaturesType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Null means the TLS feature is absent; the serialize methods skip null parts, so nothing is
     * written for it.
     */
    protected net.rim.protocol.jabber.StarttlsType _Starttls;
    /**
     * Written only when non-null, so an empty string still produces an empty session element while
     * null produces none.
     */
    protected java.lang.String _Session;
    protected net.rim.protocol.jabber.BindType _Bind;
    protected net.rim.protocol.jabber.MechanismsType _Mechanisms;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Grammar built on the first createRawValidator call and then reused by every instance, since
     * the field is static.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return (net.rim.protocol.jabber.FeaturesType.class);
    }

    public net.rim.protocol.jabber.StarttlsType getStarttls()
    {
        return _Starttls;
    }

    public void setStarttls(net.rim.protocol.jabber.StarttlsType value)
    {
        // Removes the outgoing value from the wildcard list so getAny does not hand out a feature
        // that is no longer set; if getAny was never called, _Any is null and there is nothing to
        // remove.
        if (_Any != null) {
            _Any.remove(_Starttls);
        }
        _Starttls = value;
    }

    public java.lang.String getSession()
    {
        return _Session;
    }

    public void setSession(java.lang.String value)
    {
        // Unlike the other setters, this leaves _Any alone, because getAny never adds the session
        // string to the list.
        _Session = value;
    }

    public net.rim.protocol.jabber.BindType getBind()
    {
        return _Bind;
    }

    public void setBind(net.rim.protocol.jabber.BindType value)
    {
        // Same rule as setStarttls: the replaced bind object leaves _Any, and getAny adds the new
        // one on its next call.
        if (_Any != null) {
            _Any.remove(_Bind);
        }
        _Bind = value;
    }

    public net.rim.protocol.jabber.MechanismsType getMechanisms()
    {
        return _Mechanisms;
    }

    public void setMechanisms(net.rim.protocol.jabber.MechanismsType value)
    {
        // Same rule as setStarttls, applied to the mechanisms part.
        if (_Any != null) {
            _Any.remove(_Mechanisms);
        }
        _Mechanisms = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        // Each call returns a fresh handler tied to this instance; its parsed values are written
        // straight into this object's fields.
        return new net.rim.protocol.jabber.impl.FeaturesTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // An Element part writes its own wrapper, so only its body is requested here. Otherwise
        // this method opens the namespaced wrapper and runs the child's URI, attribute and body
        // passes in that order, because namespace declarations must end before attributes, and
        // attributes before content.
        if (_Starttls!= null) {
            if (_Starttls instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Starttls), "Starttls");
            } else {
                context.startElement("urn:ietf:params:xml:ns:xmpp-tls", "starttls");
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Starttls), "Starttls");
                context.endNamespaceDecls();
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Starttls), "Starttls");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Starttls), "Starttls");
                context.endElement();
            }
        }
        // Mechanisms follow starttls; the order of these blocks fixes the order of the output
        // elements.
        if (_Mechanisms!= null) {
            if (_Mechanisms instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Mechanisms), "Mechanisms");
            } else {
                context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "mechanisms");
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Mechanisms), "Mechanisms");
                context.endNamespaceDecls();
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Mechanisms), "Mechanisms");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Mechanisms), "Mechanisms");
                context.endElement();
            }
        }
        // Bind is written third, with the same Element and wrapper split as the parts above.
        if (_Bind!= null) {
            if (_Bind instanceof javax.xml.bind.Element) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Bind), "Bind");
            } else {
                context.startElement("urn:ietf:params:xml:ns:xmpp-bind", "bind");
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Bind), "Bind");
                context.endNamespaceDecls();
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Bind), "Bind");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Bind), "Bind");
                context.endElement();
            }
        }
        if (_Session!= null) {
            // The session element has no child object, so it closes its namespace and attribute
            // sections at once and carries only text.
            context.startElement("urn:ietf:params:xml:ns:xmpp-session", "session");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Session, "Session");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Only Element parts contribute here, because non-Element parts already emit their
        // attributes inside the wrappers opened in serializeBody.
        if ((_Starttls!= null)&&(_Starttls instanceof javax.xml.bind.Element)) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Starttls), "Starttls");
        }
        if ((_Mechanisms!= null)&&(_Mechanisms instanceof javax.xml.bind.Element)) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Mechanisms), "Mechanisms");
        }
        if ((_Bind!= null)&&(_Bind instanceof javax.xml.bind.Element)) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Bind), "Bind");
        }
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Same split as serializeAttributes, for the namespace-declaration pass.
        if ((_Starttls!= null)&&(_Starttls instanceof javax.xml.bind.Element)) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Starttls), "Starttls");
        }
        if ((_Mechanisms!= null)&&(_Mechanisms instanceof javax.xml.bind.Element)) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Mechanisms), "Mechanisms");
        }
        if ((_Bind!= null)&&(_Bind instanceof javax.xml.bind.Element)) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Bind), "Bind");
        }
    }

    public java.lang.Class getPrimaryInterface() {
        // Returns the same class as PRIMARY_INTERFACE_CLASS.
        return (net.rim.protocol.jabber.FeaturesType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Lazy initialisation: every later call wraps the cached grammar in a new declaration
        // object.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine: 3/4 read the session text, 1/2 bind, 5/6 mechanisms, 7/8 starttls.
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "---------");
        }

        /**
         * Lets a caller start the handler in a chosen state instead of the one the base
         * constructor sets.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        public java.lang.Object owner() {
            // Returns the enclosing object, so the runtime can link this handler's results to the
            // features instance it fills.
            return FeaturesTypeImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // State 0 is the hub: each child element is dispatched from it, and each finished
            // feature returns to it.
            switch (state) {
                case  0 :
                    // Names are compared with ==, so a match needs the runtime to pass interned
                    // strings; equal text in a separate String instance would not match.
                    if (("session" == ___local)&&("urn:ietf:params:xml:ns:xmpp-session" == ___uri)) {
                        // Session has no child object; its attributes are pushed here and popped
                        // again when the closing tag arrives in state 4.
                        context.pushAttributes(__atts, true);
                        state = 3;
                        return ;
                    }
                    if (("bind" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)) {
                        // A BindImpl child takes over the whole element, including its start tag;
                        // 0 is passed as the child's state argument.
                        FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.BindImpl.class), 0, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("bind" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    if (("mechanisms" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        // A SaslmechanismsImpl child takes over the whole mechanisms element in
                        // the same way.
                        FeaturesTypeImpl.this._Mechanisms = ((net.rim.protocol.jabber.impl.SaslmechanismsImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.SaslmechanismsImpl.class), 0, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("mechanisms" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 5;
                        return ;
                    }
                    if (("starttls" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                        // A TlsstarttlsImpl child takes over the whole starttls element.
                        FeaturesTypeImpl.this._Starttls = ((net.rim.protocol.jabber.impl.TlsstarttlsImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.TlsstarttlsImpl.class), 0, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("starttls" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 7;
                        return ;
                    }
                    // An element this handler does not know is returned to the parent handler,
                    // which ends this object's part of the parse.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  1 :
                    // In state 1 every event creates a BindTypeImpl child for the bind content;
                    // the 2 is the state to resume in, where the closing bind tag is expected.
                    if (("resource" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)) {
                        FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.BindTypeImpl.class), 2, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("jid" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)) {
                        FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.BindTypeImpl.class), 2, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.BindTypeImpl.class), 2, ___uri, ___local, ___qname, __atts));
                    return ;
                case  5 :
                    // Only a mechanism child can begin the content; any other element falls
                    // through to the base class.
                    if (("mechanism" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        FeaturesTypeImpl.this._Mechanisms = ((net.rim.protocol.jabber.impl.MechanismsTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.MechanismsTypeImpl.class), 6, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
                case  7 :
                    // Both a required child and any other element create a StarttlsTypeImpl, which
                    // resumes this handler in state 8.
                    if (("required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                        FeaturesTypeImpl.this._Starttls = ((net.rim.protocol.jabber.impl.StarttlsTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StarttlsTypeImpl.class), 8, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    FeaturesTypeImpl.this._Starttls = ((net.rim.protocol.jabber.impl.StarttlsTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StarttlsTypeImpl.class), 8, ___uri, ___local, ___qname, __atts));
                    return ;
                default:
                    break;
            }
            // Events that no case consumed go to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // In state 0 a closing tag belongs to the enclosing element, so the parent
                    // handles it.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Reached when the bind element closes with no content: the child is still
                    // created, so _Bind is set even for an empty bind.
                    FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindTypeImpl) spawnChildFromLeaveElement((net.rim.protocol.jabber.impl.BindTypeImpl.class), 2, ___uri, ___local, ___qname));
                    return ;
                case  2 :
                    if (("bind" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)) {
                        // Pops the attributes pushed on entry, keeping the context's attribute
                        // stack balanced.
                        context.popAttributes();
                        state = 0;
                        return ;
                    }
                    break;
                case  4 :
                    // State 4 is reached only after the session text has been stored.
                    if (("session" == ___local)&&("urn:ietf:params:xml:ns:xmpp-session" == ___uri)) {
                        context.popAttributes();
                        state = 0;
                        return ;
                    }
                    break;
                case  6 :
                    if (("mechanisms" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        context.popAttributes();
                        state = 0;
                        return ;
                    }
                    break;
                case  7 :
                    // An empty starttls element still gets a StarttlsTypeImpl, created from the
                    // closing-tag event.
                    FeaturesTypeImpl.this._Starttls = ((net.rim.protocol.jabber.impl.StarttlsTypeImpl) spawnChildFromLeaveElement((net.rim.protocol.jabber.impl.StarttlsTypeImpl.class), 8, ___uri, ___local, ___qname));
                    return ;
                case  8 :
                    // The closing starttls tag ends the feature and returns the handler to state
                    // 0.
                    if (("starttls" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                        context.popAttributes();
                        state = 0;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // Attributes that arrive in state 0 belong to the enclosing element, so the
                    // parent takes them.
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // An attribute in state 1 also starts the bind child, which then resumes this
                    // handler in state 2.
                    FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.BindTypeImpl.class), 2, ___uri, ___local, ___qname));
                    return ;
                case  7 :
                    FeaturesTypeImpl.this._Starttls = ((net.rim.protocol.jabber.impl.StarttlsTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.StarttlsTypeImpl.class), 8, ___uri, ___local, ___qname));
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // Mirrors enterAttribute: state 0 defers to the parent, while states 1 and 7
                    // spawn their children.
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindTypeImpl) spawnChildFromLeaveAttribute((net.rim.protocol.jabber.impl.BindTypeImpl.class), 2, ___uri, ___local, ___qname));
                    return ;
                case  7 :
                    FeaturesTypeImpl.this._Starttls = ((net.rim.protocol.jabber.impl.StarttlsTypeImpl) spawnChildFromLeaveAttribute((net.rim.protocol.jabber.impl.StarttlsTypeImpl.class), 8, ___uri, ___local, ___qname));
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // A RuntimeException raised while spawning or storing is reported through
            // handleUnexpectedTextException rather than thrown to the parser.
            try {
                switch (state) {
                    case  0 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        FeaturesTypeImpl.this._Bind = ((net.rim.protocol.jabber.impl.BindTypeImpl) spawnChildFromText((net.rim.protocol.jabber.impl.BindTypeImpl.class), 2, value));
                        return ;
                    case  3 :
                        // Stores the session text, then waits in state 4 for the closing session
                        // tag.
                        eatText1(value);
                        state = 4;
                        return ;
                    case  7 :
                        // Text directly inside starttls starts its child, which resumes this
                        // handler in state 8.
                        FeaturesTypeImpl.this._Starttls = ((net.rim.protocol.jabber.impl.StarttlsTypeImpl) spawnChildFromText((net.rim.protocol.jabber.impl.StarttlsTypeImpl.class), 8, value));
                        break;
                    // Text in any other state is dropped without error.
                    default:
                        return ;
                }
                return ;
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
                return ;
            }
        }

        private void eatText1(java.lang.String value) throws org.xml.sax.SAXException {
            try {
                // The text is stored as it arrives, with no conversion or trimming.
                FeaturesTypeImpl.this._Session = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    /** Wildcard content of the element; kept as the list the interface hands out. */
    protected com.sun.xml.bind.util.ListImpl _Any;

    /**
     * The list holds the features read into the typed fields (starttls, bind, mechanisms) too. A
     * setter takes the replaced feature out of it.
     */
    public java.util.List getAny() {
        // The list is created on first use, so the setters skip their removal step until getAny
        // has been called once.
        if (_Any == null) {
            _Any = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        // For example, after starttls and bind are parsed, the first call adds both and a second
        // call adds nothing; after setBind(x), the old bind is gone and the next call adds x.
        Object[] read = {_Starttls, _Bind, _Mechanisms};
        for (int i = 0; i < read.length; i++) {
            // Uses the list's contains check, so a feature already present is not added twice, and
            // null parts are never added.
            if (read[i] != null && !_Any.contains(read[i])) {
                _Any.add(read[i]);
            }
        }
        return _Any;
    }
}
