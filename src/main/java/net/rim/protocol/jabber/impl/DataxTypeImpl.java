/*
 * Models a jabber:x:data form element holding a type attribute, a list of instruction strings, an
 * optional title, a list of fields, an optional reported block and a list of items. Serialization
 * runs in three passes that the XMLSerializer calls in turn: serializeURIs, then
 * serializeAttributes, then serializeBody. Each pass walks the children in the same order:
 * instructions, title, fields, reported, items. The inner Unmarshaller is a numbered-state machine
 * that takes SAX-style element, attribute and text events and fills the same protected fields. It
 * hands field, reported and item subtrees to spawned child handlers and resumes in a later state
 * once each child is done. The list fields start null and are created on first access, so the
 * serializers treat a null list as empty.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.DatareportedType;
import net.rim.protocol.jabber.DataxType;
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
 * Implementation object for DataxType. It carries both the data and the hooks the binding runtime
 * calls to marshal, unmarshal and validate it.
 */
public class DataxTypeImpl
    implements DataxType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String getType()
    {
        return _Type;
    }

    public void setType(String value)
    {
        _Type = value;
    }

    /**
     * Creates the ArrayList-backed list on first call and keeps it. After that, getItem and the
     * unmarshaller share one list instance, so items added through either are serialized.
     */
    protected ListImpl _getItem()
    {
        if(_Item == null)
            _Item = new ListImpl(new ArrayList());
        return _Item;
    }

    /**
     * Returns the live list rather than a copy, so it is never null. Callers add DataitemImpl or
     * DataitemTypeImpl objects to it.
     */
    public List getItem()
    {
        return _getItem();
    }

    /**
     * Null until set or unmarshalled; serializeBody writes no reported element while it is null.
     */
    public DatareportedType getReported()
    {
        return _Reported;
    }

    public void setReported(DatareportedType value)
    {
        _Reported = value;
    }

    /**
     * Same lazy creation as _getItem. The unmarshaller appends each instructions text here, in
     * document order.
     */
    protected ListImpl _getInstructions()
    {
        if(_Instructions == null)
            _Instructions = new ListImpl(new ArrayList());
        return _Instructions;
    }

    public List getInstructions()
    {
        return _getInstructions();
    }

    public String getTitle()
    {
        return _Title;
    }

    public void setTitle(String value)
    {
        _Title = value;
    }

    /**
     * Same lazy creation as _getItem. Both DatafieldImpl and DatafieldTypeImpl children are
     * appended here.
     */
    protected ListImpl _getField()
    {
        if(_Field == null)
            _Field = new ListImpl(new ArrayList());
        return _Field;
    }

    public List getField()
    {
        return _getField();
    }

    /**
     * Each call returns a fresh handler bound to this instance through the inner class, so the
     * events it receives write into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext unmarshallingcontext)
    {
        return new Unmarshaller(unmarshallingcontext);
    }

    /**
     * Writes the child elements in the fixed order instructions, title, fields, reported, items.
     * Every element is started, given namespace declarations and attributes, and then given text
     * or body, in the order the serializer requires.
     */
    public void serializeBody(XMLSerializer xmlserializer)
        throws SAXException
    {
        int itemIndex = 0;
        // The counts are read once, up front; a list that was never created counts as zero, and
        // reading the field avoids creating the list as a side effect.
        int itemCount = _Item != null ? _Item.size() : 0;
        int instructionIndex = 0;
        int instructionCount = _Instructions != null ? _Instructions.size() : 0;
        int fieldIndex = 0;
        int fieldCount = _Field != null ? _Field.size() : 0;
        // Each instruction string becomes its own instructions element in the jabber:x:data
        // namespace, with no attributes.
        while(instructionIndex != instructionCount)
        {
            xmlserializer.startElement("jabber:x:data", "instructions");
            int uriIndex = instructionIndex;
            try
            {
                uriIndex++;
            }
            catch(Exception _ex)
            {
                Util.handlePrintConversionException(this, _ex, xmlserializer);
            }
            xmlserializer.endNamespaceDecls();
            int attrIndex = instructionIndex;
            try
            {
                attrIndex++;
            }
            catch(Exception _ex)
            {
                Util.handlePrintConversionException(this, _ex, xmlserializer);
            }
            xmlserializer.endAttributes();
            try
            {
                // The index is incremented while the argument is evaluated, before get and the
                // String cast run. So even if the cast or the text conversion fails and is
                // reported, the loop still moves on; for example, two entries always give exactly
                // two passes.
                xmlserializer.text((String)_Instructions.get(instructionIndex++), "Instructions");
            }
            catch(Exception _ex)
            {
                Util.handlePrintConversionException(this, _ex, xmlserializer);
            }
            xmlserializer.endElement();
        }

        // Only a null title is skipped; an empty string still produces an empty title element.
        if(_Title != null)
        {
            xmlserializer.startElement("jabber:x:data", "title");
            xmlserializer.endNamespaceDecls();
            xmlserializer.endAttributes();
            try
            {
                xmlserializer.text(_Title, "Title");
            }
            catch(Exception _ex)
            {
                Util.handlePrintConversionException(this, _ex, xmlserializer);
            }
            xmlserializer.endElement();
        }
        // An entry that implements Element already knows its own tag, so only its body is
        // delegated. Any other entry is wrapped in a field element, and the child writes its URIs,
        // attributes and body inside that wrapper. An entry that is not a JAXBObject fails the
        // cast with a ClassCastException that this loop does not catch.
        do
        {
            if(fieldIndex == fieldCount)
                break;
            if(_Field.get(fieldIndex) instanceof Element)
            {
                xmlserializer.childAsBody((JAXBObject)_Field.get(fieldIndex++), "Field");
            } else
            {
                xmlserializer.startElement("jabber:x:data", "field");
                int uriIndex = fieldIndex;
                xmlserializer.childAsURIs((JAXBObject)_Field.get(uriIndex++), "Field");
                xmlserializer.endNamespaceDecls();
                int attrIndex = fieldIndex;
                xmlserializer.childAsAttributes((JAXBObject)_Field.get(attrIndex++), "Field");
                xmlserializer.endAttributes();
                xmlserializer.childAsBody((JAXBObject)_Field.get(fieldIndex++), "Field");
                xmlserializer.endElement();
            }
        } while(true);
        // Same rule as the field loop, applied to the single reported child.
        if(_Reported != null)
            if(_Reported instanceof Element)
            {
                xmlserializer.childAsBody((JAXBObject)_Reported, "Reported");
            } else
            {
                xmlserializer.startElement("jabber:x:data", "reported");
                xmlserializer.childAsURIs((JAXBObject)_Reported, "Reported");
                xmlserializer.endNamespaceDecls();
                xmlserializer.childAsAttributes((JAXBObject)_Reported, "Reported");
                xmlserializer.endAttributes();
                xmlserializer.childAsBody((JAXBObject)_Reported, "Reported");
                xmlserializer.endElement();
            }
        // Same rule as the field loop, applied to items. With one Element item and one plain
        // DataitemTypeImpl item, only the second gets an item wrapper written here.
        do
        {
            if(itemIndex == itemCount)
                break;
            if(_Item.get(itemIndex) instanceof Element)
            {
                xmlserializer.childAsBody((JAXBObject)_Item.get(itemIndex++), "Item");
            } else
            {
                xmlserializer.startElement("jabber:x:data", "item");
                int uriIndex = itemIndex;
                xmlserializer.childAsURIs((JAXBObject)_Item.get(uriIndex++), "Item");
                xmlserializer.endNamespaceDecls();
                int attrIndex = itemIndex;
                xmlserializer.childAsAttributes((JAXBObject)_Item.get(attrIndex++), "Item");
                xmlserializer.endAttributes();
                xmlserializer.childAsBody((JAXBObject)_Item.get(itemIndex++), "Item");
                xmlserializer.endElement();
            }
        } while(true);
    }

    /**
     * Writes this element's own type attribute. It then asks only the Element-implementing
     * children for attributes; the other children get theirs written inside their wrappers during
     * serializeBody.
     */
    public void serializeAttributes(XMLSerializer xmlserializer)
        throws SAXException
    {
        int itemIndex = 0;
        int itemCount = _Item != null ? _Item.size() : 0;
        int instructionIndex = 0;
        int instructionCount = _Instructions != null ? _Instructions.size() : 0;
        int fieldIndex = 0;
        int fieldCount = _Field != null ? _Field.size() : 0;
        // The type attribute is unqualified, so it uses the empty namespace, matching the
        // empty-namespace lookups in the unmarshaller.
        xmlserializer.startAttribute("", "type");
        try
        {
            xmlserializer.text(_Type, "Type");
        }
        catch(Exception _ex)
        {
            Util.handlePrintConversionException(this, _ex, xmlserializer);
        }
        xmlserializer.endAttribute();
        while(instructionIndex != instructionCount)
            try
            {
                instructionIndex++;
            }
            catch(Exception _ex)
            {
                Util.handlePrintConversionException(this, _ex, xmlserializer);
            }

        // Non-Element fields are skipped here only to move the index forward; their attributes
        // come later.
        do
        {
            if(fieldIndex == fieldCount)
                break;
            if(_Field.get(fieldIndex) instanceof Element)
            {
                xmlserializer.childAsAttributes((JAXBObject)_Field.get(fieldIndex++), "Field");
            } else
            {
                fieldIndex++;
            }
        } while(true);
        // Reported is queried only when it is present and implements Element, mirroring the field
        // loop.
        if(_Reported != null && _Reported instanceof Element)
        {
            xmlserializer.childAsAttributes((JAXBObject)_Reported, "Reported");
        }
        do
        {
            if(itemIndex == itemCount)
                break;
            if(_Item.get(itemIndex) instanceof Element)
            {
                xmlserializer.childAsAttributes((JAXBObject)_Item.get(itemIndex++), "Item");
            } else
            {
                itemIndex++;
            }
        } while(true);
    }

    /**
     * Mirrors serializeAttributes for namespace declarations. This element declares none of its
     * own; Element-implementing children are asked for theirs, and wrapped children declare theirs
     * in serializeBody.
     */
    public void serializeURIs(XMLSerializer xmlserializer)
        throws SAXException
    {
        int itemIndex = 0;
        int itemCount = _Item != null ? _Item.size() : 0;
        int instructionIndex = 0;
        int instructionCount = _Instructions != null ? _Instructions.size() : 0;
        int fieldIndex = 0;
        int fieldCount = _Field != null ? _Field.size() : 0;
        while(instructionIndex != instructionCount)
            try
            {
                instructionIndex++;
            }
            catch(Exception _ex)
            {
                Util.handlePrintConversionException(this, _ex, xmlserializer);
            }

        // Skips non-Element fields the same way the attribute pass does, so both passes see the
        // children in the same order.
        do
        {
            if(fieldIndex == fieldCount)
                break;
            if(_Field.get(fieldIndex) instanceof Element)
            {
                xmlserializer.childAsURIs((JAXBObject)_Field.get(fieldIndex++), "Field");
            } else
            {
                fieldIndex++;
            }
        } while(true);
        if(_Reported != null && _Reported instanceof Element)
        {
            xmlserializer.childAsURIs((JAXBObject)_Reported, "Reported");
        }
        do
        {
            if(itemIndex == itemCount)
                break;
            if(_Item.get(itemIndex) instanceof Element)
            {
                xmlserializer.childAsURIs((JAXBObject)_Item.get(itemIndex++), "Item");
            } else
            {
                itemIndex++;
            }
        } while(true);
    }

    /**
     * Reports DataxType as the interface this class implements for the binding runtime.
     */
    public Class getPrimaryInterface()
    {
        return DataxType.class;
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return DataxType.class;
    }

    /**
     * The schema grammar is deserialized on the first call and cached in the static field. Each
     * later call wraps the cached grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Type attribute value. The unmarshaller stores it whitespace-collapsed, so "  a   b " is held
     * as "a b".
     */
    protected String _Type;
    /**
     * Item children in document order; null until first accessed.
     */
    protected ListImpl _Item;
    /**
     * Either a DatareportedImpl or a DatareportedTypeImpl, depending on which unmarshalling branch
     * created it.
     */
    protected DatareportedType _Reported;
    /**
     * Instruction texts stored exactly as received, with no whitespace processing.
     */
    protected ListImpl _Instructions;
    /**
     * Title text stored exactly as received, with no whitespace processing.
     */
    protected String _Title;
    /**
     * Field children in document order; null until first accessed.
     */
    protected ListImpl _Field;
    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Shared by all instances, and filled lazily by createRawValidator.
     */
    private static Grammar schemaFragment;

    // State machine that fills this object from SAX events.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled is the enclosing DataxTypeImpl instance.
         */
        public Object owner()
        {
            return DataxTypeImpl.this;
        }

        /**
         * Each case either consumes the event and returns, or moves to a later state and loops to
         * re-dispatch the same event. Unmatched events fall through to the base class. All name
         * tests use ==, so they match only when uri and local are the very same string instances
         * as the literals, which requires interned names.
         */
        public void enterElement(String uri, String local, String qname, Attributes attributes)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                default:
                    break;

                // State 0 means nothing has been read yet. The required type attribute is pulled
                // from the context's attribute set before any child element is handled. After that
                // the machine moves to state 3, and the same element event is tried again.
                case 0: // '\0'
                    int typeAttr = context.getAttribute("", "type");
                    if(typeAttr >= 0)
                    {
                        eatText1(context.eatAttribute(typeAttr));
                        state = 3;
                        continue;
                    }
                    break;

                // State 3 comes right after the type attribute. An instructions element pushes its
                // attributes and waits in state 4 for its text. Anything else moves on to state 6.
                case 3: // '\003'
                    if("instructions" != local || "jabber:x:data" != uri)
                    {
                        state = 6;
                        continue;
                    }
                    context.pushAttributes(attributes, true);
                    state = 4;
                    return;

                // State 6 allows more instructions elements or one title element. A title element
                // waits in state 7 for its text. Any other element moves on to the field section
                // in state 9.
                case 6: // '\006'
                    if("instructions" == local && "jabber:x:data" == uri)
                    {
                        context.pushAttributes(attributes, true);
                        state = 4;
                        return;
                    }
                    if("title" == local && "jabber:x:data" == uri)
                    {
                        context.pushAttributes(attributes, true);
                        state = 7;
                        return;
                    }
                    state = 9;
                    continue;

                // A field element is handed to a new DatafieldImpl handler, which receives this
                // same event. Once that child finishes, this handler resumes in state 12, so any
                // later field is matched there.
                case 9: // '\t'
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        _getField().add((DatafieldImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldImpl.class, 12, uri, local, qname, attributes));
                        return;
                    }
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        context.pushAttributes(attributes, false);
                        state = 10;
                        return;
                    }
                    state = 12;
                    continue;

                // State 10 consumes a field's label, type and var attributes one at a time,
                // passing the event on to the current handler after each. Any other event spawns a
                // DatafieldTypeImpl child that resumes this handler in state 11.
                case 10: // '\n'
                    int labelAttr = context.getAttribute("", "label");
                    if(labelAttr >= 0)
                    {
                        context.consumeAttribute(labelAttr);
                        context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                        return;
                    }
                    int fieldTypeAttr = context.getAttribute("", "type");
                    if(fieldTypeAttr >= 0)
                    {
                        context.consumeAttribute(fieldTypeAttr);
                        context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                        return;
                    }
                    int varAttr = context.getAttribute("", "var");
                    if(varAttr >= 0)
                    {
                        context.consumeAttribute(varAttr);
                        context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                        return;
                    }
                    if("desc" == local && "jabber:x:data" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname, attributes));
                        return;
                    }
                    if("required" == local && "jabber:x:data" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname, attributes));
                        return;
                    }
                    if("value" == local && "jabber:x:data" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname, attributes));
                        return;
                    }
                    if("option" == local && "jabber:x:data" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname, attributes));
                        return;
                    }
                    if("option" == local && "jabber:x:data" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname, attributes));
                        return;
                    }
                    _getField().add((DatafieldTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname, attributes));
                    return;

                // State 12 accepts further field elements, then a single reported element. A
                // reported element is handed to a DatareportedImpl child that resumes here in
                // state 15. Any other element moves on to the items section.
                case 12: // '\f'
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        _getField().add((DatafieldImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatafieldImpl.class, 12, uri, local, qname, attributes));
                        return;
                    }
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        context.pushAttributes(attributes, false);
                        state = 10;
                        return;
                    }
                    if("reported" == local && "jabber:x:data" == uri)
                    {
                        _Reported = (DatareportedImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatareportedImpl.class, 15, uri, local, qname, attributes);
                        return;
                    }
                    if("reported" == local && "jabber:x:data" == uri)
                    {
                        context.pushAttributes(attributes, false);
                        state = 13;
                        return;
                    }
                    state = 15;
                    continue;

                // State 13 handles content of the reported type: a field element creates a
                // DatareportedTypeImpl child that resumes in state 14.
                case 13: // '\r'
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        _Reported = (DatareportedTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatareportedTypeImpl.class, 14, uri, local, qname, attributes);
                        return;
                    }
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        _Reported = (DatareportedTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DatareportedTypeImpl.class, 14, uri, local, qname, attributes);
                        return;
                    }
                    break;

                // State 15 opens the item section. A DataitemImpl child resumes in state 18, where
                // more items are accepted.
                case 15: // '\017'
                    if("item" == local && "jabber:x:data" == uri)
                    {
                        _getItem().add((DataitemImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DataitemImpl.class, 18, uri, local, qname, attributes));
                        return;
                    }
                    if("item" == local && "jabber:x:data" == uri)
                    {
                        context.pushAttributes(attributes, false);
                        state = 16;
                        return;
                    }
                    state = 18;
                    continue;

                // State 16 handles content of the item type: a field element creates a
                // DataitemTypeImpl child that resumes in state 17.
                case 16: // '\020'
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        _getItem().add((DataitemTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DataitemTypeImpl.class, 17, uri, local, qname, attributes));
                        return;
                    }
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        _getItem().add((DataitemTypeImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DataitemTypeImpl.class, 17, uri, local, qname, attributes));
                        return;
                    }
                    break;

                // State 18 is the last state. Further item elements are still accepted; any other
                // element belongs to the parent, so control returns there with this event.
                case 18: // '\022'
                    if("item" == local && "jabber:x:data" == uri)
                    {
                        _getItem().add((DataitemImpl)spawnChildFromEnterElement(net.rim.protocol.jabber.impl.DataitemImpl.class, 18, uri, local, qname, attributes));
                        return;
                    }
                    if("item" == local && "jabber:x:data" == uri)
                    {
                        context.pushAttributes(attributes, false);
                        state = 16;
                        return;
                    }
                    revertToParentFromEnterElement(uri, local, qname, attributes);
                    return;
                }
                // Reached only when no case consumed the event, such as a child element in state 0
                // while the type attribute is absent.
                super.enterElement(uri, local, qname, attributes);
                return;
            } while(true);
        }

        /**
         * End-of-element events close the text-bearing children (states 5, 8, 11, 14, 17) or step
         * through the optional sections to state 18. In state 18, the event passes back to the
         * parent.
         */
        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                default:
                    break;

                // Handles an empty element such as <x type="form"/>. The end tag arrives in state
                // 0, the type is consumed, and the event then cascades through states 3, 6, 9, 12
                // and 15 to 18, where control returns to the parent.
                case 0: // '\0'
                    int typeAttr = context.getAttribute("", "type");
                    if(typeAttr >= 0)
                    {
                        eatText1(context.eatAttribute(typeAttr));
                        state = 3;
                        continue;
                    }
                    break;

                // States 3, 6, 9, 12 and 15 are passed without consuming the end tag, because
                // every later section is optional.
                case 3: // '\003'
                    state = 6;
                    continue;

                // State 5 is reached after an instruction's text. Only the matching end tag pops
                // the attributes pushed on entry; then more instructions or a title may follow.
                case 5: // '\005'
                    if("instructions" == local && "jabber:x:data" == uri)
                    {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                case 6: // '\006'
                    state = 9;
                    continue;

                // State 8 is reached after the title text; the title end tag pops its attributes
                // and opens the field section.
                case 8: // '\b'
                    if("title" == local && "jabber:x:data" == uri)
                    {
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                    break;

                case 9: // '\t'
                    state = 12;
                    continue;

                // State 11 is reached after a field child built through state 10; the field end
                // tag pops the attributes pushed there.
                case 11: // '\013'
                    if("field" == local && "jabber:x:data" == uri)
                    {
                        context.popAttributes();
                        state = 12;
                        return;
                    }
                    break;

                case 12: // '\f'
                    state = 15;
                    continue;

                case 14: // '\016'
                    if("reported" == local && "jabber:x:data" == uri)
                    {
                        context.popAttributes();
                        state = 15;
                        return;
                    }
                    break;

                case 15: // '\017'
                    state = 18;
                    continue;

                case 17: // '\021'
                    if("item" == local && "jabber:x:data" == uri)
                    {
                        context.popAttributes();
                        state = 18;
                        return;
                    }
                    break;

                // Any end tag in state 18 belongs to the enclosing element, so control passes back
                // to the parent.
                case 18: // '\022'
                    revertToParentFromLeaveElement(uri, local, qname);
                    return;

                case 10: // '\n'
                    int labelAttr = context.getAttribute("", "label");
                    if(labelAttr >= 0)
                    {
                        context.consumeAttribute(labelAttr);
                        context.getCurrentHandler().leaveElement(uri, local, qname);
                        return;
                    }
                    int fieldTypeAttr = context.getAttribute("", "type");
                    if(fieldTypeAttr >= 0)
                    {
                        context.consumeAttribute(fieldTypeAttr);
                        context.getCurrentHandler().leaveElement(uri, local, qname);
                        return;
                    }
                    int varAttr = context.getAttribute("", "var");
                    if(varAttr >= 0)
                    {
                        context.consumeAttribute(varAttr);
                        context.getCurrentHandler().leaveElement(uri, local, qname);
                        return;
                    }
                    _getField().add((DatafieldTypeImpl)spawnChildFromLeaveElement(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname));
                    return;
                }
                super.leaveElement(uri, local, qname);
                return;
            } while(true);
        }

        /**
         * An attribute event in state 0 can only be the type attribute. Later sections are skipped
         * through until state 18, where the event goes back to the parent.
         */
        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                default:
                    break;

                // Waits in state 1 for the attribute's text, which handleText then stores.
                case 0: // '\0'
                    if("type" == local && "" == uri)
                    {
                        state = 1;
                        return;
                    }
                    break;

                case 12: // '\f'
                    state = 15;
                    continue;

                case 15: // '\017'
                    state = 18;
                    continue;

                // In state 10, each attribute event for a field spawns a DatafieldTypeImpl child
                // that resumes in state 11.
                case 10: // '\n'
                    if("label" == local && "" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname));
                        return;
                    }
                    if("type" == local && "" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname));
                        return;
                    }
                    if("var" == local && "" == uri)
                    {
                        _getField().add((DatafieldTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname));
                        return;
                    }
                    _getField().add((DatafieldTypeImpl)spawnChildFromEnterAttribute(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname));
                    return;

                case 3: // '\003'
                    state = 6;
                    continue;

                case 9: // '\t'
                    state = 12;
                    continue;

                case 18: // '\022'
                    revertToParentFromEnterAttribute(uri, local, qname);
                    return;

                case 6: // '\006'
                    state = 9;
                    continue;
                }
                super.enterAttribute(uri, local, qname);
                return;
            } while(true);
        }

        /**
         * Closing the type attribute in state 2 moves to state 3, where instructions may follow.
         * In state 0, an attribute still in the context is consumed first, as in the other
         * handlers.
         */
        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                default:
                    break;

                case 18: // '\022'
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return;

                case 0: // '\0'
                    int typeAttr = context.getAttribute("", "type");
                    if(typeAttr >= 0)
                    {
                        eatText1(context.eatAttribute(typeAttr));
                        state = 3;
                        continue;
                    }
                    break;

                case 12: // '\f'
                    state = 15;
                    continue;

                case 15: // '\017'
                    state = 18;
                    continue;

                // State 2 is reached after the type attribute's text has been stored; only the end
                // of that same attribute is accepted.
                case 2: // '\002'
                    if("type" == local && "" == uri)
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 10: // '\n'
                    int labelAttr = context.getAttribute("", "label");
                    if(labelAttr >= 0)
                    {
                        context.consumeAttribute(labelAttr);
                        context.getCurrentHandler().leaveAttribute(uri, local, qname);
                        return;
                    }
                    int fieldTypeAttr = context.getAttribute("", "type");
                    if(fieldTypeAttr >= 0)
                    {
                        context.consumeAttribute(fieldTypeAttr);
                        context.getCurrentHandler().leaveAttribute(uri, local, qname);
                        return;
                    }
                    int varAttr = context.getAttribute("", "var");
                    if(varAttr >= 0)
                    {
                        context.consumeAttribute(varAttr);
                        context.getCurrentHandler().leaveAttribute(uri, local, qname);
                        return;
                    }
                    _getField().add((DatafieldTypeImpl)spawnChildFromLeaveAttribute(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, uri, local, qname));
                    return;

                case 3: // '\003'
                    state = 6;
                    continue;

                case 9: // '\t'
                    state = 12;
                    continue;

                case 6: // '\006'
                    state = 9;
                    continue;
                }
                super.leaveAttribute(uri, local, qname);
                return;
            } while(true);
        }

        /**
         * Text is stored only in the states that wait for a value: 1 for type, 4 for instructions
         * and 7 for title. Any RuntimeException during this is handed to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                do
                {
                    switch(state)
                    {
                    // Text in any state without a case, such as whitespace between child elements
                    // in states 5, 8, 11, 14 or 17, is dropped without error.
                    default:
                        return;

                    // Text of the type attribute; the next expected event is the end of that
                    // attribute, in state 2.
                    case 1: // '\001'
                        eatText1(value);
                        state = 2;
                        return;

                    case 0: // '\0'
                        int typeAttr = context.getAttribute("", "type");
                        if(typeAttr >= 0)
                        {
                            eatText1(context.eatAttribute(typeAttr));
                            state = 3;
                            continue;
                        }
                        return;

                    case 12: // '\f'
                        state = 15;
                        continue;

                    case 15: // '\017'
                        state = 18;
                        continue;

                    // One instructions text is appended per element; state 5 then waits for the
                    // end tag.
                    case 4: // '\004'
                        eatText2(value);
                        state = 5;
                        return;

                    case 10: // '\n'
                        int labelAttr = context.getAttribute("", "label");
                        if(labelAttr >= 0)
                        {
                            context.consumeAttribute(labelAttr);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        int fieldTypeAttr = context.getAttribute("", "type");
                        if(fieldTypeAttr >= 0)
                        {
                            context.consumeAttribute(fieldTypeAttr);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        int varAttr = context.getAttribute("", "var");
                        if(varAttr >= 0)
                        {
                            context.consumeAttribute(varAttr);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        _getField().add((DatafieldTypeImpl)spawnChildFromText(net.rim.protocol.jabber.impl.DatafieldTypeImpl.class, 11, value));
                        return;

                    // Text in state 18 lies outside this element's content, so it goes back to the
                    // parent.
                    case 18: // '\022'
                        revertToParentFromText(value);
                        return;

                    case 6: // '\006'
                        state = 9;
                        continue;

                    case 3: // '\003'
                        state = 6;
                        continue;

                    // Title text overwrites any earlier value; state 8 then waits for the end tag.
                    case 7: // '\007'
                        eatText3(value);
                        state = 8;
                        return;

                    case 9: // '\t'
                        state = 12;
                        continue;
                    }
                } while(true);
            }
            catch(RuntimeException runtimeexception)
            {
                // Runtime failures while handling text are reported with the offending text value
                // rather than propagating unchanged.
                handleUnexpectedTextException(value, runtimeexception);
            }
        }

        /**
         * Stores the type attribute value. Both the attribute-event path in handleText and the
         * direct attribute lookup in state 0 use this method.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                // Collapsing trims the ends and reduces each inner run of whitespace to one space,
                // so "\n form \n" becomes "form".
                _Type = WhiteSpaceProcessor.collapse(value);
            }
            catch(Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        /**
         * Called once per instructions element, so three such elements give a three-entry list in
         * document order.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try
            {
                // Uses the lazy accessor, so the first instruction creates the list.
                _getInstructions().add(value);
            }
            catch(Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        /**
         * Stores the title text with no whitespace processing, unlike the type attribute.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try
            {
                // The title is kept exactly as received, so leading and trailing whitespace
                // survive.
                _Title = value;
            }
            catch(Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        /**
         * Lets a handler begin in a given state instead of the default one. The base-class
         * constructor runs first, and then the state is overwritten.
         */
        protected Unmarshaller(UnmarshallingContext unmarshallingcontext, int initialState)
        {
            this(unmarshallingcontext);
            state = initialState;
        }

        /**
         * Used by createUnmarshaller. The state machine then waits in its initial state for the
         * type attribute.
         */
        public Unmarshaller(UnmarshallingContext unmarshallingcontext)
        {
            super(unmarshallingcontext, "-------------------");
        }
    }


}
