package net.rim.shared.service.admin;

/**
 * This class defines the property type for String values.
 */
public class StringProperty extends MDSProperty
{
  /**
   * Flag to indicate when there's no maximum length for the property
   */
  public static final int NO_MAXIMUM_LENGTH = -1;

  /**
   * Maximum length for a property value.
   */
  private int maxLength_ = NO_MAXIMUM_LENGTH;

  /**
   * Minimum length for a property value.
   */
  private int minLength_ = 1;

  /**
   * StringProperty constructor, specifies the property name.
   * Validates the property value if it's not empty.
   * @param name Name of String property.
   */
  public StringProperty( String name )
  {
    // The default minimum length of 1 never rejects anything, because the base setValue turns ""
    // into null before validateValue runs.
    super( name );
  }
  
  /**
   * StringProperty constructor, specifies the property name.
   * @param name Name of String property.
   * @param allowsNull Whether property value to allow to be null when loading
   * Validates the property value if it's not empty.
   */
  public StringProperty( String name, boolean allowsNull )
  {
    super( name, allowsNull );
  }

  /**
   * StringProperty constructor, specifies maximum length of property value only.
   * @param name Name of String property.
   * @param maximumLength Maximum length for String value.
   */
  public StringProperty( String name, int maximumLength )
  {
    super( name );

    // A maximumLength below 1 keeps the default of no maximum.
    if ( maximumLength >= 1 )
    {
      maxLength_ = maximumLength;
    }
  }
  
  /**
   * StringProperty constructor, specifies maximum length of property value only.
   * @param name Name of String property.
   * @param maximumLength Maximum length for String value.
   * @param allowsNull Whether property value to allow to be null when loading
   */
  public StringProperty( String name, int maximumLength, boolean allowsNull )
  {
    super( name, allowsNull );

    if ( maximumLength >= 1 )
    {
      maxLength_ = maximumLength;
    }
  }

  
  /**
   * StringProperty constructor, pass both maximum and minimum values.
   * @param name Name of String property.
   * @param maximumLength Maximum length for String value.
   * @param minimumLength Minimum length for String value.
   */
  public StringProperty( String name, int maximumLength, int minimumLength )
  {
    super( name );

    // Both bounds are ignored unless 0 <= min < max. For example, (10, 10) keeps the defaults: no
    // maximum and a minimum of 1.
    if ( (minimumLength >= 0) && (maximumLength >= 0) && ( minimumLength < maximumLength ) )
    {
      maxLength_ = maximumLength;
      minLength_ = minimumLength;
    }
  }

  /**
   * Used to access the maximum length that the property may hold.
   * @return The maximum number of characters that the property may hold.
   */
  public int getMaximumLength()
  {
    return maxLength_;
  }

  /**
   * Used to access the minimum length that the property may hold.
   * @return The minimum number of characters that the property may hold.
   */
  public int getMinimumLength()
  {
    return minLength_;
  }

  /**
   * Validates an String value for this property. 
   * @param value This is the new value for the property.
   */
  protected String validateValue( String value ) throws InvalidPropertyValueException
  {
    // value is never null here, because the base setValue only calls this with a non-null value.
    boolean badLength = false;

    // Only validate length if max length specified.
    if ( (maxLength_ != StringProperty.NO_MAXIMUM_LENGTH) && (value.length() > maxLength_) )
    {
      badLength = true;
    }

    // Validate min length.
    if ( value.length() < minLength_ )
    {
      badLength = true;
    }

    if ( badLength )
    {
      InvalidPropertyValueException exception = new InvalidPropertyValueException( name_, value );
      throw exception;
    }

    return value;
  }
}
