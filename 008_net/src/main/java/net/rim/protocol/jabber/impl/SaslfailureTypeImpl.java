/*
 * Holds one failure condition that is read from or written to XML as a choice among seven child
 * elements. Each of the seven string fields holds the text of one possible element, and a non-null
 * value marks that element as present. The nested Unmarshaller is a state machine driven by the
 * unmarshalling context: an element start picks a field, the text that follows fills it, and the
 * matching element end hands control back to the parent handler. serializeBody does the reverse
 * and writes the single element whose field is set. createRawValidator supplies a schema grammar
 * for validation, built on first use and shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.SaslfailureType;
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
 * The setters do no checks, so callers must keep exactly one field non-null. serializeBody writes
 * no child element when all fields are null or when two or more are set.
 */
public class SaslfailureTypeImpl
    implements SaslfailureType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text content of the not-authorized element, where null means the element is absent. The six
     * fields below follow the same rule for their own elements.
     */
    protected String _NotAuthorized;
    protected String _MechanismTooWeak;
    protected String _InvalidMechanism;
    protected String _Aborted;
    protected String _TemporaryAuthFailure;
    protected String _InvalidAuthzid;
    protected String _IncorrectEncoding;
    public static final Class version = JAXBVersion.class;
    /**
     * Grammar shared by every instance. It stays null until the first createRawValidator call
     * builds it, and later calls reuse it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return SaslfailureType.class;
    }

    public String getNotAuthorized()
    {
        return _NotAuthorized;
    }

    /**
     * Stores the value as given. Passing null removes this element from the output, and setting a
     * second field makes serializeBody emit nothing.
     */
    public void setNotAuthorized(String value)
    {
        _NotAuthorized = value;
    }

    public String getMechanismTooWeak()
    {
        return _MechanismTooWeak;
    }

    public void setMechanismTooWeak(String value)
    {
        _MechanismTooWeak = value;
    }

    public String getInvalidMechanism()
    {
        return _InvalidMechanism;
    }

    public void setInvalidMechanism(String value)
    {
        _InvalidMechanism = value;
    }

    public String getAborted()
    {
        return _Aborted;
    }

    public void setAborted(String value)
    {
        _Aborted = value;
    }

    public String getTemporaryAuthFailure()
    {
        return _TemporaryAuthFailure;
    }

    public void setTemporaryAuthFailure(String value)
    {
        _TemporaryAuthFailure = value;
    }

    public String getInvalidAuthzid()
    {
        return _InvalidAuthzid;
    }

    public void setInvalidAuthzid(String value)
    {
        _InvalidAuthzid = value;
    }

    public String getIncorrectEncoding()
    {
        return _IncorrectEncoding;
    }

    public void setIncorrectEncoding(String value)
    {
        _IncorrectEncoding = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so the parsed text is written into
     * this object's fields rather than a copy.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Tests the seven fields in a fixed order and writes the one element whose field is the only
     * non-null field. For example, _InvalidMechanism = "m" with all other fields null produces an
     * invalid-mechanism element holding "m". If _InvalidMechanism and _Aborted are both set, no
     * branch matches and nothing is written.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        if (_NotAuthorized == null && _MechanismTooWeak == null && _IncorrectEncoding == null && _Aborted != null && _InvalidAuthzid == null && _InvalidMechanism == null && _TemporaryAuthFailure == null)
        {
            // This type has no attributes or namespace declarations, so both sections are closed
            // at once, namespace declarations first, before the text is written.
            context.startElement("", "aborted");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_Aborted, "Aborted");
            }
            catch (Exception e)
            {
                // A failure to print the value goes to the runtime helper instead of propagating.
                // If that helper returns normally, endElement below still runs, so the element
                // stays closed.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if (_NotAuthorized == null && _MechanismTooWeak == null && _IncorrectEncoding != null && _Aborted == null && _InvalidAuthzid == null && _InvalidMechanism == null && _TemporaryAuthFailure == null)
        {
            context.startElement("", "incorrect-encoding");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_IncorrectEncoding, "IncorrectEncoding");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if (_NotAuthorized == null && _MechanismTooWeak == null && _IncorrectEncoding == null && _Aborted == null && _InvalidAuthzid != null && _InvalidMechanism == null && _TemporaryAuthFailure == null)
        {
            context.startElement("", "invalid-authzid");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_InvalidAuthzid, "InvalidAuthzid");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if (_NotAuthorized == null && _MechanismTooWeak == null && _IncorrectEncoding == null && _Aborted == null && _InvalidAuthzid == null && _InvalidMechanism != null && _TemporaryAuthFailure == null)
        {
            context.startElement("", "invalid-mechanism");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_InvalidMechanism, "InvalidMechanism");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if (_NotAuthorized == null && _MechanismTooWeak != null && _IncorrectEncoding == null && _Aborted == null && _InvalidAuthzid == null && _InvalidMechanism == null && _TemporaryAuthFailure == null)
        {
            context.startElement("", "mechanism-too-weak");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_MechanismTooWeak, "MechanismTooWeak");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if (_NotAuthorized != null && _MechanismTooWeak == null && _IncorrectEncoding == null && _Aborted == null && _InvalidAuthzid == null && _InvalidMechanism == null && _TemporaryAuthFailure == null)
        {
            context.startElement("", "not-authorized");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_NotAuthorized, "NotAuthorized");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if (_NotAuthorized == null && _MechanismTooWeak == null && _IncorrectEncoding == null && _Aborted == null && _InvalidAuthzid == null && _InvalidMechanism == null && _TemporaryAuthFailure != null)
        {
            // This is the last alternative. When every field is null, or more than one is set, the
            // method falls through every branch and leaves the body empty.
            context.startElement("", "temporary-auth-failure");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_TemporaryAuthFailure, "TemporaryAuthFailure");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Writes nothing because the element defines no attributes of its own.
     */
    public void serializeAttributes(XMLSerializer serializer)
        throws SAXException
    {
    }

    /**
     * Writes nothing because this type declares no namespace URIs.
     */
    public void serializeURIs(XMLSerializer serializer)
        throws SAXException
    {
    }

    /**
     * Returns the public interface type rather than this implementation class.
     */
    public java.lang.Class getPrimaryInterface()
    {
        return SaslfailureType.class;
    }

    /**
     * Deserializes the grammar only on the first call and keeps it in the static field. Each later
     * call wraps the cached grammar in a new document declaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 is the start. 1, 4, 6, 8, 10, 12 and 14 wait for an element's text. 2, 5, 7, 9,
     * 11, 13 and 15 wait for that element's end. 3 means done, and every event there is passed
     * back to the parent handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            // Hands the context and a fixed string to the base handler. The state transitions
            // below treat 0 as the start state.
            super(context, "----------------");
        }

        /**
         * Lets a caller resume parsing at a given state. The delegated constructor runs first, so
         * the assignment overrides any state the base setup chose.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Object owner()
        {
            // The returned outer instance is the object whose fields the eatText methods fill.
            return SaslfailureTypeImpl.this;
        }

        /**
         * Only state 0 accepts a child element. A recognized name moves the machine to that
         * element's text state, and an unknown name sends the event to the parent.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int _ngcc_current_state;
            do
            {
                _ngcc_current_state = state;
                // A state other than 0 leaves the loop at once. The switch below then reverts
                // state 3 to the parent and sends every other state to the base class.
                if (_ngcc_current_state != 0)
                {
                    break;
                }
                // Names are compared with == on references, so a match depends on the context
                // passing the same string instances as these literals, such as interned strings.
                if ("aborted" == ___local && "" == ___uri)
                {
                    // Saves the element's attributes on the context stack. The popAttributes call
                    // in the matching leaveElement case removes them again.
                    context.pushAttributes(__atts, true);
                    state = 8;
                    return;
                }
                if ("incorrect-encoding" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return;
                }
                if ("invalid-authzid" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 10;
                    return;
                }
                if ("invalid-mechanism" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 6;
                    return;
                }
                if ("mechanism-too-weak" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 14;
                    return;
                }
                if ("not-authorized" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 12;
                    return;
                }
                if ("temporary-auth-failure" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                // No element matched, so no choice applies. Setting state 3 makes the next loop
                // pass leave the loop and revert to the parent, which then handles this same
                // event.
                state = 3;
            } while (true);
            switch (_ngcc_current_state)
            {
            case 3: // '\003'
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            // States that wait for text or for an element end accept no child element, so the base
            // class handles the event.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * An end event completes an element only in that element's end-wait state and only with
         * the same name. The pop there balances the push made in enterElement.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int _ngcc_current_state;
            do
            {
                switch (_ngcc_current_state = state)
                {
                default:
                    // Covers the text-wait states. For example, if an aborted element ends before
                    // any text event, the state is still 8, so the event reaches the base class
                    // and _Aborted stays null.
                    break;

                // An end event in state 0 means the enclosing element closed before any choice was
                // read. Switching to 3 and looping sends the event to the parent.
                case 0: // '\0'
                    state = 3;
                    continue;

                case 2: // '\002'
                    // A mismatched name breaks out to the base class instead of finishing the
                    // element, and the state is left unchanged.
                    if ("temporary-auth-failure" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;

                case 3: // '\003'
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;

                case 5: // '\005'
                    if ("incorrect-encoding" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;

                case 7: // '\007'
                    if ("invalid-mechanism" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;

                case 9: // '\t'
                    if ("aborted" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;

                case 11: // '\013'
                    if ("invalid-authzid" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;

                case 13: // '\r'
                    if ("not-authorized" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;

                case 15: // '\017'
                    if ("mechanism-too-weak" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            } while (true);
        }

        /**
         * This type defines no attributes. An attribute seen in state 0 or state 3 goes back to
         * the parent, and in any other state it goes to the base class.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int _ngcc_current_state;
            do
            {
                switch (_ngcc_current_state = state)
                {
                case 0: // '\0'
                    state = 3;
                    continue;

                case 3: // '\003'
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            } while (true);
        }

        /**
         * Handled the same way as enterAttribute: states 0 and 3 defer to the parent, and other
         * states use the base class.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int _ngcc_current_state;
            do
            {
                switch (_ngcc_current_state = state)
                {
                case 0: // '\0'
                    state = 3;
                    continue;

                case 3: // '\003'
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            } while (true);
        }

        /**
         * A text event in a text-wait state stores the value in the matching field and moves to
         * that element's end-wait state. Text in state 0 moves the machine to 3 and loops, which
         * reverts the event to the parent.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                int _ngcc_current_state;
                do
                {
                    switch (_ngcc_current_state = state)
                    {
                    case 0: // '\0'
                        state = 3;
                        continue;

                    // Text-state mapping: 1 temporary-auth-failure, 4 incorrect-encoding, 6
                    // invalid-mechanism, 8 aborted, 10 invalid-authzid, 12 not-authorized, 14
                    // mechanism-too-weak. Each one moves to the next state number.
                    case 1: // '\001'
                        eatText5(value);
                        state = 2;
                        return;

                    case 3: // '\003'
                        revertToParentFromText(value);
                        return;

                    case 4: // '\004'
                        eatText1(value);
                        state = 5;
                        return;

                    case 6: // '\006'
                        eatText2(value);
                        state = 7;
                        return;

                    case 8: // '\b'
                        eatText6(value);
                        state = 9;
                        return;

                    case 10: // '\n'
                        eatText4(value);
                        state = 11;
                        return;

                    case 12: // '\f'
                        eatText7(value);
                        state = 13;
                        return;

                    case 14: // '\016'
                        eatText3(value);
                        state = 15;
                        return;

                    // Text that arrives after a value has been stored is dropped. Only the first
                    // chunk passed to handleText for an element is kept.
                    case 2: // '\002'
                    case 5: // '\005'
                    case 7: // '\007'
                    case 9: // '\t'
                    case 11: // '\013'
                    case 13: // '\r'
                    case 15: // '\017'
                        return;
                    }
                    // Any state value outside the cases above also ignores the text.
                    return;
                } while (true);
            }
            catch (RuntimeException e)
            {
                // A runtime exception raised while storing text or changing state is reported
                // through the base handler, together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the incorrect-encoding text unchanged, with no conversion. Any exception is sent
         * to handleParseConversionException instead of thrown.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _IncorrectEncoding = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the invalid-mechanism text unchanged, and failures are routed the same way as in
         * eatText1.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try
            {
                _InvalidMechanism = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the mechanism-too-weak text unchanged, and failures are routed the same way as in
         * eatText1.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try
            {
                _MechanismTooWeak = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the invalid-authzid text unchanged, and failures are routed the same way as in
         * eatText1.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try
            {
                _InvalidAuthzid = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the temporary-auth-failure text unchanged, reached from state 1, and failures are
         * routed the same way as in eatText1.
         */
        private void eatText5(String value)
            throws SAXException
        {
            try
            {
                _TemporaryAuthFailure = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the aborted text unchanged, reached from state 8, and failures are routed the
         * same way as in eatText1.
         */
        private void eatText6(String value)
            throws SAXException
        {
            try
            {
                _Aborted = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the not-authorized text unchanged, reached from state 12, and failures are routed
         * the same way as in eatText1.
         */
        private void eatText7(String value)
            throws SAXException
        {
            try
            {
                _NotAuthorized = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }
    }

}
