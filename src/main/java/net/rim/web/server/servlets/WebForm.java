/*
 * Holds one named HTML form's submitted values, per-field messages and any associated data, so a
 * page can show again what was entered. populate copies request parameters only when the
 * submittedForm parameter equals this form's name, first clearing both values and messages. Values
 * are stored as a String or a String array, and the two getters convert between these shapes. The
 * class is Serializable with a fixed serialVersionUID.
 */
package net.rim.web.server.servlets;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will make it easier to write code to handle reading and writing
 * values to/from JSP pages. Using this class to store values from a web form
 * will allow us to easily display the information for later editing or viewing
 * of the form data. It is useful to think of this class as a data "structure"
 * which holds some state of User input.
 */
public class WebForm implements Serializable {

	public WebForm(String name) {
		attributes = new HashMap();
		messages = new HashMap();
		this.name = name;
	}

	/**
	 * Reads the submitted form from HttpServletRequest object into this
	 * WebForm object
	 * 
	 * @param request -
	 *            HttpServletRequest which has the submitted form
	 */
	public void populate(HttpServletRequest request) {
		// If submittedForm is missing or names another form, nothing changes, not even messages: a
		// form named login ignores a request whose submittedForm is search.
		String submittedForm = request.getParameter(SUBMITTED_FORM_PARAM);

		// Only update values if this form was the one submitted
		if (this.name.equals(submittedForm)) {
			// resets attribute values in case parameter isn't given for an
			// attribute
			reset();
			// cache all parameters. Uses HttpServletRequest.getParameterNames()
			Enumeration parameterNames = request.getParameterNames();
			// Every parameter, submittedForm included, is stored as the array from
			// getParameterValues; fields the request lacks are gone because reset replaced the
			// map.
			while (parameterNames.hasMoreElements()) {
				String attributeName = (String) parameterNames.nextElement();

				// uses HttpServletRequest.getParameterValues()
				setAttributeValues(attributeName, request
						.getParameterValues(attributeName));
			}

		}
	}

	/**
	 * reset attribute values
	 */
	public void reset() {
		// New maps are assigned rather than cleared, so a Set taken earlier from getAttributeNames
		// keeps showing the old names.
		attributes = new HashMap();
		resetMessages();
	}

	/**
	 * reset message values
	 */
	public void resetMessages() {
		messages = new HashMap();
	}

	/**
	 * Sets a single attribute value in attributes HashMap.
	 * 
	 * @param attributeName -
	 *            name of attribute
	 * @param attributeValue -
	 *            value of attribute
	 */
	public void setAttributeValue(String attributeName, String attributeValue) {
		attributes.put(attributeName, attributeValue);
	}

	/**
	 * Sets attribute values in attributes HashMap. "values" is represented as a
	 * String[]
	 * 
	 * @param attributeName -
	 *            name of attribute
	 * @param attributeValues -
	 *            values of attribute
	 */
	public void setAttributeValues(String attributeName, String[] attributeValues) {
		attributes.put(attributeName, attributeValues);
	}

	/**
	 * An array gives its first element, so {"a", "b"} yields "a" and an empty array throws
	 * ArrayIndexOutOfBoundsException; an unknown name gives null.
	 */
	public String getAttributeValue(String attributeName) {
		Object attributeValues = attributes.get(attributeName);
		if (attributeValues instanceof String[]) {
			return ((String[]) attributeValues)[0];
		} else {
			return (String) attributeValues;
		}

	}

	/**
	 * A single String is wrapped in a one-element array; an unknown name gives null.
	 */
	public String[] getAttributeValues(String attributeName) {
		Object attributeValues = attributes.get(attributeName); 
		if (attributeValues instanceof String) // Convert a single attribute value into the full attribute array
		{
			String[] attributeArray = new String[1];
			attributeArray[0] = (String) attributeValues;

			return attributeArray;
		} else {
			return (String[]) attributeValues;
		}
	}

	/**
	 * Sets error or info message values for the given attribute name
	 * 
	 * @param name
	 * @param value
	 */
	public void setMessage(String name, String value) {
		messages.put(name, value);
	}

	/**
	 * Gets error or info message values for the given attribute name
	 * 
	 * @param name
	 */
	public String getMessage(String name) {
		return (String) messages.get(name);
	}

	/**
	 * get the set of attribute names. Careful not to assume that you'll get the
	 * attributes in any particular order
	 */
	public Set getAttributeNames() {
		// Returns the live key view of the current map, so removing names through it changes the
		// form until the next reset.
		return attributes.keySet();
	}

	/**
	 * Get the name of this WebForm
	 * 
	 * @return name of WebForm
	 */
	public String getName() {
		return this.name;
	}

	public void setData(Object obj) {
		this.data = obj;
	}

	public Object getData() {
		return this.data;
	}

	/**
	 * Stores a list of objects associated with this form.
	 */
	public void setDataList(Object[] list) {
		this.dataList = list;
	}

	public Object[] getDataList() {
		return this.dataList;
	}

	// constants
	public static final String SUBMITTED_FORM_PARAM = "submittedForm";

	public static final String MDS_FORMS_KEY = "mdsForms";

	// instance variables
	private String name = null;

	private HashMap attributes = null;

	private HashMap messages = null;

	private Object data = null;

	private Object[] dataList = null;

	//unique class Id used for serialization
	private static final long serialVersionUID = 5827556906161155769L;

}
