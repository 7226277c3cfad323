/*
 * Binds the subject element of the jabber:client namespace on top of ClientsubjectTypeImpl, which
 * supplies the element's content and attributes. Serializing wraps the base type's URIs,
 * attributes and body in a subject start tag and end tag. Parsing goes through the nested
 * Unmarshaller, which matches the subject start tag. On the xml:lang attribute or the first text,
 * it spawns a ClientsubjectTypeImpl.Unmarshaller on the same object to read the content, then
 * takes over again for the end tag. The validator's grammar is loaded once and kept in a static
 * field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Clientsubject;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class ClientsubjectImpl
    extends net.rim.protocol.jabber.impl.ClientsubjectTypeImpl
    implements Clientsubject, net.rim.utility.jaxbruntime.ValidatableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.UnmarshallableObject, com.sun.xml.bind.JAXBObject, RIElement
{

    public ClientsubjectImpl() {
        super();
    }

    public final static Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private static Grammar grammar;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Clientsubject.class;
    }

    /**
     * returns the namespace URI that this object represents.
     *
     * @return the namespace URI that this object represents.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    /**
     * returns the local name of the XML element that this object represents.
     *
     * @return the local name of the XML element that this object represents.
     */
    public String ____jaxb_ri____getLocalName() {
        return "subject";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // The returned handler starts before the subject start tag and fills this object,
        // including the fields it inherits from the base type.
        return new Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
        // The base type's namespace URIs and attributes are emitted between the start tag and
        // endAttributes, so they land on the subject start tag; the base body then fills the
        // element.
        context.startElement("jabber:client", "subject");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty so that the base type's attributes and URIs are written only from serializeBody,
     * inside the subject start tag.
     */
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public Class getPrimaryInterface() {
        return Clientsubject.class;
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and shared by every instance afterwards.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * State machine for one subject element. State 0 waits for the start tag, and state 1 has seen
     * it and waits for xml:lang or text. State 2 is where the spawned base-type handler returns
     * once the content is read, so the end tag is due. State 3 means the element is done and
     * events go back to the parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(ClientsubjectImpl impl, UnmarshallingContext context)
        {
            super(context, "----");
            subjectImpl = impl;
        }

        /**
         * Lets a caller choose the starting state; with values outside 0 to 3, events go to the
         * base handler and text is dropped.
         */
        protected Unmarshaller(ClientsubjectImpl impl, UnmarshallingContext context, int state)
        {
            this(impl, context);
            this.state = state;
        }

        public Object owner()
        {
            return subjectImpl;
        }

        public void enterElement(String uri, String localName, String qname, Attributes atts)
            throws SAXException
        {
            switch (state)
            {
            case 0: // '\0'
                if ("subject" == localName && "jabber:client" == uri)
                {
                    // The start tag's attributes are pushed so that state 1 can look up xml:lang;
                    // they are popped at the end tag.
                    context.pushAttributes(atts, true);
                    state = 1;
                    return;
                }
                break;

            case 1: // '\001'
                int idx;
                // If xml:lang is still unread, it is consumed first and the event is re-sent to
                // the context's current handler, which may by then be the base-type handler
                // spawned from enterAttribute. Without lang, the event falls through to the base
                // handler.
                if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(uri, localName, qname, atts);
                    return;
                }
                break;

            case 3: // '\003'
                revertToParentFromEnterElement(uri, localName, qname, atts);
                return;
            }
            super.enterElement(uri, localName, qname, atts);
        }

        public void leaveElement(String uri, String localName, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 1: // '\001'
                int idx;
                // Same lang check as in enterElement; an empty subject with no xml:lang ends here
                // and goes to the base handler.
                if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(uri, localName, qname);
                } else
                {
                    super.leaveElement(uri, localName, qname);
                }
                return;

            case 2: // '\002'
                // Only the matching subject end tag finishes the element; any other end tag in
                // this state goes to the base handler.
                if ("subject" == localName && "jabber:client" == uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                } else
                {
                    super.leaveElement(uri, localName, qname);
                    return;
                }

            case 3: // '\003'
                revertToParentFromLeaveElement(uri, localName, qname);
                return;

            default:
                super.leaveElement(uri, localName, qname);
                break;
            }
        }

        public void enterAttribute(String uri, String localName, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 3: // '\003'
                revertToParentFromEnterAttribute(uri, localName, qname);
                return;

            case 1: // '\001'
                if ("lang" == localName && "http://www.w3.org/XML/1998/namespace" == uri)
                {
                    // xml:lang starts the base type's content: a ClientsubjectTypeImpl handler on
                    // the same object takes over, and this machine resumes in state 2 when that
                    // handler is done.
                    spawnHandlerFromEnterAttribute(new ClientsubjectTypeImpl.Unmarshaller(subjectImpl, context), 2, uri, localName, qname);
                    return;
                }
                break;
            }
            super.enterAttribute(uri, localName, qname);
        }

        public void leaveAttribute(String uri, String localName, String qname)
            throws SAXException
        {
            int idx;
            switch (state)
            {
            case 1: // '\001'
                if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(uri, localName, qname);
                } else
                {
                    super.leaveAttribute(uri, localName, qname);
                }
                return;

            case 3: // '\003'
                revertToParentFromLeaveAttribute(uri, localName, qname);
                return;

            case 2: // '\002'
            default:
                super.leaveAttribute(uri, localName, qname);
                break;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                switch (state)
                {
                case 1: // '\001'
                    int idx;
                    // If xml:lang is still pending, it is consumed and the text is re-sent to the
                    // current handler. Without it, the text itself spawns the base-type handler,
                    // which again resumes this machine in state 2.
                    if ((idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang")) >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                    } else
                    {
                        spawnHandlerFromText(new ClientsubjectTypeImpl.Unmarshaller(subjectImpl, context), 2, value);
                    }
                    return;

                case 3: // '\003'
                    revertToParentFromText(value);
                    return;

                // Text in states 0 and 2 is dropped.
                default:
                    return;
                }
            }
            catch (RuntimeException e)
            {
                // Runtime failures while handling text are reported through the base class
                // together with the text.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Object being filled. The spawned base-type handlers write into it as well, since it is a
         * ClientsubjectTypeImpl.
         */
        private final ClientsubjectImpl subjectImpl;
    }

}
