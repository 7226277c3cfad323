/*
 * Runs a multi-step SecurID login for a device, chosen by the "stage" request parameter and keyed
 * by the X-XRIM-DEVICE-PIN header. The first stage checks the user id and passcode. A "next token"
 * or "new PIN" answer parks the open SecurID object in the HTTP session for the follow-up stages
 * to resume. Every path that succeeds stores a SECURID_AUTHENTICATION_RECORD in that device's
 * DeviceStorage, set to expire after the configured timeout. Logout removes that record. Each
 * stage ends by redirecting to a JSP page or sending an error status, and most ending paths call
 * SD_Close and drop the session attribute.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.securid.SecurID;

/**
 * An HTTP servlet that performs SecurID authentication for a device.
 */
public class SecurIDServlet extends BaseServlet
{
    /**
     * Read once when the class loads, defaulting to 24*60 = 1440 minutes, so later property
     * changes are not picked up. Unlike BaseServlet.init, an exception from getInstance here is
     * not caught.
     */
    private static int AUTHENTICATION_TIMEOUT_MINUTES = 
        RimPublicProperties.getInstance().getIntProperty("SecurID.AuthenticationTimeout",
                24*60);
    
    /**
     * Constructs a <code>SecurIDServlet</code>
     */
    public SecurIDServlet()
    {
    }
    
    /**
     * Loads reference to rim public properties.
     * @see net.rim.application.ipproxyservice.RimPublicProperties
     */
    public void init(ServletConfig servletConfig) throws ServletException
    {
        // Only delegates, so behaviour matches BaseServlet's init.
        super.init(servletConfig);
    }
    
