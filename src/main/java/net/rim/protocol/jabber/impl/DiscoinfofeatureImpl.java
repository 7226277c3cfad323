/*
 * Binds the feature element of the disco#info namespace to an object whose content and var
 * attribute come from the inherited type class. Reading starts at createUnmarshaller, whose inner
 * Unmarshaller matches the start tag and pushes its attributes. It then hands the var attribute to
 * the parent type's own Unmarshaller, pops the attributes at the matching end tag, and afterwards
 * returns every event to its parent handler. Writing reverses this in serializeBody, which wraps
 * the superclass's namespace, attribute and body output in this element's tags. createRawValidator
 * builds a validator over a grammar cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Discoinfofeature;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiscoinfofeatureImpl extends DiscoinfofeatureTypeImpl
    implements Discoinfofeature, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * State machine: 0 = before the element, 1 = inside the element,
     * 2 = after the "var" attribute, 3 = element finished.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            // Delegates to the one-argument constructor first so the context is set up before the
            // starting state is overwritten.
            this(context);
            this.state = state;
        }

        public Object owner()
        {
            return DiscoinfofeatureImpl.this;
        }

        public void enterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException
        {
            switch (state)
            {
            case 0:
                // Uses == on strings, so it matches only when the parser passes the very String
                // instances equal to these literals; any other element in state 0 falls through to
                // the superclass handler.
                if (((local == "feature") && "http://jabber.org/protocol/disco#info" == uri))
                {
                    // The attributes are pushed so that state 1 can find and consume var among
                    // them; the matching pop happens in leaveElement at state 2.
                    context.pushAttributes(atts, true);
                    state = 1;
                    return;
                }
                break;

            case 1:
                {
                    // While var is still unconsumed, consumes it and replays this same event to
                    // whichever handler is current after the consumption; if no var remains, the
                    // event falls through to the superclass.
                    int idx = context.getAttribute("", "var");
                    if (idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(uri, local, qname, atts);
                        return;
                    }
                    break;
                }

            case 3:
                // State 3 means the element is complete, so this event belongs to the enclosing
                // content and goes back to the parent handler.
                revertToParentFromEnterElement(uri, local, qname, atts);
                return;

            default:
                break;
            }
            super.enterElement(uri, local, qname, atts);
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 1:
                {
                    int idx = context.getAttribute("", "var");
                    if (idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(uri, local, qname);
                        return;
                    }
                    break;
                }

            case 2:
                // State 2 is reached only after the spawned var handler returns, so closing the
                // tag here pops the attributes pushed in state 0, pairing each push with one pop.
                if (((local == "feature") && "http://jabber.org/protocol/disco#info" == uri))
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 3:
                revertToParentFromLeaveElement(uri, local, qname);
                return;

            default:
                break;
            }
            super.leaveElement(uri, local, qname);
        }

        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 1:
                if (((local == "var") && "" == uri))
                {
                    // Starts the inherited type's Unmarshaller to read the var value; when it
                    // finishes, this handler resumes in state 2.
                    spawnHandlerFromEnterAttribute(((DiscoinfofeatureTypeImpl) DiscoinfofeatureImpl.this).new Unmarshaller(context), 2, uri, local, qname);
                    return;
                }
                break;

            case 3:
                revertToParentFromEnterAttribute(uri, local, qname);
                return;

            default:
                break;
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 1:
                {
                    int idx = context.getAttribute("", "var");
                    if (idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(uri, local, qname);
                        return;
                    }
                    break;
                }

            case 3:
                revertToParentFromLeaveAttribute(uri, local, qname);
                return;

            default:
                break;
            }
            super.leaveAttribute(uri, local, qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                switch (state)
                {
                case 1:
                    {
                        // In state 1 text serves only to trigger consumption of a pending var;
                        // with no var the text is dropped, as it is in every state other than 1
                        // and 3.
                        int idx = context.getAttribute("", "var");
                        if (idx >= 0)
                        {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            break;
                        }
                        return;
                    }

                case 3:
                    revertToParentFromText(value);
                    return;

                default:
                    return;
                }
                return;
            }
            catch (RuntimeException e)
            {
                // Runtime failures while handling text are routed to handleUnexpectedTextException
                // instead of escaping directly.
                handleUnexpectedTextException(value, e);
            }
        }
    }


    public DiscoinfofeatureImpl()
    {
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        // Same namespace that the Unmarshaller requires on the start and end tags.
        return "http://jabber.org/protocol/disco#info";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "feature";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Calls follow the serializer's phase order: start tag, namespace declarations, end of
        // declarations, attributes, end of attributes, body, end tag; moving a step would put
        // output in the wrong phase.
        context.startElement("http://jabber.org/protocol/disco#info", "feature");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody already writes the superclass attributes inside this
     * element's own tag, so an enclosing element's serializer adds nothing here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.Discoinfofeature.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is built on the first call and kept in the static field; each call still
        // returns a new declaration over that shared grammar.
        if (schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.jabber.Discoinfofeature.class;
    }

    public static final Class version = JAXBVersion.class;

}
