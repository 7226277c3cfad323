/*
 * Holds a public name and value pair of arbitrary objects. Its typed readers succeed only when the
 * stored value already has the matching wrapper type, and otherwise return a fixed default. Every
 * primitive setter boxes its argument and goes through setValue(Object), so all writes land in the
 * single value field. toString builds a typed, length-capped description for display. clone copies
 * byte array and HttpHeader values but shares every other reference.
 */
package net.rim.web.utilities.attributes;

import java.io.Serializable;
import java.util.Date;

import net.rim.web.retrieval.protocol.HttpHeader;

/**
  * A general purpose mutable Object container which supports storage and
  * retrieval of Object data.
  */
public class Attribute implements Serializable, Cloneable {

     /**
      * The name of the Attribute represented by this Object.  This data member
      * may remain null if this Attribute is unnamed.
      */
     public Object name;

     /**
      * The value of the Attribute represented by this Object.  This data member
      * may remain null if this Attribute is not associated with a value.
      */
     public Object value;


     /**
      * Constructs an empty Attribute.  The Attribute's name and value are null.
      *
      * @see #setName
      * @see #setValue
      */
     public Attribute() {
          super();
     }


     /**
      * Constructs a new Attribute with the specified name and value.
      *
      * @param name Reference to the Object to use for this Attribute's name.
      * @param value Reference to the Object to use for this Attribute's value.
      */
     public Attribute(Object name, Object value) {
          this();
          this.name = name;
          this.value = value;
     }


     /**
      * Returns the Object for this Attribute's name.
      *
      * @return The Object for the Attribute's name.  May be null.
      */
     public Object getName() {
          return (name);
     }


     /**
      * Returns the Object for this Attribute's value.
      *
      * @return The Object for the Attribute's value.  May be null.
      */
     public Object getValue() {
          return (value);
     }


     /**
      * Attempts to return the value of this Attribute as a <code>boolean</code>
      * literal type.
      *
      * @return The <code>boolean</code> literal value of this Attribute, or
      * false if this Attribute cannot be converted to a valid <code>boolean
      * </code>.
      */
     public boolean getValueAsBoolean() {
          Boolean bool = null;

          // Only a real Boolean counts, so the String "true" or any other type yields false. A
          // false result therefore cannot tell a stored false from an unusable value.
          if (this.value instanceof Boolean) {
               bool = (Boolean) this.value;
          }

          return ((bool != null) ? bool.booleanValue() : false);
     }


     /**
      * Attempts to return the value of this Attribute as a <code>byte</code> literal
      * type, even if the actual value stored within this Object is a byte array.
      * In the latter case, this method returns the first byte in the array as a
      * <code>byte</code> literal type.
      *
      * @return The <code>byte</code> literal value of this Attribute, or -1 if this
      * Attribute cannot be converted to a valid <code>byte</code>.
      * @see #getValueAsByteArray
      */
     public byte getValueAsByte() {
          Byte bool = null;

          if (this.value != null) {
               // A Byte is checked first. A byte array is considered only when the value is not a
               // Byte.
               if (this.value instanceof Byte) {
                    bool = (Byte) this.value;
               }

               else if (this.value instanceof byte[]) {
                    byte bytes[] = (byte[]) this.value;
                    // An empty array falls through to -1: for example, {} gives -1 and {7, 8}
                    // gives 7. Because -1 is also a legal byte, a stored (byte)-1 looks the same
                    // as a failed conversion.
                    if ((this.value != null) && (bytes.length > 0)) {
                         bool = new Byte(bytes[0]);
                    }
               }
          }

          return ((bool != null) ? bool.byteValue() : (byte) -1);
     }


     /**
      * Returns the byte array <code>byte []</code> stored by this
      * Attribute.
      *
      * @return The byte array <code>byte []</code> object that was set
      * to this Attribute.  If this Attribute is not a byte array, null is
      * returned.
      */
     public byte[] getValueAsByteArray() {
          byte[] bytes = null;

          if (this.value instanceof byte[]) {
               // Returns the stored array itself, so writes through the result change this
               // Attribute's value.
               bytes = (byte[]) this.value;
          }

          return (bytes);
     }


