package net.rim.utility;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Format values into a string template. Format is fairly simple:
 * Create template that consists with tags that will be replaced with values.
 */
public class TemplateFormatter {
  private final Map converters = new Hashtable();

  public TemplateFormatter() {
    // The Object converter ends the superclass search in format. unregisterConverter refuses to
    // remove it, so that loop always finds a converter.
    registerConverter("java.lang.Object", new ObjectStringifier(this));
  }

  /**
   Registers a converter for converting objects of given class into correct string format.
   @param objectClass Name of the class of objects to be converted
   @param converter Converter to be used to convert objects of given class.
   */
  public void registerConverter(String objectClass, StringConverter converter) {
    converters.put(objectClass, converter);
  }

  public void unregisterConverter(String objectClass) {
    if (!objectClass.equals("java.lang.Object")) {
      converters.remove(objectClass);
    }
  }

  /**
   Replaces each occurrence of tag_infix in the template with the converted value at the same position in the list; null values are left out.
   The converter is looked up by the value's class name, falling back to its superclasses.
   */
  public String format(String template, String tag_infix, List values) {
    StringBuilder sb = new StringBuilder();
    // tag_infix is a regular expression. Limit -1 keeps trailing empty portions, so there is
    // exactly one placeholder per split point. For example, "a#b#" split on "#" gives ["a", "b",
    // ""] and uses two values.
    String[] templatePortions = template.split(tag_infix, -1);
    for (int i=0; i<templatePortions.length - 1; i++) {
      sb.append(templatePortions[i]);
      // values needs at least as many entries as there are placeholders. Extra entries are
      // ignored.
      Object o = values.get(i);
      if (o != null) {
        Class c = o.getClass();
        StringConverter sc = (StringConverter) converters.get(c.getName());
        // Lookup uses exact class names up the superclass chain. Interfaces are never consulted.
        while (sc == null) {
          c = c.getSuperclass();
          sc = (StringConverter) converters.get(c.getName());
        }

        sb.append(sc.convert(values.get(i)));
      }
    }
    sb.append(templatePortions[templatePortions.length - 1]);
    return sb.toString();
  }


}
