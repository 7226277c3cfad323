package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that fills a {@link FieldTypeImpl} from SAX events.
 */
public class FieldTypeImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  
  public FieldTypeImpl$Unmarshaller(FieldTypeImpl fieldTypeImpl, UnmarshallingContext context) {
    super(context, "------------------------");
    this.fieldType = fieldTypeImpl;
  }
  
  /**
   * Starts the machine in a given state instead of 0.
   */
  protected FieldTypeImpl$Unmarshaller(FieldTypeImpl fieldTypeImpl, UnmarshallingContext context, int state) {
    this(fieldTypeImpl, context);
    this.state = state;
  }
  
  public Object owner() {
    {
      return fieldType;
    }
  }
  
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    throws SAXException
  {
    int attIdx;
    while (true) {
      switch (state) {
        // Every handler starts with this case: an optional "name" attribute is read from the
        // context, then the state moves to 3 and the loop runs again, so the same event is handled
        // as if the element had started in state 3.
        case 0:
          attIdx = context.getAttribute("", "name");
          if (attIdx >= 0) {
            storeName(context.eatAttribute(attIdx));
          }
          state = 3;
          continue;
        // Content is either a single ByteBlock (22, 23, then 15) or the chain Encoding,
        // TypeByteCode, LengthFieldSize in that order (4 to 12), followed by a value element or
        // Field children.
        case 3:
          // Element names are compared with ==, by identity, so the uri and local strings passed
          // in must be interned; an equal string that is not the same instance will not match.
          if ((("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, true);
            state = 22;
            return;
          }
          if ((("Encoding" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, true);
            state = 4;
            return;
          }
          break;
        case 6:
          if ((("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, true);
            state = 7;
            return;
          }
          break;
        case 9:
          if ((("LengthFieldSize" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, true);
            state = 10;
            return;
          }
          break;
        case 12:
          if ((("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            fieldType.hexBinaryValue = ((HexBinaryValueImpl) spawnHandlerFromEnterElement(HexBinaryValueImpl.class, (15), ___uri, ___local, ___qname, __atts));
            return;
          }
          if ((("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, true);
            state = 13;
            return;
          }
          if ((("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            fieldType.integerValue = ((IntegerValueImpl) spawnHandlerFromEnterElement(IntegerValueImpl.class, (15), ___uri, ___local, ___qname, __atts));
            return;
          }
          if ((("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, true);
            state = 20;
            return;
          }
          if ((("StringValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            fieldType.stringValue = ((StringValueImpl) spawnHandlerFromEnterElement(StringValueImpl.class, (15), ___uri, ___local, ___qname, __atts));
            return;
          }
          if ((("StringValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, true);
            state = 18;
            return;
          }
          if ((("Field" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            // Field children may repeat. Each one is appended to the list in document order and is
            // never replaced.
            fieldType.getFields().add(((FieldImpl) spawnHandlerFromEnterElement(FieldImpl.class, (15), ___uri, ___local, ___qname, __atts)));
            return;
          }
          if ((("Field" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, false);
            state = 16;
            return;
          }
          break;
        // States 13, 16, 18 and 20 wait for a required attribute. When it is present it is
        // consumed and the same event is passed to the current handler.
        case 13:
          attIdx = context.getAttribute("", "size");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
            return;
          }
          break;
        // State 15 is the accepting state. Further Field elements are appended here, and anything
        // else goes to the default handler.
        case 15:
          if ((("Field" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            fieldType.getFields().add(((FieldImpl) spawnHandlerFromEnterElement(FieldImpl.class, (15), ___uri, ___local, ___qname, __atts)));
            return;
          }
          if ((("Field" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.pushAttributes(__atts, false);
            state = 16;
            return;
          }
          enterElementDefault(___uri, ___local, ___qname, __atts);
          return;
        case 16:
          attIdx = context.getAttribute("", "name");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
            return;
          }
          if ((("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            fieldType.getFields().add(((FieldTypeImpl) spawnHandlerFromEnterElement(FieldTypeImpl.class, (17), ___uri, ___local, ___qname, __atts)));
            return;
          }
          if ((("Encoding" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            fieldType.getFields().add(((FieldTypeImpl) spawnHandlerFromEnterElement(FieldTypeImpl.class, (17), ___uri, ___local, ___qname, __atts)));
            return;
          }
          break;
        case 18:
          attIdx = context.getAttribute("", "nullTerminated");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
            return;
          }
          break;
        case 20:
          attIdx = context.getAttribute("", "size");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
            return;
          }
          break;
      }
      // Events that the current state does not match go to the base class.
      super.enterElement(___uri, ___local, ___qname, __atts);
      return;
    }
  }
  
  // Stores the text of the "name" attribute.
  private void storeName(String value) throws SAXException {
    try {
      fieldType.name = value;
    } catch (Exception e) {
      handleValueException(e);
    }
  }
  
  public void leaveElement(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    int attIdx;
    while (true) {
      switch (state) {
        case 0:
          attIdx = context.getAttribute("", "name");
          if (attIdx >= 0) {
            storeName(context.eatAttribute(attIdx));
          }
          state = 3;
          continue;
        case 5:
          if ((("Encoding" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 6;
            return;
          }
          break;
        case 8:
          if ((("TypeByteCode" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 9;
            return;
          }
          break;
        case 11:
          if ((("LengthFieldSize" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 12;
            return;
          }
          break;
        case 13:
          attIdx = context.getAttribute("", "size");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
            return;
          }
          break;
        case 14:
          if ((("HexBinaryValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 15;
            return;
          }
          break;
        case 15:
          leaveElementDefault(___uri, ___local, ___qname);
          return;
        case 16:
          attIdx = context.getAttribute("", "name");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
            return;
          }
          break;
        case 17:
          if ((("Field" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 15;
            return;
          }
          break;
        case 18:
          attIdx = context.getAttribute("", "nullTerminated");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
            return;
          }
          break;
        case 19:
          if ((("StringValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 15;
            return;
          }
          break;
        case 20:
          attIdx = context.getAttribute("", "size");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
            return;
          }
          break;
        case 21:
          if ((("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 15;
            return;
          }
          break;
        case 23:
          if ((("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri))) {
            context.popAttributes();
            state = 15;
            return;
          }
          break;
      }
      super.leaveElement(___uri, ___local, ___qname);
      return;
    }
  }
  
  public void enterAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    while (true) {
      switch (state) {
        case 0:
          // A "name" attribute moves to state 1 so that its text is stored. Any other attribute
          // means there is no name, so the machine goes to state 3 and handles this event again.
          if ((("name" == ___local)&&("" == ___uri))) {
            state = 1;
            return;
          }
          state = 3;
          continue;
        case 13:
          if ((("size" == ___local)&&("" == ___uri))) {
            // The spawned child becomes the current handler and returns control to this object in
            // state 14. The other spawn calls do the same with the state they are given.
            fieldType.hexBinaryValue = ((HexBinaryValueTypeImpl) spawnHandlerFromEnterAttribute(HexBinaryValueTypeImpl.class, 14, ___uri, ___local, ___qname));
            return;
          }
          break;
        case 15:
          enterAttributeDefault(___uri, ___local, ___qname);
          return;
        case 16:
          if ((("name" == ___local)&&("" == ___uri))) {
            fieldType.getFields().add(((FieldTypeImpl) spawnHandlerFromEnterAttribute(FieldTypeImpl.class, 17, ___uri, ___local, ___qname)));
            return;
          }
          break;
        case 18:
          if ((("nullTerminated" == ___local)&&("" == ___uri))) {
            fieldType.stringValue = ((StringValueTypeImpl) spawnHandlerFromEnterAttribute(StringValueTypeImpl.class, 19, ___uri, ___local, ___qname));
            return;
          }
          break;
        case 20:
          if ((("size" == ___local)&&("" == ___uri))) {
            fieldType.integerValue = ((IntegerValueTypeImpl) spawnHandlerFromEnterAttribute(IntegerValueTypeImpl.class, 21, ___uri, ___local, ___qname));
            return;
          }
          break;
      }
      super.enterAttribute(___uri, ___local, ___qname);
      return;
    }
  }
  
  public void leaveAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    int attIdx;
    while (true) {
      switch (state) {
        case 0:
          attIdx = context.getAttribute("", "name");
          if (attIdx >= 0) {
            storeName(context.eatAttribute(attIdx));
          }
          state = 3;
          continue;
        // Leaving the name attribute ends the header, and element content starts in state 3.
        case 2:
          if ((("name" == ___local)&&("" == ___uri))) {
            state = 3;
            return;
          }
          break;
        case 13:
          attIdx = context.getAttribute("", "size");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
            return;
          }
          break;
        case 15:
          leaveAttributeDefault(___uri, ___local, ___qname);
          return;
        case 16:
          attIdx = context.getAttribute("", "name");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
            return;
          }
          break;
        case 18:
          attIdx = context.getAttribute("", "nullTerminated");
          if (attIdx >= 0) {
            context.consumeAttribute(attIdx);
            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
            return;
          }
          break;
        case 20:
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
  
  public void handleText(String value)
    throws SAXException
  {
    int attIdx;
    while (true) {
      // A RuntimeException from any state is passed with the text to
      // handleTextFromRuntimeException instead of escaping the SAX callback.
      try {
        switch (state) {
          case 0:
            attIdx = context.getAttribute("", "name");
            if (attIdx >= 0) {
              storeName(context.eatAttribute(attIdx));
            }
            state = 3;
            continue;
          // The text of the "name" attribute arrives here. Storing it moves to state 2, which
          // waits for the end of the attribute.
          case 1:
            storeName(value);
            state = 2;
            break;
          case 4:
            storeEncoding(value);
            state = 5;
            break;
          case 7:
            storeTypeByteCode(value);
            state = 8;
            break;
          case 10:
            storeLengthFieldSize(value);
            state = 11;
            break;
          case 13:
            attIdx = context.getAttribute("", "size");
            if (attIdx >= 0) {
              context.consumeAttribute(attIdx);
              context.getCurrentHandler().text(value);
            }
            break;
          case 15:
            handleContentText(value);
            break;
          case 16:
            attIdx = context.getAttribute("", "name");
            if (attIdx >= 0) {
              context.consumeAttribute(attIdx);
              context.getCurrentHandler().text(value);
            }
            break;
          case 18:
            attIdx = context.getAttribute("", "nullTerminated");
            if (attIdx >= 0) {
              context.consumeAttribute(attIdx);
              context.getCurrentHandler().text(value);
            }
            break;
          case 20:
            attIdx = context.getAttribute("", "size");
            if (attIdx >= 0) {
              context.consumeAttribute(attIdx);
              context.getCurrentHandler().text(value);
            }
            break;
          case 22:
            storeByteBlock(value);
            state = 23;
            break;
        }
      } catch (RuntimeException e) {
        handleTextFromRuntimeException(value, e);
      }
      // Text is handled once per call. Only case 0 repeats the loop, and it does so through
      // continue.
      break;
    }
    return;
  }
  
  // Parses the whitespace-collapsed text as a short.
  private void storeTypeByteCode(String value) throws SAXException {
    try {
      fieldType.shortValue = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
      // This flag tells a stored 0 apart from a value that was never set.
      fieldType.shortValueSet = true;
    } catch (Exception e) {
      handleValueException(e);
    }
  }
  
  /**
   * The text is stored as it arrives, without whitespace collapsing, unlike TypeByteCode and
   * ByteBlock.
   */
  private void storeLengthFieldSize(String value) throws SAXException {
    try {
      fieldType.lengthFieldSize = value;
    } catch (Exception e) {
      handleValueException(e);
    }
  }
  
  // Decodes the whitespace-collapsed text as hex binary.
  private void storeByteBlock(String value) throws SAXException {
    try {
      fieldType.byteBlock = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
    } catch (Exception e) {
      handleValueException(e);
    }
  }
  
  /**
   * The text is stored as it arrives, without whitespace collapsing.
   */
  private void storeEncoding(String value) throws SAXException {
    try {
      fieldType.encoding = value;
    } catch (Exception e) {
      handleValueException(e);
    }
  }
  
  /**
   * This is the object being filled. owner() returns it, and every store method writes into it.
   */
  private final FieldTypeImpl fieldType;
}
