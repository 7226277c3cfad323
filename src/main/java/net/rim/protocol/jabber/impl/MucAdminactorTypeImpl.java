/*
 * Maps an element with an unqualified jid attribute and a text body onto two string fields, in
 * both directions. The inner Unmarshaller reads them through states 0 to 4: the jid attribute is
 * captured first, then the text content, and after that every further event is handed back to the
 * parent handler. On output, serializeAttributes writes the jid attribute and serializeBody writes
 * the text, each from the same fields the Unmarshaller fills.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucAdminactorType;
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

public class MucAdminactorTypeImpl implements MucAdminactorType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Text content of the element; filled by eatText2 while parsing and written out by
     * serializeBody.
     */
    protected String _Value;
    /**
     * Value of the jid attribute; filled by eatText1 while parsing and written out by
     * serializeAttributes.
     */
    protected String _Jid;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (MucAdminactorType.class);
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public String getJid() {
        return _Jid;
    }

    public void setJid(String value) {
        _Jid = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucAdminactorTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes only the text content; a conversion failure goes to
     * Util.handlePrintConversionException instead of escaping the try.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // The attribute is opened with an empty namespace URI, the same unqualified jid the
        // Unmarshaller matches, and endAttribute closes it after the text is written.
        context.startAttribute("", "jid");
        try {
            context.text(_Jid, "Jid");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Declares no namespace URIs; the jid attribute is written with an empty URI.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (MucAdminactorType.class);
    }

    /**
     * The grammar is built once and cached in the static schemaFragment, while every call wraps it
     * in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    /**
     * States: 0 waits for jid, 1 expects the jid text, 2 expects the end of the jid attribute, 3
     * expects the body text, 4 is done and defers to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller begin in a later state, such as 3 when only the body text remains to be
         * read.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing instance is the object whose fields eatText1 and eatText2 fill.
         */
        public Object owner() {
            return MucAdminactorTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            LOOP:
            while (true) {
                switch (state) {
                    default:
                        break LOOP;
                    // Both fields are read, so this element start belongs to the parent handler.
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0 :
                        {
                            // A jid already held in the context is consumed and the loop reruns in
                            // state 3, where an element start matches no case and passes to the
                            // superclass.
                            int idx = context.getAttribute("", "jid");
                            if (idx >= 0) {
                                eatText1(context.eatAttribute(idx));
                                state = 3;
                                continue LOOP;
                            }
                        }
                        break LOOP;
                }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the attribute text unchanged; any exception is reported as a parse conversion
         * failure.
         */
        private void eatText1(String value) throws SAXException {
            try {
                _Jid = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            LOOP:
            while (true) {
                switch (state) {
                    default:
                        break LOOP;
                    // State 4 hands the end tag back to the parent instead of treating it as its
                    // own.
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        {
                            // Same pending-jid check as in enterElement; an element that ends in
                            // state 3 without body text reaches super.leaveElement.
                            int idx = context.getAttribute("", "jid");
                            if (idx >= 0) {
                                eatText1(context.eatAttribute(idx));
                                state = 3;
                                continue LOOP;
                            }
                        }
                        break LOOP;
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                default:
                    break;
                case  4 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    // Moving from 0 to 1 makes the next text event the jid value; any other
                    // attribute goes to the superclass.
                    if (("jid" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            LOOP:
            while (true) {
                switch (state) {
                    default:
                        break LOOP;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        {
                            // A pending jid in the context is consumed here as well before
                            // deciding on the attribute end.
                            int idx = context.getAttribute("", "jid");
                            if (idx >= 0) {
                                eatText1(context.eatAttribute(idx));
                                state = 3;
                                continue LOOP;
                            }
                        }
                        break LOOP;
                    // State 2 follows only after the jid text was eaten; leaving that attribute
                    // moves to state 3, ready for the body text.
                    case  2 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break LOOP;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                // For an element with jid "a" and text "b", delivered as enterAttribute, text "a",
                // leaveAttribute, text "b", states go 0 to 1, 1 to 2, 2 to 3 and 3 to 4, leaving
                // _Jid "a" and _Value "b".
                LOOP:
                while (true) {
                    switch (state) {
                        default:
                            break LOOP;
                        case  4 :
                            revertToParentFromText(value);
                            return ;
                        case  0 :
                            {
                                int idx = context.getAttribute("", "jid");
                                // A jid still in the context is eaten first, state becomes 3 and
                                // the loop reruns, so this same text is stored as the body and
                                // state ends at 4.
                                if (idx >= 0) {
                                    eatText1(context.eatAttribute(idx));
                                    state = 3;
                                    continue LOOP;
                                }
                            }
                            // With no pending jid in state 0 the text is dropped by returning
                            // rather than passed to the superclass.
                            return ;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            eatText2(value);
                            state = 4;
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime exceptions from any branch are reported together with the text that
                // caused them.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the body text unchanged; a failure is reported through
         * handleParseConversionException.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
