/*
 * Binds the list element of the jabber:iq:privacy namespace, serializing it as one element around
 * the superclass's content and validating it against a lazily cached grammar. The nested handler
 * unmarshals it as a small state machine. State 0 waits for the list start tag and pushes its
 * attributes. State 1 hands the name attribute to a handler for the inherited content type. State
 * 2 waits for the matching end tag and pops the attributes. State 3 returns every later event to
 * the parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Privacylist;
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
public class PrivacylistImpl
    extends PrivacylistTypeImpl
    implements Privacylist, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    private static final Class privacylistInterface() {
        return Privacylist.class;
    }

    public final static Class jaxbVersion = JAXBVersion.class;
    private static Grammar grammar;

    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:privacy";
    }

    public String ____jaxb_ri____getLocalName() {
        return "list";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:iq:privacy", "list");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return Privacylist.class;
    }

    public DocumentDeclaration createRawValidator() {
        // the schema grammar is deserialized once, on first use
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Ties the handler to the element object it fills; owner() reports that same object to the
         * context.
         */
        public Unmarshaller(PrivacylistImpl owner, UnmarshallingContext context)
        {
            super(context, "----");
            privacyList = owner;
        }

        /**
         * Lets a caller start at a chosen state, for example 2 to wait only for the closing list
         * tag, after the normal constructor has set the owner.
         */
        protected Unmarshaller(PrivacylistImpl owner, UnmarshallingContext context, int startState)
        {
            this(owner, context);
            state = startState;
        }

        public Object owner()
        {
            return privacyList;
        }

        /**
         * Only state 0 accepts the list start tag. State 3 means the element is finished, so the
         * event belongs to the parent handler. Other unexpected elements go to the base class.
         */
        public void enterElement(String uri, String local, String qname, Attributes attributes)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromEnterElement(uri, local, qname, attributes);
                break;

            case 1:
                // If the name attribute is still pending, it is consumed and the event is
                // forwarded to the handler the context now reports as current instead of being
                // handled here; otherwise the base class deals with it.
                int attributeIndex = context.getAttribute("", "name");
                if(attributeIndex >= 0)
                {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                    break;
                }
                super.enterElement(uri, local, qname, attributes);
                break;

            case 0:
                // The comparison uses ==, so a match needs uri and local as interned strings.
                // Pushing the attributes is what makes the name attribute visible to the lookups
                // in state 1.
                if("list" == local && "jabber:iq:privacy" == uri)
                {
                    context.pushAttributes(attributes, false);
                    state = 1;
                } else
                {
                    super.enterElement(uri, local, qname, attributes);
                }
                break;

            case 2:
            default:
                super.enterElement(uri, local, qname, attributes);
                break;
            }
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromLeaveElement(uri, local, qname);
                break;

            case 1:
                int attributeIndex = context.getAttribute("", "name");
                if(attributeIndex >= 0)
                {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveElement(uri, local, qname);
                    break;
                }
                super.leaveElement(uri, local, qname);
                break;

            case 2:
                // The closing tag is accepted only in state 2, after the name attribute has been
                // handled. Popping here balances the push made on the opening tag, and state 3
                // then sends further events to the parent.
                if("list" == local && "jabber:iq:privacy" == uri)
                {
                    context.popAttributes();
                    state = 3;
                } else
                {
                    super.leaveElement(uri, local, qname);
                }
                break;

            case 0:
            default:
                super.leaveElement(uri, local, qname);
                break;
            }
        }

        /**
         * Only the unqualified name attribute in state 1 starts the content handler; every other
         * attribute or state goes to the base class, except state 3, which reverts to the parent.
         */
        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromEnterAttribute(uri, local, qname);
                break;

            case 1:
                if("name" == local && "" == uri)
                {
                    // A bare Unmarshaller here would name this static class, so the cast makes the
                    // qualified new create the superclass's inner handler, bound to the same
                    // owner. The argument 2 is the state to resume in once that handler finishes.
                    spawnHandlerFromEnterAttribute(((PrivacylistTypeImpl) privacyList).new Unmarshaller(context), 2, uri, local, qname);
                    break;
                }
                // fall through

            case 0:
            default:
                super.enterAttribute(uri, local, qname);
                break;

            case 2:
                super.enterAttribute(uri, local, qname);
                break;
            }
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromLeaveAttribute(uri, local, qname);
                break;

            case 1:
                int attributeIndex = context.getAttribute("", "name");
                if(attributeIndex >= 0)
                {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveAttribute(uri, local, qname);
                    break;
                }
                // fall through

            case 0:
            default:
                super.leaveAttribute(uri, local, qname);
                break;

            case 2:
                super.leaveAttribute(uri, local, qname);
                break;
            }
        }

        /**
         * Text is passed on only in state 1, after consuming a pending name attribute, and in
         * state 3, where it goes to the parent; in states 0 and 2 no handler is called.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                case 1:
                    int attributeIndex = context.getAttribute("", "name");
                    if(attributeIndex >= 0)
                    {
                        context.consumeAttribute(attributeIndex);
                        context.getCurrentHandler().text(value);
                    }
                    break;

                case 3:
                    revertToParentFromText(value);
                    break;
                }
            }
            catch(RuntimeException runtimeexception)
            {
                // failures while processing text are passed to the base handler
                handleUnexpectedTextException(value, runtimeexception);
            }
        }

        /**
         * Set once in the constructor. It is the object owner() returns and the enclosing instance
         * of the spawned content handler.
         */
        private final PrivacylistImpl privacyList;
    }

}
