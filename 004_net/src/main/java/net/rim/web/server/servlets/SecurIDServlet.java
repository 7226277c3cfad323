/*
 * Runs SecurID login for a device, identified by the X-XRIM-DEVICE-PIN header, through four
 * request stages chosen by the "stage" parameter. A successful check stores a
 * SECURID_AUTHENTICATION_RECORD in that device's storage, and logout removes it. When the server
 * asks for a next token or a new PIN, the live SecurID object is kept in the HTTP session under
 * "SecurIDObject". A later "nexttoken" or "newpin" request then picks it up, so those stages only
 * work after a "useridandpasscode" request in the same session. Every path ends in a redirect to a
 * JSP page or an error status.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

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
 * Acts as the main point between the web page and devices in receiving SecurID commands.  
 * Invokes SecurID's to authenticate and next them, then send success and failures to the 
 * necessary jsp's.
 */
public class SecurIDServlet extends BaseServlet {
  /**
   * Read once when the class loads, and shared by all requests. The default of 1440 minutes makes
   * records expire one day after authentication.
   */
  private static int authTimeoutMinutes = RimPublicProperties.getInstance().getIntProperty("SecurID.AuthenticationTimeout",1440);
  
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) 
  throws ServletException, IOException
  {
    // retrieve the stage in which SecurID is in
    String stage = request.getParameter("stage");

    // Cannot respond since one of these has been removed by proxy modifying the incoming 
    // HTTP requests from the IP proxy device
    String pin = request.getHeader("X-XRIM-DEVICE-PIN");
    // Requests without the device PIN header, or with an unknown stage, skip every branch and end
    // with 400 at the bottom of doGet.
    if(pin != null && stage != null && (
        stage.equals("useridandpasscode") ||
        stage.equals("nexttoken") ||
        stage.equals("newpin") ||
        stage.equals("logout")))
    {
      if(stage.equals("useridandpasscode")) {
        // gather login and password for verification
        String userID = request.getParameter("username");
        String passcode = request.getParameter("passcode");
        // If either parameter is missing, the method falls through to the 400 response.
        if(userID != null && passcode != null) {
          // initiate the SecurID session
          SecurID secID = new SecurID();
          secID.SD_Init();
          // The result codes handled below are 0 for access granted, 2 for next token required and
          // 5 for new PIN required; any other value is treated as denied.
          int tokenResponse = secID.SD_Check(userID,passcode);
          // react to the response
          switch(tokenResponse) {
            case 0:
              // access granted: write out the authentication domain record to the backing store 
              DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(pin);
              
              // authentication record expires after the configured timeout
              Calendar now = Calendar.getInstance();
              Calendar expires = (Calendar)now.clone();
              // For example, a check at 10:00 with the default 1440 minutes gives an expiry of
              // 10:00 the next day.
              expires.add(Calendar.MINUTE,authTimeoutMinutes);

              // expires, key and payload
              Date expiration = expires.getTime();
              DeviceStorageRecord record = new DeviceStorageRecord(expiration,
                  "SECURID_AUTHENTICATION_RECORD",now);

              deviceStorage.add(record);

              // clear the session and redirect to a success url
              secID.SD_Close();
              response.sendRedirect(response.encodeRedirectURL("success.jsp"));
              break;
            case 2:
              // next token required: prepare a session for upcoming next prn
              request.getSession(true).setAttribute("SecurIDObject",secID);
              response.sendRedirect(response.encodeRedirectURL("nexttoken.jsp"));
              break;
            case 5:
              // new PIN required: prepare the session and store the SecurID object
              HttpSession pinSession = request.getSession(true);
              pinSession.setAttribute("SecurIDObject",secID);
              
              // handle specific newpin scenarios
              if(!secID.SD_PIN_Valid) {
                // no valid PIN can be set, just return failure
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                secID.SD_Close();
                pinSession.removeAttribute("SecurIDObject");
              } else {
                // determine which NewPIN page to be redirected to and how to handle it
                switch(secID.SD_PIN_Selectable) {
                  case 0:
                    // system generated PIN only
                    response.sendRedirect(response.encodeRedirectURL("newpin_system.jsp"));
                    break;
                  case 1:
                    // user or system PIN
                    response.sendRedirect(response.encodeRedirectURL("newpin_both.jsp"));
                    break;
                  case 2:
                    // user chosen PIN only
                    response.sendRedirect(response.encodeRedirectURL("newpin_user.jsp"));
                    break;
                }
              }
              break;
            default:
              // access denied or any other result
              // clear the session and redirect to failure page
              HttpSession nonsession = request.getSession(true);
              secID.SD_Close();
              nonsession.removeAttribute("SecurIDObject");
              response.sendRedirect(response.encodeRedirectURL("failure.jsp"));
          }
          return;
        }
      } else if(stage.equals("nexttoken")) {
        String nextToken = request.getParameter("passcode");
        if(nextToken != null) {
          // getSession(false) returns null when no session exists. In that case, and when the
          // session holds no SecurID object, the request goes straight to the failure redirect.
          HttpSession nextSession = request.getSession(false);
          if(nextSession != null) {
            SecurID secID = (SecurID)nextSession.getAttribute("SecurIDObject");
            if(secID != null) {
              switch(secID.SD_Next(nextToken)) {
                case 0:
                  // write out the authentication domain record to the backing store 
                  DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(pin);
                  
                  // authentication record expires after the configured timeout
                  Calendar now = Calendar.getInstance();
                  Calendar expires = (Calendar)now.clone();
                  expires.add(Calendar.MINUTE,authTimeoutMinutes);

                  // expires, key and payload
                  Date expiration = expires.getTime();
                  DeviceStorageRecord record = new DeviceStorageRecord(expiration,
                      "SECURID_AUTHENTICATION_RECORD",now);

                  deviceStorage.add(record);

                  // clear the session and redirect to a success url
                  response.sendRedirect(response.encodeRedirectURL("success.jsp"));
                  // Closed and removed only after the redirect has been sent; the return skips the
                  // shared cleanup below.
                  secID.SD_Close();
                  nextSession.removeAttribute("SecurIDObject");
                  return;
                default:
                  // clear the session and redirect to failure page
                  secID.SD_Close();
              }
            }
            // Reached on every non-success path, so a rejected next token always drops the object
            // from the session.
            nextSession.removeAttribute("SecurIDObject");
          }
          response.sendRedirect(response.encodeRedirectURL("failure.jsp"));
          return;
        }
      } else if(stage.equals("newpin")) {
        HttpSession pinSession = request.getSession(false);
        if(pinSession != null) {
          SecurID secID = (SecurID)pinSession.getAttribute("SecurIDObject");
          if(secID != null) {
            String pinType = request.getParameter("pintype");
            if(pinType != null) {
              // pintype "1" accepts the system-generated PIN, and 6 means the PIN was accepted. On
              // success the SecurID object stays open in the session.
              if(pinType.equals("1")) {
                // 6: PIN accepted
                if(secID.SD_Pin(secID.SD_PIN_System) == 6) {
                  response.sendRedirect(response.encodeRedirectURL("showsys.jsp"));
                  return;
                }
              } else if(pinType.equals("2")) {
                // pintype "2" sets a user-chosen PIN. It succeeds only when both fields are
                // present and equal and SD_Pin returns 6, after which the user logs in again.
                String newPin = request.getParameter("newpin");
                String nextPrn = request.getParameter("nextprn");
                // verify if pins in both fields are same
                if(newPin != null && nextPrn != null && 
                  newPin.equals(nextPrn) &&
                  secID.SD_Pin(newPin) == 6) {
                  // close this SecurID and remove the session
                  secID.SD_Close();
                  pinSession.removeAttribute("SecurIDObject");
                  response.sendRedirect(response.encodeRedirectURL("login.jsp"));
                  return;
                } else {
                  // complain and go back to the page that redirected this
                  switch(secID.SD_PIN_Selectable) {
                    case 0:
                      response.sendRedirect(response.encodeRedirectURL("newpin_system.jsp#fail"));
                      return;
                    case 1:
                      response.sendRedirect(response.encodeRedirectURL("newpin_both.jsp#fail"));
                      return;
                    case 2:
                      // this is handled already by jsp validation, shall leave this out
                      break;
                  }
                }
              }
            }
            
            // PIN change failed, close up SecurID
            secID.SD_Close();
          }
          
          // remove the SecurID object from the session
          pinSession.removeAttribute("SecurIDObject");
        }
        
        // report the error and cancel out
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        // Reached by every newpin path that does not return early, including a missing session, a
        // missing object or a missing pintype.
        return;
      } else if(stage.equals("logout")) {
        // log them out and allow a new authentication to be performed
        
        // Location to store records.
        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(pin);
          
        // remove their record, thus making them have to verify their SecurID identity
        if(deviceStorage != null) {
          // Removing the record forces the device to authenticate again, even if the record had
          // not yet expired.
          deviceStorage.remove("SECURID_AUTHENTICATION_RECORD");
        }

        // redirect to login screen
        response.sendRedirect(response.encodeRedirectURL("login.jsp"));
        return;
      }
    }
    response.sendError(HttpServletResponse.SC_BAD_REQUEST);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) 
  throws IOException, ServletException
  {
    // POST requests are handled exactly like GET, so stage parameters may arrive either way.
    doGet(request,response);
  }
}
