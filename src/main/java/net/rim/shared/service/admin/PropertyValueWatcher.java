package net.rim.shared.service.admin;

import java.util.LinkedList;

/**
 * This class monitors a Property for user-inputted values that are invalid.
 * It needs to be initialized with the the MDSProperty on which it is going to monitor.
 */
public class PropertyValueWatcher
{
  /**
   * True if an attempt to set an invalid value has been recorded, False otherwise.
   */
  private boolean attemptToSetInvalidValue_ = false;

  /**
   * The monitored property.
   */
  private MDSProperty property_ = null;

  /**
   * Records the last invalid value.
   */
  private String lastInvalidValue_ = null;

  /**
   * Collection of previously active values of the property
   */
  private LinkedList <String> previousValues_ = new LinkedList <String> ();

  /**
   * PropertyValueWatcher constructor.
   * @param property Sets the MDSProperty for this instance to monitor input values.
   */
  public PropertyValueWatcher( MDSProperty property )
  {
    // The first history entry is the baseline value, which is null when the property is unset.
    // This call replaces any watcher already set on the property.
    previousValues_.addLast(property.getValue());
    property.setPropertyValueWatcher( this );
    property_ = property;
  }

  /**
   * This is used to note changes made to the underlying property
   * @param value New value of the property
   */
  public void propertyChanged(String value)
  {
    // Every accepted value is appended to the history, which keeps growing until cancel() or
    // reset() is called.
    previousValues_.addLast(value);
    attemptToSetInvalidValue_ = false;
  }
  
  /**
   * Called to indicate an attempt was made to set an invalid value for monitored property.
   * The invalid value is saved, and flag indicating attempt made is set to true.
   * @param value The value for the property that was rejected. 
   */
  public void setLastInvalidValue( String value )
  {
    attemptToSetInvalidValue_ = true;
    lastInvalidValue_ = value;
  }

  /**
   * Determines if a attempt was made to set an invalid value.
   * @return True if an attempt was made to set an invalid value, False otherwise.
   */
  public boolean isAttemptToSetInvalidValue()
  {
    return attemptToSetInvalidValue_;
  }

  /**
   * Used to access the last invalid value for the monitored property.
   * @return The last invalid value used for the monitored property, null if no attempts to set an invalid value.
   */
  public String getLastInvalidValue()
  {
    return lastInvalidValue_;
  }
  
  /**
   * If an attempt was made to set an invalid value then we call this routine
   * to assign back the initial value that was used.
   */
  public void cancel()
  {
    try
    {
      // Restoring the baseline goes through setValue, which appends to the history and clears the
      // invalid flag. If the baseline is rejected, the property keeps its current value and the
      // flag is cleared anyway.
      property_.setValue(previousValues_.getFirst());
    }
    catch (InvalidPropertyValueException ipve)
    {
      attemptToSetInvalidValue_ = false;  
    }
    
    previousValues_.clear();
    previousValues_.add(property_.getValue());
    
    return;
  }
  
  /**
   * Called to indicate that the property being watched is now free from the last invalid value.
   * Mark the flag in this watcher stating there is no longer a last invalid value.
   */
  public void reset()
  {
    // The property's current value becomes the new baseline.
    previousValues_.clear();
    attemptToSetInvalidValue_ = false;
    lastInvalidValue_ = null;
    previousValues_.addLast(property_.getValue());
  }
  
  /**
   * Determines whether this property is the same as it was during its initialization
   * @return True if the value is different from the initial value, false otherwise.
   */
  public boolean isValueChanged()
  {
    // Only the first and last entries are compared, so a change from A to B and back to A reports
    // "not changed".
    String firstValue = previousValues_.getFirst();
    String lastValue = previousValues_.getLast();

    if (firstValue == null)
    {
      // Property value changed if last value is non-null, else it did not change.
      return (lastValue != null);
    }
    
    if (lastValue != null)
    {
      // Property changed if not same.
      return !lastValue.equals(firstValue);
    }
    
    // A non-null baseline followed by a null current value counts as changed.
    return true;
  }

  /**
   * This is used to retrieve the initial value of the property being watched
   * @return The initial value
   */
  public String getInitialValue()
  {
    return previousValues_.getFirst();
  }
}
