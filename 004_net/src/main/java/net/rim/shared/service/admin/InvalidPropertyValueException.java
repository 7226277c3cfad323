package net.rim.shared.service.admin;

/**
* Exception thrown by configuration parsing code when it runs
* across values that are not valid.
*/
public class InvalidPropertyValueException extends Exception
{
public InvalidPropertyValueException( String propertyName, String propertyValue )
{
    // The message reads "name : value"; for example, ("port", "abc") gives "port : abc".
    super( propertyName + " : " + propertyValue );
}
}
