package net.rim.shared.service.admin;

import java.util.regex.Pattern;

/**
 * This class defines the base class for all modifiable properties within MDSService.
 * We define classes that derive from this base class for each type of property.
 * Then to provide typesafe value assignment, we specify an input pattern in this 
 * base class, or additional validation code within the derived property class. 
 */
public abstract class MDSProperty implements Cloneable
{
  /**
   * Name of this MDSProperty. 
   */
  protected String name_ = null;

  /**
   * The value of this MDSProperty. 
   */
  protected String value_ = null;

  /**
   * The pattern that represents the valid rules for specifying a value for this property.
   */
  private Pattern pattern_ = null;

  /**
   * The value for this property is associated to a display string that can be more meaningful to the user. 
   */
  private String displayName_ = null;

  /**
   * This class inspects the value assigned an MDSProperty and allows for the capability to detect
   * when the user inputted data that is invalid. 
   */
  private PropertyValueWatcher valueWatcher_ = null;
  
  /**
   * Flag indicating whether to allow null as value for this property        
   */
  private boolean allowsNull_ = false;

  /**
   * MDSProperty constructor, pass the name of this property and the regular 
   * expression pattern for inputting its value.
   * @param name This is the name associated to this property under which its value is highlighted to the user. 
   * @param pattern This is the regular expression pattern of the input value for this property.
   */
  public MDSProperty( String name, String pattern )
  {
    // The pattern is applied with matches(), so it has to describe the whole value, not just part
    // of it.
    pattern_ = Pattern.compile( pattern );
    name_ = name;
    displayName_ = name;
  }
  
  /**
   * MDSProperty constructor, pass the name of this property.
   * @param name This is the name associated to this property under which its value is highlighted to the user.
   */
  public MDSProperty( String name )
  {
    name_ = name;
    displayName_ = name;
  }

  /**
   * MDSProperty constructor, pass the name and whether the value may be null.
   * @param name This is the name associated to this property under which its value is highlighted to the user.
   * @param allowsNull whether to store null when loading/saving
   */
  public MDSProperty( String name, boolean allowsNull )
  {
    // This constructor leaves displayName_ null, so getDisplayName() returns null until
    // setDisplayName is called.
    name_ = name;
    allowsNull_ = allowsNull;
  }
  
  /**
   * Used to associate a PropertyValueWatcher with this property.
   * @param watcher This is the PropertyValueWatcher that works in conjunction
   */  
  public void setPropertyValueWatcher( PropertyValueWatcher watcher )
  {
    valueWatcher_ = watcher;
  }

  /**
   * Used to access the MDSProperty's associated PropertyValueWatcher instance 
   * @return The PropertyValueWatcher associated to this MDSProperty
   */
  public PropertyValueWatcher getPropertyValueWatcher()
  {
    return valueWatcher_; 
  }
   
  /**
   * Used to customize the name associated to this property's value.
   * @param displayname This is the value that can be associated to this property 
   *         under which its value is highlighted to the user. This is the string 
   *         that appears in the screens which correspond to this property
   */
  public void setDisplayName( String displayname )
  {
    displayName_ = displayname;
  }

  /**
   * Used to access the string that corresponds to this property for display purposes. 
   * @return The string that is used as the label for this property in the application screens.
   */
  public String getDisplayName()
  {
    return displayName_;
  }

  /**
   * Used to customize the pattern of a property to allow for other regular expressions. 
   * @param pattern This is the Pattern for this property.
   */
  public void setPattern( Pattern pattern )
  {
    pattern_ = pattern;
  }

  /**
   * Used to clone a MDSProperty type support for derived classes.
   * @return Object May throw CloneNotSupportedException
   * @exception CloneNotSupportedException
   */
  protected Object clone() throws CloneNotSupportedException
  {
    // super.clone() is shallow. The steps below give the copy its own name, pattern and watcher.
    MDSProperty copymds = (MDSProperty) super.clone();

    // Copy name.
    copymds.setName( new String( name_ ) );

    // Copy pattern.
    if ( pattern_ != null )
    {
      // The copy's pattern is recompiled from its source text rather than sharing the Pattern
      // instance.
      copymds.setPattern(
        Pattern.compile( pattern_.pattern() ) );
    }

    // Copy value.
    try
    {    
      // setValue runs the copy's pattern and validateValue again. If the value is rejected, the
      // exception is ignored and the copy keeps the value_ reference it got from super.clone().
      if ( value_ != null )
        copymds.setValue( new String( value_ ) );
    }
    catch ( InvalidPropertyValueException e )
    {
    }
    
    // Copy value watcher.
    if ( valueWatcher_ != null )
    {
      // The new watcher registers itself on the copy, and its history starts from the copy's
      // current value.
      copymds.setPropertyValueWatcher(
        new PropertyValueWatcher( copymds ) );
    }

    return copymds;
  }

