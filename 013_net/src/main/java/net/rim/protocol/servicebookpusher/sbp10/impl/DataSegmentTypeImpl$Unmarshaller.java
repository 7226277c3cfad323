package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshals a DataSegment element into its DataSegmentTypeImpl as a state machine driven by
 * SAX-style events. The state numbers tie the handlers together, so a change to any transition
 * must be matched in all five event methods.
 */
public class DataSegmentTypeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled. It is returned by owner() and written field by field as events
     * arrive.
     */
    private final DataSegmentTypeImpl dataSegment;
    
    public DataSegmentTypeImpl$Unmarshaller(final DataSegmentTypeImpl dataSegment, 
                                       final UnmarshallingContext unmarshallingContext) {
        // The string passed here is handed to the base class unchanged.
        super(unmarshallingContext, "----------------");
        this.dataSegment = dataSegment;
    }
    
    /**
     * Starts the machine at state n instead of 0, so parsing can resume partway through the
     * segment.
     */
    protected DataSegmentTypeImpl$Unmarshaller(final DataSegmentTypeImpl dataSegment, final UnmarshallingContext unmarshallingContext, final int n) {
        this(dataSegment, unmarshallingContext);
        this.state = n;
    }
    
    @Override
    public Object owner() {
        return this.dataSegment;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        // The loop lets a state hand the same event to the next state with continue, so the event
        // is not dropped while the state advances.
        while (true) {
            switch (this.state) {
                // State 0 takes the optional name attribute from the pending attribute stack. It
                // always moves to state 3, whether or not the attribute was there.
                case 0: {
                    final int attribute = this.context.getAttribute("", "name");
                    if (attribute >= 0) {
                        this.setName(this.context.eatAttribute(attribute));
                        this.state = 3;
                        continue;
                    }
                    this.state = 3;
                    continue;
                }
                case 3: {
                    // Names are compared with ==, so this matches only when the parser passes the
                    // same interned String instances as these literals. An equal but separate
                    // String would fall through to the base class.
                    if ("TypeByteCode" == s2 && "http://www.blackberry.net" == s) {
                        // This push must be balanced by the pop in leaveElement state 5 when
                        // TypeByteCode ends. Otherwise the attribute stack stays out of step for
                        // every later element.
                        this.context.pushAttributes(attributes, true);
                        this.state = 4;
                        return;
                    }
                    break;
                }
                // State 6 follows TypeByteCode. Each value element gets its own child handler,
                // which returns control in state 7, and a later element of the same kind
                // overwrites the earlier field.
                case 6: {
                    if ("HexBinaryValue" == s2 && "http://www.blackberry.net" == s) {
                        this.dataSegment.hexBinaryValue = (HexBinaryValueImpl) this.createChild(HexBinaryValueImpl.class, 7, s, s2, s3, attributes);
                        return;
                    }
                    if ("HexBinaryValue" == s2 && "http://www.blackberry.net" == s) {
                        this.context.pushAttributes(attributes, true);
                        this.state = 10;
                        return;
                    }
                    if ("IntegerValue" == s2 && "http://www.blackberry.net" == s) {
                        this.dataSegment.integerValue = (IntegerValueImpl) this.createChild(IntegerValueImpl.class, 7, s, s2, s3, attributes);
                        return;
                    }
                    if ("IntegerValue" == s2 && "http://www.blackberry.net" == s) {
                        this.context.pushAttributes(attributes, true);
                        this.state = 14;
                        return;
                    }
                    if ("StringValue" == s2 && "http://www.blackberry.net" == s) {
                        this.dataSegment.stringValue = (StringValueImpl) this.createChild(StringValueImpl.class, 7, s, s2, s3, attributes);
                        return;
                    }
                    if ("StringValue" == s2 && "http://www.blackberry.net" == s) {
                        this.context.pushAttributes(attributes, true);
                        this.state = 12;
                        return;
                    }
                    if ("Field" == s2 && "http://www.blackberry.net" == s) {
                        // Fields accumulate in order of appearance, so repeats are kept rather
                        // than replaced.
                        this.dataSegment.getFields().add((FieldImpl) this.createChild(FieldImpl.class, 7, s, s2, s3, attributes));
                        return;
                    }
                    if ("Field" == s2 && "http://www.blackberry.net" == s) {
                        this.context.pushAttributes(attributes, false);
                        this.state = 8;
                        return;
                    }
                    break;
                }
                // From state 7 only further Field elements are taken into the segment. Any other
                // element is passed to the unknown-element handling instead of failing here.
                case 7: {
                    if ("Field" == s2 && "http://www.blackberry.net" == s) {
                        this.dataSegment.getFields().add((FieldImpl) this.createChild(FieldImpl.class, 7, s, s2, s3, attributes));
                        return;
                    }
                    if ("Field" == s2 && "http://www.blackberry.net" == s) {
                        this.context.pushAttributes(attributes, false);
                        this.state = 8;
                        return;
                    }
                    this.enterUnknownElement(s, s2, s3, attributes);
                    return;
                }
                // States 8, 10, 12 and 14 wait for one attribute. If it is still pending, it is
                // consumed first and the same event is then forwarded to the current handler. This
                // keeps the attribute from being skipped.
                case 8: {
                    final int attribute = this.context.getAttribute("", "name");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().enterElement(s, s2, s3, attributes);
                        return;
                    }
                    if ("ByteBlock" == s2 && "http://www.blackberry.net" == s) {
                        this.dataSegment.getFields().add((FieldTypeImpl) this.createChild(FieldTypeImpl.class, 9, s, s2, s3, attributes));
                        return;
                    }
                    if ("Encoding" == s2 && "http://www.blackberry.net" == s) {
                        this.dataSegment.getFields().add((FieldTypeImpl) this.createChild(FieldTypeImpl.class, 9, s, s2, s3, attributes));
                        return;
                    }
                    break;
                }
                case 10: {
                    final int attribute = this.context.getAttribute("", "size");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().enterElement(s, s2, s3, attributes);
                        return;
                    }
                    break;
                }
                case 12: {
                    final int attribute = this.context.getAttribute("", "nullTerminated");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().enterElement(s, s2, s3, attributes);
                        return;
                    }
                    break;
                }
                case 14: {
                    final int attribute = this.context.getAttribute("", "size");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().enterElement(s, s2, s3, attributes);
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            // Events that no state accepted are left to the base class.
            super.enterElement(s, s2, s3, attributes);
            return;
        }
    }
    
    /**
     * Errors raised while storing the name are routed to handleError instead of escaping from the
     * event method.
     */
    private void setName(final String name) throws SAXException {
        try {
            this.dataSegment.name = name;
        }
        catch (Exception ex) {
            this.handleError(ex);
        }
    }
    
    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        // Same re-dispatch loop as enterElement. State 0 must advance to 3 before an end tag can
        // be matched.
        while (true) {
            switch (this.state) {
                case 0: {
                    final int attribute = this.context.getAttribute("", "name");
                    if (attribute >= 0) {
                        this.setName(this.context.eatAttribute(attribute));
                        this.state = 3;
                        continue;
                    }
                    this.state = 3;
                    continue;
                }
                // Ending TypeByteCode pops the attributes pushed in enterElement state 3. The
                // machine then moves to state 6, where value elements may follow.
                case 5: {
                    if ("TypeByteCode" == s2 && "http://www.blackberry.net" == s) {
                        this.context.popAttributes();
                        this.state = 6;
                        return;
                    }
                    break;
                }
                // In state 7 every end tag goes to the unknown-element handling, to match how
                // start tags are treated there.
                case 7: {
                    this.leaveUnknownElement(s, s2, s3);
                    return;
                }
                case 8: {
                    final int attribute = this.context.getAttribute("", "name");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveElement(s, s2, s3);
                        return;
                    }
                    break;
                }
                // When a Field ends, its attributes pushed in state 8 are popped and the machine
                // returns to state 7 for further fields.
                case 9: {
                    if ("Field" == s2 && "http://www.blackberry.net" == s) {
                        this.context.popAttributes();
                        this.state = 7;
                        return;
                    }
                    break;
                }
                case 10: {
                    final int attribute = this.context.getAttribute("", "size");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveElement(s, s2, s3);
                        return;
                    }
                    break;
                }
                // States 11, 13 and 15 close the hex, string and integer values. Each pops its own
                // attributes and returns to state 7.
                case 11: {
                    if ("HexBinaryValue" == s2 && "http://www.blackberry.net" == s) {
                        this.context.popAttributes();
                        this.state = 7;
                        return;
                    }
                    break;
                }
                case 12: {
                    final int attribute = this.context.getAttribute("", "nullTerminated");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveElement(s, s2, s3);
                        return;
                    }
                    break;
                }
                case 13: {
                    if ("StringValue" == s2 && "http://www.blackberry.net" == s) {
                        this.context.popAttributes();
                        this.state = 7;
                        return;
                    }
                    break;
                }
                case 14: {
                    final int attribute = this.context.getAttribute("", "size");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveElement(s, s2, s3);
                        return;
                    }
                    break;
                }
                case 15: {
                    if ("IntegerValue" == s2 && "http://www.blackberry.net" == s) {
                        this.context.popAttributes();
                        this.state = 7;
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            super.leaveElement(s, s2, s3);
            return;
        }
    }
    
    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                // A name attribute in state 0 leads to state 1, where its text becomes the name,
                // then to state 2. Any other attribute moves to state 3 and is re-dispatched
                // there.
                case 0: {
                    if ("name" == s2 && "" == s) {
                        this.state = 1;
                        return;
                    }
                    this.state = 3;
                    continue;
                }
                case 7: {
                    this.enterUnknownAttribute(s, s2, s3);
                    return;
                }
                case 8: {
                    if ("name" == s2 && "" == s) {
                        // A child handler is created for the Field's name attribute. Its result is
                        // added to the same field list as whole Field elements.
                        this.dataSegment.getFields().add((FieldTypeImpl) this.createChildForAttribute(FieldTypeImpl.class, 9, s, s2, s3));
                        return;
                    }
                    break;
                }
                case 10: {
                    if ("size" == s2 && "" == s) {
                        // The size attribute starts a child handler that takes over the hex value.
                        // The field set by an earlier HexBinaryValue is overwritten.
                        this.dataSegment.hexBinaryValue = (HexBinaryValueTypeImpl) this.createChildForAttribute(HexBinaryValueTypeImpl.class, 11, s, s2, s3);
                        return;
                    }
                    break;
                }
                case 12: {
                    if ("nullTerminated" == s2 && "" == s) {
                        // The nullTerminated attribute starts a child handler for the string
                        // value, replacing any earlier stringValue.
                        this.dataSegment.stringValue = (StringValueTypeImpl) this.createChildForAttribute(StringValueTypeImpl.class, 13, s, s2, s3);
                        return;
                    }
                    break;
                }
                case 14: {
                    if ("size" == s2 && "" == s) {
                        // The size attribute starts a child handler for the integer value,
                        // replacing any earlier integerValue.
                        this.dataSegment.integerValue = (IntegerValueTypeImpl) this.createChildForAttribute(IntegerValueTypeImpl.class, 15, s, s2, s3);
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            super.enterAttribute(s, s2, s3);
            return;
        }
    }
    
    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 0: {
                    final int attribute = this.context.getAttribute("", "name");
                    if (attribute >= 0) {
                        this.setName(this.context.eatAttribute(attribute));
                        this.state = 3;
                        continue;
                    }
                    this.state = 3;
                    continue;
                }
                // Closing the name attribute completes the 1 -> 2 -> 3 sequence begun in
                // enterAttribute.
                case 2: {
                    if ("name" == s2 && "" == s) {
                        this.state = 3;
                        return;
                    }
                    break;
                }
                case 7: {
                    this.leaveUnknownAttribute(s, s2, s3);
                    return;
                }
                case 8: {
                    final int attribute = this.context.getAttribute("", "name");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveAttribute(s, s2, s3);
                        return;
                    }
                    break;
                }
                case 10: {
                    final int attribute = this.context.getAttribute("", "size");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveAttribute(s, s2, s3);
                        return;
                    }
                    break;
                }
                case 12: {
                    final int attribute = this.context.getAttribute("", "nullTerminated");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveAttribute(s, s2, s3);
                        return;
                    }
                    break;
                }
                case 14: {
                    final int attribute = this.context.getAttribute("", "size");
                    if (attribute >= 0) {
                        this.context.consumeAttribute(attribute);
                        this.context.getCurrentHandler().leaveAttribute(s, s2, s3);
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            super.leaveAttribute(s, s2, s3);
            return;
        }
    }
    
    @Override
    public void handleText(final String s) throws SAXException {
        // any runtime failure while consuming text is reported through the text error handler
        try {
            while (true) {
                switch (this.state) {
                    case 0: {
                        final int attribute = this.context.getAttribute("", "name");
                        if (attribute >= 0) {
                            this.setName(this.context.eatAttribute(attribute));
                            this.state = 3;
                            continue;
                        }
                        this.state = 3;
                        continue;
                    }
                    // Text in state 1 is the value of the name attribute.
                    case 1: {
                        this.setName(s);
                        this.state = 2;
                        return;
                    }
                    // Text in state 4 is the body of TypeByteCode.
                    case 4: {
                        this.parseShortValue(s);
                        this.state = 5;
                        return;
                    }
                    case 7: {
                        this.handleUnknownText(s);
                        return;
                    }
                    case 8: {
                        final int attribute = this.context.getAttribute("", "name");
                        if (attribute >= 0) {
                            this.context.consumeAttribute(attribute);
                            this.context.getCurrentHandler().text(s);
                            return;
                        }
                        break;
                    }
                    case 10: {
                        final int attribute = this.context.getAttribute("", "size");
                        if (attribute >= 0) {
                            this.context.consumeAttribute(attribute);
                            this.context.getCurrentHandler().text(s);
                            return;
                        }
                        break;
                    }
                    case 12: {
                        final int attribute = this.context.getAttribute("", "nullTerminated");
                        if (attribute >= 0) {
                            this.context.consumeAttribute(attribute);
                            this.context.getCurrentHandler().text(s);
                            return;
                        }
                        break;
                    }
                    case 14: {
                        final int attribute = this.context.getAttribute("", "size");
                        if (attribute >= 0) {
                            this.context.consumeAttribute(attribute);
                            this.context.getCurrentHandler().text(s);
                            return;
                        }
                        break;
                    }
                    // Text in any other state is dropped without error.
                    default:
                        break;
                }
                return;
            }
        }
        catch (RuntimeException ex) {
            // Runtime failures while consuming text are reported together with the offending text.
            this.handleTextError(s, ex);
        }
    }
    
    /**
     * Whitespace is collapsed before parsing, so " 12 " is stored as 12. Text outside the short
     * range of -32768 to 32767, such as "40000", fails the parse and goes to handleError.
     */
    private void parseShortValue(final String s) throws SAXException {
        try {
            this.dataSegment.shortValue = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(s));
            // The flag is set only after a successful parse, so a failed parse leaves
            // hasShortValue as it was.
            this.dataSegment.hasShortValue = true;
        }
        catch (Exception ex) {
            this.handleError(ex);
        }
    }
}
