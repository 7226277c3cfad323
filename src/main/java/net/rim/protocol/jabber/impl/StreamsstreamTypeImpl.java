/*
 * Holds the data of an XMPP stream root element and converts it to and from XML. The data covers
 * the from, id, to, version and xml:lang attributes, an optional features child, any number of TLS
 * and SASL elements kept as raw DOM trees, any number of message, presence and iq stanzas, and an
 * optional stream error. Marshalling runs through three passes, serializeURIs, serializeAttributes
 * and serializeBody, and each pass walks the same children in the same order. Unmarshalling runs
 * through the inner Unmarshaller, a numbered state machine fed with parse events; it writes
 * straight into the outer object's fields and fills the three lists lazily. The element order it
 * accepts is fixed: attributes, then features, TLS, SASL, stanzas and error.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.unmarshaller.DOMScanner;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.Element;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.protocol.jabber.FeaturesType;
import net.rim.protocol.jabber.StreamserrorType;
import net.rim.protocol.jabber.StreamsstreamType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.ContentHandlerAdaptor;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.W3CDOMUnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One instance carries one stream's values. The inner Unmarshaller and the three serialize methods
 * all read and write the same protected fields, so a change to a field's type or meaning has to be
 * carried through all of them.
 */
public class StreamsstreamTypeImpl implements StreamsstreamType, JAXBObject , UnmarshallableObject , XMLSerializable , ValidatableObject 
{

    /**
     * The from attribute, stored exactly as parsed with no whitespace processing; null means the
     * attribute is absent and is not written.
     */
    protected String _From;
    /**
     * Ordered stanza list; the unmarshaller adds ClientmessageImpl, ClientpresenceImpl or
     * ClientiqImpl children in document order. It stays null until the first accessor call, and
     * every serialize pass treats null as an empty list.
     */
    protected ListImpl _MessageOrPresenceOrIq;
    /**
     * SASL elements kept as org.w3c.dom.Element trees; serializeBody casts each entry to that
     * type, so any other object in the list fails with ClassCastException during marshalling.
     */
    protected ListImpl _Sasl;
    /**
     * Parsed from the version attribute after whitespace collapsing and printed back with
     * DatatypeConverter.printDecimal, so " 1.0 " is read as 1.0 and written as "1.0".
     */
    protected BigDecimal _Version;
    /**
     * Value of the xml:lang attribute. When set, it also makes serializeURIs declare the XML
     * namespace.
     */
    protected String _Lang;
    /**
     * Optional stream error child. The unmarshaller may store either a StreamserrorImpl or a
     * StreamserrorTypeImpl here, and serialization changes depending on whether the object
     * implements Element.
     */
    protected StreamserrorType _Error;
    protected String _To;
    /**
     * TLS elements kept as DOM trees, under the same rule as the SASL list: each entry must be an
     * org.w3c.dom.Element or marshalling fails on the cast.
     */
    protected ListImpl _Tls;
    /**
     * The id attribute; unlike from and to, its parsed value has runs of whitespace collapsed.
     */
    protected String _Id;
    /**
     * Optional features child, filled with a StreamsfeaturesImpl or a FeaturesTypeImpl by the
     * unmarshaller. serializeBody wraps it in a streams features tag only when the object does not
     * implement Element.
     */
    protected FeaturesType _Features;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Checks xml:lang text in state 13 first; a value it accepts is stored with whitespace
     * collapsed.
     */
    private static final Datatype langDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("language");
    /**
     * Fallback check for xml:lang text that the language datatype rejects; a value accepted here
     * is stored verbatim.
     */
    private static final Datatype altLangDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("string", "");
    /**
     * Schema grammar for validation, built on the first createRawValidator call and then shared by
     * every instance of the class.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return StreamsstreamType.class;
    }

    /**
     * Gets the value of the from property.
     * 
     */
    public String getFrom() {
        return _From;
    }

    /**
     * Sets the value of the from property.
     * 
     */
    public void setFrom(String value) {
        _From = value;
    }

