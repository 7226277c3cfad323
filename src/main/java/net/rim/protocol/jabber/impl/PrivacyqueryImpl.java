/*
 * Maps the jabber:iq:privacy "query" element to an object whose content model comes from
 * PrivacyqueryTypeImpl, which this class wraps in the element's own start and end tags.
 * Serialization opens the query tag and then calls the superclass to write the namespace URIs,
 * attributes and body in that order. Unmarshalling is a state machine. State 0 waits for the query
 * start tag. State 1 passes every event inside the element to the type's handler, which resumes
 * this one in state 2. State 2 waits for the query end tag, and state 3 gives later events back to
 * the parent handler. A validator grammar is built on first use and kept in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Privacyquery;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrivacyqueryImpl extends PrivacyqueryTypeImpl implements Privacyquery, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static Class version = (JAXBVersion.class);
    private static Grammar schemaFragment;

    /**
     * Returns the same interface as getPrimaryInterface, but it can be called without an instance.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (Privacyquery.class);
    }

    /**
     * Names the element this object stands for; serializeBody and the unmarshaller repeat the same
     * namespace and local name as literals, so a change here must be made in all three places.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:privacy";
    }

    public String ____jaxb_ri____getLocalName() {
        return "query";
    }

    /**
     * Each call makes a new handler bound to this instance, so parsed content fills this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PrivacyqueryImpl.Unmarshaller(context);
    }

    /**
     * The superclass methods are called explicitly because this class's own serializeURIs and
     * serializeAttributes are empty; the serializer needs namespace declarations, then attributes,
     * then content, with endNamespaceDecls and endAttributes closing each phase.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:iq:privacy", "query");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes the type's attributes itself, inside the query start
     * tag.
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
        return (Privacyquery.class);
    }

    /**
     * A new REDocumentDeclaration is made on each call, but all of them wrap the one static
     * grammar.
     */
    public DocumentDeclaration createRawValidator() {
        // The schema grammar is deserialized once and shared by all instances
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
                ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * The state field moves 0 to 1 on the query start tag, 1 to 2 when the type's handler hands
     * back, and 2 to 3 on the query end tag.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Allows parsing to begin partway through the machine, for example in state 1 when a
         * caller has already consumed the query start tag.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing instance is the object being filled.
         */
        public Object owner() {
            return PrivacyqueryImpl.this;
        }

        /**
         * Names are compared with ==, so a match needs the very same String instances as these
         * literals, not just equal text.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int ___state = state;
            if (___state == 0) {
                if (("query" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                    // Saves the query tag's attributes so the type's handler can read them;
                    // leaveElement pops them in state 2.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                }
            }
            // Inside query, every child element goes to the type's handler, whether it is active,
            // default, list or any other name. That handler takes the event and resumes this one
            // in state 2.
            if (___state == 1) {
                if (("active" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                    spawnHandlerFromEnterElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("active" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                    spawnHandlerFromEnterElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("default" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                    spawnHandlerFromEnterElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("default" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                    spawnHandlerFromEnterElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("list" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                    spawnHandlerFromEnterElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if (("list" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                    spawnHandlerFromEnterElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                spawnHandlerFromEnterElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            // The query element has already closed, so this event belongs to the enclosing
            // content.
            if (___state == 3) {
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String __uri, String __local, String __qname)
            throws SAXException
        {
            int ___state = state;
            // For an empty query with no children, the end tag still goes through the type's
            // handler so its content is completed. Once it hands back in state 2, the same end tag
            // is matched below.
            if (___state == 1) {
                spawnHandlerFromLeaveElement(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, __uri, __local, __qname);
                return ;
            }
            if (___state == 2) {
                if (("query" == __local)&&("jabber:iq:privacy" == __uri)) {
                    // Balances the pushAttributes done on the start tag, so the context's
                    // attribute stack stays aligned with element nesting.
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (___state == 3) {
                revertToParentFromLeaveElement(__uri, __local, __qname);
                return ;
            }
            super.leaveElement(__uri, __local, __qname);
        }

        public void enterAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            int ___state = state;
            // Attribute events of the query element go to the type's handler, which owns the
            // attribute fields.
            if (___state == 1) {
                spawnHandlerFromEnterAttribute(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, __uri, __local, __qname);
                return ;
            }
            if (___state == 3) {
                revertToParentFromEnterAttribute(__uri, __local, __qname);
                return ;
            }
            super.enterAttribute(__uri, __local, __qname);
        }

        public void leaveAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            int ___state = state;
            if (___state == 1) {
                spawnHandlerFromLeaveAttribute(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, __uri, __local, __qname);
                return ;
            }
            if (___state == 3) {
                revertToParentFromLeaveAttribute(__uri, __local, __qname);
                return ;
            }
            super.leaveAttribute(__uri, __local, __qname);
        }

        public void handleText(String value) throws SAXException {
            try {
                int ___state = state;
                // In states 0 and 2 text falls through with no action.
                if (___state == 1) {
                    spawnHandlerFromText(((PrivacyqueryTypeImpl) PrivacyqueryImpl.this).new Unmarshaller(context), 2, value);
                    return ;
                }
                if (___state == 3) {
                    revertToParentFromText(value);
                    return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException thrown while the text is converted is handed on together with
                // the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
