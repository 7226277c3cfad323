/*
 * Names the stages an HTTP exchange passes through: the request phases, the response phases,
 * completion, and one error state for each side.
 */
package net.rim.http;

enum ExchangeState {

  REQUEST_CONTROL,
  REQUEST_BODY,
  REQUEST_CONSUME_BODY,
  REQUEST_XFER,

  RESPONSE_CONTROL,
  RESPONSE_NOTIFY,
  RESPONSE_BODY,
  RESPONSE_XFER,

  DONE,

  REQUEST_ERROR,
  RESPONSE_ERROR,
  ;

  /**
   * Enum.valueOf needs the exact constant name. It throws IllegalArgumentException for an unknown
   * name and NullPointerException for null.
   */
  public static ExchangeState parse(String name) {
    return Enum.valueOf(ExchangeState.class, name);
  }

}
