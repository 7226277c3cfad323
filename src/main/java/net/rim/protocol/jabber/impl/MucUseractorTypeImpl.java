/*
 * Holds a MUC user actor value, a jid attribute plus a text body, each stored as a plain String,
 * and moves it to and from XML. Writing is split in two: serializeAttributes emits jid with no
 * namespace, and serializeBody emits only the text, with no start or end tag of its own. Reading
 * goes through the inner Unmarshaller, a state machine that the unmarshalling context drives with
 * SAX-style events. It fills _Jid first and _Value second, then hands every later event back to
 * the parent. createRawValidator wraps a grammar that all instances share.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucUseractorType;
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

public class MucUseractorTypeImpl implements MucUseractorType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject{

    /**
     * _Value holds the text content and _Jid holds the jid attribute; each stays null until it is
     * set or read.
     */
    protected String _Value;
    protected String _Jid;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static Grammar schemaFragment = null;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return MucUseractorType.class;
    }

    public String getValue() {
        return this._Value;
    }

    public void setValue(String value) {
        this._Value = value;
    }

    public String getJid() {
        return this._Jid;
    }

    public void setJid(String value) {
        this._Jid = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucUseractorTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes only the character content. A conversion failure is passed to
     * Util.handlePrintConversionException instead of being thrown from here.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        try {
            context.text(this._Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * startAttribute and endAttribute must bracket the text call. endAttribute sits after the try
     * block, so the pair stays matched when the conversion exception is handled without being
     * rethrown.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        context.startAttribute("", "jid");
        try {
            context.text(this._Jid, "Jid");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * The body writes no element and jid uses the empty namespace, so there is nothing to declare.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (MucUseractorType.class);
    }

    /**
     * The grammar is deserialized only on the first call and kept in the static field. Each later
     * call wraps that same grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 waits for the jid attribute, 1 is inside an explicitly entered jid attribute, 2
     * has read the jid value, 3 waits for body text, and 4 is done and forwards every further
     * event to the parent through the revertToParentFrom methods.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller resume the machine at a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return MucUseractorTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // In state 0 the jid attribute may already be waiting in the context. Eating it
            // consumes it so it is not reported again, and it is stored. The loop then reruns the
            // switch in state 3, where no case matches and the event falls through to the
            // superclass.
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            action0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * A plain assignment with no type conversion; any exception would be routed to
         * handleParseConversionException.
         */
        private void action0(String value)
            throws SAXException
        {
            try {
                _Jid = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same state 0 handling as enterElement: a pending jid is consumed before the end tag is
         * passed on.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            action0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Entering jid from state 0 moves to state 1, so the next text event is taken as the jid
         * value rather than as the body.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    if (("jid" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case  4 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 2 closes the jid attribute and advances to state 3, which makes the next text the
         * body. State 0 first tries to consume a pending jid from the context.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            action0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  2 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Example: the text "nick" arrives with a pending jid="a@b". State 0 eats the attribute,
         * sets _Jid to "a@b" and moves to 3. The loop repeats, and state 3 stores "nick" in _Value
         * and moves to 4. In state 1 the text is the jid value instead. A RuntimeException goes to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                outer: while (true) {
                    switch (state) {
                        case  1 :
                            action0(value);
                            state = 2;
                            return ;
                        case  0 :
                            int attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                action0(context.eatAttribute(attIdx));
                                state = 3;
                                continue outer;
                            }
                            return ;
                        case  3 :
                            action1(value);
                            state = 4;
                            return ;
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
         * Stores the body text. It is reached only from state 3, after the jid step.
         */
        private void action1(String value)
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
