/*
 * Distinguishes request and response messages and their error variants.
 */
package net.rim.http;

enum MessageKind {

  REQUEST,
  RESPONSE,
  REQUEST_ERROR,
  RESPONSE_ERROR,
  ;

  /**
   * Enum.valueOf requires the exact constant name and throws IllegalArgumentException when no
   * constant matches.
   */
  public static MessageKind parse(String name) {
    return Enum.valueOf(MessageKind.class, name);
  }

}
