/*
 * Binds one XML error element to a Java object: an optional short code attribute, a type
 * attribute, twenty-one condition child elements that each keep their text as a String, and an
 * optional text child object. Writing goes through serializeURIs, serializeAttributes and
 * serializeBody, each of which sends its part of the element to an XMLSerializer target. Reading
 * goes through the inner Unmarshaller, a numbered-state machine that takes element, attribute and
 * text events and fills the same protected fields of the enclosing instance. The machine settles
 * the code attribute first, then needs the type attribute, then one condition element, then an
 * optional text element, and after that hands every further event back to its parent handler. The
 * has_Code flag is shared by setCode, the parser and the writer, and is the only thing that tells
 * an absent code apart from a code of zero.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;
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
 * Implementation of ClienterrorType
 */
public class ClienterrorTypeImpl implements net.rim.protocol.jabber.ClienterrorType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds a reference to the JAXBVersion class of this package; nothing in this class reads it.
     */
    public final static Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    /**
     * Value of the type attribute. serializeAttributes writes it on every call, with no null
     * check. eatType stores it whitespace-collapsed, while setType stores the argument exactly as
     * given.
     */
    protected String _Type;

    /**
     * This and the other nineteen String condition fields (every String field here except _Type)
     * each hold the text of the child element of the same name. serializeBody writes a condition
     * only when its field is the sole non-null one of the twenty-one, so at most one should be set
     * at a time.
     */
    protected String _RecipientUnavailable;

    protected String _SubscriptionRequired;

    protected String _JidMalformed;

    protected String _Conflict;

    protected String _InternalServerError;

    protected String _RemoteServerNotFound;

    /**
     * Optional text child. The serializers treat it in two ways, depending on whether the object
     * is also a javax.xml.bind.Element; the parser fills it by spawning a child handler.
     */
    protected StanzastextType _Text;

    protected String _ServiceUnavailable;

    protected String _Gone;

    protected String _ItemNotFound;

    protected String _BadRequest;

    protected String _RegistrationRequired;

    protected String _Forbidden;

    protected String _UndefinedCondition;

    protected String _ResourceConstraint;

    /**
     * True once a code has been set or parsed. It lets serializeAttributes skip the code attribute
     * when none was given, which _Code alone cannot do, because a short field is 0 both when unset
     * and when set to 0.
     */
    protected boolean has_Code;

    /**
     * Numeric code attribute; it only has meaning when has_Code is true, and it keeps its default
     * of 0 otherwise.
     */
    protected short _Code;

    protected String _FeatureNotImplemented;

    protected String _Redirect;

    protected String _NotAllowed;

    protected String _UnexpectedRequest;

    protected String _PaymentRequired;

    protected String _RemoteServerTimeout;

    protected String _NotAcceptable;

    /**
     * Returns the primary JAXB interface of this implementation class.     */
    private static final Class PRIMARY_INTERFACE_CLASS() {

        return ClienterrorType.class;

    }

    public String getType() {

        return _Type;

    }

    /**
     * Stores the argument as is. Unlike eatType, no whitespace collapse is applied, so a value set
     * here can differ from the one the parser would store for the same attribute text.
     */
    public void setType(String value) {

        _Type = value;

    }

    public String getRecipientUnavailable() {

        return _RecipientUnavailable;

    }

    /**
     * Like every condition setter, this only assigns its own field. If another condition field is
     * already non-null, serializeBody will then find two non-null fields and write no condition
     * element at all; the caller must clear the old one with null first.
     */
    public void setRecipientUnavailable(String value) {

        _RecipientUnavailable = value;

    }

    public String getSubscriptionRequired() {

        return _SubscriptionRequired;

    }

    public void setSubscriptionRequired(String value) {

        _SubscriptionRequired = value;

    }

    public String getJidMalformed() {

        return _JidMalformed;

    }

    public void setJidMalformed(String value) {

        _JidMalformed = value;

    }

    public String getConflict() {

        return _Conflict;

    }

    public void setConflict(String value) {

        _Conflict = value;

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

    /**
     * Returns whatever object was set or spawned by the parser, which may be a StanzastextImpl, a
     * StanzastextTypeImpl or any other StanzastextType.
     */
    public StanzastextType getText() {

        return _Text;

    }

    /**
     * Any StanzastextType is accepted, but the serializers cast it to JAXBObject, so the value
     * must also implement that interface to be written.
     */
    public void setText(StanzastextType value) {

        _Text = value;

    }

    public String getServiceUnavailable() {

        return _ServiceUnavailable;

    }

    public void setServiceUnavailable(String value) {

        _ServiceUnavailable = value;

    }

    public String getGone() {

        return _Gone;

    }

    public void setGone(String value) {

        _Gone = value;

    }

    public String getItemNotFound() {

        return _ItemNotFound;

    }

    public void setItemNotFound(String value) {

        _ItemNotFound = value;

    }

    public String getBadRequest() {

        return _BadRequest;

    }

    public void setBadRequest(String value) {

        _BadRequest = value;

    }

    public String getRegistrationRequired() {

        return _RegistrationRequired;

    }

    public void setRegistrationRequired(String value) {

        _RegistrationRequired = value;

    }

    public String getForbidden() {

        return _Forbidden;

    }

    public void setForbidden(String value) {

        _Forbidden = value;

    }

    public String getUndefinedCondition() {

        return _UndefinedCondition;

    }

    public void setUndefinedCondition(String value) {

        _UndefinedCondition = value;

    }

    public String getResourceConstraint() {

        return _ResourceConstraint;

    }

    public void setResourceConstraint(String value) {

        _ResourceConstraint = value;

    }

    /**
     * Returns 0 when no code was ever set or parsed; has_Code is what tells that case apart from a
     * real 0, and no method here exposes that flag.
     */
    public short getCode() {

        return _Code;

    }

    /**
     * Setting the code always marks it present; nothing in this class sets has_Code back to false,
     * so once set, the code attribute is written on every later serialization.
     */
    public void setCode(short value) {

        _Code = value;

        has_Code = true;

    }

    public String getFeatureNotImplemented() {

        return _FeatureNotImplemented;

    }

    public void setFeatureNotImplemented(String value) {

        _FeatureNotImplemented = value;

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

    public String getPaymentRequired() {

        return _PaymentRequired;

    }

    public void setPaymentRequired(String value) {

        _PaymentRequired = value;

    }

    public String getRemoteServerTimeout() {

        return _RemoteServerTimeout;

    }

    public void setRemoteServerTimeout(String value) {

        _RemoteServerTimeout = value;

    }

    public String getNotAcceptable() {

        return _NotAcceptable;

    }

    public void setNotAcceptable(String value) {

        _NotAcceptable = value;

    }

    /**
     * Returns a fresh state machine bound to this instance, so events fed to it write straight
     * into this object's fields rather than into a new one.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {

        return new ClienterrorTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes the element content: first at most one condition element, then the optional text
     * part. The nested if-else chain tests the condition fields in alphabetical order of element
     * name, and each test needs its own field non-null and all twenty other condition fields null.
     * Example: with only _Gone set, the first four tests fail on their own field being null, the
     * fifth matches and writes gone with that text; with _Gone and _Conflict both set, every test
     * fails on one of the two, so no condition element is written and only the text part follows.
     */
    public void serializeBody(XMLSerializer target) throws SAXException {
        if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest!= null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
            // Empty namespace URI, matching the empty URI the Unmarshaller expects for the same
            // local name.
            target.startElement("", "bad-request");
            // A condition element declares no namespaces and no attributes, yet the start-tag
            // steps startElement, endNamespaceDecls and endAttributes are all still run, in that
            // order, before text is written.
            target.endNamespaceDecls();

            target.endAttributes();
            try {

                // Writes the stored String as the element text unchanged; the second argument
                // names the field passed along with the value.
                target.text(_BadRequest, "BadRequest");
            } catch (Exception e) {

                // A failure while writing the text is handed to the shared Util handler together
                // with this object and the target, rather than being thrown from here directly.
                Util.handlePrintConversionException(this, e, target);
            }
            target.endElement();
        } else {
            // Reached only when the bad-request test failed; the same all-but-one-null test is
            // repeated for conflict, and each later else branch repeats it for the next condition.
            if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict!= null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                target.startElement("", "conflict");
                target.endNamespaceDecls();

                target.endAttributes();
                try {

                    target.text(_Conflict, "Conflict");
                } catch (Exception e) {

                    Util.handlePrintConversionException(this, e, target);
                }
                target.endElement();
            } else {
                if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented!= null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                    target.startElement("", "feature-not-implemented");
                    target.endNamespaceDecls();

                    target.endAttributes();
                    try {

                        target.text(_FeatureNotImplemented, "FeatureNotImplemented");
                    } catch (Exception e) {

                        Util.handlePrintConversionException(this, e, target);
                    }
                    target.endElement();
                } else {
                    // The order of these tests does not change which element is written: since
                    // each one requires all other condition fields to be null, at most one test in
                    // the chain can ever succeed.
                    if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden!= null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                        target.startElement("", "forbidden");
                        target.endNamespaceDecls();

                        target.endAttributes();
                        try {

                            target.text(_Forbidden, "Forbidden");
                        } catch (Exception e) {

                            Util.handlePrintConversionException(this, e, target);
                        }
                        target.endElement();
                    } else {
                        if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone!= null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                            target.startElement("", "gone");
                            target.endNamespaceDecls();

                            target.endAttributes();
                            try {

                                target.text(_Gone, "Gone");
                            } catch (Exception e) {

                                Util.handlePrintConversionException(this, e, target);
                            }
                            target.endElement();
                        } else {
                            if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError!= null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                target.startElement("", "internal-server-error");
                                target.endNamespaceDecls();

                                target.endAttributes();
                                try {

                                    target.text(_InternalServerError, "InternalServerError");
                                } catch (Exception e) {

                                    Util.handlePrintConversionException(this, e, target);
                                }
                                target.endElement();
                            } else {
                                if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound!= null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                    target.startElement("", "item-not-found");
                                    target.endNamespaceDecls();

                                    target.endAttributes();
                                    try {

                                        target.text(_ItemNotFound, "ItemNotFound");
                                    } catch (Exception e) {

                                        Util.handlePrintConversionException(this, e, target);
                                    }
                                    target.endElement();
                                } else {
                                    if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed!= null))) {
                                        target.startElement("", "jid-malformed");
                                        target.endNamespaceDecls();

                                        target.endAttributes();
                                        try {

                                            target.text(_JidMalformed, "JidMalformed");
                                        } catch (Exception e) {

                                            Util.handlePrintConversionException(this, e, target);
                                        }
                                        target.endElement();
                                    } else {
                                        if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable!= null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                            target.startElement("", "not-acceptable");
                                            target.endNamespaceDecls();

                                            target.endAttributes();
                                            try {

                                                target.text(_NotAcceptable, "NotAcceptable");
                                            } catch (Exception e) {

                                                Util.handlePrintConversionException(this, e, target);
                                            }
                                            target.endElement();
                                        } else {
                                            // Same pattern for not-allowed; note that the tested
                                            // field is placed first in the condition list here,
                                            // but the required set of null fields is identical to
                                            // the other branches.
                                            if (((((((((((((((((((((( _NotAllowed!= null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                target.startElement("", "not-allowed");
                                                target.endNamespaceDecls();

                                                target.endAttributes();
                                                try {

                                                    target.text(_NotAllowed, "NotAllowed");
                                                } catch (Exception e) {

                                                    Util.handlePrintConversionException(this, e, target);
                                                }
                                                target.endElement();
                                            } else {
                                                if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired!= null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                    target.startElement("", "payment-required");
                                                    target.endNamespaceDecls();

                                                    target.endAttributes();
                                                    try {

                                                        target.text(_PaymentRequired, "PaymentRequired");
                                                    } catch (Exception e) {

                                                        Util.handlePrintConversionException(this, e, target);
                                                    }
                                                    target.endElement();
                                                } else {
                                                    if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable!= null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                        target.startElement("", "recipient-unavailable");
                                                        target.endNamespaceDecls();

                                                        target.endAttributes();
                                                        try {

                                                            target.text(_RecipientUnavailable, "RecipientUnavailable");
                                                        } catch (Exception e) {

                                                            Util.handlePrintConversionException(this, e, target);
                                                        }
                                                        target.endElement();
                                                    } else {
                                                        if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect!= null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                            target.startElement("", "redirect");
                                                            target.endNamespaceDecls();

                                                            target.endAttributes();
                                                            try {

                                                                target.text(_Redirect, "Redirect");
                                                            } catch (Exception e) {

                                                                Util.handlePrintConversionException(this, e, target);
                                                            }
                                                            target.endElement();
                                                        } else {
                                                            if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired!= null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                                target.startElement("", "registration-required");
                                                                target.endNamespaceDecls();

                                                                target.endAttributes();
                                                                try {

                                                                    target.text(_RegistrationRequired, "RegistrationRequired");
                                                                } catch (Exception e) {

                                                                    Util.handlePrintConversionException(this, e, target);
                                                                }
                                                                target.endElement();
                                                            } else {
                                                                if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound!= null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                                    target.startElement("", "remote-server-not-found");
                                                                    target.endNamespaceDecls();

                                                                    target.endAttributes();
                                                                    try {

                                                                        target.text(_RemoteServerNotFound, "RemoteServerNotFound");
                                                                    } catch (Exception e) {

                                                                        Util.handlePrintConversionException(this, e, target);
                                                                    }
                                                                    target.endElement();
                                                                } else {
                                                                    if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout!= null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                                        target.startElement("", "remote-server-timeout");
                                                                        target.endNamespaceDecls();

                                                                        target.endAttributes();
                                                                        try {

                                                                            target.text(_RemoteServerTimeout, "RemoteServerTimeout");
                                                                        } catch (Exception e) {

                                                                            Util.handlePrintConversionException(this, e, target);
                                                                        }
                                                                        target.endElement();
                                                                    } else {
                                                                        if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint!= null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                                            target.startElement("", "resource-constraint");
                                                                            target.endNamespaceDecls();

                                                                            target.endAttributes();
                                                                            try {

                                                                                target.text(_ResourceConstraint, "ResourceConstraint");
                                                                            } catch (Exception e) {

                                                                                Util.handlePrintConversionException(this, e, target);
                                                                            }
                                                                            target.endElement();
                                                                        } else {
                                                                            if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable!= null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                                                target.startElement("", "service-unavailable");
                                                                                target.endNamespaceDecls();

                                                                                target.endAttributes();
                                                                                try {

                                                                                    target.text(_ServiceUnavailable, "ServiceUnavailable");
                                                                                } catch (Exception e) {

                                                                                    Util.handlePrintConversionException(this, e, target);
                                                                                }
                                                                                target.endElement();
                                                                            } else {
                                                                                if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired!= null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                                                    target.startElement("", "subscription-required");
                                                                                    target.endNamespaceDecls();

                                                                                    target.endAttributes();
                                                                                    try {

                                                                                        target.text(_SubscriptionRequired, "SubscriptionRequired");
                                                                                    } catch (Exception e) {

                                                                                        Util.handlePrintConversionException(this, e, target);
                                                                                    }
                                                                                    target.endElement();
                                                                                } else {
                                                                                    if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest == null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition!= null))&&( _JidMalformed == null))) {
                                                                                        target.startElement("", "undefined-condition");
                                                                                        target.endNamespaceDecls();

                                                                                        target.endAttributes();
                                                                                        try {

                                                                                            target.text(_UndefinedCondition, "UndefinedCondition");
                                                                                        } catch (Exception e) {

                                                                                            Util.handlePrintConversionException(this, e, target);
                                                                                        }
                                                                                        target.endElement();
                                                                                    } else {
                                                                                        // Last test in the chain. If it also fails, either
                                                                                        // no condition field is set or more than one is, and
                                                                                        // the method goes straight to the text part without
                                                                                        // writing any condition element.
                                                                                        if (((((((((((((((((((((( _NotAllowed == null)&&( _UnexpectedRequest!= null))&&( _ServiceUnavailable == null))&&( _Forbidden == null))&&( _Gone == null))&&( _RecipientUnavailable == null))&&( _NotAcceptable == null))&&( _BadRequest == null))&&( _ItemNotFound == null))&&( _RegistrationRequired == null))&&( _Redirect == null))&&( _RemoteServerNotFound == null))&&( _FeatureNotImplemented == null))&&( _Conflict == null))&&( _InternalServerError == null))&&( _ResourceConstraint == null))&&( _PaymentRequired == null))&&( _SubscriptionRequired == null))&&( _RemoteServerTimeout == null))&&( _UndefinedCondition == null))&&( _JidMalformed == null))) {
                                                                                            target.startElement("", "unexpected-request");
                                                                                            target.endNamespaceDecls();

                                                                                            target.endAttributes();
                                                                                            try {

                                                                                                target.text(_UnexpectedRequest, "UnexpectedRequest");
                                                                                            } catch (Exception e) {

                                                                                                Util.handlePrintConversionException(this, e, target);
                                                                                            }
                                                                                            target.endElement();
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
        // The text part is written after the condition element, so in the output it always follows
        // the condition, which is also the order the Unmarshaller accepts.
        if (_Text!= null) {
            // When the text object is itself an Element, only its body is written here; its
            // namespace URIs and attributes are requested in serializeURIs and serializeAttributes
            // instead.
            if (_Text instanceof Element) {
                target.childAsBody(((JAXBObject) _Text), "Text");
            } else {
                // A non-Element text object gets a wrapping text element with an empty namespace
                // URI, and its URIs, attributes and body are all written inside that element in
                // the usual start-tag order.
                target.startElement("", "text");
                target.childAsURIs(((JAXBObject) _Text), "Text");
                target.endNamespaceDecls();

                target.childAsAttributes(((JAXBObject) _Text), "Text");
                target.endAttributes();
                target.childAsBody(((JAXBObject) _Text), "Text");
                target.endElement();
            }
        }
    }

    /**
     * Writes the attributes of this element: code only when has_Code is true, type every time, and
     * then the attributes of an Element text value.
     */
    public void serializeAttributes(XMLSerializer target) throws SAXException {
        if (has_Code) {
            // Example: after setCode((short) 404) this writes code="404" via
            // DatatypeConverter.printShort; with has_Code false the whole block is skipped and no
            // code attribute appears.
            target.startAttribute("", "code");
            try {

                target.text(DatatypeConverter.printShort(_Code), "Code");
            } catch (Exception e) {

                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        // Written on every call, with no check on _Type, unlike the guarded code attribute above.
        target.startAttribute("", "type");
        try {

            target.text(_Type, "Type");
        } catch (Exception e) {

            Util.handlePrintConversionException(this, e, target);
        }
        target.endAttribute();
        // Only an Element text value adds its attributes at this point; a non-Element one gets its
        // attributes inside its own text element in serializeBody.
        if (_Text!= null) {
            if (_Text instanceof Element) {
                target.childAsAttributes(((JAXBObject) _Text), "Text");
            }
        }
    }

    /**
     * This element declares no namespace URIs of its own; the only URIs it adds are those of an
     * Element text value, matching the split used in serializeAttributes.
     */
    public void serializeURIs(XMLSerializer target) throws SAXException {
        if (_Text!= null) {
            if (_Text instanceof Element) {
                target.childAsURIs(((JAXBObject) _Text), "Text");
            }
        }
    }

    /**
     * Same class as PRIMARY_INTERFACE_CLASS, returned through the instance method.
     */
    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.ClienterrorType.class);
    }

    /**
     * Static, so one cached Grammar is shared by every instance of this class once
     * createRawValidator has run.
     */
    private static Grammar schemaFragment;

    /**
     * Builds the Grammar on the first call and keeps it in the static field; every later call, on
     * any instance, wraps that same Grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Non-static inner class, so each handler is tied to one enclosing ClienterrorTypeImpl and
     * writes its fields through ClienterrorTypeImpl.this. The int field state, kept in the base
     * class, records how far parsing has come; every event method below is a switch on it.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Passes the context and a fixed string to the base class; no start state is set here,
         * unlike the second constructor.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------------------------------------------------");
        }

        /**
         * Lets a caller begin the machine at any state number instead of the one set by the base
         * class.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the base class the object being filled, which is the enclosing instance and not
         * this handler.
         */
        public Object owner() {
            return (ClienterrorTypeImpl.this);
        }

        /**
         * Handles the start of a child element. The while(true) loop lets a case change state and
         * then continue to re-run the switch on the same event; a case that returns has consumed
         * the event, while break leaves both the switch and the loop and passes the event to the
         * base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            // State 0: the code attribute is looked up in the attributes held by
                            // the context, not in __atts, so its position in the tag does not
                            // matter. Either way the machine moves to state 3; only when it exists
                            // is it consumed and parsed.
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                eatCode(context.eatAttribute(___idx));
                                state = 3;
                                continue;
                            } else {
                                state = 3;
                                continue;
                            }
                        }
                    // State 3: type is not optional here; if it is missing, the case breaks and
                    // the element event goes to the base class instead of moving on to the
                    // conditions.
                    case  3 :
                        {
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                eatType(context.eatAttribute(___idx));
                                state = 6;
                                continue;
                            }
                            break;
                        }
                    // State 6 expects one condition element. Each name leads to its own text
                    // state, which handleText leaves for the next state up; for example
                    // bad-request goes to 39, its text goes to 40, and the matching leave event
                    // goes on to 9. Names are compared with ==, so a match needs the incoming
                    // local name and URI to be the same String instances as the literals, as
                    // interned strings are.
                    case  6 :
                        if (("bad-request" == ___local)&&("" == ___uri)) {
                            // The attributes of the condition element are pushed so the context
                            // treats them as current while inside it; the matching popAttributes
                            // is in leaveElement, when the same name closes.
                            context.pushAttributes(__atts, true);
                            state = 39;
                            return ;
                        }
                        if (("conflict" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        if (("feature-not-implemented" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 43;
                            return ;
                        }
                        if (("forbidden" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 41;
                            return ;
                        }
                        if (("gone" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 17;
                            return ;
                        }
                        if (("internal-server-error" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 47;
                            return ;
                        }
                        if (("item-not-found" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 51;
                            return ;
                        }
                        if (("jid-malformed" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 21;
                            return ;
                        }
                        if (("not-acceptable" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 25;
                            return ;
                        }
                        if (("not-allowed" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        if (("payment-required" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 49;
                            return ;
                        }
                        if (("recipient-unavailable" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 29;
                            return ;
                        }
                        if (("redirect" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 15;
                            return ;
                        }
                        if (("registration-required" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 31;
                            return ;
                        }
                        if (("remote-server-not-found" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 37;
                            return ;
                        }
                        if (("remote-server-timeout" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 45;
                            return ;
                        }
                        if (("resource-constraint" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 23;
                            return ;
                        }
                        if (("service-unavailable" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 27;
                            return ;
                        }
                        if (("subscription-required" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 19;
                            return ;
                        }
                        if (("undefined-condition" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 35;
                            return ;
                        }
                        if (("unexpected-request" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 33;
                            return ;
                        }
                        // Any other element name in state 6, including text before a condition,
                        // goes to the base class.
                        break;
                    // State 9 comes after the condition element has closed; the only child still
                    // accepted there is text.
                    case  9 :
                        if (("text" == ___local)&&("" == ___uri)) {
                            // The text element is handed to a new StanzastextImpl child handler,
                            // which takes over the events; when it returns, this machine resumes
                            // in state 10. The child object is stored in _Text straight away.
                            ClienterrorTypeImpl.this._Text = ((StanzastextImpl) spawnChildFromEnterElement(StanzastextImpl.class, 10, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("text" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 11;
                            return ;
                        }
                        // Any element other than text ends this object: state 10 is set and the
                        // loop re-runs so that case 10 hands the same event to the parent.
                        state = 10;
                        continue;
                    // State 10 is the end state; any element event here belongs to the parent and
                    // is passed back to it.
                    case  10 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // State 11 is inside a text element whose content is read by this machine. If
                    // an xml:lang attribute is present, it is consumed and the event is sent on to
                    // whatever handler is now current in the context.
                    case  11 :
                        {
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                context.consumeAttribute(___idx);
                                context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                                return ;
                            }
                            break;
                        }
                }
                break;
            }
            // Reached only through break, when no case accepted the event in the current state.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Handles the end of an element. The state-to-case mapping mirrors enterElement, but the
         * useful cases here are the ones after a condition's text, which close the condition and
         * move to state 9.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // Also settles the type attribute when an end event arrives while still in
                    // state 3, using the same lookup as enterElement.
                    case  3 :
                        {
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                eatType(context.eatAttribute(___idx));
                                state = 6;
                                continue;
                            }
                            break;
                        }
                    // State 12 is entered when a StanzastextTypeImpl child handler returns; the
                    // closing text tag pops the attributes pushed for it and moves to the end
                    // state 10.
                    case  12 :
                        if (("text" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 10;
                            return ;
                        }
                        break;
                    // Same xml:lang handling as enterElement state 11, with the end event sent on
                    // instead.
                    case  11 :
                        {
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                context.consumeAttribute(___idx);
                                context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                                return ;
                            }
                            break;
                        }
                    // A closing tag in state 6 means the element ended with no condition inside
                    // it; that case is passed to the base class.
                    case  6 :
                        break;
                    // Each even state from 8 to 52 means a condition's text has been read. Only
                    // the closing tag of that same condition is accepted: it pops the attributes
                    // pushed in enterElement and moves to state 9, where an optional text element
                    // may follow.
                    case  20 :
                        if (("subscription-required" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  22 :
                        if (("jid-malformed" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  46 :
                        if (("remote-server-timeout" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  34 :
                        if (("unexpected-request" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  26 :
                        if (("not-acceptable" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // In the end state every closing tag belongs to the parent, which usually
                    // means the enclosing error element itself is closing.
                    case  10 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  42 :
                        if (("forbidden" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  28 :
                        if (("service-unavailable" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // A closing tag in state 0 first settles the code attribute from the context
                    // and then re-runs the switch in state 3 on the same event.
                    case  0 :
                        {
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                eatCode(context.eatAttribute(___idx));
                                state = 3;
                                continue;
                            } else {
                                state = 3;
                                continue;
                            }
                        }
                    case  36 :
                        if (("undefined-condition" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  44 :
                        if (("feature-not-implemented" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  52 :
                        if (("item-not-found" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  24 :
                        if (("resource-constraint" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  14 :
                        if (("not-allowed" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  8 :
                        if (("conflict" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  48 :
                        if (("internal-server-error" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  16 :
                        if (("redirect" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  32 :
                        if (("registration-required" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  40 :
                        if (("bad-request" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  50 :
                        if (("payment-required" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // Closing the enclosing element right after the condition, with no text
                    // element, goes through state 10 and hands the event to the parent.
                    case  9 :
                        state = 10;
                        continue;
                    case  38 :
                        if (("remote-server-not-found" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  18 :
                        if (("gone" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  30 :
                        if (("recipient-unavailable" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                }
                break;
            }
            // Reached only when no case consumed the closing tag.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes sent one at a time as events rather than looked up in the context;
         * code and type each go through their own three-state cycle: enter, text, leave.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  3 :
                        // State 3 with type starts the type cycle: state 4 waits for its value in
                        // handleText, state 5 waits for its end in leaveAttribute.
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  0 :
                        // State 0 with code starts the code cycle: 1 waits for the value, 2 waits
                        // for the end of the attribute.
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        // Any other attribute in state 0 means no code is coming; the machine
                        // moves to 3 and retries the same attribute as a possible type.
                        state = 3;
                        continue;
                    case  10 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  11 :
                        // In state 11 an xml:lang attribute event is handed to a new
                        // StanzastextTypeImpl child handler that resumes this machine in state 12,
                        // and the child object replaces _Text.
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            ClienterrorTypeImpl.this._Text = ((StanzastextTypeImpl) spawnChildFromEnterAttribute(StanzastextTypeImpl.class, 12, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    // Same hand-back as in the element events: from state 9 an attribute event
                    // means this object is done.
                    case  9 :
                        state = 10;
                        continue;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Closes the attribute cycles started in enterAttribute and repeats the context lookups
         * for code and type used in the other event methods.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  3 :
                        {
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                eatType(context.eatAttribute(___idx));
                                state = 6;
                                continue;
                            }
                            break;
                        }
                    // End of the type attribute: state 5 goes to 6, where condition elements are
                    // expected.
                    case  5 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    // End of the code attribute: state 2 goes to 3, where the type attribute is
                    // expected next.
                    case  2 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  11 :
                        {
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                context.consumeAttribute(___idx);
                                context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                                return ;
                            }
                            break;
                        }
                    case  0 :
                        {
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                int ___idx = attIdx;
                                eatCode(context.eatAttribute(___idx));
                                state = 3;
                                continue;
                            } else {
                                state = 3;
                                continue;
                            }
                        }
                    case  9 :
                        state = 10;
                        continue;
                    case  10 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles character data. In a condition's text state the value is stored and the state
         * moves on by one, so for example a second text chunk in state 40 is not matched by any
         * case and is dropped by the final return. Any RuntimeException thrown while handling the
         * text is caught and passed to handleUnexpectedTextException with the value.
         */
        public void handleText(String value) throws SAXException {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        // Value of a code attribute sent as events: parsed here and then state 2
                        // waits for the end of the attribute.
                        case  1 :
                            eatCode(value);
                            state = 2;
                            return ;
                        // Further text after the code value is ignored until the attribute ends.
                        case  2 :
                            return ;
                        case  51 :
                            eatItemNotFound(value);
                            state = 52;
                            return ;
                        case  49 :
                            eatPaymentRequired(value);
                            state = 50;
                            return ;
                        // With no xml:lang attribute, the text itself starts a StanzastextTypeImpl
                        // child handler, which resumes this machine in state 12 when it is done.
                        case  11 :
                            {
                                attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                                if (attIdx >= 0) {
                                    int ___idx = attIdx;
                                    context.consumeAttribute(___idx);
                                    context.getCurrentHandler().text(value);
                                    return ;
                                }
                                ClienterrorTypeImpl.this._Text = ((StanzastextTypeImpl) spawnChildFromText(StanzastextTypeImpl.class, 12, value));
                                return ;
                            }
                        // Text in state 6, such as whitespace between the attributes and the first
                        // condition element, is ignored.
                        case  6 :
                            return ;
                        case  47 :
                            eatInternalServerError(value);
                            state = 48;
                            return ;
                        case  45 :
                            eatRemoteServerTimeout(value);
                            state = 46;
                            return ;
                        case  39 :
                            eatBadRequest(value);
                            state = 40;
                            return ;
                        case  7 :
                            eatConflict(value);
                            state = 8;
                            return ;
                        case  37 :
                            eatRemoteServerNotFound(value);
                            state = 38;
                            return ;
                        case  35 :
                            eatUndefinedCondition(value);
                            state = 36;
                            return ;
                        case  33 :
                            eatUnexpectedRequest(value);
                            state = 34;
                            return ;
                        case  31 :
                            eatRegistrationRequired(value);
                            state = 32;
                            return ;
                        case  29 :
                            eatRecipientUnavailable(value);
                            state = 30;
                            return ;
                        case  27 :
                            eatServiceUnavailable(value);
                            state = 28;
                            return ;
                        case  25 :
                            eatNotAcceptable(value);
                            state = 26;
                            return ;
                        case  23 :
                            eatResourceConstraint(value);
                            state = 24;
                            return ;
                        case  21 :
                            eatJidMalformed(value);
                            state = 22;
                            return ;
                        case  19 :
                            eatSubscriptionRequired(value);
                            state = 20;
                            return ;
                        case  17 :
                            eatGone(value);
                            state = 18;
                            return ;
                        case  15 :
                            eatRedirect(value);
                            state = 16;
                            return ;
                        case  13 :
                            eatNotAllowed(value);
                            state = 14;
                            return ;
                        // Text after the condition, with no text element seen, ends this object:
                        // state 10 passes the text to the parent.
                        case  9 :
                            state = 10;
                            continue;
                        case  10 :
                            revertToParentFromText(value);
                            return ;
                        case  43 :
                            eatFeatureNotImplemented(value);
                            state = 44;
                            return ;
                        case  41 :
                            eatForbidden(value);
                            state = 42;
                            return ;
                        // Text in state 3 first tries to settle type from the context; unlike the
                        // element cases, a missing type makes it return quietly here instead of
                        // reaching the base class.
                        case  3 :
                            {
                                attIdx = context.getAttribute("", "type");
                                if (attIdx >= 0) {
                                    int ___idx = attIdx;
                                    eatType(context.eatAttribute(___idx));
                                    state = 6;
                                    continue;
                                }
                                return ;
                            }
                        // Value of a type attribute sent as events; state 5 waits for the end of
                        // the attribute.
                        case  4 :
                            eatType(value);
                            state = 5;
                            return ;
                        // Text in state 0 settles the code attribute from the context first and
                        // then re-runs the switch in state 3.
                        case  0 :
                            {
                                attIdx = context.getAttribute("", "code");
                                if (attIdx >= 0) {
                                    int ___idx = attIdx;
                                    eatCode(context.eatAttribute(___idx));
                                    state = 3;
                                    continue;
                                } else {
                                    state = 3;
                                    continue;
                                }
                            }
                    }
                    // Text in any state without a case, such as a repeated chunk in an even state
                    // after a condition, is dropped here.
                    return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Each condition eat method stores the text exactly as received, with no whitespace
         * collapse, and replaces any earlier value of that field. Any exception raised in the try
         * block goes to handleParseConversionException.
         */
        private void eatGone(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._Gone = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatResourceConstraint(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._ResourceConstraint = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatSubscriptionRequired(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._SubscriptionRequired = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatInternalServerError(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._InternalServerError = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatBadRequest(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._BadRequest = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatRemoteServerTimeout(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._RemoteServerTimeout = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatRegistrationRequired(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._RegistrationRequired = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatRedirect(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._Redirect = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatFeatureNotImplemented(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._FeatureNotImplemented = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatNotAllowed(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._NotAllowed = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatUnexpectedRequest(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._UnexpectedRequest = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatRecipientUnavailable(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._RecipientUnavailable = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatJidMalformed(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._JidMalformed = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatRemoteServerNotFound(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._RemoteServerNotFound = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatConflict(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._Conflict = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatForbidden(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._Forbidden = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatUndefinedCondition(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._UndefinedCondition = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatItemNotFound(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._ItemNotFound = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatPaymentRequired(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._PaymentRequired = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace before storing, so a type of "  cancel \n" is stored as "cancel".
         */
        private void eatType(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._Type = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace and then parses a short; for example " 404 " becomes "404" and then
         * 404.
         */
        private void eatCode(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._Code = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
                // Set only after the parse has returned, so a value that fails to parse leaves
                // has_Code and _Code as they were and goes to handleParseConversionException.
                ClienterrorTypeImpl.this.has_Code = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatNotAcceptable(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._NotAcceptable = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatServiceUnavailable(String value)
            throws SAXException
        {
            try {
                ClienterrorTypeImpl.this._ServiceUnavailable = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