    /**
     * Creates the backing list on first use, so getMessageOrPresenceOrIq never returns null. Both
     * the unmarshaller and client code append through this method.
     */
    protected ListImpl _getMessageOrPresenceOrIq() {
        if (_MessageOrPresenceOrIq == null) {
            _MessageOrPresenceOrIq = new ListImpl(new ArrayList());
        }
        return _MessageOrPresenceOrIq;
    }

    /**
     * Gets the value of the MessageOrPresenceOrIq property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the MessageOrPresenceOrIq property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMessageOrPresenceOrIq().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClientmessageImpl}
     * {@link ClientpresenceImpl}
     * {@link ClientiqImpl}
     * 
     */
    public List getMessageOrPresenceOrIq() {
        // Returns the same live ListImpl on every call, so additions made by a caller are
        // marshalled with the object.
        return this._getMessageOrPresenceOrIq();
    }

    /**
     * Lazily creates the SASL list; the unmarshaller calls this in states 17 and 18 to append each
     * DOM element it builds.
     */
    protected ListImpl _getSasl() {
        if (_Sasl == null) {
            _Sasl = new ListImpl(new ArrayList());
        }
        return _Sasl;
    }

    /**
     * Gets the value of the Sasl property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the Sasl property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSasl().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link org.w3c.dom.Element}
     * 
     */
    public List getSasl() {
        // Same live-list contract as the stanza list: the object read by the serializers is
        // exactly the one returned here.
        return this._getSasl();
    }

    /**
     * Gets the value of the version property.
     * 
     */
    public BigDecimal getVersion() {
        return _Version;
    }

    /**
     * Sets the value of the version property.
     * 
     */
    public void setVersion(BigDecimal value) {
        _Version = value;
    }

    /**
     * Gets the value of the lang property.
     * 
     */
    public String getLang() {
        return _Lang;
    }

    /**
     * Sets the value of the lang property.
     * 
     */
    public void setLang(String value) {
        _Lang = value;
    }

    /**
     * Gets the value of the error property.
     * 
     */
    public StreamserrorType getError() {
        return _Error;
    }

    /**
     * Sets the value of the error property.
     * 
     */
    public void setError(StreamserrorType value) {
        _Error = value;
    }

    /**
     * Gets the value of the to property.
     * 
     */
    public String getTo() {
        return _To;
    }

    /**
     * Sets the value of the to property.
     * 
     */
    public void setTo(String value) {
        _To = value;
    }

    /**
     * Lazily creates the TLS list; the unmarshaller appends to it in states 16 and 17.
     */
    protected ListImpl _getTls() {
        if (_Tls == null) {
            _Tls = new ListImpl(new ArrayList());
        }
        return _Tls;
    }

