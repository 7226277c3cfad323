/*
 * Represents the text element in the urn:ietf:params:xml:ns:xmpp-streams namespace, adding the
 * element tag around what the superclass StreamstextTypeImpl contributes. serializeBody opens the
 * tag, lets the superclass write its namespace URIs, attributes and body inside it, then closes
 * it. The nested Unmarshaller recognizes the start and end tags itself. It passes the xml:lang
 * attribute and the text to a StreamstextTypeImpl.Unmarshaller bound to the same object, and it
 * resumes in state 2 once that handler finishes.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Streamstext;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class StreamstextImpl
    extends StreamstextTypeImpl
    implements Streamstext, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class version = JAXBVersion.class;

    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Streamstext.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "text";
    }

    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The superclass's URIs and attributes must be written before endNamespaceDecls and
     * endAttributes so that they land on this element's start tag. Its body then becomes this
     * element's content.
     */
    public void serializeBody(final XMLSerializer context)
        throws SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "text");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody already writes the superclass attributes inside this
     * element's own start tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Empty for the same reason: the superclass URIs are written from serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return Streamstext.class;
    }

    /**
     * The grammar is deserialized on the first call and shared through the static field, and each
     * call builds a new document declaration around it.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Implements unmarshaller for the type StreamstextImpl
     */

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * State 0 waits for the text start tag. State 1 has that tag open and hands the attribute
         * and content to a StreamstextTypeImpl.Unmarshaller. State 2 waits for the end tag after
         * that handler returns. State 3 sends every later event back to the parent.
         */
        public Unmarshaller(StreamstextImpl that, UnmarshallingContext context) {
            super(context, "----");
            this.impl = that;
        }

        /**
         * Starts in the given state instead of 0, for resuming part-way through the element.
         */
        protected Unmarshaller(StreamstextImpl that, UnmarshallingContext context, int state) {
            this(that, context);
            this.state = state;
        }

        public Object owner() {
            return impl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (this.state) {
                case  0 :
                    // Matching uses ==, so it depends on the context passing the same String
                    // instances as these literals. A name that does not match falls through to the
                    // base class.
                    if ((("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // If an xml:lang attribute is still pending on the pushed attributes, it is
                    // consumed first. The event is then re-dispatched to the context's current
                    // handler instead of being handled here. getAttribute returns a negative index
                    // when the attribute is absent.
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (this.state) {
                case  2 :
                    // Only in state 2, after the spawned handler has finished, does the end tag
                    // complete the element and pop the attributes pushed at the start tag.
                    if ((("text" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  1 :
                    // This is the same consume-then-redispatch step as in enterElement, so a
                    // pending xml:lang is processed before this end tag.
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {

            switch (this.state) {
                case  1 :
                    // On xml:lang in state 1, a StreamstextTypeImpl.Unmarshaller for the same
                    // object takes over. The argument 2 is the state this handler resumes in when
                    // that one finishes.
                    if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                        spawnHandlerFromEnterAttribute(new StreamstextTypeImpl.Unmarshaller(impl, context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (this.state) {
                case  1 :
                    // A still-pending xml:lang is consumed before the event is forwarded, as in
                    // the other event methods.
                    attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                switch (this.state) {
                    // With a pending xml:lang, the attribute is consumed and the text is forwarded
                    // to the current handler. Without one, the type handler is spawned directly
                    // from the text and again resumes in state 2. For <text
                    // xml:lang="en">bye</text> the first branch runs, and for <text>bye</text> the
                    // second does.
                    case  1 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                        } else {
                            spawnHandlerFromText(new StreamstextTypeImpl.Unmarshaller(impl, context), 2, value);
                        }
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        break;
                    // Text that arrives before the start tag, or after the spawned handler has
                    // returned, is ignored.
                    case  0 :
                        break;
                    case  2 :
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The object being filled. It is also passed to each spawned
         * StreamstextTypeImpl.Unmarshaller so that the handler writes into the same instance.
         */
        private final StreamstextImpl impl;

    }

}