    /* @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse) */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        String stage = request.getParameter("stage");
        String pin = request.getHeader("X-XRIM-DEVICE-PIN");
        // The device PIN header and a known stage are both required, and anything else gets 400
        // before any SecurID work is done.
        if(pin == null || stage == null || !stage.equals("useridandpasscode") && !stage.equals("nexttoken") && !stage.equals("newpin") && !stage.equals("logout"))
        {
            response.sendError(400);
        }
        else if(stage.equals("useridandpasscode"))
        {
            String userid = request.getParameter("username");
            String passcode = request.getParameter("passcode");
            if(userid == null || passcode == null)
            {
                response.sendError(400);
            }
            else
            {
                SecurID securid = new SecurID();
                // Initialise the data structures & SecurID servers
                securid.SD_Init();
                // Authenticate username and passcode
                int authenticate = securid.SD_Check(userid, passcode);
                // SD_Check's result selects the next page: 0 means success, 2 asks for the next
                // token, 5 asks for a new PIN, and every other value is treated as failure.
                switch(authenticate)
                {
                    default: // Failure
                    {
                        // The session is created here only so that any SecurID object left by an
                        // earlier attempt can be removed.
                        HttpSession session = request.getSession(true);
                        securid.SD_Close();
                        session.removeAttribute("SecurIDObject");
                        response.sendRedirect(response.encodeRedirectURL("failure.jsp"));
                        break;
                    }
                    case 0: // Current token accepted
                    {
                        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(pin);
                        Calendar initialTime = Calendar.getInstance();
                        // Despite its name, this holds initialTime plus the timeout. For example,
                        // with the default 1440 minutes, a login at 10:00 expires at 10:00 the
                        // next day. The record stores the expiry, the key and the start time.
                        Calendar oneMinuteLater = (Calendar)initialTime.clone();
                        oneMinuteLater.add(Calendar.MINUTE, AUTHENTICATION_TIMEOUT_MINUTES);
                        deviceStorage.add(new DeviceStorageRecord(oneMinuteLater.getTime(), "SECURID_AUTHENTICATION_RECORD", initialTime));
                        securid.SD_Close();
                        response.sendRedirect(response.encodeRedirectURL("success.jsp"));
                        break;
                    }
                    case 2: // Next token required
                    {
                        HttpSession session = request.getSession(true);
                        // The open SecurID object is kept in the session, so the "nexttoken"
                        // request must arrive in the same session.
                        session.setAttribute("SecurIDObject", securid);
                        response.sendRedirect(response.encodeRedirectURL("nexttoken.jsp"));
                        break;
                    }
                    case 5: // New PIN required
                    {
                        HttpSession session = request.getSession(true);
                        session.setAttribute("SecurIDObject", securid);
                        // When SD_PIN_Valid is false, the new-PIN flow cannot continue, so the
                        // object is closed and removed and 500 is returned.
                        if(!securid.SD_PIN_Valid)
                        {
                            response.sendError(500);
                            securid.SD_Close();
                            session.removeAttribute("SecurIDObject");
                            return;
                        }
                        // Each PIN-selection mode is shown on its own page: 0 goes to
                        // newpin_system.jsp, 2 to newpin_user.jsp and 1 to newpin_both.jsp. The
                        // object stays in the session for the "newpin" stage.
                        switch(securid.SD_PIN_Selectable)
                        {
                            case 0:
                                response.sendRedirect(response.encodeRedirectURL("newpin_system.jsp"));
                                break;
                            case 2:
                                response.sendRedirect(response.encodeRedirectURL("newpin_user.jsp"));
                                break;
                            case 1:
                                response.sendRedirect(response.encodeRedirectURL("newpin_both.jsp"));
                                break;
                        }
                        break;
                    }
                }// end of switch(authenticate)
            }
        }// end of if
        else if(stage.equals("nexttoken"))
        {
            String passcode = request.getParameter("passcode");
            if(passcode == null)
            {
                response.sendError(400);
            }
            else
            {
                // getSession(false) never creates a session, so a request with no earlier session
                // goes straight to failure.jsp.
                HttpSession session = request.getSession(false);
                if(session != null)
                {
                    SecurID securid = (SecurID)session.getAttribute("SecurIDObject");
                    if(securid != null)
                    {
                        switch(securid.SD_Next(passcode))
                        {
                            default: // Next token refused
                                securid.SD_Close();
                                // After a refused token, control falls through to remove the
                                // attribute and redirect to failure.jsp.
                                break;
                            case 0: // Token accepted
                                DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(pin);
                                Calendar initialTime = Calendar.getInstance();
                                Calendar oneMinuteLater = (Calendar)initialTime.clone();
                                oneMinuteLater.add(Calendar.MINUTE, AUTHENTICATION_TIMEOUT_MINUTES);
                                deviceStorage.add(new DeviceStorageRecord(oneMinuteLater.getTime(), "SECURID_AUTHENTICATION_RECORD", initialTime));
                                // This writes the same timed authentication record as a direct
                                // SD_Check success.
                                response.sendRedirect(response.encodeRedirectURL("success.jsp"));
                                securid.SD_Close();
                                session.removeAttribute("SecurIDObject");
                                // Returning here skips the failure redirect below, which would
                                // otherwise be a second redirect on the same response.
                                return;
                        }
                    }
                    // This is also reached when the session holds no SecurID object, and the
                    // redirect to failure.jsp follows.
                    session.removeAttribute("SecurIDObject");
                }
                response.sendRedirect(response.encodeRedirectURL("failure.jsp"));
            }// end of nexttoken
        }
        else if(stage.equals("newpin"))
        {
            HttpSession session = request.getSession(false);
            if(session != null)
            {
                SecurID securid = (SecurID)session.getAttribute("SecurIDObject");
                if(securid != null)
                {
                    String newPinType = request.getParameter("pintype");
                    if(newPinType != null)
                    {
                        // pintype "1" accepts the PIN the SecurID server generated, and "2" uses a
                        // PIN the user entered twice.
                        if(newPinType.equals("1"))
                        {
                            // A result of 6 means the PIN was accepted. The object stays in the
                            // session, and showsys.jsp is shown next.
                            if(securid.SD_Pin(securid.SD_PIN_System) == 6)
                            {
                                // New PIN accepted
                                response.sendRedirect(response.encodeRedirectURL("showsys.jsp"));
                                return;
                            }
                        }
                        else if(newPinType.equals("2"))
                        {
                            String newPin = request.getParameter("newpin");
                            String nextPin = request.getParameter("nextprn");
                            // The two entries must match and both be present; otherwise the user
                            // is sent back to a new-PIN page.
                            if(newPin != null && nextPin != null && newPin.equals(nextPin))
                            {
                                if(securid.SD_Pin(newPin) == 6)
                                {
                                    // New PIN accepted user can now authenticate
                                    securid.SD_Close();
                                    session.removeAttribute("SecurIDObject");
                                    response.sendRedirect(response.encodeRedirectURL("login.jsp"));
                                    return;
                                }
                            }
                            // After a rejected or mismatched user PIN, the matching form is shown
                            // again with a "#fail" fragment. Selectable mode 2 falls through to
                            // close the object and return 500.
                            switch(securid.SD_PIN_Selectable)
                            {
                                case 0:
                                    response.sendRedirect(response.encodeRedirectURL("newpin_system.jsp#fail"));
                                    return;
                                case 1:
                                    response.sendRedirect(response.encodeRedirectURL("newpin_both.jsp#fail"));
                                    return;
                                default:
                                    break;
                            }
                        }// end of if new system pin
                    }
                    // This is reached for a missing or unknown pintype, a rejected system PIN and
                    // the user-PIN cases not redirected above. Each of them closes the object and
                    // ends in 500.
                    securid.SD_Close();
                }
                session.removeAttribute("SecurIDObject");
            }// end of session
            response.sendError(500);
        }
        else if(stage.equals("logout"))
        {
            DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(pin);
            // A device with no storage has nothing to remove, and the redirect to login.jsp still
            // happens.
            if(deviceStorage != null)
            {
                deviceStorage.remove("SECURID_AUTHENTICATION_RECORD");
            }
            response.sendRedirect(response.encodeRedirectURL("login.jsp"));
        }
    }
    
    /* @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse) */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        doGet(request, response);
    }
}
