/*
 * Base checked exception for the GME parsing code; it keeps the class and method names where the
 * failure arose alongside the message text.
 */
package net.rim.protocol.gme.implementation.parsing;

public class GmeException extends Exception {
   protected String className;
   protected String methodName;

   /**
    * The constructor is protected, so instances come only from subclasses or this package.
    */
   protected GmeException(String className, String methodName, String message) {
      super(message);
      this.className = className;
      this.methodName = methodName;
   }

   public String get_className() {
      return this.className;
   }

   public String get_message() {
      return this.getMessage();
   }

   public String get_methodName() {
      return this.methodName;
   }
}
