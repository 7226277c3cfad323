/*
 * Holds the value attribute of the google:nosave type and converts it between a String field and
 * XML. serializeAttributes writes the field as the value attribute, while the element body stays
 * empty. The inner Unmarshaller fills the field in either of two ways. One is from attribute
 * events: entering the attribute, then its text, then leaving it. The other is by taking a
 * still-pending value attribute straight from the context when some other event arrives first.
 * After filling the field, it passes later events back to its parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.GoogleNoSavexType;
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

public class GoogleNoSavexTypeImpl
    implements net.rim.protocol.jabber.GoogleNoSavexType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text of the value attribute. It is stored exactly as parsed or set, with no conversion.
     */
    protected String _Value;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (GoogleNoSavexType.class);
    }

    public String getValue() {
        return _Value;
    }

    /**
     * The value is stored without any check, and serializeAttributes writes it out as given.
     */
    public void setValue(String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new GoogleNoSavexTypeImpl.Unmarshaller(context);
    }

    /**
     * This type has no child content, so its body is empty and all of its data travels in the
     * value attribute.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the attribute as a start, text and end sequence. The second argument to text names
     * the field for use in conversion error reports.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        context.startAttribute("", "value");
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            // Print conversion failures are reported through Util instead of propagating. Control
            // then reaches endAttribute, so the attribute is still closed.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (GoogleNoSavexType.class);
    }

    /**
     * The grammar is cached in this class's own static field, which is separate from the field of
     * the same name in GoogleNoSavexImpl.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State 0 waits for the value attribute. State 1 is inside the attribute, and its text goes
     * into _Value. State 2 waits for the attribute to close. State 3 returns every event to the
     * parent handler. For example, the event sequence enter "value", text "true", leave "value"
     * moves the handler through states 0, 1, 2 and 3 and leaves _Value holding "true".
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (GoogleNoSavexTypeImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    case  0 :
                        // A value attribute that is still pending in the context is read directly,
                        // so the field is filled even when no attribute events were delivered for
                        // it.
                        if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            // The loop runs again in state 3, so the same event is then handed
                            // back to the parent handler instead of being lost.
                            continue;
                        }
                        break;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        /**
         * This is the single point where parsed text is stored into _Value. Every state that
         * finishes reading the attribute calls it.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    // Only the value attribute starts a read. Any other attribute in state 0 goes
                    // to the superclass handler.
                    if (("value" == ___local)&&("" == ___uri)) {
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
            int attIdx;
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        // Closing the attribute that was just read completes this handler. Any
                        // other attribute close in state 2 falls through to the superclass.
                        if (("value" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  0 :
                        if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                do {
                    switch (state) {
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                        case  1 :
                            // The text inside the attribute is the value itself. Moving to state 2
                            // means only the matching leaveAttribute is expected next.
                            eatText1(value);
                            state = 2;
                            return ;
                        case  0 :
                            if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            break;
                    }
                    // Text in state 2, or in state 0 with no pending value attribute, ends here
                    // without reaching the superclass handler.
                    return ;
                } while (true);
            } catch (RuntimeException e) {
                // RuntimeExceptions from any branch, including the parent hand-off in state 3, are
                // routed to handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
