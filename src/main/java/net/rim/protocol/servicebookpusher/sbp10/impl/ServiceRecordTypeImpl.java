/*
 * Holds a service record: a name attribute plus one of three content forms, which are a
 * hex-encoded byte block, a list of data segments or a list of commands, and converts it between
 * objects and XML. For one element, serializeURIs, serializeAttributes and serializeBody each
 * choose the content form the same way: they check which list is non-empty and whether the byte
 * block is set. serializeBody writes no content when the fields match none of its three cases. The
 * inner Unmarshaller is a state machine fed by parse events; it reads the name first, then picks
 * the content form from the first child element. Both directions share the four instance fields,
 * and the two lists are created lazily.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.servicebookpusher.sbp10.ServiceRecordType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Serves as both the data object callers read and write and the set of hooks the binding runtime
 * calls to validate, marshal and unmarshal it.
 */
public class ServiceRecordTypeImpl implements ServiceRecordType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Stays null until _getCommand runs; every serializer method treats null as a size of zero, so
     * an untouched record has no commands.
     */
    protected ListImpl _Command;
    protected ListImpl _DataSegment;
    protected String _Name;
    /**
     * Raw bytes written as hexBinary text; null means the byte block form is absent, and the
     * serializers test that null when choosing a form.
     */
    protected byte _ByteBlock[];
    public static final Class version = JAXBVersion.class;
    /**
     * Shared by all instances and built on the first createRawValidator call.
     */
    private static Grammar schemaFragment;

    /**
     * Gives the same interface class as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.servicebookpusher.sbp10.ServiceRecordType.class;
    }

    /**
     * Creates the backing list on first use, so callers never get null; the returned list is the
     * stored one, and items added through it become part of the record.
     */
    protected ListImpl _getCommand()
    {
        if(_Command == null)
            _Command = new ListImpl(new ArrayList());
        return _Command;
    }

    /**
     * Returns the live command list, so callers fill it with add rather than through a setter.
     */
    public List getCommand()
    {
        return _getCommand();
    }

    protected ListImpl _getDataSegment()
    {
        if(_DataSegment == null)
            _DataSegment = new ListImpl(new ArrayList());
        return _DataSegment;
    }

    /**
     * Returns the live data segment list, created on first call just like the command list.
     */
    public List getDataSegment()
    {
        return _getDataSegment();
    }

    public String getName()
    {
        return _Name;
    }

    public void setName(String value)
    {
        _Name = value;
    }

    public byte[] getByteBlock()
    {
        return _ByteBlock;
    }

    /**
     * Stores the array reference as given. If either list also has items, serializeBody matches
     * none of its cases and writes no content.
     */
    public void setByteBlock(byte value[])
    {
        _ByteBlock = value;
    }

    /**
     * The handler writes parsed values straight into this instance, so a fresh record should be
     * used for each parse.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes the element content after the name attribute. For example, with 0 commands, 2 data
     * segments and a null byte block, only the second branch matches and two DataSegment items are
     * written; with 1 command and 1 segment, no branch matches.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Command == null ? 0 : _Command.size();
        int idx1 = 0;
        int len1 = _DataSegment == null ? 0 : _DataSegment.size();
        // The byte block is written only when both lists are empty; it becomes a single ByteBlock
        // element.
        if((_Command == null ? 0 : _Command.size()) == 0 && (_DataSegment == null ? 0 : _DataSegment.size()) == 0 && _ByteBlock != null)
        {
            context.startElement("http://www.blackberry.net", "ByteBlock");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                // hexBinary uses two hex digits per byte, so a three-byte array becomes six
                // characters of text.
                context.text(com.sun.msv.datatype.xsd.HexBinaryType.save(_ByteBlock), "ByteBlock");
            }
            catch(Exception e)
            {
                // A failed conversion is reported through Util instead of ending the method with
                // an exception, and the element is still closed below.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if((_Command == null ? 0 : _Command.size()) == 0 && (_DataSegment == null ? 0 : _DataSegment.size()) >= 1 && _ByteBlock == null)
        {
            // An item that is a javax.xml.bind.Element writes its own tag, so only its body is
            // emitted. Any other item is wrapped here in a DataSegment element, emitted in the
            // order URIs, namespace end, attributes, attribute end, body, which is the order the
            // serializer needs.
            while(idx1 != len1)
                if(_DataSegment.get(idx1) instanceof javax.xml.bind.Element)
                {
                    context.childAsBody((JAXBObject)_DataSegment.get(idx1), "DataSegment");
                    idx1++;
                } else
                {
                    context.startElement("http://www.blackberry.net", "DataSegment");
                    // The copies let the URI and attribute passes read the same item; only the
                    // childAsBody call advances idx1, so each item is written exactly once.
                    int idx_4 = idx1;
                    context.childAsURIs((JAXBObject)_DataSegment.get(idx_4++), "DataSegment");
                    context.endNamespaceDecls();
                    int idx_5 = idx1;
                    context.childAsAttributes((JAXBObject)_DataSegment.get(idx_5++), "DataSegment");
                    context.endAttributes();
                    context.childAsBody((JAXBObject)_DataSegment.get(idx1++), "DataSegment");
                    context.endElement();
                }

        } else
        if((_Command == null ? 0 : _Command.size()) >= 1 && (_DataSegment == null ? 0 : _DataSegment.size()) == 0 && _ByteBlock == null)
            while(idx != len) 
                if(_Command.get(idx) instanceof javax.xml.bind.Element)
                {
                    context.childAsBody((JAXBObject)_Command.get(idx), "Command");
                    idx++;
                } else
                {
                    // Same wrapping as for data segments: a non-Element command gets a Command
                    // element whose namespaces, attributes and body all come from that one item.
                    context.startElement("http://www.blackberry.net", "Command");
                    int idx_2 = idx;
                    context.childAsURIs((JAXBObject)_Command.get(idx_2++), "Command");
                    context.endNamespaceDecls();
                    int idx_3 = idx;
                    context.childAsAttributes((JAXBObject)_Command.get(idx_3++), "Command");
                    context.endAttributes();
                    context.childAsBody((JAXBObject)_Command.get(idx++), "Command");
                    context.endElement();
                }
    }

    /**
     * Always writes the name attribute first. It then forwards the attribute pass to list items
     * that are Element objects; non-Element items get their attributes inside their own wrapper in
     * serializeBody instead.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Command == null ? 0 : _Command.size();
        int idx1 = 0;
        int len1 = _DataSegment == null ? 0 : _DataSegment.size();
        context.startAttribute("", "name");
        try
        {
            context.text(_Name, "Name");
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // When only the byte block is set, there are no list items to visit, so this pass stops
        // after the name attribute.
        if((_Command == null ? 0 : _Command.size()) != 0 || (_DataSegment == null ? 0 : _DataSegment.size()) != 0 || _ByteBlock == null)
        {
            // Uses the same case tests as serializeBody, so the attribute pass visits the same
            // items the body pass will write.
            if((_Command == null ? 0 : _Command.size()) == 0 && (_DataSegment == null ? 0 : _DataSegment.size()) >= 1 && _ByteBlock == null)
            {
                for(; idx1 != len1; idx1++)
                    if(_DataSegment.get(idx1) instanceof javax.xml.bind.Element)
                        context.childAsAttributes((JAXBObject)_DataSegment.get(idx1), "DataSegment");
            } else
            if((_Command == null ? 0 : _Command.size()) >= 1 && (_DataSegment == null ? 0 : _DataSegment.size()) == 0 && _ByteBlock == null)
                while(idx != len) 
                {
                    // The index advances whether or not the item is an Element, so the loop ends
                    // after len steps.
                    if(_Command.get(idx) instanceof javax.xml.bind.Element)
                        context.childAsAttributes((JAXBObject)_Command.get(idx), "Command");
                    idx++;
                }
        }
    }

    /**
     * Namespace declarations must come before attributes and body, so this pass visits the same
     * Element items as serializeAttributes, using the same case tests.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Command == null ? 0 : _Command.size();
        int idx1 = 0;
        int len1 = _DataSegment == null ? 0 : _DataSegment.size();
        if((_Command == null ? 0 : _Command.size()) != 0 || (_DataSegment == null ? 0 : _DataSegment.size()) != 0 || _ByteBlock == null)
        {
            if((_Command == null ? 0 : _Command.size()) == 0 && (_DataSegment == null ? 0 : _DataSegment.size()) >= 1 && _ByteBlock == null)
            {
                for(; idx1 != len1; idx1++)
                    if(_DataSegment.get(idx1) instanceof javax.xml.bind.Element)
                        context.childAsURIs((JAXBObject)_DataSegment.get(idx1), "DataSegment");
            } else
            if((_Command == null ? 0 : _Command.size()) >= 1 && (_DataSegment == null ? 0 : _DataSegment.size()) == 0 && _ByteBlock == null)
                while(idx != len) 
                {
                    if(_Command.get(idx) instanceof javax.xml.bind.Element)
                        context.childAsURIs((JAXBObject)_Command.get(idx), "Command");
                    idx++;
                }
        }
    }

    /**
     * Reports the public interface this implementation stands for, which the runtime uses to
     * identify the type.
     */
    public Class getPrimaryInterface()
    {
        return net.rim.protocol.servicebookpusher.sbp10.ServiceRecordType.class;
    }

    /**
     * The grammar is built once and cached in the static field; each call wraps that shared
     * grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
        {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
        /**
         * Event-driven parser for one record. State 0 waits for name; 1 and 2 read its value; 3
         * chooses the content form; 9 and 10 handle ByteBlock text; 4, 5, 7 and 8 are the wrapper
         * and child states for segments and commands; 6 follows a finished item.
         */
        public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-----------");
        }

        /**
         * Lets the runtime start the handler part-way through, at a state other than 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Object owner()
        {
            // Gives parent handlers the record being filled, so they can attach it to their own
            // objects.
            return net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordTypeImpl.this;
        }

        /**
         * The loop exists so that a state change followed by continue handles the same event again
         * in the new state.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 0: // '\0'
                    // The name may already be waiting on the context as an attribute; taking it
                    // here moves straight to state 3 and then handles this element there.
                    int idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                        continue;
                    }
                    break;

                case 7: // '\007'
                    idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        // Consuming the name attribute can hand control to a child, because
                        // enterAttribute in this state spawns one; the event is therefore re-sent
                        // to the context's current handler rather than handled here.
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    // A ServiceCommand element inside a Command wrapper becomes a CommandTypeImpl
                    // child; when the child finishes, parsing resumes here in state 8.
                    if("ServiceCommand" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _getCommand().add((CommandTypeImpl)spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.CommandTypeImpl.class), 8, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    break;

                case 9: // '\t'
                default:
                    break;

                case 3: // '\003'
                    // ByteBlock content is decoded here rather than by a child: its attributes are
                    // pushed and state 9 waits for the hex text.
                    if("ByteBlock" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 9;
                        return;
                    }
                    if("DataSegment" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        // The DataSegmentImpl child handles the whole element and returns control
                        // in state 6, which accepts more items.
                        _getDataSegment().add((DataSegmentImpl)spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl.class), 6, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if("DataSegment" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return;
                    }
                    if("Command" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        // Commands follow the same pattern: a CommandImpl child parses the element
                        // and parsing resumes in state 6.
                        _getCommand().add((CommandImpl)spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.class), 6, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if("Command" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 7;
                        return;
                    }
                    break;

                // Inside a DataSegment wrapper: either a name attribute or a TypeByteCode element
                // starts a DataSegmentTypeImpl child, which returns in state 5.
                case 4: // '\004'
                    idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    if("TypeByteCode" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _getDataSegment().add((DataSegmentTypeImpl)spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl.class), 5, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    break;

                // After an item, another DataSegment or Command may follow; state 6 accepts either
                // kind after any item.
                case 6: // '\006'
                    if("DataSegment" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _getDataSegment().add((DataSegmentImpl)spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl.class), 6, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if("DataSegment" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return;
                    }
                    if("Command" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        _getCommand().add((CommandImpl)spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl.class), 6, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if("Command" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.pushAttributes(__atts, false);
                        state = 7;
                        return;
                    }
                    // Any other element is outside this record, so control and the event go back
                    // to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                // Events not matched by the current state go to the base handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * The name is stored as given, with no whitespace processing, unlike the byte block text.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _Name = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Ending a ByteBlock, Command or DataSegment wrapper pops the attributes pushed when it
         * started and moves to state 6.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 0: // '\0'
                    int idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                        continue;
                    }
                    break;

                case 10: // '\n'
                    if("ByteBlock" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                case 8: // '\b'
                    if("Command" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                case 7: // '\007'
                    idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 6: // '\006'
                    // In state 6 the end tag closes this record itself, so the parent handler
                    // takes over.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;

                case 5: // '\005'
                    if("DataSegment" == ___local && "http://www.blackberry.net" == ___uri)
                    {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                // Same delegation as in enterElement: consume the pending name, then let the
                // current handler see the event.
                case 4: // '\004'
                    idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 9: // '\t'
                default:
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * In state 0 a name attribute moves to state 1, where handleText stores its value.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 0: // '\0'
                if("name" == ___local && "" == ___uri)
                {
                    state = 1;
                    return;
                }
                break;

            case 7: // '\007'
                if("name" == ___local && "" == ___uri)
                {
                    // A name attribute on a Command wrapper starts a CommandTypeImpl child, which
                    // returns in state 8 like the element route.
                    _getCommand().add((CommandTypeImpl)spawnChildFromEnterAttribute((net.rim.protocol.servicebookpusher.sbp10.impl.CommandTypeImpl.class), 8, ___uri, ___local, ___qname));
                    return;
                }
                break;

            case 6: // '\006'
                // An attribute in state 6 is not this record's, so the parent handles it.
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            case 4: // '\004'
                if("name" == ___local && "" == ___uri)
                {
                    // A name attribute on a DataSegment wrapper starts a DataSegmentTypeImpl
                    // child, which returns in state 5.
                    _getDataSegment().add((DataSegmentTypeImpl)spawnChildFromEnterAttribute((net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl.class), 5, ___uri, ___local, ___qname));
                    return;
                }
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 5: // '\005'
            default:
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Ending the name attribute (state 2) moves to state 3, ready for the content element.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 0: // '\0'
                    int idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                        continue;
                    }
                    break;

                case 7: // '\007'
                    idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 6: // '\006'
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                case 4: // '\004'
                    idx = context.getAttribute("", "name");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                // Reached only after handleText has stored the name in state 1.
                case 2: // '\002'
                    if("name" == ___local && "" == ___uri)
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 1: // '\001'
                case 3: // '\003'
                case 5: // '\005'
                default:
                    break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Text is routed by state: in state 1 it is the name value, and in state 9 it is the byte
         * block hex. In states 2 and 3 it is dropped without error.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                while(true)
                {
                    switch(state)
                    {
                    case 1: // '\001'
                        eatText1(value);
                        state = 2;
                        return;

                    // Moving to state 10 means the closing ByteBlock tag is the only event
                    // expected next.
                    case 9: // '\t'
                        eatText2(value);
                        state = 10;
                        return;

                    case 7: // '\007'
                        int idx1 = context.getAttribute("", "name");
                        if(idx1 >= 0)
                        {
                            context.consumeAttribute(idx1);
                            // As with elements, consuming the name may make a child the current
                            // handler, and the text goes to that handler.
                            context.getCurrentHandler().text(value);
                        }
                        return;

                    case 6: // '\006'
                        revertToParentFromText(value);
                        return;

                    case 4: // '\004'
                        int idx = context.getAttribute("", "name");
                        if(idx >= 0)
                        {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                        }
                        return;

                    case 0: // '\0'
                        idx1 = context.getAttribute("", "name");
                        if(idx1 >= 0)
                        {
                            eatText1(context.eatAttribute(idx1));
                            state = 3;
                            continue;
                        }
                        return;

                    case 2: // '\002'
                    case 3: // '\003'
                    default:
                        return;
                    }
                }
            }
            catch(RuntimeException e)
            {
                // A RuntimeException from any branch is passed to handleUnexpectedTextException
                // with the text that caused it, rather than propagating raw.
                handleUnexpectedTextException(value, e);
            }
            return;
        }

        /**
         * Collapsing trims the ends and folds inner whitespace runs, so "\n  0AFF  \n" becomes
         * "0AFF" and decodes to two bytes.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try
            {
                _ByteBlock = com.sun.msv.datatype.xsd.HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
            }
            catch(Exception e)
            {
                // If decoding throws, the assignment never happens, _ByteBlock keeps its earlier
                // value, and the error is reported through handleParseConversionException.
                handleParseConversionException(e);
            }
        }
    }

}
