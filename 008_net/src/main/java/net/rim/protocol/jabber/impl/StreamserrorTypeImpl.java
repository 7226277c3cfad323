/*
 * Holds a stream error, which is one condition value chosen from 24 optional string fields plus an
 * optional text child, and converts it to and from XML. serializeBody writes the condition as an
 * element only when exactly one condition field is non-null, and then writes the text child.
 * serializeURIs and serializeAttributes add the text child's namespace URIs and attributes only
 * when that child is itself an Element. The inner Unmarshaller is a state machine driven by
 * element, attribute and text events: it reads one condition element into its field, then an
 * optional text element, then returns control to its parent handler. createRawValidator wraps a
 * grammar that is deserialized once and kept in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.StreamserrorType;
import net.rim.protocol.jabber.StreamstextType;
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
 * Implements StreamserrorType together with the runtime interfaces through which the marshaller,
 * unmarshaller and validator drive it. All state lives in the protected fields, and the inner
 * Unmarshaller writes those fields directly through StreamserrorTypeImpl.this rather than through
 * the setters.
 */
public class StreamserrorTypeImpl implements StreamserrorType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Optional text child, written after the condition element by serializeBody. The Unmarshaller
     * replaces it when a text element, an xml:lang attribute or loose text spawns a child handler.
     * Every serialize method casts it to JAXBObject, so any value stored here must also implement
     * JAXBObject or serialization throws ClassCastException.
     */
    protected StreamstextType _Text;
    /**
     * Body text of the bad-format element; null means the condition is absent. When unmarshalling,
     * the element moves the machine to state 19, eatText16 stores its text, and state 20 waits for
     * the end tag.
     */
    protected String _BadFormat;
    /**
     * Body text of bad-namespace-prefix, read in state 29 by eatText13, with its end tag expected
     * in state 30.
     */
    protected String _BadNamespacePrefix;
    /**
     * Body text of conflict, read in state 1 by eatText21; state 2 waits for the end tag.
     */
    protected String _Conflict;
    /**
     * Body text of connection-timeout, read in state 7 by eatText7 and closed in state 8.
     */
    protected String _ConnectionTimeout;
    /**
     * Body text of host-gone, read in state 47 by eatText17 and closed in state 48.
     */
    protected String _HostGone;
    /**
     * Body text of host-unknown, read in state 37 by eatText3 and closed in state 38.
     */
    protected String _HostUnknown;
    /**
     * Body text of improper-addressing, read in state 39 by eatText1 and closed in state 40.
     */
    protected String _ImproperAddressing;
    /**
     * Body text of internal-server-error, read in state 51 by eatText11 and closed in state 52,
     * the highest state the machine uses.
     */
    protected String _InternalServerError;
    /**
     * Body text of invalid-from, read in state 35 by eatText5 and closed in state 36.
     */
    protected String _InvalidFrom;
    /**
     * Body text of invalid-id, read in state 41 by eatText20 and closed in state 42.
     */
    protected String _InvalidId;
    /**
     * Body text of invalid-namespace, read in state 21 by eatText14 and closed in state 22.
     */
    protected String _InvalidNamespace;
    /**
     * Body text of invalid-xml, read in state 45 by eatText4 and closed in state 46.
     */
    protected String _InvalidXml;
    /**
     * Body text of not-authorized, read in state 11 by eatText23 and closed in state 12.
     */
    protected String _NotAuthorized;
    /**
     * Body text of policy-violation, read in state 33 by eatText12 and closed in state 34.
     */
    protected String _PolicyViolation;
    /**
     * Body text of remote-connection-failed, read in state 31 by eatText8 and closed in state 32.
     */
    protected String _RemoteConnectionFailed;
    /**
     * Body text of resource-constraint, read in state 15 by eatText2 and closed in state 16.
     */
    protected String _ResourceConstraint;
    /**
     * Body text of restricted-xml, read in state 27 by eatText19 and closed in state 28.
     */
    protected String _RestrictedXml;
    /**
     * Body text of see-other-host, read in state 49 by eatText10 and closed in state 50.
     */
    protected String _SeeOtherHost;
    /**
     * Body text of system-shutdown, read in state 25 by eatText22 and closed in state 26.
     */
    protected String _SystemShutdown;
    /**
     * Body text of undefined-condition, read in state 23 by eatText9 and closed in state 24.
     */
    protected String _UndefinedCondition;
    /**
     * Body text of unsupported-encoding, read in state 13 by eatText18 and closed in state 14.
     */
    protected String _UnsupportedEncoding;
    /**
     * Body text of unsupported-stanza-type, read in state 17 by eatText24 and closed in state 18.
     */
    protected String _UnsupportedStanzaType;
    /**
     * Body text of unsupported-version, read in state 9 by eatText6 and closed in state 10.
     */
    protected String _UnsupportedVersion;
    /**
     * Body text of xml-not-well-formed, read in state 43 by eatText15 and closed in state 44. It
     * is also the first field serializeBody tests.
     */
    protected String _XmlNotWellFormed;
    public final static Class version = JAXBVersion.class;
    /**
     * Grammar shared by every instance. It stays null until createRawValidator is first called,
     * which fills it and then reuses it for all later calls from any instance.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface class as getPrimaryInterface, but as a private static method that
     * needs no instance.
     */
    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        return StreamserrorType.class;
    }

    public String getBadFormat()
    {
        return _BadFormat;
    }

    /**
     * Stores the value with no checks. serializeBody writes a bad-format element only if this is
     * the one non-null condition, so setting any second condition suppresses both elements.
     * Passing null clears the condition.
     */
    public void setBadFormat(String value)
    {
        _BadFormat = value;
    }

    public String getBadNamespacePrefix()
    {
        return _BadNamespacePrefix;
    }

    /**
     * Stores the value as given. bad-namespace-prefix is emitted only while the other 23 condition
     * fields are null; assigning null removes it from the output.
     */
    public void setBadNamespacePrefix(String value)
    {
        _BadNamespacePrefix = value;
    }

    public String getConflict()
    {
        return _Conflict;
    }

    /**
     * Stores the value directly. A conflict element is written only when this field alone among
     * the conditions is set; setting another condition too means neither is written.
     */
    public void setConflict(String value)
    {
        _Conflict = value;
    }

    public String getConnectionTimeout()
    {
        return _ConnectionTimeout;
    }

    /**
     * Stores the value directly. serializeBody writes connection-timeout only if no other
     * condition field is non-null, so switching conditions requires nulling the previous one
     * first.
     */
    public void setConnectionTimeout(String value)
    {
        _ConnectionTimeout = value;
    }

    public String getHostGone()
    {
        return _HostGone;
    }

    /**
     * Stores the value directly. host-gone is written only as the sole condition; leaving an older
     * condition set alongside it suppresses both elements.
     */
    public void setHostGone(String value)
    {
        _HostGone = value;
    }

    public String getHostUnknown()
    {
        return _HostUnknown;
    }

    /**
     * Stores the value directly. host-unknown appears in the output only when every other
     * condition field is null.
     */
    public void setHostUnknown(String value)
    {
        _HostUnknown = value;
    }

    public String getImproperAddressing()
    {
        return _ImproperAddressing;
    }

    /**
     * Stores the value directly. improper-addressing is serialized only when it is the single
     * non-null condition.
     */
    public void setImproperAddressing(String value)
    {
        _ImproperAddressing = value;
    }

    public String getInternalServerError()
    {
        return _InternalServerError;
    }

    /**
     * Stores the value directly. internal-server-error is written only if the other 23 condition
     * fields are null.
     */
    public void setInternalServerError(String value)
    {
        _InternalServerError = value;
    }

    public String getInvalidFrom()
    {
        return _InvalidFrom;
    }

    /**
     * Stores the value directly. invalid-from is written only while it is the one set condition;
     * null clears it.
     */
    public void setInvalidFrom(String value)
    {
        _InvalidFrom = value;
    }

    public String getInvalidId()
    {
        return _InvalidId;
    }

    /**
     * Stores the value directly. invalid-id is emitted only when no other condition field holds a
     * value.
     */
    public void setInvalidId(String value)
    {
        _InvalidId = value;
    }

    public String getInvalidNamespace()
    {
        return _InvalidNamespace;
    }

    /**
     * Stores the value directly. invalid-namespace is serialized only as the lone condition.
     */
    public void setInvalidNamespace(String value)
    {
        _InvalidNamespace = value;
    }

    public String getInvalidXml()
    {
        return _InvalidXml;
    }

    /**
     * Stores the value directly. invalid-xml is written only if every other condition is null.
     */
    public void setInvalidXml(String value)
    {
        _InvalidXml = value;
    }

    public String getNotAuthorized()
    {
        return _NotAuthorized;
    }

    /**
     * Stores the value directly. not-authorized is emitted only while it is the only non-null
     * condition.
     */
    public void setNotAuthorized(String value)
    {
        _NotAuthorized = value;
    }

    public String getPolicyViolation()
    {
        return _PolicyViolation;
    }

    /**
     * Stores the value directly. policy-violation is written only if the remaining condition
     * fields are all null.
     */
    public void setPolicyViolation(String value)
    {
        _PolicyViolation = value;
    }

    public String getRemoteConnectionFailed()
    {
        return _RemoteConnectionFailed;
    }

    /**
     * Stores the value directly. remote-connection-failed is emitted only when no other condition
     * is set.
     */
    public void setRemoteConnectionFailed(String value)
    {
        _RemoteConnectionFailed = value;
    }

    public String getResourceConstraint()
    {
        return _ResourceConstraint;
    }

    /**
     * Stores the value directly. resource-constraint is serialized only as the single set
     * condition.
     */
    public void setResourceConstraint(String value)
    {
        _ResourceConstraint = value;
    }

    public String getRestrictedXml()
    {
        return _RestrictedXml;
    }

    /**
     * Stores the value directly. restricted-xml is written only when the other conditions are
     * null.
     */
    public void setRestrictedXml(String value)
    {
        _RestrictedXml = value;
    }

    public String getSeeOtherHost()
    {
        return _SeeOtherHost;
    }

    /**
     * Stores the value directly. see-other-host is emitted only while no other condition holds a
     * value.
     */
    public void setSeeOtherHost(String value)
    {
        _SeeOtherHost = value;
    }

    public String getSystemShutdown()
    {
        return _SystemShutdown;
    }

    /**
     * Stores the value directly. system-shutdown is written only if it is the sole non-null
     * condition.
     */
    public void setSystemShutdown(String value)
    {
        _SystemShutdown = value;
    }

    public String getUndefinedCondition()
    {
        return _UndefinedCondition;
    }

    /**
     * Stores the value directly. undefined-condition is emitted only when all other condition
     * fields are null.
     */
    public void setUndefinedCondition(String value)
    {
        _UndefinedCondition = value;
    }

    public String getUnsupportedEncoding()
    {
        return _UnsupportedEncoding;
    }

    /**
     * Stores the value directly. unsupported-encoding is serialized only as the one set condition.
     */
    public void setUnsupportedEncoding(String value)
    {
        _UnsupportedEncoding = value;
    }

    public String getUnsupportedStanzaType()
    {
        return _UnsupportedStanzaType;
    }

    /**
     * Stores the value directly. unsupported-stanza-type is written only while every other
     * condition is null.
     */
    public void setUnsupportedStanzaType(String value)
    {
        _UnsupportedStanzaType = value;
    }

    public String getUnsupportedVersion()
    {
        return _UnsupportedVersion;
    }

    /**
     * Stores the value directly. unsupported-version is emitted only when no other condition field
     * is set.
     */
    public void setUnsupportedVersion(String value)
    {
        _UnsupportedVersion = value;
    }

    public String getXmlNotWellFormed()
    {
        return _XmlNotWellFormed;
    }

    /**
     * Stores the value directly. xml-not-well-formed is written only if it is the single non-null
     * condition, even though it is tested first.
     */
    public void setXmlNotWellFormed(String value)
    {
        _XmlNotWellFormed = value;
    }

    public StreamstextType getText()
    {
        return _Text;
    }

    /**
     * Accepts any StreamstextType, but every serialize method casts the value to JAXBObject.
     * Whether the value is an Element decides whether serializeBody wraps it in its own text
     * element.
     */
    public void setText(StreamstextType value)
    {
        _Text = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so unmarshalled values overwrite
     * this object's fields rather than going into a new object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new StreamserrorTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes the condition element, then the text child. The 24 nested branches test the condition
     * fields in a fixed order, but each branch requires its own field to be non-null and the 23
     * others to be null, so at most one branch can match and the order does not change the output.
     * Example: with only _HostGone set to "x", the first 17 tests fail and the host-gone branch
     * writes <host-gone>x</host-gone>. With _HostGone and _Conflict both set, every test fails and
     * no condition element is written at all.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Test 1 of 24: xml-not-well-formed, written only when _XmlNotWellFormed is the sole
        // non-null condition field.
        if ((_XmlNotWellFormed!= null)&&(((((((((((((((((((((((_InvalidId == null)&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
            // Every branch uses the same phase order as the text branch further down: open the
            // element with an empty namespace URI, end the namespace-declaration phase, end the
            // attribute phase (condition elements carry none), write the body, then end the
            // element.
            context.startElement("", "xml-not-well-formed");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // Writes the value as character content, passing the property name alongside it.
                context.text(_XmlNotWellFormed, "XmlNotWellFormed");
            } catch (Exception e) {
                // A failure while printing the value goes to Util.handlePrintConversionException
                // with this object and the serializer; endElement still runs afterwards if that
                // call returns normally.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else {
            // Test 2: invalid-id, reached only after the xml-not-well-formed test failed, and
            // matching only when _InvalidId is the one set condition. The Unmarshaller reads this
            // element back in state 41.
            if ((_InvalidId!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                context.startElement("", "invalid-id");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(_InvalidId, "InvalidId");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            } else {
                // Test 3: policy-violation. Because every branch demands that all other conditions
                // be null, moving this test earlier or later would not change the output. It is
                // read back in state 33.
                if ((_PolicyViolation!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                    context.startElement("", "policy-violation");
                    context.endNamespaceDecls();
                    context.endAttributes();
                    try {
                        context.text(_PolicyViolation, "PolicyViolation");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                    context.endElement();
                } else {
                    // Test 4: bad-namespace-prefix, written only as the lone condition and read
                    // back in state 29.
                    if ((_BadNamespacePrefix!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                        context.startElement("", "bad-namespace-prefix");
                        context.endNamespaceDecls();
                        context.endAttributes();
                        try {
                            context.text(_BadNamespacePrefix, "BadNamespacePrefix");
                        } catch (Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                        context.endElement();
                    } else {
                        // Test 5: host-unknown, for the case where _HostUnknown alone is non-null.
                        // It is read back in state 37.
                        if ((_HostUnknown!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                            context.startElement("", "host-unknown");
                            context.endNamespaceDecls();
                            context.endAttributes();
                            try {
                                context.text(_HostUnknown, "HostUnknown");
                            } catch (Exception e) {
                                Util.handlePrintConversionException(this, e, context);
                            }
                            context.endElement();
                        } else {
                            // Test 6: improper-addressing, matched only when every other condition
                            // is null. It is read back in state 39.
                            if ((_ImproperAddressing!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                context.startElement("", "improper-addressing");
                                context.endNamespaceDecls();
                                context.endAttributes();
                                try {
                                    context.text(_ImproperAddressing, "ImproperAddressing");
                                } catch (Exception e) {
                                    Util.handlePrintConversionException(this, e, context);
                                }
                                context.endElement();
                            } else {
                                // Test 7: invalid-xml, written only as the single set condition
                                // and read back in state 45.
                                if ((_InvalidXml!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                    context.startElement("", "invalid-xml");
                                    context.endNamespaceDecls();
                                    context.endAttributes();
                                    try {
                                        context.text(_InvalidXml, "InvalidXml");
                                    } catch (Exception e) {
                                        Util.handlePrintConversionException(this, e, context);
                                    }
                                    context.endElement();
                                } else {
                                    // Test 8: see-other-host, written only when _SeeOtherHost is
                                    // the sole condition. It is read back in state 49.
                                    if ((_SeeOtherHost!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                        context.startElement("", "see-other-host");
                                        context.endNamespaceDecls();
                                        context.endAttributes();
                                        try {
                                            context.text(_SeeOtherHost, "SeeOtherHost");
                                        } catch (Exception e) {
                                            Util.handlePrintConversionException(this, e, context);
                                        }
                                        context.endElement();
                                    } else {
                                        // Test 9: connection-timeout, matched only if the other 23
                                        // fields are null. It is read back in state 7.
                                        if ((_ConnectionTimeout!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                            context.startElement("", "connection-timeout");
                                            context.endNamespaceDecls();
                                            context.endAttributes();
                                            try {
                                                context.text(_ConnectionTimeout, "ConnectionTimeout");
                                            } catch (Exception e) {
                                                Util.handlePrintConversionException(this, e, context);
                                            }
                                            context.endElement();
                                        } else {
                                            // Test 10: not-authorized, written only as the one
                                            // non-null condition and read back in state 11.
                                            if ((_NotAuthorized!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                context.startElement("", "not-authorized");
                                                context.endNamespaceDecls();
                                                context.endAttributes();
                                                try {
                                                    context.text(_NotAuthorized, "NotAuthorized");
                                                } catch (Exception e) {
                                                    Util.handlePrintConversionException(this, e, context);
                                                }
                                                context.endElement();
                                            } else {
                                                // Test 11: invalid-from, matched only when
                                                // _InvalidFrom alone is set. It is read back in
                                                // state 35.
                                                if ((_InvalidFrom!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                    context.startElement("", "invalid-from");
                                                    context.endNamespaceDecls();
                                                    context.endAttributes();
                                                    try {
                                                        context.text(_InvalidFrom, "InvalidFrom");
                                                    } catch (Exception e) {
                                                        Util.handlePrintConversionException(this, e, context);
                                                    }
                                                    context.endElement();
                                                } else {
                                                    // Test 12: unsupported-stanza-type, written only as
                                                    // the lone condition and read back in state 17.
                                                    if ((_UnsupportedStanzaType!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                        context.startElement("", "unsupported-stanza-type");
                                                        context.endNamespaceDecls();
                                                        context.endAttributes();
                                                        try {
                                                            context.text(_UnsupportedStanzaType, "UnsupportedStanzaType");
                                                        } catch (Exception e) {
                                                            Util.handlePrintConversionException(this, e, context);
                                                        }
                                                        context.endElement();
                                                    } else {
                                                        // Test 13: conflict, matched only when _Conflict is
                                                        // the only non-null condition. It is read back
                                                        // starting in state 1.
                                                        if ((_Conflict!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                            context.startElement("", "conflict");
                                                            context.endNamespaceDecls();
                                                            context.endAttributes();
                                                            try {
                                                                context.text(_Conflict, "Conflict");
                                                            } catch (Exception e) {
                                                                Util.handlePrintConversionException(this, e, context);
                                                            }
                                                            context.endElement();
                                                        } else {
                                                            // Test 14: unsupported-encoding, written only if no
                                                            // other condition is set. It is read back in state
                                                            // 13.
                                                            if ((_UnsupportedEncoding!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                context.startElement("", "unsupported-encoding");
                                                                context.endNamespaceDecls();
                                                                context.endAttributes();
                                                                try {
                                                                    context.text(_UnsupportedEncoding, "UnsupportedEncoding");
                                                                } catch (Exception e) {
                                                                    Util.handlePrintConversionException(this, e, context);
                                                                }
                                                                context.endElement();
                                                            } else {
                                                                // Test 15: internal-server-error, matched only as
                                                                // the single condition and read back in state 51.
                                                                if ((_InternalServerError!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                    context.startElement("", "internal-server-error");
                                                                    context.endNamespaceDecls();
                                                                    context.endAttributes();
                                                                    try {
                                                                        context.text(_InternalServerError, "InternalServerError");
                                                                    } catch (Exception e) {
                                                                        Util.handlePrintConversionException(this, e, context);
                                                                    }
                                                                    context.endElement();
                                                                } else {
                                                                    // Test 16: resource-constraint, written only when
                                                                    // the other condition fields are all null. It is
                                                                    // read back in state 15.
                                                                    if ((_ResourceConstraint!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                        context.startElement("", "resource-constraint");
                                                                        context.endNamespaceDecls();
                                                                        context.endAttributes();
                                                                        try {
                                                                            context.text(_ResourceConstraint, "ResourceConstraint");
                                                                        } catch (Exception e) {
                                                                            Util.handlePrintConversionException(this, e, context);
                                                                        }
                                                                        context.endElement();
                                                                    } else {
                                                                        // Test 17: restricted-xml, matched only if
                                                                        // _RestrictedXml alone is set. It is read back in
                                                                        // state 27.
                                                                        if ((_RestrictedXml!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                            context.startElement("", "restricted-xml");
                                                                            context.endNamespaceDecls();
                                                                            context.endAttributes();
                                                                            try {
                                                                                context.text(_RestrictedXml, "RestrictedXml");
                                                                            } catch (Exception e) {
                                                                                Util.handlePrintConversionException(this, e, context);
                                                                            }
                                                                            context.endElement();
                                                                        } else {
                                                                            // Test 18: host-gone. In the example above, this is
                                                                            // the branch that writes <host-gone>x</host-gone>.
                                                                            // It is read back in state 47.
                                                                            if ((_HostGone!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                                context.startElement("", "host-gone");
                                                                                context.endNamespaceDecls();
                                                                                context.endAttributes();
                                                                                try {
                                                                                    context.text(_HostGone, "HostGone");
                                                                                } catch (Exception e) {
                                                                                    Util.handlePrintConversionException(this, e, context);
                                                                                }
                                                                                context.endElement();
                                                                            } else {
                                                                                // Test 19: unsupported-version, written only as the
                                                                                // one set condition and read back in state 9.
                                                                                if ((_UnsupportedVersion!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                                    context.startElement("", "unsupported-version");
                                                                                    context.endNamespaceDecls();
                                                                                    context.endAttributes();
                                                                                    try {
                                                                                        context.text(_UnsupportedVersion, "UnsupportedVersion");
                                                                                    } catch (Exception e) {
                                                                                        Util.handlePrintConversionException(this, e, context);
                                                                                    }
                                                                                    context.endElement();
                                                                                } else {
                                                                                    // Test 20: invalid-namespace, matched only when
                                                                                    // _InvalidNamespace is the sole condition. It is
                                                                                    // read back in state 21.
                                                                                    if ((_InvalidNamespace!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                                        context.startElement("", "invalid-namespace");
                                                                                        context.endNamespaceDecls();
                                                                                        context.endAttributes();
                                                                                        try {
                                                                                            context.text(_InvalidNamespace, "InvalidNamespace");
                                                                                        } catch (Exception e) {
                                                                                            Util.handlePrintConversionException(this, e, context);
                                                                                        }
                                                                                        context.endElement();
                                                                                    } else {
                                                                                        // Test 21: undefined-condition, written only if
                                                                                        // every other condition is null. It is read back in
                                                                                        // state 23.
                                                                                        if ((_UndefinedCondition!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                                            context.startElement("", "undefined-condition");
                                                                                            context.endNamespaceDecls();
                                                                                            context.endAttributes();
                                                                                            try {
                                                                                                context.text(_UndefinedCondition, "UndefinedCondition");
                                                                                            } catch (Exception e) {
                                                                                                Util.handlePrintConversionException(this, e, context);
                                                                                            }
                                                                                            context.endElement();
                                                                                        } else {
                                                                                            // Test 22: system-shutdown, matched only as the lone
                                                                                            // non-null condition and read back in state 25.
                                                                                            if ((_SystemShutdown!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_RemoteConnectionFailed == null))&&(_BadFormat == null))) {
                                                                                                context.startElement("", "system-shutdown");
                                                                                                context.endNamespaceDecls();
                                                                                                context.endAttributes();
                                                                                                try {
                                                                                                    context.text(_SystemShutdown, "SystemShutdown");
                                                                                                } catch (Exception e) {
                                                                                                    Util.handlePrintConversionException(this, e, context);
                                                                                                }
                                                                                                context.endElement();
                                                                                            } else {
                                                                                                // Test 23: remote-connection-failed, written only
                                                                                                // when no other condition field holds a value. It is
                                                                                                // read back in state 31.
                                                                                                if ((_RemoteConnectionFailed!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_BadFormat == null))) {
                                                                                                    context.startElement("", "remote-connection-failed");
                                                                                                    context.endNamespaceDecls();
                                                                                                    context.endAttributes();
                                                                                                    try {
                                                                                                        context.text(_RemoteConnectionFailed, "RemoteConnectionFailed");
                                                                                                    } catch (Exception e) {
                                                                                                        Util.handlePrintConversionException(this, e, context);
                                                                                                    }
                                                                                                    context.endElement();
                                                                                                } else {
                                                                                                    // Test 24, the last: bad-format. If this also fails,
                                                                                                    // because no condition is set or two or more are,
                                                                                                    // the method writes no condition element and goes
                                                                                                    // straight on to the text child.
                                                                                                    if ((_BadFormat!= null)&&(((((((((((((((((((((((_XmlNotWellFormed == null)&&(_InvalidId == null))&&(_PolicyViolation == null))&&(_BadNamespacePrefix == null))&&(_HostUnknown == null))&&(_ImproperAddressing == null))&&(_InvalidXml == null))&&(_SeeOtherHost == null))&&(_ConnectionTimeout == null))&&(_NotAuthorized == null))&&(_InvalidFrom == null))&&(_UnsupportedStanzaType == null))&&(_Conflict == null))&&(_UnsupportedEncoding == null))&&(_InternalServerError == null))&&(_ResourceConstraint == null))&&(_RestrictedXml == null))&&(_HostGone == null))&&(_UnsupportedVersion == null))&&(_InvalidNamespace == null))&&(_UndefinedCondition == null))&&(_SystemShutdown == null))&&(_RemoteConnectionFailed == null))) {
                                                                                                        context.startElement("", "bad-format");
                                                                                                        context.endNamespaceDecls();
                                                                                                        context.endAttributes();
                                                                                                        try {
                                                                                                            context.text(_BadFormat, "BadFormat");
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
            }
        }
        // The text child is written after whichever condition element was emitted, and it is also
        // written when none was.
        if (_Text!= null) {
            // An Element value writes its own start and end tags inside childAsBody. Its URIs and
            // attributes are emitted separately by serializeURIs and serializeAttributes of this
            // object.
            if (_Text instanceof Element) {
                context.childAsBody(((JAXBObject) _Text), "Text");
            } else {
                // A non-Element value supplies only content, so it is wrapped in a text element
                // here. Its URIs must come before endNamespaceDecls and its attributes before
                // endAttributes, which is why the three child calls are split around those two
                // calls.
                context.startElement("", "text");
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
     * Contributes attributes only from a text child that is an Element. A non-Element text child
     * gets its attributes inside its own wrapping element in serializeBody, and the condition
     * fields contribute none.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if ((_Text!= null)&&(_Text instanceof Element)) {
            context.childAsAttributes(((JAXBObject) _Text), "Text");
        }
    }

    /**
     * Same rule as serializeAttributes, applied to namespace URIs: only an Element text child adds
     * any here.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if ((_Text!= null)&&(_Text instanceof Element)) {
            context.childAsURIs(((JAXBObject) _Text), "Text");
        }
    }

    /**
     * Returns the StreamserrorType interface rather than this implementation class.
     */
    public Class getPrimaryInterface()
    {
        return StreamserrorType.class;
    }

    /**
     * Deserializes the grammar only on the first call and reuses the static copy afterwards, from
     * any instance. Each call still returns a new REDocumentDeclaration over that shared grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event handler that fills the enclosing object. State 0 expects a condition element. Odd
     * states 1 to 51, other than 3 and 5, expect that element's text, and the next even state
     * expects its end tag. State 3 allows an optional text element, state 4 hands the current
     * event back to the parent, and states 5 and 6 cover the text child's xml:lang path. Example:
     * <see-other-host>h</see-other-host> moves 0 to 49, then 49 to 50 while setting _SeeOtherHost
     * to "h", then 50 to 3 on the end tag.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Passes the context and a constant string to the base handler; this constructor sets no
         * state itself.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------------------------------------------------");
        }

        /**
         * Lets a handler start partway through the machine. It runs the public constructor first
         * and only then overwrites state, so nothing in construction resets the chosen state.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * Returns the enclosing instance, the same object whose fields the eatText methods write.
         */
        public Object owner() {
            return StreamserrorTypeImpl.this;
        }

        /**
         * Handles a start tag. The labelled loop lets a case change state and continue, so the
         * same event is processed again under the new state. break OUTER ends handling, while a
         * plain break leaves the switch and falls through to super.enterElement. Names are
         * compared with ==, so they match only when the caller passes the same String instances as
         * these literals, such as interned names.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
OUTER:
            while (true) {
                switch (state) {
                    // Start state: only the 24 condition names with an empty namespace URI are
                    // accepted. Each match pushes the element's attributes, which leaveElement
                    // pops when the matching end tag arrives in the paired even state.
                    case  0 :
                        // each error condition element moves to its own odd-numbered text state
                        if (("bad-format" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 19;
                            break OUTER;
                        }
                        if (("bad-namespace-prefix" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 29;
                            break OUTER;
                        }
                        if (("conflict" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            break OUTER;
                        }
                        if (("connection-timeout" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            break OUTER;
                        }
                        if (("host-gone" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 47;
                            break OUTER;
                        }
                        if (("host-unknown" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 37;
                            break OUTER;
                        }
                        if (("improper-addressing" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 39;
                            break OUTER;
                        }
                        if (("internal-server-error" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 51;
                            break OUTER;
                        }
                        if (("invalid-from" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 35;
                            break OUTER;
                        }
                        if (("invalid-id" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 41;
                            break OUTER;
                        }
                        if (("invalid-namespace" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 21;
                            break OUTER;
                        }
                        if (("invalid-xml" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 45;
                            break OUTER;
                        }
                        if (("not-authorized" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 11;
                            break OUTER;
                        }
                        if (("policy-violation" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 33;
                            break OUTER;
                        }
                        if (("remote-connection-failed" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 31;
                            break OUTER;
                        }
                        if (("resource-constraint" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 15;
                            break OUTER;
                        }
                        if (("restricted-xml" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 27;
                            break OUTER;
                        }
                        if (("see-other-host" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 49;
                            break OUTER;
                        }
                        if (("system-shutdown" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 25;
                            break OUTER;
                        }
                        if (("undefined-condition" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 23;
                            break OUTER;
                        }
                        if (("unsupported-encoding" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            break OUTER;
                        }
                        if (("unsupported-stanza-type" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 17;
                            break OUTER;
                        }
                        if (("unsupported-version" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 9;
                            break OUTER;
                        }
                        if (("xml-not-well-formed" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 43;
                            break OUTER;
                        }
                        // Any other start tag in state 0, such as a text element arriving before
                        // any condition, falls through to super.enterElement.
                        break;
                    // After a condition has closed, a text start tag spawns a child handler for
                    // the text content. Any other start tag moves to state 4 and is handled again
                    // there.
                    case  3 :
                        if (("text" == ___local)&&("" == ___uri)) {
                            // The spawned child becomes _Text; 4 is the state this handler resumes
                            // in once the child finishes.
                            StreamserrorTypeImpl.this._Text = ((StreamstextImpl)spawnChildFromEnterElement((StreamstextImpl.class), 4, ___uri, ___local, ___qname, __atts));
                            break OUTER;
                        }
                        if (("text" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 5;
                            break OUTER;
                        }
                        // No text element follows the condition, so the loop continues and state 4
                        // handles this same start tag.
                        state = 4;
                        continue;
                    // Finished: passes this start tag, together with control, back to the parent
                    // handler.
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        break OUTER;
                    // If an xml:lang attribute is still pending, this case consumes it and
                    // forwards the start tag to whichever handler the context now reports as
                    // current. Without one, the event falls to super.enterElement.
                    case  5 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            break OUTER;
                        }
                        break;
                    // Odd text states and even end-tag states accept no start tag, so an element
                    // nested inside a condition reaches super.enterElement.
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Handles an end tag. Each even state accepts only the end of the condition opened in the
         * matching odd state; it pops the attributes pushed on entry and moves to state 3. A
         * mismatched name falls through to super.leaveElement.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
OUTER:
            while (true) {
                switch (state) {
                    // Closes conflict. As with every condition, state 3 follows so that an
                    // optional text element may come next.
                    case  2 :
                        if (("conflict" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    // An end tag right after a condition belongs to the enclosing element, meaning
                    // no text element came. The machine moves to 4 and handles the end tag again
                    // there.
                    case  3 :
                        state = 4;
                        continue;
                    // Passes the enclosing element's end tag back to the parent handler.
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        break OUTER;
                    // Same pending xml:lang check as in enterElement, here forwarding the end tag.
                    case  5 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            break OUTER;
                        }
                        break;
                    // State 6 is where this handler resumes after a text child spawned from
                    // xml:lang or from loose text. The end of the text element pops its attributes
                    // and moves to 4.
                    case  6 :
                        if (("text" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 4;
                            break OUTER;
                        }
                        break;
                    // States 8 to 52 repeat the pattern of state 2, each for its own element name.
                    // For example, state 8 accepts only the connection-timeout end tag before
                    // moving to 3.
                    case  8 :
                        if (("connection-timeout" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  10 :
                        if (("unsupported-version" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  12 :
                        if (("not-authorized" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  14 :
                        if (("unsupported-encoding" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  16 :
                        if (("resource-constraint" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  18 :
                        if (("unsupported-stanza-type" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  20 :
                        if (("bad-format" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  22 :
                        if (("invalid-namespace" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  24 :
                        if (("undefined-condition" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  26 :
                        if (("system-shutdown" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  28 :
                        if (("restricted-xml" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  30 :
                        if (("bad-namespace-prefix" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  32 :
                        if (("remote-connection-failed" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  34 :
                        if (("policy-violation" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  36 :
                        if (("invalid-from" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  38 :
                        if (("host-unknown" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  40 :
                        if (("improper-addressing" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  42 :
                        if (("invalid-id" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  44 :
                        if (("xml-not-well-formed" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  46 :
                        if (("invalid-xml" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  48 :
                        if (("host-gone" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  50 :
                        if (("see-other-host" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    case  52 :
                        if (("internal-server-error" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            break OUTER;
                        }
                        break;
                    // Odd condition states land here. If no text event moved the machine to the
                    // even state, the condition's field is still null and this end tag goes to
                    // super.leaveElement.
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Attribute events are handled only in states 3, 4 and 5. In state 5, an xml:lang
         * attribute spawns the text child, which later returns to state 6.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
OUTER:
            while (true) {
                switch (state) {
                    // An attribute seen after a condition closes is passed to the parent through
                    // state 4.
                    case  3 :
                        state = 4;
                        continue;
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        break OUTER;
                    case  5 :
                        // The namespace URI is compared by reference as well. The spawned child
                        // becomes _Text and resumes this handler in state 6.
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            StreamserrorTypeImpl.this._Text = ((StreamstextTypeImpl)spawnChildFromEnterAttribute((StreamstextTypeImpl.class), 6, ___uri, ___local, ___qname));
                            break OUTER;
                        }
                        break;
                    // Condition elements declare no attributes, so attribute events in other
                    // states go to super.enterAttribute.
                    default:
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Mirrors enterAttribute for the end of an attribute. State 5 consumes a pending xml:lang
         * and forwards the event to the current handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
OUTER:
            while (true) {
                switch (state) {
                    case  3 :
                        state = 4;
                        continue;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        break OUTER;
                    case  5 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            break OUTER;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Handles character data. In an odd condition state, it stores the text through the
         * matching eatText method and advances to the even state that waits for the end tag. Text
         * in a state without a case is discarded with no call to super, and a second text event in
         * an even state is dropped rather than appended. A RuntimeException from any step goes to
         * handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                int attIdx;
OUTER:
                while (true) {
                    switch (state) {
                        // Text of conflict. The eatText numbers do not follow the state numbers,
                        // so the mapping has to be read from these cases.
                        case  1 :
                            eatText21(value);
                            state = 2;
                            break OUTER;
                        // Text after a condition has closed does not belong to this object, so it
                        // is handled again in state 4, which passes it to the parent.
                        case  3 :
                            state = 4;
                            continue;
                        case  4 :
                            revertToParentFromText(value);
                            break OUTER;
                        // With a pending xml:lang, the text goes to the current handler. Otherwise
                        // the text itself starts a text child, whose handler returns to state 6.
                        case  5 :
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                break OUTER;
                            }
                            StreamserrorTypeImpl.this._Text = ((StreamstextTypeImpl)spawnChildFromText((StreamstextTypeImpl.class), 6, value));
                            break OUTER;
                        // Text of connection-timeout goes to eatText7, and state 8 then waits for
                        // its end tag.
                        case  7 :
                            eatText7(value);
                            state = 8;
                            break OUTER;
                        case  9 :
                            eatText6(value);
                            state = 10;
                            break OUTER;
                        case  11 :
                            eatText23(value);
                            state = 12;
                            break OUTER;
                        case  13 :
                            eatText18(value);
                            state = 14;
                            break OUTER;
                        case  15 :
                            eatText2(value);
                            state = 16;
                            break OUTER;
                        case  17 :
                            eatText24(value);
                            state = 18;
                            break OUTER;
                        // Text of bad-format goes to eatText16, and state 20 then waits for the
                        // bad-format end tag.
                        case  19 :
                            eatText16(value);
                            state = 20;
                            break OUTER;
                        case  21 :
                            eatText14(value);
                            state = 22;
                            break OUTER;
                        case  23 :
                            eatText9(value);
                            state = 24;
                            break OUTER;
                        case  25 :
                            eatText22(value);
                            state = 26;
                            break OUTER;
                        case  27 :
                            eatText19(value);
                            state = 28;
                            break OUTER;
                        case  29 :
                            eatText13(value);
                            state = 30;
                            break OUTER;
                        case  31 :
                            eatText8(value);
                            state = 32;
                            break OUTER;
                        case  33 :
                            eatText12(value);
                            state = 34;
                            break OUTER;
                        case  35 :
                            eatText5(value);
                            state = 36;
                            break OUTER;
                        case  37 :
                            eatText3(value);
                            state = 38;
                            break OUTER;
                        case  39 :
                            eatText1(value);
                            state = 40;
                            break OUTER;
                        // Text of invalid-id goes to eatText20, and state 42 then waits for its
                        // end tag.
                        case  41 :
                            eatText20(value);
                            state = 42;
                            break OUTER;
                        case  43 :
                            eatText15(value);
                            state = 44;
                            break OUTER;
                        case  45 :
                            eatText4(value);
                            state = 46;
                            break OUTER;
                        case  47 :
                            eatText17(value);
                            state = 48;
                            break OUTER;
                        case  49 :
                            eatText10(value);
                            state = 50;
                            break OUTER;
                        case  51 :
                            eatText11(value);
                            state = 52;
                            break OUTER;
                        // Discards text in state 0 and every even state.
                        default:
                            break OUTER;
                    }
                }
            } catch (RuntimeException e) {
                // Unchecked failures during text handling are routed here, together with the text
                // being processed.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores improper-addressing text received in state 39. The String cast cannot fail for a
         * String argument; any Exception that is caught goes to handleParseConversionException,
         * and the field keeps its earlier value.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._ImproperAddressing = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores resource-constraint text received in state 15. The field is written on the
         * enclosing object, not on a copy.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._ResourceConstraint = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores host-unknown text received in state 37; handleText then moves to state 38.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._HostUnknown = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores invalid-xml text received in state 45; handleText then moves to state 46.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._InvalidXml = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores invalid-from text received in state 35; handleText then moves to state 36.
         */
        private void eatText5(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._InvalidFrom = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores unsupported-version text received in state 9; handleText then moves to state 10.
         */
        private void eatText6(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._UnsupportedVersion = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores connection-timeout text received in state 7; handleText then moves to state 8.
         */
        private void eatText7(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._ConnectionTimeout = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores remote-connection-failed text received in state 31; handleText then moves to
         * state 32.
         */
        private void eatText8(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._RemoteConnectionFailed = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores undefined-condition text received in state 23; handleText then moves to state 24.
         */
        private void eatText9(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._UndefinedCondition = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores see-other-host text received in state 49; handleText then moves to state 50.
         */
        private void eatText10(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._SeeOtherHost = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores internal-server-error text received in state 51; handleText then moves to state
         * 52.
         */
        private void eatText11(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._InternalServerError = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores policy-violation text received in state 33; handleText then moves to state 34.
         */
        private void eatText12(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._PolicyViolation = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores bad-namespace-prefix text received in state 29; handleText then moves to state
         * 30.
         */
        private void eatText13(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._BadNamespacePrefix = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores invalid-namespace text received in state 21; handleText then moves to state 22.
         */
        private void eatText14(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._InvalidNamespace = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores xml-not-well-formed text received in state 43; handleText then moves to state 44.
         */
        private void eatText15(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._XmlNotWellFormed = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores bad-format text received in state 19; handleText then moves to state 20.
         */
        private void eatText16(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._BadFormat = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores host-gone text received in state 47; handleText then moves to state 48.
         */
        private void eatText17(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._HostGone = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores unsupported-encoding text received in state 13; handleText then moves to state
         * 14.
         */
        private void eatText18(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._UnsupportedEncoding = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores restricted-xml text received in state 27; handleText then moves to state 28.
         */
        private void eatText19(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._RestrictedXml = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores invalid-id text received in state 41; handleText then moves to state 42.
         */
        private void eatText20(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._InvalidId = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores conflict text received in state 1; handleText then moves to state 2.
         */
        private void eatText21(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._Conflict = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores system-shutdown text received in state 25; handleText then moves to state 26.
         */
        private void eatText22(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._SystemShutdown = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores not-authorized text received in state 11; handleText then moves to state 12.
         */
        private void eatText23(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._NotAuthorized = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores unsupported-stanza-type text received in state 17; handleText then moves to state
         * 18.
         */
        private void eatText24(String value)
            throws SAXException
        {
            try {
                StreamserrorTypeImpl.this._UnsupportedStanzaType = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
