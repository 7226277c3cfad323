/*
 * Checked exception carrying only an optional message; both constructors pass straight to
 * Exception and add no state of their own.
 */
package net.rim.web.retrieval.protocol;

/**
 * Thrown when an HTTP parameter cannot be parsed or has an empty name or value.
 */
public class HttpParameterException extends Exception {
   private static final long serialVersionUID = 1L;

   public HttpParameterException() {
      super();
   }

   public HttpParameterException(String message) {
      super(message);
   }
}
