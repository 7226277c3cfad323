package net.rim.protocol.http.content.transcoder.vnd.rim.html;

/**
 * Represents an attribute (name, value) pair for a tag attribute.
 */

final class AttributeEntry {

  int attributeId; // the attribute ID (if this is a known attribute), or 4 for unknown (in which case _name is used)

  String _name; // the string attribute

  String _value; // the string value of the specific attribute (if isNumeric is false)

  /**
   * Meaningful only when isNumeric is true; ElementEncoder then leaves _value null.
   */
  int numericValue; // if the value is a number, then the number is stored here.

  boolean isNumeric; // true <=> the value is an integer, number; false <=> the value is a string

  boolean useUtf8; // true <=> use UTF-8 to encode this string; false <=> use 8859-1 to encode this string
}
