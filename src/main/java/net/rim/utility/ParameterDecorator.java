/*
 * Turns one substitution parameter into the text placed in a message.
 */
package net.rim.utility;

public interface ParameterDecorator
{
  String decorateParameter( Object param );
}
