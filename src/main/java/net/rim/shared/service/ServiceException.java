package net.rim.shared.service;

/**
 * Base service exception; a ServiceException2, so the services of either generation throw it.
 */
public class ServiceException extends ServiceException2 {
   /**
    * Constructor.
    *
    * @param message the detail message
    */
   public ServiceException(String message) {
      // Only a message is kept; no underlying cause is attached.
      super(message);
   }

   /**
    * Constructor keeping the underlying cause.
    *
    * @param message the detail message
    * @param cause the underlying cause
    */
   public ServiceException(String message, Throwable cause) {
      super(message, cause);
   }
}
