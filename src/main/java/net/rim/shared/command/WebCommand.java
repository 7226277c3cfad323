package net.rim.shared.command;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.web.server.servlets.WebForm;

/**
 * A command that runs inside a servlet request and has access to its context, session, request,
 * response and the forms kept in the session.
 */

public abstract class WebCommand implements Command {
  
  /**
   * servlet environment of the current request
   */
  protected ServletContext servletContext;
  
  protected HttpSession session;
  
  protected HttpServletRequest request;
  
  protected HttpServletResponse response;
  
  /**
   * Stores the servlet environment and the session of the request.
   */
  final public void initialize(ServletContext servletContext, HttpServletRequest request,
      HttpServletResponse response) {
    this.servletContext = servletContext;
    this.request = request;
    this.response = response;
    // getSession() creates a session if the request has none, so session is never null after
    // initialize.
    session = request.getSession();
  }
  
  /**
   * Looks up or creates the named form in the session's HashMap called "mdsForms" and populates it
   * from the request.
   */
  public WebForm getForm(String name) {
    // The forms map lives in the session, so a form persists across requests of that session.
    // Requires initialize first; request is null before.
    @SuppressWarnings("unchecked")
    HashMap<String, WebForm> forms = (HashMap<String, WebForm>) request.getSession().getAttribute(
        "mdsForms");
    if (forms == null) {
      forms = new HashMap<String, WebForm>();
      request.getSession().setAttribute("mdsForms", forms);
    }
    WebForm form = forms.get(name);
    if (form == null) {
      form = new WebForm(name);
      forms.put(name, form);
    }
    // Runs on every call, also for a form already kept in the session.
    form.populate(request);
    return form;
  }
  
  /**
   * Returns the value of the "submittedForm" request parameter.
   */
  public String getSubmittedFormName() {
    return request.getParameter("submittedForm");
  }
  
  /**
   * Returns the submitted form, or null if the request names none.
   */
  public WebForm getSubmittedForm() {
    String formName = getSubmittedFormName();
    // A request without the submittedForm parameter creates no form.
    if (formName == null) return null;
    return getForm(formName);
  }
  
}
