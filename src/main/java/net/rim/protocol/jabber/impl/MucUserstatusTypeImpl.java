/*
 * Holds the single integer code of a multi-user chat user status and moves it between XML and
 * objects through the JAXB-style runtime. The inner Unmarshaller reads the code attribute through
 * a small numeric state machine, writing code and hasCode on the enclosing instance. The serialize
 * methods write the same value back out as a code attribute. The hasCode flag is the state both
 * sides share: it lets each serialize method report a missing-object error when no code was ever
 * set or parsed. createRawValidator wraps a grammar cached in a static field shared by all
 * instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.jabber.MucUserstatusType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUserstatusTypeImpl implements MucUserstatusType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Separates "never set" from a real code of zero, because the int field below defaults to 0;
     * only setCode and a successful parse raise it.
     */
    protected boolean hasCode = false;
    protected int code;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and then reused by every instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (MucUserstatusType.class);
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Any int, including zero or a negative value, counts as present, because the flag is raised
     * here.
     */
    public void setCode(int value) {
        this.code = value;
        this.hasCode = true;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The body holds no content of its own, so the only work is the missing-value check.
        if (!this.hasCode) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Code"));
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // If reportError returns, the lines below still run and write the field's current value,
        // which is 0 when the code was never set.
        if (!this.hasCode) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Code"));
        }
        context.startAttribute("", "code");
        try {
            // printInt turns 42 into "42"; a conversion failure goes to
            // handlePrintConversionException instead of escaping this method.
            context.text(javax.xml.bind.DatatypeConverter.printInt(this.code), "Code");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if (!this.hasCode) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Code"));
        }
    }

    public Class getPrimaryInterface() {
        return (MucUserstatusType.class);
    }

    public DocumentDeclaration createRawValidator() {
        // Lazy initialisation keeps the grammar from being built until validation is first
        // requested.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }


    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller start the state machine at a chosen state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return net.rim.protocol.jabber.impl.MucUserstatusTypeImpl.this;
        }

        /**
         * State 0 means code has not yet been consumed. If the current attribute set still holds
         * code, it is eaten here and the loop reruns in state 3, which hands this element event
         * back to the parent handler. Any other case falls through to the base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer :
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Whitespace is collapsed before parsing, so " 42 " yields 42 and raises hasCode. For
         * input such as "abc", code and hasCode keep their old values and
         * handleParseConversionException is called.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                code = javax.xml.bind.DatatypeConverter.parseInt(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                hasCode = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Repeats the state-0 attribute pickup so the code is still consumed when the element
         * closes with no child events.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * This is the event-driven path for the code attribute: seeing code in state 0 moves to
         * state 1, where its text is awaited.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    if (("code" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        break;
                    // State 2 is reached once the attribute text has been parsed; closing that
                    // same attribute finishes in state 3.
                    case  2 :
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 0 with no code attribute left, text is ignored by returning. State 1 parses the
         * attribute text and moves to 2. A RuntimeException from any state is passed to
         * handleUnexpectedTextException with the offending text.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                outer:
                while (true) {
                    switch (state) {
                        case  0 :
                            int attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue outer;
                            }
                            return ;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            revertToParentFromText(value);
                            return;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
