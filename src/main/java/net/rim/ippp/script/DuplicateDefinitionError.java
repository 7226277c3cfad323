/*
 * Reports an identifier defined twice, keeping the identifier as the inherited message; kind
 * "variable" with id "a" describes as Duplicate definition for variable: 'a'.
 */
package net.rim.ippp.script;

public class DuplicateDefinitionError extends ParseException {

   private String symbolKind;

   public DuplicateDefinitionError(int line, String symbolKind, String id) {
       super(line, id);
       this.symbolKind = symbolKind;
   }

   /* (non-Javadoc)
    * @see net.rim.ippp.script.ParseException#describeError()
    */
   public String describeError() {
       return "Duplicate definition for " + symbolKind + ": '" + message + "'";
   }
}
