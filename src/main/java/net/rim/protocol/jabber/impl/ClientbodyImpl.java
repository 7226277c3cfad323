/*
 * Binds the jabber:client body element on top of the content model inherited from
 * ClientbodyTypeImpl. Writing goes through serializeBody, which puts the element's own start and
 * end tags around the namespaces, attributes and content that the superclass supplies. Reading
 * goes through createUnmarshaller, whose handler moves from state 0 (before the start tag) through
 * 1 (inside the start tag) and 2 (waiting for the end tag) to 3 (after it). In state 1 an xml:lang
 * attribute or any text is handed to a ClientbodyTypeImpl handler over the same object. Once that
 * handler finishes, control returns here in state 2, and after the end tag every event is passed
 * back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientbodyImpl extends net.rim.protocol.jabber.impl.ClientbodyTypeImpl implements net
    .rim
    .protocol
    .jabber
    .Clientbody, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility
    .jaxbruntime
    .UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility
    .jaxbruntime
    .ValidatableObject {

    public static final java.lang.Class jaxbVersion = net
        .rim
        .protocol
        .jabber
        .impl
        .JAXBVersion
        .class;
    private static final java.lang.Class clientbodyInterface() {
        return net.rim.protocol.jabber.Clientbody.class;
    }

    /**
     * Together with ____jaxb_ri____getLocalName, this gives the qualified name of the element that
     * this object stands for, and it matches the names written by serializeBody and checked by the
     * handler.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "body";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call builds a fresh handler bound to this instance, so parsed content is stored in
        // this object rather than in a new one.
        return new Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        // The serializer expects events in this order: the start tag, then namespace declarations
        // closed by endNamespaceDecls, then attributes closed by endAttributes, then child
        // content, then the end tag; each super call fills in one of these sections for the
        // inherited type.
        context.startElement("jabber:client", "body");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because the type's attributes and namespaces are written inside this element's
     * own start tag by serializeBody, not added to an enclosing element's tag when a parent asks
     * for them.
     */
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Clientbody.class;
    }

    /**
     * Shared by every instance of this class; it is built on the first createRawValidator call and
     * reused after that.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar =
                com
                .sun
                .xml
                .bind
                .validator
                .SchemaDeserializer
                .deserialize("");
        }
        // Each call returns a new REDocumentDeclaration over the one cached grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        // the content object being unmarshalled

        private final ClientbodyImpl clientbodyImpl;


        /**
         * Keeps an explicit reference to the object being filled, because this nested class is
         * static and has no enclosing instance.
         */
        public Unmarshaller(ClientbodyImpl clientbodyImpl, UnmarshallingContext context) {
            super(context, "----");
            this.clientbodyImpl = clientbodyImpl;
        }

        /**
         * Lets a caller resume the handler at a chosen state instead of the one the superclass
         * constructor leaves.
         */
        protected Unmarshaller(ClientbodyImpl clientbodyImpl, UnmarshallingContext context, int startingState) {
            this(clientbodyImpl, context);
            state = startingState;
        }

        public Object owner() {
            return clientbodyImpl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int ___test;
            switch(state) {
                case  3:
                    {
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                case  0:
                    {
                         // Name and namespace are compared with ==, which matches only when the
                         // parser supplies the same String instances as these literals, for
                         // example interned names.
                         if (( "body" == ___local )&&( "jabber:client" == ___uri )) {
                             // Pushes the start tag's attributes so that state 1 can look up
                             // xml:lang through context.getAttribute; the frame is popped when the
                             // matching end tag arrives in state 2, so pushes and pops stay
                             // paired.
                             context.pushAttributes(__atts, true);
                             state = 1;
                             return;
                         }
                         else {
                             super.enterElement(___uri, ___local, ___qname, __atts);
                             return;
                         }
                    }
                case  1:
                    {
                        // A non-negative index means an xml:lang attribute of the body tag has not
                        // been consumed yet. It is consumed first, and the element event is then
                        // re-sent to context.getCurrentHandler(), which may by then be a handler
                        // spawned while the attribute was processed rather than this one.
                        ___test = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (___test >= 0) {
                            context.consumeAttribute(___test);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        else {
                            // Without a pending xml:lang, a child element in state 1 is not part
                            // of this content model and goes to the superclass's handling.
                            super.enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                    }
                default:
                    {
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___test;
            switch(state) {
                default:
                    {
                        super.leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                // Uses the same xml:lang check as enterElement, so a body tag closed right after
                // its start still has its attribute processed before the end tag is handled.
                case  1:
                    {
                        ___test = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (___test >= 0) {
                            context.consumeAttribute(___test);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        else {
                            super.leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                    }
                case  2:
                    {
                         // In state 2 only the matching body end tag is accepted; it discards the
                         // attribute frame pushed at the start and moves to state 3.
                         if (( "body" == ___local )&&( "jabber:client" == ___uri )) {
                             context.popAttributes();
                             state = 3;
                             return;
                         }
                         else {
                             super.leaveElement(___uri, ___local, ___qname);
                             return;
                         }
                    }
                case  3:
                    {
                        // After the element is complete, every event belongs to the parent, so
                        // control is handed back along with the event.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    }
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state) {
                default:
                    {
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                case  3:
                    {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                case  1:
                    {
                         // An xml:lang attribute in state 1 starts a ClientbodyTypeImpl handler
                         // over the same object; when that handler finishes, this one resumes in
                         // state 2 and waits for the end tag.
                         if (( "lang" == ___local )&&( "http://www.w3.org/XML/1998/namespace" == ___uri )) {
                             spawnHandlerFromEnterAttribute(new ClientbodyTypeImpl.Unmarshaller(clientbodyImpl, context), 2, ___uri, ___local, ___qname);
                             return;
                         }
                         else {
                             super.enterAttribute(___uri, ___local, ___qname);
                             return;
                         }
                    }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___test;
            switch(state) {
                default:
                    {
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                case  3:
                    {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                case  1:
                    {
                        ___test = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (___test >= 0) {
                            context.consumeAttribute(___test);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        else {
                            super.leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                    }
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            {
            	RuntimeException re;
                switch(state) {
                    // Text in state 1 is the body's content. If xml:lang is still pending it is
                    // consumed first and the text is forwarded to the current handler; otherwise a
                    // ClientbodyTypeImpl handler is spawned with the text and this handler resumes
                    // in state 2. A RuntimeException from either path is reported through
                    // handleUnexpectedTextException instead of being propagated.
                    case  1:
                     {
                        try {
                            int ___test = context.getAttribute("http://www.w3.org/XML/1998/namespace","lang");
                            if (___test>=0) {
                                context.consumeAttribute(___test);
                                context.getCurrentHandler().text(value);
                            } else {
                                spawnHandlerFromText(new ClientbodyTypeImpl.Unmarshaller(clientbodyImpl, context), 2, value);
                            }
                            return;
                        } catch (RuntimeException e) {
                            re = e;
                        }
                        handleUnexpectedTextException(value, re);
                        return;
                    }
                    case  3:
                     {
                        try {
                            revertToParentFromText(value);
                            return;
                        } catch (RuntimeException e) {
                            re = e;
                        }
                        handleUnexpectedTextException(value, re);
                        return;
                    }
                    // Text that arrives in state 0 or 2 is dropped without any error.
                    default:
                        // no op
                        return;
                }
            }

        }

    }

}
