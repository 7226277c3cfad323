/*
 * Binds the XML element Command to the content model of CommandTypeImpl, adding the element's own
 * name, serialization, validation and unmarshalling. serializeBody writes the start tag and lets
 * the superclass supply namespace declarations, attributes and content before closing it. The
 * nested Unmarshaller is a state machine: state 0 waits for the Command start tag, and state 1
 * waits for a name attribute or a ServiceCommand child. On either, it hands control to
 * CommandTypeImpl's handler for the same object, which resumes the machine in state 2 to await the
 * end tag. State 3 means the element is finished, so every further event goes back to the parent
 * handler.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommandImpl extends CommandTypeImpl implements net.rim.protocol.servicebookpusher.sbp10.Command, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public static final java.lang.Class jaxbVersionClass = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.servicebookpusher.sbp10.Command.class;
    }


    /**
     * Namespace and local name reported to the runtime match those written by serializeBody and
     * matched by the unmarshaller in state 0.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "Command";
    }

    /**
     * Each call makes a fresh handler in state 0 that fills this same object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The order matters: namespace declarations must be closed before attributes, and
        // attributes before body content, or the serializer cannot place what follows in the start
        // tag.
        context.startElement("http://www.blackberry.net", "Command");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody calls the superclass versions inside its own tag, so
     * nothing from this object leaks into an enclosing element's start tag.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.Command.class;
    }

    /**
     * Shared by all instances; it is built on the first createRawValidator call and reused
     * afterwards.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.grammar == null) {
            net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
""
);
        }
        // Each call returns a new declaration over the one shared grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.grammar);
    }

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled, as seen by the parent handler when control returns.
         */
        public Object owner() {
            return command;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (this.state) {
                case  (0):
                    // The == test compares String references, so it matches only when the supplied
                    // name strings are the same instances as these literals.
                    if (("Command" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // The Command tag's attributes are kept on the context so state 1 can
                        // still find a pending name attribute.
                        context.pushAttributes(__atts, false);
                        this.state = 1;
                        return ;
                    }
                    break;
                case  (1):
                    // a pending "name" attribute is handed to the handler now current
                    int idx = context.getAttribute("", "name");
                    // Consuming the attribute can change the current handler, which is why the
                    // event is re-sent to getCurrentHandler() rather than handled here.
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("ServiceCommand" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // A ServiceCommand child with no name attribute starts the same child
                        // handler, and 2 is the state this machine resumes in when that handler
                        // reverts.
                        spawnHandlerFromEnterElement(((CommandTypeImpl) command).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  (3):
                    // Once the Command end tag has been seen, the event belongs to the enclosing
                    // element, so it is re-dispatched to the parent.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events not matched in the current state are left to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  (1):
                    int idx = context.getAttribute("", "name");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  (2):
                    if (("Command" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // Removes the attributes pushed in state 0, keeping the context's
                        // attribute stack balanced.
                        context.popAttributes();
                        this.state = 3;
                        return ;
                    }
                    break;
                case  (3):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  (1):
                    if (("name" == ___local)&&("" == ___uri)) {
                        // A name attribute seen directly in state 1 starts the child content
                        // handler, and 2 is the state to resume in.
                        spawnHandlerFromEnterAttribute(((CommandTypeImpl) command).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  (3):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  (1):
                    int idx = context.getAttribute("", "name");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case  (3):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * There is no base-handler fallback here, so text arriving in states 0 or 2 is not passed
         * on.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (this.state) {
                    case  (1):
                        int idx = context.getAttribute("", "name");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                    case  (3):
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException x) {
                // A RuntimeException thrown while converting or forwarding the text is routed to
                // the base handler's unexpected-text handling instead of escaping as-is.
                handleUnexpectedTextException(value, x);
            }
        }

        private final CommandImpl command;

        public Unmarshaller(CommandImpl command, UnmarshallingContext context) {
            super(context, "----");
            this.command = command;
        }

        /**
         * Lets a caller begin the machine at a later state instead of 0.
         */
        protected Unmarshaller(CommandImpl command, UnmarshallingContext context, int startState) {
            this(command, context);
            this.state = startState;
        }

    }

}
