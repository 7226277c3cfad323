/*
 * Looks up Sametime user information one user at a time through HTTP GET requests to a user-info
 * servlet, reached directly or through an authenticating proxy. A static initializer builds three
 * query prefixes, one per search type. search appends each user's local name to the chosen prefix
 * and calls fetchUserInfo. fetchUserInfo runs the request on the shared static client and answers
 * proxy-authentication challenges by retrying with credentials. Replies are unmarshalled into
 * Userinfo objects and gathered into one output task, which is submitted when the loop ends. Proxy
 * state such as proxyState, subject and the HttpState lives in the AddressBookHttpConfig passed
 * in, so it carries over between requests on the same config.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import addressbook.sametime.Userinfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.xml.bind.JAXBException;

import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.cwa.NoAuthSchemeException;
import net.rim.utility.transport.http.EnhancedHttpClient;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.RedirectException;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import net.rim.shared.service.log.LogService;

/**
 * Searches Sametime user information over HTTP for the Sametime address book service.
 */
public class HttpAddressBookSearch implements AddressBookSearchHandler {

	/**
	 * Created lazily by getInstance and cleared by shutdown; the next getInstance after a shutdown
	 * builds a new instance, which reconfigures the client.
	 */
	private static HttpAddressBookSearch instance = null;

	private final static String LOG_PREFIX = "Sametime addressbook - ";

	/**
	 * Every query prefix starts with this path.
	 */
	private static String servletUrl = "/servlet/UserInfoServlet?operation=1";


	/**
	 * Each prefix ends in "&UserId=" so that search can append the user's local name directly.
	 */
	private static String detailQueryUrl;
	private static String extendedQueryUrl;
	private static String photoQueryUrl;

	/**
	 * Assigned in configureClient and used by every fetchUserInfo call.
	 */
	private static HttpClient httpClient = null;

	static {
		StringBuilder s = new StringBuilder();

		s.append(HttpAddressBookSearch.servletUrl);
		s.append("&field1="); s.append(AddressBookConstants.MAIL_ADDRESS_KEY);
		s.append("&field2="); s.append(AddressBookConstants.LOCATION_KEY);
		s.append("&field3="); s.append(AddressBookConstants.TELEPHONE_KEY);
		s.append("&field4="); s.append(AddressBookConstants.OFFICE_PHONE_KEY);
		s.append("&field5="); s.append(AddressBookConstants.HOME_PHONE_KEY);
		s.append("&field6="); s.append(AddressBookConstants.CELL_PHONE_KEY);
		// Snapshots the six detail fields before "&UserId=" is added, so the extended query reuses
		// field1 to field6 and continues at field7.
		StringBuilder s1 = new StringBuilder(s.toString());
		s.append("&UserId=");

		HttpAddressBookSearch.detailQueryUrl = s.toString();

		// Clears the builder so the photo prefix starts again from servletUrl.
		s.delete(0, s.length());

		s.append(HttpAddressBookSearch.servletUrl);
		s.append("&field1="); s.append(AddressBookConstants.PHOTO_KEY);
		s.append("&UserId=");

		HttpAddressBookSearch.photoQueryUrl = s.toString();

		s1.append("&field7="); s1.append(AddressBookConstants.HOME_ADDRESS_KEY);
		s1.append("&field8="); s1.append(AddressBookConstants.HOME_CITY_KEY);
		s1.append("&field9="); s1.append(AddressBookConstants.HOME_STATE_KEY);
		s1.append("&field10="); s1.append(AddressBookConstants.HOME_ZIP_KEY);
		s1.append("&field11="); s1.append(AddressBookConstants.WORK_ADDRESS_KEY);
		s1.append("&field12="); s1.append(AddressBookConstants.WORK_CITY_KEY);
		s1.append("&field13="); s1.append(AddressBookConstants.WORK_STATE_KEY);
		s1.append("&field14="); s1.append(AddressBookConstants.WORK_ZIP_KEY);
		s1.append("&UserId=");

		HttpAddressBookSearch.extendedQueryUrl = s1.toString();
	}

	/**
	 * Applies its settings to the client returned by IMLayerSettings: at most 3 redirects, no
	 * circular redirects, a 2000 ms socket read timeout, and NTLM tried before Basic.
	 */
	private void configureClient() {
		HttpAddressBookSearch.httpClient = IMLayerSettings.getHttpClient();
	    HttpClientParams params = HttpAddressBookSearch.httpClient.getParams();

		params.setParameter(HttpClientParams.MAX_REDIRECTS, new Integer(3));
		params.setParameter(HttpClientParams.ALLOW_CIRCULAR_REDIRECTS, Boolean.FALSE);
 		params.setSoTimeout(2000); // socket read timeout

		List authPrefs = new ArrayList(4);
        authPrefs.add(AuthPolicy.NTLM);
        authPrefs.add(AuthPolicy.BASIC);
        params.setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private HttpAddressBookSearch() {
		Logger2.log(LogService.LEVEL_INFO, HttpAddressBookSearch.LOG_PREFIX + "using http search");
		configureClient();
	}

	/**
	 * Unmarshall xml input stream.
	 * @param input the response body
	 * @param config the connection configuration holding the unmarshaller
	 * @return the parsed Userinfo, or null
	 */
	private Object parseUserInfo(InputStream input, AddressBookHttpConfig config) {
		// Returns null both when JAXB fails and when the root object is not a Userinfo; search
		// stops its loop on either.
		Object result;
		try {
			result = config.getUnmarshaller().unmarshal(input);
			if (!(result instanceof Userinfo)) {
				result = null;
			}
		} catch (JAXBException e) {
			result = null;
			Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + "unmarshall data failed " + e.getMessage());
		}
		return result;
	}

