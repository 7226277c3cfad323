/*
 * Keeps HTTP cookies received in Set-Cookie (version 0) and Set-Cookie2 (version 1) response
 * headers, and writes the matching ones back into request Cookie headers. Cookies live in a
 * TreeMap whose keys begin with the reversed cookie domain, so the last two labels of a request
 * host, reversed, bound the key range searched. Each candidate in that range is then checked with
 * Cookie2.match, and expired ones are removed as they are met. Adding respects a capacity and
 * purges expired cookies only when the store is full, while updateStore copies another store's
 * matching cookies in.
 */
package net.rim.web.cookie2;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class CookieStore2 implements Serializable {
	private static final long serialVersionUID = 7308144276467122679L;

	/**
	 * Read once when the class loads; when true, each store, each removal and each match lookup is
	 * written to HttpLog at LEVEL_ALL.
	 */
	private static boolean logging = RimPublicProperties.getInstance()
			.getBooleanProperty("application.handler.http.CookieDebug", false);

	/**
	 * Maps key(Cookie2) to the cookie; key order keeps cookies whose reversed domains share a
	 * prefix next to each other, which the range lookups in match and getCookie rely on.
	 */
	private TreeMap cookieMap;
	/**
	 * Capacity: add stores a cookie only while the map holds fewer entries than this, or after
	 * cleanup frees at least one expired entry.
	 */
	private int _size = 300;
	/**
	 * Appears only in log lines and in toString.
	 */
	private String label = "";

	public CookieStore2() {
		cookieMap = new TreeMap();
	}

	public CookieStore2(String storeLabel) {
		label = storeLabel;
		cookieMap = new TreeMap();
	}

	public CookieStore2(int capacity) {
		cookieMap = new TreeMap();
		_size = capacity;
	}

	public CookieStore2(String storeLabel, int capacity) {
		label = storeLabel;
		cookieMap = new TreeMap();
		_size = capacity;
	}

	/**
	 * Each header name's values are chained through getNextHeader; every Set-Cookie value is
	 * parsed as version 0 and every Set-Cookie2 value as version 1, and a failure on one value is
	 * printed while the rest are still processed.
	 */
	public synchronized void parseSetCookieHeader(HttpRequest httprequest, HttpResponse httpresponse) {
		HttpHeader httpheader = httpresponse.getHeader("Set-Cookie");
		for (; httpheader != null; httpheader = httpheader.getNextHeader()) {
			String headerValue = httpheader.getValue();
			try {
				if (headerValue != null)
					parseSetCookieHeader(0, headerValue, httprequest.getURL());
			} catch (Exception exception) {
				System.out.println(exception.getMessage());
			}
			headerValue = null;
		}

		httpheader = httpresponse.getHeader("Set-Cookie2");
		for (; httpheader != null; httpheader = httpheader.getNextHeader()) {
			String headerValue = httpheader.getValue();
			try {
				if (headerValue != null)
					parseSetCookieHeader(1, headerValue, httprequest.getURL());
			} catch (Exception exception) {
				System.out.println(exception.getMessage());
			}
			headerValue = null;
		}
	}

	/**
	 * The private overload returns up to two CRLF-ended lines, the version 0 line first; when it
	 * returns none, the request is left unchanged and not even Cookie2 is added.
	 */
	public synchronized void prepareCookieHeader(HttpRequest httprequest, boolean flag) {
		URL url = null;
		String cookieLines;
		try {
			url = httprequest.getURL();
			cookieLines = prepareCookieHeader(url);
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
			return;
		}
		int firstLineEnd = cookieLines.indexOf("\r\n");
		if (firstLineEnd == -1)
			return;
		// When no version 0 cookie matched, the first line is the version 1 line.
		boolean firstIsVersion1 = cookieLines.startsWith("Cookie: $Version");
		StringBuilder version0Header = new StringBuilder(cookieLines.substring(0, firstLineEnd));
		HttpHeader httpheader = httprequest.getHeader("Cookie");
		String requestCookies = "";
		if (httpheader != null)
			requestCookies = httpheader.getValue().trim();
		// Pairs already in a plain Cookie header are kept unless the store holds a matching cookie
		// of that name, so stored values win; for example, a request with a=9; c=3 and a stored a
		// gains only ; c=3.
		if (!requestCookies.startsWith("$Version")) {
			for (StringTokenizer stringtokenizer = new StringTokenizer(requestCookies, ";"); stringtokenizer.hasMoreTokens();) {
				String pair = stringtokenizer.nextToken().trim();
				if (getCookie(url, nameOf(pair)) == null)
					version0Header.append("; ").append(pair);
			}

		}
		if (!firstIsVersion1)
			httprequest.putHeader(new HttpHeader(version0Header.toString()));
		// A version 1 line exists only when version 1 cookies matched; without one, Cookie2 tells the
		// server this client understands version 1.
		int version1End = firstIsVersion1 ? firstLineEnd : cookieLines.indexOf("\r\n", firstLineEnd + 2);
		if (version1End == -1) {
			httprequest.putHeader(new HttpHeader("Cookie2: $Version=1"));
			return;
		}
		StringBuilder version1Header = new StringBuilder(cookieLines.substring(firstIsVersion1 ? 0 : firstLineEnd + 2, version1End));
		// A $Version request header is grouped: the leading $Version token is skipped, each
		// name=value starts a cookie, and the following $-prefixed tokens such as $Path attach to
		// it; each group is appended unless the store holds that name.
		if (requestCookies.startsWith("$Version")) {
			StringTokenizer stringtokenizer1 = new StringTokenizer(requestCookies, ";");
			stringtokenizer1.nextToken();
			StringBuilder pendingCookie = null;
			for (; stringtokenizer1.hasMoreTokens();) {
				String pair = stringtokenizer1.nextToken().trim();
				if (!pair.startsWith("$")) {
					if (pendingCookie != null && getCookie(url, nameOf(pendingCookie.toString())) == null)
						version1Header.append("; ").append(pendingCookie.toString());
					pendingCookie = new StringBuilder(pair);
					continue;
				}
				pendingCookie.append("; ").append(pair);
			}

			if (pendingCookie != null && getCookie(url, nameOf(pendingCookie.toString())) == null)
				version1Header.append("; ").append(pendingCookie.toString());
		}
		httprequest.putHeader(new HttpHeader(version1Header.toString()));
	}

	/**
	 * Builds a line of 'Cookie: ' plus the version 0 cookies joined by '; ', then 'Cookie:
	 * $Version=1;' plus the version 1 cookies; each line ends with CRLF and is emitted only when
	 * it has a cookie, so no match yields an empty string.
	 */
	private String prepareCookieHeader(URL url) {
		boolean hasVersion0 = false;
		boolean hasVersion1 = false;
		StringBuilder version0Line = new StringBuilder();
		version0Line.append("Cookie: ");
		StringBuilder version1Line = new StringBuilder();
		version1Line.append("Cookie: ").append("$Version=1;");
		Vector vector = null;
		if (!cookieMap.isEmpty())
			vector = match(url);
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				Cookie2 cookie2 = (Cookie2) vector.elementAt(i);
				if (cookie2.getVersion() == 0) {
					version0Line.append(cookie2.toString()).append("; ");
					hasVersion0 = true;
				} else {
					version1Line.append(cookie2.toString()).append("; ");
					hasVersion1 = true;
				}
			}

		}
		StringBuilder lines = new StringBuilder();
		// Strips the separator left after the last cookie.
		if (hasVersion0 && version0Line.toString().endsWith("; ")) {
			int length = version0Line.length();
			lines.append(version0Line.delete(length - 2, length)).append("\r\n");
		}
		if (hasVersion1 && version1Line.toString().endsWith("; ")) {
			int length = version1Line.length();
			lines.append(version1Line.delete(length - 2, length)).append("\r\n");
		}
		return lines.toString();
	}

	/**
	 * A version 0 value is stored whole as one cookie, since its Expires date contains a comma; a
	 * version 1 value may hold several comma-separated cookies.
	 */
	private void parseSetCookieHeader(int version, String headerValue, URL url) {
		try {
			if (version == 0) {
				add(new Cookie2(version, headerValue, url));
				return;
			}
			// Mask commas inside quoted Port lists so the header can be split on ','
			StringBuilder sb = new StringBuilder(headerValue);
			int j = 0;
			int l;
			// Example: a=1; Port="80,8080", b=2 becomes a=1; Port="80^8080", b=2, which splits
			// into two cookies. A Port= not followed by a quote is skipped, and with no closing
			// quote nothing is masked.
			for (int from = 0; (l = sb.indexOf("Port=", from)) != -1;) {
				if (l + 5 >= sb.length() || sb.charAt(l + 5) != '"') {
					from = l + 5;
					continue;
				}
				j = sb.indexOf("\"", l);
				j = sb.indexOf("\"", j + 1);
				for (int pos = l; pos < j; pos++)
					if (sb.charAt(pos) == ',')
						sb.setCharAt(pos, '^');

				from = Math.max(j, l + 5);
			}

			String masked = sb.toString();
			String cookieText;
			// The update clause adds each token only after the body has turned '^' back into ','
			// inside that token's first quoted Port list; an exception ends the remaining cookies
			// of this header.
			for (StringTokenizer stringtokenizer = new StringTokenizer(masked, ","); stringtokenizer.hasMoreTokens(); add(new Cookie2(version,
					cookieText, url))) {
				cookieText = stringtokenizer.nextToken();
				sb = new StringBuilder(cookieText);
				j = sb.indexOf("Port=\"");
				if (j != -1) {
					l = sb.indexOf("\"", j);
					l = sb.indexOf("\"", l + 1);
					for (int pos = j; pos < l; pos++)
						if (sb.charAt(pos) == '^')
							sb.setCharAt(pos, ',');

				}
				cookieText = sb.toString();
			}

		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}

	/**
	 * An already expired cookie is not stored but deletes any stored cookie with the same key. A
	 * cookie whose key exists replaces the old one. When the store is full and cleanup purges
	 * nothing, the cookie is dropped.
	 */
	private void add(Cookie2 cookie2) {
		if ((new Date()).after(cookie2.getMaxAge()))
			remove(cookie2);
		else if (cookieMap.size() < _size || cookieMap.size() >= _size && cleanup() > 0) {
			cookieMap.put(key(cookie2), cookie2);
			if (logging) {
				StringBuilder sb = new StringBuilder();
				sb.append("CookieStore[");
				sb.append(label);
				sb.append("] stores cookie ");
				sb.append(cookie2.toString());
				HttpLog.log(LogService.LEVEL_ALL, sb.toString());
			}
		}
	}

	private void remove(Cookie2 cookie2) {
		cookieMap.remove(key(cookie2));
		if (logging) {
			StringBuilder sb = new StringBuilder();
			sb.append("CookieStore[");
			sb.append(label);
			sb.append("] removes cookie ");
			sb.append(cookie2.toString());
			HttpLog.log(LogService.LEVEL_ALL, sb.toString());
		}
	}

	/**
	 * Candidates come from the host's key range; a copy of the values is iterated so that expired
	 * cookies can be removed from cookieMap during the loop. Cookies that pass Cookie2.match are
	 * ordered with PathComparator.
	 */
	private Vector match(URL url) {
		SortedMap sortedmap;
		if ((sortedmap = cookieMap.subMap(frKey(url), toKey(url))) == null)
			return null;
		if (logging)
			HttpLog.log(LogService.LEVEL_ALL, toString());
		Date date = new Date();
		Vector vector = new Vector();
		for (Iterator iterator = new ArrayList(sortedmap.values()).iterator(); iterator.hasNext();) {
			Cookie2 cookie2;
			if (date.after((cookie2 = (Cookie2) iterator.next()).getMaxAge())) {
				remove(cookie2);
				continue;
			}
			if (cookie2.match(url))
				vector.add(cookie2);
		}

		Collections.sort(vector, new PathComparator(this));
		return vector;
	}

	/**
	 * The name of a name=value pair: the text before the first '=', or all of it without one,
	 * trimmed.
	 */
	private static String nameOf(String pair) {
		int k = pair.indexOf('=');
		return (k == -1 ? pair : pair.substring(0, k)).trim();
	}

	/**
	 * Does the same range scan as match and returns the first unexpired cookie that matches the
	 * URL and has exactly this name, or null; prepareCookieHeader uses it to tell which request
	 * pairs the store already supplies.
	 */
	private Cookie2 getCookie(URL url, String name) {
		SortedMap sortedmap;
		if ((sortedmap = cookieMap.subMap(frKey(url), toKey(url))) == null)
			return null;
		Date date = new Date();
		for (Iterator iterator = new ArrayList(sortedmap.values()).iterator(); iterator.hasNext();) {
			Cookie2 cookie2 = (Cookie2) iterator.next();
			if (date.after(cookie2.getMaxAge())) {
				remove(cookie2);
				continue;
			}
			if (cookie2.match(url) && cookie2.getName().equals(name))
				return cookie2;
		}
		return null;
	}

	/**
	 * Cookies equal in domain, path, port list and name share a key. Only the domain is reversed,
	 * because reverse runs before the path is appended; a null port list is written as
	 * 'null_portlist'.
	 */
	private String key(Cookie2 cookie2) {
		StringBuilder sb = new StringBuilder();
		sb.append(cookie2.getDomain()).reverse();
		sb.append(cookie2.getPath());
		if (cookie2.getPortList() != null)
			sb.append(cookie2.getPortList());
		else
			sb.append("null_portlist");
		sb.append(cookie2.getName());
		return sb.toString();
	}

	private String frKey(URL url) {
		String host = url.getHost();
		if (host.indexOf('.') == -1)
			host = host + ".local";
		StringBuilder reversed = new StringBuilder(host).reverse();
		String reversedHost = reversed.toString();
		int firstDot = -1;
		if ((firstDot = reversedHost.indexOf('.')) == -1)
			return reversedHost;
		int secondDot = -1;
		if ((secondDot = reversedHost.indexOf('.', firstDot + 1)) == -1)
			return reversedHost;
		else
			return reversedHost.substring(0, secondDot);
	}

	/**
	 * Builds an exclusive upper bound by raising the last character of frKey by one: moc.elpmaxe
	 * yields moc.elpmaxf, so the range holds exactly the keys starting with moc.elpmaxe, and
	 * Cookie2.match then drops look-alikes such as moc.elpmaxerehtona.
	 */
	private String toKey(URL url) {
		StringBuilder sb = new StringBuilder(frKey(url));
		int i = sb.length();
		sb.setCharAt(i - 1, (char) (sb.charAt(i - 1) + 1));
		return sb.toString();
	}

	/**
	 * Removes every expired cookie and returns how many were removed; add calls it only when the
	 * store is full and stores the new cookie only if the count is above zero.
	 */
	private int cleanup() {
		int removed = 0;
		Date date = new Date();
		Iterator iterator = new ArrayList(cookieMap.values()).iterator();
		do {
			if (!iterator.hasNext())
				break;
			Cookie2 cookie2 = (Cookie2) iterator.next();
			if (date.after(cookie2.getMaxAge())) {
				remove(cookie2);
				removed++;
			}
		} while (true);
		return removed;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CookieStore[");
		sb.append(label);
		sb.append("] size=");
		sb.append(cookieMap.size()).append(" {");
		Map.Entry entry;
		for (Iterator iterator = cookieMap.entrySet().iterator(); iterator.hasNext(); sb.append(entry.getKey()).append(",").append(entry.getValue())
				.append(" "))
			entry = (Map.Entry) iterator.next();

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Copies the other store's cookies for the request URL whose names are absent from this
	 * store's own matches. The other store is locked during its match because match removes its
	 * expired cookies. ownCookies is taken once, so two copied cookies that share a name are both
	 * added, and add still applies expiry and capacity.
	 */
	public synchronized void updateStore(CookieStore2 cookiestore2, HttpRequest httprequest) throws IOException {
		URL url = httprequest.getURL();
		Vector otherCookies;
		synchronized (cookiestore2) {
			otherCookies = cookiestore2.match(url);
		}
		Vector ownCookies = match(url);
		if (otherCookies != null) {
			for (int i = 0; i < otherCookies.size(); i++) {
				Cookie2 cookie = (Cookie2) otherCookies.elementAt(i);
				if (ownCookies != null) {
					boolean alreadyHeld = false;
					for (int j = 0; j < ownCookies.size(); j++) {
						Cookie2 ownCookie = (Cookie2) ownCookies.elementAt(j);
						if (cookie.getName().equals(ownCookie.getName())) {
							alreadyHeld = true;
							break;
						}
					}
					if (!alreadyHeld)
						add(cookie);
				} else {
					add(cookie);
				}
			}

		}
	}

}
