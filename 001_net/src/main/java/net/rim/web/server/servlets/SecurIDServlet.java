/*
 * Handles the SecurID login, next-token, new-PIN and logout steps for a device, and pushes a
 * browser-channel entry that links the device to the login or logout page. doGet reads the stage
 * parameter and the device PIN header, drives a SecurID object through SD_Init/SD_Check, SD_Next
 * or SD_Pin, and redirects to a JSP under the negotiated language folder. Between requests, the
 * SecurID object is kept in the HTTP session under "SecurIDObject" and is closed and removed when
 * a flow ends. A successful login stores an expiring record in the device's storage and pushes the
 * logout page; when the record expires, SecurIDExpiryTask pushes the login page again. The static
 * state (base URL, timeout, languages and titles) is built by the class initializer and the first
 * init call, and every instance shares it.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushResultException;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageRecordExpiryTask;
import net.rim.shared.service.securid.SecurID;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Implements the SecurID authentication.
 */
public class SecurIDServlet extends BaseServlet
{

    /**
     * Minutes an authenticated record lives before its expiry task fires; it is added to
     * Calendar.MINUTE when the record is built.
     */
    private static int authenticationTimeout;

    /**
     * The expiry task implementation for the SecurID timeout. When the SecurID
     * entry expires it sends a push for login.
     */
    static class SecurIDExpiryTask implements DeviceStorageRecordExpiryTask
    {

        /**
         * One task per language, shared by every record created for that language; created lazily
         * by getInstance.
         */
        private static Hashtable<String, SecurIDExpiryTask> instances = null;

        private String language;

        private SecurIDExpiryTask(String language)
        {
            this.language = language;
        }

        /**
         * Returns the cached task for a language, creating the map and the task on first use, so
         * two calls with "en" yield the same object.
         */
        public static SecurIDExpiryTask getInstance(String language)
        {
            if (instances == null)
            {
                instances = new Hashtable<String, SecurIDExpiryTask>();
            }
            SecurIDExpiryTask task = (SecurIDExpiryTask) instances.get(language);
            if (task == null)
            {
                task = new SecurIDExpiryTask(language);
                instances.put(language, task);
            }
            return task;
        }

        /**
         * Called when a device record expires: the identifier is used as the push destination and
         * the login page (logout=false) is pushed in the language captured when the task was
         * created.
         */
        public void run(String identifier, DeviceStorageRecord record)
        {
            pushLoginOutChannel(identifier, language, false);
        }
    }

    // Define fixed strings
    private static String defaultLanguage = "en";

    /**
     * Empty until the first init fills it; before that no header language matches, so lookups fall
     * back to defaultLanguage.
     */
    private static HashSet<String> supportedLanguages;

    /**
     * Push titles keyed by language code, filled in init for every supported language so
     * pushLoginOutChannel can look them up.
     */
    private static Hashtable<String, String> connectTitles;

    /**
     * Same keys as connectTitles; holds the title used when the logout page is pushed.
     */
    private static Hashtable<String, String> disconnectTitles;

    private static final String DEFAULT_CONNECT_TITLE = "SecurID Connect";

    private static final String DEFAULT_DISCONNECT_TITLE = "SecurID Disconnect";

    // The base Url for this service
    public static String baseUrl;

    /**
     * Runs once when the class loads, before any servlet instance exists, so baseUrl and the
     * timeout are ready for static push calls and expiry tasks.
     */
    static
    {
        // Load config keys.
        RimPublicProperties props = RimPublicProperties.getInstance();
        // The default of 1440 minutes gives a record lifetime of 24 hours when the property is
        // absent.
        SecurIDServlet.authenticationTimeout = props.getIntProperty("SecurID.AuthenticationTimeout", 1440);

        // initialize the supported languages
        supportedLanguages = new HashSet<String>();

        String host = props.getProperty("WebServer.listen.host");
        // A missing or "localhost" host is replaced by the machine's canonical name in lower case,
        // so pushed URLs do not name localhost; if resolution fails, the configured value is kept.
        if ((host == null) || (host.equalsIgnoreCase("localhost")))
        {
            // Attempt to resolve the host locally
            try
            {
                host = (InetAddress.getLocalHost()).getCanonicalHostName().toLowerCase();
            }
            catch (UnknownHostException e)
            {
                // then keep the configured host
            }
        }
        // The port property must be numeric; parseInt throws on anything else, and that would
        // abort class initialization.
        int port = Integer.parseInt(props.getProperty("WebServer.listen.port", "8080"));

        baseUrl = "http://" + host + ":" + port;
    }

