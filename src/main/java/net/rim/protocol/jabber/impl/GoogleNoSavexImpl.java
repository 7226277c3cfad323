/*
 * Maps the google:nosave "x" element to and from XML, reusing the value attribute handling it
 * inherits from GoogleNoSavexTypeImpl. Serialization writes the element's start tag, asks the
 * parent class for the namespace declarations, attributes and body, and then closes the tag.
 * Parsing is driven by an inner state machine. It matches the start tag and pushes the element's
 * attributes. It then hands the value attribute to the parent class's handler, which is bound to
 * this same object. Finally it matches the end tag and returns control to the enclosing handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.GoogleNoSavex;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GoogleNoSavexImpl
    extends net.rim.protocol.jabber.impl.GoogleNoSavexTypeImpl
    implements net.rim.protocol.jabber.GoogleNoSavex, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Grammar shared by every instance of this class. It is filled by the first createRawValidator
     * call that finds it null and is reused after that.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (GoogleNoSavex.class);
    }

    /**
     * This namespace and local-name pair is the same pair that serializeBody writes and that the
     * Unmarshaller tests for in states 0 and 2.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "google:nosave";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "x";
    }

    /**
     * Each call builds a new handler whose outer instance is this object, so the parsed value is
     * stored on the instance that created the handler.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new GoogleNoSavexImpl.Unmarshaller(context);
    }

    /**
     * The steps must run in the order the serializer expects: start tag, namespace declarations,
     * end of declarations, attributes, end of attributes, body, end tag.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("google:nosave", "x");
        // The super calls are needed because this class overrides serializeURIs and
        // serializeAttributes with empty bodies. Calling the overrides here would drop the value
        // attribute.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * This is left empty so that a caller serializing this object as a child writes no loose
     * attributes. The attribute is written only inside the element that serializeBody produces.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (GoogleNoSavex.class);
    }

    /**
     * Each call wraps the cached grammar in a new REDocumentDeclaration, so validators built from
     * it share the grammar but not their state.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine for the element. State 0 waits for the x start tag. State 1 waits for the
     * value attribute to be taken by the parent class's handler. State 2 waits for the x end tag.
     * State 3 hands every further event back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Chains to the public constructor first and then overwrites the state it set, so the
         * handler can start partway through the machine.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (GoogleNoSavexImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0 :
                    // A match pushes the element's attributes onto the context so that the later
                    // states can look up and consume the value attribute.
                    if (("x" == ___local)&&("google:nosave" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // The element is already closed, so the event belongs to the enclosing content
                    // and is handed back to the parent handler unprocessed.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
                case  1 :
                    // When the value attribute is still pending, consuming it comes first. The
                    // same event is then passed to whatever handler the context reports as
                    // current, rather than being handled at this level.
                    if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  2 :
                    // Only the matching end tag pops the attributes pushed in state 0. Any other
                    // event falls through to the superclass handler.
                    if (("x" == ___local)&&("google:nosave" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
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
                case  1 :
                    if (("value" == ___local)&&("" == ___uri)) {
                        // The cast makes the name resolve to the parent class's Unmarshaller,
                        // which this class's own Unmarshaller hides. Its outer instance is this
                        // object, so it writes _Value here. After it finishes, this handler
                        // resumes in state 2.
                        spawnHandlerFromEnterAttribute((((GoogleNoSavexTypeImpl) GoogleNoSavexImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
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
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * A RuntimeException raised while the text is handled is passed to
         * handleUnexpectedTextException instead of propagating.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        if (((attIdx = context.getAttribute("", "value"))>= 0)) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
