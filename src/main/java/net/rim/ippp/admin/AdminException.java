/*
 * Checked exception for admin failures, passing a message, a cause, both or neither to Exception.
 */
package net.rim.ippp.admin;

public class AdminException extends Exception {
  public AdminException() {
    super();
  }

  public AdminException(String s, Throwable throwable) {
    super(s,throwable);
  }

  public AdminException(String s) {
    super(s);
  }

  public AdminException(Throwable throwable) {
    super(throwable);
  }
}