    /**
     * Initialize the servlet.
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        // The base class is initialized first so its setup is in place before the language tables
        // are built.
        super.init(config);

        // The language set and title tables are static, so only the first init to run fills them;
        // later instances see a non-empty set and skip this.
        if (supportedLanguages.isEmpty())
        {
            String supported = config.getInitParameter("SupportedLanguages");
            if (supported == null)
            {
                supported = defaultLanguage;
            }
            // A value such as "en, fr" splits into "en" and " fr", and the trim below stores "en"
            // and "fr".
            String[] languages = supported.split(",");
            for (int i = 0; i < languages.length; i++)
            {
                supportedLanguages.add(languages[i].trim());
            }
            connectTitles = new Hashtable<String, String>();
            disconnectTitles = new Hashtable<String, String>();
            for (String language : supportedLanguages)
            {
                // Titles come from init parameters named "connect-<lang>" and "disconnect-<lang>",
                // e.g. "connect-fr"; a missing one falls back to the fixed default titles.
                String connect = config.getInitParameter("connect-" + language);
                String disconnect = config.getInitParameter("disconnect-" + language);
                if (connect == null)
                {
                    connect = DEFAULT_CONNECT_TITLE;
                }
                if (disconnect == null)
                {
                    disconnect = DEFAULT_DISCONNECT_TITLE;
                }
                connectTitles.put(language, connect);
                disconnectTitles.put(language, disconnect);
            }
        }

    }

    /**
     * Gets the language for SecurID authentication based on the HTTP
     * Accept-Language header from an HTTP request. If no supported language
     * is found then return the default language
     * 
     * @param request
     *            - The servlet request to parse for the language
     * @return The language which should be used for this SecurID operation
     */
    public static String getLanguageForSecurID(HttpServletRequest request)
    {
        // A missing header arrives here as null, which the String overload maps to the default
        // language.
        return getLanguageForSecurID(request.getHeader("Accept-Language"));
    }

    /**
     * Gets the language for SecurID authentication based on the HTTP
     * Accept-Language header from an HTTP request. If the header does not
     * exist or no supported language is found then return the default language
     * 
     * @param request
     *            - The basehttp request to parse for the language
     * @return The language which should be used for this SecurID operation
     */
    public static String getLanguageForSecurID(HttpRequest request)
    {
        HttpHeader header = request.getHeader("Accept-Language");
        if (header == null)
        {
            return defaultLanguage;
        }
        // The header's values are joined into one string and handed to the String overload for
        // parsing.
        return getLanguageForSecurID(header.getCombinedValues());
    }

    /**
     * Gets the language for SecurID authentication based on the HTTP
     * Accept-Language header from an HTTP request. If no supported language
     * is found then return the default language
     * 
     * @param languageHeader
     *            - The language header line to parse for the language
     * @return The language which should be used for this SecurID operation
     */
    public static String getLanguageForSecurID(String languageHeader)
    {
        // The header's languages are checked in the order given and the first supported one wins;
        // quality values are dropped, not compared. For "fr-CA;q=0.9, en;q=0.8" with only "en"
        // supported, "fr-CA" misses and "en" is returned. Matching is exact and case-sensitive.
        if (languageHeader != null)
        {
            String[] languages = languageHeader.split(",");
            for (int i = 0; i < languages.length; i++)
            {
                String language = languages[i].trim();
                if (language.indexOf(';') != -1)
                {
                    language = language.substring(0, language.indexOf(';')).trim();
                }
                if (supportedLanguages.contains(language))
                {
                    return language;
                }
            }
        }
        return defaultLanguage;
    }

