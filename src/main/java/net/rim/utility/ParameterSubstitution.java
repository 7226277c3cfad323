/*
 * Fills tagged placeholders in a message with parameters, each rendered by the decorator
 * registered for the nearest class in its superclass chain. A java.lang.Object decorator,
 * installed at construction and protected from removal, ends every lookup.
 */
package net.rim.utility;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ParameterSubstitution
{
  private final Map decoratorTable_ = new Hashtable();

  public ParameterSubstitution()
  {
    // this is to make sure that the object maps to some valid decorator no
    // matter what
    setDecoratorForClass( "java.lang.Object", new ParameterDecorator()
    {
      public String decorateParameter( Object param )
      {
        // just use the default toString method
        return param.toString();
      }
    } );
  }

  public void setDecoratorForClass( String clazz, ParameterDecorator decorator )
  {
    decoratorTable_.put( clazz, decorator );
  }

  public void removeDecoratorForClass( String clazz )
  {
    if ( !clazz.equals( "java.lang.Object" ) )
    {
      decoratorTable_.remove( clazz );
    }
  }

  public String substituteParameters( String message, String parameterTag, List params )
  {
    StringBuffer substitutedMessage = new StringBuffer();

    // The tag is a regular expression, and limit -1 keeps trailing empty tokens, so n tags give
    // n+1 tokens; e.g. "a ? b ?" split on "\\?" gives "a ", " b " and "", and uses two parameters.
    String[] messageTokens = message.split( parameterTag, -1 );

    for ( int i = 0; i < messageTokens.length - 1; i++ )
    {
      substitutedMessage.append( messageTokens[i] );

      Object param = params.get( i );

      // A null parameter replaces its placeholder with nothing.
      if ( param != null )
      {

        ParameterDecorator decorator = null;

        Class paramClass = param.getClass();

        while ( decorator == null )
        {
          decorator = ( ParameterDecorator ) decoratorTable_.get( paramClass.getName() );
          if ( decorator == null )
          {
            paramClass = paramClass.getSuperclass();
          }
        }

        String parameter = decorator.decorateParameter( params.get( i ) );

        substitutedMessage.append( parameter );
      }
    }

    substitutedMessage.append( messageTokens[messageTokens.length - 1] );

    return substitutedMessage.toString();
  }
}
