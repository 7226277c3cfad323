/*
 * Replaces placeholder matches in a text with rendered parameters, the i-th match taking the i-th
 * list entry. Each non-null parameter uses the decorator registered for its class name, or else
 * for the nearest superclass that has one. The java.lang.Object decorator, which removeDecorator
 * refuses to drop, ends that search.
 */
package net.rim.utility;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ParameterFormatter {
   private final Map decorators = new Hashtable();

   public ParameterFormatter() {
      this.registerDecorator("java.lang.Object", new ToStringDecorator(this));
   }

   public void registerDecorator(String className, ParameterDecorator decorator) {
      this.decorators.put(className, decorator);
   }

   public void removeDecorator(String className) {
      if (!className.equals("java.lang.Object")) {
         this.decorators.remove(className);
      }

   }

   public String format(String text, String placeholder, List parameters) {
      StringBuffer buffer = new StringBuffer();
      // The placeholder is a regular expression, and limit -1 keeps trailing empty parts; e.g.
      // "a?b?" split on "\\?" gives "a", "b", "" and takes two parameters.
      String[] parts = text.split(placeholder, -1);

      for(int i = 0; i < parts.length - 1; ++i) {
         buffer.append(parts[i]);
         Object parameter = parameters.get(i);
         // A null parameter renders as nothing.
         if (parameter != null) {
            Class type = parameter.getClass();

            // walk up the class hierarchy until a registered decorator is found
            ParameterDecorator decorator;
            for(decorator = (ParameterDecorator)this.decorators.get(type.getName()); decorator == null; decorator = (ParameterDecorator)this.decorators.get(type.getName())) {
               type = type.getSuperclass();
            }

            buffer.append(decorator.decorateParameter(parameters.get(i)));
         }
      }

      buffer.append(parts[parts.length - 1]);
      return buffer.toString();
   }
}
