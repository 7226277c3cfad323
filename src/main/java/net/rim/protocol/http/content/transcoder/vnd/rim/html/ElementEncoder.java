package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import net.rim.device.apps.internal.browser.mango.common.HTMLBinaryConstants;
import net.rim.protocol.http.content.transcoder.html.HtmlUtils;

/**
 * An accumulator for element tag names and attributes. Incrementally builds an HTML element tag, then writes it out as binary rhtml.
 * The name/value pairs of attributes are kept in a vector of AttributeEntry objects as they are added. On writing to output, the
 * accumulated name and attributes are written in the RHTML format.
 */

final class ElementEncoder implements Cloneable {

  /**
   * Initial capacity of the attribute vector.
   */
  private final static int DEFAULT_CAPACITY = 5;

  final RhtmlTranscoder encoder; // the RHTML encoder containing the RHTML tables of string indices

  /**
   * Set by setName; it is 4 whenever tagNameChars is non-null.
   */
  private int tagId; // the id of the tag that this is accumulating
  private char[] tagNameChars; // the char representation of the tag (if it does not exist in the table)

  private ObjectVector attributes; // a vector of attribute name/value pairs as AttributeEntry objects

  private String pendingAttrName; // if a name has come in, but no value yet, then this the tentative name
  // (if it turns out to have no value, it is added without one)

  private int _attributeCount; // how many attributes are currently in use

  private boolean nameEnabled; // whether attribute names should be added to this element

  /**
   * -1 means no alternate id; reset() leaves this value as it is.
   */
  private int alternateId; // if set to something other than -1, an alternate id will be output for this element

  /**
   * Creates an empty element encoder
   * 
   * @param encoder
   *          the RhtmlTranscoder that will output the compressed representation of this element
   */
  public ElementEncoder(RhtmlTranscoder encoder) {
    this.encoder = encoder;
    this.attributes = new ObjectVector(ElementEncoder.DEFAULT_CAPACITY);
    this.pendingAttrName = null;
    this._attributeCount = 0;
    this.nameEnabled = true;
    this.alternateId = -1;
  }

  /**
   * The tag name array is copied because setName keeps the caller's array rather than a copy.
   */
  public Object clone() {
    try {
      ElementEncoder clone = (ElementEncoder) super.clone();
      clone.tagId = this.tagId;
      if (this.tagNameChars != null) {
        clone.tagNameChars = new char[this.tagNameChars.length];
        System.arraycopy(this.tagNameChars, 0, clone.tagNameChars, 0, this.tagNameChars.length);
      } else {
        clone.tagNameChars = null;
      }
      clone.attributes = (ObjectVector) this.attributes.clone();
      clone.pendingAttrName = this.pendingAttrName;
      clone._attributeCount = this._attributeCount;
      clone.nameEnabled = this.nameEnabled;
      clone.alternateId = this.alternateId;
      return clone;
    } catch (CloneNotSupportedException e) {
      // Not reached in practice, since this class implements Cloneable.
      return null;
    }
  }

  /**
   * Sets the name of the tag that this ElementEncoder must encode
   * 
   * @param name
   *          the name of the tag as a char[]
   */
  public void setName(char[] name) {
    // clear whatever was accumulated for a previous tag
    reset();
    // Table indices below 5 are not used as tag ids. The tag is then written as id 4 followed by
    // its interned name.
    int index = encoder.tagIndex(name);
    if (index >= 5) {
      this.tagId = index;
      this.tagNameChars = null; // don't check the string chars
    } else // else the default or unknown tagId is not good enough, keep the string representation too
    {
      this.tagId = 4; // unknown tag id
      this.tagNameChars = name; // save the string, since we know that we have to output it
    }
  }

  /**
   * Returns the tag id for the tag represented by this ElementEncoder
   */
  public int getTagId() {
    return this.tagId;
  }

  /**
   * Returns whatever is in the pending attribute name field (otherwise known as "the attribute name that has not yet been confirmed")
   */
  public String getPendingAttrName() {
    return this.pendingAttrName;
  }

