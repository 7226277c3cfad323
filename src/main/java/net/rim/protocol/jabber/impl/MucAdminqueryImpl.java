/*
 * Maps the "query" element of the muc#admin namespace to a Java object that reuses its superclass
 * type for everything inside the element. Serialization writes the element's start tag, then
 * delegates the namespaces, attributes and body to the superclass in that order. Parsing is done
 * by the inner Unmarshaller, a state machine that opens the query element, hands each item child
 * to the superclass unmarshaller and returns control to its parent once the element closes. A
 * schema grammar is built lazily and kept in a static field for validation.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucAdminqueryImpl extends net.rim.protocol.jabber.impl.MucAdminqueryTypeImpl implements net.rim.protocol.jabber.MucAdminquery, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
	
	   private final static Class PRIMARY_INTERFACE_CLASS() {
	        return net.rim.protocol.jabber.MucAdminquery.class;
	    }
	   /**
	    * Paired with the local name below, this gives the element's qualified name to the binding
	    * runtime.
	    */
	   public String ____jaxb_ri____getNamespaceURI() {
	        return "http://jabber.org/protocol/muc#admin" ;
	    }

	    public String ____jaxb_ri____getLocalName() {
	        return "query" ;
	    }

	    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
	        return new net.rim.protocol.jabber.impl.MucAdminqueryImpl.Unmarshaller(context);
	    }

	    /**
	     * The order matters to the serializer: namespace declarations must be closed before
	     * attributes are written, and attributes must be closed before child content.
	     */
	    public void serializeBody(XMLSerializer context)
	        throws SAXException
	    {
	        context.startElement("http://jabber.org/protocol/muc#admin", "query");
	        super.serializeURIs(context);
	        context.endNamespaceDecls();
	        super.serializeAttributes(context);
	        context.endAttributes();
	        super.serializeBody(context);
	        context.endElement();
	    }

	    /**
	     * Left empty because serializeBody writes the superclass's attributes inside its own start
	     * tag, so a caller asking this element for attributes gets nothing extra.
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
	        return net.rim.protocol.jabber.MucAdminquery.class;
	    }

	    /**
	     * States: 0 waits for the query start tag, 1 is inside query and expects items, 2 follows
	     * item handling and waits for the query end tag, and 3 means the element is finished.
	     */
	    public class Unmarshaller
	        extends AbstractUnmarshallingEventHandlerImpl
	    {

	        public Unmarshaller(UnmarshallingContext context) {
	            super(context, "----");
	        }

	        /**
	         * Lets a caller resume parsing from a given state instead of the initial one.
	         */
	        protected Unmarshaller(UnmarshallingContext context, int startState) {
	            this(context);
	            this.state = startState;
	        }

	        public Object owner() {
	            return net.rim.protocol.jabber.impl.MucAdminqueryImpl.this;
	        }

	        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
	            throws SAXException
	        {
	            int ___state = this.state;
	            // The strings are compared with ==, so a match needs the parser to pass the same
	            // string instances as these literals, for example interned ones.
	            if (((___state == 0)&&("query" == ___local))&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
	                // These attributes are popped again when the closing query tag moves the state
	                // to 3.
	                context.pushAttributes(__atts, false);
	                state = 1;
	                return ;
	            }
	            if (((___state == 1)&&("item" == ___local))&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
	                // Parsing of the item is delegated to the superclass's unmarshaller, which is
	                // bound to this same object so its fields are filled in here; the value 2 is
	                // passed as the state to use afterwards.
	                spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.MucAdminqueryTypeImpl) net.rim.protocol.jabber.impl.MucAdminqueryImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
	                return ;
	            }
	            if ((___state == 1)&&("item" == ___local)&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
	                spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.MucAdminqueryTypeImpl) net.rim.protocol.jabber.impl.MucAdminqueryImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
	                return ;
	            }
	            // Once the element is complete, any further event belongs to the enclosing
	            // handler.
	            if (___state == 3) {
	                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
	                return ;
	            }
	            // Any other event, for example a foreign element or a wrong state, goes to the
	            // base handler.
	            super.enterElement(___uri, ___local, ___qname, __atts);
	        }

	        public void leaveElement(String ___uri, String ___local, String ___qname)
	            throws SAXException
	        {
	            int ___state = this.state;
	            if (((___state == 2)&&("query" == ___local))&&("http://jabber.org/protocol/muc#admin" == ___uri)) {
	                context.popAttributes();
	                state = 3;
	                return ;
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
	            int ___state = this.state;
	            if (___state == 3) {
	                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
	                return ;
	            }
	            super.enterAttribute(___uri, ___local, ___qname);
	        }

	        public void leaveAttribute(String ___uri, String ___local, String ___qname)
	            throws SAXException
	        {
	            int ___state = this.state;
	            if (___state == 3) {
	                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
	                return ;
	            }
	            super.leaveAttribute(___uri, ___local, ___qname);
	        }

	        /**
	         * Text that arrives in states 0 to 2 is dropped without error; only state 3 passes it
	         * on to the parent.
	         */
	        public void handleText(String value)
	            throws SAXException
	        {
	            try {
	                int ___state = this.state;
	                if (___state == 3) {
	                    revertToParentFromText(value);
	                    return ;
	                }
	            } catch (RuntimeException e) {
	                // A runtime failure while handling text is reported through the context's
	                // text-error path instead of propagating directly.
	                handleUnexpectedTextException(value, e);
	            }
	        }

	    }

	    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
	    private static com.sun.msv.grammar.Grammar schemaFragment = null;

	    @Override
	    public DocumentDeclaration createRawValidator() {
	        // The grammar is built on the first call and reused by later calls through the static
	        // field.
	        if (schemaFragment == null) {
	            schemaFragment = SchemaDeserializer.deserialize("");
	        }
	        return new REDocumentDeclaration(schemaFragment);
	    }
}
