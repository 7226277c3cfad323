package net.rim.web.utilities.attributes;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Description: This class implements a set of attributes. The attributes are stored as name-value pairs, and can be accessed by name.
 *
 */
public class Attributes implements Serializable, Cloneable {
    /**
     * Public so callers can read and write the table directly. Every value put here must be an
     * Attribute, or every getter fails with ClassCastException for that name. Keys are attribute
     * names, and Hashtable rejects null keys and null values.
     */
    public Hashtable attributeMap;

    /**
     * Constructs an empty set of attributes.
     */
    public Attributes() {
        attributeMap = new Hashtable();
    }

    /**
     * Returns the object attribute with the specified name.
     * 
     * @param name name of the object attribute to return.
     * @return the object attribute with the specified name.
     * @throws AttributeNotFoundException if the object attribute with the specified name could not be found.
     * @see net.rim.web.utilities.attributes.Attribute
     */
    public Object getAttribute(Object name) throws AttributeNotFoundException {
        // Hashtable.get throws NullPointerException for a null name, so a null name never reaches
        // the not-found branch.
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        // Returns the Attribute holder itself, not its value; getAttributeAsObject returns the
        // stored value.
        return attribute;
    }

    /**
     * Returns the value of a <code>boolean</code> attribute with the specified name.
     * 
     * @param name name of the <code>boolean</code> attribute whose value to return.
     * @return value of the <code>boolean</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>boolean</code> attribute with the specified name could not be found.
     */
    public boolean getAttributeAsBoolean(Object name) throws AttributeNotFoundException {
        // Each typed getter looks the name up the same way and leaves the conversion to Attribute.
        // An absent name always throws AttributeNotFoundException, and Attribute decides what
        // happens when the stored value has another type.
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsBoolean();
    }

    /**
     * Returns the value of a <code>byte</code> attribute with the specified name.
     * 
     * @param name name of the <code>byte</code> attribute whose value to return.
     * @return value of the <code>byte</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>byte</code> attribute with the specified name could not be found.
     */
    public byte getAttributeAsByte(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsByte();
    }

    /**
     * Returns the value of a <code>byte[]</code> attribute with the specified name.
     * 
     * @param name name of the <code>byte[]</code> attribute whose value to return.
     * @return value of the <code>byte[]</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>byte[]</code> attribute with the specified name could not be found.
     */
    public byte[] getAttributeAsByteArray(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsByteArray();
    }

    /**
     * Returns the value of a <code>char</code> attribute with the specified name.
     * 
     * @param name name of the <code>char</code> attribute whose value to return.
     * @return value of the <code>char</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>char</code> attribute with the specified name could not be found.
     */
    public char getAttributeAsChar(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsChar();
    }

    /**
     * Returns the value of a <code>Date</code> attribute with the specified name.
     * 
     * @param name name of the <code>Date</code> attribute whose value to return.
     * @return value of the <code>Date</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>Date</code> attribute with the specified name could not be found.
     */
    public Date getAttributeAsDate(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsDate();
    }

    /**
     * Returns the value of a <code>double</code> attribute with the specified name.
     * 
     * @param name name of the <code>double</code> attribute whose value to return.
     * @return value of the <code>double</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>double</code> attribute with the specified name could not be found.
     */
    public double getAttributeAsDouble(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsDouble();
    }

    /**
     * Returns the value of a <code>float</code> attribute with the specified name.
     * 
     * @param name name of the <code>float</code> attribute whose value to return.
     * @return value of the <code>float</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>float</code> attribute with the specified name could not be found.
     */
    public float getAttributeAsFloat(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsFloat();
    }

    /**
     * Returns the value of a <code>int</code> attribute with the specified name.
     * 
     * @param name name of the <code>int</code> attribute whose value to return.
     * @return value of the <code>int</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>int</code> attribute with the specified name could not be found.
     */
    public int getAttributeAsInt(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsInt();
    }

    /**
     * Returns the value of a <code>long</code> attribute with the specified name.
     * 
     * @param name name of the <code>long</code> attribute whose value to return.
     * @return value of the <code>long</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>long</code> attribute with the specified name could not be found.
     */
    public long getAttributeAsLong(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsLong();
    }

    /**
     * Returns the value of an <code>Object</code> attribute with the specified name.
     * 
     * @param name name of the <code>Object</code> attribute whose value to return.
     * @return value of the <code>Object</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>Object</code> attribute with the specified name could not be found.
     */
    public Object getAttributeAsObject(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValue();
    }

    /**
     * Returns the value of a <code>short</code> attribute with the specified name.
     * 
     * @param name name of the <code>short</code> attribute whose value to return.
     * @return value of the <code>short</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>short</code> attribute with the specified name could not be found.
     */
    public short getAttributeAsShort(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsShort();
    }

