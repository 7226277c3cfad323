package net.rim.shared.command;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This object represents the results of an execution of a submission.
 */
public class CommandResult implements Serializable
{

  // Errors encountered while executing submission.
  private HashMap errors;
  
  // values that may be returned by the submission like userid, pin, etc.
  private HashMap returnValues;
  
  // internal name of the forward to execute if execution was successful.
  public String forwardExecution;

  
  /**
   * Create the result.
   */
  public CommandResult ()
  {
  }

  
  /**
   * The map is created on first use, so getErrors returns null, not an empty map, until an error
   * is added. A repeated key replaces the earlier error.
   */
  public void addError (String key, Object error)
  {
    if (errors == null)
      errors = new HashMap ();
    errors.put (key, error);
  }


  /**
   * Same lazy creation as the error map. getReturnValues stays null until the first value is
   * added.
   */
  public void addReturnValue (String key, Object value)
  {
    if (returnValues == null)
      returnValues = new HashMap ();
    returnValues.put (key, value);
  }


  /**
   * Get the name of the forward to be executed if command was successful.
   * @return the name of he forward
   */ 
  public String getForwardExecution()
  {
    return forwardExecution;
  }


  /**
   * Set the name of the forward to be executed if command was successful.
   */ 
  public void setForwardExecution(String v)
  {
    this.forwardExecution = v;
  }

  
  public Object getError (String key)
  {
    // Returns null both when no errors exist and when only this key is absent.
    return errors != null ? errors.get (key) : null;
  }


  public Object getReturnValue (String key)
  {
    return returnValues != null ? returnValues.get (key) : null;
  }


  /**
   * Returns the live map, or null. Changes made through it change this result.
   */
  public HashMap getErrors ()
  {
    return errors;
  }


  /**
   * takes in a commandresult and puts errors and results in command.
   */
  public void combine (CommandResult other)
  {
    // other must not be null. On a shared key, the entry from other overwrites the one already
    // here.
    if (other.hasErrors ())
    {
      if (errors == null)
        errors = new HashMap ();
      errors.putAll (other.getErrors ());
    }

    // An empty or null map in other leaves returnValues untouched, possibly still null.
    if (other.hasResults ())
    {
      if (returnValues == null)
        returnValues = new HashMap ();
      returnValues.putAll (other.getReturnValues ());
    }
  }


  /**
   * Stores the caller's map as is. Passing null resets this result to having no errors.
   */
  public void setErrors (HashMap errors)
  {
    this.errors = errors;
  }


  public HashMap getReturnValues ()
  {
    return returnValues;
  }


  public void setReturnValues (HashMap returnValues)
  {
    this.returnValues = returnValues;
  }


  /**
   * Returns true if an error exists corresponding to the given key.
   */
  public boolean hasError (String errorKey)
  {
    return errors == null ? false : errors.containsKey (errorKey);
  }


  /**
   * Returns true if errors exists.
   */
  public boolean hasErrors ()
  {
    // An empty map counts as no errors, the same as a null one.
    return errors == null ? false : errors.size () != 0;
  }


  /**
   * Returns true if return values exist.
   */
  public boolean hasResults ()
  {
    return returnValues == null ? false : returnValues.size () != 0;
  }
}