  /**
   * Clones a MDSProperty type.
   * @return MDSProperty May throw CloneNotSupportedException
   */
  public MDSProperty copy()
  {
    try
    {
      // MDSProperty implements Cloneable, so Object.clone does not throw for subclasses and the
      // null return is not reached through it.
      return (MDSProperty) this.clone();
    }
    catch ( CloneNotSupportedException e )
    {
      return null;
    }
  }  
  
  /**
   * Used to name the property.
   * @return The name string associated to this property.
   */
  public String getName()
  {
    return name_;
  }

  /**
   * Used to set the name of this property.
   * @param name to set the property to.
   */
  public void setName( String name )
  {
    name_ = name;
  }
  
  /**
   * Used to access the value of this property.
   * @return The value for this property, null if the value was not set yet.
   */
  public String getValue()
  {
    // A stored value equal to the empty marker is reported as null.
    return !isValueSet() ? null : value_;
  }
  
  /**
   * Returns the value object to be used as input for SQL PreparedStatements 
   * @return value object.
   */
  Object getSQLValue()
  {
    // An unset value becomes null only when nulls are allowed. Otherwise it becomes the type's
    // empty marker: "" here, or "-1" for IntegerProperty.
    return ( null != value_ ) ? (Object)value_ 
                                     : (Object) ( isAllowsNull() ? null : getEmptyValue() );
  }  

  /**
   * Gets the empty string to reference "no value" to the user
   * @return empty string;
   */
  protected String getEmptyValue()
  {
    return "";
  }

  /**
   * Determines if a value was specified for this property. 
   * @return True if a value was assigned to this property, False otherwise.
   */
  public boolean isValueSet()
  {
    // Compares against the subclass's empty marker, so what counts as "unset" varies by property
    // type.
    return ( null != value_ ) && !value_.equals( getEmptyValue() );    
  }

  /**
   * Determines if the property value is allowed to be null. 
   * @return True if the value is can be null, False otherwise.
   */  public boolean isAllowsNull()
  {
    return allowsNull_;
  }
  
  /**
   * Used to set the value for this property.
   * It performs the regular expression checking of the value assigned, 
   * and then performs additional type validation by invoking the MDSProperty::validateValue routine.
   * @param value The value string that will be assigned to this property. 
   * @throws InvalidPropertyValueException Exception thrown when the string inputted as a value is not valid. 
   */
  public void setValue( String value ) throws InvalidPropertyValueException 
  {
    try
    {
      // Assigning the empty marker clears the value. A null value skips both the pattern check and
      // validateValue.
      if (value != null)
        if (value.equals(getEmptyValue()))
          value = null;
      
      if ( null != value )
      {
        if ( ( pattern_ != null )
          && !( pattern_.matcher( value ).matches() ) )
        {
          throw new InvalidPropertyValueException( name_, value );
        }
        // validateValue may return an adjusted string, and that returned string is what gets
        // stored.
        value = validateValue( value );
      }
      // The value is stored only after both checks pass, so a rejected value leaves the previous
      // value in place.
      value_ = value;

      // Update the value watcher record for this params new value.
      if (null != valueWatcher_)
      {
        // The watcher appends the accepted value to its history, using null for a cleared value,
        // and clears its invalid flag.
        valueWatcher_.propertyChanged(value_);
      }
    }
    catch ( InvalidPropertyValueException exception )
    {
      // Update the value watcher record for this params new value.
      if (null != valueWatcher_)
      {
        // Records the rejected input, then the exception continues to the caller.
        valueWatcher_.setLastInvalidValue(value);
      }

      // Rethrow exception to caller
      throw exception;
    }
  }

  /**
   * Used to set the last invalid value that was to be used for this property.
   * @param value Th value to set for this property.
   */
  public void setLastInvalidValue( String value )
  {
    if (null != valueWatcher_)
    {
      valueWatcher_.setLastInvalidValue(value);
    }
  }
  
  /**
   * Used to access the string representation of the input for values for this property
   * @return the allowed pattern of inputted values.
   */
  public String getInputHelpMessage()
  {
    return ( pattern_ != null ) ? pattern_.pattern() : "";
  }

  /**
   * Returns the string representation of this property.
   * @return string representation of the value for this property.
   */
  public String toString()
  {
    // Returns the literal text "null" when no value is stored.
    return ( value_ != null ) ? value_.toString() : "null";
  }

  /**
   * This method is implemented by derived MDSProperty classes.
   * This method provides a simple type validation method for values that are set. 
   * @param value The value string that will be assigned to this property. 
   * @return Valid value of property. 
   * @throws InvalidPropertyValueException Thrown when value set is invalid
   */
  protected String validateValue( String value ) throws InvalidPropertyValueException
  {
    // The base class accepts any value. Subclasses override this to add type checks.
    return value;
  }
}
