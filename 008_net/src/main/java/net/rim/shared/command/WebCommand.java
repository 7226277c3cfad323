/*
 * Base class for commands that run inside a servlet request. Call initialize first to bind the
 * servlet context, request, response and session, because every other method reads request_. Forms
 * are cached per session in a HashMap stored under the "mdsForms" attribute and keyed by form
 * name. getSubmittedForm reads the "submittedForm" parameter and looks that form up, creating it
 * on first use.
 */
package net.rim.shared.command;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.web.server.servlets.WebForm;

public abstract class  WebCommand implements Command
{
    protected ServletContext ctx_;
    protected HttpSession session_;
    protected HttpServletRequest request_;
    protected HttpServletResponse response_;
    
     public final void initialize(ServletContext ctx, HttpServletRequest request, HttpServletResponse response)
    {
        ctx_ = ctx;
        request_ = request;
        response_ = response;
        session_ = request.getSession();
    }

    public WebForm getForm(String formKey)
    {
        HashMap forms = (HashMap)request_.getSession().getAttribute("mdsForms");

        if (forms == null)
        {
            forms = new HashMap();
            request_.getSession().setAttribute("mdsForms", forms);
        }

        WebForm form = (WebForm)forms.get(formKey);

        if (form == null)
        {
            form = new WebForm(formKey);
            forms.put(formKey, form);
        }

        // The form is filled from the current request on every call, including cache hits, not
        // only when it is first created.
        form.populate(request_);

        return form;
    }

    public String getSubmittedFormName()
    {
        return request_.getParameter("submittedForm");
    }

    public WebForm getSubmittedForm()
    {
        String formKey = getSubmittedFormName();

        // Without a submittedForm parameter this returns null and leaves the session cache
        // untouched.
        if (formKey == null)
            return null;

        return (getForm(formKey));
    }
}