     /**
      * Attempts to return the value of this Attribute as a <code>char</code> literal
      * type.
      *
      * @return The <code>char</code> literal value of this Attribute, or (char) 255
      * (&yuml) if this Attribute cannot be converted to a valid <code>char</code>.
      */
     public char getValueAsChar() {
          Character c = null;

          if (this.value instanceof Character) {
               c = (Character) this.value;
          }

          // A String of length one is not converted and still gives the default.
          return ((c != null) ? c.charValue() : '\u00FF');
     }


     /**
      * Attempts to return the value of this Attribute as a <code>java.util.Date</code>
      * object.
      *
      * @return The Date object, or null if this Attribute does not
      * contain a <code>java.util.Date</code> object.
      */
     public Date getValueAsDate() {
          Date date = null;

          if (this.value instanceof Date) {
               date = (Date) this.value;
          }

          return (date);
     }


     /**
      * Attempts to return the value of this Attribute as a <code>double</code>
      * literal type.
      *
      * @return The <code>double</code> literal value of this Attribute, or 255.0
      * if this Attribute cannot be converted to a valid <code>double</code>.
      */
     public double getValueAsDouble() {
          Double d = null;

          // No numeric widening or parsing takes place. An Integer or Float value, or a numeric
          // String, does not match Double and gives 255.0.
          if (this.value instanceof Double) {
               d = (Double) this.value;
          }

          return ((d != null) ? d.doubleValue() : 255.0);
     }


     /**
      * Attempts to return the value of this Attribute as a <code>float</code>
      * literal type.
      *
      * @return The <code>float</code> literal value of this Attribute, or 255.0
      * if this Attribute cannot be converted to a valid <code>float</code>.
      */
     public float getValueAsFloat() {
          Float f = null;

          if (this.value instanceof Float) {
               f = (Float) this.value;
          }

          return ((f != null) ? f.floatValue() : (float) 255.0);
     }


     /**
      * Attempts to return the value of this Attribute as an <code>int</code>
      * literal type.
      *
      * @return The <code>int</code> literal value of this Attribute, or 255
      * if this Attribute cannot be converted to a valid <code>int</code>.
      */
     public int getValueAsInt() {
          Integer i = null;

          // The check is the same exact-type test, so a Long holding 5 returns 255 here.
          if (this.value instanceof Integer) {
               i = (Integer) this.value;
          }

          return ((i != null) ? i.intValue() : 255);
     }


     /**
      * Attempts to return the value of this Attribute as a <code>long</code>
      * literal type.
      *
      * @return The <code>long</code> literal value of this Attribute, or 255
      * if this Attribute cannot be converted to a valid <code>long</code>.
      */
     public long getValueAsLong() {
          Long l = null;

          if (this.value instanceof Long) {
               l = (Long) this.value;
          }

          // The int default 255 is widened to long. A stored Integer does not match, so it gives
          // 255 too.
          return ((l != null) ? l.longValue() : 255);
     }


     /**
      * Attempts to return the value of this Attribute as a <code>short</code>
      * literal type.
      *
      * @return The <code>short</code> literal value of this Attribute, or 255
      * if this Attribute cannot be converted to a valid <code>short</code>.
      */
     public short getValueAsShort() {
          Short s = null;

          if (this.value instanceof Short) {
               s = (Short) this.value;
          }

          // The default (short) 255 can also be a legitimately stored value, so callers cannot
          // tell the two apart.
          return ((s != null) ? s.shortValue() : (short) 255);
     }


     /**
      * Returns the value of this Attribute represented as a <code>String</code>.
      *
      * @return The <code>String</code> representation of this Attribute,
      * or <code>null</code> if this Attribute has no value.
      */
     public String getValueAsString() {
          String str = null;

          if (this.value != null) {
               if (this.value instanceof byte[]) {
                    // Byte arrays are decoded with the platform default charset. Every other type
                    // uses its own toString, so a Date prints in Date.toString form.
                    str = new String((byte[]) this.value);
               } else {
                    str = this.value.toString();
               }
          }

          return (str);
     }