    /**
     * Gets the value of the Tls property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the Tls property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTls().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link org.w3c.dom.Element}
     * 
     */
    public List getTls() {
        // Returns the live TLS list; its entries are replayed verbatim as XML by serializeBody.
        return this._getTls();
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public String getId() {
        return _Id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(String value) {
        _Id = value;
    }

    /**
     * Gets the value of the features property.
     * 
     */
    public FeaturesType getFeatures() {
        return _Features;
    }

    /**
     * Sets the value of the features property.
     * 
     */
    public void setFeatures(FeaturesType value) {
        _Features = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so parsed values are written into
     * this object's fields rather than into a copy.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the child content in the fixed order features, TLS, SASL, stanzas, error. That order
     * has to match the unmarshaller's states 15 to 20, or output from this method would not parse
     * back. List sizes are read up front, and a null list counts as size 0.
     */
    public void serializeBody(XMLSerializer out)
        throws SAXException
    {
        int idx = 0;
        int len;
        if (_MessageOrPresenceOrIq == null) {
            len = 0;
        } else {
            len = _MessageOrPresenceOrIq.size();
        }
        int idx2 = 0;
        int len2;
        if (_Sasl == null) {
            len2 = 0;
        } else {
            len2 = _Sasl.size();
        }
        int idx3 = 0;
        int len3;
        if (_Tls == null) {
            len3 = 0;
        } else {
            len3 = _Tls.size();
        }
        // An Element child writes its own tag, so only its body is asked for. Otherwise this
        // method opens the streams features tag itself and calls the child for namespaces,
        // attributes and body, closing each phase with endNamespaceDecls and endAttributes in that
        // order.
        if (_Features!= null) {
            if (_Features instanceof Element) {
                out.childAsBody(((JAXBObject) _Features), "Features");
            } else {
                out.startElement("http://etherx.jabber.org/streams", "features");
                out.childAsURIs(((JAXBObject) _Features), "Features");
                out.endNamespaceDecls();
                out.childAsAttributes(((JAXBObject) _Features), "Features");
                out.endAttributes();
                out.childAsBody(((JAXBObject) _Features), "Features");
                out.endElement();
            }
        }
        // Each TLS DOM tree is replayed as SAX events into the serializer through a new DOMScanner
        // and a ContentHandlerAdaptor wrapping out, so the element is copied as it stands,
        // including its own tag.
        for (; idx3 != len3; idx3 += 1) {
            new DOMScanner().parse((org.w3c.dom.Element) _Tls.get(idx3), new ContentHandlerAdaptor(out));
        }
        // SASL elements are replayed the same way as TLS, and only after all TLS elements, which
        // keeps the order the unmarshaller's states 17 and 18 accept.
        for (; idx2 != len2; idx2 += 1) {
            new DOMScanner().parse((org.w3c.dom.Element) _Sasl.get(idx2), new ContentHandlerAdaptor(out));
        }
        // No enclosing tag is opened here, so each stanza's whole element output rests on its own
        // childAsBody handling. Entries must implement JAXBObject or the cast fails.
        for (; idx != len; idx += 1) {
            out.childAsBody(((JAXBObject) _MessageOrPresenceOrIq.get(idx)), "MessageOrPresenceOrIq");
        }
        // Same wrapping rule as features: a StreamserrorType that is not an Element gets a streams
        // error tag built around its namespaces, attributes and body.
        if (_Error!= null) {
            if (_Error instanceof Element) {
                out.childAsBody(((JAXBObject) _Error), "Error");
            } else {
                out.startElement("http://etherx.jabber.org/streams", "error");
                out.childAsURIs(((JAXBObject) _Error), "Error");
                out.endNamespaceDecls();
                out.childAsAttributes(((JAXBObject) _Error), "Error");
                out.endAttributes();
                out.childAsBody(((JAXBObject) _Error), "Error");
                out.endElement();
            }
        }
    }

    /**
     * Writes the stream's own attributes: from, id, to and version in no namespace, then lang in
     * the XML namespace. Each is written only when non-null. A conversion failure goes to
     * Util.handlePrintConversionException, and endAttribute is still called, so the serializer's
     * start and end calls stay paired.
     */
    public void serializeAttributes(XMLSerializer out)
        throws SAXException
    {
        int idx = 0;
        int len;
        if (_MessageOrPresenceOrIq == null) {
            len = 0;
        } else {
            len = _MessageOrPresenceOrIq.size();
        }
        int idx2 = 0;
        int len2;
        if (_Sasl == null) {
            len2 = 0;
        } else {
            len2 = _Sasl.size();
        }
        int idx3 = 0;
        int len3;
        if (_Tls == null) {
            len3 = 0;
        } else {
            len3 = _Tls.size();
        }
        if (_From!= null) {
            out.startAttribute("", "from");
            try {
                out.text(_From, "From");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, out);
            }
            out.endAttribute();
        }
        if (_Id!= null) {
            out.startAttribute("", "id");
            try {
                out.text(_Id, "Id");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, out);
            }
            out.endAttribute();
        }
        if (_To!= null) {
            out.startAttribute("", "to");
            try {
                out.text(_To, "To");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, out);
            }
            out.endAttribute();
        }
        // BigDecimal is turned into its text form here; for example, a value built from "1.00"
        // prints as "1.00", because printDecimal keeps the scale.
        if (_Version!= null) {
            out.startAttribute("", "version");
            try {
                out.text(DatatypeConverter.printDecimal(_Version), "Version");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, out);
            }
            out.endAttribute();
        }
        if (_Lang!= null) {
            // The lang attribute goes into the XML namespace, which serializeURIs declares
            // whenever _Lang is non-null, so the two checks must stay in step.
            out.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (_Lang instanceof String) {
                try {
                    out.text(_Lang, "Lang");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, out);
                }
            } else {
                if (_Lang instanceof String) {
                    try {
                        out.text(_Lang, "Lang");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, out);
                    }
                } else {
                    Util.handleTypeMismatchError(out, this, "Lang", _Lang);
                }
            }
            out.endAttribute();
        }
        // Only an Element-typed features child is asked for attributes in this pass; a non-Element
        // child gets its attributes written inside the tag that serializeBody opens for it.
        if ((_Features!= null)&&(_Features instanceof Element)) {
            out.childAsAttributes(((JAXBObject) _Features), "Features");
        }
        for (; idx3 != len3; idx3 += 1) {
            ;
        }
        for (; idx2 != len2; idx2 += 1) {
            ;
        }
        // Every stanza is asked for attributes regardless of type, the same way serializeBody and
        // serializeURIs treat the stanza list.
        for (; idx != len; idx += 1) {
            out.childAsAttributes(((JAXBObject) _MessageOrPresenceOrIq.get(idx)), "MessageOrPresenceOrIq");
        }
        // Same Element-only rule as the features child above.
        if ((_Error!= null)&&(_Error instanceof Element)) {
            out.childAsAttributes(((JAXBObject) _Error), "Error");
        }
    }

    /**
     * Namespace pass: it declares what the attributes and children need before any tag is closed
     * for declarations. Only the XML namespace for lang is declared directly; the other namespaces
     * are declared by the children.
     */
    public void serializeURIs(XMLSerializer out)
        throws SAXException
    {
        int idx = 0;
        int len;
        if (_MessageOrPresenceOrIq == null) {
            len = 0;
        } else {
            len = _MessageOrPresenceOrIq.size();
        }
        int idx2 = 0;
        int len2;
        if (_Sasl == null) {
            len2 = 0;
        } else {
            len2 = _Sasl.size();
        }
        int idx3 = 0;
        int len3;
        if (_Tls == null) {
            len3 = 0;
        } else {
            len3 = _Tls.size();
        }
        if (_Lang!= null) {
            // The XML namespace is declared with a null prefix and true as the third argument,
            // once for the lang attribute that serializeAttributes writes.
            out.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
        // Element-typed children contribute their namespaces here. Non-Element ones do so inside
        // serializeBody, between startElement and endNamespaceDecls.
        if ((_Features!= null)&&(_Features instanceof Element)) {
            out.childAsURIs(((JAXBObject) _Features), "Features");
        }
        for (; idx3 != len3; idx3 += 1) {
            ;
        }
        for (; idx2 != len2; idx2 += 1) {
            ;
        }
        for (; idx != len; idx += 1) {
            out.childAsURIs(((JAXBObject) _MessageOrPresenceOrIq.get(idx)), "MessageOrPresenceOrIq");
        }
        if ((_Error!= null)&&(_Error instanceof Element)) {
            out.childAsURIs(((JAXBObject) _Error), "Error");
        }
    }

    /**
     * Reports the public interface this object stands for, as the runtime's JAXBObject contract
     * asks.
     */
    public Class getPrimaryInterface() {
        return StreamsstreamType.class;
    }

    /**
     * Builds the grammar once into the static schemaFragment, then wraps it in a new
     * REDocumentDeclaration on each call, so validators are not shared while the grammar is.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine that rebuilds the outer object from parse events. States 0, 3, 6, 9 and 12
     * look for the from, id, to, version and lang attributes. States 1, 4, 7, 10 and 13 wait for
     * an attribute's text, and states 2, 5, 8, 11 and 14 wait for its end. States 15 to 19 accept
     * children in order, and state 20 hands control back to the parent. States 21 to 24 cover
     * content nested inside the error and features elements.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Binds the handler to the parse context. The outer StreamsstreamTypeImpl is the object
         * being filled.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the start; the state is set
         * after the public constructor runs.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The outer instance is reported as the object this handler produces.
         */
        public Object owner() {
            return StreamsstreamTypeImpl.this;
        }

        /**
         * Each case either consumes the event and returns, or moves state forward and continues so
         * the same event is tried at the next state; that is how optional parts are skipped. For
         * example, with no attributes and a first child message in jabber:client, the state goes
         * 0, 3, 6, 9, 12, 15, 16, 17 and 18, where the message is matched and a ClientmessageImpl
         * child is spawned with return state 19.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            UnmarshallingEventHandler child;
            org.w3c.dom.Element elem;
            while (true) {
                switch (state) {
                    case  0:
                        // Attributes are taken from the context's current attribute set when the
                        // first child event arrives. eatAttribute removes the entry, so a later
                        // lookup for the same name finds nothing.
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatFrom(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatId(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6:
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatTo(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9:
                        attIdx = context.getAttribute("", "version");
                        if (attIdx >= 0) {
                            eatVersion(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  12:
                        // Unlike the other four, lang is routed through the attribute events:
                        // enterAttribute moves to 13, handleText checks and stores the value, and
                        // leaveAttribute moves to 15. After that, the same start-element event is
                        // delivered again to whatever handler is current.
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 15;
                        continue;
                    case  15:
                        // Names are compared with ==, so this relies on the context passing
                        // interned strings; an equal but non-interned string would not match. A
                        // features child is parsed by a spawned StreamsfeaturesImpl that resumes
                        // this handler at state 16.
                        if ((("features" == ___local)&&("http://etherx.jabber.org/streams" == ___uri))) {
                            _Features = ((StreamsfeaturesImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamsfeaturesImpl.class), 16, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("features" == ___local)&&("http://etherx.jabber.org/streams" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 23;
                            return ;
                        }
                        // Without a features element, the TLS slot is tried next with the same
                        // event.
                        state = 16;
                        continue;
                    case  16:
                        // wildcard content is kept as a DOM element
                        if (("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                            // Any element in the TLS namespace is accepted whatever its local
                            // name. A DOM-building handler is pushed with resume state 17 and
                            // given the start tag, and the element it reports is appended to the
                            // TLS list. If the handler cannot be built, handleGenericException is
                            // called, elem stays null and nothing is added.
                            elem = null;
                            try {
                                child = new W3CDOMUnmarshallingEventHandler(context);
                                context.pushContentHandler(child, 17);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                                elem = ((W3CDOMUnmarshallingEventHandler) child).getOwner();
                            } catch (ParserConfigurationException e) {
                                handleGenericException(e);
                            }
                            if (elem!= null) {
                                _getTls().add(elem);
                            }
                            return ;
                        }
                        state = 17;
                        continue;
                    // State 17 accepts more TLS elements, staying at 17, or the first SASL
                    // element, moving to 18. A TLS element after a SASL one matches nothing at 18
                    // or 19, reaches 20, and is handed to the parent.
                    case  17:
                        if (("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                            elem = null;
                            try {
                                child = new W3CDOMUnmarshallingEventHandler(context);
                                context.pushContentHandler(child, 17);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                                elem = ((W3CDOMUnmarshallingEventHandler) child).getOwner();
                            } catch (ParserConfigurationException e) {
                                handleGenericException(e);
                            }
                            if (elem!= null) {
                                _getTls().add(elem);
                            }
                            return ;
                        }
                        // SASL elements are captured as DOM trees the same way as TLS, with resume
                        // state 18 so that further SASL elements are still accepted.
                        if (("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            elem = null;
                            try {
                                child = new W3CDOMUnmarshallingEventHandler(context);
                                context.pushContentHandler(child, 18);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                                elem = ((W3CDOMUnmarshallingEventHandler) child).getOwner();
                            } catch (ParserConfigurationException e) {
                                handleGenericException(e);
                            }
                            if (elem!= null) {
                                _getSasl().add(elem);
                            }
                            return ;
                        }
                        state = 18;
                        continue;
                    case  18:
                        if (("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            elem = null;
                            try {
                                child = new W3CDOMUnmarshallingEventHandler(context);
                                context.pushContentHandler(child, 18);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                                elem = ((W3CDOMUnmarshallingEventHandler) child).getOwner();
                            } catch (ParserConfigurationException e) {
                                handleGenericException(e);
                            }
                            if (elem!= null) {
                                _getSasl().add(elem);
                            }
                            return ;
                        }
                        // Stanzas spawn a child that resumes at 19, so message, presence and iq
                        // may repeat in any mix. Each one is added to the list when its start tag
                        // arrives.
                        if ((("message" == ___local)&&("jabber:client" == ___uri))) {
                            _getMessageOrPresenceOrIq().add(((ClientmessageImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClientmessageImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("presence" == ___local)&&("jabber:client" == ___uri))) {
                            _getMessageOrPresenceOrIq().add(((ClientpresenceImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClientpresenceImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("iq" == ___local)&&("jabber:client" == ___uri))) {
                            _getMessageOrPresenceOrIq().add(((ClientiqImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClientiqImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        state = 19;
                        continue;
                    case  19:
                        if ((("message" == ___local)&&("jabber:client" == ___uri))) {
                            _getMessageOrPresenceOrIq().add(((ClientmessageImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClientmessageImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("presence" == ___local)&&("jabber:client" == ___uri))) {
                            _getMessageOrPresenceOrIq().add(((ClientpresenceImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClientpresenceImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("iq" == ___local)&&("jabber:client" == ___uri))) {
                            _getMessageOrPresenceOrIq().add(((ClientiqImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.ClientiqImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // A streams error child is parsed by StreamserrorImpl with resume state
                        // 20, so at most one error is taken and nothing after it is accepted as
                        // content.
                        if ((("error" == ___local)&&("http://etherx.jabber.org/streams" == ___uri))) {
                            _Error = ((StreamserrorImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorImpl.class), 20, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("error" == ___local)&&("http://etherx.jabber.org/streams" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 21;
                            return ;
                        }
                        state = 20;
                        continue;
                    case  20:
                        // Content is finished; the event belongs to the enclosing element, so it
                        // is passed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  21:
                        // In state 21, each of the listed condition names in the xmpp-streams
                        // namespace creates a StreamserrorTypeImpl child that resumes at 22. Any
                        // other name breaks out to the base class's enterElement.
                        if ((("bad-format" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("bad-namespace-prefix" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("connection-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("host-gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("host-unknown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("improper-addressing" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("invalid-from" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("invalid-id" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("invalid-namespace" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("invalid-xml" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("policy-violation" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("remote-connection-failed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("restricted-xml" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("see-other-host" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("system-shutdown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("unsupported-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("unsupported-stanza-type" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("unsupported-version" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("xml-not-well-formed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            _Error = ((StreamserrorTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StreamserrorTypeImpl.class), 22, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  23:
                        // In state 23, a FeaturesTypeImpl child is spawned for whatever start tag
                        // arrives, resuming at 24 where the closing features tag is expected.
                        _Features = ((FeaturesTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.FeaturesTypeImpl.class), 24, ___uri, ___local, ___qname, __atts));
                        return ;
                    default:
                        break;
                }
                // Any event no case consumed goes to the base handler, which receives the same
                // arguments unchanged.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Whitespace is collapsed before parsing, so " 1.0 " gives 1.0. A parse failure goes to
         * handleParseConversionException and leaves _Version as it was.
         */
        private void eatVersion(String s)
            throws SAXException
        {
            try {
                _Version = DatatypeConverter.parseDecimal(WhiteSpaceProcessor.collapse(s));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The to value is stored verbatim, with no whitespace processing.
         */
        private void eatTo(String s)
            throws SAXException
        {
            try {
                _To = s;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The from value is stored verbatim, the same as to.
         */
        private void eatFrom(String s)
            throws SAXException
        {
            try {
                _From = s;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Runs of whitespace are collapsed and ends trimmed, so "  ab  cd " is stored as "ab cd".
         */
        private void eatId(String s)
            throws SAXException
        {
            try {
                _Id = WhiteSpaceProcessor.collapse(s);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Repeats the attribute walk of enterElement so an empty stream element still records its
         * attributes. For example, for an element with only from="x" and no children, state 0 eats
         * from, the state steps through 3, 6, 9, 12 and 15 to 19, reaches 20, and the end tag goes
         * to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatFrom(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatId(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6:
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatTo(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9:
                        attIdx = context.getAttribute("", "version");
                        if (attIdx >= 0) {
                            eatVersion(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  12:
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // The end-tag event is replayed to the current handler after the lang
                            // attribute events have moved the state on.
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 15;
                        continue;
                    // No child content is required, so an end tag in any content state walks
                    // forward to 20.
                    case  15:
                        state = 16;
                        continue;
                    case  16:
                        state = 17;
                        continue;
                    case  17:
                        state = 18;
                        continue;
                    case  18:
                        state = 19;
                        continue;
                    case  19:
                        state = 20;
                        continue;
                    case  20:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // Closing a streams error tag in state 22 restores the attribute set saved
                    // when that content began and moves to 20, after which no more content is
                    // accepted.
                    case  22:
                        if ((("error" == ___local)&&("http://etherx.jabber.org/streams" == ___uri))) {
                            context.popAttributes();
                            state = 20;
                            return ;
                        }
                        break;
                    case  23:
                        // An end tag in state 23 still spawns a FeaturesTypeImpl so that empty
                        // features content produces an object.
                        _Features = ((FeaturesTypeImpl) spawnChildFromLeaveElement((net.rim.protocol.jabber.impl.FeaturesTypeImpl.class), 24, ___uri, ___local, ___qname));
                        return ;
                    case  24:
                        // The closing features tag restores the saved attributes and returns to
                        // state 16, so TLS elements are tried next.
                        if ((("features" == ___local)&&("http://etherx.jabber.org/streams" == ___uri))) {
                            context.popAttributes();
                            state = 16;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Attribute start events are matched against the fixed attribute order. A match moves to
         * that attribute's text state; a mismatch skips forward. For example, a to attribute at
         * state 0 passes 3 and 6 and moves to 7. A later from attribute at state 9 matches
         * nothing, reaches 20, and is handed to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        if ((("from" == ___local)&&("" == ___uri))) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3:
                        if ((("id" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6:
                        if ((("to" == ___local)&&("" == ___uri))) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9:
                        if ((("version" == ___local)&&("" == ___uri))) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12:
                        // Only lang in the XML namespace is accepted here; the other attribute
                        // names are compared against the empty namespace.
                        if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case  15:
                        state = 16;
                        continue;
                    case  16:
                        state = 17;
                        continue;
                    case  17:
                        state = 18;
                        continue;
                    case  18:
                        state = 19;
                        continue;
                    case  19:
                        state = 20;
                        continue;
                    case  20:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  23:
                        // In state 23, an attribute event also spawns the FeaturesTypeImpl child,
                        // so the child can read that attribute.
                        _Features = ((FeaturesTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.FeaturesTypeImpl.class), 24, ___uri, ___local, ___qname));
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * The after-text states 2, 5, 8, 11 and 14 close their attribute when the names match and
         * move to the next attribute slot. A mismatched end breaks out to the base handler. The 0,
         * 3, 6, 9 and 12 cases repeat the eat-from-context steps used by the other events.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatFrom(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2:
                        if ((("from" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3:
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatId(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  5:
                        if ((("id" == ___local)&&("" == ___uri))) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6:
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatTo(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  8:
                        if ((("to" == ___local)&&("" == ___uri))) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  9:
                        attIdx = context.getAttribute("", "version");
                        if (attIdx >= 0) {
                            eatVersion(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  11:
                        if ((("version" == ___local)&&("" == ___uri))) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  12:
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // Same replay as in enterElement: once the lang attribute has been
                            // consumed, the current handler gets this end-attribute event.
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 15;
                        continue;
                    case  14:
                        if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                            state = 15;
                            return ;
                        }
                        break;
                    case  15:
                        state = 16;
                        continue;
                    case  16:
                        state = 17;
                        continue;
                    case  17:
                        state = 18;
                        continue;
                    case  18:
                        state = 19;
                        continue;
                    case  19:
                        state = 20;
                        continue;
                    case  20:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  23:
                        _Features = ((FeaturesTypeImpl) spawnChildFromLeaveAttribute((net.rim.protocol.jabber.impl.FeaturesTypeImpl.class), 24, ___uri, ___local, ___qname));
                        return ;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in states 1, 4, 7 and 10 is an attribute value; it is stored and the state moves to
         * the matching after-text state. Text in states 15 to 19 walks to 20 and goes to the
         * parent. In states with no case, text is ignored. A RuntimeException raised here is
         * passed to handleUnexpectedTextException with the text.
         */
        public void handleText(String s)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  0:
                            attIdx = context.getAttribute("", "from");
                            if (attIdx >= 0) {
                                eatFrom(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1:
                            eatFrom(s);
                            state = 2;
                            return ;
                        case  3:
                            attIdx = context.getAttribute("", "id");
                            if (attIdx >= 0) {
                                eatId(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  4:
                            eatId(s);
                            state = 5;
                            return ;
                        case  6:
                            attIdx = context.getAttribute("", "to");
                            if (attIdx >= 0) {
                                eatTo(context.eatAttribute(attIdx));
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case  7:
                            eatTo(s);
                            state = 8;
                            return ;
                        case  9:
                            attIdx = context.getAttribute("", "version");
                            if (attIdx >= 0) {
                                eatVersion(context.eatAttribute(attIdx));
                                state = 12;
                                continue;
                            }
                            state = 12;
                            continue;
                        case  10:
                            eatVersion(s);
                            state = 11;
                            return ;
                        case  12:
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(s);
                                return ;
                            }
                            state = 15;
                            continue;
                        case  13:
                            // For example, "en" passes the language check and is stored collapsed.
                            // Text that fails the language check but passes the string check is
                            // stored raw. If both checks fail, the method returns with the state
                            // still 13, so the following attribute-end event falls to the base
                            // handler.
                            if (langDatatype.isValid(s, null)) {
                                eatCollapsedLang(s);
                                state = 14;
                                return ;
                            }
                            if (altLangDatatype.isValid(s, null)) {
                                eatLang(s);
                                state = 14;
                                return ;
                            }
                            return ;
                        case  15:
                            state = 16;
                            continue;
                        case  16:
                            state = 17;
                            continue;
                        case  17:
                            state = 18;
                            continue;
                        case  18:
                            state = 19;
                            continue;
                        case  19:
                            state = 20;
                            continue;
                        case  20:
                            revertToParentFromText(s);
                            return ;
                        case  23:
                            // In state 23, text content also spawns the FeaturesTypeImpl child,
                            // which resumes this handler at 24.
                            _Features = ((FeaturesTypeImpl) spawnChildFromText((net.rim.protocol.jabber.impl.FeaturesTypeImpl.class), 24, s));
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(s, e);
            }
        }

        /**
         * Stores the collapsed form of a value that the language datatype accepted.
         */
        private void eatCollapsedLang(String s)
            throws SAXException
        {
            try {
                _Lang = WhiteSpaceProcessor.collapse(s);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores a lang value that only passed the string check, exactly as received.
         */
        private void eatLang(String s)
            throws SAXException
        {
            try {
                _Lang = s;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
