package net.rim.web.utilities.attributes;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds attributes keyed by name, each stored as an Attribute wrapper. A name maps to at most one
 * attribute, so setting an existing name replaces the previous entry.
 */
public class Attributes implements Serializable, Cloneable {
  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  private static final long serialVersionUID = 2368350478634527201L;

  /**
   * A set of name/value pairs for attributes.
   */
  protected Hashtable attributes = new Hashtable();

  /**
   * Returns the Attribute wrapper itself, not its value. Use getAttributeAsObject for the raw
   * value.
   */
  public Object getAttribute(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute;
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public boolean getAttributeAsBoolean(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    // Conversion is left to Attribute. This method only adds the exception for a missing name.
    return attribute.getValueAsBoolean();
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public byte getAttributeAsByte(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsByte();
  }

  /**
   * Unlike the primitive getters, a missing name gives null here instead of an exception.
   */
  public byte[] getAttributeAsByteArray(Object name) {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      return null;
    }
    return attribute.getValueAsByteArray();
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public char getAttributeAsChar(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsChar();
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public Date getAttributeAsDate(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsDate();
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public double getAttributeAsDouble(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsDouble();
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public float getAttributeAsFloat(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsFloat();
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public int getAttributeAsInt(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsInt();
  }

  /**
   * @throws AttributeNotFoundException If the attribute cannot be found.
   */
  public long getAttributeAsLong(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsLong();
  }

  /**
   * @return The attribute's value, or null if the attribute cannot be found.
   */
  public Object getAttributeAsObject(Object name) {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      return null;
    }
    return attribute.getValue();
  }

  /**
   * @throws AttributeNotFoundException Thrown if an invalid attribute -- one that does not exist within the
   *         {@link Attributes} hashtable -- name is passed.
   * @param name The name of the attribute.
   */
  public short getAttributeAsShort(Object name) throws AttributeNotFoundException {
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      throw new AttributeNotFoundException();
    }
    return attribute.getValueAsShort();
  }

  /**
   * @param name The name of the attribute.
   */
  public String getAttributeAsString(Object name) {
    // A missing name gives null here, not an exception.
    Attribute attribute = (Attribute) attributes.get(name);
    if (attribute == null) {
      return null;
    }
    return attribute.getValueAsString();
  }

  /**
   * @return The number of attributes in the underlying {@link Attributes} object.
   */
  public int getAttributeCount() {
    return attributes.size();
  }

  /**
   * @return An enumeration of attribute names.
   */
  public Enumeration getAttributeNames() {
    // Enumeration order follows the Hashtable and is not insertion order.
    return attributes.keys();
  }

  /**
   * @return True if the underlying {@link Attributes} object contains the named attribute.
   * @param name The name of the attribute.
   */
  public boolean hasAttribute(Object name) {
    return attributes.containsKey(name);
  }

  /**
   * Clears all attributes from the underlying {@link Attributes} object.
   */
  public void removeAllAttributes() {
    attributes.clear();
  }

  /**
   * Removes a named attribute from the underlying {@link Attributes} object.
   * @param name The name of the attribute.
   */
  public void removeAttribute(Object name) {
    attributes.remove(name);
  }

  /**
   * Hashtable rejects a null name with a NullPointerException. The same rule holds for every
   * setAttribute overload.
   */
  public void setAttribute(Object name, byte value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  public void setAttribute(Object name, char value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  public void setAttribute(Object name, double value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  public void setAttribute(Object name, float value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  public void setAttribute(Object name, int value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  public void setAttribute(Object name, long value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  public void setAttribute(Object name, Object value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  public void setAttribute(Object name, short value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  /**
   * Sets an attribute name and value.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  public void setAttribute(Object name, boolean value) {
    Attribute attribute = new Attribute();
    attribute.setName(name);
    attribute.setValue(value);
    attributes.put(name, attribute);
  }

  /**
   * Stores the given instance under the name it has now. Renaming it later does not re-key the
   * entry, and later changes to the instance show through this object.
   */
  public void setAttribute(Attribute attribute) {
    attributes.put(attribute.getName(), attribute);
  }

  /**
   * Returns a {@link String} representation of the {@link Attributes} object.
   * @return A {@link String} representation of the {@link Attributes} object.
   */
  @Override
  public String toString() {
    // Entries are joined by newlines with no trailing newline, and an empty set gives an empty
    // string. Order follows the Hashtable.
    StringBuffer buffer = new StringBuffer();
    Enumeration enumeration = attributes.elements();
    while (enumeration.hasMoreElements()) {
      buffer.append(enumeration.nextElement());
      if (enumeration.hasMoreElements()) {
        buffer.append("\n");
      }
    }
    return buffer.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Attributes clone = null;
    clone = (Attributes) super.clone();
    clone.attributes = new Hashtable();

    Enumeration enumeration = this.attributes.keys();
    Attribute current = null;
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      current = (Attribute) ((Attribute) this.attributes.get(key)).clone();
      clone.setAttribute(current);
    }
    return clone;
  }
}