     /**
      * Sets the specified Object as the Attribute's name.
      *
      * @param name Reference to the Object to use as the Attribute's name.
      *
      * @see #getName
      */
     public void setName(Object name) {
          this.name = name;
     }


     /**
      * Sets a <code>byte</code> literal type as the value of this Attribute.
      *
      * @param byteValue The <code>byte</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(byte byteValue) {
          // Like every primitive setter, this boxes the value and delegates to setValue(Object),
          // so that method sees every write.
          setValue(new Byte(byteValue));
     }


     /**
      * Sets a <code>char</code> literal type as the value of this Attribute.
      *
      * @param charValue The <code>char</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(char charValue) {
          setValue(new Character(charValue));
     }


     /**
      * Sets a <code>double</code> literal type as the value of this Attribute.
      *
      * @param doubleValue The <code>double</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(double doubleValue) {
          setValue(new Double(doubleValue));
     }


     /**
      * Sets a <code>float</code> literal type as the value of this Attribute.
      *
      * @param floatValue The <code>float</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(float floatValue) {
          setValue(new Float(floatValue));
     }


     /**
      * Sets an <code>int</code> literal type as the value of this Attribute.
      *
      * @param intValue The <code>int</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(int intValue) {
          setValue(new Integer(intValue));
     }


     /**
      * Sets a <code>long</code> literal type as the value of this Attribute.
      *
      * @param longValue The <code>long</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(long longValue) {
          setValue(new Long(longValue));
     }


     /**
      * Sets the specified Object as the Attribute's value.
      *
      * @param value Reference to the Object to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(Object value) {
          // The reference is stored as given, without copying.
          this.value = value;
     }


     /**
      * Sets a <code>short</code> literal type as the value of this Attribute.
      *
      * @param shortValue The <code>short</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(short shortValue) {
          setValue(new Short(shortValue));
     }


     /**
      * Sets a <code>boolean</code> literal type as the value of this Attribute.
      *
      * @param booleanValue The <code>boolean</code> literal type to use as the Attribute's value.
      * @see #getValue
      */
     public void setValue(boolean booleanValue) {
          setValue(new Boolean(booleanValue));
     }


     /**
      * Returns a <code>String</code> representation of this Attribute
      * object.
      *
      * @return A <code>String</code> representation of the Attribute.
      */
     public String toString() {
          // With both a name and a value the output looks like "(String) host: (int) 80". A name
          // alone omits the separator, and when both are null the result is an empty string.
          StringBuffer sb = new StringBuffer();

          if (this.name != null) {
               sb.append(toString(this.name));

               if (this.value != null) {
                    sb.append(": ");
               }
          }

          if (this.value != null) {
               sb.append(toString(this.value));
          }

          return (sb.toString());
     }


     /**
      * Returns a <code>String</code> representation of the specified <code>byte []</code>
      * object.
      *
      * @param bytes The byte array to convert into a String.
      * @param count The number of elements to include in the String.
      *
      * @return A <code>String</code> representation of the specified <code>byte []</code>
      * object.
      */
     public String toString(byte bytes[], int count) {
          StringBuffer sb = new StringBuffer();

          if (bytes != null) {
               // count caps how many bytes are shown. A zero or negative count, or a null array,
               // gives an empty string.
               int length = Math.min(bytes.length, count);
               String str = null;

               for (int i=0; i<length; i++) {
                    sb.append("0x");
                    // Masking with 0xFF maps negative bytes into 0–255 before hex conversion, and
                    // single digits are zero-padded. For example, {10, -1} becomes "0x0a 0xff".
                    str = Integer.toHexString((int)(bytes[i]) & 0xFF);

                    if (str.length() == 1) {
                         sb.append("0");
                    }

                    sb.append(str);
                    str = null;

                    // A space separates bytes but never follows the last one.
                    if ((i+1) < length) {
                         sb.append(" ");
                    }
               }
          }

          return (sb.toString());
     }