	/**
	 * Synchronized, so that concurrent first calls create a single instance.
	 */
	public static synchronized HttpAddressBookSearch getInstance() {
		if (HttpAddressBookSearch.instance == null) {
			HttpAddressBookSearch.instance = new HttpAddressBookSearch();
		}
		return HttpAddressBookSearch.instance;
	}


	/**
	 * Returns the body stream on 200 and throws HttpException on 502 or 404. Any other status
	 * except 407 gives null. On 407 it picks a scheme, stores proxy credentials and calls itself
	 * once with a fresh GetMethod. config.proxyState counts challenges: NTLM is retried while it
	 * is at most 1, Basic only while it is 0.
	 */
	private InputStream fetchUserInfo(HttpMethod get, AuthScheme scheme, AddressBookHttpConfig config) throws Exception {
		InputStream userInfoData = null;
		// Proxy-Connection is sent only when a non-direct proxy is configured.
		if (config.proxy != null && !config.proxy.type().equals(Proxy.Type.DIRECT)) {
			get.setRequestHeader("Proxy-Connection", "Keep-Alive");
		}
		get.setRequestHeader("Connection", "Keep-Alive");

		int statusCode = HttpAddressBookSearch.httpClient.executeMethod(config.getHostConfig(), get, config.getHttpState());

		if (statusCode != HttpStatus.SC_OK) {
			if (statusCode == HttpStatus.SC_BAD_GATEWAY || statusCode == HttpStatus.SC_NOT_FOUND) {
				throw new HttpException("rc=" + statusCode);
			} else {
				if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
					Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + "Http Client response code " + statusCode);
				}
			}
		}

        if (statusCode == HttpStatus.SC_OK) {

			userInfoData = get.getResponseBodyAsStream();

			// A success resets the challenge counter, so the next request on this config starts
			// authentication from scratch.
			config.proxyState = 0;
        }

		if (statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {

			// The first header that starts with NTLM or Basic wins; headers naming other schemes
			// are skipped.
			Header[] schemes = get.getResponseHeaders("Proxy-Authenticate");

			if (schemes != null) {
				for (int i = 0; i < schemes.length; i++) {
					String fullScheme = schemes[i].getValue();
					if (fullScheme.startsWith(AuthPolicy.NTLM)) {

						// Trace for NTLM. The top-level call has scheme null, so the counter is
						// reset to 0 and then becomes 1. A second NTLM challenge in the retry
						// passes because 1 is not greater than 1, and the counter becomes 2. A
						// third challenge throws LoginException.
						if (config.proxyState > 1) {
							throw new LoginException();
						}

						if (scheme == null) {
							scheme = AuthPolicy.getAuthScheme(AuthPolicy.NTLM);
							config.proxyState = 0;
						}

			        	scheme.processChallenge(fullScheme);

			        	break;
					} else if (fullScheme.startsWith("Basic")) {
						// For Basic, one retry is allowed. If the retry meets another Basic
						// challenge, proxyState is already 1 and the login fails.
						if (config.proxyState > 0) {
							throw new LoginException();
						}

						if (scheme == null) {
							scheme = AuthPolicy.getAuthScheme(AuthPolicy.BASIC);
							config.proxyState = 0;
						}
						scheme.processChallenge(fullScheme);
						break;
					}
				}
			}

		    // Reached when no header named a supported scheme and no scheme was passed in.
		    if (scheme == null) {
		        throw new NoAuthSchemeException();
		    }

			// The Subject is built once per config and reused. It is authenticated only when both
			// username and password are set; otherwise an empty Subject is handed to
			// createCredentials.
			if (config.subject == null) {
				config.subject = new Subject();

				if (config.username != null && config.password != null) {
					EnhancedHttpClient.authenticate(config.subject, scheme, config.username, config.password, config.domain);
				}
			}

			Credentials creds = EnhancedHttpClient.createCredentials(scheme, config.subject, config.getHostConfig().getProxyHost(), config.domain);

			// AuthScope.ANY applies the credentials to any proxy host and port used with this
			// HttpState.
			config.getHttpState().setProxyCredentials(AuthScope.ANY, creds);

			config.proxyState++;

			// Path and query are copied before the release so that the new GetMethod repeats
			// exactly the same request.
			String url = get.getPath();
			String query = get.getQueryString();

		    // use existing credentials and retry
			get.releaseConnection();
			get = new GetMethod();
		    get.setPath(url);
		    get.setQueryString(query);

			try {
				userInfoData = fetchUserInfo(get, scheme, config);
				// The body is buffered so the retry's connection can be released here.
				if (userInfoData != null) {
					userInfoData = new ByteArrayInputStream(userInfoData.readAllBytes());
				}
			} finally {
				get.releaseConnection();
			}
		}

		return userInfoData;
	}

	@Override
	public void search(AddressBookJobList list, Object params) {
		GetMethod get = null;
		AddressBookHttpConfig config = (AddressBookHttpConfig)params;

		AddressBookOutputTask task = new AddressBookOutputTask(list.getService(), list.getSearchType(), list.isEnabled());

		String url = "";
		switch (list.getSearchType()) {
			case AddressBookConstants.SEARCH_TYPE_DETAIL:
				url = HttpAddressBookSearch.detailQueryUrl;
				break;
			case AddressBookConstants.SEARCH_TYPE_PHOTO:
				url = HttpAddressBookSearch.photoQueryUrl;
				break;
			case AddressBookConstants.SEARCH_TYPE_EXTENDED:
				url = HttpAddressBookSearch.extendedQueryUrl;
				break;
		}

		for (int i = 0; i < list.size(); i++) {
			String userId = (String) list.get(i);

			String localPart = "";
			// For "CN=user one/O=example" the local part is "user one", which becomes "user%20one"
			// below. Ids without the CN= prefix are used whole.
			if (userId.startsWith("CN=")) {
				localPart = userId.substring(3, userId.indexOf("/"));
			} else {
				localPart = userId;
			}

			localPart = localPart.replace(" ", "%20");

			try {
				// The GetMethod constructor throws IllegalArgumentException for an invalid URI.
				// The fallback then URL-encodes the local part as UTF-8.
				get = new GetMethod(url + localPart);
			} catch (IllegalArgumentException ex) {
				if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
					Logger2.log(LogService.LEVEL_ALL, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
				}
				try {
					if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
						Logger2.log(LogService.LEVEL_ALL, url + URLEncoder.encode(localPart, "UTF-8"));
					}
					get = new GetMethod(url + URLEncoder.encode(localPart, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
						Logger2.log(LogService.LEVEL_ALL, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
					}
					// This early return leaves the users not yet looked up unsearched and skips
					// submitting the task.
					return;
				}
			}

			try {
				// Passing a null scheme makes fetchUserInfo reset proxyState on the first
				// challenge.
				InputStream userInfoData = fetchUserInfo(get, null, config);

				// A null stream, meaning an unexpected status, skips this user but keeps
				// searching.
				if (userInfoData != null) {
					Object result = parseUserInfo(userInfoData, config);

					if (result != null) {
						// The entry is keyed by the full user id, not by the trimmed local part.
						task.add(new ContactEntry(userId, (Userinfo) result));
					} else {
						// stop searching when a response cannot be parsed
						break;
					}
				}
			} catch (UnknownHostException ex) {
				// Unknown host, connect and redirect failures refresh the proxy only when a
				// Subject exists, that is after proxy authentication has run on this config. The
				// other failures always refresh it. Every failure moves on to the next user. The
				// specific catches must stay above HttpException and IOException, which they
				// extend.
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + "unknown host: " + ex.getMessage());
				if (config.subject != null) {
		       		config.refreshProxy();
				}
				continue;
			} catch (NoRouteToHostException ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
				config.refreshProxy();
				continue;
			} catch (ConnectException ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
				if (config.subject != null) {
		       		config.refreshProxy();
				}
				continue;
			} catch (LoginException ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + "invalid proxy credentials");
				config.refreshProxy();
				continue;
			} catch (NoAuthSchemeException ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + "not supported authentication policy");
				config.refreshProxy();
				continue;
			} catch (RedirectException ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
				if (config.subject != null) {
		       		config.refreshProxy();
				}
				continue;
			} catch (HttpException ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
				config.refreshProxy();
				continue;
			} catch (IOException ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
				config.refreshProxy();
				continue;
			} catch (Exception ex) {
				Logger2.log(LogService.LEVEL_DEBUG, HttpAddressBookSearch.LOG_PREFIX + ex.getMessage());
				config.refreshProxy();
				continue;
			} finally {
				// The body is parsed inside the try before this release, because an unbuffered
				// stream reads from the connection being released.
				if (get != null) {
					get.releaseConnection();
				}
			}
		}

		// Submitted even when the task holds no entries or the loop stopped early.
		AddressBookService.submitSecondaryTask(task);
	}

	/**
	 * Drops only the singleton reference; the static client and query prefixes stay as they are.
	 */
	public static void shutdown() {
		HttpAddressBookSearch.instance = null;
	}
}
