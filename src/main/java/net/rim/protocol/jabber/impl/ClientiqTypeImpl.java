/*
 * Holds one jabber:client iq stanza (the from, id, to, type and xml:lang attributes, an optional
 * child from another namespace and an optional error child) and converts it to and from XML
 * through the jaxbruntime framework. For output, an XMLSerializer calls serializeURIs,
 * serializeAttributes and serializeBody, which read the protected fields directly. For input,
 * createUnmarshaller returns an inner Unmarshaller. That state machine writes into the same
 * fields, reads attributes in the fixed order from, id, to, type, lang, then looks at child
 * elements, and returns control to its parent in state 19. createRawValidator builds a validator
 * over a grammar that is built once and cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.ClienterrorType;
import net.rim.protocol.jabber.ClientiqType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Besides the ClientiqType bean interface, it implements the runtime interfaces for unmarshalling,
 * serialization and validation. All stanza data lives in the protected fields below, which the
 * serialize methods read and the inner Unmarshaller assigns through its outer-instance reference
 * instead of going through the setters.
 */
public class ClientiqTypeImpl implements ClientiqType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The iq type attribute, stored whitespace-collapsed by eatType. serializeAttributes writes no
     * other attribute without a null check, and the Unmarshaller needs no other attribute: state 9
     * only moves on when a type attribute is found.
     */
    protected String _Type;
    /**
     * Child element from a namespace other than the empty one or jabber:client, captured in state
     * 15 through spawnWildcard. serializeBody casts it to JAXBObject, so any value set here must
     * implement that interface.
     */
    protected Object _Any;
    /**
     * Stored exactly as read by eatFrom, with no whitespace collapsing, unlike _Id and _Type.
     */
    protected String _From;
    /**
     * The xml:lang value. It is stored collapsed when it passes langPatternType and verbatim when
     * it only passes langAltType, so its exact form depends on which datatype accepted it.
     */
    protected String _Lang;
    /**
     * The error child. Serialization branches on whether the object implements
     * javax.xml.bind.Element. If it does, it writes its own element. If not, serializeBody wraps
     * it in a jabber:client error element.
     */
    protected ClienterrorType _Error;
    /**
     * Stored verbatim by eatTo, like _From, with no whitespace collapsing.
     */
    protected String _To;
    /**
     * Stored whitespace-collapsed by eatId, so a value such as " q1 " comes back as "q1".
     */
    protected String _Id;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Datatype checked first for an xml:lang value in handleText state 13. A value it accepts goes
     * through eatLang and is stored collapsed.
     */
    private static final Datatype langPatternType = net.rim.utility.jaxbruntime.Util.createDatatype("language");
    /**
     * Fallback datatype for xml:lang, tried only when langPatternType rejects the value. A value
     * it accepts is stored unchanged by eatLangValue.
     */
    private static final Datatype langAltType = net.rim.utility.jaxbruntime.Util.createDatatype("string", "");
    /**
     * Grammar shared by all instances. It stays null until the first createRawValidator call
     * deserializes it, and later calls reuse it.
     */
    private static Grammar schemaFragment;

    /**
     * Static form of getPrimaryInterface; it returns the same ClientiqType interface class.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return ClientiqType.class;
    }

    public String getType() {
        return _Type;
    }

    /**
     * type is the one attribute serializeAttributes emits on every call, with no null check, so
     * its value always reaches the serializer's text call.
     */
    public void setType(String value) {
        _Type = value;
    }

    public Object getAny() {
        return _Any;
    }

    /**
     * serializeBody casts this value to JAXBObject, so passing an object that does not implement
     * it makes marshalling fail with a ClassCastException.
     */
    public void setAny(Object value) {
        _Any = value;
    }

    public String getFrom() {
        return _From;
    }

    public void setFrom(String value) {
        _From = value;
    }

    public String getLang() {
        return _Lang;
    }

    /**
     * A non-null value here also makes serializeURIs declare the XML namespace, because
     * serializeAttributes then writes the attribute under that namespace.
     */
    public void setLang(String value) {
        _Lang = value;
    }

    public ClienterrorType getError() {
        return _Error;
    }

    /**
     * Whether the value implements javax.xml.bind.Element decides how all three serialize methods
     * handle it: either as a self-contained element, or as a type that serializeBody wraps in an
     * error element.
     */
    public void setError(ClienterrorType value) {
        _Error = value;
    }

    public String getTo() {
        return _To;
    }

    public void setTo(String value) {
        _To = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call creates a fresh handler bound to this instance. Parsed values land directly in
     * this object's fields, and owner() reports this object as the result.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ClientiqTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes child content in a fixed order: the wildcard child first, then the error child. A
     * null field writes nothing, so an iq with neither field set has an empty body.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        if (_Any!= null) {
            // The wildcard object writes its complete element itself, so no start or end tags are
            // emitted here.
            context.childAsBody(((JAXBObject) _Any), "Any");
        }
        if (_Error!= null) {
            // An Element-typed error carries its own tag name, so only its body call is needed
            // here. Its URIs and attributes were already written in the earlier serialize phases.
            if (_Error instanceof Element) {
                context.childAsBody(((JAXBObject)_Error), "Error");
            } else {
                // A plain error type has no tag of its own, so the jabber:client error wrapper is
                // opened here. The child's URIs, attributes and body are then written in the order
                // the serializer expects: namespace declarations, endNamespaceDecls, attributes,
                // endAttributes, content, and finally endElement.
                context.startElement("jabber:client", "error");
                context.childAsURIs(((JAXBObject)_Error), "Error");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject)_Error), "Error");
                context.endAttributes();
                context.childAsBody(((JAXBObject)_Error), "Error");
                context.endElement();
            }
        }
    }

    /**
     * Emits attributes in the order from, id, to, type, xml:lang. Each value is written between
     * startAttribute and endAttribute. A conversion failure in text is passed to
     * Util.handlePrintConversionException, so the matching endAttribute call still runs.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (_From!= null) {
            context.startAttribute("", "from");
            try {
                context.text(_From, "From");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Id!= null) {
            context.startAttribute("", "id");
            try {
                context.text(_Id, "Id");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_To!= null) {
            context.startAttribute("", "to");
            try {
                context.text(_To, "To");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // type has no null guard, so every serialized iq carries a type attribute, whatever the
        // field holds.
        context.startAttribute("", "type");
        try {
            context.text(_Type, "Type");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (_Lang!= null) {
            // xml:lang goes under the XML namespace URI, which serializeURIs declares whenever
            // _Lang is non-null, so the prefix is in place before this attribute is written.
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (_Lang instanceof String) {
                try {
                    context.text(_Lang, "Lang");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (_Lang instanceof String) {
                    try {
                        context.text(_Lang, "Lang");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "Lang", _Lang);
                }
            }
            context.endAttribute();
        }
        // An Element-typed error also joins the attribute phase, matching its childAsURIs call in
        // serializeURIs and its childAsBody call in serializeBody. A plain error type gets its
        // attributes inside the wrapper that serializeBody builds.
        if (_Error!= null) {
            if (_Error instanceof Element) {
                context.childAsAttributes(((JAXBObject)_Error), "Error");
            }
        }
    }

    /**
     * Runs before serializeAttributes so that every namespace the attributes use is declared while
     * namespace declarations are still open.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if (_Lang!= null) {
            // This is needed only when xml:lang will be written; a null _Lang leaves the namespace
            // context untouched.
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
        if (_Error!= null) {
            if (_Error instanceof Element) {
                context.childAsURIs(((JAXBObject)_Error), "Error");
            }
        }
    }

    public Class getPrimaryInterface() {
        return ClientiqType.class;
    }

    /**
     * The grammar is built on the first call and cached in schemaFragment. Every call, including
     * the first, returns a new REDocumentDeclaration over that one shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // State machine that fills this object from SAX events.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Binds the handler to the shared unmarshalling context. The string is passed to the base
         * class unchanged, and every value this handler parses is written into the enclosing
         * ClientiqTypeImpl.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------------------");
        }

        /**
         * Lets a caller start the machine at a chosen state instead of the base class's initial
         * one. For example, 19 makes the next event go straight back to the parent handler.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The framework takes this object as the unmarshalled result, so it returns the enclosing
         * instance that the eat methods fill.
         */
        public Object owner() {


            return ClientiqTypeImpl.this;
        }

        /**
         * A child start tag can arrive while attributes are still unread, so states 0 to 12 first
         * read the iq's remaining attributes from the context before the child is examined. Trace
         * for an iq with from="a", type="get" and a child in namespace "x": state 0 reads from
         * into _From and moves to 3. id and to are absent, giving 6 and then 9. type is read and
         * moves to 12. lang is absent, giving 15. "x" fails the namespace test, so spawnWildcard
         * stores the child in _Any and resumes at 16.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // Attribute names and namespace URIs throughout this handler are compared
                        // with ==, which matches only when the runtime supplies interned strings;
                        // Java interns string literals.
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            // eatAttribute removes the value from the context's attribute store
                            // and returns it. The attribute is therefore read once, and a later
                            // pass through this state finds it gone and simply moves on.
                            eatFrom(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                            continue;
                        }

                    case  3 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatId(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                            continue;
                        }

                    case  6 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatTo(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        } else {
                            state = 9;
                            continue;
                        }

                    case  9 :
                        // type is required, so unlike from, id and to there is no fallback to the
                        // next state. Without it the loop breaks and the event goes to the base
                        // class's enterElement.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatType(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        break;

                    case  12 :
                        // Unlike the earlier attributes, xml:lang is not read with eatAttribute.
                        // consumeAttribute instead feeds it through the attribute events, where
                        // states 13 and 14 validate it against two datatypes. The original start
                        // tag is then replayed on the current handler so the machine continues
                        // from the state it has reached.
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            state = 15;
                            continue;
                        }

                    case  15 :
                        // A child in the empty namespace or jabber:client is not a wildcard
                        // candidate. Control moves on to the error-element test in state 16.
                        if (("" == ___uri)||("jabber:client" == ___uri)) {
                            state = 16;
                            continue;
                        } else {
                            // spawnWildcard hands the foreign child to a separate handler that
                            // resumes this one at state 16. A null result leaves _Any unchanged.
                            Element wildcard = spawnWildcard(16, ___uri, ___local, ___qname, __atts);
                            if (wildcard!= null) {
                                ClientiqTypeImpl.this._Any = wildcard;
                            }
                            return ;
                        }

                    case  16 :
                        // A jabber:client error child is given to a ClienterrorImpl child handler,
                        // which reads the whole element and resumes this machine at state 19.
                        // Because 19 only reverts to the parent, an iq holds at most one error.
                        if (("error" == ___local)&&("jabber:client" == ___uri)) {
                            ClientiqTypeImpl.this._Error = ((ClienterrorImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorImpl.class), 19, ___uri, ___local, ___qname, __atts));
                            return ;
                        } else {
                            if (("error" == ___local)&&("jabber:client" == ___uri)) {
                                context.pushAttributes(__atts, false);
                                state = 17;
                                return ;
                            } else {
                                // Any other child means this iq has no more content of its own, so
                                // state 19 returns the element to the parent handler.
                                state = 19;
                                continue;
                            }
                        }

                    // Reached when this machine itself is inside an error element with its
                    // attributes pushed. A code or type attribute is consumed and the event
                    // replayed, as in state 12. Child elements then create a ClienterrorTypeImpl
                    // that resumes at state 18.
                    case  17 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // Every branch of this chain, including the final else, spawns the same
                        // ClienterrorTypeImpl child resuming at 18. The stanza-namespace condition
                        // names only decide which test matches, never which object is created.
                        if (("bad-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                            return ;
                        } else {
                            if (("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                return ;
                            } else {
                                if (("feature-not-implemented" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                    ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                    return ;
                                } else {
                                    if (("forbidden" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                        return ;
                                    } else {
                                        if (("gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                            ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                            return ;
                                        } else {
                                            if (("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                return ;
                                            } else {
                                                if (("item-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                    ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                    return ;
                                                } else {
                                                    if (("jid-malformed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                        return ;
                                                    } else {
                                                        if (("not-acceptable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                            ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                            return ;
                                                        } else {
                                                            if (("not-allowed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                return ;
                                                            } else {
                                                                if (("payment-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                    ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                    return ;
                                                                } else {
                                                                    if (("recipient-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                        return ;
                                                                    } else {
                                                                        if (("redirect" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                            ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                            return ;
                                                                        } else {
                                                                            if (("registration-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                return ;
                                                                            } else {
                                                                                if (("remote-server-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                    ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                    return ;
                                                                                } else {
                                                                                    if (("remote-server-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                        return ;
                                                                                    } else {
                                                                                        if (("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                            ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                            return ;
                                                                                        } else {
                                                                                            if (("service-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                return ;
                                                                                            } else {
                                                                                                if (("subscription-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                                    ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                    return ;
                                                                                                } else {
                                                                                                    if (("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                        return ;
                                                                                                    } else {
                                                                                                        if (("unexpected-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                                            ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                            return ;
                                                                                                        } else {
                                                                                                            if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                                return ;
                                                                                                            } else {
                                                                                                                if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                                                    ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                                    return ;
                                                                                                                } else {
                                                                                                                    if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                                                                                                                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                                        return ;
                                                                                                                    } else {
                                                                                                                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                                                                                                                        return ;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    case  19 :
                        // The event belongs to an element outside this iq, so control passes back
                        // to the parent handler, which receives the same start tag.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;

                }
                // States with no case here, such as the attribute-value states 1 to 14 (apart from
                // 3, 6, 9 and 12) and state 18, as well as state 9 without a type attribute, fall
                // through to the base class's enterElement.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Collapses whitespace before storing, so "  get \n" becomes "get". A failure is reported
         * through handleParseConversionException instead of being thrown directly.
         */
        private void eatType(String value)
            throws SAXException
        {
            try {
                ClientiqTypeImpl.this._Type = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the to value untouched; any exception is passed to handleParseConversionException
         * like the other eat methods.
         */
        private void eatTo(String value)
            throws SAXException
        {
            try {
                ClientiqTypeImpl.this._To = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace in the same way as eatType; for example, "a  b " is stored as "a
         * b".
         */
        private void eatId(String value)
            throws SAXException
        {
            try {
                ClientiqTypeImpl.this._Id = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the from value untouched, with spacing kept exactly as it appeared in the XML.
         */
        private void eatFrom(String value)
            throws SAXException
        {
            try {
                ClientiqTypeImpl.this._From = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles a closing tag. For an empty iq with only type="set", the end tag arrives in
         * state 0: from, id and to are absent (0, 3, 6, 9), type is read (12), lang is absent
         * (15), states 15 and 16 skip the empty content, and state 19 returns to the parent.
         * Attributes are drained here too because an iq with no children sees no other event
         * before its end tag.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatFrom(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                            continue;
                        }

                    case  3 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatId(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                            continue;
                        }

                    case  6 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatTo(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        } else {
                            state = 9;
                            continue;
                        }

                    case  9 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatType(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        break;

                    case  12 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            state = 15;
                            continue;
                        }

                    // No child appeared, so the wildcard and error checks are skipped and the
                    // machine goes straight on toward state 19.
                    case  15 :
                        state = 16;
                        continue;

                    case  16 :
                        state = 19;
                        continue;

                    case  17 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        // An error element that ends with no condition child still gets a
                        // ClienterrorTypeImpl. It is spawned from this end tag and resumes the
                        // machine at 18.
                        ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromLeaveElement((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname));
                        return ;

                    case  18 :
                        // The closing tag of the error element. popAttributes discards the
                        // attribute frame pushed when it was entered. Moving to 19 without
                        // replaying the event means the iq's own end tag is the next event, and
                        // state 19 hands it to the parent.
                        if (("error" == ___local)&&("jabber:client" == ___uri)) {
                            context.popAttributes();
                            state = 19;
                            return ;
                        }
                        break;

                    case  19 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;

                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles attributes the framework delivers as separate events, for example through
         * consumeAttribute. A matching name moves to its value state (1, 4, 7, 10 or 13), where
         * handleText stores the text. A non-matching name skips each optional attribute in turn
         * until one matches.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        } else {
                            state = 3;
                            continue;
                        }

                    case  3 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        } else {
                            state = 6;
                            continue;
                        }

                    case  6 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        } else {
                            state = 9;
                            continue;
                        }

                    case  9 :
                        // A non-type attribute here cannot be skipped, because type is required.
                        // It breaks to the base class's enterAttribute.
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        break;

                    case  12 :
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 13;
                            return ;
                        } else {
                            state = 15;
                            continue;
                        }

                    // Once xml:lang has been passed, an attribute belongs to neither a wildcard
                    // nor the error child of this iq. The machine moves through 16 to 19, and the
                    // attribute event goes to the parent.
                    case  15 :
                        state = 16;
                        continue;

                    case  16 :
                        state = 19;
                        continue;

                    // Inside an error element, every attribute, whether code, type or any other,
                    // starts the same ClienterrorTypeImpl child, which resumes this machine at 18.
                    case  17 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname));
                            return ;
                        } else {
                            if (("type" == ___local)&&("" == ___uri)) {
                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname));
                                return ;
                            } else {
                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname));
                                return ;
                            }
                        }

                    case  19 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;

                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 2, 5, 8, 11 and 14 are the states after a value was read. Each one accepts only
         * the end of its own attribute and moves to the next attribute's check (3, 6, 9, 12 or
         * 15). The other states read pending attributes the same way enterElement does.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatFrom(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                            continue;
                        }

                    case  2 :
                        // Closes the from attribute whose text state 1 stored. A mismatched name
                        // breaks to the base class's leaveAttribute.
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;

                    case  3 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatId(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        } else {
                            state = 6;
                            continue;
                        }

                    case  5 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;

                    case  6 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatTo(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        } else {
                            state = 9;
                            continue;
                        }

                    case  8 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;

                    case  9 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatType(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        break;

                    // After type has been read, the machine advances to 12, the last attribute
                    // check.
                    case  11 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;

                    case  12 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            state = 15;
                            continue;
                        }

                    // This state is reached only when handleText accepted the lang value under one
                    // of the two datatypes. A rejected value leaves the machine in 13, which has
                    // no case here, so the event goes to the base class.
                    case  14 :
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 15;
                            return ;
                        }
                        break;

                    case  15 :
                        state = 16;
                        continue;

                    case  16 :
                        state = 19;
                        continue;

                    case  17 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                                return ;
                            } else {
                                ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromLeaveAttribute((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, ___uri, ___local, ___qname));
                                return ;
                            }
                        }

                    case  19 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;

                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in states 1, 4, 7 and 10 is an attribute value, which is stored through the
         * matching eat method before moving to the state that waits for the attribute's end. Any
         * RuntimeException raised while handling the text is passed with the text to
         * handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "from");
                            if (attIdx >= 0) {
                                eatFrom(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            } else {
                                state = 3;
                                continue;
                            }

                        case  1 :
                            eatFrom(value);
                            state = 2;
                            return ;

                        case  3 :
                            attIdx = context.getAttribute("", "id");
                            if (attIdx >= 0) {
                                eatId(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            } else {
                                state = 6;
                                continue;
                            }

                        case  4 :
                            eatId(value);
                            state = 5;
                            return ;

                        case  6 :
                            attIdx = context.getAttribute("", "to");
                            if (attIdx >= 0) {
                                eatTo(context.eatAttribute(attIdx));
                                state = 9;
                                continue;
                            } else {
                                state = 9;
                                continue;
                            }

                        case  7 :
                            eatTo(value);
                            state = 8;
                            return ;

                        case  9 :
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                eatType(context.eatAttribute(attIdx));
                                state = 12;
                                continue;
                            }
                            // Without a type attribute the text is dropped and the state does not
                            // change; the base class is not called here, unlike the element
                            // handlers.
                            return ;

                        case  10 :
                            eatType(value);
                            state = 11;
                            return ;

                        case  12 :
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                state = 15;
                                continue;
                            }

                        case  13 :
                            // Tries the language datatype first, then the plain string datatype.
                            // For example, "en-US" passes the first and is stored collapsed, while
                            // "x y" fails it because a language tag cannot contain a space, so it
                            // is stored verbatim. A value rejected by both returns with the state
                            // still at 13.
                            if (langPatternType.isValid(value, null)) {
                                eatLang(value);
                                state = 14;
                                return ;
                            } else {
                                if (langAltType.isValid(value, null)) {
                                    eatLangValue(value);
                                    state = 14;
                                    return ;
                                } else {
                                    return ;
                                }
                            }

                        case  15 :
                            state = 16;
                            continue;

                        // Text after the attributes belongs to no field of this iq, so the machine
                        // moves through 19 and the parent receives the text.
                        case  16 :
                            state = 19;
                            continue;

                        case  17 :
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                attIdx = context.getAttribute("", "type");
                                if (attIdx >= 0) {
                                    context.consumeAttribute(attIdx);
                                    context.getCurrentHandler().text(value);
                                    return ;
                                } else {
                                    // Text directly inside an error element with no pending code
                                    // or type attribute starts a ClienterrorTypeImpl child, which
                                    // resumes this machine at 18.
                                    ClientiqTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromText((net.rim.protocol.jabber.impl.ClienterrorTypeImpl.class), 18, value));
                                    return ;
                                }
                            }

                        case  19 :
                            revertToParentFromText(value);
                            return ;

                    }
                    // Any state without a case here, such as 18, leaves the loop, and the text is
                    // ignored.
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Used only when the value passed the language datatype; it stores the value
         * whitespace-collapsed.
         */
        private void eatLang(String value)
            throws SAXException
        {
            try {
                ClientiqTypeImpl.this._Lang = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Used only when the value passed the string datatype alone; it stores the value exactly
         * as given.
         */
        private void eatLangValue(String value)
            throws SAXException
        {
            try {
                ClientiqTypeImpl.this._Lang = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
