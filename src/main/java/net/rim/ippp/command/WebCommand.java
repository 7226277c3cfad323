/*
 * Base for commands driven by a servlet request and response. Forms are kept per session in a map
 * stored under the "mdsForms" attribute. As a result, one WebForm object per name is reused across
 * the requests of a session and refilled from each new request.
 */
package net.rim.ippp.command;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.web.server.servlets.WebForm;

public abstract class WebCommand implements Command2 {
    public ServletContext servletContext;
    public HttpSession session;
    public HttpServletRequest request;
    public HttpServletResponse response;

    /**
     * Must run before getForm or getSubmittedFormName, which read request; getSession() with no
     * argument also creates a session if none exists.
     */
    public final void initialize( ServletContext context, HttpServletRequest req, HttpServletResponse resp ) {
        servletContext = context;
        request = req;
        response = resp;
        session = request.getSession();
    }

    public WebForm getForm(String formName) {
        HashMap formList = ( HashMap ) request.getSession().getAttribute( "mdsForms" );
        if ( formList == null ) {
            formList = new HashMap();
            request.getSession().setAttribute( "mdsForms", formList );
        }
        WebForm wf = ( WebForm ) formList.get( formName );
        if ( wf == null ) {
            wf = new WebForm( formName );
            formList.put( formName, wf );
        }
        // Populated on every call, so a cached form always reflects the current request.
        wf.populate( request );
        return wf;
    }

    public String getSubmittedFormName()
    {
        // Null when the request has no "submittedForm" parameter; getSubmittedForm then returns
        // null instead of creating a form.
        return request.getParameter( "submittedForm" );
    }

    public WebForm getSubmittedForm()
    {
        String formName = getSubmittedFormName();
        return formName == null ? null : getForm( formName );
    }
}
