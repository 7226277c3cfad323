/*
 * Binds the roster query element, query in the jabber:iq:roster namespace, to the content model in
 * RosterqueryTypeImpl. To serialize, it writes the element's own start tag and then calls the
 * superclass for namespace declarations, attributes and body. To unmarshal, the nested
 * Unmarshaller runs a small state machine. It consumes the start tag, hands the element's content
 * to the superclass's unmarshaller, consumes the end tag and then returns control to its parent
 * handler. createRawValidator builds one static grammar on first use and shares it across all
 * instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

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
public class RosterqueryImpl
    extends RosterqueryTypeImpl
    implements net.rim.protocol.jabber.Rosterquery, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{


    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class rosterqueryInterface() {
        return net.rim.protocol.jabber.Rosterquery.class;
    }

    /**
     * Qualified name reported to the runtime for this element; it must match the names
     * serializeBody writes and the Unmarshaller accepts.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:roster";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "query";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Steps follow the serializer's required order: start tag, namespace declarations closed by
     * endNamespaceDecls, attributes closed by endAttributes, then children and end tag. The super
     * versions are called because this class's own serializeURIs and serializeAttributes are
     * empty.
     */
    @Override
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:iq:roster", "query");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because this element's attributes are written inside its own start tag by
     * serializeBody, so an enclosing element calling this adds nothing to its tag.
     */
    @Override
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Rosterquery.class;
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only while the static field is null and is then reused, but
        // each call still returns a new REDocumentDeclaration over it.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * States: 0 before the query start tag, 1 inside it before any content is handled, 2 after the
     * spawned content handler has returned, 3 after the end tag, where every event is passed back
     * to the parent.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(RosterqueryImpl rosterqueryimpl, UnmarshallingContext unmarshallingcontext)
        {
            super(unmarshallingcontext, "----");
            rosterqueryImpl = rosterqueryimpl;
        }

        /**
         * Starts the handler in state startState instead of 0.
         */
        protected Unmarshaller(RosterqueryImpl rosterqueryimpl, UnmarshallingContext unmarshallingcontext, int startState)
        {
            // Runs the normal constructor first so the owner and context are set before the state
            // is overridden.
            this(rosterqueryimpl, unmarshallingcontext);
            state = startState;
        }

        public Object owner()
        {
            return rosterqueryImpl;
        }

        public void enterElement(String uri, String local, String qname, Attributes attributes)
            throws SAXException
        {
            switch (state)
            {
            case 0:
                // Names are compared with ==, so this matches only when the parser passes the same
                // String instances as these literals, as interned names are.
                if (local == "query" && uri == "jabber:iq:roster")
                {
                    // Saves the query element's attributes for the content handler spawned in
                    // state 1; they are popped again when the end tag is seen in state 2.
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return;
                } else
                {
                    super.enterElement(uri, local, qname, attributes);
                    return;
                }

            // Every branch in state 1 spawns the superclass's unmarshaller with return state 2,
            // whatever the element name, and replays this event to it.
            case 1:
                if (local == "item" && uri == "jabber:iq:roster")
                {
                    spawnHandlerFromEnterElement(((RosterqueryTypeImpl) rosterqueryImpl).new Unmarshaller(context), 2, uri, local, qname, attributes);
                    return;
                }
                if (local == "item" && uri == "jabber:iq:roster")
                {
                    spawnHandlerFromEnterElement(((RosterqueryTypeImpl) rosterqueryImpl).new Unmarshaller(context), 2, uri, local, qname, attributes);
                    return;
                } else
                {
                    spawnHandlerFromEnterElement(((RosterqueryTypeImpl) rosterqueryImpl).new Unmarshaller(context), 2, uri, local, qname, attributes);
                    return;
                }

            // After the end tag, any further element belongs to the parent, so control reverts
            // together with the event.
            case 3:
                revertToParentFromEnterElement(uri, local, qname, attributes);
                return;
            }
            // Unmatched states, including 2, go to the base class handling of an unexpected
            // element.
            super.enterElement(uri, local, qname, attributes);
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 1:
                // Leaving in state 1 means the query had no content yet; the content handler is
                // still spawned, so it runs even for an empty query and receives this end tag
                // first.
                spawnHandlerFromLeaveElement(((RosterqueryTypeImpl) rosterqueryImpl).new Unmarshaller(context), 2, uri, local, qname);
                return;

            case 2:
                if (local == "query" && uri == "jabber:iq:roster")
                {
                    // Matches the pushAttributes done on entry; after state 3 is set only the
                    // parent receives events.
                    context.popAttributes();
                    state = 3;
                    return;
                } else
                {
                    super.leaveElement(uri, local, qname);
                    return;
                }

            case 3:
                revertToParentFromLeaveElement(uri, local, qname);
                return;
            }
            super.leaveElement(uri, local, qname);
        }

        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 1:
                // Attribute events in state 1 also spawn the content handler, which takes over the
                // rest of the element before state 2 is reached.
                spawnHandlerFromEnterAttribute(((RosterqueryTypeImpl) rosterqueryImpl).new Unmarshaller(context), 2, uri, local, qname);
                return;

            case 3:
                revertToParentFromEnterAttribute(uri, local, qname);
                return;
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch (state)
            {
            case 1:
                spawnHandlerFromLeaveAttribute(((RosterqueryTypeImpl) rosterqueryImpl).new Unmarshaller(context), 2, uri, local, qname);
                return;

            case 3:
                revertToParentFromLeaveAttribute(uri, local, qname);
                return;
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
                    spawnHandlerFromText(((RosterqueryTypeImpl) rosterqueryImpl).new Unmarshaller(context), 2, value);
                    return;

                // Text in state 0, 2 or any other unlisted state is dropped without error.
                case 0:
                default:
                    return;

                case 3:
                    revertToParentFromText(value);
                    return;
                }
            }
            catch (RuntimeException runtimeexception)
            {
                // A RuntimeException raised while handling text is reported through the base class
                // instead of propagating to the parser.
                handleUnexpectedTextException(value, runtimeexception);
            }
        }

        /**
         * Spawned content handlers are created as inner Unmarshallers of this same instance
         * through rosterqueryImpl.new, so they fill the object this handler owns.
         */
        private final RosterqueryImpl rosterqueryImpl;
    }

}
