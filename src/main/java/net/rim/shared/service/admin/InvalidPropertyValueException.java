package net.rim.shared.service.admin;

/**
 * Thrown when a property value is invalid.
 */
public class InvalidPropertyValueException extends Exception
{
  /**
   * Creates a new InvalidPropertyValueException with the specified propertyName
   * and value in the exception message.
   * @param propertyName Name of the MDSProperty that caused the exception.
   * @param value Value that caused the exception for MDSProperty.
   */
  public InvalidPropertyValueException( String propertyName, String value )
  {
    // The message has the form "name : value", for example "port : abc". A null value appears as
    // "name : null".
    super( propertyName + " : " + value );
  }
}
