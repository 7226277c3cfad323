/*
 * Reports an identifier that was not recognized as the expected kind, keeping the identifier as
 * the inherited message.
 */
package net.rim.ippp.script;

public class UnrecognizedIdentifierError extends ParseException {

   private String expectedType;

   public UnrecognizedIdentifierError(int line, String expectedType, String id) {
       super(line, id);
       this.expectedType = expectedType;
   }

   /* (non-Javadoc)
    * @see net.rim.ippp.script.ParseException#describeError()
    */
   public String describeError() {
       // Id "foo" with expected type "function" yields identifier: foo not recognized as a
       // function.
       return new StringBuffer("identifier: ").append(message).append(
           " not recognized as a ").append(expectedType).toString();
   }
}
