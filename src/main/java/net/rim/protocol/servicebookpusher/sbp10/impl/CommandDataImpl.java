package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.servicebookpusher.sbp10.CommandData;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommandDataImpl extends CommandDataTypeImpl
    implements CommandData, com.sun.xml.bind.RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject

{

    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);


    /**
     * Built on the first createRawValidator call and then reused by every later call on any
     * instance.
     */
    private static com.sun.msv.grammar.Grammar schemaGrammar = null;
    public CommandDataImpl() {
        super();
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.servicebookpusher.sbp10.CommandData.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "CommandData";
    }

    /**
     * Each call returns a new handler that starts in state 0 and targets this object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The superclass's URIs must come before endNamespaceDecls, its attributes before
     * endAttributes, and its body after both. Otherwise the serializer would receive declarations
     * or attributes after the content has started.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "CommandData");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because serializeBody calls the superclass versions itself, inside this element's own
     * start tag.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.servicebookpusher.sbp10.CommandData.class);
    }

    /**
     * The grammar is filled in lazily on the first call; each call then wraps the cached grammar
     * in a new declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (((schemaGrammar)== null)) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    /**
     * Reads a CommandData element. In state 1 its one child (ByteBlock or DataSegment) is handed to
     * CommandDataTypeImpl.Unmarshaller, which fills this same commandData object.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl {

        /**
         * The object handed to the spawned superclass unmarshaller; both handlers write into this
         * same instance.
         */
        private final CommandDataImpl commandData;

        public Unmarshaller(CommandDataImpl commandData, UnmarshallingContext context) {
            super(context, "----");
            this.commandData = commandData;
        }

        /**
         * Lets a caller start the machine at a given state instead of 0.
         */
        protected Unmarshaller(CommandDataImpl commandData, UnmarshallingContext context, int startState) {
            this(commandData, context);
            state = startState;
        }

        public Object owner() {
            return commandData;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    if (("CommandData" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // Attributes pushed here are popped in leaveElement at state 2. This keeps
                        // the push and the pop paired around the child handler's run.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // Child content is handled by the command data type unmarshaller, resuming in state 2
                    if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // The cast makes the qualified new pick CommandDataTypeImpl's inner
                        // Unmarshaller. Without it, the name would resolve to this static nested
                        // class, which has no such constructor. The 2 is the state this machine
                        // resumes in after that handler reverts, and the start-tag event is passed
                        // on to the new handler.
                        spawnHandlerFromEnterElement(((CommandDataTypeImpl) commandData).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("DataSegment" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        spawnHandlerFromEnterElement(((CommandDataTypeImpl) commandData).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("DataSegment" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        spawnHandlerFromEnterElement(((CommandDataTypeImpl) commandData).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Any event not matched above, such as an unknown child in state 1, goes to the
            // base-class handling.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                // An end tag straight after the start tag goes to the command data type
                // unmarshaller, which accepts empty content and resumes in state 2.
                case  1 :
                    spawnHandlerFromLeaveElement(((CommandDataTypeImpl) commandData).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // == compares references, so the runtime must supply the same interned strings
                    // as these literals.
                    if (("CommandData" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    // After the closing tag, end tags belong to the enclosing element and are
                    // handed back to the parent handler.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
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

        /**
         * Text in states 0, 1 and 2 reaches the default branch and is dropped, including
         * whitespace between tags. Only state 3 forwards text, back to the parent handler.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
