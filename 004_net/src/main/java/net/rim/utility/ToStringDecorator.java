/*
 * Default parameter decorator that renders a value through its own toString, so the parameter must
 * be non-null.
 */
package net.rim.utility;

class ToStringDecorator implements ParameterDecorator {
   private final ParameterFormatter owner;

   ToStringDecorator(ParameterFormatter owner) {
      this.owner = owner;
   }

   public String decorateParameter(Object parameter) {
      return parameter.toString();
   }
}
