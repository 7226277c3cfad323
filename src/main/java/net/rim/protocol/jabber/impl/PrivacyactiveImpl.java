/*
 * Binds the active element of the jabber:iq:privacy namespace on top of PrivacyactiveTypeImpl,
 * which holds the content. serializeBody wraps the inherited namespace declarations, attributes
 * and content in an active start and end tag, and createRawValidator builds a validator from a
 * grammar cached in a static field. The nested Unmarshaller is a state machine driven by SAX-style
 * events: it accepts the active start tag, hands the name attribute or text to the type's
 * unmarshaller, takes control back at the closing tag, and then returns later events to its parent
 * handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Privacyactive;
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
public class PrivacyactiveImpl
    extends PrivacyactiveTypeImpl
    implements Privacyactive, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;

    private final static Class getPrivacyactiveClass() {
        return net.rim.protocol.jabber.Privacyactive.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:privacy";
    }

    public String ____jaxb_ri____getLocalName() {
        return "active";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call builds a fresh handler bound to this instance and the given context.
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Same order as in any bound element: start tag, namespace declarations, attributes,
        // content, end tag.
        context.startElement("jabber:iq:privacy", "active");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty, like serializeURIs, because serializeBody writes the inherited attributes inside the
     * active element itself.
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
        return Privacyactive.class;
    }

    public DocumentDeclaration createRawValidator() {
        // Deserialized on the first call only; later calls reuse the grammar but still return a
        // new declaration.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * States: 0 waits for the active start tag, 1 is inside it with attributes pushed, 2 is
     * reached once the spawned type unmarshaller hands back control, 3 follows the end tag.
     */
    public static class Unmarshaller
    	    extends AbstractUnmarshallingEventHandlerImpl
    	{

    	    public Unmarshaller( PrivacyactiveImpl p, UnmarshallingContext context ) {
    	        super(context,"----");
    	        privacyactiveImpl = p;
    	    }
    	    private final PrivacyactiveImpl privacyactiveImpl;

    	    /**
    	     * Lets a caller start the handler in a given state instead of the state the
    	     * two-argument constructor leaves.
    	     */
    	    protected Unmarshaller( PrivacyactiveImpl p, UnmarshallingContext context, int startState ) {
    	        this(p,context);
    	        state = startState;
    	    }

    	    public Object owner() {
    	        return privacyactiveImpl;
    	    }

    	    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts )
    	        throws SAXException
    	    {
    	        switch( state ) {
    	        case 0:
    	            // Only active in the privacy namespace is accepted; its attributes are pushed
    	            // so later states can look up and consume name.
    	            if (("active" == ___local)&&("jabber:iq:privacy" == ___uri)) {
    	                context.pushAttributes(__atts, true);
    	                state = 1;
    	                return;
    	            }
    	            break;
    	        case 1:
    	            // While name is still unconsumed, consume it and pass this same event to
    	            // whatever handler the context now reports as current, rather than handling it
    	            // here.
    	            int $attIdx = context.getAttribute("", "name");
    	            if ($attIdx>=0) {
    	                context.consumeAttribute($attIdx);
    	                context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
    	                return;
    	            }
    	            break;
    	        case 3:
    	            // The element is finished, so the event belongs to the parent handler.
    	            revertToParentFromEnterElement(___uri,___local,___qname,__atts);
    	            return;
    	        case 2:
    	        }
    	        super.enterElement(___uri,___local,___qname,__atts);
    	    }

    	    public void leaveElement(String ___uri, String ___local, String ___qname )
    	        throws SAXException
    	    {
    	        switch( state ) {
    	        case 3:
    	            revertToParentFromLeaveElement(___uri,___local,___qname);
    	            return;
    	        case 2:
    	            // Only the matching end tag closes the element; the pop balances the push made
    	            // in state 0.
    	            if (("active" == ___local)&&("jabber:iq:privacy" == ___uri)) {
    	                context.popAttributes();
    	                state = 3;
    	                return;
    	            }
    	            break;
    	        case 1:
    	            // An end tag arriving while name is still pending gets the same
    	            // consume-and-forward handling as in enterElement.
    	            int $attIdx = context.getAttribute("", "name");
    	            if ($attIdx>=0) {
    	                context.consumeAttribute($attIdx);
    	                context.getCurrentHandler().leaveElement(___uri,___local,___qname);
    	                return;
    	            }
    	            break;
    	        }
    	        super.leaveElement(___uri,___local,___qname);
    	    }

    	    public void enterAttribute(String ___uri, String ___local, String ___qname )
    	        throws SAXException
    	    {
    	        switch( state ) {
    	        case 3:
    	            revertToParentFromEnterAttribute(___uri,___local,___qname);
    	            return;
    	        case 1:
    	            // The name attribute in no namespace starts the type's unmarshaller, and this
    	            // handler continues in state 2 once that one returns.
    	            if (("name" == ___local)&&("" == ___uri)) {
    	                spawnHandlerFromEnterAttribute(new PrivacyactiveTypeImpl.Unmarshaller(privacyactiveImpl, context),2,___uri,___local,___qname);
    	                return;
    	            }
    	        // A state-1 attribute other than name falls through here to the base handler, as
    	        // does any attribute in states 0 and 2.
    	        case 0:
    	            break;
    	        }
    	        super.enterAttribute(___uri,___local,___qname);
    	    }

    	    public void leaveAttribute(String ___uri, String ___local, String ___qname )
    	        throws SAXException
    	    {
    	        switch( state ) {
    	        case 3:
    	            revertToParentFromLeaveAttribute(___uri,___local,___qname);
    	            return;
    	        case 1:
    	            // Same consume-and-forward step as for the other events while name is pending.
    	            int $attIdx = context.getAttribute("", "name");
    	            if ($attIdx>=0) {
    	                context.consumeAttribute($attIdx);
    	                context.getCurrentHandler().leaveAttribute(___uri,___local,___qname);
    	                return;
    	            }
    	        case 0:
    	            break;
    	        }
    	        super.leaveAttribute(___uri,___local,___qname);
    	    }

    	    public void handleText(String value)
    	        throws SAXException
    	    {
    	        try {
    	            switch( state ) {
    	            case 3:
    	                revertToParentFromText(value);
    	                return;
    	            case 1:
    	                int $attIdx = context.getAttribute("", "name");
    	                if ($attIdx>=0) {
    	                    context.consumeAttribute($attIdx);
    	                    context.getCurrentHandler().text(value);
    	                    return;
    	                }
    	                // With no name attribute pending, the text itself starts the type's
    	                // unmarshaller, which resumes this handler in state 2.
    	                spawnHandlerFromText(new PrivacyactiveTypeImpl.Unmarshaller(privacyactiveImpl, context),2,value);
    	                return;
    	            // Text in states 0 and 2 matches no case and is dropped without any call.
    	            case 2:
    	            }
    	        } catch (RuntimeException e) {
    	            // Runtime exceptions from the handling are passed with the text to
    	            // handleUnexpectedTextException instead of propagating directly.
    	            handleUnexpectedTextException(value, e);
    	        }
    	    }
    	}

}
