/*
 * Runs a multi-step SecurID login for the device named by the X-XRIM-DEVICE-PIN header. doGet
 * dispatches on the stage parameter, keeps the in-progress SecurID object in the HTTP session
 * between the next-token and new-PIN steps, and redirects to JSP pages under a per-language
 * folder. On success it stores a SECURID_AUTHENTICATION_RECORD in the device's DeviceStorage with
 * an expiry task, and pushes a browser-channel entry pointing at the logout page; logout and that
 * task's run push the login page back. Language choice, push titles and the base URL are static
 * state shared by all instances, set by the static initializer and the first init call.
 * pinsToProceed gates logout pushes: a PIN must be registered through setPinToProceed first, and
 * each registration allows one such push.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageRecordExpiryTask;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.securid.SecurID;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push.exception.PushException;

public class SecurIDServlet extends BaseServlet
{
	/**
	 * Returned whenever no Accept-Language entry matches, and also the single supported language
	 * when the SupportedLanguages init parameter is absent.
	 */
	private static String defaultLanguage = "en";
	/**
	 * Filled only by the first init call; its emptiness is the guard that stops later servlet
	 * instances from rebuilding the shared tables.
	 */
	private static HashSet supportedLanguages = new HashSet();
	/**
	 * Maps a language to its push title, keyed by the same trimmed strings as supportedLanguages,
	 * so after init every supported language has an entry.
	 */
	private static Hashtable connectTitles;
	private static Hashtable disconnectTitles;
	
	private static final String defaultConnectTitle = "SecurID Connect";
	private static final String defaultDisconnectTitle = "SecurID Disconnect";

	// base URL (scheme, host and port) of this web server
	static String serverBaseUrl;
						
	// list of PINs that have just logged in and are able to log out.
	private static ConcurrentHashMap pinsToProceed;
	
	/**
	 * Guards pinsToProceed for setPinToProceed and deviceCanBeLoggedOut.
	 */
	private final static ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(); 
	private static final Lock readLock = rwLock.readLock();
	private static final Lock writeLock = rwLock.writeLock();

	static {
		// Runs once at class load, before any init, so serverBaseUrl is already set when static
		// methods build push URLs.
		RimPublicProperties properties = RimPublicProperties.getInstance();
		String host = properties.getProperty("WebServer.listen.host");
		// A missing host or the literal localhost is replaced by the machine's canonical name in
		// lower case; if that lookup fails, host keeps its configured value, even null, and goes
		// into the URL as is.
		if (host == null || host.equalsIgnoreCase("localhost")) {
			try {
				host = InetAddress.getLocalHost().getCanonicalHostName().toLowerCase();
			} catch (UnknownHostException e) {
				// keep the configured host
			}
		}
		// A non-numeric port makes parseInt throw NumberFormatException, which fails class
		// initialization; with the default, the base URL ends in :8080.
		int port = Integer.parseInt(properties.getProperty("WebServer.listen.port", "8080"));
		serverBaseUrl = "http://" + host + ":" + port;
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// SupportedLanguages is a comma-separated list with each entry trimmed, so "en, fr" yields
		// en and fr; titles come from the init parameters connect-<language> and
		// disconnect-<language>, falling back to the default titles.
		if(supportedLanguages.isEmpty()) {
			String supported = config.getInitParameter("SupportedLanguages");
			if (supported == null) supported = defaultLanguage;
			String [] supportedArray = supported.split(",");
			for (int i=0; i<supportedArray.length; i++) {
				supportedLanguages.add(supportedArray[i].trim());
			}
			
			connectTitles = new Hashtable();
			disconnectTitles = new Hashtable();
			
			// Created here and not at declaration, so setPinToProceed and deviceCanBeLoggedOut
			// rely on init having run first.
			pinsToProceed = new ConcurrentHashMap();
			
			Iterator it = supportedLanguages.iterator();
			while (it.hasNext()) {
				String language = (String)it.next();
				String connectTitle = config.getInitParameter("connect-" + language);
				String disconnectTitle = config.getInitParameter("disconnect-" + language);
				if (connectTitle == null) connectTitle = defaultConnectTitle;
				if (disconnectTitle == null) disconnectTitle = defaultDisconnectTitle;
				connectTitles.put(language, connectTitle);
				disconnectTitles.put(language, disconnectTitle);
			}
		}
	}

	public static String getLanguageForSecurID (HttpServletRequest request) {
		return getLanguageForSecurID(request.getHeader("Accept-Language"));
	}

	/**
	 * A missing header gives the default language directly; otherwise all header values are
	 * combined and parsed by the string overload.
	 */
	public static String getLanguageForSecurID (HttpRequest request)
	{
		HttpHeader languages = request.getHeader("Accept-Language");
		if (languages == null)
			return defaultLanguage;
		return getLanguageForSecurID(languages.getCombinedValues());
	}

	// Picks the first language of an Accept-Language value that is supported
	public static String getLanguageForSecurID (String languages) {
		// Entries are tried in the order written and q weights are ignored: with en and fr
		// supported, "de-DE, fr;q=0.8, en;q=0.9" skips de-DE and returns fr although en has the
		// higher weight. Matching is exact and case-sensitive, so fr-CA does not match fr; null or
		// no match gives the default.
		if (languages != null) {
			String [] languagesArray = languages.split(",");
			for (int i=0; i<languagesArray.length; i++) {
				String language = languagesArray[i].trim();
				if (language.indexOf(';') != -1) {
					language = language.substring(0, language.indexOf(';')).trim();
				}
				if (supportedLanguages.contains(language))
					return language;
			}
		}

		return defaultLanguage;
	}

	// Send the push message to the client's smartphone device
	static public void pushLoginOutChannel(HttpServletRequest request,
			boolean pushLoggedOut, boolean delete) {
		// A request without the PIN header makes the overload below return without pushing
		// anything.
		String userPIN = request.getHeader("X-XRIM-DEVICE-PIN");
		String language = getLanguageForSecurID(request);
		pushLoginOutChannel(userPIN, language, pushLoggedOut, delete);
	}

	// Send the push message to the client's smartphone device
	static public void pushLoginOutChannel(String usersPin, String language,
			boolean pushLoggedOut, boolean delete) {
		// if the PIN is null then the message can't be sent to the user. 
		if (usersPin == null) return;
		
		if (language == null) language = defaultLanguage;
		
		String newPath = null;
		String icon = null;
		HttpRequest request = new HttpRequest();
		request.setMethod("GET");

		// Logout pushes are sent only if the PIN is waiting in pinsToProceed, and the check
		// consumes it, so a second logout push for the same PIN is skipped until setPinToProceed
		// runs again; login pushes are never gated.
		if (pushLoggedOut) {
			if (!deviceCanBeLoggedOut(language, usersPin)) return;
			newPath = serverBaseUrl + "/securID/" + language + "/logout.jsp";
			icon = serverBaseUrl + "/securID/lock_icon.png";
		} else {
			newPath = serverBaseUrl + "/securID/" + language + "/login.jsp";
			icon = serverBaseUrl + "/securID/unlock_icon.png";
		}
		
		String disconnectTitle = (String)disconnectTitles.get(language);
		String connectTitle = (String)connectTitles.get(language);

		// Read and unread icons share one URL, and the body is empty, so the push carries only
		// headers.
		request.setHeader(new HttpHeader("Content-Location", newPath));
		request.setHeader(new HttpHeader("X-RIM-Push-Title", pushLoggedOut ? disconnectTitle : connectTitle));
		request.setHeader(new HttpHeader("X-RIM-Push-Channel-ID", "securIDAuthentication"));
		request.setHeader(new HttpHeader("X-RIM-Push-UnRead-Icon-URL",icon));
		request.setHeader(new HttpHeader("X-RIM-Push-Read-Icon-URL",icon));
		request.setContent(new byte[0]);

		// A delete request is sent to all mapped devices instead of the single push below
		if (delete) {
			// For a delete, the request goes to every mapped device and not to usersPin; usersPin
			// then serves only the null check and, for logout, the gate.
			request.setHeader(new HttpHeader("X-RIM-Push-Type","Browser-Channel-Delete"));
			pushChannelDeleteToAllMappedDevices(request);
			return;
		} else {
			request.setHeader(new HttpHeader("X-RIM-Push-Type","Browser-Channel"));
			// Addressed to one device with its PIN as DESTINATION; PORT and REQUESTURI are fixed
			// values.
			request.setRequestURI("/push?DESTINATION="+usersPin+"&PORT=7874&REQUESTURI=/");
		}

		// A failed push is only logged; callers are not told, so a login still redirects to
		// success.jsp when its push fails.
		try
		{
			PushServlet.doPush(request);						
		}
		catch (PushException pe)
		{
			SharedLogger.log(LogService.LEVEL_ERROR, SharedLogger.getResource("EV_PUSHSERVLET_FAILED") + " " + pe.getMessage());
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String stage = request.getParameter("stage");
		String userPIN = request.getHeader("X-XRIM-DEVICE-PIN");
		String language = getLanguageForSecurID(request);
		
		HttpSession session;

		// access without "stage" forbidden
		// access without userPIN forbidden
		// but the only possible values are covered by the if..else if
		if (userPIN == null || stage == null ||
				!(stage.equals("useridandpasscode") || stage.equals("nexttoken") || stage.equals("newpin") || stage.equals("logout"))) {
			response.sendError (HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Minutes until the authentication record expires; the default 1440 equals 24 hours.
		int authTimeout = RimPublicProperties.getInstance().getIntProperty("SecurID.AuthenticationTimeout", 1440);
		
		if (stage.equals("useridandpasscode")) {
			String username = request.getParameter("username");
			String passcode = request.getParameter("passcode");
			if (username == null || passcode == null) {
				response.sendError (HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			SecurID s = new SecurID();
			int ret = 0;
			// If init throws UnsupportedOperationException, any SecurIDObject left in the session
			// from an earlier attempt is removed before the failure page.
			try {
				s.init(); 
			} catch (UnsupportedOperationException unable) {
				//Unable to load library, so just leave
				SharedLogger.log(LogService.LEVEL_ERROR, "SecurID init() failed");

				session = request.getSession(true);
				session.removeAttribute("SecurIDObject");
				response.sendRedirect(response.encodeRedirectURL(language + "/failure.jsp"));
				return;				
			}
			// SD_Check runs only when SD_Init returned 0; otherwise the SD_Init code itself goes
			// through the switch, so an init result of 101 also leads to the timeout page.
			ret = s.SD_Init(); 

			SharedLogger.log(LogService.LEVEL_DEBUG,"SecurIDServlet, ret = " + ret);

			if(ret == 0) { 
				ret=s.SD_Check(username,passcode); 
			}

			// Codes 2 and 5 leave the SecurID object in the session for a later stage, 0
			// completes, 23 and 101 lead to the timeout page and anything else to failure. The
			// default label sits before 23 and 101, but label order does not matter because every
			// case ends in break.
			switch(ret) {
				case 2: /* next tokencode required */
					session = request.getSession(true);
					session.setAttribute("SecurIDObject", s);
					response.sendRedirect(
							response.encodeRedirectURL(language + "/nexttoken.jsp"));
					break;
				case 0: /* authenticated */
					// Expiry is now plus authTimeout minutes, so a login at 10:00 with 1440
					// expires at 10:00 the next day; the attached SecurIDExpiryTask for this
					// language pushes the login page when its run is called.
					DeviceStorage ds = DeviceStorage.getDeviceStorageFor(userPIN);
					Calendar currentTime = Calendar.getInstance();
					Calendar expiryTime = (Calendar)currentTime.clone();
					expiryTime.add(Calendar.MINUTE,authTimeout);
					ds.add (new DeviceStorageRecord(expiryTime.getTimeInMillis(),"SECURID_AUTHENTICATION_RECORD", currentTime,SecurIDExpiryTask.getInstance(language)));
					//Pushes a Logout button, to replace the Login button on the client
					s.SD_Close();
					// Pushes the logout entry only if the PIN was registered through
					// setPinToProceed; the redirect to success.jsp happens either way.
					pushLoginOutChannel(request, true, false); 
					response.sendRedirect(
							response.encodeRedirectURL(language + "/success.jsp"));		
					break;
				case 5: /* new PIN required */
					session = request.getSession(true);
					session.setAttribute("SecurIDObject", s);
					// The object was stored before this check, so the invalid branch must close it
					// and remove it again before replying 500.
					if (!s.SD_PIN_Valid) /* PIN is Invalid */ {
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); 
						s.SD_Close();
						session.removeAttribute("SecurIDObject");
						return;
					} else {
						// SD_PIN_Selectable picks the page: 0 system PIN, 2 user PIN, 1 either;
						// any other value sends no redirect and keeps the object in the session.
						switch(s.SD_PIN_Selectable) {
							case 0: /* system generated PIN */
								response.sendRedirect(
										response.encodeRedirectURL(language + "/newpin_system.jsp"));
								break;
							case 2: /* user chosen PIN */
								response.sendRedirect(
										response.encodeRedirectURL(language + "/newpin_user.jsp"));
								break;
							case 1: /* either */
								response.sendRedirect(
										response.encodeRedirectURL(language + "/newpin_both.jsp"));
								break;
						}
					}
					break;
				default: /* Any other error */
					SharedLogger.log(LogService.LEVEL_ERROR, "SecurID useridandpasscode return code:" + ret);
					session = request.getSession(true);
					s.SD_Close();
					session.removeAttribute("SecurIDObject");
					response.sendRedirect(
							response.encodeRedirectURL(language + "/failure.jsp"));
					break;
				case 23:
				case 101: /* timeout */
					session = request.getSession(true);					
					s.SD_Close();
					session.removeAttribute("SecurIDObject");
					response.sendRedirect(
							response.encodeRedirectURL(language + "/timeout.jsp"));
					break;
			}
		} else if (stage.equals("nexttoken")) { 	// Stage: next tokencode
			String passcode = request.getParameter("passcode");
			if (passcode == null) {
				response.sendError (HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			// getSession(false) means a request with no session gets the failure page and no new
			// session is created.
			session = request.getSession(false);
			if (session == null) {
				response.sendRedirect(response.encodeRedirectURL(language + "/failure.jsp"));
				return;
			}
			SecurID s = (SecurID) session.getAttribute("SecurIDObject");
			if (s == null) {
				session.removeAttribute("SecurIDObject");
				response.sendRedirect(response.encodeRedirectURL(language + "/failure.jsp"));
				return;
			}
			int ret = s.SD_Next(passcode);
			SharedLogger.log(LogService.LEVEL_DEBUG,"SecurIDServler, stage = nexttoken, ret = " + ret);

			// Success stores the record exactly as the first stage does; 0, 23 and 101 return
			// early, while default breaks out to the shared close-and-failure path after the
			// switch.
			switch(ret) {
				case 0: /* authenticated */
					DeviceStorage ds = DeviceStorage.getDeviceStorageFor(userPIN);
					Calendar currentTime = Calendar.getInstance();
					Calendar expiryTime = (Calendar)currentTime.clone();
					expiryTime.add(Calendar.MINUTE,authTimeout);					
					ds.add (new DeviceStorageRecord(expiryTime.getTimeInMillis(),"SECURID_AUTHENTICATION_RECORD", currentTime,SecurIDExpiryTask.getInstance(language)));
					pushLoginOutChannel(request, true, false);
					response.sendRedirect(response.encodeRedirectURL(language + "/success.jsp"));
					s.SD_Close();
					session.removeAttribute("SecurIDObject");
					return;
				default:
					SharedLogger.log(LogService.LEVEL_WARN,"SecurID nexttoken return code:" + ret);
					break;
				case 23:
				case 101: /* timeout */
					s.SD_Close();
					session.removeAttribute("SecurIDObject");
					response.sendRedirect(response.encodeRedirectURL(language + "/timeout.jsp"));
					return;
			}
			s.SD_Close();
			session.removeAttribute("SecurIDObject");
			response.sendRedirect(response.encodeRedirectURL(language + "/failure.jsp"));
		} else if (stage.equals("newpin")) {
			SharedLogger.log(LogService.LEVEL_DEBUG,"SecurIDServler, stage = newpin");
			// Unlike nexttoken, a missing session or object here gives 500 and not the failure
			// page.
			session = request.getSession(false);
			if (session == null) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			SecurID s = (SecurID)session.getAttribute("SecurIDObject");
			if (s == null) {
				session.removeAttribute("SecurIDObject");
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			String pintype = request.getParameter("pintype");
			if (pintype == null) {
				s.SD_Close();
				session.removeAttribute("SecurIDObject");
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}			
			
			// A system PIN accepted with 6 redirects to showsys.jsp and keeps the object in the
			// session; any result other than 6, 23 or 101 falls through to the close and 500 at
			// the end.
			if (pintype.equals("1")) {	// We were given a system pin
				String newpin = s.SD_PIN_System;
				int ret = s.SD_Pin(newpin);
				SharedLogger.log(LogService.LEVEL_DEBUG,"SecurIDServler, pintype = 1, ret = " + ret);
				if (ret == 6) {
					response.sendRedirect(response.encodeRedirectURL(language +
							"/showsys.jsp"));
					return;
				} else if (ret == 23 || ret == 101) {
					s.SD_Close();
					session.removeAttribute("SecurIDObject");
					response.sendRedirect(response.encodeRedirectURL(language + "/timeout.jsp"));
					return;				
				}
			} else if (pintype.equals("2")) { // We were given a pin from the user
				// Both PIN fields must be present and equal before SD_Pin is called; on 6 the
				// object is closed and the user goes to login.jsp to sign in again with the new
				// PIN.
				String newpin = request.getParameter("newpin");
				String nextprn = request.getParameter("nextprn");
				
				if (newpin != null && nextprn != null && 
					newpin.equals(nextprn)) {
					int ret = s.SD_Pin(newpin);
					SharedLogger.log(LogService.LEVEL_DEBUG,"SecurIDServler, pintype = 2, ret = " + ret);
					switch(ret) {
						case 6: /* PIN accepted */
							s.SD_Close();
							session.removeAttribute("SecurIDObject");
							response.sendRedirect(
									response.encodeRedirectURL(language + "/login.jsp"));
							return;
						case 23:
						case 101: /* timeout */
							s.SD_Close();
							session.removeAttribute("SecurIDObject");
							response.sendRedirect(
									response.encodeRedirectURL(language + "/timeout.jsp"));
							return;
					}
				}
				// If it reached here, the PIN was not accepted, so there needs
				// to be an error message on the page that was requested
				switch (s.SD_PIN_Selectable) {
					// These retry redirects keep the object in the session so a later newpin
					// request can call SD_Pin again, and the #fail fragment marks the failed
					// attempt; a SD_PIN_Selectable outside 0 to 2 drops to the 500 below.
					case 0:
						response.sendRedirect(
							response.encodeRedirectURL(language + "/newpin_system.jsp#fail"));
						return;
					case 1:
						response.sendRedirect(
							response.encodeRedirectURL(language + "/newpin_both.jsp#fail"));
						return;
					case 2:
						response.sendRedirect(
							response.encodeRedirectURL(language + "/newpin_user.jsp#fail"));
						return;
				}
			}
			// Reached for a pintype other than 1 or 2, a system-PIN result other than 6, 23 or
			// 101, or an unmatched SD_PIN_Selectable; the stored object is closed and removed in
			// each case.
			s.SD_Close();
			session.removeAttribute("SecurIDObject");
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} else if (stage.equals("logout")) {
			// Logout needs no session: it removes the stored record if DeviceStorage exists and
			// always pushes the login entry, which is never gated.
			DeviceStorage ds = DeviceStorage.getDeviceStorageFor(userPIN);
			if (ds != null)
				ds.remove("SECURID_AUTHENTICATION_RECORD");
			//Pushes a login button, to replace the logout button on the client
			pushLoginOutChannel(request, false, false);
			response.sendRedirect(
					response.encodeRedirectURL(language + "/login.jsp"));
		}	
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// POST is handled like GET, so the stage and other fields may come from a form body.
		doGet(request, response);
	}

	public static String getSecurIDHostPort () {
		return serverBaseUrl;
	}

    /**
     * Pushes the given channel delete request to every mapped device.
     */
	private static void pushChannelDeleteToAllMappedDevices(HttpRequest request) {

        // One request object is reused for every device, so only the URI changes and all headers
        // set by the caller go to each device; entries with a null PIN are skipped and a failed
        // push is logged while the loop continues.
        DeviceMappings dm = DeviceMappings.getInstance();
        Map mappings = dm.getMappingsCopy();
        
        if (mappings != null) {
            Iterator i = mappings.entrySet().iterator();
            while (i.hasNext()) {
                String pin = ((MappingRecord) ((Map.Entry) i.next()).getValue()).getPIN();
                if (pin != null) {
        			request.setRequestURI("/push?DESTINATION="+pin+"&PORT=7874&REQUESTURI=/");
        			try
        			{
        				PushServlet.doPush(request);
        			}
        			catch (PushException pe) {
        				SharedLogger.log(LogService.LEVEL_ERROR, SharedLogger.getResource("EV_PUSHSERVLET_FAILED") + " " + pe.getMessage());
        			}
                }

            }

        }

        
    }
	//Maintains a list of pins that are authenticated but have not logged out.
    public static void setPinToProceed(String language, String pin) {
        // A later call for the same PIN replaces its language; a null pin or language makes
        // ConcurrentHashMap throw NullPointerException.
        writeLock.lock();
        try {
        	pinsToProceed.put(pin, language);
        } finally {
        	writeLock.unlock();
        }
	}
    private static boolean deviceCanBeLoggedOut(String language, String pin) {
        // Check and remove together give true at most once per registration; the language
        // parameter is not consulted.
        readLock.lock();
        try {
        	if (!pinsToProceed.containsKey(pin))
        		return false;
        	pinsToProceed.remove(pin);
        	return true;
        } finally {
            readLock.unlock();
        }
	}

  /**
   * Expiry task bound to one language, handed to each stored authentication record.
   */
  static class SecurIDExpiryTask
    implements DeviceStorageRecordExpiryTask
  {
    // one instance per language
    private static Hashtable instances = null;

    private String language = null;

    private SecurIDExpiryTask(String language) {
      this.language = language;
    }

    /**
     * The map is created on first use and holds one instance per language, so repeated calls with
     * "en" return the same object.
     */
    public static SecurIDExpiryTask getInstance(String language) {
      if (instances == null) instances = new Hashtable();

      SecurIDExpiryTask instance = (SecurIDExpiryTask)instances.get(language);

      if (instance == null) {
        instance = new SecurIDExpiryTask(language);
        instances.put(language, instance);
      }

      return instance;
    }

    // Pushes the login channel again once the authentication record expires
    @Override
    public void run(String usersPin, DeviceStorageRecord record) {
      // Pushes the login page to the PIN in this task's language; unlike a logout push, it is not
      // gated by pinsToProceed.
      SecurIDServlet.pushLoginOutChannel(usersPin, this.language, false, false);
    }
  }
}
