/*
 * Holds one named form's submitted field values, per-field messages and any data a command
 * attaches for the page. populate copies request parameters in only when the submittedForm
 * parameter equals this form's name, clearing earlier values and messages first. A value is stored
 * either as a single String or as a String array, and each getter converts to the shape it
 * returns.
 */
package net.rim.web.server.servlets;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class WebForm {
  public static final String submittedFormKey = "submittedForm";
  public static final String mdsFormsKey = "mdsForms";

  private String name = null;
  private HashMap attributes = null;
  private HashMap messages = null;
  private Object data = null;
  private Object[] dataList = null;

  public WebForm(String name) {
    this.attributes = new HashMap();
    this.messages = new HashMap();
    this.name = name;
  }

  public void populate(HttpServletRequest request) {
    String submittedForm = request.getParameter(submittedFormKey);
    // equals(null) is false, so a request with no submittedForm parameter, or one naming another
    // form, leaves the stored values untouched.
    if (name.equals(submittedForm)) {
      reset();
      Enumeration params = request.getParameterNames();
      while (params.hasMoreElements()) {
        String paramName = (String) params.nextElement();
        String[] values = request.getParameterValues(paramName);
        setAttributeValues(paramName, values);
      }
    }
  }

  /**
   * New maps replace the old ones, so a Set taken earlier from getAttributeNames still views the
   * old keys, not the cleared map.
   */
  public void reset() {
    attributes = new HashMap();
    resetMessages();
  }

  public void resetMessages() {
    messages = new HashMap();
  }

  public void setAttributeValue(String key, String value) {
    attributes.put(key, value);
  }

  public void setAttributeValues(String key, String[] values) {
    attributes.put(key, values);
  }

  /**
   * For an array value this returns its first element; a missing key gives null.
   */
  public String getAttributeValue(String key) {
    Object obj = attributes.get(key);
    if (obj instanceof String[]) {
      return ((String[]) obj)[0];
    }
    return (String) obj;
  }

  /**
   * A single String is wrapped in a one-element array; a missing key gives null.
   */
  public String[] getAttributeValues(String key) {
    Object obj = attributes.get(key);
    if (obj instanceof String) {
      return new String[] { (String) obj };
    }
    return (String[]) obj;
  }

  public void setMessage(String key, String message) {
    messages.put(key, message);
  }

  public String getMessage(String key) {
    return (String) messages.get(key);
  }

  public Set getAttributeNames() {
    return attributes.keySet();
  }

  public String getName() {
    return name;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public Object getData() {
    return this.data;
  }

  public void setDataList(Object[] dataList) {
    this.dataList = dataList;
  }

  public Object[] getDataList() {
    return this.dataList;
  }
}
