/*
 * Maps the IntegerValue element to a Java object whose content and size attribute live in the
 * IntegerValueTypeImpl superclass. On output, serializeBody opens the element, lets the superclass
 * write namespaces, attributes and body in that order, and then closes it. On input, the nested
 * Unmarshaller is a small state machine over parse events. State 0 accepts only the IntegerValue
 * start tag, state 1 hands the size attribute to the superclass's handler, state 2 waits for the
 * matching end tag, and state 3 passes every event back to the parent handler. Validation uses a
 * grammar deserialized on first use and kept in a static field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IntegerValueImpl
    extends net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.IntegerValue, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Class literal of JAXBVersion, which links this class to the version constant held there.
     */
    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);

    /**
     * Shared by all instances, and null until createRawValidator first runs.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Must agree with the names that serializeBody writes and the Unmarshaller tests; changing
     * only one of them means written output no longer reads back.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "IntegerValue";
    }

    private static final java.lang.Class interfaceClass() {
        return (net.rim.protocol.servicebookpusher.sbp10.IntegerValue.class);
    }

    /**
     * Returns a new handler on each call, in state 0 and targeting this object, so handlers never
     * share state.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Calls go to super rather than to the empty overrides below; calling this class's own
     * serializeURIs or serializeAttributes here would write no namespaces or attributes at all.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "IntegerValue");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty so that nothing is added to an enclosing element's start tag, since this element's own
     * attributes come out inside serializeBody.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.servicebookpusher.sbp10.IntegerValue.class);
    }

    /**
     * Only the first call deserializes, and each call then builds a new REDocumentDeclaration over
     * the one cached grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Handler that fills one IntegerValueImpl from parse events, with the int state inherited from
     * the base class driving every method.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * The target object, which owner returns.
         */
        private final IntegerValueImpl integerValue;

        public Unmarshaller(IntegerValueImpl integerValue, UnmarshallingContext context) {
            super(context, "----");
            this.integerValue = integerValue;
        }

        /**
         * Runs the public constructor first and then overrides state. For example, startState 2
         * skips straight to waiting for the end tag.
         */
        protected Unmarshaller(IntegerValueImpl integerValue, UnmarshallingContext context, int startState) {
            this(integerValue, context);
            state = startState;
        }

        public Object owner() {
            return integerValue;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Reference comparison with == succeeds only for the interned String instances
                    // of these literals, not for equal copies.
                    if ((("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
                        // Pushed here and popped at the end tag in state 2, so the two must stay
                        // paired.
                        context.pushAttributes(attrs, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    {
                        int $attIdx;
                        // A non-negative index means size is still unconsumed, so the attribute is
                        // consumed and the event is re-sent to the context's current handler
                        // instead of being handled here.
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            context.consumeAttribute($attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
            }
            // Reached by any event no case handles, such as a foreign start tag in state 0, or in
            // state 1 once size is gone.
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    {
                        int $attIdx;
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            context.consumeAttribute($attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                case  2 :
                    // Same == name check as the start tag, and on a match the attributes pushed in
                    // state 0 are popped.
                    if ((("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                // Once the element is closed, every further event goes to the parent handler
                // without being processed here.
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // Matches only an unqualified size attribute, and any other attribute in state
                    // 1 goes to super.
                    if ((("size" == ___local)&&("" == ___uri))) {
                        // the content is read by the IntegerValueType handler, which resumes here in state 2
                        spawnHandlerFromEnterAttribute(((IntegerValueTypeImpl) integerValue).new Unmarshaller(context),  2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    {
                        int $attIdx;
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            context.consumeAttribute($attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        {
                            int $attIdx;
                            $attIdx = context.getAttribute("", "size");
                            if ($attIdx >= 0) {
                                context.consumeAttribute($attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                        }
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
