/*
 * Carries a command's outcome: keyed errors, keyed return values and a forward-execution string.
 * Both maps stay null until the first add or set call creates or supplies them.
 */
package net.rim.shared.command;

import java.io.Serializable;
import java.util.HashMap;

public class CommandResult implements Serializable
{
  private HashMap errors;
  private HashMap returnValues;
  public String forwardExecution;
  public void addError(String key, Object error)
  {
    if (this.errors == null)
        this.errors = new HashMap();
    this.errors.put(key, error);
  }
  public void addReturnValue(String key, Object returnValue)
  {
    if (this.returnValues == null)
        this.returnValues = new HashMap();
    this.returnValues.put(key, returnValue);
  }
  public String getForwardExecution()
  {
    return this.forwardExecution;
  }
  public void setForwardExecution(String forwardExecution)
  {
    this.forwardExecution = forwardExecution;
  }
  public Object getError(String key)
  {
    // Returns null both when no errors map exists yet and when the key is absent. Adding the same
    // key twice keeps only the later error.
    return this.errors != null ? this.errors.get(key) : null;
  }
  public Object getReturnValue(String key)
  {
    return this.returnValues != null ? this.returnValues.get(key) : null;
  }
  public HashMap getErrors()
  {
    return this.errors;
  }
  public void setErrors(HashMap v)
  {
    this.errors = v;
  }
  public HashMap getReturnValues()
  {
    return this.returnValues;
  }
  public void setReturnValues(HashMap v)
  {
    this.returnValues = v;
  }
}