     /**
      * Returns a <code>String</code> representation of the specified
      * data object.
      *
      * @param obj Data object to represent as a <code>String</code>.
      *
      * @return A <code>String</code> representation of the given Object.
      */
     public String toString(Object obj) {

          StringBuffer sb = new StringBuffer();

          if (obj != null) {
               try {
                    if (obj instanceof Boolean) {
                         sb.append("(boolean) ");
                         sb.append(((Boolean)obj).booleanValue());
                    }

                    else if (obj instanceof Byte) {
                         sb.append("(byte) ");
                         sb.append(((Byte)obj).byteValue());
                    }

                    else if (obj instanceof Character) {
                         sb.append("(char) ");
                         sb.append(((Character)obj).charValue());
                    }

                    else if (obj instanceof Double) {
                         sb.append("(double) ");
                         sb.append(((Double)obj).doubleValue());
                    }

                    else if (obj instanceof Float) {
                         sb.append("(float) ");
                         sb.append(((Float)obj).floatValue());
                    }

                    else if (obj instanceof Integer) {
                         sb.append("(int) ");
                         sb.append(((Integer)obj).intValue());
                    }

                    else if (obj instanceof Long) {
                         sb.append("(long) ");
                         sb.append(((Long)obj).longValue());
                    }

                    else if (obj instanceof Short) {
                         sb.append("(short) ");
                         sb.append(((Short)obj).shortValue());
                    }

                    else if (obj instanceof String) {
                         String str = (String) obj;
                         // Strings longer than 100 characters are cut to their first 100, with no
                         // marker added.
                         int length = Math.min(str.length(), 100);
                         sb.append("(String) ");
                         sb.append((str.length() == length)
                                   ? str : str.substring(0, length));
                    }

                    else if (obj instanceof byte[]) {
                         byte[] barray = (byte[]) obj;
                         // At most 20 bytes are shown, and the header reports shown/total. For
                         // example, a 35-byte array starts "(byte[] 20/35) 0x..".
                         int length = Math.min(barray.length, 20);

                         sb.append("(byte[] ");
                         sb.append(length);
                         sb.append("/");
                         sb.append(barray.length);
                         sb.append(") ");
                         sb.append(toString(barray, length));
                    }

                    else {
                         sb.append("(");
                         // Any other type prints its fully qualified class name in parentheses,
                         // followed by its own toString.
                         sb.append(obj.getClass().getName());
                         sb.append(") ");
                         sb.append(obj);
                    }
               } catch (Exception ex) {
                    // An exception while formatting appends "(null)" after whatever prefix is
                    // already in the buffer. For example, a failing toString on an unlisted type
                    // yields "(its.Class) (null)".
                    sb.append("(null)");
               }
          }

          else {
               sb.append("(null)");
          }

          return (sb.toString());
     }


     /**
      * Creates a new Attribute Object using the data from this Attribute.
      * A byte array or HttpHeader value is copied into a new reference;
      * the name is shared with this Attribute.
      *
      * @return An Object reference to the new cloned Attribute Object.
      * @see java.lang.Cloneable
      */
     public Object clone() throws CloneNotSupportedException {

          // super.clone copies both references, so the name and any value not handled below are
          // shared with this Attribute.
          Attribute attr = (Attribute) super.clone();

          if (this.value instanceof byte[]) {
               // A fresh array of the same length means later edits to either copy's bytes do not
               // affect the other.
               byte[] bvalue = new byte[((byte[])this.value).length];
               System.arraycopy(this.value, 0, bvalue, 0, bvalue.length);
               attr.setValue(bvalue);
          }

          else if (this.value instanceof HttpHeader) {
               // The header is copied through its own clone, so how deep that copy goes is decided
               // by HttpHeader.
               attr.setValue(((HttpHeader)this.value).clone());
          }

          return (attr);
     }


}
