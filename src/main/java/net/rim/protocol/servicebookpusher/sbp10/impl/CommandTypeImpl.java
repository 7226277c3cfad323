/*
 * Maps one command element, with an optional name attribute and the child elements ServiceCommand,
 * CommandFlag, CommandVersion and CommandData, to a Java object and back. Callers fill the fields
 * through the setters or by parsing. An XMLSerializer then drives serializeURIs,
 * serializeAttributes and serializeBody to write them out. The inner Unmarshaller is a state
 * machine that receives parse events. Each event moves a shared state number forward, and the
 * eatText helpers store the parsed text in the outer object's fields. The has_ flags record
 * whether the two short values were ever set, because a primitive short cannot be null.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.Element;

import net.rim.protocol.servicebookpusher.sbp10.CommandDataType;
import net.rim.protocol.servicebookpusher.sbp10.CommandType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommandTypeImpl implements CommandType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Set only by setCommandVersion or by parsing CommandVersion text. serializeBody writes
     * CommandVersion only while this is true, so a version set to 0 is still written, but one
     * never set is omitted.
     */
    protected boolean has_CommandVersion;
    protected short _CommandVersion;
    /**
     * Read and written as hexBinary text. No has_ flag goes with it, so serializeBody always
     * writes a CommandFlag element.
     */
    protected byte[] _CommandFlag;
    /**
     * ServiceCommand is required: while this is false, each of the three serialize methods reports
     * a missing-object error.
     */
    protected boolean has_ServiceCommand;
    protected short _ServiceCommand;
    /**
     * Null means the optional CommandData element is left out when writing.
     */
    protected CommandDataType _CommandData;
    /**
     * Value of the unqualified name attribute; while null, no attribute is written.
     */
    protected String _Name;
    public final static Class version = JAXBVersion.class;
    /**
     * Shared by every instance and built on the first createRawValidator call.
     */
    static private Grammar schemaFragment;



    public CommandTypeImpl()
    {
    }

    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.servicebookpusher.sbp10.CommandType.class;
    }

    public short getCommandVersion()
    {
        return _CommandVersion;
    }

    public void setCommandVersion(short _value)
    {
        _CommandVersion = _value;
        has_CommandVersion = true;
    }

    public byte[] getCommandFlag()
    {
        return _CommandFlag;
    }

    /**
     * The caller's array is stored as given, so later changes to it show up in the next
     * serialization.
     */
    public void setCommandFlag(byte[] _value)
    {
        _CommandFlag = _value;
    }

    public short getServiceCommand()
    {
        return _ServiceCommand;
    }

    public void setServiceCommand(short _value)
    {
        _ServiceCommand = _value;
        has_ServiceCommand = true;
    }

    public CommandDataType getCommandData()
    {
        return _CommandData;
    }

    public void setCommandData(CommandDataType _value)
    {
        _CommandData = _value;
    }

    public String getName()
    {
        return _Name;
    }

    public void setName(String _value)
    {
        _Name = _value;
    }

    /**
     * Each call returns a new handler bound to this instance, so parsing fills this object's
     * fields directly.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes the children in the order the Unmarshaller accepts them: ServiceCommand, CommandFlag,
     * optional CommandVersion, optional CommandData. Reordering here would produce documents this
     * class cannot read back.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The error is only reported and writing goes on, so an unset ServiceCommand is still
        // written with the field's default value of 0.
        if (!has_ServiceCommand)
        {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "ServiceCommand"));
        }
        context.startElement("http://www.blackberry.net", "ServiceCommand");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            // For example, 5 becomes "5". If conversion fails, the handler is called and
            // endElement below still closes the element, keeping the output well nested.
            context.text(DatatypeConverter.printShort(_ServiceCommand), "ServiceCommand");
        } catch (Exception e)
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("http://www.blackberry.net", "CommandFlag");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            // hexBinary writes two hex digits per byte, so the bytes 0x0A and 0xFF become "0AFF".
            context.text(HexBinaryType.save(_CommandFlag), "CommandFlag");
        } catch (Exception e)
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (has_CommandVersion)
        {
            context.startElement("http://www.blackberry.net", "CommandVersion");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(DatatypeConverter.printShort(_CommandVersion), "CommandVersion");
            } catch (Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // There are three cases. Null writes nothing. A value that is an Element writes its own
        // start tag inside its body. Any other value is wrapped here in a CommandData element,
        // with namespace URIs, then attributes, then body requested from the child, matching the
        // order the serializer needs them in.
        if (_CommandData == null)
        {
            //This is optional property but there was no value
        } else
        if (_CommandData instanceof Element)
        {
            context.childAsBody((JAXBObject) _CommandData, "CommandData");
        } else
        {
            context.startElement("http://www.blackberry.net", "CommandData");
            context.childAsURIs((JAXBObject) _CommandData, "CommandData");
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) _CommandData, "CommandData");
            context.endAttributes();
            context.childAsBody((JAXBObject) _CommandData, "CommandData");
            context.endElement();
        }
    }

    /**
     * Writes the attributes of the element that holds this object. When CommandData is an Element,
     * its attribute pass is also forwarded from here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (!has_ServiceCommand)
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "ServiceCommand"));
        if (_Name != null)
        {
            context.startAttribute("", "name");
            try
            {
                context.text(_Name, "Name");
            } catch (Exception e)
            {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_CommandData == null);
        else
        if (_CommandData instanceof Element)
            context.childAsAttributes((JAXBObject) _CommandData, "CommandData");
    }

    /**
     * Same as serializeAttributes but for namespace URIs. An Element-typed CommandData is asked
     * for its URIs here, because serializeBody gives it only a childAsBody call.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if (!has_ServiceCommand)
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "ServiceCommand"));
        if (_CommandData == null);
        else
        if (_CommandData instanceof Element)
            context.childAsURIs((JAXBObject) _CommandData, "CommandData");
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.servicebookpusher.sbp10.CommandType.class;
    }

    /**
     * The grammar is cached in the static field after the first call, but each call wraps it in a
     * new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null)
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * The states run as follows. 0 checks for the name attribute; 1 and 2 read it. 3 waits for
     * ServiceCommand, 4 reads its text and 5 waits for its end tag. 6, 7 and 8 do the same for
     * CommandFlag, and 9, 10 and 11 for the optional CommandVersion. 12 waits for the optional
     * CommandData, and 13 means the object is complete.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----------------");
        }

        /**
         * Starts the machine at a given state instead of 0, so a handler can pick up partway
         * through the content.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        /**
         * The outer instance is the object these events fill in.
         */
        public Object owner()
        {
            return CommandTypeImpl.this;
        }

        /**
         * Inside the loop, continue re-runs the same event against the new state when a state can
         * be skipped without using up the event. Break hands the event to the superclass as one
         * this state does not accept.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            do
            {
                switch (state)
                {
                default:
                    break;

                // The element's attributes are already on the context, so the name attribute is
                // taken from there before the first child is matched. For example, name="x" sets
                // _Name to "x", and the state becomes 3 either way.
                case 0: // '\0'
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0)
                    {
                        eatText1(context.eatAttribute(attIdx));
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                case 3: // '\003'
                    // The == tests compare string identity, so they match only when the parser
                    // passes interned names equal to these literals.
                    if ("ServiceCommand" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return;
                    }
                    break;

                // CommandVersion is optional: any other element moves the state to 12 and the loop
                // retries it there as CommandData.
                case 9: // '\t'
                    if ("CommandVersion" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return;
                    }
                    state = 12;
                    continue;

                case 12: // '\f'
                    // Matching CommandData hands control to a new CommandDataImpl handler, which
                    // takes the events until its element ends. The 13 passed in is the state this
                    // handler resumes in afterwards.
                    if ("CommandData" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _CommandData = (CommandDataImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataImpl.class, 13, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    if ("CommandData" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 14;
                        return;
                    }
                    // No CommandData is present, so state 13 passes this element back to the
                    // parent.
                    state = 13;
                    continue;

                case 6: // '\006'
                    if ("CommandFlag" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return;
                    }
                    break;

                case 14: // '\016'
                    if ("ByteBlock" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _CommandData = (CommandDataTypeImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataTypeImpl.class, 15, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    if ("DataSegment" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _CommandData = (CommandDataTypeImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataTypeImpl.class, 15, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    if ("DataSegment" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _CommandData = (CommandDataTypeImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataTypeImpl.class, 15, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;

                // This object is finished; the event belongs to the parent, so it is handed back
                // for the parent to handle.
                case 13: // '\r'
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            while (true);
        }

        /**
         * In states 5, 8 and 11, the text has been read and the matching end tag pops the
         * attribute frame pushed when that element was entered.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do
            {
                switch (state)
                {
                default:
                    break;

                // The command element ended with no CommandData, so state 13 returns its end tag
                // to the parent.
                case 12: // '\f'
                    state = 13;
                    continue;

                // An element with no children ends while still in state 0, so the name attribute
                // must be read here as well.
                case 0: // '\0'
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0)
                    {
                        eatText1(context.eatAttribute(attIdx));
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                case 5: // '\005'
                    if ("ServiceCommand" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                // The element ended after CommandFlag with neither CommandVersion nor CommandData;
                // the loop passes through state 12 to 13.
                case 9: // '\t'
                    state = 12;
                    continue;

                case 8: // '\b'
                    if ("CommandFlag" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                    break;

                case 11: // '\013'
                    if ("CommandVersion" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.popAttributes();
                        state = 12;
                        return;
                    }
                    break;

                case 15: // '\017'
                    if ("CommandData" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.popAttributes();
                        state = 13;
                        return;
                    }
                    break;

                case 13: // '\r'
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
            while (true);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
            {
                switch (state)
                {
                default:
                    break;

                case 12: // '\f'
                    state = 13;
                    continue;

                case 0: // '\0'
                    // The name attribute goes 0 to 1, its text is read in 1, and leaving it in 2
                    // goes to 3. Any other attribute skips to state 3 and is re-dispatched there.
                    if ("name" == ___local && "" == ___uri)
                    {
                        state = 1;
                        return;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                case 9: // '\t'
                    state = 12;
                    continue;

                case 13: // '\r'
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
            while (true);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do
            {
                switch (state)
                {
                default:
                    break;

                case 12: // '\f'
                    state = 13;
                    continue;

                // Leaving an attribute while still in state 0 means name was never entered, so the
                // context is checked directly before moving on.
                case 0: // '\0'
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0)
                    {
                        eatText1(context.eatAttribute(attIdx));
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                case 2: // '\002'
                    if ("name" == ___local && "" == ___uri)
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 9: // '\t'
                    state = 12;
                    continue;

                case 13: // '\r'
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
            while (true);
        }

        /**
         * States 1, 4, 7 and 10 expect text. In the default branch, text is dropped without error,
         * which covers whitespace between child elements. A RuntimeException from any branch is
         * passed to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                do
                    switch (state)
                    {
                    default:
                        return;

                    // Here break repeats the switch, not the loop exit: state 12 becomes 13, and
                    // the next pass returns the text to the parent.
                    case 12: // '\f'
                        state = 13;
                        break;

                    case 7: // '\007'
                        eatText2(value);
                        state = 8;
                        return;

                    // Text can arrive before any attribute or child event, so the name attribute
                    // is read here too before moving to state 3.
                    case 0: // '\0'
                        int attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0)
                        {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            break;
                        }
                        state = 3;
                        break;

                    case 1: // '\001'
                        eatText1(value);
                        state = 2;
                        return;

                    case 9: // '\t'
                        state = 12;
                        break;

                    case 4: // '\004'
                        eatText4(value);
                        state = 5;
                        return;

                    case 13: // '\r'
                        revertToParentFromText(value);
                        return;

                    case 10: // '\n'
                        eatText3(value);
                        state = 11;
                        return;
                    }
                while (true);
            } catch (RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Whitespace is collapsed before decoding, so " 0AFF " yields the two bytes 0x0A and 0xFF.
         * A parse failure goes to handleParseConversionException.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try
            {
                _CommandFlag = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * The attribute text is stored as is, with no whitespace collapsing, unlike the element
         * values.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _Name = value;
            } catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * " 12 " collapses to "12" and parses to 12. The flag is set only after parseShort
         * succeeds, so text that cannot be parsed leaves has_ServiceCommand false.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try
            {
                _ServiceCommand = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
                has_ServiceCommand = true;
            } catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Like eatText4 but for CommandVersion: has_CommandVersion becomes true only after a
         * successful parse, so serializeBody writes the element only for a version that was
         * actually read or set.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try
            {
                _CommandVersion = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
                has_CommandVersion = true;
            } catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }


    }

}
