/*
 * Holds the data of a message element in the jabber:client namespace and converts it to and from
 * XML through the project's JAXB runtime. The data is the from, id, to, type and xml:lang
 * attributes, an ordered list of subject, body and thread children, a list of elements from other
 * namespaces, and an optional error. Writing takes three passes that an XMLSerializer drives in
 * order: serializeURIs declares namespaces, serializeAttributes writes attributes, and
 * serializeBody writes child elements. Reading goes through the inner Unmarshaller, a state
 * machine that steps through the attributes in a fixed order, then the content children, and then
 * hands control back to the parent handler. Both directions share the same protected fields, and
 * the two list fields are created only when first needed.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.ClienterrorType;
import net.rim.protocol.jabber.ClientmessageType;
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
 * Implements the bound interface and the runtime's marshalling, unmarshalling and validation
 * contracts. The fields are protected so the inner Unmarshaller and the three serializer passes
 * can read and write them directly.
 */
public class ClientmessageTypeImpl implements ClientmessageType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * A null value means no type was set or parsed: getType then reports a default, and
     * serializeAttributes leaves the attribute out.
     */
    protected String _Type;
    /**
     * Elements from namespaces other than the empty one and jabber:client, collected by the
     * wildcard branches of the unmarshaller; null until _getAny is first called.
     */
    protected ListImpl _Any;
    protected String _From;
    protected String _Lang;
    /**
     * Optional error child. The unmarshaller can store either a ClienterrorImpl or a
     * ClienterrorTypeImpl here, and serializeBody checks instanceof Element to decide whether it
     * must write the enclosing tag itself.
     */
    protected ClienterrorType _Error;
    protected String _To;
    /**
     * Subject, body and thread children kept in document order in one list; null until
     * _getSubjectOrBodyOrThread is first called.
     */
    protected ListImpl _SubjectOrBodyOrThread;
    protected String _Id;
    public static final Class version = JAXBVersion.class;
    /**
     * Schema grammar shared by every instance of the class. It is built on the first
     * createRawValidator call and reused after that.
     */
    private static Grammar schemaFragment;

    /**
     * Gives the same bound interface that getPrimaryInterface returns.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return ClientmessageType.class;
    }

    /**
     * Falls back to "normal" when the field is null. For example, a parsed message with no type
     * attribute reads as "normal" even though nothing is stored.
     */
    public String getType()
    {
        if (_Type == null)
        {
            return "normal";
        } else
        {
            return _Type;
        }
    }

    /**
     * Passing null brings back the "normal" default on reads and removes the type attribute from
     * serialized output.
     */
    public void setType(String value)
    {
        _Type = value;
    }

    /**
     * Creates the backing list on the first call, so a message with no wildcard children never
     * allocates one. The serializer passes test the field for null and count it as empty instead
     * of calling this.
     */
    protected ListImpl _getAny()
    {
        if (_Any == null)
        {
            _Any = new ListImpl(new ArrayList());
        }
        return _Any;
    }

    /**
     * Returns the same list object the field holds, so callers add or remove wildcard elements
     * directly through it.
     */
    public List getAny()
    {
        return _getAny();
    }

    public String getFrom()
    {
        return _From;
    }

    public void setFrom(String value)
    {
        _From = value;
    }

    public String getLang()
    {
        return _Lang;
    }

    public void setLang(String value)
    {
        _Lang = value;
    }

    public ClienterrorType getError()
    {
        return _Error;
    }

    public void setError(ClienterrorType value)
    {
        _Error = value;
    }

    public String getTo()
    {
        return _To;
    }

    public void setTo(String value)
    {
        _To = value;
    }

    protected ListImpl _getSubjectOrBodyOrThread()
    {
        if (_SubjectOrBodyOrThread == null)
        {
            _SubjectOrBodyOrThread = new ListImpl(new ArrayList());
        }
        return _SubjectOrBodyOrThread;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in the next
     * serialization.
     */
    public List getSubjectOrBodyOrThread()
    {
        return _getSubjectOrBodyOrThread();
    }

    public String getId()
    {
        return _Id;
    }

    public void setId(String value)
    {
        _Id = value;
    }

    /**
     * Each call gives a new Unmarshaller tied to this instance; it fills this object's fields as
     * parse events arrive.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes children in a fixed order: every subject, body and thread entry, then the wildcard
     * elements, then the error. Both sizes are read once at the start, so a null list counts as
     * zero entries.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Any == null ? 0 : _Any.size();
        int idx1 = 0;
        int len1 = _SubjectOrBodyOrThread == null ? 0 : _SubjectOrBodyOrThread.size();
        do
        {
            if (idx1 == len1)
            {
                break;
            }
            // Each entry is handed to the serializer as a whole element, and the cast expects
            // every entry to be a JAXBObject.
            context.childAsBody((JAXBObject)_SubjectOrBodyOrThread.get(idx1++), "SubjectOrBodyOrThread");
        } while (true);
        do
        {
            if (idx == len)
            {
                break;
            }
            context.childAsBody((JAXBObject)_Any.get(idx++), "Any");
        } while (true);
        // No error element is written when the field is null.
        if (_Error != null)
        {
            // An Element carries its own tag, so only its body is delegated. A type-only error has
            // no tag, so the else branch wraps it in a jabber:client error element.
            if (_Error instanceof Element)
            {
                context.childAsBody((JAXBObject)_Error, "Error");
            } else
            {
                // The calls follow the serializer's required order: open the tag, declare URIs,
                // close namespace declarations, write attributes, close attributes, write the
                // body, end the element.
                context.startElement("jabber:client", "error");
                context.childAsURIs((JAXBObject)_Error, "Error");
                context.endNamespaceDecls();
                context.childAsAttributes((JAXBObject)_Error, "Error");
                context.endAttributes();
                context.childAsBody((JAXBObject)_Error, "Error");
                context.endElement();
            }
        }
    }

    /**
     * Writes this element's attributes from the From, Id, To, Type and Lang fields in that order,
     * each only when the field is non-null. It then passes each subject, body and thread entry,
     * and an Element-typed error, to childAsAttributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Any == null ? 0 : _Any.size();
        int idx1 = 0;
        int len1 = _SubjectOrBodyOrThread == null ? 0 : _SubjectOrBodyOrThread.size();
        if (_From != null)
        {
            context.startAttribute("", "from");
            // A conversion failure is reported through Util.handlePrintConversionException instead
            // of being thrown here. endAttribute still runs afterwards, so the attribute is always
            // closed.
            try
            {
                context.text(_From, "From");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Id != null)
        {
            context.startAttribute("", "");
            try
            {
                context.text(_Id, "");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_To != null)
        {
            context.startAttribute("", "");
            try
            {
                context.text(_To, "");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Only a type that was set explicitly is written; the "normal" default from getType is
        // never emitted.
        if (_Type != null)
        {
            context.startAttribute("", "type");
            try
            {
                context.text(_Type, "Type");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Lang != null)
        {
            // xml:lang belongs to the fixed XML namespace, which serializeURIs declares whenever
            // this field is non-null.
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            try
            {
                context.text(_Lang, "Lang");
            }
            catch (Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        do
        {
            if (idx1 == len1)
            {
                break;
            }
            context.childAsAttributes((JAXBObject)_SubjectOrBodyOrThread.get(idx1++), "SubjectOrBodyOrThread");
        } while (true);
        do
        {
            if (idx == len)
            {
                break;
            }
            idx++;
        } while (true);
        // A non-Element error gets its attributes written inside the wrapper built in
        // serializeBody, so only the Element case is handled here.
        if (_Error != null && (_Error instanceof Element))
        {
            context.childAsAttributes((JAXBObject)_Error, "Error");
        }
    }

    /**
     * First of the three passes: declares the namespace URIs that this element and its children
     * need before the start tag is closed.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Any == null ? 0 : _Any.size();
        int idx1 = 0;
        int len1 = _SubjectOrBodyOrThread == null ? 0 : _SubjectOrBodyOrThread.size();
        if (_Lang != null)
        {
            // The XML namespace is declared only when a language is set, so a message without
            // xml:lang adds no declaration for it.
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
        do
        {
            if (idx1 == len1)
            {
                break;
            }
            context.childAsURIs((JAXBObject)_SubjectOrBodyOrThread.get(idx1++), "SubjectOrBodyOrThread");
        } while (true);
        do
        {
            if (idx == len)
            {
                break;
            }
            idx++;
        } while (true);
        // As in serializeAttributes, a type-only error declares its URIs inside its own wrapper,
        // so only an Element error is passed on here.
        if (_Error != null && (_Error instanceof Element))
        {
            context.childAsURIs((JAXBObject)_Error, "Error");
        }
    }

    public Class getPrimaryInterface()
    {
        return ClientmessageType.class;
    }

    /**
     * Each call returns a new declaration, but the grammar behind it is deserialized only once and
     * then shared.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null)
        {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event-driven parser for one message element. States 0 to 14 handle the five attributes three
     * steps each (look for it, take its text, wait for its end): 0 to 2 for from, 3 to 5 and 6 to
     * 8 for the Id and To fields, 9 to 11 for type, 12 to 14 for xml:lang. States 15 to 17 handle
     * content, and state 20 returns control to the parent handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "---------------------");
        }

        /**
         * Starts parsing in the given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            this(context);
            this.state = state;
        }

        /**
         * Reports the enclosing instance as the object this handler is building.
         */
        public Object owner()
        {
            return ClientmessageTypeImpl.this;
        }

        /**
         * Each pass through the loop either consumes the event and returns, or moves state forward
         * and continues so that a later state can test the same event.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int __atts_i;
            while (true)
            {
                switch (state)
                {
                // At the first child start tag, any attribute still pending in the context is
                // taken directly with eatAttribute. This way a value not yet delivered through
                // attribute events is still stored before the content begins. States 3, 6, 9 and
                // 12 repeat the same pattern for the other fields.
                case 0: // '\0'
                    __atts_i = context.getAttribute("", "from");
                    if (__atts_i >= 0)
                    {
                        eatText1(context.eatAttribute(__atts_i));
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                case 3: // '\003'
                    __atts_i = context.getAttribute("", "");
                    if (__atts_i >= 0)
                    {
                        eatText2(context.eatAttribute(__atts_i));
                        state = 6;
                    } else
                    {
                        state = 6;
                    }
                    continue;

                case 6: // '\006'
                    __atts_i = context.getAttribute("", "");
                    if (__atts_i >= 0)
                    {
                        eatText3(context.eatAttribute(__atts_i));
                        state = 9;
                    } else
                    {
                        state = 9;
                    }
                    continue;

                // The type value is whitespace-collapsed by eatText4 before it is stored.
                case 9: // '\t'
                    __atts_i = context.getAttribute("", "type");
                    if (__atts_i >= 0)
                    {
                        eatText4(context.eatAttribute(__atts_i));
                        state = 12;
                    } else
                    {
                        state = 12;
                    }
                    continue;

                case 12: // '\f'
                    __atts_i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (__atts_i >= 0)
                    {
                        eatText5(context.eatAttribute(__atts_i));
                        state = 15;
                    } else
                    {
                        state = 15;
                    }
                    continue;

                // State 15 accepts the first subject, body or thread child. The spawned child's
                // handler is given 16 as the state to resume in, so the parser stays in the
                // repeating state. Any other tag moves on to state 16 and is tested again there.
                case 15: // '\017'
                    // These tests use ==, so they match only when the incoming uri and local name
                    // are the same String instances as the literals.
                    if ("subject" == ___local && "jabber:client" == ___uri)
                    {
                        _getSubjectOrBodyOrThread().add((ClientsubjectImpl)spawnChildFromEnterElement(ClientsubjectImpl.class, 16, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if ("body" == ___local && "jabber:client" == ___uri)
                    {
                        _getSubjectOrBodyOrThread().add((ClientbodyImpl)spawnChildFromEnterElement(ClientbodyImpl.class, 16, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if ("thread" == ___local && "jabber:client" == ___uri)
                    {
                        _getSubjectOrBodyOrThread().add((ClientthreadImpl)spawnChildFromEnterElement(ClientthreadImpl.class, 16, ___uri, ___local, ___qname, __atts));
                        return;
                    } else
                    {
                        state = 16;
                        continue;
                    }

                case 16: // '\020'
                    // State 16 repeats the same three tests, so any number of subject, body and
                    // thread children are accepted in any mix and order.
                    if ("subject" == ___local && "jabber:client" == ___uri)
                    {
                        _getSubjectOrBodyOrThread().add((ClientsubjectImpl)spawnChildFromEnterElement(ClientsubjectImpl.class, 16, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if ("body" == ___local && "jabber:client" == ___uri)
                    {
                        _getSubjectOrBodyOrThread().add((ClientbodyImpl)spawnChildFromEnterElement(ClientbodyImpl.class, 16, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if ("thread" == ___local && "jabber:client" == ___uri)
                    {
                        _getSubjectOrBodyOrThread().add((ClientthreadImpl)spawnChildFromEnterElement(ClientthreadImpl.class, 16, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    // A tag whose namespace is neither the empty one nor jabber:client goes to the
                    // wildcard list. The resume state is 17, so further wildcard elements and then
                    // an error may follow.
                    if ("" != ___uri && "jabber:client" != ___uri)
                    {
                        Element elem = spawnWildcard(17, ___uri, ___local, ___qname, __atts);
                        // Only a non-null result from spawnWildcard is added; a null result leaves
                        // the list unchanged, but the event is still treated as handled.
                        if (elem != null)
                        {
                            _getAny().add(elem);
                        }
                        return;
                    } else
                    {
                        state = 17;
                        continue;
                    }

                // State 17 accepts more wildcard elements and then an error element. Once the
                // error handler is spawned it resumes this handler in state 20, so nothing after
                // the error is taken as content.
                case 17: // '\021'
                    if ("" != ___uri && "jabber:client" != ___uri)
                    {
                        Element elem = spawnWildcard(17, ___uri, ___local, ___qname, __atts);
                        if (elem != null)
                        {
                            _getAny().add(elem);
                        }
                        return;
                    }
                    if ("error" == ___local && "jabber:client" == ___uri)
                    {
                        _Error = (ClienterrorImpl)spawnChildFromEnterElement(ClienterrorImpl.class, 20, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    if ("error" == ___local && "jabber:client" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 18;
                        return;
                    }
                    // Any other start tag means this message's content has ended, and state 20
                    // passes the event to the parent handler.
                    state = 20;
                    continue;

                case 20: // '\024'
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;

                case 18: // '\022'
                    // In state 18, a pending code or type attribute is consumed, and then the same
                    // start event is sent to whichever handler the context now holds as current,
                    // instead of being handled here.
                    int idx_0 = context.getAttribute("", "code");
                    if (idx_0 >= 0)
                    {
                        context.consumeAttribute(idx_0);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    idx_0 = context.getAttribute("", "type");
                    if (idx_0 >= 0)
                    {
                        context.consumeAttribute(idx_0);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;
                }
                // Reached only when no case handled the event; the base class decides what happens
                // to the start tag.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Stores the from value exactly as given, with no whitespace processing. Any exception is
         * sent to handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _From = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace before storing: ends are trimmed and inner runs are reduced to one
         * space, so "  a   b " becomes "a b".
         */
        private void eatText2(String value)
            throws SAXException
        {
            try
            {
                _Id = WhiteSpaceProcessor.collapse(value);
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the To value as given, without collapsing, unlike the Id field.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try
            {
                _To = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace, so " chat " is stored as "chat".
         */
        private void eatText4(String value)
            throws SAXException
        {
            try
            {
                _Type = WhiteSpaceProcessor.collapse(value);
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace in the language tag before storing it.
         */
        private void eatText5(String value)
            throws SAXException
        {
            try
            {
                _Lang = WhiteSpaceProcessor.collapse(value);
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * At an end tag that arrives with no content consumed, the same attribute sweep runs.
         * States 15 to 17 then fall through to 20 because all content is optional. For example, an
         * empty message goes from 0 to 3, 6, 9, 12, 15, 16 and 17, reaches 20, and reverts to the
         * parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __atts_i;
            while (true)
            {
                switch (state)
                {
                case 0: // '\0'
                    __atts_i = context.getAttribute("", "from");
                    if (__atts_i >= 0)
                    {
                        eatText1(context.eatAttribute(__atts_i));
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                case 3: // '\003'
                    __atts_i = context.getAttribute("", "");
                    if (__atts_i >= 0)
                    {
                        eatText2(context.eatAttribute(__atts_i));
                        state = 6;
                    } else
                    {
                        state = 6;
                    }
                    continue;

                case 6: // '\006'
                    __atts_i = context.getAttribute("", "");
                    if (__atts_i >= 0)
                    {
                        eatText3(context.eatAttribute(__atts_i));
                        state = 9;
                    } else
                    {
                        state = 9;
                    }
                    continue;

                case 9: // '\t'
                    __atts_i = context.getAttribute("", "type");
                    if (__atts_i >= 0)
                    {
                        eatText4(context.eatAttribute(__atts_i));
                        state = 12;
                    } else
                    {
                        state = 12;
                    }
                    continue;

                case 12: // '\f'
                    __atts_i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (__atts_i >= 0)
                    {
                        eatText5(context.eatAttribute(__atts_i));
                        state = 15;
                    } else
                    {
                        state = 15;
                    }
                    continue;

                case 15: // '\017'
                    state = 16;
                    continue;

                case 16: // '\020'
                    state = 17;
                    continue;

                case 17: // '\021'
                    state = 20;
                    continue;

                case 20: // '\024'
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;

                // As in enterElement, a pending code or type attribute is consumed and the end
                // event is forwarded to the context's current handler.
                case 18: // '\022'
                    int idx_1 = context.getAttribute("", "code");
                    if (idx_1 >= 0)
                    {
                        context.consumeAttribute(idx_1);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    idx_1 = context.getAttribute("", "type");
                    if (idx_1 >= 0)
                    {
                        context.consumeAttribute(idx_1);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                // In state 19, the end tag of a jabber:client error element restores the
                // attributes saved earlier with pushAttributes and finishes in state 20.
                case 19: // '\023'
                    if ("error" == ___local && "jabber:client" == ___uri)
                    {
                        context.popAttributes();
                        state = 20;
                        return;
                    }
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Each attribute slot state either claims the incoming attribute by moving to its text
         * state and returning, or skips to the next slot. For example, a type attribute arriving
         * in state 0 fails the tests at 0, 3 and 6, matches at 9, and leaves state at 10. In the
         * content states an attribute event runs on to state 20 and the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true)
            {
                switch (state)
                {
                case 15: // '\017'
                    state = 16;
                    continue;

                case 16: // '\020'
                    state = 17;
                    continue;

                case 17: // '\021'
                    state = 20;
                    continue;

                case 0: // '\0'
                    if ("from" == ___local && "" == ___uri)
                    {
                        state = 1;
                        return;
                    } else
                    {
                        state = 3;
                        continue;
                    }

                case 3: // '\003'
                    if ("" == ___local && "" == ___uri)
                    {
                        state = 4;
                        return;
                    } else
                    {
                        state = 6;
                        continue;
                    }

                case 6: // '\006'
                    if ("" == ___local && "" == ___uri)
                    {
                        state = 7;
                        return;
                    } else
                    {
                        state = 9;
                        continue;
                    }

                case 9: // '\t'
                    if ("type" == ___local && "" == ___uri)
                    {
                        state = 10;
                        return;
                    } else
                    {
                        state = 12;
                        continue;
                    }

                case 12: // '\f'
                    if ("lang" == ___local && "http://www.w3.org/XML/1998/namespace" == ___uri)
                    {
                        state = 13;
                        return;
                    } else
                    {
                        state = 15;
                        continue;
                    }

                case 20: // '\024'
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                // In state 18, a code or type attribute spawns a ClienterrorTypeImpl that is
                // stored as the error and resumes this handler in state 19.
                case 18: // '\022'
                    if ("code" == ___local && "" == ___uri)
                    {
                        _Error = (ClienterrorTypeImpl)spawnChildFromEnterAttribute(ClienterrorTypeImpl.class, 19, ___uri, ___local, ___qname);
                        return;
                    }
                    if ("type" == ___local && "" == ___uri)
                    {
                        _Error = (ClienterrorTypeImpl)spawnChildFromEnterAttribute(ClienterrorTypeImpl.class, 19, ___uri, ___local, ___qname);
                        return;
                    }
                    break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * States 2, 5, 8, 11 and 14 close the attribute whose text was just taken and move to the
         * next slot. The other cases repeat the sweep that enterElement uses.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __atts_i;
            while (true)
            {
                switch (state)
                {
                case 0: // '\0'
                    __atts_i = context.getAttribute("", "from");
                    if (__atts_i >= 0)
                    {
                        eatText1(context.eatAttribute(__atts_i));
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                case 2: // '\002'
                    if ("from" == ___local && "" == ___uri)
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 3: // '\003'
                    __atts_i = context.getAttribute("", "");
                    if (__atts_i >= 0)
                    {
                        eatText2(context.eatAttribute(__atts_i));
                        state = 6;
                    } else
                    {
                        state = 6;
                    }
                    continue;

                case 5: // '\005'
                    if ("" == ___local && "" == ___uri)
                    {
                        state = 6;
                        return;
                    }
                    break;

                case 6: // '\006'
                    __atts_i = context.getAttribute("", "");
                    if (__atts_i >= 0)
                    {
                        eatText3(context.eatAttribute(__atts_i));
                        state = 9;
                    } else
                    {
                        state = 9;
                    }
                    continue;

                case 8: // '\b'
                    if ("" == ___local && "" == ___uri)
                    {
                        state = 9;
                        return;
                    }
                    break;

                case 9: // '\t'
                    __atts_i = context.getAttribute("", "type");
                    if (__atts_i >= 0)
                    {
                        eatText4(context.eatAttribute(__atts_i));
                        state = 12;
                    } else
                    {
                        state = 12;
                    }
                    continue;

                case 11: // '\013'
                    if ("type" == ___local && "" == ___uri)
                    {
                        state = 12;
                        return;
                    }
                    break;

                case 12: // '\f'
                    __atts_i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (__atts_i >= 0)
                    {
                        eatText5(context.eatAttribute(__atts_i));
                        state = 15;
                    } else
                    {
                        state = 15;
                    }
                    continue;

                case 14: // '\016'
                    if ("lang" == ___local && "http://www.w3.org/XML/1998/namespace" == ___uri)
                    {
                        state = 15;
                        return;
                    }
                    break;

                case 15: // '\017'
                    state = 16;
                    continue;

                case 16: // '\020'
                    state = 17;
                    continue;

                case 17: // '\021'
                    state = 20;
                    continue;

                case 20: // '\024'
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                // As in the other events, a pending code or type attribute is consumed and the
                // event is forwarded to the context's current handler.
                case 18: // '\022'
                    int idx_2 = context.getAttribute("", "code");
                    if (idx_2 >= 0)
                    {
                        context.consumeAttribute(idx_2);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    idx_2 = context.getAttribute("", "type");
                    if (idx_2 >= 0)
                    {
                        context.consumeAttribute(idx_2);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Text in states 1, 4, 7, 10 and 13 is the value of the attribute just entered, and each
         * goes to its own eatText method. The handler then moves to the matching wait-for-end
         * state: 2, 5, 8, 11 or 14.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                int __atts_i;
                while (true)
                {
                    switch (state)
                    {
                    case 0: // '\0'
                        __atts_i = context.getAttribute("", "from");
                        if (__atts_i >= 0)
                        {
                            eatText1(context.eatAttribute(__atts_i));
                            state = 3;
                        } else
                        {
                            state = 3;
                        }
                        continue;

                    case 1: // '\001'
                        eatText1(value);
                        state = 2;
                        return;

                    case 3: // '\003'
                        __atts_i = context.getAttribute("", "");
                        if (__atts_i >= 0)
                        {
                            eatText2(context.eatAttribute(__atts_i));
                            state = 6;
                        } else
                        {
                            state = 6;
                        }
                        continue;

                    case 4: // '\004'
                        eatText2(value);
                        state = 5;
                        return;

                    case 6: // '\006'
                        __atts_i = context.getAttribute("", "");
                        if (__atts_i >= 0)
                        {
                            eatText3(context.eatAttribute(__atts_i));
                            state = 9;
                        } else
                        {
                            state = 9;
                        }
                        continue;

                    case 7: // '\007'
                        eatText3(value);
                        state = 8;
                        return;

                    case 9: // '\t'
                        __atts_i = context.getAttribute("", "type");
                        if (__atts_i >= 0)
                        {
                            eatText4(context.eatAttribute(__atts_i));
                            state = 12;
                        } else
                        {
                            state = 12;
                        }
                        continue;

                    case 10: // '\n'
                        eatText4(value);
                        state = 11;
                        return;

                    case 12: // '\f'
                        __atts_i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (__atts_i >= 0)
                        {
                            eatText5(context.eatAttribute(__atts_i));
                            state = 15;
                        } else
                        {
                            state = 15;
                        }
                        continue;

                    case 13: // '\r'
                        eatText5(value);
                        state = 14;
                        return;

                    case 15: // '\017'
                        state = 16;
                        continue;

                    case 16: // '\020'
                        state = 17;
                        continue;

                    case 17: // '\021'
                        state = 20;
                        continue;

                    // Text arriving after the attribute slots falls through states 15 to 17 and is
                    // passed to the parent handler here.
                    case 20: // '\024'
                        revertToParentFromText(value);
                        return;

                    case 18: // '\022'
                        int idx_3 = context.getAttribute("", "code");
                        if (idx_3 >= 0)
                        {
                            context.consumeAttribute(idx_3);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        idx_3 = context.getAttribute("", "type");
                        if (idx_3 >= 0)
                        {
                            context.consumeAttribute(idx_3);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        // In state 18 with no pending code or type attribute, the text is dropped
                        // without any error.
                        return;

                    // Text in any state not listed, such as a wait-for-end state, is ignored.
                    default:
                        return;
                    }
                }
            }
            catch (RuntimeException e)
            {
                // A RuntimeException raised while handling the text is reported together with the
                // offending value through handleUnexpectedTextException instead of leaving the
                // callback.
                handleUnexpectedTextException(value, e);
            }
        }
    }

}