  /**
   * Whatever has been passed in to the enableNames() or disableNames() methods last, this returns that set value. This is useful for code
   * asking, like: "Now I need to add an attribute, but should I add the attribute name too?" Yes, if what this returns is true
   * 
   * @return true <=> add names; false <=> don't add names
   */
  public boolean isNameEnabled() {
    return this.nameEnabled;
  }

  /**
   * Enables the adding of attribute names to this RHTML element.
   */
  public void enableNames() {
    this.nameEnabled = true;
  }

  /**
   * Disable the adding of attribute names to this RHTML element.
   */
  public void disableNames() {
    this.nameEnabled = false;
  }

  /**
   * Sets the name of the pending attribute.
   * 
   * @param name
   *          a String containing the name of the attribute
   */
  public void setAttributeName(String name) {
    // A new name arriving before a value means the previous name had none. It is committed as a
    // value-less attribute so it is not lost.
    if (this.pendingAttrName != null) {
      this.addAttribute(null, false);
    }
    this.pendingAttrName = name;
  }

  /**
   * Confirms any pending attribute name info with the specified value. Known attribute ids are stored without their name; on newer
   * devices a value that is a plain integer is stored as a number instead of a string.
   * 
   * @param value
   *          a String containing the value of the attribute, or null if there is no value for this attribute
   * @param useUtf8
   *          true <=> we should use the UTF8 charset to encode the string value; false <=> don't use UTF8 for the value
   * @return the attributeId that was written for this pair, or 4 if this was an unknown name value pair
   */
  public int addAttribute(String value, boolean useUtf8) {
    AttributeEntry entry = null;
    // Ids 5..79 are stored as the id alone. Ids of 80 and up keep only the value. Anything below 5
    // becomes 4 and keeps both the name and the value as strings.
    int attrId = encoder.attributeIndex(this.pendingAttrName, value);
    String name, stringValue;
    if ((attrId >= 5) && (attrId < 80)) // if this is a known attribute id that doesn't have a
    // string, or numeric value with it then
    {
      name = null; // no name or value needs to be stored
      stringValue = null;
    } else if (attrId >= 80) // if this attribute takes a string, or numeric value then
    {
      // don't print the magic string name, unless the id cannot be written for this device version
      name = (attrId >= 255 && encoder._deviceVersion < 16011) ? this.pendingAttrName : null;
      stringValue = value;
    } else {
      attrId = 4; // we'll do UNKNOWN_ATTR_ID, and include names and values as strings.
      name = this.pendingAttrName;
      stringValue = value;
    }

    entry = new AttributeEntry();
    entry._name = name;
    // if the device version supports numeric values
    // and the value is not null
    if (encoder._deviceVersion >= 16008 && stringValue != null) {
      // if this is a known integral attribute ID, then use the smaller number value if it parses
      if ((attrId == 91) || (attrId == 106)
          || (this.tagId == 17)
          && ((attrId == 134) || (attrId == 188) || (attrId == 196) || (attrId == 86))) {
        // conversion from string to number -- it returns -1 on error
        int intValue = HtmlUtils.parseInt(stringValue, -1);
        // -1 is the failure sentinel, so a literal "-1" falls through to Integer.parseInt below,
        // which still accepts it.
        if (intValue != -1) {
          entry.numericValue = intValue; // store the value in the right place.
          entry.isNumeric = true;
        }
      }

      // otherwise, see if it parses as an integer, and use that if so.
      if (!entry.isNumeric) {
        try {
          int value2 = Integer.parseInt(stringValue);
          // only accept strings that are reproduced exactly by the number, so the value is not altered.
          if (Integer.toString(value2).equals(stringValue)) {
            entry.numericValue = value2;
            entry.isNumeric = true;
          }
        } catch (NumberFormatException nfe) {
          // the stringValue did not parse as a number (it took an exception)
        }
      }
    }
    // Numeric entries keep _value null, so writeStrings does not intern them.
    if (!entry.isNumeric) {
      entry._value = stringValue;
    }
    entry.attributeId = attrId;
    entry.useUtf8 = useUtf8;
    this.attributes.addElement(entry);
    this.pendingAttrName = null;
    // _attributeCount moves in step with the vector size; removeAttribute decrements it, and
    // writeElement loops up to it.
    this._attributeCount++;
    return attrId;
  }

