package net.rim.shared.service;

/**
 * Base service exception.
 */
public class ServiceException extends Exception {
   /**
    * Constructor.
    *
    * @param message the detail message
    */
   public ServiceException(String message) {
      // Only a message is kept; no underlying cause is attached.
      super(message);
   }
}
