/*
 * Holds one stream error in the urn:ietf:params:xml:ns:xmpp-streams namespace as 24 nullable
 * condition strings plus an optional text child, and converts it to and from XML. Writing goes
 * through serializeURIs, serializeAttributes and serializeBody, which emit the single set
 * condition element and then the text element. Reading goes through the inner Unmarshaller, a
 * state machine driven by enter, leave and text events. It stores each condition's character data
 * in the matching field through a small eatText method and hands a text element to a spawned child
 * handler. A null field means that condition is absent, and both directions handle at most one
 * condition.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.StreamserrorType;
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
 * Implements the generated interface together with the runtime's unmarshalling, serializing and
 * validating contracts, so one object is the data holder, the serialization source and the
 * unmarshalling target. Every condition field starts as null. The inner Unmarshaller assigns these
 * fields directly rather than through the setters, so logic added to a setter would not run while
 * reading XML.
 */
public class StreamserrorTypeImpl implements StreamserrorType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Text of a not-authorized element, or null when that condition is absent. The Unmarshaller
     * enters state 21 on the start tag, stores the text through eatText10, moves to 22, and
     * returns to state 3 on the matching end tag.
     */
    protected java.lang.String _NotAuthorized;
    /**
     * Text of an unsupported-encoding element, or null when absent. It is filled in state 27 by
     * eatText3, after which the handler waits in state 28 for the end tag.
     */
    protected java.lang.String _UnsupportedEncoding;
    /**
     * Text of an invalid-xml element, or null when absent. The start tag leads to state 23,
     * eatText6 stores the text, and state 24 accepts the closing tag.
     */
    protected java.lang.String _InvalidXml;
    /**
     * Text of an invalid-id element, or null when absent. It is reached through state 37, filled
     * by eatText11, and closed in state 38.
     */
    protected java.lang.String _InvalidId;
    /**
     * Text of an internal-server-error element, or null when absent. The start tag leads to state
     * 45, eatText14 stores the text, and state 46 accepts the end tag.
     */
    protected java.lang.String _InternalServerError;
    /**
     * Optional text child, written after the condition element. The Unmarshaller assigns a
     * StreamstextImpl here when state 3 sees a text start tag. The xml:lang paths of state 5
     * assign a StreamstextTypeImpl instead. serializeBody casts the value to JAXBObject, so a
     * value that is not one fails there with a ClassCastException.
     */
    protected net.rim.protocol.jabber.StreamstextType _Text;
    /**
     * Text of a policy-violation element, or null when absent. The handler passes through state
     * 31, eatText19 and state 32 to read it.
     */
    protected java.lang.String _PolicyViolation;
    /**
     * Text of an unsupported-version element, or null when absent. It is read through state 13 and
     * eatText22, and closed in state 14.
     */
    protected java.lang.String _UnsupportedVersion;
    /**
     * Text of a bad-format element, or null when absent. It is filled in state 51 by eatText15.
     * The end tag is expected in state 52, after which the handler returns to state 3.
     */
    protected java.lang.String _BadFormat;
    /**
     * Text of a remote-connection-failed element, or null when absent. It is read in state 15 by
     * eatText21, and state 16 accepts the closing tag.
     */
    protected java.lang.String _RemoteConnectionFailed;
    /**
     * Text of a resource-constraint element, or null when absent. The handler uses state 11,
     * eatText17 and then state 12.
     */
    protected java.lang.String _ResourceConstraint;
    /**
     * Text of a connection-timeout element, or null when absent. The start tag leads to state 7,
     * eatText24 stores the text, and state 8 accepts the end tag.
     */
    protected java.lang.String _ConnectionTimeout;
    /**
     * Text of an invalid-namespace element, or null when absent. It is read in state 25 by
     * eatText18 and closed in state 26.
     */
    protected java.lang.String _InvalidNamespace;
    /**
     * Text of a bad-namespace-prefix element, or null when absent. It uses the lowest condition
     * states: 1 to receive text through eatText7, and 2 to accept the end tag.
     */
    protected java.lang.String _BadNamespacePrefix;
    /**
     * Text of a see-other-host element, or null when absent. It is filled in state 39 by eatText2,
     * and state 40 accepts the closing tag.
     */
    protected java.lang.String _SeeOtherHost;
    /**
     * Text of an improper-addressing element, or null when absent. The handler reads it through
     * state 47 and eatText8, then waits in state 48.
     */
    protected java.lang.String _ImproperAddressing;
    /**
     * Text of an xml-not-well-formed element, or null when absent. It is read in state 17 by
     * eatText12 and closed in state 18. Its serializeBody test is the last one tried.
     */
    protected java.lang.String _XmlNotWellFormed;
    /**
     * Text of an invalid-from element, or null when absent. It is reached through state 35, filled
     * by eatText23, and closed in state 36.
     */
    protected java.lang.String _InvalidFrom;
    /**
     * Text of a conflict element, or null when absent. The start tag leads to state 33, eatText13
     * stores the text, and state 34 accepts the end tag.
     */
    protected java.lang.String _Conflict;
    /**
     * Text of a host-unknown element, or null when absent. It is read in state 43 by eatText9 and
     * closed in state 44.
     */
    protected java.lang.String _HostUnknown;
    /**
     * Text of an unsupported-stanza-type element, or null when absent. It is filled in state 29 by
     * eatText20, and state 30 accepts the closing tag.
     */
    protected java.lang.String _UnsupportedStanzaType;
    /**
     * Text of a restricted-xml element, or null when absent. The handler uses state 9, eatText16
     * and then state 10.
     */
    protected java.lang.String _RestrictedXml;
    /**
     * Text of an undefined-condition element, or null when absent. It is read in state 19 by
     * eatText4 and closed in state 20.
     */
    protected java.lang.String _UndefinedCondition;
    /**
     * Text of a host-gone element, or null when absent. The start tag leads to state 49, eatText5
     * stores the text, and state 50 accepts the end tag.
     */
    protected java.lang.String _HostGone;
    /**
     * Text of a system-shutdown element, or null when absent. It is filled in state 41 by eatText1
     * and closed in state 42.
     */
    protected java.lang.String _SystemShutdown;
    /**
     * The class literal is evaluated when this class is initialized, so JAXBVersion from this
     * package must be loadable at that point.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances. createRawValidator fills it on a call that finds it null
     * and reuses it on later calls.
     */
    private static Grammar schemaFragment;

    /**
     * Static counterpart of getPrimaryInterface that returns the same interface class.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.StreamserrorType.class;
    }

    /**
     * Reads the field directly. After unmarshalling it holds whatever eatText10 stored, because
     * the Unmarshaller bypasses the setter.
     */
    public java.lang.String getNotAuthorized() {
        return _NotAuthorized;
    }

    /**
     * Passing null removes the condition. serializeBody writes not-authorized only while every
     * other condition field is null, so clear the current condition before setting a different
     * one, or neither is written.
     */
    public void setNotAuthorized(java.lang.String value) {
        _NotAuthorized = value;
    }

    public java.lang.String getUnsupportedEncoding() {
        return _UnsupportedEncoding;
    }

    /**
     * Stores the reference as given, without checking the other fields. If _Conflict is also
     * non-null, for example, serializeBody writes neither unsupported-encoding nor conflict.
     */
    public void setUnsupportedEncoding(java.lang.String value) {
        _UnsupportedEncoding = value;
    }

    public java.lang.String getInvalidXml() {
        return _InvalidXml;
    }

    /**
     * Null clears the condition. Any non-null string counts as present in serializeBody's null
     * tests and produces an invalid-xml element when it is the only condition set.
     */
    public void setInvalidXml(java.lang.String value) {
        _InvalidXml = value;
    }

    public java.lang.String getInvalidId() {
        return _InvalidId;
    }

    /**
     * Setting this while another condition holds a value makes both invisible to serializeBody.
     * Example: _InvalidId = "a" and _HostGone = "b" leads to no condition element at all.
     */
    public void setInvalidId(java.lang.String value) {
        _InvalidId = value;
    }

    public java.lang.String getInternalServerError() {
        return _InternalServerError;
    }

    /**
     * Replaces any earlier value. serializeBody emits internal-server-error only when this is the
     * sole non-null condition field.
     */
    public void setInternalServerError(java.lang.String value) {
        _InternalServerError = value;
    }

    /**
     * Returns the last value passed to setText or the child the Unmarshaller created: a
     * StreamstextImpl from a text start tag, or a StreamstextTypeImpl from the xml:lang path.
     */
    public net.rim.protocol.jabber.StreamstextType getText() {
        return _Text;
    }

    /**
     * The text child is independent of the conditions: serializeBody writes it whenever it is
     * non-null, even when no condition element was written. Whether the value implements
     * javax.xml.bind.Element decides whether serializeBody opens a text tag around it.
     */
    public void setText(net.rim.protocol.jabber.StreamstextType value) {
        _Text = value;
    }

    public java.lang.String getPolicyViolation() {
        return _PolicyViolation;
    }

    /**
     * Null removes the condition. With any other condition also set, policy-violation is skipped
     * by serializeBody together with that other condition.
     */
    public void setPolicyViolation(java.lang.String value) {
        _PolicyViolation = value;
    }

    public java.lang.String getUnsupportedVersion() {
        return _UnsupportedVersion;
    }

    /**
     * Stored without validation. It serializes as unsupported-version only if the other 23
     * condition fields are null.
     */
    public void setUnsupportedVersion(java.lang.String value) {
        _UnsupportedVersion = value;
    }

    public java.lang.String getBadFormat() {
        return _BadFormat;
    }

    /**
     * The bad-format test is tried first in serializeBody, but the tests exclude each other, so
     * that position gives this field no priority over the others.
     */
    public void setBadFormat(java.lang.String value) {
        _BadFormat = value;
    }

    public java.lang.String getRemoteConnectionFailed() {
        return _RemoteConnectionFailed;
    }

    /**
     * Replaces the remote-connection-failed text. Leave the other conditions null, or this value
     * and theirs are all dropped on output.
     */
    public void setRemoteConnectionFailed(java.lang.String value) {
        _RemoteConnectionFailed = value;
    }

    public java.lang.String getResourceConstraint() {
        return _ResourceConstraint;
    }

    /**
     * Null clears the condition. A non-null value is written as resource-constraint only when it
     * is the single condition present.
     */
    public void setResourceConstraint(java.lang.String value) {
        _ResourceConstraint = value;
    }

    public java.lang.String getConnectionTimeout() {
        return _ConnectionTimeout;
    }

    /**
     * Replaces the connection-timeout text. Setting a second condition afterwards suppresses this
     * one in serializeBody as well.
     */
    public void setConnectionTimeout(java.lang.String value) {
        _ConnectionTimeout = value;
    }

    public java.lang.String getInvalidNamespace() {
        return _InvalidNamespace;
    }

    /**
     * Stored as given. It becomes an invalid-namespace element only while all other condition
     * fields are null.
     */
    public void setInvalidNamespace(java.lang.String value) {
        _InvalidNamespace = value;
    }

    public java.lang.String getBadNamespacePrefix() {
        return _BadNamespacePrefix;
    }

    /**
     * Null removes the condition. serializeBody writes bad-namespace-prefix from this value only
     * if no other condition is set.
     */
    public void setBadNamespacePrefix(java.lang.String value) {
        _BadNamespacePrefix = value;
    }

    public java.lang.String getSeeOtherHost() {
        return _SeeOtherHost;
    }

    /**
     * Replaces the see-other-host text. Like every condition setter, this does not clear the other
     * conditions, so callers must null them to keep this one serializable.
     */
    public void setSeeOtherHost(java.lang.String value) {
        _SeeOtherHost = value;
    }

    public java.lang.String getImproperAddressing() {
        return _ImproperAddressing;
    }

    /**
     * Stored without checks. It becomes improper-addressing output only when it is the sole
     * non-null condition.
     */
    public void setImproperAddressing(java.lang.String value) {
        _ImproperAddressing = value;
    }

    public java.lang.String getXmlNotWellFormed() {
        return _XmlNotWellFormed;
    }

    /**
     * Null clears the condition. The xml-not-well-formed branch is the last one tested, so when it
     * fails as well, no condition element is written.
     */
    public void setXmlNotWellFormed(java.lang.String value) {
        _XmlNotWellFormed = value;
    }

    public java.lang.String getInvalidFrom() {
        return _InvalidFrom;
    }

    /**
     * Replaces the invalid-from text. A second non-null condition suppresses both on output.
     */
    public void setInvalidFrom(java.lang.String value) {
        _InvalidFrom = value;
    }

    public java.lang.String getConflict() {
        return _Conflict;
    }

    /**
     * Stored as given. serializeBody emits a conflict element carrying this text only when the
     * other 23 condition fields are null.
     */
    public void setConflict(java.lang.String value) {
        _Conflict = value;
    }

    public java.lang.String getHostUnknown() {
        return _HostUnknown;
    }

    /**
     * Null removes the condition. With it set alone, serializeBody writes host-unknown with this
     * text.
     */
    public void setHostUnknown(java.lang.String value) {
        _HostUnknown = value;
    }

    public java.lang.String getUnsupportedStanzaType() {
        return _UnsupportedStanzaType;
    }

    /**
     * Replaces the unsupported-stanza-type text. It is serialized only when no other condition
     * field holds a value.
     */
    public void setUnsupportedStanzaType(java.lang.String value) {
        _UnsupportedStanzaType = value;
    }

    public java.lang.String getRestrictedXml() {
        return _RestrictedXml;
    }

    /**
     * Stored without validation. It is written as restricted-xml only when it is the single
     * condition present.
     */
    public void setRestrictedXml(java.lang.String value) {
        _RestrictedXml = value;
    }

    public java.lang.String getUndefinedCondition() {
        return _UndefinedCondition;
    }

    /**
     * Null clears the condition. When it is the only one set, undefined-condition is written with
     * this text.
     */
    public void setUndefinedCondition(java.lang.String value) {
        _UndefinedCondition = value;
    }

    public java.lang.String getHostGone() {
        return _HostGone;
    }

    /**
     * Replaces the host-gone text. Combining it with another condition makes serializeBody write
     * neither.
     */
    public void setHostGone(java.lang.String value) {
        _HostGone = value;
    }

    public java.lang.String getSystemShutdown() {
        return _SystemShutdown;
    }

    /**
     * Stored as given. system-shutdown is written only while every other condition field is null.
     */
    public void setSystemShutdown(java.lang.String value) {
        _SystemShutdown = value;
    }

    /**
     * The handler is an inner instance bound to this object, so the events it receives fill this
     * object's fields rather than those of a new one.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamserrorTypeImpl.Unmarshaller(context);
    }

    // A condition element is written only when exactly one condition is set.
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException {
        // Worked case: with _BadFormat = "x" and the other 23 condition fields null, this test
        // passes and the output is a bad-format element in the streams namespace whose body is x.
        // With two fields set, say _BadFormat and _Conflict, every test below fails too, and only
        // the text child, if any, is written.
        if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null != _BadFormat)) {
            context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "bad-format");
            // Each condition branch closes the namespace-declaration and attribute phases straight
            // away, because it adds neither, and only then writes body text. The text-child code
            // below keeps the same order with real content in each phase.
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // The second argument is the field name, passed along with the value. An exception
                // while printing is handed to Util.handlePrintConversionException with this object
                // and the serializer, instead of leaving this block directly.
                context.text(_BadFormat, "BadFormat");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            // The end tag follows even when printing failed and the handler returned normally, so
            // start and end tags stay balanced.
            context.endElement();
        } else {
            // Each remaining branch has the same shape. Its test differs from the others only in
            // which field must be non-null, and the branch writes that field's element name and
            // text. The branches run in alphabetical order of element name, and the order cannot
            // change the result because only one test can pass.
            if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null != _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "bad-namespace-prefix");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(_BadNamespacePrefix, "BadNamespacePrefix");
                } catch (java.lang.Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            } else {
                if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null != _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                    context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "conflict");
                    context.endNamespaceDecls();
                    context.endAttributes();
                    try {
                        context.text(_Conflict, "Conflict");
                    } catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                    context.endElement();
                } else {
                    if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null != _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "connection-timeout");
                        context.endNamespaceDecls();
                        context.endAttributes();
                        try {
                            context.text(_ConnectionTimeout, "ConnectionTimeout");
                        } catch (java.lang.Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                        context.endElement();
                    } else {
                        if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null != _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                            context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "host-gone");
                            context.endNamespaceDecls();
                            context.endAttributes();
                            try {
                                context.text(_HostGone, "HostGone");
                            } catch (java.lang.Exception e) {
                                Util.handlePrintConversionException(this, e, context);
                            }
                            context.endElement();
                        } else {
                            if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null != _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "host-unknown");
                                context.endNamespaceDecls();
                                context.endAttributes();
                                try {
                                    context.text(_HostUnknown, "HostUnknown");
                                } catch (java.lang.Exception e) {
                                    Util.handlePrintConversionException(this, e, context);
                                }
                                context.endElement();
                            } else {
                                if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null != _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                    context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "improper-addressing");
                                    context.endNamespaceDecls();
                                    context.endAttributes();
                                    try {
                                        context.text(_ImproperAddressing, "ImproperAddressing");
                                    } catch (java.lang.Exception e) {
                                        Util.handlePrintConversionException(this, e, context);
                                    }
                                    context.endElement();
                                } else {
                                    if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null != _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "internal-server-error");
                                        context.endNamespaceDecls();
                                        context.endAttributes();
                                        try {
                                            context.text(_InternalServerError, "InternalServerError");
                                        } catch (java.lang.Exception e) {
                                            Util.handlePrintConversionException(this, e, context);
                                        }
                                        context.endElement();
                                    } else {
                                        if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null != _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                            context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-from");
                                            context.endNamespaceDecls();
                                            context.endAttributes();
                                            try {
                                                context.text(_InvalidFrom, "InvalidFrom");
                                            } catch (java.lang.Exception e) {
                                                Util.handlePrintConversionException(this, e, context);
                                            }
                                            context.endElement();
                                        } else {
                                            if ((null == _XmlNotWellFormed)&&(null != _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-id");
                                                context.endNamespaceDecls();
                                                context.endAttributes();
                                                try {
                                                    context.text(_InvalidId, "InvalidId");
                                                } catch (java.lang.Exception e) {
                                                    Util.handlePrintConversionException(this, e, context);
                                                }
                                                context.endElement();
                                            } else {
                                                if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null != _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                    context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-namespace");
                                                    context.endNamespaceDecls();
                                                    context.endAttributes();
                                                    try {
                                                        context.text(_InvalidNamespace, "InvalidNamespace");
                                                    } catch (java.lang.Exception e) {
                                                        Util.handlePrintConversionException(this, e, context);
                                                    }
                                                    context.endElement();
                                                } else {
                                                    if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null != _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-xml");
                                                        context.endNamespaceDecls();
                                                        context.endAttributes();
                                                        try {
                                                            context.text(_InvalidXml, "InvalidXml");
                                                        } catch (java.lang.Exception e) {
                                                            Util.handlePrintConversionException(this, e, context);
                                                        }
                                                        context.endElement();
                                                    } else {
                                                        if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null != _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                            context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "not-authorized");
                                                            context.endNamespaceDecls();
                                                            context.endAttributes();
                                                            try {
                                                                context.text(_NotAuthorized, "NotAuthorized");
                                                            } catch (java.lang.Exception e) {
                                                                Util.handlePrintConversionException(this, e, context);
                                                            }
                                                            context.endElement();
                                                        } else {
                                                            if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null != _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "policy-violation");
                                                                context.endNamespaceDecls();
                                                                context.endAttributes();
                                                                try {
                                                                    context.text(_PolicyViolation, "PolicyViolation");
                                                                } catch (java.lang.Exception e) {
                                                                    Util.handlePrintConversionException(this, e, context);
                                                                }
                                                                context.endElement();
                                                            } else {
                                                                if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null != _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                    context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "remote-connection-failed");
                                                                    context.endNamespaceDecls();
                                                                    context.endAttributes();
                                                                    try {
                                                                        context.text(_RemoteConnectionFailed, "RemoteConnectionFailed");
                                                                    } catch (java.lang.Exception e) {
                                                                        Util.handlePrintConversionException(this, e, context);
                                                                    }
                                                                    context.endElement();
                                                                } else {
                                                                    if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null != _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "resource-constraint");
                                                                        context.endNamespaceDecls();
                                                                        context.endAttributes();
                                                                        try {
                                                                            context.text(_ResourceConstraint, "ResourceConstraint");
                                                                        } catch (java.lang.Exception e) {
                                                                            Util.handlePrintConversionException(this, e, context);
                                                                        }
                                                                        context.endElement();
                                                                    } else {
                                                                        if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null != _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                            context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "restricted-xml");
                                                                            context.endNamespaceDecls();
                                                                            context.endAttributes();
                                                                            try {
                                                                                context.text(_RestrictedXml, "RestrictedXml");
                                                                            } catch (java.lang.Exception e) {
                                                                                Util.handlePrintConversionException(this, e, context);
                                                                            }
                                                                            context.endElement();
                                                                        } else {
                                                                            if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null != _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                                context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "see-other-host");
                                                                                context.endNamespaceDecls();
                                                                                context.endAttributes();
                                                                                try {
                                                                                    context.text(_SeeOtherHost, "SeeOtherHost");
                                                                                } catch (java.lang.Exception e) {
                                                                                    Util.handlePrintConversionException(this, e, context);
                                                                                }
                                                                                context.endElement();
                                                                            } else {
                                                                                if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null != _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                                    context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "system-shutdown");
                                                                                    context.endNamespaceDecls();
                                                                                    context.endAttributes();
                                                                                    try {
                                                                                        context.text(_SystemShutdown, "SystemShutdown");
                                                                                    } catch (java.lang.Exception e) {
                                                                                        Util.handlePrintConversionException(this, e, context);
                                                                                    }
                                                                                    context.endElement();
                                                                                } else {
                                                                                    if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null != _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                                        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "undefined-condition");
                                                                                        context.endNamespaceDecls();
                                                                                        context.endAttributes();
                                                                                        try {
                                                                                            context.text(_UndefinedCondition, "UndefinedCondition");
                                                                                        } catch (java.lang.Exception e) {
                                                                                            Util.handlePrintConversionException(this, e, context);
                                                                                        }
                                                                                        context.endElement();
                                                                                    } else {
                                                                                        if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null != _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                                            context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "unsupported-encoding");
                                                                                            context.endNamespaceDecls();
                                                                                            context.endAttributes();
                                                                                            try {
                                                                                                context.text(_UnsupportedEncoding, "UnsupportedEncoding");
                                                                                            } catch (java.lang.Exception e) {
                                                                                                Util.handlePrintConversionException(this, e, context);
                                                                                            }
                                                                                            context.endElement();
                                                                                        } else {
                                                                                            if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null != _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                                                context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "unsupported-stanza-type");
                                                                                                context.endNamespaceDecls();
                                                                                                context.endAttributes();
                                                                                                try {
                                                                                                    context.text(_UnsupportedStanzaType, "UnsupportedStanzaType");
                                                                                                } catch (java.lang.Exception e) {
                                                                                                    Util.handlePrintConversionException(this, e, context);
                                                                                                }
                                                                                                context.endElement();
                                                                                            } else {
                                                                                                if ((null == _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null != _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                                                    context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "unsupported-version");
                                                                                                    context.endNamespaceDecls();
                                                                                                    context.endAttributes();
                                                                                                    try {
                                                                                                        context.text(_UnsupportedVersion, "UnsupportedVersion");
                                                                                                    } catch (java.lang.Exception e) {
                                                                                                        Util.handlePrintConversionException(this, e, context);
                                                                                                    }
                                                                                                    context.endElement();
                                                                                                } else {
                                                                                                    // If this last test also fails, either no condition
                                                                                                    // field is set or more than one is. The method then
                                                                                                    // goes on to the text child without writing any
                                                                                                    // condition element.
                                                                                                    if ((null != _XmlNotWellFormed)&&(null == _InvalidId)&&(null == _PolicyViolation)&&(null == _BadNamespacePrefix)&&(null == _HostUnknown)&&(null == _ImproperAddressing)&&(null == _InvalidXml)&&(null == _SeeOtherHost)&&(null == _ConnectionTimeout)&&(null == _NotAuthorized)&&(null == _InvalidFrom)&&(null == _UnsupportedStanzaType)&&(null == _Conflict)&&(null == _UnsupportedEncoding)&&(null == _InternalServerError)&&(null == _ResourceConstraint)&&(null == _RestrictedXml)&&(null == _HostGone)&&(null == _UnsupportedVersion)&&(null == _InvalidNamespace)&&(null == _UndefinedCondition)&&(null == _SystemShutdown)&&(null == _RemoteConnectionFailed)&&(null == _BadFormat)) {
                                                                                                        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "xml-not-well-formed");
                                                                                                        context.endNamespaceDecls();
                                                                                                        context.endAttributes();
                                                                                                        try {
                                                                                                            context.text(_XmlNotWellFormed, "XmlNotWellFormed");
                                                                                                        } catch (java.lang.Exception e) {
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
            }
        }
        // The text child is handled after, and separately from, the condition chain, so it appears
        // after the condition element in the output.
        if (null!= _Text) {
            // For a value that implements javax.xml.bind.Element, no text tag is opened here and
            // only its body pass is requested. Its attribute and namespace passes come from
            // serializeAttributes and serializeURIs instead.
            if (_Text instanceof Element) {
                context.childAsBody(((JAXBObject) _Text), "Text");
            } else {
                // Otherwise this method opens the text element itself and runs the child's passes
                // in order: namespace URIs, end of declarations, attributes, end of attributes,
                // then body, before closing it. This way the child's attributes and declarations
                // land on this text element.
                context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "text");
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
     * Only an Element-typed text child contributes here. The condition fields never produce
     * attributes, and a non-Element text child has its attributes written inside serializeBody
     * instead.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException {
        if (null!= _Text) {
            if (_Text instanceof Element) {
                context.childAsAttributes(((JAXBObject) _Text), "Text");
            }
        }
    }

    /**
     * Mirrors serializeAttributes for namespace declarations: only an Element-typed text child is
     * asked for its URIs from this pass.
     */
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException {
        if (null!= _Text) {
            if (_Text instanceof Element) {
                context.childAsURIs(((JAXBObject) _Text), "Text");
            }
        }
    }

    /**
     * Reports the generated interface rather than this implementation class, the same value that
     * PRIMARY_INTERFACE_CLASS returns.
     */
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamserrorType.class;
    }

    /**
     * Each call returns a new REDocumentDeclaration, but all of them share the one cached grammar.
     * SchemaDeserializer runs only on a call that finds schemaFragment still null.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return  new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * A non-static inner class, so each handler is tied to the StreamserrorTypeImpl that created
     * it and assigns that object's fields. It is a state machine on the inherited state field.
     * State 0 expects a condition element. Each condition then has an odd state awaiting its text
     * (33 for conflict) and the next even state awaiting its end tag (34). State 3 follows a
     * closed condition and allows an optional text element, and state 4 hands every event back to
     * the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * The constant string is passed on to the base class constructor and is not read anywhere
         * in this file.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------------------------------------------------");
        }

        /**
         * Lets a caller start the handler mid-content. The public constructor runs first, then
         * state is overwritten; passing 3, for example, makes the handler accept only an optional
         * text element before returning to its parent.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * Returns the enclosing instance, the object whose fields this handler fills.
         */
        public Object owner() {
            return StreamserrorTypeImpl.this;
        }

        /**
         * Dispatches a start tag by current state. A case that accepts the tag returns at once; a
         * case that rejects it breaks out of both the switch and the loop, and super.enterElement
         * deals with the unexpected tag. The loop repeats only when a case changes state and uses
         * continue to re-dispatch the same tag.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // In state 5, a pending xml:lang attribute is consumed and the start tag is
                    // re-sent to context.getCurrentHandler() instead of being handled here.
                    // Consuming it can install a new handler, since enterAttribute spawns the text
                    // child in this state. Without such an attribute, the tag is unexpected.
                    case  5 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    // A condition element has just closed. Only a text element in the streams
                    // namespace is taken as this element's content; anything else means there is
                    // no text child.
                    case  3 :
                        // Names are compared with == by reference, so a match depends on the
                        // context passing name strings that are the same instances as these
                        // literals.
                        if ((("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            // spawnChildFromEnterElement is given the StreamstextImpl class, this
                            // start tag and the resume state 4; the child object it returns
                            // becomes _Text.
                            _Text = ((StreamstextImpl) spawnChildFromEnterElement((StreamstextImpl.class), 4, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if ((("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 5;
                            return ;
                        }
                        // Switching to 4 and continuing lets case 4 return the tag to the parent
                        // handler.
                        state = 4;
                        continue;
                    // Terminal state: this element's content is complete, so any further start tag
                    // belongs to the parent.
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // Initial state: one of the 24 condition element names is expected first. A
                    // recognised name saves its attributes and moves to that condition's text
                    // state; for example, conflict goes to 33. An unrecognised tag, including
                    // text, breaks out to super.enterElement.
                    case  0 :
                        if ((("bad-format" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            // The attributes are pushed so that the matching even-state case in
                            // leaveElement can pop them. Every condition case there calls
                            // popAttributes, which keeps the stack balanced.
                            context.pushAttributes(__atts, true);
                            state = 51;
                            return ;
                        }
                        if ((("bad-namespace-prefix" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        if ((("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 33;
                            return ;
                        }
                        if ((("connection-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        if ((("host-gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 49;
                            return ;
                        }
                        if ((("host-unknown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 43;
                            return ;
                        }
                        if ((("improper-addressing" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 47;
                            return ;
                        }
                        if ((("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 45;
                            return ;
                        }
                        if ((("invalid-from" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 35;
                            return ;
                        }
                        if ((("invalid-id" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 37;
                            return ;
                        }
                        if ((("invalid-namespace" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 25;
                            return ;
                        }
                        if ((("invalid-xml" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 23;
                            return ;
                        }
                        if ((("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 21;
                            return ;
                        }
                        if ((("policy-violation" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 31;
                            return ;
                        }
                        if ((("remote-connection-failed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 15;
                            return ;
                        }
                        if ((("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 11;
                            return ;
                        }
                        if ((("restricted-xml" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 9;
                            return ;
                        }
                        if ((("see-other-host" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 39;
                            return ;
                        }
                        if ((("system-shutdown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 41;
                            return ;
                        }
                        if ((("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 19;
                            return ;
                        }
                        if ((("unsupported-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 27;
                            return ;
                        }
                        if ((("unsupported-stanza-type" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 29;
                            return ;
                        }
                        if ((("unsupported-version" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        if ((("xml-not-well-formed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 17;
                            return ;
                        }
                        break;
                }
                break;
            }
            // Reached only when no case accepted the tag. The base class decides how an unexpected
            // element is reported.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Handles end tags. Each condition's even state accepts only that condition's own end tag,
         * pops the attributes pushed in enterElement and moves to 3; for example, </conflict> in
         * state 34 leads to 3. A mismatched end tag falls through to super.leaveElement.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  8 :
                        if ((("connection-timeout" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  10 :
                        if ((("restricted-xml" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  12 :
                        if ((("resource-constraint" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  14 :
                        if ((("unsupported-version" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  16 :
                        if ((("remote-connection-failed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  18 :
                        if ((("xml-not-well-formed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  20 :
                        if ((("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  22 :
                        if ((("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  24 :
                        if ((("invalid-xml" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  26 :
                        if ((("invalid-namespace" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  28 :
                        if ((("unsupported-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  30 :
                        if ((("unsupported-stanza-type" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  32 :
                        if ((("policy-violation" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  34 :
                        if ((("conflict" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  36 :
                        if ((("invalid-from" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  38 :
                        if ((("invalid-id" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  40 :
                        if ((("see-other-host" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  42 :
                        if ((("system-shutdown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    // State 6 is where the xml:lang text child resumes this handler. Its closing
                    // text tag pops the attributes pushed by case 3 of enterElement and moves to
                    // 4, because at most one text element is read.
                    case  6 :
                        if ((("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 4;
                            return ;
                        }
                        break;
                    // The content is finished, so this end tag is the parent's own and control
                    // goes back to the parent.
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  44 :
                        if ((("host-unknown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  46 :
                        if ((("internal-server-error" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  48 :
                        if ((("improper-addressing" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  50 :
                        if ((("host-gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  52 :
                        if ((("bad-format" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    // Same xml:lang handling as case 5 of enterElement: consume the pending
                    // attribute, then forward the end tag to whatever handler is now current.
                    case  5 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  2 :
                        if ((("bad-namespace-prefix" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    // The parent's end tag arrives without a text child. Switching to 4 and
                    // looping hands it back. Trace: <conflict>x</conflict> followed by the
                    // parent's end tag goes 0 to 33, then 34, then 3, then 4, and reverts.
                    case  3 :
                        state = 4;
                        continue;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Only state 5 accepts an attribute here, and only xml:lang, which spawns a
         * StreamstextTypeImpl child that resumes this handler in state 6. States 3 and 4 pass the
         * attribute back to the parent, and any other case goes to super.enterAttribute.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  5 :
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            _Text = ((StreamstextTypeImpl) spawnChildFromEnterAttribute((StreamstextTypeImpl.class), 6, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    // An attribute seen after the condition belongs to the parent element, so the
                    // state moves to 4 and the event is re-dispatched.
                    case  3 :
                        state = 4;
                        continue;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterAttribute for the end of an attribute. State 5 first consumes a pending
         * xml:lang and forwards the event to the current handler, state 3 moves to 4, and state 4
         * returns the event to the parent.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  5 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  3 :
                        state = 4;
                        continue;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Routes character data by state. In a condition's odd text state, it stores the value
         * through that condition's eatText method and advances to the matching even state, where
         * the end tag is expected; for example, 33 calls eatText13 and moves to 34.
         */
        public void handleText(String value)
            throws SAXException
        {
            // A RuntimeException from any branch is caught and reported through
            // handleUnexpectedTextException along with the text that caused it.
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  7 :
                            eatText24(value);
                            state = 8;
                            return ;
                        case  15 :
                            eatText21(value);
                            state = 16;
                            return ;
                        case  37 :
                            eatText11(value);
                            state = 38;
                            return ;
                        case  27 :
                            eatText3(value);
                            state = 28;
                            return ;
                        case  43 :
                            eatText9(value);
                            state = 44;
                            return ;
                        case  1 :
                            eatText7(value);
                            state = 2;
                            return ;
                        case  23 :
                            eatText6(value);
                            state = 24;
                            return ;
                        case  21 :
                            eatText10(value);
                            state = 22;
                            return ;
                        // Text inside a text element. A pending xml:lang is consumed and the text
                        // is forwarded to the current handler. Without one, a StreamstextTypeImpl
                        // child is spawned from the text itself and resumes this handler in state
                        // 6 when done.
                        case  5 :
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            _Text = ((StreamstextTypeImpl) spawnChildFromText((StreamstextTypeImpl.class), 6, value));
                            return ;
                        case  13 :
                            eatText22(value);
                            state = 14;
                            return ;
                        case  19 :
                            eatText4(value);
                            state = 20;
                            return ;
                        case  31 :
                            eatText19(value);
                            state = 32;
                            return ;
                        case  45 :
                            eatText14(value);
                            state = 46;
                            return ;
                        case  17 :
                            eatText12(value);
                            state = 18;
                            return ;
                        case  47 :
                            eatText8(value);
                            state = 48;
                            return ;
                        case  25 :
                            eatText18(value);
                            state = 26;
                            return ;
                        case  41 :
                            eatText1(value);
                            state = 42;
                            return ;
                        case  29 :
                            eatText20(value);
                            state = 30;
                            return ;
                        case  49 :
                            eatText5(value);
                            state = 50;
                            return ;
                        case  39 :
                            eatText2(value);
                            state = 40;
                            return ;
                        case  51 :
                            eatText15(value);
                            state = 52;
                            return ;
                        case  33 :
                            eatText13(value);
                            state = 34;
                            return ;
                        case  35 :
                            eatText23(value);
                            state = 36;
                            return ;
                        case  9 :
                            eatText16(value);
                            state = 10;
                            return ;
                        // Text after a closed condition is not this element's content; state 4
                        // returns it to the parent.
                        case  3 :
                            state = 4;
                            continue;
                        case  11 :
                            eatText17(value);
                            state = 12;
                            return ;
                        // The content is complete, so the text is handed back to the parent
                        // handler.
                        case  4 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Called from state 41 for the body of system-shutdown. The plain assignment is wrapped
         * like every eatText method, so any exception goes to handleParseConversionException.
         */
        private void eatText1(final java.lang.String $value)
            throws SAXException
        {
            try {
                _SystemShutdown = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 39 and stores the body of see-other-host. The next expected event is
         * that element's end tag in state 40.
         */
        private void eatText2(final java.lang.String $value)
            throws SAXException
        {
            try {
                _SeeOtherHost = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the body of unsupported-encoding, read in state 27. handleText moves to 28 after
         * this returns.
         */
        private void eatText3(final java.lang.String $value)
            throws SAXException
        {
            try {
                _UnsupportedEncoding = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 19 for undefined-condition. Its value becomes _UndefinedCondition
         * unchanged, with no conversion.
         */
        private void eatText4(final java.lang.String $value)
            throws SAXException
        {
            try {
                _UndefinedCondition = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores host-gone text read in state 49. The handler then waits in state 50 for
         * </host-gone>.
         */
        private void eatText5(final java.lang.String $value)
            throws SAXException
        {
            try {
                _HostGone = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 23 and stores the body of invalid-xml as is. State 24 follows.
         */
        private void eatText6(final java.lang.String $value)
            throws SAXException
        {
            try {
                _InvalidXml = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the body of bad-namespace-prefix, read in state 1. handleText then sets state 2.
         */
        private void eatText7(final java.lang.String $value)
            throws SAXException
        {
            try {
                _BadNamespacePrefix = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 47 for improper-addressing. The value goes straight into
         * _ImproperAddressing.
         */
        private void eatText8(final java.lang.String $value)
            throws SAXException
        {
            try {
                _ImproperAddressing = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores host-unknown text read in state 43. State 44 then expects the end tag.
         */
        private void eatText9(final java.lang.String $value)
            throws SAXException
        {
            try {
                _HostUnknown = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 21 for not-authorized. Afterwards the handler waits in state 22.
         */
        private void eatText10(final java.lang.String $value)
            throws SAXException
        {
            try {
                _NotAuthorized = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the body of invalid-id, read in state 37. handleText moves on to 38.
         */
        private void eatText11(final java.lang.String $value)
            throws SAXException
        {
            try {
                _InvalidId = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 17 for xml-not-well-formed. The string is kept unchanged in
         * _XmlNotWellFormed.
         */
        private void eatText12(final java.lang.String $value)
            throws SAXException
        {
            try {
                _XmlNotWellFormed = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores conflict text read in state 33. State 34 then accepts </conflict>.
         */
        private void eatText13(final java.lang.String $value)
            throws SAXException
        {
            try {
                _Conflict = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 45 for internal-server-error. The next state is 46.
         */
        private void eatText14(final java.lang.String $value)
            throws SAXException
        {
            try {
                _InternalServerError = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the body of bad-format, read in state 51. The handler then waits in state 52.
         */
        private void eatText15(final java.lang.String $value)
            throws SAXException
        {
            try {
                _BadFormat = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 9 for restricted-xml. State 10 follows.
         */
        private void eatText16(final java.lang.String $value)
            throws SAXException
        {
            try {
                _RestrictedXml = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores resource-constraint text read in state 11. handleText then sets 12.
         */
        private void eatText17(final java.lang.String $value)
            throws SAXException
        {
            try {
                _ResourceConstraint = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 25 for invalid-namespace. The value goes into _InvalidNamespace
         * unchanged.
         */
        private void eatText18(final java.lang.String $value)
            throws SAXException
        {
            try {
                _InvalidNamespace = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores policy-violation text read in state 31. State 32 expects the closing tag.
         */
        private void eatText19(final java.lang.String $value)
            throws SAXException
        {
            try {
                _PolicyViolation = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 29 for unsupported-stanza-type. The next state is 30.
         */
        private void eatText20(final java.lang.String $value)
            throws SAXException
        {
            try {
                _UnsupportedStanzaType = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores remote-connection-failed text read in state 15. The handler then waits in state
         * 16.
         */
        private void eatText21(final java.lang.String $value)
            throws SAXException
        {
            try {
                _RemoteConnectionFailed = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 13 for unsupported-version. State 14 follows.
         */
        private void eatText22(final java.lang.String $value)
            throws SAXException
        {
            try {
                _UnsupportedVersion = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores invalid-from text read in state 35. handleText moves to 36.
         */
        private void eatText23(final java.lang.String $value)
            throws SAXException
        {
            try {
                _InvalidFrom = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called from state 7 for connection-timeout. State 8 then accepts </connection-timeout>.
         */
        private void eatText24(final java.lang.String $value)
            throws SAXException
        {
            try {
                _ConnectionTimeout = $value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
