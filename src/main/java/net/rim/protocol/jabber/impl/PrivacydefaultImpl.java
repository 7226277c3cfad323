/*
 * Binds the default element of the jabber:iq:privacy namespace to the object model, and reuses its
 * parent type for the name attribute and for content. Writing goes through serializeBody, which
 * wraps the parent type's namespace, attribute and body output inside a default element. Reading
 * goes through the nested Unmarshaller, a small state machine driven by SAX-like events. State 0
 * waits for the opening default element, state 1 hands the name attribute or text to a parent-type
 * unmarshaller, state 2 waits for the closing tag, and state 3 passes every later event back to
 * the enclosing handler.
 */
package net.rim.protocol.jabber.impl;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class PrivacydefaultImpl extends net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl implements net.rim.protocol.jabber.Privacydefault, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Shared by all instances; it is built on the first createRawValidator call and then kept.
     */
    private static com.sun.msv.grammar.Grammar grammar;
    
    public PrivacydefaultImpl() {
    }
    
    private static java.lang.Class primaryInterfaceClass() {
        return net.rim.protocol.jabber.Privacydefault.class;
    }
    
    /**
     * Together with ____jaxb_ri____getLocalName, this gives the qualified name this object stands
     * for; serializeBody writes the same pair and the Unmarshaller matches it.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:privacy";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "default";
    }
    
    /**
     * Each call returns a fresh handler that starts in state 0 and fills this instance.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.PrivacydefaultImpl.Unmarshaller(this, context);
    }
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException {
        // The calls follow the serializer's phases in order: open the element, write the parent
        // type's namespace declarations and close that phase, write attributes and close that
        // phase, write child content, and close the element.
        context.startElement("jabber:iq:privacy", "default");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }
    
    /**
     * Left empty because this element writes its attributes and namespaces inside serializeBody,
     * so an enclosing object calling this method or serializeURIs adds nothing outside the default
     * element.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException {
    }
    
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Privacydefault.class;
    }
    
    /**
     * Uses the cached grammar when one exists; only the first call deserializes it.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }
    

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * The object being filled; owner returns it, and it is passed to every spawned parent-type
         * handler.
         */
        private final PrivacydefaultImpl privacyImpl;

        public Unmarshaller(PrivacydefaultImpl _owner, UnmarshallingContext _context) {
            super(_context, "----");
            privacyImpl = _owner;
        }

        /**
         * Lets a handler resume at a given state instead of 0, for example 2 when only the closing
         * tag remains.
         */
        protected Unmarshaller(PrivacydefaultImpl _owner, UnmarshallingContext _context, int _state) {
            this(_owner, _context);
            state = _state;
        }

        public Object owner() {
            return privacyImpl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // In state 0 only the opening default element in jabber:iq:privacy is accepted. Its
            // attributes are pushed so that state 1 can look up name, and the machine moves to
            // state 1. Anything unmatched goes to the superclass.
            switch (state) {
                case 0:
                    if (("default" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // A child element has arrived while name is still pending. The attribute is
                // consumed first, and the same event is then replayed on whichever handler is now
                // current.
                case 1:
                    int attIdx;
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Case 1 mirrors the pending-name step in enterElement. In state 2 the closing default
            // tag pops the attributes pushed on entry and moves to state 3; in state 3 the event
            // belongs to the parent.
            switch (state) {
                case 1:
                    int attIdx;
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 2:
                    if (("default" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case 1:
                    // A name attribute with no namespace starts a parent-type unmarshaller for
                    // this same object, and this handler continues in state 2 once that child
                    // finishes.
                    if (("name" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(new PrivacydefaultTypeImpl.Unmarshaller(privacyImpl, context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Uses the same pending-name handling as the other case-1 branches, then forwards the
            // end of the attribute.
            switch (state) {
                case 1:
                    int attIdx;
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                // Text in state 1 first drains a pending name attribute. If none is left, the text
                // itself starts the parent-type unmarshaller, which again resumes this handler in
                // state 2. Text in states 0 and 2 matches no case and is dropped without effect.
                switch (state) {
                    case 1:
                        int attIdx;
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        spawnHandlerFromText(new PrivacydefaultTypeImpl.Unmarshaller(privacyImpl, context), 2, value);
                        return ;
                    case 3:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any branch is reported through
                // handleUnexpectedTextException together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
