/*
 * Represents one field as a JAXB-style bound object in one of two shapes: a bare ByteBlock of
 * hex-encoded bytes, or an Encoding, TypeByteCode and LengthFieldSize triple followed by one value
 * child (hex-binary, integer or string) or a list of nested fields. Setters and the inner
 * Unmarshaller fill the fields. serializeURIs, serializeAttributes and serializeBody read them
 * back, and each works out the shape again from which fields are null, empty or flagged, so all
 * three must apply the same tests. The Unmarshaller is a SAX-driven state machine that reads the
 * elements in a fixed order and hands nested values to child handlers, whose results land in this
 * object's fields or in its lazily created field list. Validation uses one schema grammar, built
 * on demand and cached in a static field shared by every instance.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.Element;

import net.rim.protocol.servicebookpusher.sbp10.FieldType;
import net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType;
import net.rim.protocol.servicebookpusher.sbp10.IntegerValueType;
import net.rim.protocol.servicebookpusher.sbp10.StringValueType;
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
 * Implements the bound FieldType interface together with the runtime contracts that let the object
 * be written out (XMLSerializable), rebuilt from SAX events (UnmarshallableObject) and checked
 * against the schema (ValidatableObject).
 */
public class FieldTypeImpl implements FieldType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Value child for the hex-binary variant; it is filled by the setter or by the child handlers
     * spawned in states 12 and 13 of the Unmarshaller.
     */
    protected HexBinaryValueType _HexBinaryValue;
    /**
     * Raw text of the LengthFieldSize element, stored without whitespace collapsing; it must be
     * non-null for the triple shape to be serialized.
     */
    protected String _LengthFieldSize;
    /**
     * Raw text of the Encoding element, also stored uncollapsed; it is likewise required for the
     * triple shape.
     */
    protected String _Encoding;
    /**
     * Stays null until _getField first runs; every size check below treats null and empty alike,
     * as size 0.
     */
    protected ListImpl _Field;
    /**
     * A short cannot be null, so this flag records whether _TypeByteCode has been assigned. Only
     * setTypeByteCode and a successful parse in eatText2 set it, and it decides between the two
     * serialization shapes.
     */
    protected boolean has_TypeByteCode;
    /**
     * Meaningful only while has_TypeByteCode is true; otherwise it holds the default 0.
     */
    protected short _TypeByteCode;
    /**
     * Written as the unprefixed name attribute whenever it is non-null, in either shape.
     */
    protected String _Name;
    /**
     * Decoded bytes of a ByteBlock element; it must be non-null for the ByteBlock shape and null
     * for the triple shape.
     */
    protected byte _ByteBlock[];
    /**
     * Value child for the string variant; it is filled by a child handler spawned in state 12 or
     * 18.
     */
    protected StringValueType _StringValue;
    /**
     * Value child for the integer variant; it is filled by a child handler spawned in state 12 or
     * 20.
     */
    protected IntegerValueType _IntegerValue;

    /**
     * Returns the same interface class that getPrimaryInterface returns.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.servicebookpusher.sbp10.FieldType.class;
    }

    public HexBinaryValueType getHexBinaryValue()
    {
        return _HexBinaryValue;
    }

    public void setHexBinaryValue(HexBinaryValueType _HexBinaryValue)
    {
        this._HexBinaryValue = _HexBinaryValue;
    }

    public String getLengthFieldSize()
    {
        return _LengthFieldSize;
    }

    public void setLengthFieldSize(String _LengthFieldSize)
    {
        this._LengthFieldSize = _LengthFieldSize;
    }

    public String getEncoding()
    {
        return _Encoding;
    }

    public void setEncoding(String _Encoding)
    {
        this._Encoding = _Encoding;
    }

    /**
     * Creates the backing list on first use, so an object with no fields carries no list. getField
     * and the Unmarshaller both append through this method, so after creation they share one
     * instance.
     */
    protected ListImpl _getField()
    {
        if(_Field == null)
            _Field = new ListImpl(new ArrayList());
        return _Field;
    }

    /**
     * Returns the live list itself. Items a caller adds to it are exactly what serializeBody
     * writes in the Field branch.
     */
    public List getField()
    {
        return _getField();
    }

    public short getTypeByteCode()
    {
        return _TypeByteCode;
    }

    /**
     * Also raises has_TypeByteCode. A code of 0 still counts as set, so the triple shape can be
     * chosen for a zero code.
     */
    public void setTypeByteCode(short _TypeByteCode)
    {
        this._TypeByteCode = _TypeByteCode;
        has_TypeByteCode = true;
    }

    public String getName()
    {
        return _Name;
    }

    public void setName(String _Name)
    {
        this._Name = _Name;
    }

    public byte[] getByteBlock()
    {
        return _ByteBlock;
    }

    /**
     * Stores the array reference as given. Later changes to the caller's array therefore show up
     * when the object is serialized.
     */
    public void setByteBlock(byte _ByteBlock[])
    {
        this._ByteBlock = _ByteBlock;
    }

    public StringValueType getStringValue()
    {
        return _StringValue;
    }

    public void setStringValue(StringValueType _StringValue)
    {
        this._StringValue = _StringValue;
    }

    public IntegerValueType getIntegerValue()
    {
        return _IntegerValue;
    }

    public void setIntegerValue(IntegerValueType _IntegerValue)
    {
        this._IntegerValue = _IntegerValue;
    }

    /**
     * Each call creates a new handler bound to this instance, so every unmarshalled value is
     * written straight into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes the element content for whichever shape the fields form. The ByteBlock shape is
     * tested first, then the triple shape. When neither test passes, no content is written.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // idx walks the field list in the Field branch. len1 is the list size taken before any
        // output, and the loop stops when idx reaches it.
        int idx = 0;
        int len1 = _Field == null ? 0 : _Field.size();
        // ByteBlock shape: only ByteBlock is set, everything else is null or empty, and there is
        // no type code. For example, an object holding only the bytes {0x0A, 0xFF} writes one
        // ByteBlock element whose text is the hex form, two characters per byte. If a type code is
        // then set on it, neither branch matches and no content is written.
        if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue == null && _IntegerValue == null && _LengthFieldSize == null && _Encoding == null && _ByteBlock != null && _HexBinaryValue == null && !has_TypeByteCode)
        {
            context.startElement("http://www.blackberry.net", "ByteBlock");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                // A conversion failure goes to Util.handlePrintConversionException instead of
                // being thrown here. If that handler returns, endElement still runs and the
                // element is closed.
                context.text(HexBinaryType.save(_ByteBlock), "ByteBlock");
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        } else
        if(_LengthFieldSize != null && _Encoding != null && _ByteBlock == null && has_TypeByteCode)
        {
            context.startElement("http://www.blackberry.net", "Encoding");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_Encoding, "Encoding");
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            context.startElement("http://www.blackberry.net", "TypeByteCode");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                // printShort writes the stored short in decimal, so 12 becomes "12". parseShort in
                // eatText2 turns it back into the number.
                context.text(DatatypeConverter.printShort(_TypeByteCode), "TypeByteCode");
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            context.startElement("http://www.blackberry.net", "LengthFieldSize");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_LengthFieldSize, "LengthFieldSize");
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            // At most one value child follows the triple. Each branch runs only when the other
            // three candidates are null or empty, so an object with both StringValue and
            // IntegerValue set writes neither. An object with all of them empty writes only the
            // triple.
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue == null && _IntegerValue == null && _HexBinaryValue != null)
                if(_HexBinaryValue instanceof Element)
                {
                    context.childAsBody((JAXBObject)_HexBinaryValue, "HexBinaryValue");
                } else
                {
                    context.startElement("http://www.blackberry.net", "HexBinaryValue");
                    context.childAsURIs((JAXBObject)_HexBinaryValue, "HexBinaryValue");
                    context.endNamespaceDecls();
                    context.childAsAttributes((JAXBObject)_HexBinaryValue, "HexBinaryValue");
                    context.endAttributes();
                    context.childAsBody((JAXBObject)_HexBinaryValue, "HexBinaryValue");
                    context.endElement();
                }
            else
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue == null && _IntegerValue != null && _HexBinaryValue == null)
                if(_IntegerValue instanceof Element)
                {
                    context.childAsBody((JAXBObject)_IntegerValue, "IntegerValue");
                } else
                {
                    context.startElement("http://www.blackberry.net", "IntegerValue");
                    context.childAsURIs((JAXBObject)_IntegerValue, "IntegerValue");
                    context.endNamespaceDecls();
                    context.childAsAttributes((JAXBObject)_IntegerValue, "IntegerValue");
                    context.endAttributes();
                    context.childAsBody((JAXBObject)_IntegerValue, "IntegerValue");
                    context.endElement();
                }
            else
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue != null && _IntegerValue == null && _HexBinaryValue == null)
                if(_StringValue instanceof Element)
                {
                    context.childAsBody((JAXBObject)_StringValue, "StringValue");
                } else
                {
                    context.startElement("http://www.blackberry.net", "StringValue");
                    context.childAsURIs((JAXBObject)_StringValue, "StringValue");
                    context.endNamespaceDecls();
                    context.childAsAttributes((JAXBObject)_StringValue, "StringValue");
                    context.endAttributes();
                    context.childAsBody((JAXBObject)_StringValue, "StringValue");
                    context.endElement();
                }
            else
            if((_Field == null ? 0 : _Field.size()) >= 1 && _StringValue == null && _IntegerValue == null && _HexBinaryValue == null)
            {
                // Each pass advances idx by exactly one, through its childAsBody call. With two
                // items, idx goes 0, 1, 2 and the loop stops at len1 = 2.
                while(idx != len1) 
                    if(_Field.get(idx) instanceof Element)
                    {
                        context.childAsBody((JAXBObject)_Field.get(idx++), "Field");
                    } else
                    {
                        context.startElement("http://www.blackberry.net", "Field");
                        // idx_3 and idx_4 are copies, so the URI and attribute calls read the same
                        // item as the body call without moving idx. Their own increments are
                        // discarded.
                        int idx_3 = idx;
                        context.childAsURIs((JAXBObject)_Field.get(idx_3++), "Field");
                        context.endNamespaceDecls();
                        int idx_4 = idx;
                        context.childAsAttributes((JAXBObject)_Field.get(idx_4++), "Field");
                        context.endAttributes();
                        context.childAsBody((JAXBObject)_Field.get(idx++), "Field");
                        context.endElement();
                    }
            }
        }
    }

    /**
     * Writes the name attribute, then passes the attribute phase on to the chosen child, but only
     * when that child is an Element. Children that are not Elements get their attributes inside
     * the wrapper that serializeBody opens. The ByteBlock shape has no children, so it contributes
     * only the name.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Same indexing as serializeBody. Here every pass increments idx whether or not the item
        // is an Element, so the loop always ends at len1.
        int idx = 0;
        int len1 = _Field == null ? 0 : _Field.size();
        if(_Name != null)
        {
            // Unprefixed name attribute. The Unmarshaller reads it back into _Name in state 0 or
            // through states 1 and 2.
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
        }
        // These shape tests repeat the ones in serializeBody. Keeping them identical makes
        // attributes go only to the child whose body serializeBody actually writes.
        if(_LengthFieldSize != null && _Encoding != null && _ByteBlock == null && has_TypeByteCode)
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue == null && _IntegerValue == null && _HexBinaryValue != null)
            {
                if(_HexBinaryValue instanceof Element)
                    context.childAsAttributes((JAXBObject)_HexBinaryValue, "HexBinaryValue");
            } else
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue == null && _IntegerValue != null && _HexBinaryValue == null)
            {
                if(_IntegerValue instanceof Element)
                    context.childAsAttributes((JAXBObject)_IntegerValue, "IntegerValue");
            } else
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue != null && _IntegerValue == null && _HexBinaryValue == null)
            {
                if(_StringValue instanceof Element)
                    context.childAsAttributes((JAXBObject)_StringValue, "StringValue");
            } else
            if((_Field == null ? 0 : _Field.size()) >= 1 && _StringValue == null && _IntegerValue == null && _HexBinaryValue == null)
            {
                // Field items that are not Elements are skipped by the bare idx++ branch.
                while(idx != len1) 
                    if(_Field.get(idx) instanceof Element)
                        context.childAsAttributes((JAXBObject)_Field.get(idx++), "Field");
                    else
                        idx++;
            }
    }

    /**
     * Namespace-declaration counterpart of serializeAttributes. The name attribute has an empty
     * namespace, so only Element children are consulted, under the same shape tests.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len1 = _Field == null ? 0 : _Field.size();
        if(_LengthFieldSize != null && _Encoding != null && _ByteBlock == null && has_TypeByteCode)
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue == null && _IntegerValue == null && _HexBinaryValue != null)
            {
                if(_HexBinaryValue instanceof Element)
                    context.childAsURIs((JAXBObject)_HexBinaryValue, "HexBinaryValue");
            } else
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue == null && _IntegerValue != null && _HexBinaryValue == null)
            {
                if(_IntegerValue instanceof Element)
                    context.childAsURIs((JAXBObject)_IntegerValue, "IntegerValue");
            } else
            if((_Field == null ? 0 : _Field.size()) == 0 && _StringValue != null && _IntegerValue == null && _HexBinaryValue == null)
            {
                if(_StringValue instanceof Element)
                    context.childAsURIs((JAXBObject)_StringValue, "StringValue");
            } else
            if((_Field == null ? 0 : _Field.size()) >= 1 && _StringValue == null && _IntegerValue == null && _HexBinaryValue == null)
            {
                // Same walk as in serializeAttributes: Element items get childAsURIs, and every
                // other item only advances idx.
                while(idx != len1) 
                    if(_Field.get(idx) instanceof Element)
                        context.childAsURIs((JAXBObject)_Field.get(idx++), "Field");
                    else
                        idx++;
            }
    }

    /**
     * Returns the FieldType interface, not this implementation class.
     */
    public Class getPrimaryInterface()
    {
        return (net.rim.protocol.servicebookpusher.sbp10.FieldType.class);
    }

    /**
     * Deserializes the grammar on the first call and keeps it in the static schemaFragment, so
     * every instance and every later call reuses it. Each call still returns a new
     * REDocumentDeclaration that wraps the shared grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }


    /**
     * Leaves every field at its default: references are null and has_TypeByteCode is false. A new
     * object therefore matches neither serialization shape until it is filled.
     */
    public FieldTypeImpl()
    {
    }

    /**
     * Links this class to the JAXBVersion class of the same package.
     */
    public static final Class version = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;
    /**
     * Shared by all instances; it stays null until createRawValidator first runs.
     */
    private static Grammar schemaFragment;

    // SAX-driven state machine; each state is a position in the FieldType content model.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

            public Unmarshaller(UnmarshallingContext context)
            {
                super(context, "------------------------");
            }

            /**
             * Starts a handler at a given state. The other constructor runs first, then state is
             * overwritten.
             */
            protected Unmarshaller(UnmarshallingContext context, int startState)
            {
                this(context);
                state = startState;
            }

            /**
             * Returns the enclosing FieldTypeImpl, the object that every eatText method and every
             * child-handler assignment writes to.
             */
            public Object owner()
            {
                return (net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl.this);
            }

            /**
             * The main path runs as follows. State 0 settles the name attribute. State 3 branches
             * to ByteBlock (22) or Encoding (4). States 6 and 9 accept TypeByteCode and
             * LengthFieldSize. State 12 picks the value child. Any start tag the current state
             * does not accept falls through to the base class's enterElement.
             */
            public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException
            {
                // The loop lets a state change itself and handle the same event again through
                // continue; every other path returns.
                do
                {
                    int attIdx;
                    switch(state)
                    {
                    // Before the first child element, looks for a pending name attribute in the
                    // context and, if one is found, eats its text into _Name. Either way the state
                    // becomes 3 and the same start tag is handled again there. For example,
                    // <Encoding> arriving in state 0 ends in state 4.
                    case 0:
                        if((attIdx = context.getAttribute("", "name")) >= 0)
                        {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                        } else
                        {
                            state = 3;
                        }
                        continue;

                    case 3:
                        if("ByteBlock" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            // Pushes the element's attributes onto the context. leaveElement pops
                            // them when ByteBlock closes in state 23.
                            context.pushAttributes(__atts, true);
                            state = 22;
                            return;
                        }
                        if("Encoding" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            // These attributes are popped in leaveElement state 5 when Encoding
                            // closes.
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        break;

                    case 6:
                        if("TypeByteCode" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return;
                        }
                        break;

                    case 9:
                        if("LengthFieldSize" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return;
                        }
                        break;

                    // Picks the value child after LengthFieldSize. A matching branch hands the
                    // start tag to a new child handler of the named class, which returns to state
                    // 15 when done. The result is stored in the matching field or, for Field,
                    // appended to the list.
                    case 12:
                        if("HexBinaryValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            _HexBinaryValue = (HexBinaryValueImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueImpl.class, 15, ___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if("HexBinaryValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return;
                        }
                        if("IntegerValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            _IntegerValue = (IntegerValueImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueImpl.class, 15, ___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if("IntegerValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.pushAttributes(__atts, true);
                            state = 20;
                            return;
                        }
                        if("StringValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            _StringValue = (StringValueImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.StringValueImpl.class, 15, ___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if("StringValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.pushAttributes(__atts, true);
                            state = 18;
                            return;
                        }
                        if("Field" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            // Field children are appended, so repeated Field elements pile up in
                            // document order.
                            _getField().add((FieldImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl.class, 15, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        if("Field" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.pushAttributes(__atts, false);
                            state = 16;
                            return;
                        }
                        break;

                    // Waits for a size attribute. When it is present, the attribute is consumed
                    // and the same start tag is re-sent to whatever handler the context now
                    // reports as current, instead of being handled here. Without the attribute,
                    // the event falls to the base class.
                    case 13:
                        if((attIdx = context.getAttribute("", "size")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;

                    // Final state. Further Field elements keep appending, and any other start tag
                    // is handed back, with the event, to the parent handler.
                    case 15:
                        if("Field" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            _getField().add((FieldImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl.class, 15, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        if("Field" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.pushAttributes(__atts, false);
                            state = 16;
                            return;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;

                    // Inside a Field wrapper. A name attribute is consumed and the event replayed,
                    // as for size in state 13. A ByteBlock or Encoding start tag spawns a nested
                    // FieldTypeImpl that returns to state 17, so the nested field is read by this
                    // same state machine.
                    case 16:
                        if((attIdx = context.getAttribute("", "name")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if("ByteBlock" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            _getField().add((FieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl.class, 17, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        if("Encoding" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            _getField().add((FieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl.class, 17, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;

                    // Same consume-and-replay step as state 13, but for the nullTerminated
                    // attribute of StringValue.
                    case 18:
                        if((attIdx = context.getAttribute("", "nullTerminated")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;

                    // Same consume-and-replay step as state 13, for the size attribute of
                    // IntegerValue.
                    case 20:
                        if((attIdx = context.getAttribute("", "size")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                } while(true);
            }

            /**
             * Stores the name text unchanged, with no whitespace collapsing.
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
             * Each end tag closes the element opened in its paired state: 5 Encoding goes to 6, 8
             * TypeByteCode to 9, 11 LengthFieldSize to 12, and 14, 17, 19, 21 and 23 return to 15.
             * Each of these pops the attributes pushed on entry. An end tag in state 15 belongs to
             * the enclosing element, so control goes back to the parent.
             */
            public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                do
                {
                    int attIdx;
                    switch(state)
                    {
                    // State 0 can still be current at an end tag when no child event came first.
                    // The name attribute is settled the same way, and the end tag is then handled
                    // again in state 3, which passes it to the base class.
                    case 0:
                        if((attIdx = context.getAttribute("", "name")) >= 0)
                        {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                        } else
                        {
                            state = 3;
                        }
                        continue;

                    case 5:
                        // popAttributes balances the push made when Encoding opened in state 3.
                        if("Encoding" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;

                    case 8:
                        if("TypeByteCode" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;

                    case 11:
                        if("LengthFieldSize" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 12;
                            return;
                        }
                        break;

                    // Same consume-and-replay step as in enterElement state 13, applied to an end
                    // tag.
                    case 13:
                        if((attIdx = context.getAttribute("", "size")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 14:
                        // Reached after the HexBinaryValueTypeImpl child spawned in enterAttribute
                        // state 13 hands control back. The HexBinaryValue end tag closes the value
                        // and moves to the final state.
                        if("HexBinaryValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 15;
                            return;
                        }
                        break;

                    case 15:
                        // An end tag in the final state closes this object's own element, so the
                        // parent handler takes it.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;

                    case 16:
                        if((attIdx = context.getAttribute("", "name")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 17:
                        // Closes a Field wrapper opened in state 12 or 15. The nested
                        // FieldTypeImpl spawned in state 16 returns here.
                        if("Field" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 15;
                            return;
                        }
                        break;

                    case 18:
                        if((attIdx = context.getAttribute("", "nullTerminated")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 19:
                        // Closes StringValue after the StringValueTypeImpl child spawned in
                        // enterAttribute state 18 returns.
                        if("StringValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 15;
                            return;
                        }
                        break;

                    case 20:
                        if((attIdx = context.getAttribute("", "size")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 21:
                        // Closes IntegerValue after the IntegerValueTypeImpl child spawned in
                        // enterAttribute state 20 returns.
                        if("IntegerValue" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 15;
                            return;
                        }
                        break;

                    case 23:
                        // Closes ByteBlock after its text was decoded in state 22.
                        if("ByteBlock" == ___local && "http://www.blackberry.net" == ___uri)
                        {
                            context.popAttributes();
                            state = 15;
                            return;
                        }
                        break;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                } while(true);
            }

            /**
             * Handles attributes that arrive as separate events. In state 0, a name attribute
             * moves to state 1 so its text reaches eatText1, and any other attribute moves to
             * state 3 and is handled again. In states 13, 16, 18 and 20, the expected attribute
             * spawns the child handler for the value, with return states 14, 17, 19 and 21.
             */
            public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                do
                {
                    switch(state)
                    {
                    case 0:
                        if("name" == ___local && "" == ___uri)
                        {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;

                    case 13:
                        if("size" == ___local && "" == ___uri)
                        {
                            // The hex-binary child is created here, returning to state 14, where
                            // leaveElement waits for the HexBinaryValue end tag.
                            _HexBinaryValue = (HexBinaryValueTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueTypeImpl.class, 14, ___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 15:
                        // Any attribute seen in the final state belongs to the parent's element.
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;

                    case 16:
                        if("name" == ___local && "" == ___uri)
                        {
                            // A nested field that starts with its name attribute is spawned here,
                            // returning to state 17 for the Field end tag.
                            _getField().add((FieldTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl.class, 17, ___uri, ___local, ___qname));
                            return;
                        }
                        break;

                    case 18:
                        if("nullTerminated" == ___local && "" == ___uri)
                        {
                            // The string child is created on nullTerminated and returns to state
                            // 19.
                            _StringValue = (StringValueTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.servicebookpusher.sbp10.impl.StringValueTypeImpl.class, 19, ___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 20:
                        if("size" == ___local && "" == ___uri)
                        {
                            // The integer child is created on size and returns to state 21.
                            _IntegerValue = (IntegerValueTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueTypeImpl.class, 21, ___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
                } while(true);
            }

            /**
             * State 2 finishes a name attribute read through states 1 and 2 and moves on to 3.
             * States 13, 16, 18 and 20 use the same consume-and-replay step as the element events,
             * and state 15 hands the event to the parent.
             */
            public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                do
                {
                    int attIdx;
                    switch(state)
                    {
                    case 0:
                        if((attIdx = context.getAttribute("", "name")) >= 0)
                        {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                        } else
                        {
                            state = 3;
                        }
                        continue;

                    case 2:
                        if("name" == ___local && "" == ___uri)
                        {
                            state = 3;
                            return;
                        }
                        break;

                    case 13:
                        if((attIdx = context.getAttribute("", "size")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 15:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;

                    case 16:
                        if((attIdx = context.getAttribute("", "name")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 18:
                        if((attIdx = context.getAttribute("", "nullTerminated")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;

                    case 20:
                        if((attIdx = context.getAttribute("", "size")) >= 0)
                        {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                } while(true);
            }

            /**
             * Routes text by state to the matching eatText method, then moves to the state that
             * waits for the end tag: 1 to 2 for name, 4 to 5 for Encoding, 7 to 8 for
             * TypeByteCode, 10 to 11 for LengthFieldSize, and 22 to 23 for ByteBlock. Text in any
             * other state is dropped, including text in states 13, 16, 18 and 20 when the awaited
             * attribute is absent.
             */
            public void handleText(String value)
                throws SAXException
            {
                try
                {
                    do
                    {
                        int attIdx;
                        switch(state)
                        {
                        case 0:
                            if((attIdx = context.getAttribute("", "name")) >= 0)
                            {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                            } else
                            {
                                state = 3;
                            }
                            continue;

                        case 1:
                            eatText1(value);
                            state = 2;
                            return;

                        case 4:
                            eatText5(value);
                            state = 5;
                            return;

                        case 7:
                            eatText2(value);
                            state = 8;
                            return;

                        case 10:
                            eatText3(value);
                            state = 11;
                            return;

                        case 13:
                            if((attIdx = context.getAttribute("", "size")) >= 0)
                            {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;

                        // Text after all content has been read belongs to the parent element.
                        case 15:
                            revertToParentFromText(value);
                            return;

                        case 16:
                            if((attIdx = context.getAttribute("", "name")) >= 0)
                            {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;

                        case 18:
                            if((attIdx = context.getAttribute("", "nullTerminated")) >= 0)
                            {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;

                        case 20:
                            if((attIdx = context.getAttribute("", "size")) >= 0)
                            {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;

                        case 22:
                            eatText4(value);
                            state = 23;
                            return;
                        }
                        return;
                    } while(true);
                }
                catch(RuntimeException e)
                {
                    // A RuntimeException from any step is passed to handleUnexpectedTextException
                    // along with the offending text, instead of propagating out of handleText.
                    handleUnexpectedTextException(value, e);
                    return;
                }
            }

            /**
             * Collapses whitespace before parsing, so " 12 " becomes 12. A value outside the short
             * range, such as 40000, throws inside parseShort before either assignment runs.
             * _TypeByteCode and has_TypeByteCode then keep their earlier values, and the error
             * goes to handleParseConversionException.
             */
            private void eatText2(String value)
                throws SAXException
            {
                try
                {
                    _TypeByteCode = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
                    // The flag is raised only after the parse succeeds, so the triple shape cannot
                    // be chosen on a failed code.
                    has_TypeByteCode = true;
                }
                catch(Exception e)
                {
                    handleParseConversionException(e);
                }
            }

            /**
             * Keeps LengthFieldSize as raw text, surrounding whitespace included; serializeBody
             * writes it back unchanged.
             */
            private void eatText3(String value)
                throws SAXException
            {
                try
                {
                    _LengthFieldSize = value;
                }
                catch(Exception e)
                {
                    handleParseConversionException(e);
                }
            }

            /**
             * Collapses whitespace, then decodes hex pairs into bytes, so "0AFF" gives {0x0A,
             * 0xFF}. serializeBody writes the same bytes back through HexBinaryType.save.
             */
            private void eatText4(String value)
                throws SAXException
            {
                try
                {
                    _ByteBlock = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
                }
                catch(Exception e)
                {
                    handleParseConversionException(e);
                }
            }

            /**
             * Keeps Encoding as raw text, like LengthFieldSize; it is written back unchanged in
             * the triple shape.
             */
            private void eatText5(String value)
                throws SAXException
            {
                try
                {
                    _Encoding = value;
                }
                catch(Exception e)
                {
                    handleParseConversionException(e);
                }
            }


    }

}
