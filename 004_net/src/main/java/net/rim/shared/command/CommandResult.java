package net.rim.shared.command;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class encapsulates the result of a command together with errors and/or forward
 * execution and return values.
 */
public class CommandResult implements Serializable {

	/**
	 * This field is public, so it can be changed without going through setForwardExecution.
	 */
	public String forwardExecution;
	/**
	 * Both maps stay null until the first entry is added, so getErrors and getReturnValues return
	 * null, not an empty map, when nothing was added. Use hasErrors or hasResults to test for
	 * content. Values are held as Object, and serializing this result fails unless every stored
	 * value is Serializable.
	 */
	private HashMap<String, Object> errors;
	private HashMap<String, Object> returnValues;

	/**
	 * Add an error to the command result.
	 * @param key The key of the error.
	 * @param value The value of the error.
	 */
	public void addError(String key, Object value) {
		if (errors == null) {
			errors = new HashMap<String, Object>();
		}
		errors.put(key, value);
	}

	/**
	 * Add an object to the map of return values for this command result. 
	 * @param key The key to access the object.
	 * @param value The value (object) to store in the map.
	 */
	public void addReturnValue(String key, Object value) {
		if (returnValues == null) {
			returnValues = new HashMap<String, Object>();
		}
		returnValues.put(key, value);
	}

	/**
	 * Gets the forward execution target, if any.
	 * @return null if there is no forward execution.
	 */
	public String getForwardExecution() {
		return forwardExecution;
	}

	/**
	 * Sets the forward execution target.
	 * @param event The forward execution target.
	 */
	public void setForwardExecution(String event) {
		this.forwardExecution = event;
	}

	/**
	 * Returns the instance held by key 'key' within the errors
	 * map, if no errors were added, or if the key does not exist,
	 * null will be returned.
	 * @param key The key of the desired error stored.
	 * @return The instance held by key 'key' within the errors
	 * map, null if no key exists.
	 */
	public Object getError(String key) {
		return (errors == null) ? null : (Object) errors.get(key);
	}

	/**
	 * Returns the instance held by key 'key' within the returnValues
	 * map, if no returnValues were added, or if the key does not exist,
	 * null will be returned.
	 * @param key The key of the desired return value stored.
	 * @return The instance held by key 'key' within the returnValues
	 * map, null if no key exists.
	 */
	public Object getReturnValue(String key) {
		return (returnValues == null) ? null : (Object) returnValues.get(key);
	}

	/**
	 * Gets the errors.
	 * @return Returns the errors.
	 */
	public HashMap getErrors() {
		return errors;
	}

	/**
	 * Combines the errors and the returnValues, if any, of this
	 * command result with the provided command result.
	 * If there are any conflicts, the ones from the provided command
	 * result will be used.
	 * @param commRes The CommandResult to be added onto this Command
	 * Result
	 */
	public void combine(CommandResult commRes) {
		// commRes must not be null. Its entries replace entries here that have the same key. An
		// empty or null map in commRes leaves this side unchanged and creates no map.
		if (commRes.hasErrors()) {
			if (errors == null) {
				errors = new HashMap<String, Object>();
			}
			errors.putAll(commRes.getErrors());
		}
		if (commRes.hasResults()) {
			if (returnValues == null) {
				returnValues = new HashMap<String, Object>();
			}
			returnValues.putAll(commRes.getReturnValues());
		}
	}

	/**
	 * Sets the errors.
	 * @param errors The errors to set.
	 */
	public void setErrors(HashMap errors) {
		// Keeps the caller's map itself, not a copy, so later changes made by either side are
		// shared. Passing null returns to the no-errors state.
		this.errors = errors;
	}

	/**
	 * Gets the returnValues.
	 * @return Returns the returnValues.
	 */
	public HashMap getReturnValues() {
		return returnValues;
	}

	/**
	 * Sets the returnValues.
	 * @param returnValues The returnValues to set.
	 */
	public void setReturnValues(HashMap returnValues) {
		// The caller's map is kept and shared as in setErrors, and null means no return values.
		this.returnValues = returnValues;
	}

	/**
	 * Check to see if an error exists for the provided
	 * key.
	 * @param key The key to check.
	 * @return True if an error exists for this key.
	 */
	public boolean hasError(String key) {
		return (errors == null) ? false : errors.containsKey(key);
	}

	/**
	 * Check to see if errors exist.
	 * @return True if errors exist, false otherwise.
	 */
	public boolean hasErrors() {
		return (errors == null) ? false : errors.size() != 0;
	}

	/**
	 * Check to see if returnValues exist.
	 * @return True if returnValues exist, false otherwise.
	 */
	public boolean hasResults() {
		return (returnValues == null) ? false : returnValues.size() != 0;
	}
}
