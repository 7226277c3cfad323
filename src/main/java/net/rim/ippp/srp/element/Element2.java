/*
 * Base type for the typed values carried in a packet, plus a registry that maps an unsigned type
 * code to an element class. readElement reads one type byte and create builds the matching class
 * through its no-argument constructor; the caller then calls readFrom to fill in the payload. The
 * registry is filled when the class loads, with IntegerElement and ByteArrayElement.
 */
package net.rim.ippp.srp.element;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class Element2 {
  private static Hashtable registry;
  static {
    registerTypes();
  }
  public abstract byte[] encode();

  // Returns a new element of the class registered for the type code, or null.
  public static Element2 create(byte typeCode) {
    try {
      // Masking with 0xFF gives keys from 0 to 255, the same form registerTypes stores, so a code
      // above 127 is still found even though byte is signed.
      Class elementType = (Class) registry
          .get(new Integer(typeCode & 0xFF));
      if (elementType == null) {
        return null;
      } else {
        return (Element2) elementType.newInstance();
      }
    } catch (Throwable t) {
      return null;
    }
  }

  public abstract byte[] getData();

  public abstract String getTypeName();

  public abstract byte getTypeCode();

  public abstract boolean isValid();

  public static void registerTypes() {
    registry = new Hashtable();
    Element2 element;
    element = new net.rim.ippp.srp.element.IntegerElement();
    registry.put(new Integer(element.getTypeCode() & 0xFF), element.getClass());
    element = new net.rim.ippp.srp.element.ByteArrayElement();
    registry.put(new Integer(element.getTypeCode() & 0xFF), element.getClass());
  }

  public abstract int getSize();

  public abstract void setData(byte[] data);

  public static Element2 readElement(DataInputStream in) throws IOException {
    return create(in.readByte());
  }

  public abstract void readPayload(java.io.DataInputStream in)
      throws java.io.IOException;

  public abstract void readFrom(java.io.DataInputStream in)
      throws java.io.IOException;

  public abstract void writeTo(java.io.DataOutputStream out)
      throws java.io.IOException;
}
