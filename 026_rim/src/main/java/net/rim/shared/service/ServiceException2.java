package net.rim.shared.service;

/**
 * 
 * An exception to throw whenever there is a problem in a service provider.
 */
public class ServiceException2 extends Exception {

  /**
   * @param text exception message
   */
  public ServiceException2(String text) {
    // Carries only the message; no cause is attached.
    super(text);
  }

  /**
   * @param text exception message
   * @param nested nested throwable
   */
  public ServiceException2(String text, Throwable nested) {
    // Keeps the nested throwable as the cause, so its stack trace stays reachable.
    super(text, nested);
  }

}
