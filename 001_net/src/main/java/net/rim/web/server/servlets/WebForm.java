/*
 * Holds the state of one named HTML form between requests: submitted field values, named messages,
 * and arbitrary data objects. populate copies request parameters into the form, but only when the
 * request's submittedForm parameter equals this form's name, so one request updates only the form
 * that was submitted. Field values are stored as either a String or a String[], and the getters
 * convert between the two shapes. reset and resetMessages replace the maps rather than clearing
 * them.
 */
package net.rim.web.server.servlets;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents a POJO of a web form. Maintains the internal state and data for a
 * form.
 */

public class WebForm implements Serializable
{

    /**
     * Fixed so serialized forms stay compatible as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 5827556906161155769L;
    /**
     * The request parameter whose value names the form that was submitted; populate compares it
     * with formName.
     */
    public final static String SUBMITTED_FORM_PARAM = "submittedForm";
    public final static String MDS_FORMS_ATTRIBUTE = "mdsForms";

    private String formName = null;
    /**
     * Values are String (from setAttributeValue) or String[] (from setAttributeValues and
     * populate), keyed by field name.
     */
    private HashMap attributeValues = null;
    private HashMap messages = null;
    private Object data = null;
    private Object dataList[] = null;

    /**
     * Instantiates a web form with given form name, populating the internal
     * state with an empty list of attribute values and messages.
     * 
     * @param formName
     *            - the name of the form
     */
    public WebForm(String formName)
    {
        attributeValues = new HashMap();
        messages = new HashMap();
        this.formName = formName;
    }

    /**
     * Populates the form with the given HttpServletRequest, with data from form
     * attributes submitted from html form.
     * 
     * @param request
     */
    public void populate(HttpServletRequest request)
    {

        // When the parameter is absent, formName is null, the equals test below is false, and the
        // form is left unchanged.
        String formName = request.getParameter(SUBMITTED_FORM_PARAM);

        // if the user has clicked on this form and submitted it, we want to
        // record new values
        // from the attributes from values submitted in form
        if (this.formName.equals(formName))
        {
            // Old values and messages are dropped first, so fields missing from this submission do
            // not keep earlier values.
            reset();
            Enumeration attributes = request.getParameterNames();
            while (attributes.hasMoreElements())
            {
                String currentAttribute = (String) attributes.nextElement();
                // Each parameter is stored as its full String[], including submittedForm itself.
                setAttributeValues(currentAttribute, request.getParameterValues(currentAttribute));
            }
        }
    }

    /**
     * Resets all internal attribute values and messages.
     */
    public void reset()
    {
        // A new map is assigned, so a key set taken earlier from getAttributeNames keeps the old
        // entries.
        attributeValues = new HashMap();
        resetMessages();
    }

    /**
     * Resets all internal messages in this form.
     */
    public void resetMessages()
    {
        messages = new HashMap();
    }

    /**
     * Sets the value of the attribute referenced by the given attributeName.
     * 
     * @param attributeName
     *            - the name of the attribute
     * @param attributeValue
     *            - the value of the attribute
     */
    public void setAttributeValue(String attributeName, String attributeValue)
    {
        attributeValues.put(attributeName, attributeValue);
    }

    /**
     * Sets the values of the attribute referenced by the given attributename.
     * 
     * @param attributename
     *            - the name of the attribute
     * @param attributeValues
     *            - the value of the attribute
     */
    public void setAttributeValues(String attributename, String[] attributeValues)
    {
        this.attributeValues.put(attributename, attributeValues);
    }

    /**
     * Returns the singular value of the attribute referenced by the given
     * attributeName. If value of this attribute is a string array, it returns
     * the first element of the array.
     * 
     * @param attributeName
     *            - the name of the attribute
     * @return the value of the attribute represented by the attributeName in
     *         String format
     */
    public String getAttributeValue(String attributeName)
    {
        Object result = attributeValues.get(attributeName);

        if (result instanceof String[])
        {
            // Only the first value of a multi-valued field is returned; e.g. {"a","b"} gives "a".
            // A missing name gives null.
            return ((String[]) result)[0];
        }
        else
        {
            return (String) result;
        }
    }

    /**
     * Returns the values of the attribute referenced by the given
     * attributeName.
     * 
     * @param attributeName
     *            the name of the attribute
     * @return the values of the attribute represented by the attributeName in
     *         String[] format
     */
    public String[] getAttributeValues(String attributeName)
    {
        Object result = attributeValues.get(attributeName);
        if (result instanceof String)
        {
            // A single String is wrapped so callers always get an array, e.g. "x" becomes {"x"}; a
            // missing name still returns null.
            String[] results = { (String) result };
            return results;
        }
        else
        {
            return (String[]) result;
        }
    }

    /**
     * Associates a <code>String</code> message of the given messageText with
     * the given messageName in this form.
     * 
     * @param messageName
     *            - the name of the message
     * @param messageText
     *            - the text of the message
     */
    public void setMessage(String messageName, String messageText)
    {
        messages.put(messageName, messageText);
    }

    /**
     * Returns the message of the message with the given messageName in String
     * format.
     * 
     * @param messageName
     *            - the name of the message requested
     * @return the String message corresponding to the given messageName.
     */
    public String getMessage(String messageName)
    {
        // Returns null when no message was set under this name.
        String messageText = (String) messages.get(messageName);
        return messageText;
    }

    /**
     * Returns all the available attribute names represented in the form.
     * 
     * @return the availabe attribute names in this form
     */
    public Set getAttributeNames()
    {
        // The returned set is a view of the live map, so later puts show up in it, but a reset
        // replaces the map and leaves this view on the old one.
        return attributeValues.keySet();
    }

    /**
     * Returns the name of this form.
     * 
     * @return the name of this form
     */
    public String getName()
    {
        return formName;
    }

    /**
     * Sets the data for this form to the given Object.
     * 
     * @param data
     *            - the object data for this form
     */
    public void setData(Object data)
    {
        this.data = data;
    }

    /**
     * Returns the object data represented in this form.
     * 
     * @return the object data for this form
     */
    public Object getData()
    {
        return data;
    }

    /**
     * Sets the data for this form as an array of Objects
     * 
     * @param dataList
     *            - the Object array for this form
     */
    public void setDataList(Object dataList[])
    {
        this.dataList = dataList;
    }

    /**
     * Returns the object array data represented in this form.
     * 
     * @return the object data array for this form
     */
    public Object[] getDataList()
    {
        return dataList;
    }
}
