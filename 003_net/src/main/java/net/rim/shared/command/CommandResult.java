package net.rim.shared.command;

import java.io.Serializable;
import java.util.HashMap;

/**
 *Results of the execution
 */
public class CommandResult implements Serializable {

	/**
	 * Both maps stay null until their first add, so whole-map getters may return null.
	 */
	private HashMap errors;
	private HashMap returnValues;
	/**
	 * This field is public, so writers may bypass setForwardExecution.
	 */
	public String forwardExecution; //contains the forward to execute

	/**
	 * Adds an error key, value to errors
	 */
	public void addError(String errorKey, Object errorMsg) {
		if (errors == null) {
			errors = new HashMap();
		}
		errors.put(errorKey, errorMsg);
	}

	/**
	 * Adds an return value key, value to return values
	 */
	public void addReturnValue(String key, Object value) {
		if (returnValues == null) {
			returnValues = new HashMap();
		}
		returnValues.put(key, value);
	}

	/**
	 * Returns the forward name to execute
	 */
	public String getForwardExecution() {
		return forwardExecution;
	}

	/**
	 * Saves the forward name for later retrieval
	 */
	public void setForwardExecution(String forwardExecution) {
		this.forwardExecution = forwardExecution;
	}

	/**
	 * Returns the error Value from the errors HashMap
	 */
	public Object getError(String key) {
		// Returns null both when no error was ever added and when the key is absent.
		return ((errors != null) ? errors.get(key) : null);
	}

	/**
	 * Returns the returnValue from the returnValues HashMap
	 */
	public Object getReturnValue(String key) {
		return ((returnValues != null) ? returnValues.get(key) : null);
	}

	/**
	 * Returns full map of errors
	 */
	public HashMap getErrors() {
		// Returns the live map, so changes made by callers alter this result.
		return errors;
	}

	/**
	 * Set full map of errors
	 */
	public void setErrors(HashMap errors) {
		// Replacing the map drops earlier errors, and null is accepted.
		this.errors = errors;
	}

	/**
	 * Returns full map of returnValues
	 */
	public HashMap getReturnValues() {
		return returnValues;
	}

	/**
	 * Set full map of returnValues
	 */
	public void setReturnValues(HashMap returnValues) {
		this.returnValues = returnValues;
	}
}
