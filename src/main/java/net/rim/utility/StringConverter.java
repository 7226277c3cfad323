package net.rim.utility;

/**
 * The Interface carrying common string operations.
 *
 */
public interface StringConverter {
  /**
   * Returns the converted string from the object representation.
   *
   * @param t Any object
   *
   * @return Converted string expresion of t.
   */
  public String convert(Object t);
}
