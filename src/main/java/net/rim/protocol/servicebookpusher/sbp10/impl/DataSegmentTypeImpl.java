/*
 * Holds one data segment (a required short type code, an optional name, and one kind of content: a
 * hex-binary value, an integer value, a string value or a list of fields) and converts it to and
 * from XML. Writing runs in three passes over the same object, serializeURIs, serializeAttributes
 * and serializeBody, and each pass picks the content kind by the same null and size tests so the
 * passes agree. Reading goes through the inner Unmarshaller, a state machine that receives
 * element, attribute and text events, stores what it parses straight into the enclosing object's
 * fields, and hands nested content to child handlers. The has_TypeByteCode flag links both
 * directions: the setter and the parser set it, and every serialization pass checks it.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import javax.xml.bind.Element;

import net.rim.protocol.servicebookpusher.sbp10.DataSegmentType;
import net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType;
import net.rim.protocol.servicebookpusher.sbp10.IntegerValueType;
import net.rim.protocol.servicebookpusher.sbp10.StringValueType;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

/**
 * Implements the data-segment interface plus the runtime contracts for unmarshalling, serializing
 * and validation; the inner Unmarshaller writes the protected fields below directly rather than
 * through the setters.
 */
public class DataSegmentTypeImpl implements DataSegmentType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * First content choice, set by setHexBinaryValue or by the parser; it is written only when the
     * field list is empty and the string and integer values are null.
     */
    protected HexBinaryValueType _HexBinaryValue;
    /**
     * List of field children, created on first use; code that adds goes through _getField() so the
     * list exists, while the serializers read the raw field and treat null as size zero.
     */
    protected ListImpl _Field;
    /**
     * Written as the unqualified name attribute only when non-null; no default is supplied.
     */
    protected String _Name;
    protected StringValueType _StringValue;
    protected IntegerValueType _IntegerValue;
    /**
     * Defaults to 0, so the has_TypeByteCode flag, not this value, tells whether a type code was
     * ever given.
     */
    protected short _TypeByteCode;
    /**
     * Set only by setTypeByteCode and by a successful parse in eatText2; nothing in this class
     * clears it.
     */
    protected boolean has_TypeByteCode;
    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances once createRawValidator has built it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (DataSegmentType.class);
    }
    
    public HexBinaryValueType getHexBinaryValue() {
        return _HexBinaryValue;
    }
    
    public void setHexBinaryValue(HexBinaryValueType value) {
        _HexBinaryValue = value;
    }
    
    /**
     * Creates the backing ArrayList on first use so getField() and the parser never see null; an
     * object that never had a field keeps _Field null until this runs.
     */
    protected ListImpl _getField() {
        if (_Field == null) {
            _Field = new ListImpl(new java.util.ArrayList());
        }
        return _Field;
    }
    
    /**
     * Returns the live list rather than a copy: adding to it moves serialization to the field
     * branch, which then also needs all three single values to be null.
     */
    public java.util.List getField() {
        return _getField();
    }
    
    /**
     * Returns 0 when no type code was set; this value alone cannot tell an unset code from an
     * explicit 0.
     */
    public short getTypeByteCode() {
        return _TypeByteCode;
    }
    
    /**
     * Also marks the type code as present, so an explicit 0 counts as set, unlike leaving it
     * untouched.
     */
    public void setTypeByteCode(short value) {
        _TypeByteCode = value;
        has_TypeByteCode = true;
    }
    
    public String getName() {
        return _Name;
    }
    
    public void setName(String value) {
        _Name = value;
    }
    
    public StringValueType getStringValue() {
        return _StringValue;
    }
    
    public void setStringValue(StringValueType value) {
        _StringValue = value;
    }
    
    public IntegerValueType getIntegerValue() {
        return _IntegerValue;
    }
    
    public void setIntegerValue(IntegerValueType value) {
        _IntegerValue = value;
    }
    
    /**
     * Each call makes a fresh Unmarshaller bound to this instance, so the values it parses are
     * stored here.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new DataSegmentTypeImpl.Unmarshaller(context);
    }
    
    /**
     * Writes the child content: always a TypeByteCode element first, then at most one content kind
     * chosen by the tests below. Example: fields empty, _StringValue set and the rest null gives
     * TypeByteCode followed by StringValue. If two kinds are set at once, such as both string and
     * integer, none of the tests match and only TypeByteCode is written.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx1 = 0;
        // Size snapshot taken before writing; the field loop below stops when idx1 reaches it.
        int len1 = (_Field == null) ? 0 : _Field.size();
        // A missing type code is reported but writing continues, so the default 0 is still
        // emitted.
        if (!has_TypeByteCode) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "TypeByteCode"));
        }
        // The TypeByteCode element is qualified with the segment namespace and has no attributes,
        // so namespace declarations and attributes are closed straight away.
        context.startElement("http://www.blackberry.net", "TypeByteCode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printShort gives the decimal text, so -5 becomes "-5"; a conversion failure goes to
            // the runtime helper instead of propagating.
            context.text(javax.xml.bind.DatatypeConverter.printShort(_TypeByteCode), "TypeByteCode");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Hex branch, taken whenever there are no fields and no string or integer value; because
        // of the inner null check, an object with no content at all writes nothing after
        // TypeByteCode.
        if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue == null))&&(_IntegerValue == null)) {
            if (_HexBinaryValue != null) {
                // A child that is itself an Element writes its own wrapper tag, so only its body
                // is requested; otherwise this code opens and closes the wrapper and asks the
                // child for namespace declarations, attributes and body in that order, because
                // declarations must close before attributes and attributes before content.
                if (_HexBinaryValue instanceof Element) {
                    context.childAsBody(((JAXBObject)_HexBinaryValue), "HexBinaryValue");
                } else {
                    context.startElement("http://www.blackberry.net", "HexBinaryValue");
                    context.childAsURIs(((JAXBObject)_HexBinaryValue), "HexBinaryValue");
                    context.endNamespaceDecls();
                    context.childAsAttributes(((JAXBObject)_HexBinaryValue), "HexBinaryValue");
                    context.endAttributes();
                    context.childAsBody(((JAXBObject)_HexBinaryValue), "HexBinaryValue");
                    context.endElement();
                }
            }
        } else {
            // Integer branch: the integer value is the only content that may be set.
            if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue == null))&&(_IntegerValue != null)&&(_HexBinaryValue == null)) {
                if (_IntegerValue!= null) {
                    if (_IntegerValue instanceof Element) {
                        context.childAsBody(((JAXBObject) _IntegerValue), "IntegerValue");
                    } else {
                        context.startElement("http://www.blackberry.net", "IntegerValue");
                        context.childAsURIs(((JAXBObject) _IntegerValue), "IntegerValue");
                        context.endNamespaceDecls();
                        context.childAsAttributes(((JAXBObject) _IntegerValue), "IntegerValue");
                        context.endAttributes();
                        context.childAsBody(((JAXBObject) _IntegerValue), "IntegerValue");
                        context.endElement();
                    }
                }
            } else {
                // String branch: the string value is the only content that may be set.
                if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue != null))&&(_IntegerValue == null)&&(_HexBinaryValue == null)) {
                    if (_StringValue!= null) {
                        if (_StringValue instanceof Element) {
                            context.childAsBody(((JAXBObject) _StringValue), "StringValue");
                        } else {
                            context.startElement("http://www.blackberry.net", "StringValue");
                            context.childAsURIs(((JAXBObject) _StringValue), "StringValue");
                            context.endNamespaceDecls();
                            context.childAsAttributes(((JAXBObject) _StringValue), "StringValue");
                            context.endAttributes();
                            context.childAsBody(((JAXBObject) _StringValue), "StringValue");
                            context.endElement();
                        }
                    }
                } else {
                    // Field branch: one or more fields and none of the three single values.
                    if (((((_Field == null)?0:_Field.size()) >= 1)&&(_StringValue == null))&&(_IntegerValue == null)&&(_HexBinaryValue == null)) {
                        // Visits each field once; every iteration advances idx1 by exactly one, so
                        // with len1 = 2 the loop runs twice.
                        while (idx1!= len1) {
                            if (_Field.get(idx1) instanceof Element) {
                                context.childAsBody(((JAXBObject) _Field.get(idx1++)), "Field");
                            } else {
                                context.startElement("http://www.blackberry.net", "Field");
                                // idx_0 and idx_1 are copies, so the URI and attribute calls read
                                // the same item without moving idx1; only the body call below
                                // advances it.
                                int idx_0 = idx1;
                                context.childAsURIs(((JAXBObject) _Field.get(idx_0++)), "Field");
                                context.endNamespaceDecls();
                                int idx_1 = idx1;
                                context.childAsAttributes(((JAXBObject) _Field.get(idx_1++)), "Field");
                                context.endAttributes();
                                context.childAsBody(((JAXBObject) _Field.get(idx1++)), "Field");
                                context.endElement();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Second pass: writes this element's own name attribute, then asks the Element children of the
     * chosen content for their attributes; non-Element children put their attributes on the
     * wrapper they get in serializeBody instead.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx1 = 0;
        int len1 = (_Field == null) ? 0 : _Field.size();
        // Same check as in serializeBody, so an unset type code is reported once by each pass that
        // runs.
        if (!has_TypeByteCode) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "TypeByteCode"));
        }
        // The name attribute is in the empty namespace and is left out when null.
        if (_Name!= null) {
            context.startAttribute("", "name");
            try {
                context.text(_Name, "Name");
            } catch (Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // These tests repeat those of serializeBody exactly, so this pass visits the same child
        // that the body pass writes.
        if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue == null))&&(_IntegerValue == null)) {
            if (_HexBinaryValue != null) {
                if (_HexBinaryValue instanceof Element) {
                    context.childAsAttributes(((JAXBObject)_HexBinaryValue), "HexBinaryValue");
                }
            }
        } else {
            if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue == null))&&(_IntegerValue != null)&&(_HexBinaryValue == null)) {
                if (_IntegerValue!= null) {
                    if (_IntegerValue instanceof Element) {
                        context.childAsAttributes(((JAXBObject) _IntegerValue), "IntegerValue");
                    }
                }
            } else {
                if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue != null))&&(_IntegerValue == null)&&(_HexBinaryValue == null)) {
                    if (_StringValue!= null) {
                        if (_StringValue instanceof Element) {
                            context.childAsAttributes(((JAXBObject) _StringValue), "StringValue");
                        }
                    }
                } else {
                    if (((((_Field == null)?0:_Field.size()) >= 1)&&(_StringValue == null))&&(_IntegerValue == null)&&(_HexBinaryValue == null)) {
                        // Non-Element fields are skipped with idx1 += 1 so the loop still ends at
                        // len1.
                        while (idx1!= len1) {
                            if (_Field.get(idx1) instanceof Element) {
                                context.childAsAttributes(((JAXBObject) _Field.get(idx1++)), "Field");
                            } else {
                                idx1 += 1;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * First pass: collects the namespace URIs of the Element children of the chosen content;
     * non-Element children give theirs inside the wrapper that serializeBody writes.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx1 = 0;
        int len1 = (_Field == null) ? 0 : _Field.size();
        if (!has_TypeByteCode) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "TypeByteCode"));
        }
        // Same branch tests as the other two passes; all three must change together when the
        // content rules change.
        if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue == null))&&(_IntegerValue == null)) {
            if (_HexBinaryValue != null) {
                if (_HexBinaryValue instanceof Element) {
                    context.childAsURIs(((JAXBObject)_HexBinaryValue), "HexBinaryValue");
                }
            }
        } else {
            if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue == null))&&(_IntegerValue != null)&&(_HexBinaryValue == null)) {
                if (_IntegerValue!= null) {
                    if (_IntegerValue instanceof Element) {
                        context.childAsURIs(((JAXBObject) _IntegerValue), "IntegerValue");
                    }
                }
            } else {
                if (((((_Field == null)?0:_Field.size()) == 0)&&(_StringValue != null))&&(_IntegerValue == null)&&(_HexBinaryValue == null)) {
                    if (_StringValue!= null) {
                        if (_StringValue instanceof Element) {
                            context.childAsURIs(((JAXBObject) _StringValue), "StringValue");
                        }
                    }
                } else {
                    if (((((_Field == null)?0:_Field.size()) >= 1)&&(_StringValue == null))&&(_IntegerValue == null)&&(_HexBinaryValue == null)) {
                        // One item per iteration whether or not it is an Element, so the loop ends
                        // after len1 steps.
                        while (idx1!= len1) {
                            if (_Field.get(idx1) instanceof Element) {
                                context.childAsURIs(((JAXBObject) _Field.get(idx1++)), "Field");
                            } else {
                                idx1 += 1;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the interface this class implements for the data segment type.
     */
    public java.lang.Class getPrimaryInterface() {
        return (DataSegmentType.class);
    }
    
    /**
     * Builds the schema grammar on the first call and keeps it in the static field; each call
     * still returns a new declaration wrapping that shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    // State machine that rebuilds a DataSegmentTypeImpl from SAX events.
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----------------");
        }
        
        /**
         * Runs the normal constructor first and then overrides state, so parsing begins at
         * startState rather than where the base constructor left it.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * Returns the enclosing object, where every parsed value is stored.
         */
        public Object owner() {
            return DataSegmentTypeImpl.this;
        }
        
        /**
         * Handles the start of a child element by state. State 3 accepts only TypeByteCode; state
         * 6 accepts HexBinaryValue, IntegerValue, StringValue or Field and hands it to a child
         * handler that returns to state 7; state 7 accepts further Field elements and otherwise
         * gives the event back to the parent. Unmatched cases go to the base handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // The loop lets a state change and then handle the same event again: continue
            // re-enters the switch, while each return and the final super call end it.
            while (true) {
                switch (state) {
                    // State 0 first moves any pending name attribute from the context into _Name,
                    // then switches to 3 and dispatches again. Example: a segment with name="a"
                    // whose first child is TypeByteCode sets _Name to "a", then handles
                    // TypeByteCode in state 3.
                    case  0:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        // Names are compared with ==, so this relies on the context passing
                        // interned strings for local names and URIs.
                        if (("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // Pushes the TypeByteCode attributes until the matching popAttributes
                            // in leaveElement state 5; state 4 then expects the element's text.
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        break;
                    case  6:
                        if (("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // The child handler gets 7 as its return state, so once this value
                            // ends only Field elements or the parent's next event are accepted.
                            _HexBinaryValue = ((net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueImpl) spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return;
                        }
                        if (("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _IntegerValue = ((net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueImpl) spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 14;
                            return;
                        }
                        if (("StringValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _StringValue = ((net.rim.protocol.servicebookpusher.sbp10.impl.StringValueImpl) spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.StringValueImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("StringValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 12;
                            return;
                        }
                        if (("Field" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // Each Field element creates a new child and appends it, so repeated
                            // fields build up in document order.
                            _getField().add(((net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl) spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("Field" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 8;
                            return;
                        }
                        break;
                    // State 7 is where this segment may end: more Field elements are appended, and
                    // any other event returns control to the parent handler with the same event.
                    case  7:
                        if (("Field" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _getField().add(((net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl) spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("Field" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 8;
                            return;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    // State 8 is inside a Field wrapper whose attributes were pushed: a pending
                    // name attribute is consumed and the event is replayed to the handler now
                    // current, while a ByteBlock or Encoding child creates a field-type child that
                    // returns to state 9.
                    case  8:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _getField().add(((net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl.class), 9, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("Encoding" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _getField().add(((net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl) spawnChildFromEnterElement((net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl.class), 9, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    // States 10, 12 and 14 wait for the size or nullTerminated attribute of a
                    // HexBinaryValue, StringValue or IntegerValue wrapper; once found, it is
                    // consumed and the event is replayed to the current handler.
                    case  10:
                        attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    case  12:
                        attIdx = context.getAttribute("", "nullTerminated");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    case  14:
                        attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }
        
        /**
         * Stores the name attribute text as given, without trimming or conversion.
         */
        private void eatText1(String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Handles element ends: state 5 closes TypeByteCode and moves to 6; states 9, 11, 13 and
         * 15 close a Field, HexBinaryValue, StringValue or IntegerValue wrapper, pop its
         * attributes and move to 7; state 7 hands the event to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // A segment with no children ends while still in state 0; this takes the name
                    // attribute and moves to 3, where the end event has no case and goes to the
                    // base handler because TypeByteCode was never seen.
                    case  0:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  5:
                        if (("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // Pairs with the pushAttributes done when TypeByteCode started.
                            context.popAttributes();
                            // A content element must follow; an end event arriving in state 6 has
                            // no case and goes to the base handler.
                            state = 6;
                            return;
                        }
                        break;
                    case  7:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  8:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  9:
                        if (("Field" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return;
                        }
                        break;
                    case  10:
                        attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  11:
                        if (("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return;
                        }
                        break;
                    case  12:
                        attIdx = context.getAttribute("", "nullTerminated");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  13:
                        if (("StringValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return;
                        }
                        break;
                    case  14:
                        attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  15:
                        if (("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Handles attribute starts: in state 0 a name attribute moves to 1 so its text can be
         * read; any other attribute moves to 3 and is dispatched again, where no case matches and
         * the base handler receives it.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case  7:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case  8:
                        if (("name" == ___local)&&("" == ___uri)) {
                            // A name attribute on a Field wrapper starts a field-type child that
                            // returns to state 9, which then expects the Field end.
                            _getField().add(((net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl.class), 9, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    case  10:
                        if (("size" == ___local)&&("" == ___uri)) {
                            // The size attribute starts the typed child for a HexBinaryValue; it
                            // returns to state 11, which waits for the HexBinaryValue end.
                            _HexBinaryValue = ((net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueTypeImpl.class), 11, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  12:
                        if (("nullTerminated" == ___local)&&("" == ___uri)) {
                            _StringValue = ((net.rim.protocol.servicebookpusher.sbp10.impl.StringValueTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.servicebookpusher.sbp10.impl.StringValueTypeImpl.class), 13, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  14:
                        if (("size" == ___local)&&("" == ___uri)) {
                            _IntegerValue = ((net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueTypeImpl.class), 15, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Handles attribute ends: state 2 finishes the name attribute and moves to 3, and states
         * 8, 10, 12 and 14 consume any pending attribute and replay the event to the current
         * handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2:
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case  7:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  8:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  10:
                        attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  12:
                        attIdx = context.getAttribute("", "nullTerminated");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  14:
                        attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Handles text by state: state 1 is the name attribute's value, state 4 is the
         * TypeByteCode text, and state 7 passes the text back to the parent. Text in states with
         * no case, such as whitespace between elements in states 3, 5 or 6, is ignored without
         * error.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0:
                            int attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1:
                            // Moves to 2 so the matching leaveAttribute can close the name
                            // attribute.
                            eatText1(value);
                            state = 2;
                            return;
                        case  4:
                            // Moves to 5, where the TypeByteCode end event is expected.
                            eatText2(value);
                            state = 5;
                            return;
                        case  7:
                            revertToParentFromText(value);
                            return;
                        case  8:
                            int attIdx1 = context.getAttribute("", "name");
                            if (attIdx1 >= 0) {
                                context.consumeAttribute(attIdx1);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            // With no pending name attribute the text is dropped.
                            return;
                        case  10:
                            int attIdx2 = context.getAttribute("", "size");
                            if (attIdx2 >= 0) {
                                context.consumeAttribute(attIdx2);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        case  12:
                            int attIdx3 = context.getAttribute("", "nullTerminated");
                            if (attIdx3 >= 0) {
                                context.consumeAttribute(attIdx3);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        case  14:
                            int attIdx4 = context.getAttribute("", "size");
                            if (attIdx4 >= 0) {
                                context.consumeAttribute(attIdx4);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                    }
                    return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        
        /**
         * Collapses whitespace, then parses a short, so "  12 " becomes 12. Text that does not
         * parse, such as "abc", goes to the parse-error hook and leaves has_TypeByteCode as it
         * was.
         */
        private void eatText2(String value)
            throws org.xml.sax.SAXException
        {
            try {
                _TypeByteCode = javax.xml.bind.DatatypeConverter.parseShort(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                // Reached only after the parse succeeds, because an exception on the line above
                // skips it.
                has_TypeByteCode = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
    
}
