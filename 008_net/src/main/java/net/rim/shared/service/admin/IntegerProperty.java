package net.rim.shared.service.admin;

/**
 * This class defines a MDSProperty that has an integer value. 
 */
public class IntegerProperty extends MDSProperty
{
  /**
   * Range type for port values.
   */
  public static final int PORT_RANGE = 1;

  /**
   * MIN_PORT value.
   */
  private static final int PORT_RANGE_MIN = -1;
  
  /**
   * MAX PORT value
   */
  private static final int PORT_RANGE_MAX = 65536;
    
  /**
   * Range type for non-negative values.
   */
  public static final int NONNEGATIVE_RANGE = 2;

  /**
   * MIN_VALUE = 0
   */
  private static final int NONNEGATIVE_RANGE_MIN = 0;
  
  /**
   * MAX_VALUE = Integer.MAX_VALUE
   */
  private static final int NONNEGATIVE_RANGE_MAX = Integer.MAX_VALUE;

  /**
   * Range type for positive values.
   */
  public static final int POSITIVE_RANGE = 3;

  /**
   * MIN_VALUE = 1
   */
  private static final int POSITIVE_RANGE_MIN = 1;
  
  /**
   * MAX_VALUE = Integer.MAX_VALUE
   */
  private static final int POSITIVE_RANGE_MAX = Integer.MAX_VALUE;
  
  /**
   * timeout range
   */
  public static final int TIMEOUT_RANGE = 4;  
  
  /**
   * The minimum value for this property's integer value. 
   */
  private int minValue_ = -1;

  /**
   * The maximum value for this property's integer value.
   */
  private int maxValue_ = -1;

  /**
   * Indicates whether or not the property value will be validated against some value range. 
   */
  private boolean ignoreRange_ = true;

  /**
   * The value range type.
   */
  private int rangeType = 0;

  /**
   * IntegerProperty constructor, pass the initial values.
   * @param name Name of integer property.
   * @param minValue Minimum value for integer.
   * @param maxValue Maximum value for integer.
   */
  public IntegerProperty( String name, int minValue, int maxValue )
  {
    // Passes allowsNull false, so getSQLValue never yields null for an unset value and falls back
    // to getEmptyValue(), which is "-1" for this class.
    super( name, false );

    minValue_ = minValue;
    maxValue_ = maxValue;
    // Both bounds are inclusive and are enforced in validateValue.
    ignoreRange_ = false;    
  }

  /**
   * IntegerProperty constructor, pass just the name.
   * This constructor allows for the possiblility that 
   * the value won't be defined, since MIN_VALUE can't be
   * used to determine if the object had a value set or not.
   * MIN_VALUE is -2147483648, and this is a valid value
   * for a user to specify.
   * @param name Name of integer property.
   */
   public IntegerProperty( String name )
  {
    // Range checking stays off because ignoreRange_ keeps its default of true, so any text that
    // parses as an int is accepted.
    super( name, false );
  }

  
  /**
   * IntegerProperty constructor, pass the property type.
   * @param name Name of integer property.
   * @param rangeType range type const
   */
  public IntegerProperty( String name, int rangeType )
  {
    super( name, false );

    this.rangeType = rangeType;
    ignoreRange_ = false;
    
    // An unrecognised range type turns range checking off. TIMEOUT_RANGE uses the same bounds as
    // POSITIVE_RANGE, 1 through Integer.MAX_VALUE.
    switch ( this.rangeType )
    {
      case PORT_RANGE :
        // Inclusive bounds, so every value from -1 through 65536 passes validation.
        minValue_ = PORT_RANGE_MIN;
        maxValue_ = PORT_RANGE_MAX;
        break;
      case NONNEGATIVE_RANGE :
        minValue_ = NONNEGATIVE_RANGE_MIN;
        maxValue_ = NONNEGATIVE_RANGE_MAX;
        break;
      case POSITIVE_RANGE:
      case TIMEOUT_RANGE:
        minValue_ = POSITIVE_RANGE_MIN;
        maxValue_ = POSITIVE_RANGE_MAX;
        break;
      default:
        ignoreRange_ = true;
    } 
  }

  /**
   * Indicates if the MDSProperty value should be validated against a range of values
   * @return true if any integer values works, false if there's a value range condition.
   */
  public boolean isIgnoreRange()
  {
    return ignoreRange_;
  }

  /**
   * Used to get the minimum integer value that the property may hold.
   * @return minimum value.
   */
  public int getMinimumValue()
  {
    return minValue_;
  }

  /**
   * Used to get the maximum integer value that the property may hold.
   * @return maximum value.
   */
  public int getMaximumValue()
  {
    return maxValue_;
  }
  
  /**
   * Used to set the value for this property. An Exception is thrown
   * if the value is outside the bounds for this parameter, or if
   * it isn't an integer value. Conversion error occures when value
   * can't be represented by "int" primitive type. 
   * @param value The string for this property.
   */
  public void setValue( String value ) throws InvalidPropertyValueException
  {
    try
    {
      // Port exception.
      if ( (rangeType == IntegerProperty.PORT_RANGE)
         && ((value == null) || (value.length() == 0)) )
      {
        value = getEmptyValue();
      }   
      
      super.setValue( value );
    }
    catch ( InvalidPropertyValueException exception )
    {
      // Rethrown unchanged. The base setValue has already recorded the rejected value with the
      // watcher.
      throw exception;
    }
  }

  
  /**
   * Gets the empty string to reference "no value" to the user
   * @return empty string;
   */
  protected String getEmptyValue()
  {
    // "-1" marks "no value". The base setValue turns it into null and isValueSet() reports false
    // for it, so -1 can never be stored as a real value on any IntegerProperty.
    return "-1";
  }

  
  /**
   * Validates an integer value for this property's MDSProperty::setValue routine. 
   * @param value This is the new value for the MDSProperty. 
   */
  protected String validateValue( String value ) throws InvalidPropertyValueException
  {
    try
    {
      // Non-digits and numbers outside the int range, such as "2147483648", raise
      // NumberFormatException. That exception is reported as InvalidPropertyValueException.
      int integerValue = Integer.parseInt( value );

      // Only validate value within specified range.
      if ( !ignoreRange_ && ((integerValue < minValue_) || (integerValue > maxValue_)) )
      {
        InvalidPropertyValueException exception = new InvalidPropertyValueException( name_, value );
        throw exception;
      }
    }
    catch ( NumberFormatException e )
    {
      InvalidPropertyValueException exception = new InvalidPropertyValueException( name_, value );
      throw exception;
    }

    return value;
  }

  /**
   * Return integer value for this property's.
   * @return -1 if the MDSProperty's value wasn't set, 0 if it isn't a valid integer.
   */
  public int valueOf() throws IllegalStateException
  {
    // An unset value returns -1, the same number used as the empty marker.
    int result = -1;

    if ( !isValueSet() )
    {
      result = -1;
    }
    else
    {

      try
      {
        result = Integer.parseInt( value_ );
      }
      catch ( NumberFormatException e )
      {
        // Stored text that does not parse yields 0 rather than an exception.
        result = 0;
      }
    }

    return result;
  }
  
  Object getSQLValue()
  {
    // With allowsNull false, the base always returns a String here: either the stored value or
    // "-1". An unset property is therefore written as the integer -1.
    return new Integer(
      (String) super.getSQLValue() );
  }
}
