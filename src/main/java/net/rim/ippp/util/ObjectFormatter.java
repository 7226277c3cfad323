/*
 * Builds a string by splitting a format string on a marker and replacing each marker with a
 * converted argument. Converters are looked up by class name, walking up the superclass chain
 * until one is found. The java.lang.Object converter is registered in the constructor and refused
 * by unregister, so the walk always ends.
 */
package net.rim.ippp.util;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ObjectFormatter
{
    private final static String OBJECT_CLASS = "java.lang.Object";
    
    private final Map converters;
    
    public ObjectFormatter()
    {
        converters = new Hashtable();
        
        register(OBJECT_CLASS, new ToStringConverter() {
            public String convert(Object obj) {
                return obj.toString();
            }
        });
    }
    
    public void register(String objectClass, ToStringConverter converter)
    {
        converters.put(objectClass, converter);
    }

    public void unregister(String objectClass)
    {
        if(!objectClass.equals(OBJECT_CLASS))
            converters.remove(objectClass);
    }
    
    public String interpolate(String formatString, String argumentType, List arguments)
    {
        StringBuffer buffer = new StringBuffer();
        
        // Parse by marked argument types
        String[] args = formatString.split(argumentType, -1);
        // The limit -1 keeps trailing empty pieces, so n markers give n+1 pieces: "a %s b %s"
        // split on "%s" gives ["a ", " b ", ""]; argumentType is treated as a regular expression.
        for(int counter = 0; counter < args.length - 1; counter++)
        {
            buffer.append(args[counter]);
            
            Object arg = arguments.get(counter);
            
            // A null argument drops its marker and adds nothing; arguments must hold at least as
            // many elements as there are markers.
            if(arg != null)
            {
                // Look for a registered converter
                Class objectClass = arg.getClass();
                
                ToStringConverter converter = (ToStringConverter)converters.get(objectClass.getName());
                
                while(converter == null)
                {
                    objectClass = objectClass.getSuperclass();
                    converter = (ToStringConverter)converters.get(objectClass.getName());
                }
                
                buffer.append(converter.convert(arguments.get(counter)));
            }
        }
        
        // Add the last portion.
        buffer.append(args[args.length-1]);
        
        return buffer.toString();
    }
}