    /**
     * Returns the value of a <code>String</code> attribute with the specified name.
     * 
     * @param name name of the <code>String</code> attribute whose value to return.
     * @return value of the <code>String</code> attribute with the specified name.
     * @throws AttributeNotFoundException if the <code>String</code> attribute with the specified name could not be found.
     */
    public String getAttributeAsString(Object name) throws AttributeNotFoundException {
        Attribute attribute = (Attribute) attributeMap.get(name);
        if (attribute == null) {
            throw new AttributeNotFoundException();
        }
        return attribute.getValueAsString();
    }

    /**
     * Returns the number of attributes in this set of attributes.
     * 
     * @return the number of attributes in this set of attributes.
     */
    public int getAttributeCount() {
        // One entry per distinct name, because setting an existing name replaces the entry instead
        // of adding one.
        return attributeMap.size();
    }

    /**
     * Returns the names of the attributes in this set of attributes.
     * 
     * @return the names of the attributes in this set of attributes.
     */
    public Enumeration getAttributeNames() {
        // Hashtable does not define the order of the names, so it can differ from the order they
        // were set in.
        return attributeMap.keys();
    }

    /**
     * Checks whether this set of attributes has an object attribute with the specified name.
     * 
     * @return true if this set of attributes has an object attribute with the specified name, or false if it does not.
     */
    public boolean hasAttribute(Object name) {
        // Uses the same lookup as the getters, so true here means a getter with this name will not
        // throw AttributeNotFoundException. A null name throws NullPointerException instead of
        // returning false.
        return attributeMap.containsKey(name);
    }

    /**
     * Clears the contents of the set of attributes (removes all the contained attributes).
     */
    public void removeAllAttributes() {
        attributeMap.clear();
    }

    /**
     * Removes the object attibute with the specified name.
     * 
     * @param name name of the object attribute to remove.
     */
    public void removeAttribute(Object name) {
        // Removing a name that is not present does nothing and throws nothing.
        attributeMap.remove(name);
    }

    /**
     * Sets the value of a <code>byte</code> attribute with the specified name. 
     * If the <code>byte</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, byte attributeValue) {
        // Each call builds a fresh Attribute that replaces any previous entry. An Attribute
        // obtained earlier from getAttribute keeps the old value and is no longer the one in the
        // map.
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        // Here the map key and the Attribute's own name are the same object.
        // setAttribute(Attribute) and clone find the key again through getName.
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of a <code>char</code> attribute with the specified name. 
     * If the <code>char</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, char attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of a <code>double</code> attribute with the specified name. 
     * If the <code>double</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, double attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of a <code>float</code> attribute with the specified name. 
     * If the <code>float</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, float attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of an <code>int</code> attribute with the specified name. 
     * If the <code>int</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, int attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of a <code>long</code> attribute with the specified name. 
     * If the <code>long</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, long attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of an <code>Object</code> attribute with the specified name. 
     * If the <code>Object</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, Object attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of a <code>short</code> attribute with the specified name. 
     * If the <code>short</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, short attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    /**
     * Sets the value of a <code>boolean</code> attribute with the specified name. 
     * If the <code>boolean</code> attribute with the specified name already exists 
     * in this set of attributes, its value is modified to reflect the new value.
     * 
     * @param name name of the attribute to set.
     * @param attributeValue value to set for the attribute with the specified name.
     */
    public void setAttribute(Object name, boolean attributeValue) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(attributeValue);
        attributeMap.put(name, attribute);
    }

    public void setAttribute(Attribute attribute) {
        // Keyed by the name the Attribute holds at this moment; renaming it later with setName
        // leaves the entry under the old key. The instance is stored as given, so later changes to
        // it show through this set.
        attributeMap.put(attribute.getName(), attribute);
    }

    /**
     * Returns a string representation of this set of attributes. 
     * 
     * @return a string representation of this set of attributes.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Entries appear in Hashtable order, one Attribute.toString per line, with no trailing
        // newline. An empty set gives an empty string.
        Enumeration elements = attributeMap.elements();
        while (elements.hasMoreElements()) {
            sb.append(elements.nextElement());
            if (elements.hasMoreElements()) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Creates and returns a clone (copy) of this set of attributes. 
     * Returns a new set of attributes that is exactly the same as this set of attributes.
     *
     * @return clone (copy) of this set of attributes.
     */
    public Object clone() throws CloneNotSupportedException {
        // Each Attribute is cloned instead of shared, so changing an Attribute held by one set
        // leaves the other set's entry alone. How deep that copy goes depends on Attribute.clone.
        Attributes newAttributes = new Attributes();
        Enumeration elements = attributeMap.keys();
        while (elements.hasMoreElements()) {
            Object element = elements.nextElement();
            Attribute attribute = (Attribute) attributeMap.get(element);
            // Re-keys each entry by the clone's getName, not by the original key. An entry put
            // straight into attributeMap under a different key lands under its name in the copy,
            // and two such entries with the same name collapse into one.
            newAttributes.setAttribute((Attribute) attribute.clone());
        }
        return newAttributes;
    }

}
