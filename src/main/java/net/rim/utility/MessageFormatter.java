/*
 * Fills regex-matched placeholders with parameters, turning each into text with a decorator looked
 * up by its runtime class name, then by each superclass name. The java.lang.Object decorator,
 * registered at construction, can't be removed, so every non-null parameter finds one.
 */
package net.rim.utility;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MessageFormatter
{
    private final Map decorators = new Hashtable();
    
    public MessageFormatter()
    {
        registerDecorator( "java.lang.Object", new ToStringDecorator( this ));
    }
    
    public void registerDecorator( String key, ParameterDecorator decorator )
    {
        decorators.put( key, decorator );
    }
    
    public void unregisterDecorator( String key )
    {
        if( !key.equals("java.lang.Object")) decorators.remove(key);
    }
    
    public String formatParameters( String str, String regEx, List parameters )
    {
        StringBuffer buffer = new StringBuffer();
        // Limit -1 keeps trailing empty pieces, so n matches give n+1 pieces and parameter i
        // follows piece i; "a{}b{}" split on "\{\}" gives "a", "b", "".
        String[] strings = str.split(regEx, -1);
        
        for( int i = 0; i < strings.length - 1; i++ )
        {
            buffer.append( strings[i] );
            // A null parameter leaves its placeholder empty.
            if( parameters.get(i) != null )
            {
                Class aClass = parameters.get(i).getClass();
                ParameterDecorator decorator = (ParameterDecorator)decorators.get( aClass.getName() );
                while(decorator == null)
                {
                    aClass = aClass.getSuperclass();
                    decorator = (ParameterDecorator)decorators.get( aClass.getName() );
                }
                
                buffer.append( decorator.decorateParameter( parameters.get(i) ));
            }
        }
        
        buffer.append( strings[ strings.length - 1 ] );
        
        return buffer.toString();
    }
}
