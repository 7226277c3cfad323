/*
 * Collects a command's outcome: error reasons and return values, held in two lazily created maps
 * keyed by string, plus a forward target stored as the inherited name. Queries handle maps that
 * were never created by returning null or false. combine merges another result's entries into this
 * one.
 */
package net.rim.shared.command;

import java.io.Serializable;
import java.util.HashMap;

public class CommandResult extends CommandData implements Serializable
{
    private HashMap errors;
    private HashMap returnValues;

    public CommandResult()
    {               
    }

    /**
     * The map is created on first add, and a repeated key replaces the earlier reason.
     */
    public void addError(String key, Object reason)
    {
        if (errors == null) errors = new HashMap();
        errors.put(key,reason); 
    }

    public void addReturnValue(String key, Object value)
    {
        if (returnValues == null) returnValues = new HashMap();
        returnValues.put(key, value);
    }

    /**
     * The view to forward to is the result's name, which the administration controller reads.
     */
    public String getForwardExecution()
    {
        return getName();
    }

    public void setForwardExecution(String forwardExecution)
    {
        setName(forwardExecution);
    }
    
    public Object getError(String key)
    {
        return (errors != null) ? errors.get(key) : null;
    }

    public Object getReturnValue(String key)
    {      
        return (returnValues != null) ? returnValues.get(key) : null;
    }

    /**
     * Returns the live map itself, or null if no error was ever added, rather than an empty map.
     */
    public HashMap getErrors()
    {
        return this.errors;
    }

    /**
     * Combines another CommandResult into this one
     * @param anotherResult CommandResult
     */
    public void combine(CommandResult anotherResult)
    {
        if (anotherResult.hasErrors())
        {
            if (this.errors==null)
            {
              this.errors = new HashMap();
            }

            // Where both results hold a key, the other result's value wins. Example: this has a->1
            // and the other has a->2 and b->3; afterwards this has a->2 and b->3.
            this.errors.putAll(anotherResult.getErrors());
       }

      // Only non-empty maps are merged, so an empty map in the other result never creates one
      // here.
      if (anotherResult.hasResults())
      {
          if (this.returnValues==null)
          {
              this.returnValues = new HashMap();
          }

          this.returnValues.putAll(anotherResult.getReturnValues());
      }      
    }

    /**
     * Replaces the map outright; passing null returns the result to having no errors.
     */
    public void setErrors(HashMap errors)
    {
        this.errors = errors;
    }

    public HashMap getReturnValues()
    {
        return this.returnValues;
    }

    public void setReturnValues(HashMap returnValues)
    {      
        this.returnValues = returnValues;
    }

    public boolean hasError(String errorKey)
    {
        if (errors == null) return false;

        return errors.containsKey(errorKey);
    }

    public boolean hasErrors()
    {
        // An empty map counts as no errors, the same as null.
        return (errors == null) ? false : (errors.size() != 0);
    }

    public boolean hasResults()
    {
        return (returnValues == null) ? false : (returnValues.size() != 0);        
    }
}