    /**
     * Push the page for the login or the logout screen.
     * 
     * @param request
     *            The servlet request
     * @param logout
     *            flag to indicate if we are pushing a log out screen
     */
    public static void pushLoginOutChannel(HttpServletRequest request, boolean logout)
    {
        // The destination is the request's device PIN header, and the language is negotiated from
        // the same request's Accept-Language.
        pushLoginOutChannel(request.getHeader("X-XRIM-DEVICE-PIN"), getLanguageForSecurID(request), logout);
    }

    /**
     * Push the page for the login or the logout screen.
     * 
     * @param destinationPIN
     *            The destination PIN for the push
     * @param language
     *            The language be used for this SecurID operation
     * @param logout
     *            flag to indicate if we are pushing a log out screen
     */
    public static void pushLoginOutChannel(String destinationPIN, String language, boolean logout)
    {
        // Builds a synthetic GET push request with no body and hands it straight to
        // PushServlet.doPush rather than sending it over the network.
        HttpRequest newRequest = new HttpRequest();
        newRequest.setMethod("GET");

        String icon = null;
        String address = null;

        // After login, the logout page with the lock icon is pushed; otherwise the login page with
        // the unlock icon. The language picks the JSP folder, e.g. "/securID/en/logout.jsp".
        if (logout)
        {
            address = baseUrl + "/securID/" + language + "/logout.jsp";
            icon = baseUrl + "/securID/lock_icon.png";
        } else
        {
            address = baseUrl + "/securID/" + language + "/login.jsp";
            icon = baseUrl + "/securID/unlock_icon.png";
        }

        String disconnect = disconnectTitles.get(language);
        String connect = connectTitles.get(language);

        // The device PIN and fixed port 7874 go into the push request URI; the pushed page is
        // named by the Content-Location header, not by this URI.
        newRequest.setRequestURI("/push?DESTINATION=" + destinationPIN + "&PORT=7874&REQUESTURI=/");
        newRequest.setHeader(new HttpHeader("Content-Location", address));
        // The title comes from the table filled in init for this language.
        newRequest.setHeader(new HttpHeader("X-RIM-Push-Title", (logout ? disconnect : connect)));
        newRequest.setHeader(new HttpHeader("X-RIM-Push-Type", "Browser-Channel"));
        // A fixed channel ID is used, so each login or logout push targets the same channel on the
        // device.
        newRequest.setHeader(new HttpHeader("X-RIM-Push-Channel-ID", "securIDAuthentication"));
        newRequest.setHeader(new HttpHeader("X-RIM-Push-UnRead-Icon-URL", icon));
        newRequest.setHeader(new HttpHeader("X-RIM-Push-Read-Icon-URL", icon));
        // The body is empty; all the push information is carried in the headers above.
        newRequest.setContent(new byte[0]);
        try
        {
            // A failed push is only logged and never rethrown, so callers go on to redirect as if
            // it succeeded.
            PushServlet.doPush(newRequest);
        }
        catch (PushResultException pre)
        {
            SharedLogger.log(1, SharedLogger.getResource("EV_PUSHSERVLET_FAILED") + " "
                    + pre.getMessage());
        }
    }

