/*
 * Binds the HexBinaryValue element to a Java object and leaves the value and its size attribute to
 * the HexBinaryValueTypeImpl superclass. For writing, serializeBody wraps the superclass output in
 * this element's start and end tags. For reading, createUnmarshaller returns a nested handler that
 * tracks the element with an int state: 0 waits for the start tag, 1 is inside it, 2 follows the
 * hand-off of the size attribute to the superclass's own handler, and 3 returns every later event
 * to the parent handler. createRawValidator builds a validator from a schema grammar that is
 * cached in a static field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HexBinaryValueImpl
    extends net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.HexBinaryValue, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Holds the JAXBVersion class literal, which ties this class to the version constant kept
     * there.
     */
    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);

    /**
     * Stays null until the first createRawValidator call fills it, and every later call reuses it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Must match the namespace and local name that serializeBody writes and that the Unmarshaller
     * checks.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "HexBinaryValue";
    }

    private static final java.lang.Class interfaceClass() {
        return (net.rim.protocol.servicebookpusher.sbp10.HexBinaryValue.class);
    }

    /**
     * Each call returns a new handler that starts in state 0 and has this object as the target it
     * fills.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The superclass calls sit between the markers because namespace declarations come before
     * endNamespaceDecls and attributes before endAttributes. Calling super, not this class's empty
     * overrides, is what emits the superclass's namespaces and attributes.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "HexBinaryValue");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody already writes this element's attributes inside its own
     * start tag, so a caller invoking this gets nothing extra.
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
        return (net.rim.protocol.servicebookpusher.sbp10.HexBinaryValue.class);
    }

    /**
     * Only the first call deserializes the grammar, and each call then wraps the cached grammar in
     * a new declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event handler that fills one HexBinaryValueImpl, with the inherited state field choosing
     * what each method accepts.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(HexBinaryValueImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this.hexBinaryValue = impl;
        }

        /**
         * Starts the handler at a given state instead of 0. For example, startState 3 sends the
         * first event straight back to the parent.
         */
        protected Unmarshaller(HexBinaryValueImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public Object owner() {
            return hexBinaryValue;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0 :
                    // Names are compared with ==, so this matches only when the runtime passes the
                    // same interned String instances as these literals; an equal but distinct
                    // string falls through to super.
                    if (("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // the "size" attribute is handled by the type unmarshaller
                    attIdx = context.getAttribute("", "size");
                    // A non-negative index means size is still unread, so it is consumed and the
                    // same event is re-sent to the context's current handler. A negative index
                    // falls through to super.
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    // The end tag after the size content: popAttributes pairs with the
                    // pushAttributes of state 0, and state 3 makes the next event return to the
                    // parent.
                    if (("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  1 :
                    int attIdx = context.getAttribute("", "size");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // Only an unqualified size attribute (empty namespace URI) matches, and 2 is
                    // the state passed along for when this handler takes over again.
                    if (("size" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((HexBinaryValueTypeImpl) hexBinaryValue).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    int attIdx = context.getAttribute("", "size");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 0 or 2, or in state 1 once size is gone, is dropped without any call,
         * since no branch reaches super. A RuntimeException from a forwarded call is passed with
         * the text to handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                switch (state) {
                    case  1 :
                        int attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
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

        /**
         * The object being filled, which owner returns.
         */
        private final HexBinaryValueImpl hexBinaryValue;

    }

}
