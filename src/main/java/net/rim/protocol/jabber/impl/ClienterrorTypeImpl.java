/*
 * Holds one XMPP client error (a numeric code, a type string, one string per defined stanza error
 * condition and an optional text child) and converts it to and from XML through the jaxbruntime
 * event interfaces. To read XML, createUnmarshaller returns the inner Unmarshaller, an integer
 * state machine that writes straight into the outer object's fields. It reads the code attribute,
 * then the type attribute, then at most one condition element in the
 * urn:ietf:params:xml:ns:xmpp-stanzas namespace, then an optional text element. To write XML,
 * serializeAttributes emits code and type, serializeBody emits the one non-null condition plus the
 * text, and serializeURIs only forwards to the text child.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.ClienterrorType;
import net.rim.protocol.jabber.StanzastextType;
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

/**
 * Besides the ClienterrorType accessors, the class implements the runtime hooks for unmarshalling
 * (createUnmarshaller), serializing (serializeBody, serializeAttributes, serializeURIs) and
 * validation (createRawValidator, getPrimaryInterface). All of them read or write the protected
 * fields below directly, so a handler and the serializer see whatever a setter last stored.
 */
public class ClienterrorTypeImpl implements ClienterrorType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Unqualified "type" attribute. When read it has its whitespace collapsed, so "  cancel " is
     * stored as "cancel". When null, serializeAttributes writes no type attribute at all.
     */
    protected String _Type;
    /**
     * This and the other String fields named after stanza error conditions each hold the text
     * content of one condition element, stored exactly as received. A null value means that
     * element is absent. serializeBody writes a condition element only when exactly one of these
     * fields is non-null.
     */
    protected String _NotAuthorized;
    protected String _JidMalformed;
    protected String _SubscriptionRequired;
    protected String _InternalServerError;
    protected String _RemoteServerNotFound;
    protected String _ServiceUnavailable;
    /**
     * Optional text child. It is filled by a spawned StanzastextImpl or StanzastextTypeImpl
     * handler during unmarshalling. serializeBody casts it to JAXBObject, so any value set here
     * must also implement that interface.
     */
    protected StanzastextType _Text;
    protected String _Gone;
    protected String _BadRequest;
    protected String _Forbidden;
    protected String _RegistrationRequired;
    protected String _FeatureNotImplemented;
    /**
     * Unqualified "code" attribute, parsed as an xsd:integer, so it is not bounded to int range.
     * For example, the attribute value " 404 " is collapsed to "404" and stored as BigInteger 404.
     * When null, no code attribute is written.
     */
    protected java.math.BigInteger _Code;
    protected String _ResourceConstraint;
    protected String _PaymentRequired;
    protected String _RecipientUnavailable;
    protected String _Conflict;
    protected String _ItemNotFound;
    protected String _UndefinedCondition;
    protected String _Redirect;
    protected String _NotAllowed;
    protected String _UnexpectedRequest;
    protected String _NotAcceptable;
    protected String _RemoteServerTimeout;
    /**
     * Public reference to the JAXBVersion class of this package, kept as a static constant
     * alongside the implementation.
     */
    public final static Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.ClienterrorType.class;
    }

    public String getType() {
        return _Type;
    }

    /**
     * Stores the value as given, with no whitespace collapsing; only values read from XML pass
     * through collapse in eatText2.
     */
    public void setType(String value) {
        _Type = value;
    }

    public String getNotAuthorized() {
        return _NotAuthorized;
    }

    /**
     * Setting this while any other condition field is non-null makes serializeBody write no
     * condition element, because every branch there requires all the other condition fields to be
     * null.
     */
    public void setNotAuthorized(String value) {
        _NotAuthorized = value;
    }

    public String getJidMalformed() {
        return _JidMalformed;
    }

    public void setJidMalformed(String value) {
        _JidMalformed = value;
    }

    public String getSubscriptionRequired() {
        return _SubscriptionRequired;
    }

    public void setSubscriptionRequired(String value) {
        _SubscriptionRequired = value;
    }

    public String getInternalServerError() {
        return _InternalServerError;
    }

    public void setInternalServerError(String value) {
        _InternalServerError = value;
    }

    public String getRemoteServerNotFound() {
        return _RemoteServerNotFound;
    }

    public void setRemoteServerNotFound(String value) {
        _RemoteServerNotFound = value;
    }

    public String getServiceUnavailable() {
        return _ServiceUnavailable;
    }

    public void setServiceUnavailable(String value) {
        _ServiceUnavailable = value;
    }

    public StanzastextType getText() {
        return _Text;
    }

    /**
     * The object passed here decides which path serializeBody takes: an Element is written through
     * childAsBody alone, while anything else is wrapped in a text element in the stanzas
     * namespace.
     */
    public void setText(StanzastextType value) {
        _Text = value;
    }

    public String getGone() {
        return _Gone;
    }

    public void setGone(String value) {
        _Gone = value;
    }

    public String getBadRequest() {
        return _BadRequest;
    }

    /**
     * For bad-request to be written, this must be non-null and each of the other condition fields
     * must be null. For example, with _BadRequest = "" and every other condition null,
     * serializeBody writes an empty bad-request element.
     */
    public void setBadRequest(String value) {
        _BadRequest = value;
    }

    public String getForbidden() {
        return _Forbidden;
    }

    public void setForbidden(String value) {
        _Forbidden = value;
    }

    public String getRegistrationRequired() {
        return _RegistrationRequired;
    }

    public void setRegistrationRequired(String value) {
        _RegistrationRequired = value;
    }

    public String getFeatureNotImplemented() {
        return _FeatureNotImplemented;
    }

    public void setFeatureNotImplemented(String value) {
        _FeatureNotImplemented = value;
    }

    public java.math.BigInteger getCode() {
        return _Code;
    }

    /**
     * A null value suppresses the code attribute. Any BigInteger, including a negative one, is
     * printed through DatatypeConverter.printInteger without a range check.
     */
    public void setCode(java.math.BigInteger value) {
        _Code = value;
    }

    public String getResourceConstraint() {
        return _ResourceConstraint;
    }

    public void setResourceConstraint(String value) {
        _ResourceConstraint = value;
    }

    public String getPaymentRequired() {
        return _PaymentRequired;
    }

    public void setPaymentRequired(String value) {
        _PaymentRequired = value;
    }

    public String getRecipientUnavailable() {
        return _RecipientUnavailable;
    }

    public void setRecipientUnavailable(String value) {
        _RecipientUnavailable = value;
    }

    public String getConflict() {
        return _Conflict;
    }

    public void setConflict(String value) {
        _Conflict = value;
    }

    public String getItemNotFound() {
        return _ItemNotFound;
    }

    public void setItemNotFound(String value) {
        _ItemNotFound = value;
    }

    public String getUndefinedCondition() {
        return _UndefinedCondition;
    }

    public void setUndefinedCondition(String value) {
        _UndefinedCondition = value;
    }

    public String getRedirect() {
        return _Redirect;
    }

    public void setRedirect(String value) {
        _Redirect = value;
    }

    public String getNotAllowed() {
        return _NotAllowed;
    }

    public void setNotAllowed(String value) {
        _NotAllowed = value;
    }

    public String getUnexpectedRequest() {
        return _UnexpectedRequest;
    }

    public void setUnexpectedRequest(String value) {
        _UnexpectedRequest = value;
    }

    public String getNotAcceptable() {
        return _NotAcceptable;
    }

    public void setNotAcceptable(String value) {
        _NotAcceptable = value;
    }

    public String getRemoteServerTimeout() {
        return _RemoteServerTimeout;
    }

    public void setRemoteServerTimeout(String value) {
        _RemoteServerTimeout = value;
    }

    /**
     * Each call creates a fresh handler bound to this instance, so parsed values land in this
     * object's fields rather than in a copy. The handler starts in state 0.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the element content in two parts: first at most one condition element, then the text
     * element if _Text is set. The condition is chosen by a chain of mutually exclusive tests.
     * Each test requires its own field to be non-null and all 21 other condition fields to be
     * null. So with zero, or with two or more, condition fields set, no condition element is
     * written and only the text part is emitted.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        // Test for bad-request. With _BadRequest = "x" and _Conflict = "y", this test fails on
        // _Conflict, and so does the conflict test on _BadRequest; every later test fails as well,
        // and no condition element is written.
        if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest != null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
            // Each condition element is opened, its namespace and attribute sections are closed
            // empty, its string is written as character data and the element is closed. This is
            // the order the serializer expects: namespace declarations, then attributes, then
            // body.
            context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "bad-request");
            context.endNamespaceDecls();
            context.endAttributes();
            // A conversion failure is handed to Util.handlePrintConversionException with this
            // object as the source. If that call returns normally, endElement still runs, so the
            // start and end tags stay balanced.
            try {
                context.text(_BadRequest, "BadRequest");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else {
            // Same pattern for conflict: only _Conflict may be non-null.
            if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict != null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "conflict");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(_Conflict, "Conflict");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            } else {
                // feature-not-implemented is written from _FeatureNotImplemented when it is the
                // sole non-null condition.
                if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented != null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                    context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "feature-not-implemented");
                    context.endNamespaceDecls();
                    context.endAttributes();
                    try {
                        context.text(_FeatureNotImplemented, "FeatureNotImplemented");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                    context.endElement();
                } else {
                    // forbidden, written from _Forbidden when it is the sole non-null condition.
                    if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden != null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "forbidden");
                        context.endNamespaceDecls();
                        context.endAttributes();
                        try {
                            context.text(_Forbidden, "Forbidden");
                        } catch (Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                        context.endElement();
                    } else {
                        // gone, written from _Gone. The string is emitted verbatim as the
                        // element's character data.
                        if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone != null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                            context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "gone");
                            context.endNamespaceDecls();
                            context.endAttributes();
                            try {
                                context.text(_Gone, "Gone");
                            } catch (Exception e) {
                                Util.handlePrintConversionException(this, e, context);
                            }
                            context.endElement();
                        } else {
                            // internal-server-error, from _InternalServerError when it is the sole
                            // non-null condition.
                            if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError != null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "internal-server-error");
                                context.endNamespaceDecls();
                                context.endAttributes();
                                try {
                                    context.text(_InternalServerError, "InternalServerError");
                                } catch (Exception e) {
                                    Util.handlePrintConversionException(this, e, context);
                                }
                                context.endElement();
                            } else {
                                // item-not-found, from _ItemNotFound when it is the sole non-null
                                // condition.
                                if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound != null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                    context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "item-not-found");
                                    context.endNamespaceDecls();
                                    context.endAttributes();
                                    try {
                                        context.text(_ItemNotFound, "ItemNotFound");
                                    } catch (Exception e) {
                                        Util.handlePrintConversionException(this, e, context);
                                    }
                                    context.endElement();
                                } else {
                                    // jid-malformed, from _JidMalformed when it is the sole
                                    // non-null condition.
                                    if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed != null))) {
                                        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "jid-malformed");
                                        context.endNamespaceDecls();
                                        context.endAttributes();
                                        try {
                                            context.text(_JidMalformed, "JidMalformed");
                                        } catch (Exception e) {
                                            Util.handlePrintConversionException(this, e, context);
                                        }
                                        context.endElement();
                                    } else {
                                        // not-acceptable, from _NotAcceptable when it is the sole
                                        // non-null condition.
                                        if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable != null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                            context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "not-acceptable");
                                            context.endNamespaceDecls();
                                            context.endAttributes();
                                            try {
                                                context.text(_NotAcceptable, "NotAcceptable");
                                            } catch (Exception e) {
                                                Util.handlePrintConversionException(this, e, context);
                                            }
                                            context.endElement();
                                        } else {
                                            // not-allowed, from _NotAllowed when it is the sole
                                            // non-null condition.
                                            if (((((((((((((((((((((((_NotAllowed != null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "not-allowed");
                                                context.endNamespaceDecls();
                                                context.endAttributes();
                                                try {
                                                    context.text(_NotAllowed, "NotAllowed");
                                                } catch (Exception e) {
                                                    Util.handlePrintConversionException(this, e, context);
                                                }
                                                context.endElement();
                                            } else {
                                                // payment-required, from _PaymentRequired when it is
                                                // the sole non-null condition.
                                                if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired != null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                    context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "payment-required");
                                                    context.endNamespaceDecls();
                                                    context.endAttributes();
                                                    try {
                                                        context.text(_PaymentRequired, "PaymentRequired");
                                                    } catch (Exception e) {
                                                        Util.handlePrintConversionException(this, e, context);
                                                    }
                                                    context.endElement();
                                                } else {
                                                    // recipient-unavailable, from _RecipientUnavailable
                                                    // when it is the sole non-null condition.
                                                    if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable != null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "recipient-unavailable");
                                                        context.endNamespaceDecls();
                                                        context.endAttributes();
                                                        try {
                                                            context.text(_RecipientUnavailable, "RecipientUnavailable");
                                                        } catch (Exception e) {
                                                            Util.handlePrintConversionException(this, e, context);
                                                        }
                                                        context.endElement();
                                                    } else {
                                                        // redirect, from _Redirect when it is the sole
                                                        // non-null condition.
                                                        if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect != null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                            context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "redirect");
                                                            context.endNamespaceDecls();
                                                            context.endAttributes();
                                                            try {
                                                                context.text(_Redirect, "Redirect");
                                                            } catch (Exception e) {
                                                                Util.handlePrintConversionException(this, e, context);
                                                            }
                                                            context.endElement();
                                                        } else {
                                                            // registration-required, from _RegistrationRequired
                                                            // when it is the sole non-null condition.
                                                            if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired != null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "registration-required");
                                                                context.endNamespaceDecls();
                                                                context.endAttributes();
                                                                try {
                                                                    context.text(_RegistrationRequired, "RegistrationRequired");
                                                                } catch (Exception e) {
                                                                    Util.handlePrintConversionException(this, e, context);
                                                                }
                                                                context.endElement();
                                                            } else {
                                                                // remote-server-not-found, from
                                                                // _RemoteServerNotFound when it is the sole non-null
                                                                // condition.
                                                                if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound != null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                    context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "remote-server-not-found");
                                                                    context.endNamespaceDecls();
                                                                    context.endAttributes();
                                                                    try {
                                                                        context.text(_RemoteServerNotFound, "RemoteServerNotFound");
                                                                    } catch (Exception e) {
                                                                        Util.handlePrintConversionException(this, e, context);
                                                                    }
                                                                    context.endElement();
                                                                } else {
                                                                    // remote-server-timeout, from _RemoteServerTimeout
                                                                    // when it is the sole non-null condition.
                                                                    if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout != null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "remote-server-timeout");
                                                                        context.endNamespaceDecls();
                                                                        context.endAttributes();
                                                                        try {
                                                                            context.text(_RemoteServerTimeout, "RemoteServerTimeout");
                                                                        } catch (Exception e) {
                                                                            Util.handlePrintConversionException(this, e, context);
                                                                        }
                                                                        context.endElement();
                                                                    } else {
                                                                        // resource-constraint, from _ResourceConstraint when
                                                                        // it is the sole non-null condition.
                                                                        if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint != null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                            context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "resource-constraint");
                                                                            context.endNamespaceDecls();
                                                                            context.endAttributes();
                                                                            try {
                                                                                context.text(_ResourceConstraint, "ResourceConstraint");
                                                                            } catch (Exception e) {
                                                                                Util.handlePrintConversionException(this, e, context);
                                                                            }
                                                                            context.endElement();
                                                                        } else {
                                                                            // service-unavailable, from _ServiceUnavailable when
                                                                            // it is the sole non-null condition.
                                                                            if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable != null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                                context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "service-unavailable");
                                                                                context.endNamespaceDecls();
                                                                                context.endAttributes();
                                                                                try {
                                                                                    context.text(_ServiceUnavailable, "ServiceUnavailable");
                                                                                } catch (Exception e) {
                                                                                    Util.handlePrintConversionException(this, e, context);
                                                                                }
                                                                                context.endElement();
                                                                            } else {
                                                                                // subscription-required, from _SubscriptionRequired
                                                                                // when it is the sole non-null condition.
                                                                                if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired != null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                                    context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "subscription-required");
                                                                                    context.endNamespaceDecls();
                                                                                    context.endAttributes();
                                                                                    try {
                                                                                        context.text(_SubscriptionRequired, "SubscriptionRequired");
                                                                                    } catch (Exception e) {
                                                                                        Util.handlePrintConversionException(this, e, context);
                                                                                    }
                                                                                    context.endElement();
                                                                                } else {
                                                                                    // undefined-condition, from _UndefinedCondition when
                                                                                    // it is the sole non-null condition.
                                                                                    if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition != null))&&(_JidMalformed == null))) {
                                                                                        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "undefined-condition");
                                                                                        context.endNamespaceDecls();
                                                                                        context.endAttributes();
                                                                                        try {
                                                                                            context.text(_UndefinedCondition, "UndefinedCondition");
                                                                                        } catch (Exception e) {
                                                                                            Util.handlePrintConversionException(this, e, context);
                                                                                        }
                                                                                        context.endElement();
                                                                                    } else {
                                                                                        // unexpected-request, from _UnexpectedRequest when
                                                                                        // it is the sole non-null condition.
                                                                                        if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest != null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized == null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                                            context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "unexpected-request");
                                                                                            context.endNamespaceDecls();
                                                                                            context.endAttributes();
                                                                                            try {
                                                                                                context.text(_UnexpectedRequest, "UnexpectedRequest");
                                                                                            } catch (Exception e) {
                                                                                                Util.handlePrintConversionException(this, e, context);
                                                                                            }
                                                                                            context.endElement();
                                                                                        } else {
                                                                                            // Last test in the chain, for not-authorized. If
                                                                                            // this one fails too, the innermost else is absent
                                                                                            // and execution falls through to the text part with
                                                                                            // nothing written for the condition.
                                                                                            if (((((((((((((((((((((((_NotAllowed == null)&&(_UnexpectedRequest == null))&&(_ServiceUnavailable == null))&&(_Forbidden == null))&&(_Gone == null))&&(_RecipientUnavailable == null))&&(_NotAcceptable == null))&&(_BadRequest == null))&&(_ItemNotFound == null))&&(_NotAuthorized != null))&&(_RegistrationRequired == null))&&(_Redirect == null))&&(_RemoteServerNotFound == null))&&(_FeatureNotImplemented == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_PaymentRequired == null))&&(_SubscriptionRequired == null))&&(_RemoteServerTimeout == null))&&(_UndefinedCondition == null))&&(_JidMalformed == null))) {
                                                                                                context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "not-authorized");
                                                                                                context.endNamespaceDecls();
                                                                                                context.endAttributes();
                                                                                                try {
                                                                                                    context.text(_NotAuthorized, "NotAuthorized");
                                                                                                } catch (Exception e) {
                                                                                                    Util.handlePrintConversionException(this, e, context);
                                                                                                }
                                                                                                context.endElement();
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
        // The text element is written after any condition element, which matches the order the
        // Unmarshaller expects: it looks for text only after the condition state.
        if (_Text != null) {
            // An Element writes its own tags through childAsBody. Its namespace URIs and
            // attributes are instead forwarded from this object's serializeURIs and
            // serializeAttributes, which is why those methods repeat the same instanceof test.
            if ((_Text instanceof Element)) {
                context.childAsBody(((JAXBObject) _Text), "Text");
            } else {
                // The non-Element case drives all three of the child's passes inside a wrapper, in
                // the order the serializer requires: namespace URIs before endNamespaceDecls,
                // attributes before endAttributes, and body before endElement. Reordering these
                // calls would put declarations or attributes after the point where they are
                // accepted.
                context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "text");
                context.childAsURIs(((JAXBObject) _Text), "Text");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _Text), "Text");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Text), "Text");
                context.endElement();
            }
        }
    }

    /**
     * Attributes are written in a fixed order: code first, then type, then any attributes
     * contributed by an Element-typed _Text. A null field skips its attribute entirely rather than
     * writing an empty value.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        // The integer is printed in its lexical form; for example, BigInteger 404 becomes the text
        // "404". A print failure goes to Util.handlePrintConversionException, and endAttribute
        // still runs afterwards.
        if (_Code!= null) {
            context.startAttribute("", "code");
            try {
                context.text(javax.xml.bind.DatatypeConverter.printInteger(_Code), "Code");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // The type string is written as stored. It is not collapsed again here, so a value set
        // through setType keeps any spaces it contains.
        if (_Type!= null) {
            context.startAttribute("", "type");
            try {
                context.text(_Type, "Type");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Only an Element-typed text child contributes attributes here. A non-Element child's
        // attributes go onto its own wrapper inside serializeBody instead.
        if ((_Text!= null)&&(_Text instanceof Element)) {
            context.childAsAttributes(((JAXBObject) _Text), "Text");
        }
    }

    /**
     * This object declares no namespace URIs of its own; it only forwards the URIs of an
     * Element-typed text child, mirroring the split used in serializeAttributes.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException {
        if ((_Text!= null)&&(_Text instanceof Element)) {
            context.childAsURIs(((JAXBObject) _Text), "Text");
        }
    }

    /**
     * Reports the interface this implementation stands for, so the runtime can map the object back
     * to ClienterrorType.
     */
    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.ClienterrorType.class;
    }

    /**
     * The grammar is deserialized once and cached in the static schemaFragment. Every call still
     * returns a new REDocumentDeclaration wrapping that shared grammar, so each validator gets its
     * own declaration object.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // This null check is not synchronized, so two threads making the first call at the same
        // moment may each deserialize the grammar and assign it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event-driven reader for one instance of the outer class. Each event method loops over a
     * switch on state. A "continue" moves to another state without consuming the event, "return"
     * means the event was consumed, and leaving the switch passes the event to the base class.
     * Main path: 0 reads code, 3 reads type, 6 matches a condition element, 9 matches text, and 12
     * hands control back to the parent. Condition elements use odd/even state pairs: open tag,
     * then text, then close tag back to state 9.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Starts in the base class's initial state, 0, which is where enterElement, leaveElement,
         * leaveAttribute and handleText begin by looking for the code attribute.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------------------------------------------");
        }

        /**
         * Lets a caller resume the machine mid-way. For example, passing 6 skips the code and type
         * attribute checks and starts at the condition-element match.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the outer instance, the object whose fields this handler fills.
         */
        public Object owner() {
            return ClienterrorTypeImpl.this;
        }

        /**
         * Element names are compared with ==, which matches only if the runtime passes the same
         * String instances as these literals, such as interned strings. Before any element test,
         * states 0 and 3 drain the code and type attributes from the context, so a child start tag
         * still causes both attributes to be read first.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // The attribute is taken from the attributes the context holds for the current
                    // element. If it is absent, the machine still moves on to state 3, so code is
                    // optional.
                    case  0 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // Matches at most one condition element. Each match saves the element's
                    // attributes with pushAttributes and enters an odd state that waits for its
                    // text. For example, a bad-request start tag moves to 17; handleText then
                    // stores the text and moves to 18; leaveElement pops the attributes and
                    // returns to 9.
                    case  6 :
                        if (("bad-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 17;
                            return ;
                        }
                        if (("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 29;
                            return ;
                        }
                        if (("feature-not-implemented" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 19;
                            return ;
                        }
                        if (("forbidden" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 35;
                            return ;
                        }
                        if (("gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 47;
                            return ;
                        }
                        if (("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 39;
                            return ;
                        }
                        if (("item-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 51;
                            return ;
                        }
                        if (("jid-malformed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 37;
                            return ;
                        }
                        if (("not-acceptable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 25;
                            return ;
                        }
                        if (("not-allowed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 27;
                            return ;
                        }
                        if (("payment-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 15;
                            return ;
                        }
                        if (("recipient-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 45;
                            return ;
                        }
                        if (("redirect" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 31;
                            return ;
                        }
                        if (("registration-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        if (("remote-server-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 21;
                            return ;
                        }
                        if (("remote-server-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 53;
                            return ;
                        }
                        if (("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 49;
                            return ;
                        }
                        if (("service-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 23;
                            return ;
                        }
                        if (("subscription-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 41;
                            return ;
                        }
                        if (("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 33;
                            return ;
                        }
                        if (("unexpected-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 43;
                            return ;
                        }
                        if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        // An unrecognised element is not consumed here. The machine moves to 9, so
                        // the same start tag can still be matched as the text child, which makes
                        // the condition element optional.
                        state = 9;
                        continue;
                    // Optional type attribute. It is processed after code and before any condition
                    // element, so both attributes are stored before the body is examined.
                    case  3 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    // A text element in the stanzas namespace is handed to a new StanzastextImpl
                    // handler, whose result becomes _Text. The 12 passed in is the state this
                    // handler continues from afterwards, so nothing further is accepted after the
                    // text child.
                    case  9 :
                        if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            _Text = ((StanzastextImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.StanzastextImpl.class), 12, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return ;
                        }
                        // Any other element ends this object's content: state 12 returns the event
                        // to the parent handler.
                        state = 12;
                        continue;
                    // Looks for an xml:lang attribute on the current text element. If it is
                    // present, it is consumed and the same start-tag event is re-dispatched to
                    // whichever handler is current at that point. If it is absent, the event goes
                    // to the base class.
                    case  10 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    // End state: the event belongs to an enclosing element, so control and the
                    // event go back to the parent.
                    case  12 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached only by a break from the switch, for example in state 10 without
                // xml:lang. The base class decides how to handle an element that the current state
                // does not accept.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Converts the code attribute: the value is whitespace-collapsed, then parsed as an
         * xsd:integer. For example, " 42 " becomes BigInteger 42, while "4x2" throws and goes to
         * handleParseConversionException, leaving _Code as it was.
         */
        private void eatText1(final java.lang.String value)
            throws SAXException
        {
            try {
                _Code = javax.xml.bind.DatatypeConverter.parseInteger(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Converts the type attribute by collapsing whitespace only. For example, " wait  now " is
         * stored as "wait now"; no enumeration check is made here.
         */
        private void eatText2(final java.lang.String value)
            throws SAXException
        {
            try {
                _Type = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * An end tag can close the enclosing element, a condition element or the text element.
         * States 0 and 3 again read any pending code and type attributes first, so an empty
         * enclosing element still gets its attributes stored.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // An end tag here means no condition, or no further condition or text,
                    // remains. The machine jumps to 12 so the parent receives this end tag.
                    case  6 :
                    case  9 :
                        state = 12;
                        continue;
                    // Each even state closes the condition element opened in the matching odd
                    // state. It pops the attributes pushed at the open tag and returns to 9 so an
                    // optional text child may follow. A condition end tag arriving while still in
                    // the odd state (no text event was seen) has no case here and goes to the base
                    // class.
                    case  8 :
                        if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  10 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // Reached after a text child spawned from handleText in state 10; the text end
                    // tag pops its attributes and finishes at state 12.
                    case  11 :
                        if (("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    // The parent receives this end tag and resumes control.
                    case  12 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // From here to 54, each case follows the same pop-and-return-to-9 pattern, one
                    // per condition element; only the name checked differs.
                    case  14 :
                        if (("registration-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  16 :
                        if (("payment-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  18 :
                        if (("bad-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  20 :
                        if (("feature-not-implemented" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  22 :
                        if (("remote-server-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  24 :
                        if (("service-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  26 :
                        if (("not-acceptable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  28 :
                        if (("not-allowed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  30 :
                        if (("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  32 :
                        if (("redirect" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  34 :
                        if (("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  36 :
                        if (("forbidden" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  38 :
                        if (("jid-malformed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  40 :
                        if (("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  42 :
                        if (("subscription-required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  44 :
                        if (("unexpected-request" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  46 :
                        if (("recipient-unavailable" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  48 :
                        if (("gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  50 :
                        if (("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  52 :
                        if (("item-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  54 :
                        if (("remote-server-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                }
                // An end tag that no case consumes goes to the base class.
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Handles attribute events delivered one at a time rather than read from the context. Code
         * moves 0→1 and type moves 3→4; handleText then stores the value and leaveAttribute
         * advances. Any other attribute moves the machine straight to 12 and returns the event to
         * the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // A code attribute event is consumed here; its value arrives next through
                    // handleText in state 1.
                    case  0 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    // If the attribute is not code, this check runs next. A type event moves to 4;
                    // anything else skips ahead to state 6.
                    case  3 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    // No condition or text child can carry an attribute at this level, so states 6
                    // and 9 both chain through to 12.
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    // An xml:lang attribute on the text element makes a new StanzastextTypeImpl
                    // handler take over, with 11 as the state this handler continues in, where it
                    // waits for the text end tag.
                    case  10 :
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            _Text = ((StanzastextTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.StanzastextTypeImpl.class), 11, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    // Attributes that do not belong to this object are passed back to the parent.
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                // Attributes that no state accepts go to the base class.
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Closes attribute events opened in enterAttribute. State 2 (after the code value) moves
         * to 3 and state 5 (after the type value) moves to 6. Cases 0 and 3 still read any pending
         * attributes from the context first, so attributes are processed in code-then-type order.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                    case  9 :
                        state = 12;
                        continue;
                    // Type value already stored in state 4; closing the type attribute moves on to
                    // the condition element.
                    case  5 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  10 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // Code value already stored in state 1; closing the code attribute moves on to
                    // the type attribute.
                    case  2 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                }
                // Attribute end events that no case accepts go to the base class.
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Routes character data by state. States 1 and 4 carry attribute values. Each odd state
         * from 7 to 53 carries the text of one condition element and moves to the next even state,
         * where leaveElement expects the close tag. Text arriving in any state without a case,
         * such as 8 or 18, is dropped.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            // A RuntimeException thrown while storing or dispatching text goes to
            // handleUnexpectedTextException together with the text that caused it.
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  6 :
                        case  9 :
                            state = 12;
                            continue;
                        // Text of not-authorized. This pairs states 7 and 8, the only condition
                        // pair below 13.
                        case  7 :
                            eatText9(value);
                            state = 8;
                            return ;
                        // Text of the code attribute, delivered as an attribute event. It is
                        // parsed like the context path; for example, "500" becomes BigInteger 500.
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        // Text inside the text element. With xml:lang present, that attribute is
                        // consumed and the text is re-sent to the current handler. Otherwise a
                        // StanzastextTypeImpl handler is spawned from this text and becomes _Text.
                        case  10 :
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            _Text = ((StanzastextTypeImpl) spawnChildFromText((net.rim.protocol.jabber.impl.StanzastextTypeImpl.class), 11, value));
                            return ;
                        case  12 :
                            revertToParentFromText(value);
                            return ;
                        // Text of the type attribute, delivered as an attribute event; it is
                        // collapsed by eatText2 and the machine waits in state 5 for the attribute
                        // end.
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        // From here on, each case stores one condition element's text through its
                        // own eatText method. The number in each eatText name does not follow the
                        // state order, so the condition is identified by the state pair.
                        case  13 :
                            eatText5(value);
                            state = 14;
                            return ;
                        case  15 :
                            eatText13(value);
                            state = 16;
                            return ;
                        case  17 :
                            eatText18(value);
                            state = 18;
                            return ;
                        case  19 :
                            eatText3(value);
                            state = 20;
                            return ;
                        case  21 :
                            eatText10(value);
                            state = 22;
                            return ;
                        case  23 :
                            eatText15(value);
                            state = 24;
                            return ;
                        case  25 :
                            eatText8(value);
                            state = 26;
                            return ;
                        case  27 :
                            eatText23(value);
                            state = 28;
                            return ;
                        case  29 :
                            eatText11(value);
                            state = 30;
                            return ;
                        case  31 :
                            eatText7(value);
                            state = 32;
                            return ;
                        case  33 :
                            eatText21(value);
                            state = 34;
                            return ;
                        case  35 :
                            eatText12(value);
                            state = 36;
                            return ;
                        case  37 :
                            eatText4(value);
                            state = 38;
                            return ;
                        case  39 :
                            eatText6(value);
                            state = 40;
                            return ;
                        case  41 :
                            eatText22(value);
                            state = 42;
                            return ;
                        case  43 :
                            eatText17(value);
                            state = 44;
                            return ;
                        case  45 :
                            eatText24(value);
                            state = 46;
                            return ;
                        case  47 :
                            eatText16(value);
                            state = 48;
                            return ;
                        case  49 :
                            eatText20(value);
                            state = 50;
                            return ;
                        case  51 :
                            eatText14(value);
                            state = 52;
                            return ;
                        case  53 :
                            eatText19(value);
                            state = 54;
                            return ;
                    }
                    // Leaving the switch exits the loop, so text in an unlisted state is neither
                    // stored nor passed to the base class.
                    break;
                }
            } catch (RuntimeException e) {
                // The text value is passed along with the exception so the handler can report what
                // was being processed.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Reached from handleText in state 19, after a feature-not-implemented start tag. The text
         * is stored without whitespace collapsing, so "  x " is kept as "  x ".
         */
        private void eatText3(final java.lang.String value)
            throws SAXException
        {
            try {
                _FeatureNotImplemented = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 37 (jid-malformed). The stored value is returned unchanged by
         * getJidMalformed and written back verbatim by serializeBody.
         */
        private void eatText4(final java.lang.String value)
            throws SAXException
        {
            try {
                _JidMalformed = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 13 (registration-required); the next state, 14, expects the
         * registration-required end tag.
         */
        private void eatText5(final java.lang.String value)
            throws SAXException
        {
            try {
                _RegistrationRequired = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 39 (internal-server-error); the next state, 40, expects the matching
         * end tag.
         */
        private void eatText6(final java.lang.String value)
            throws SAXException
        {
            try {
                _InternalServerError = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 31 (redirect). The text is kept exactly as received.
         */
        private void eatText7(final java.lang.String value)
            throws SAXException
        {
            try {
                _Redirect = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 25 (not-acceptable); the next state, 26, expects the matching end
         * tag.
         */
        private void eatText8(final java.lang.String value)
            throws SAXException
        {
            try {
                _NotAcceptable = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 7 (not-authorized); state 8 then waits for the not-authorized end
         * tag.
         */
        private void eatText9(final java.lang.String value)
            throws SAXException
        {
            try {
                _NotAuthorized = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 21 (remote-server-not-found); the next state, 22, expects the
         * matching end tag.
         */
        private void eatText10(final java.lang.String value)
            throws SAXException
        {
            try {
                _RemoteServerNotFound = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 29 (conflict). If a second conflict text event arrived in state 30,
         * handleText has no case for it, so this value is kept.
         */
        private void eatText11(final java.lang.String value)
            throws SAXException
        {
            try {
                _Conflict = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 35 (forbidden); the next state, 36, expects the matching end tag.
         */
        private void eatText12(final java.lang.String value)
            throws SAXException
        {
            try {
                _Forbidden = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 15 (payment-required); the next state, 16, expects the matching end
         * tag.
         */
        private void eatText13(final java.lang.String value)
            throws SAXException
        {
            try {
                _PaymentRequired = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 51 (item-not-found); the next state, 52, expects the matching end
         * tag.
         */
        private void eatText14(final java.lang.String value)
            throws SAXException
        {
            try {
                _ItemNotFound = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 23 (service-unavailable); the next state, 24, expects the matching
         * end tag.
         */
        private void eatText15(final java.lang.String value)
            throws SAXException
        {
            try {
                _ServiceUnavailable = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 47 (gone); the next state, 48, expects the matching end tag.
         */
        private void eatText16(final java.lang.String value)
            throws SAXException
        {
            try {
                _Gone = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 43 (unexpected-request); the next state, 44, expects the matching end
         * tag.
         */
        private void eatText17(final java.lang.String value)
            throws SAXException
        {
            try {
                _UnexpectedRequest = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 17 (bad-request), the first condition matched in enterElement state
         * 6.
         */
        private void eatText18(final java.lang.String value)
            throws SAXException
        {
            try {
                _BadRequest = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 53 (remote-server-timeout), the highest condition state; state 54
         * then waits for its end tag.
         */
        private void eatText19(final java.lang.String value)
            throws SAXException
        {
            try {
                _RemoteServerTimeout = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 49 (resource-constraint); the next state, 50, expects the matching
         * end tag.
         */
        private void eatText20(final java.lang.String value)
            throws SAXException
        {
            try {
                _ResourceConstraint = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 33 (undefined-condition); the next state, 34, expects the matching
         * end tag.
         */
        private void eatText21(final java.lang.String value)
            throws SAXException
        {
            try {
                _UndefinedCondition = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 41 (subscription-required); the next state, 42, expects the matching
         * end tag.
         */
        private void eatText22(final java.lang.String value)
            throws SAXException
        {
            try {
                _SubscriptionRequired = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 27 (not-allowed); the next state, 28, expects the matching end tag.
         */
        private void eatText23(final java.lang.String value)
            throws SAXException
        {
            try {
                _NotAllowed = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 45 (recipient-unavailable); the next state, 46, expects the matching
         * end tag.
         */
        private void eatText24(final java.lang.String value)
            throws SAXException
        {
            try {
                _RecipientUnavailable = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    /**
     * Grammar cached by createRawValidator and shared by every instance of this class; it stays
     * null until the first validator is requested.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
}