  /**
   * Returns the attributes for this element.
   * 
   * @return an ObjectVector of attributes, represented as AttributeEntry objects
   */
  public ObjectVector getAttributes() {
    return this.attributes;
  }

  /**
   * Returns the AttributeEntry for the specified attributeId, or null if there is no such attribute id in the list of entries.
   */
  public AttributeEntry findAttribute(int attributeId) {
    // Returns the first matching entry only.
    for (int i = 0, size = this.attributes.size(); i < size; i++) {
      AttributeEntry entry = (AttributeEntry) this.attributes.elementAt(i);
      if (entry != null && entry.attributeId == attributeId) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Remove the specified AttributeId, if it exists.
   */
  public void removeAttribute(int attributeId) {
    // Removes only the first entry with this id.
    for (int i = 0, size = this.attributes.size(); i < size; i++) {
      AttributeEntry entry = (AttributeEntry) this.attributes.elementAt(i);
      if (entry != null && entry.attributeId == attributeId) {
        this.attributes.removeElementAt(i);
        this._attributeCount--;
        break;
      }
    }
  }

  /**
   * Returns false if no attributes have actually been set.
   */
  public boolean hasAttributes() {
    return this._attributeCount > 0;
  }

  /**
   * Sets an alternate id that is written out with this element; -1 means none.
   */
  public void setAlternateId(int id) {
    this.alternateId = id;
  }

  /**
   * Writes the tag to output.
   * 
   * @param emptyElement
   *          true <=> the element is marked as empty
   * @return the output position just after the tag id
   */
  public int writeElement(boolean emptyElement) {
    // confirm any pending attribute name without a value; its strings are interned in the writeStrings() call.
    if (this.pendingAttrName != null) {
      // This must run before writeStrings so the pending name gets interned along with the rest.
      this.addAttribute(null, false);
    }

    // iterate through all of the strings in this started element and intern them as necessary
    this.writeStrings(); // have to write these out in the proper order

    char[] nameChars = this.tagNameChars;
    if (nameChars != null) {
      int stringId = encoder.internChars(nameChars, RhtmlTranscoder.charsetForChars(nameChars));
      encoder.output.writeByte(4); // unknown tag id
      encoder.output.writeCompressedInt(stringId);
    } else {
      encoder.output.writeByte(this.tagId);
    }

    // note which bytecode position this instruction has
    int position = encoder.output.getPosition();

    // set all of the flags based on what has been added to the start tag data as we've built it
    boolean hasAlternateId = (this.alternateId != -1);
    boolean hasAttributes = (this._attributeCount > 0);
    // Flag bits are 1 for attributes, 2 for an empty element and 4 for an alternate id; an empty
    // element with both sets 7. The alternate id, then the attribute list, follow in that order.
    byte flags = 0;
    if (hasAlternateId) {
      flags |= 4;
    }
    if (hasAttributes) {
      flags |= 1;
    }
    if (emptyElement) {
      flags |= 2;
    }
    encoder.output.writeByte(flags);

    // if an alternate Id is available, note it
    if (hasAlternateId) {
      encoder.output.writeCompressedInt(this.alternateId);
    }

    // write all of the attributes
    if (hasAttributes) {
      for (int i = 0; i < this._attributeCount; i++) {
        AttributeEntry entry = (AttributeEntry) this.attributes.elementAt(i);
        if (entry == null) {
          // ignore
        } else // if the attribute id carries no value, then just write that
        if (entry.attributeId >= 5
            && entry.attributeId < 80) // write an 8 bit attr id
        {
          // A value-less known attribute is a single byte with no value type.
          encoder.output.writeByte(entry.attributeId);
        } else {
          // Ids of 255 and up are written as 255 followed by id minus 255, so id 300 gives 255,
          // 45. This form is used only when _deviceVersion is at least 16011.
          if (entry.attributeId >= 80
              && (entry.attributeId < 255 || encoder._deviceVersion >= 16011)) {
            if (entry.attributeId < 255) {
              // write an 8 bit value-dependant attr id
              encoder.output.writeByte(entry.attributeId);
            } else {
              // 1-byte escape sequence
              encoder.output.writeByte(255);
              // multibyte value-dependant attr id
              encoder.output.writeByte(entry.attributeId - 255);
            }
          } else // not a known id that can be written, use an attr Id of unknown with string or integer pair
          {
            // this is an unknown attribute, so mark it as such
            encoder.output.writeByte(4);
            // followed by the string id of its name
            int nameId = ((Integer) encoder.stringIndexCache.get(entry._name)).intValue();
            encoder.output.writeCompressedInt(nameId);
          }
          // write the integer or string pair that goes with this 
          if (entry.isNumeric) {
            // choose the smallest encoding type for this integer
            if ((entry.numericValue >= 0) && (entry.numericValue <= 255)) {
              encoder.output.writeByte(3);
              encoder.output.writeByte(entry.numericValue & 0xFF);
            } else if ((entry.numericValue >= 0x100) && (entry.numericValue <= 0xFFFF)) {
              encoder.output.writeByte(5);
              encoder.output.writeByte((entry.numericValue >> 8) & 0xFF);
              encoder.output.writeByte(entry.numericValue & 0xFF);
            } else if ((entry.numericValue >= 0x10000) && (entry.numericValue <= 0xFFFFFF)) {
              encoder.output.writeByte(7);
              encoder.output.writeByte((entry.numericValue >> 16) & 0xFF);
              encoder.output.writeByte((entry.numericValue >> 8) & 0xFF);
              encoder.output.writeByte(entry.numericValue & 0xFF);
            } else if ((entry.numericValue < 0) || (entry.numericValue >= 0x1000000)) {
              encoder.output.writeByte(9);
              encoder.output.writeByte((entry.numericValue >> 24) & 0xFF);
              encoder.output.writeByte((entry.numericValue >> 16) & 0xFF);
              encoder.output.writeByte((entry.numericValue >> 8) & 0xFF);
              encoder.output.writeByte(entry.numericValue & 0xFF);
            }
          } else if (entry._value == null) {
            // -- this is a value-less attribute, so don't add a value: done
            encoder.output.writeByte(0);
          } else {
            // Value type 1 is followed by the compressed string id.
            encoder.output.writeByte(1);
            int valueId = ((Integer) encoder.stringIndexCache.get(entry._value)).intValue();
            encoder.output.writeCompressedInt(valueId);
          }
        }
      }

      // write in the end tag, 0, to signify the end of the attribute list
      encoder.output.writeByte(0);
    }

    return position;
  }

  /**
   * All of the strings for attribute name/value pairs, and the element name must be interned before the element is written.
   */
  private void writeStrings() {
    // Names are interned as ISO-8859-1; values use the charset picked by each entry's useUtf8
    // flag.
    String defaultCharset = HTMLBinaryConstants.CHARSET_IS8859_1;

    // if necessary, intern the element name
    if (this.tagNameChars != null) {
      encoder.internChars(this.tagNameChars, defaultCharset);
    }

    for (int i = 0; i < this._attributeCount; i++) {
      AttributeEntry entry = (AttributeEntry) this.attributes.elementAt(i);
      // intern the attribute name when necessary
      if (entry != null && entry._name != null) {
        encoder.internString(entry._name, HTMLBinaryConstants.CHARSET_IS8859_1);
      }

      // if the entry has a non-numeric attribute value, then it must be inserted into the mapping
      if (entry != null && entry._value != null) {
        // intern the string value of the attribute in the charset chosen by its flag
        encoder.internString(entry._value, RhtmlTranscoder.charsetForFlag(entry.useUtf8));
      }
    }
  }

  /**
   * Clears the internal tag and attribute buffers for this ElementEncoder. Call reset before accepting bytes for writing a new tag
   * element, or you might accidentally write something from a previous tag.
   */
  public void reset() {
    // tagId, tagNameChars and alternateId are kept; setName overwrites the first two.
    this.attributes.reset();
    this.pendingAttrName = null;
    this._attributeCount = 0;
    this.nameEnabled = true;
  }
}
