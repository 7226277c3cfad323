/*
 * Checked exception for PAP message building; its four constructors mirror those of Exception.
 */
package net.rim.web.server.service.pap;

public class PapException extends Exception {

  public PapException() {
    super();
  }

  public PapException(String s) {
    super(s);
  }

  public PapException(String message, Throwable cause) {
    super(message, cause);
  }

  public PapException(Throwable cause) {
    super(cause);
  }

}