    /**
     * Processes the various HTTP requests associated with SecurID. The
     * "stage" parameter selects the step: useridandpasscode (log in with user
     * id and passcode), nexttoken (enter the next token), newpin (set a new
     * PIN) or logout. Requests without a device PIN header or with an unknown
     * stage are answered with 400.
     * 
     * @param req
     *            javax.servlet.http.HttpServletRequest The servlet request
     * @param resp
     *            javax.servlet.http.HttpServletResponse The servlet response
     * 
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // "stage" picks the step; the device PIN header ties storage records and pushes to a
        // device.
        String action = req.getParameter("stage");
        String devicePIN = req.getHeader("X-XRIM-DEVICE-PIN");
        String language = getLanguageForSecurID(req);
        // Every stage needs the device PIN header and one of the four known stage names; anything
        // else reaches the 400 at the end.
        if ((devicePIN != null) && (action != null)
                && ((action.equals("useridandpasscode") || action.equals("nexttoken") || action.equals("newpin") || action
                        .equals("logout"))))
        {
            // If username or passcode is missing, this branch ends without a response and falls
            // through to the final 400.
            if (action.equals("useridandpasscode"))
            {
                // If user id and passcode are found
                if (req.getParameter("username") != null && req.getParameter("passcode") != null)
                {
                    // Get the user input values.
                    String username = req.getParameter("username");
                    String passcode = req.getParameter("passcode");

                    // Create a new connection and attempt to init and verify
                    // the connection
                    SecurID securIDObject = new SecurID();
                    // SD_Check runs only when SD_Init returns 0; a non-zero init code goes
                    // straight into the switch below and is handled like a check result.
                    int retcode = securIDObject.SD_Init();

                    // Init OK?
                    if (retcode == 0)
                    {
                        // Verify the user input against the connection
                        retcode = securIDObject.SD_Check(username, passcode);
                    }

                    // Code 0 completes the login, 2 asks for the next token, 5 starts PIN setup,
                    // 23 and 101 lead to the timeout page, and any other code to the failure page.
                    switch (retcode)
                    {

                    // On successful log in redirect to success page
                    case 0:
                    {
                        // Create the SD_AUTHENTICATED entry in device storage
                        DeviceStorage ds = DeviceStorage.getDeviceStorageFor(devicePIN);
                        // The record expires authenticationTimeout minutes from now; with the
                        // default 1440, a login at 09:00 expires at 09:00 the next day, and the
                        // language task then pushes the login page.
                        Calendar cal = Calendar.getInstance();
                        Calendar expiryCal = (Calendar) cal.clone();
                        expiryCal.add(Calendar.MINUTE, authenticationTimeout);

                        DeviceStorageRecord record = new DeviceStorageRecord(expiryCal.getTime(),
                                "SECURID_AUTHENTICATION_RECORD", cal, SecurIDExpiryTask.getInstance(language));
                        // The record is stored under "SECURID_AUTHENTICATION_RECORD", the key the
                        // logout stage removes.
                        ds.add(record);

                        // We have authenticated, close the SecurID session
                        securIDObject.SD_Close();

                        // Push a logout page
                        pushLoginOutChannel(req, true);

                        // Redirects are relative to the servlet path and prefixed with the
                        // language folder, e.g. "en/success.jsp".
                        resp.sendRedirect(resp.encodeRedirectURL(language + "/success.jsp"));
                        break;
                    }

                    // If next token is needed redirect to nexttoken.jsp
                    case 2:
                    {
                        // The SecurID object is kept open in the session so the nexttoken stage
                        // can continue the same exchange with SD_Next.
                        HttpSession session = req.getSession(true);
                        session.setAttribute("SecurIDObject", securIDObject);

                        // Redirect to page where user is asked to enter the
                        // next token
                        resp.sendRedirect(resp.encodeRedirectURL(language + "/nexttoken.jsp"));
                        break;
                    }

                    // If a new PIN is needed redirect to the new PIN page
                    case 5:
                    {
                        // The object is stored before the validity check so the newpin stage can
                        // call SD_Pin on it.
                        HttpSession session = req.getSession(true);
                        session.setAttribute("SecurIDObject", securIDObject);
                        // Determine what kind of PIN is allowible

                        // Error if not valid
                        if (!(securIDObject.SD_PIN_Valid))
                        {
                            // When SD_PIN_Valid is false, the exchange is ended: the client gets a
                            // 500, and the object is closed and removed from the session.
                            resp.sendError(500);
                            securIDObject.SD_Close();
                            session.removeAttribute("SecurIDObject");
                            return;
                        }

                        // SD_PIN_Selectable chooses the PIN page: 0 shows the system PIN for
                        // confirmation, 1 lets the user choose or accept, 2 requires a user PIN.
                        switch (securIDObject.SD_PIN_Selectable)
                        {

                        // System PIN, ask for confirmation
                        case 0:
                            resp.sendRedirect(resp.encodeRedirectURL(language + "/newpin_system.jsp"));
                            return;

                        // Selectable PIN, ask to choose
                        case 1:
                            resp.sendRedirect(resp.encodeRedirectURL(language + "/newpin_both.jsp"));
                            return;

                        // User PIN, ask to choose
                        case 2:
                            resp.sendRedirect(resp.encodeRedirectURL(language + "/newpin_user.jsp"));
                            return;
                        }
                        return;

                    }

                    // If the SecurID timeout expired, redirect to timeout.jsp
                    case 23:
                    // Both codes lead to the timeout page; the object is closed and removed so a
                    // new login starts a new exchange.
                    case 101:
                    {
                        HttpSession session = req.getSession(true);
                        securIDObject.SD_Close();
                        session.removeAttribute("SecurIDObject");
                        resp.sendRedirect(resp.encodeRedirectURL(language + "/timeout.jsp"));
                        break;
                    }

                    // On any fail, redirect to failure.jsp
                    default:
                    {
                        // Log the return code
                        SharedLogger.log(1, "SecurID useridandpasscode return code:" + retcode);

                        // getSession(true) makes sure a session exists before the attribute is
                        // removed.
                        HttpSession session = req.getSession(true);
                        securIDObject.SD_Close();
                        session.removeAttribute("SecurIDObject");

                        resp.sendRedirect(resp.encodeRedirectURL(language + "/failure.jsp"));
                        break;
                    }
                    }
                    // Every result above has already sent a response, so this return keeps control
                    // from reaching the final 400.
                    return;
                }
            }

            else if (action.equals("nexttoken"))
            {
                // Without a passcode parameter this stage falls through to the 400.
                if (req.getParameter("passcode") != null)
                {
                    String nexttoken = req.getParameter("passcode");

                    // An existing session is required because it must hold the object from the
                    // useridandpasscode stage; with no session, the flow goes straight to the
                    // failure page.
                    HttpSession session = req.getSession(false);
                    if (session != null)
                    {
                        SecurID securIDObject = (SecurID) session.getAttribute("SecurIDObject");
                        if (securIDObject != null)
                        {
                            // The passcode parameter is sent as the next token code on the
                            // exchange already in progress.
                            int retcode = securIDObject.SD_Next(nexttoken);

                            switch (retcode)
                            {
                            // Log in successful
                            case 0:
                            {
                                // Create the SD_AUTHENTICATED entry in device storage
                                DeviceStorage ds = DeviceStorage.getDeviceStorageFor(devicePIN);
                                Calendar cal = Calendar.getInstance();
                                Calendar expiryCal = (Calendar) cal.clone();
                                expiryCal.add(Calendar.MINUTE, authenticationTimeout);

                                DeviceStorageRecord record = new DeviceStorageRecord(expiryCal.getTime(),
                                        "SECURID_AUTHENTICATION_RECORD", cal, SecurIDExpiryTask.getInstance(language));
                                ds.add(record);

                                // Push a logout page
                                pushLoginOutChannel(req, true);

                                // Redirect to success page
                                resp.sendRedirect(resp.encodeRedirectURL(language + "/success.jsp"));
                                // The redirect is only queued on the response, so the object can
                                // still be closed and removed from the session afterwards.
                                securIDObject.SD_Close();
                                session.removeAttribute("SecurIDObject");
                                return;
                            }

                            // If the SecurId timeout expired, redirect to timeout.jsp
                            case 23:
                            case 101:
                                securIDObject.SD_Close();
                                session.removeAttribute("SecurIDObject");
                                resp.sendRedirect(resp.encodeRedirectURL(language + "/timeout.jsp"));
                                return;

                            // All other failure codes go to the failure page
                            default:
                                // Log the failure return code
                                SharedLogger.log(2, "SecurID nexttoken return code:" + retcode);
                                // Other codes leave the switch and drop into the close, remove and
                                // failure-page steps below.
                                break;
                            }

                            securIDObject.SD_Close();
                        }
                        // The attribute is removed even when the session had no object, so each
                        // failure ends the session's SecurID exchange.
                        session.removeAttribute("SecurIDObject");

                    }
                    // Log in failed, redirect to failure page
                    resp.sendRedirect(resp.encodeRedirectURL(language + "/failure.jsp"));
                    return;
                }
            }

            // Generate new PIN URL
            else if (action.equals("newpin"))
            {
                // The newpin stage needs the exchange stored by the useridandpasscode stage; if
                // the session or object is missing, it ends in a 500.
                HttpSession session = req.getSession(false);
                if (session != null)
                {
                    SecurID securIDObject = (SecurID) session.getAttribute("SecurIDObject");
                    if (securIDObject != null)
                    {
                        // Get pintype variable
                        String pintype = req.getParameter("pintype");

                        // If pin type is found
                        if (pintype != null)
                        {
                            // Determine what kind of PIN is allowed
                            if (pintype.equals("1"))
                            {
                                // Get PIN
                                int retcode = securIDObject.SD_Pin(securIDObject.SD_PIN_System);

                                // If successful use PIN, go to showsys.jsp
                                if (retcode == 6)
                                {
                                    resp.sendRedirect(resp.encodeRedirectURL(language + "/showsys.jsp"));
                                    return;
                                }

                                // If timed out, redirect to timeout.jsp
                                if ((retcode == 23) || (retcode == 101))
                                {
                                    securIDObject.SD_Close();
                                    session.removeAttribute("SecurIDObject");
                                    resp.sendRedirect(resp.encodeRedirectURL(language + "/timeout.jsp"));
                                    return;
                                }
                            }

                            // Generate PIN
                            else if (pintype.equals("2"))
                            {
                                // User selects PIN

                                // Confirm that newpin and nextprn match
                                String newpin = req.getParameter("newpin");
                                // The user PIN must be entered twice; "newpin" and "nextprn" must
                                // both be present and equal before SD_Pin is called.
                                String nextprn = req.getParameter("nextprn");

                                // If newpin and nextprn are set and equal
                                if ((newpin != null) && (nextprn != null) && newpin.equals(nextprn))
                                {
                                    int retcode = securIDObject.SD_Pin(newpin);

                                    // When a user PIN is accepted (code 6), the exchange ends and
                                    // the user must log in again with the new PIN.
                                    if (retcode == 6)
                                    {
                                        securIDObject.SD_Close();
                                        session.removeAttribute("SecurIDObject");
                                        resp.sendRedirect(resp.encodeRedirectURL(language + "/login.jsp"));
                                        return;
                                    }

                                    if ((retcode == 23) || (retcode == 101))
                                    {
                                        securIDObject.SD_Close();
                                        session.removeAttribute("SecurIDObject");
                                        resp.sendRedirect(resp.encodeRedirectURL(language + "/timeout.jsp"));
                                        return;
                                    }
                                }

                                // If setting the PIN fails, redirect back to the new PIN page
                                switch (securIDObject.SD_PIN_Selectable)
                                {

                                // System PIN, ask for confirmation
                                case 0:
                                    resp.sendRedirect(resp.encodeRedirectURL(language + "/newpin_system.jsp#fail"));
                                    return;

                                // Selectable PIN
                                case 1:
                                    resp.sendRedirect(resp.encodeRedirectURL(language + "/newpin_both.jsp#fail"));
                                    return;

                                // User PIN
                                case 2:
                                    resp.sendRedirect(resp.encodeRedirectURL(language + "/newpin_user.jsp#fail"));
                                    return;

                                // Do nothing
                                default:
                                    break;
                                }
                            }
                        }

                        // Close the session if the request did not meet the
                        // criteria above
                        securIDObject.SD_Close();
                    }
                    session.removeAttribute("SecurIDObject");
                }
                resp.sendError(500);
                return;
            } else if (action.equals("logout"))
            {
                // Logout removes the authentication record from the device's storage if the device
                // has any, then pushes the login page back to the device.
                DeviceStorage ds = DeviceStorage.getDeviceStorageFor(devicePIN);
                if (ds != null)
                {
                    ds.remove("SECURID_AUTHENTICATION_RECORD");
                }
                pushLoginOutChannel(req, false);
                resp.sendRedirect(resp.encodeRedirectURL(language + "/login.jsp"));
                return;
            }
        }

        // Error case
        resp.sendError(400);
    }

    /**
     * Delegates requests via HTTP POST to the
     * {@link #doGet(HttpServletRequest, HttpServletResponse)} method.
     * 
     * @param req
     *            javax.servlet.http.HttpServletRequest The servlet request
     * @param resp
     *            javax.servlet.http.HttpServletResponse The servlet response
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
    {
        // POST uses the same stage handling; getParameter returns form-body fields as well as
        // query fields, so either works.
        this.doGet(req, resp);
    }
}
