/*
 * Holds a CommandFlag element whose content is a byte array, carried in XML as hexadecimal text.
 * serializeBody writes the element with the bytes hex-encoded, and the nested Unmarshaller walks
 * SAX events through states 0 to 3, storing the parsed bytes into its owner's public value field.
 * The getter, the setter, the serializer and the unmarshaller all share that one field.
 * createRawValidator builds a validator from a grammar held in a static field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.servicebookpusher.sbp10.CommandFlag;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class CommandFlagImpl implements CommandFlag, RIElement, JAXBObject,
        UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public CommandFlagImpl()
    {
    }

    /**
     * Keeps the given array reference itself, so later changes made through the caller's array
     * show up in this object.
     */
    public CommandFlagImpl(byte[] value)
    {
        this.value = value;
    }

    /**
     * Assigned once in the static initializer below, to JAXBVersion.class.
     */
    public static final Class jaxbVersionClass;

    private static final Class getCommandFlagClass()
    {
        return CommandFlag.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "CommandFlag";
    }

    /**
     * Hands out the stored array itself, so a caller that edits it changes this element's content.
     */
    public byte[] getFlagBytes()
    {
        return value;
    }

    public void setFlagBytes(byte[] value)
    {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(this, context);
    }

    /**
     * Writes the start tag with no attributes or namespace declarations, then the bytes as hex
     * text with two digits per byte (bytes {1, 2} give "0102"), then the end tag. If the
     * conversion fails, the failure goes to Util.handlePrintConversionException and the end tag is
     * still written.
     */
    public void serializeBody(XMLSerializer context)
            throws SAXException
    {
        context.startElement("http://www.blackberry.net", "CommandFlag");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(HexBinaryType.save(value), "Value");
        }
        catch (Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element carries no attributes, so this pass and the URI pass below write nothing.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return CommandFlag.class;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field, so later calls
     * reuse it and only wrap it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (CommandFlagImpl.grammar == null)
            CommandFlagImpl.grammar = SchemaDeserializer
                    .deserialize("");
        return new REDocumentDeclaration(CommandFlagImpl.grammar);
    }

    /**
     * Stays null until the byte constructor, setFlagBytes or unmarshalling assigns it.
     */
    public byte[] value;

    static
    {
        jaxbVersionClass = JAXBVersion.class;
    }

    private static Grammar grammar;

    /**
     * State 0 waits for the start tag, 1 waits for the text, 2 waits for the end tag, and 3 means
     * the element is complete, so every further event is handed back to the parent handler.
     */
    public static class Unmarshaller extends
            AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(CommandFlagImpl _owner,
                UnmarshallingContext _context)
        {
            super(_context, "----");
            commandFlag = _owner;
        }

        /**
         * Lets a caller begin at a later state, for example 1 when the start tag has already been
         * consumed elsewhere.
         */
        public Unmarshaller(CommandFlagImpl _owner,
                UnmarshallingContext _context, int _startState)
        {
            this(_owner, _context);
            state = _startState;
        }

        public Object owner()
        {
            return commandFlag;
        }

        @Override
        public void enterElement(String ___uri, String ___local,
                String ___qname, Attributes __atts)
                throws SAXException
        {
            // Only state 0 accepts the CommandFlag start tag; a match pushes its attributes and
            // moves to state 1, and any other case falls through to the base handler.
            switch (state)
            {
            case 3: // '\003'
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            case 0: // '\0'
                if ("CommandFlag" == ___local
                        && "http://www.blackberry.net" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            // In state 2 the closing tag pops the attributes pushed on entry, keeping the
            // context's attribute stack balanced, and marks the element complete.
            switch (state)
            {
            case 2: // '\002'
                if ("CommandFlag" == ___local && "http://www.blackberry.net" == ___uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 3: // '\003'
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(String ___uri, String ___local,
                String ___qname)
                throws SAXException
        {
            // No state expects an attribute; outside state 3, attributes go to the base handler.
            switch (state)
            {
            case 3: // '\003'
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local,
                String ___qname)
                throws SAXException
        {
            switch (state)
            {
            case 3: // '\003'
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(String value)
                throws SAXException
        {
            try
            {
                // Text is parsed only once, in state 1, after which state 2 ignores any further
                // text, and text in state 0 is dropped as well.
                switch (state)
                {
                case 3: // '\003'
                    revertToParentFromText(value);
                    return;

                case 1: // '\001'
                    parseValue(value);
                    state = 2;
                    return;

                case 0: // '\0'
                case 2: // '\002'
                default:
                    return;
                }
            }
            catch (RuntimeException e)
            {
                // A RuntimeException thrown while handling the text is reported through
                // handleUnexpectedTextException instead of escaping.
                handleUnexpectedTextException(value, e);
            }
        }

        private void parseValue(String value)
                throws SAXException
        {
            try
            {
                // Whitespace is collapsed before decoding, so "\n 0102 \n" becomes "0102" and
                // loads as the bytes {1, 2}.
                commandFlag.value = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
            }
            catch (Exception e)
            {
                // A decoding failure goes to handleParseConversionException instead of propagating
                // from here.
                handleParseConversionException(e);
            }
        }

        /**
         * The element being filled in; parseValue writes straight to its value field.
         */
        public final CommandFlagImpl commandFlag;

    }

}
