/*
 * Maps the query element of the muc#owner namespace to an object, adding the element wrapper
 * around the content handled by MucOwnerqueryTypeImpl. Serialization writes the start tag, then
 * the inherited namespace declarations, attributes and child content, in that order, before
 * closing the tag. Unmarshalling runs a small state machine. State 0 waits for the query start
 * tag. State 1 hands each child event to a parent-type unmarshaller, which resumes this handler in
 * state 2. State 2 accepts the closing tag, and state 3 returns control to the enclosing handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;

import net.rim.protocol.jabber.MucOwnerquery;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucOwnerqueryImpl
    extends net.rim.protocol.jabber.impl.MucOwnerqueryTypeImpl
    implements net.rim.protocol.jabber.MucOwnerquery, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Shared by every instance and filled on the first createRawValidator call, then reused.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (MucOwnerquery.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#owner";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "query";
    }

    /**
     * Each call builds a new handler bound to this object, so parsed values are stored here.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucOwnerqueryImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer needs this order: namespace declarations are ended before attributes, and
        // attributes are ended before any body content.
        context.startElement("http://jabber.org/protocol/muc#owner", "query");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        // The superclass writes only the child content, so the wrapper element comes from this
        // method alone.
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody already writes the inherited attributes through super, so
     * nothing for this element is written outside serializeBody.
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
        return (MucOwnerquery.class);
    }

    /**
     * Each call returns a new declaration, but all of them share the one cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller start the handler at a chosen state instead of the default one, for
         * example 3 to go straight back to the parent.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returning the outer instance ties the handler's results to the object that created it.
         */
        public Object owner() {
            return MucOwnerqueryImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int ___state = state;
            if (___state == 0) {
                // The strings are compared with ==, so this matches only when the parser passes
                // the same String instances as these literals.
                if (("query" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                    // The attributes of the query tag stay pushed while its children are parsed
                    // and are popped when the closing tag is seen in state 2.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                }
            }
            // Every path in state 1 ends the same way: an x element in jabber:x:data, a destroy
            // element, or anything else goes to the type unmarshaller with 2 as the state to
            // resume in.
            if (___state == 1) {
                if (("x" == ___local)&&("jabber:x:data" == ___uri)) {
                    spawnHandlerFromEnterElement(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("x" == ___local)&&("jabber:x:data" == ___uri)) {
                    spawnHandlerFromEnterElement(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("destroy" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                    spawnHandlerFromEnterElement(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("destroy" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                    spawnHandlerFromEnterElement(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                spawnHandlerFromEnterElement(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            // By state 3 the query element is closed, so any further event belongs to the
            // enclosing element.
            if (___state == 3) {
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            // Events that match no state here go to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___state = state;
            // An empty query, as in <query/>, reaches its end tag while still in state 1. The end
            // tag is then passed through the type handler before this handler can match it in
            // state 2.
            if (___state == 1) {
                spawnHandlerFromLeaveElement(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                return ;
            }
            if (___state == 2) {
                if (("query" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (___state == 3) {
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___state = state;
            // Attribute events in state 1 belong to the inherited content, so they take the same
            // hand-off as child elements.
            if (___state == 1) {
                spawnHandlerFromEnterAttribute(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                return ;
            }
            if (___state == 3) {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___state = state;
            if (___state == 1) {
                spawnHandlerFromLeaveAttribute(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                return ;
            }
            if (___state == 3) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text arriving in states 0 or 2 is ignored, since no branch handles it. A
         * RuntimeException thrown while handling text in states 1 or 3 is passed to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int ___state = state;
                if (___state == 1) {
                    spawnHandlerFromText(((MucOwnerqueryTypeImpl) MucOwnerqueryImpl.this).new Unmarshaller(context), 2, value);
                    return ;
                }
                if (___state == 3) {
                    revertToParentFromText(value);
                    return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
