/*
 * Represents the whole x element in the jabber:x:oob namespace, wrapping content that the
 * superclass OOBxTypeImpl serializes and unmarshals. serializeBody writes the x start tag, lets
 * the superclass add its namespace declarations, attributes and body, then closes the tag. The
 * inner Unmarshaller consumes the x start tag, hands content starting at the url child to the
 * superclass's handler, resumes at the x end tag and then returns control to its parent.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.OOBx;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OOBxImpl
    extends OOBxTypeImpl
    implements OOBx, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable,ValidatableObject {

    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return OOBx.class;
    }

    /**
     * Element name reported to the JAXB runtime; it matches the name written by serializeBody and
     * expected by the Unmarshaller.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:x:oob";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "x";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OOBxImpl.Unmarshaller(context);
    }

    /**
     * The super calls sit between startElement and endNamespaceDecls or endAttributes, so the
     * superclass's declarations and attributes land on this x start tag and its body falls inside
     * it.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:x:oob", "x");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because serializeBody already emits the superclass's attributes inside its own x start
     * tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Empty for the same reason: the superclass's namespace declarations are written within
     * serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (OOBx.class);
    }

    /**
     * Grammar deserialized once and cached in the static field; each call wraps it in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if ((OOBxImpl.schemaFragment) == null) {
            OOBxImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    /**
     * Handler for the x element, driven by the states listed above enterElement; owner is the
     * enclosing OOBxImpl.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return OOBxImpl.this;
        }

        // State 0 expects the wrapper element, 1 its "url" child, 2 the wrapper's end, 3 is the end.
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    if ("x" == ___local) {
                        if ("jabber:x:oob" == ___uri) {
                            // Attributes of x stay pushed until the matching popAttributes at its
                            // end tag.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                    }
                    break;
                case  1 :
                    if ("url" == ___local) {
                        if ("jabber:x:oob" == ___uri) {
                            // The cast selects OOBxTypeImpl's inner Unmarshaller; this class's own
                            // Unmarshaller hides it and would expect an x element again. The
                            // spawned handler reads content from url onward, and this one resumes
                            // in state 2 when it finishes.
                            spawnHandlerFromEnterElement(((OOBxTypeImpl) OOBxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // A missing url child, or any element out of place, is handed to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    if ("x" == ___local) {
                        if ("jabber:x:oob" == ___uri) {
                            // Balances the push made when x was entered; from state 3 every later
                            // event goes to the parent.
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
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
                    // After the x end tag, attribute events belong to the enclosing element.
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text in states 0 to 2 matches no case and is ignored here.
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
