/*
 * Checked exception the PAP handlers throw for setup and processing failures, carrying a message,
 * a cause, or both.
 */
package net.rim.ippp.proxy.core.web.push.delivery.pap;

public class PapHandlerException extends Exception {
  public PapHandlerException() {
  }

  public PapHandlerException(String message) {
    super(message);
  }

  public PapHandlerException(String message, Throwable cause) {
    super(message,cause);
  }

  public PapHandlerException(Throwable cause) {
    super(cause);
  }
}
