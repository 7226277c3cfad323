/*
 * Maps an element with three unqualified string attributes (jid, an optional source, and value) to
 * and from a Java object, with no child content. Serialization writes the attributes from the
 * three fields, while the inner Unmarshaller walks a small state machine over SAX-style attribute
 * and text events and stores each attribute string straight into the enclosing object's fields.
 * The unmarshaller requires jid, then source if present, then value, and once all are read it
 * hands later events back to its parent handler. A validator built from a lazily created grammar
 * is shared by all instances through the static schemaFragment.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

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
 * <p>Java content class for GoogleNoSaveitemType.
 * @see net.rim.protocol.jabber.GoogleNoSaveitemType
 */
public class GoogleNoSaveitemTypeImpl implements net.rim.protocol.jabber.GoogleNoSaveitemType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
    {

    /**
     * Raw attribute text for value, with no type conversion; the unmarshaller assigns it directly,
     * and serializeAttributes writes it on every call.
     */
    protected String _Value;
    /**
     * Raw attribute text for jid; like _Value, it is written on every serialization and is the
     * first attribute the unmarshaller looks for.
     */
    protected String _Jid;
    /**
     * Raw attribute text for source; null means the attribute is absent, so serializeAttributes
     * skips it then.
     */
    protected String _Source;
    /**
     * Ties this class to the JAXBVersion class of the same package; nothing shown here reads it.
     */
    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() { return net.rim.protocol.jabber.GoogleNoSaveitemType.class; }

    /**
     * Gets the value of the value property.
     * 
     */
    public String getValue() {
        return _Value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(String value) {
        _Value = value;
    }

    /**
     * Gets the value of the jid property.
     * 
     */
    public String getJid() {
        return _Jid;
    }

    /**
     * Sets the value of the jid property.
     * 
     */
    public void setJid(String value) {
        _Jid = value;
    }

    /**
     * Gets the value of the source property.
     * 
     */
    public String getSource() {
        return _Source;
    }

    /**
     * Sets the value of the source property.
     * 
     */
    public void setSource(String value) {
        _Source = value;
    }

     public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // The handler writes into this instance, so each unmarshal fills the fields of the object
        // that created it.
        return new Unmarshaller(context);
    }

    /**
     * Writes nothing, because the element carries only attributes.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException {
    }

    /**
     * Emits the attributes in a fixed order, jid, then source, then value, matching the order the
     * unmarshaller accepts. A conversion failure in one attribute is passed to
     * Util.handlePrintConversionException, and the attribute is still closed afterwards.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
        context.startAttribute("", "jid");
        try {
            context.text(_Jid, "Jid");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Source is the only attribute guarded by a null check, so an unset source produces no
        // attribute at all.
        if (_Source != null) {
            context.startAttribute("", "source");
            try {
                context.text(_Source, "Source");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.startAttribute("", "value");
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * No namespace URIs need declaring, because every attribute uses the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.GoogleNoSaveitemType.class);
    }

    /**
     * The grammar is built on the first call and then reused by every instance, so later calls
     * only wrap it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

   /**
    * States run 0 to 9 in three groups of three, one per attribute. For jid, 0 waits for the
    * attribute, 1 waits for its text and 2 waits for its end. Source uses 3 to 5 and value uses 6
    * to 8, and 9 means all attributes are done.
    */
   public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Starts the machine at a given state instead of 0, so a caller can resume partway through
         * the attribute sequence.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // Returns the enclosing object, which is the object that receives the parsed values.
            return net.rim.protocol.jabber.impl.GoogleNoSaveitemTypeImpl.this;
        }

        /**
         * Element events arrive without per-attribute callbacks, so this pulls each attribute from
         * the context's attribute list and removes it with eatAttribute. Each step sets the next
         * state and loops again until a needed attribute is missing or state 9 is reached.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException {
            // consumed attributes advance the state and re-dispatch
            while (true) {
                switch (state) {
                    case  0 :
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            eatText2(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        }
                        // Jid is mandatory, so without it there is no transition, and the event
                        // goes to the superclass.
                        break;
                    case  3 :
                        int idx_0 = context.getAttribute("", "source");
                        if (idx_0 >= 0) {
                            eatText1(context.eatAttribute(idx_0));
                            state = 6;
                            continue;
                        }
                        // Source is optional, so a missing source skips straight to the value
                        // check in the same pass.
                        state = 6;
                        // fall through
                    case  6 :
                        int idx_1 = context.getAttribute("", "value");
                        if (idx_1 >= 0) {
                            eatText3(context.eatAttribute(idx_1));
                            state = 9;
                            continue;
                        }
                        break;
                    case  9 :
                        // All three attributes are consumed, so control returns to the parent
                        // handler, which processes this event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                        // Reached only when a required attribute is missing; the event is handed
                        // to the superclass unchanged.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores source as is; any exception is routed to handleParseConversionException instead
         * of propagating directly.
         */
        private void eatText1(String value)
            throws SAXException {
            try {
                _Source = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern as eatText1, writing the jid field.
         */
        private void eatText2(String value)
            throws SAXException {
            try {
                _Jid = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same pattern as eatText1, writing the value field.
         */
        private void eatText3(String value)
            throws SAXException {
            try {
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Repeats the attribute-draining loop of enterElement, so attributes still in the context
         * are consumed even when the element closes with no nested events.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException {
            while (true) {
                switch (state) {
                    case  0 :
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            eatText2(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        int idx_0 = context.getAttribute("", "source");
                        if (idx_0 >= 0) {
                            eatText1(context.eatAttribute(idx_0));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        // fall through
                    case  6 :
                        int idx_1 = context.getAttribute("", "value");
                        if (idx_1 >= 0) {
                            eatText3(context.eatAttribute(idx_1));
                            state = 9;
                            continue;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                        super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles attributes delivered one by one: a matching name moves from a waiting state (0,
         * 3 or 6) to the matching text state (1, 4 or 7). For example, with jid="a" value="b" and
         * no source, value arrives in state 3, fails the source test, falls to 6 and lands in 7.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            switch (state) {
                case  0 :
                    if (("jid" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    if (("source" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    // Any attribute other than source in state 3 means source was omitted, so the
                    // same attribute is retried as value.
                    state = 6;
                    // fall through
                case  6 :
                    if (("value" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case  9 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
                    // Unmatched attribute names end up in the superclass handler.
                    super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * A closing attribute event is accepted only in the matching end state (2, 5 or 8) and
         * only for the matching name; it moves the machine to the next group's waiting state. The
         * waiting states drain context attributes just as enterElement does.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            while (true) {
                switch (state) {
                    case  0 :
                        int idx = context.getAttribute("", "jid");
                        if (idx >= 0) {
                            eatText2(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        }
                        break;
                    case  2 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        int idx_1 = context.getAttribute("", "source");
                        if (idx_1 >= 0) {
                            eatText1(context.eatAttribute(idx_1));
                            state = 6;
                            continue;
                        }
                        // Unlike the fall-through in the other handlers, this re-enters the loop,
                        // which then runs the state 6 value check.
                        state = 6;
                        continue;
                    case  5 :
                        if (("source" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        int idx_2 = context.getAttribute("", "value");
                        if (idx_2 >= 0) {
                            eatText3(context.eatAttribute(idx_2));
                            state = 9;
                            continue;
                        }
                        break;
                    case  8 :
                        if (("value" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                        super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in states 1, 4 and 7 is the attribute's value: it is stored and the state moves to
         * the matching end state. In states 0, 3 and 6, attributes are first drained from the
         * context, and in state 9 the text goes to the parent.
         */
        public void handleText(String value)
            throws SAXException {
            try {
                while (true) {
                    switch (state) {
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                        case  1 :
                            eatText2(value);
                            state = 2;
                            return ;
                        case  3 :
                            int idx = context.getAttribute("", "source");
                            if (idx >= 0) {
                                eatText1(context.eatAttribute(idx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            // fall through
                        case  6 :
                            int idx_0 = context.getAttribute("", "value");
                            if (idx_0 >= 0) {
                                eatText3(context.eatAttribute(idx_0));
                                state = 9;
                                continue;
                            }
                            // With value still missing, the text is dropped, because the return
                            // after the switch ends the call.
                            break;
                        case  0 :
                            int idx_1 = context.getAttribute("", "jid");
                            if (idx_1 >= 0) {
                                eatText2(context.eatAttribute(idx_1));
                                state = 3;
                                continue;
                            }
                            break;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return ;
                    }
                    // Reached only when the switch breaks, because jid or value could not be
                    // found; the text is ignored instead of being passed on.
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures while storing or dispatching text are reported with the
                // offending text through handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

    }

    /**
     * The grammar is shared across every instance and is null until the first createRawValidator
     * call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

}
