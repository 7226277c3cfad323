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

/**
 * Holds cookies in a TreeMap keyed by reversed domain, so all cookies for one registrable domain
 * sit in one contiguous key range.
 */
public class CookieStore2 implements Serializable {
	private static final long serialVersionUID = 7308144276467122679L;

	/**
	 * Read once at class load; changing the property later has no effect.
	 */
	private static boolean logging = RimPublicProperties.getInstance()
			.getBooleanProperty("application.handler.http.CookieDebug", false);

	private TreeMap cookieMap;
	/**
	 * Capacity limit: once reached, new cookies are stored only after expired ones are purged.
	 */
	private int _size = 300;
	private String label = "";

	public CookieStore2() {
		cookieMap = new TreeMap();
	}

	public CookieStore2(String s) {
		label = s;
		cookieMap = new TreeMap();
	}

	public CookieStore2(int i) {
		cookieMap = new TreeMap();
		_size = i;
	}

	public CookieStore2(String s, int i) {
		label = s;
		cookieMap = new TreeMap();
		_size = i;
	}

	/**
	 * Set-Cookie headers are parsed as version 0 and Set-Cookie2 headers as version 1; a failure
	 * on one header is printed and the rest are still processed.
	 */
	public synchronized void parseSetCookieHeader(HttpRequest httprequest, HttpResponse httpresponse) {
		HttpHeader httpheader = httpresponse.getHeader("Set-Cookie");
		for (; httpheader != null; httpheader = httpheader.getNextHeader()) {
			String s = httpheader.getValue();
			try {
				if (s != null)
					parseSetCookieHeader(0, s, httprequest.getURL());
			} catch (Exception exception) {
				System.out.println(exception.getMessage());
			}
			s = null;
		}

		httpheader = httpresponse.getHeader("Set-Cookie2");
		for (; httpheader != null; httpheader = httpheader.getNextHeader()) {
			String s1 = httpheader.getValue();
			try {
				if (s1 != null)
					parseSetCookieHeader(1, s1, httprequest.getURL());
			} catch (Exception exception1) {
				System.out.println(exception1.getMessage());
			}
			s1 = null;
		}
	}

	public synchronized void prepareCookieHeader(HttpRequest httprequest, boolean flag) {
		URL url = null;
		String s;
		try {
			url = httprequest.getURL();
			s = prepareCookieHeader(url);
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
			return;
		}
		// No CRLF means no stored cookie matches, so the request is left untouched.
		int i = s.indexOf("\r\n");
		if (i == -1)
			return;
		boolean flag1 = s.startsWith("Cookie: $Version");
		StringBuilder sb = new StringBuilder(s.substring(0, i));
		HttpHeader httpheader = httprequest.getHeader("Cookie");
		String s1 = "";
		if (httpheader != null)
			s1 = httpheader.getValue().trim();
		// For a version 0 header, cookies already in the request are kept only when the store has
		// no cookie of the same name for this URL.
		if (!s1.startsWith("$Version")) {
			for (StringTokenizer stringtokenizer = new StringTokenizer(s1, ";"); stringtokenizer.hasMoreTokens();) {
				String s2 = stringtokenizer.nextToken().trim();
				if (getCookie(url, nameOf(s2)) == null)
					sb.append("; ").append(s2);
			}

		}
		if (!flag1)
			httprequest.putHeader(new HttpHeader(sb.toString()));
		// A version 1 line exists only when version 1 cookies matched; without one, Cookie2 tells the
		// server this client understands version 1.
		int j = flag1 ? i : s.indexOf("\r\n", i + 2);
		if (j == -1) {
			httprequest.putHeader(new HttpHeader("Cookie2: $Version=1"));
			return;
		}
		StringBuilder sb2 = new StringBuilder(s.substring(flag1 ? 0 : i + 2, j));
		// In a version 1 header, each name=value is grouped with its following $-attributes so a
		// kept cookie keeps its $Path and $Domain.
		if (s1.startsWith("$Version")) {
			StringTokenizer stringtokenizer1 = new StringTokenizer(s1, ";");
			stringtokenizer1.nextToken();
			StringBuilder sb1 = null;
			for (; stringtokenizer1.hasMoreTokens();) {
				String s2 = stringtokenizer1.nextToken().trim();
				if (!s2.startsWith("$")) {
					if (sb1 != null && getCookie(url, nameOf(sb1.toString())) == null)
						sb2.append("; ").append(sb1.toString());
					sb1 = new StringBuilder(s2);
					continue;
				}
				sb1.append("; ").append(s2);
			}

			if (sb1 != null && getCookie(url, nameOf(sb1.toString())) == null)
				sb2.append("; ").append(sb1.toString());
		}
		httprequest.putHeader(new HttpHeader(sb2.toString()));
	}

	/**
	 * Returns up to two CRLF-terminated lines, version 0 first and then version 1, or an empty
	 * string when nothing matches.
	 */
	private String prepareCookieHeader(URL url) {
		boolean flag = false;
		boolean flag1 = false;
		StringBuilder sb = new StringBuilder();
		sb.append("Cookie: ");
		StringBuilder sb1 = new StringBuilder();
		sb1.append("Cookie: ").append("$Version=1;");
		Vector vector = null;
		if (!cookieMap.isEmpty())
			vector = match(url);
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				Cookie2 cookie2 = (Cookie2) vector.elementAt(i);
				if (cookie2.getVersion() == 0) {
					sb.append(cookie2.toString()).append("; ");
					flag = true;
				} else {
					sb1.append(cookie2.toString()).append("; ");
					flag1 = true;
				}
			}

		}
		StringBuilder sb2 = new StringBuilder();
		if (flag && sb.toString().endsWith("; ")) {
			int j = sb.length();
			sb2.append(sb.delete(j - 2, j)).append("\r\n");
		}
		if (flag1 && sb1.toString().endsWith("; ")) {
			int k = sb1.length();
			sb2.append(sb1.delete(k - 2, k)).append("\r\n");
		}
		return sb2.toString();
	}

	/**
	 * Version 0 values are not split on commas because Expires dates contain them. Version 1
	 * values may list several cookies separated by commas.
	 */
	private void parseSetCookieHeader(int i, String s, URL url) {
		try {
			if (i == 0) {
				add(new Cookie2(i, s, url));
				return;
			}
			// Mask commas inside quoted Port lists so the header can be split on ','
			StringBuilder sb = new StringBuilder(s);
			int j = 0;
			int l;
			for (int k = 0; (l = sb.indexOf("Port=", k)) != -1;) {
				if (l + 5 >= sb.length() || sb.charAt(l + 5) != '"') {
					k = l + 5;
					continue;
				}
				j = sb.indexOf("\"", l);
				j = sb.indexOf("\"", j + 1);
				for (int i1 = l; i1 < j; i1++)
					if (sb.charAt(i1) == ',')
						sb.setCharAt(i1, '^');

				k = Math.max(j, l + 5);
			}

			String s1 = sb.toString();
			String s2;
			// Undo the '^' masking inside Port="..." so each cookie sees its real port list, e.g.
			// Port="80,8080".
			for (StringTokenizer stringtokenizer = new StringTokenizer(s1, ","); stringtokenizer.hasMoreTokens(); add(new Cookie2(i,
					s2, url))) {
				s2 = stringtokenizer.nextToken();
				sb = new StringBuilder(s2);
				j = sb.indexOf("Port=\"");
				if (j != -1) {
					l = sb.indexOf("\"", j);
					l = sb.indexOf("\"", l + 1);
					for (int j1 = j; j1 < l; j1++)
						if (sb.charAt(j1) == '^')
							sb.setCharAt(j1, ',');

				}
				s2 = sb.toString();
			}

		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}

	/**
	 * An already expired cookie deletes any stored cookie with the same key; this is how servers
	 * remove cookies.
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

	private Vector match(URL url) {
		SortedMap sortedmap;
		if ((sortedmap = cookieMap.subMap(frKey(url), toKey(url))) == null)
			return null;
		if (logging)
			HttpLog.log(LogService.LEVEL_ALL, toString());
		Date date = new Date();
		Vector vector = new Vector();
		// Iterate over a copy because remove() changes cookieMap, which backs the submap view.
		for (Iterator iterator = new ArrayList(sortedmap.values()).iterator(); iterator.hasNext();) {
			Cookie2 cookie2;
			if (date.after((cookie2 = (Cookie2) iterator.next()).getMaxAge())) {
				remove(cookie2);
				continue;
			}
			if (cookie2.match(url))
				vector.add(cookie2);
		}

		// More specific (longer) paths are sent first.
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

	private Cookie2 getCookie(URL url, String s) {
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
			if (cookie2.match(url) && cookie2.getName().equals(s))
				return cookie2;
		}
		return null;
	}

	/**
	 * Reversing the domain makes ".example.com" start with "moc.elpmaxe", the prefix that frKey
	 * builds from the host.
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
		String s = url.getHost();
		if (s.indexOf('.') == -1)
			s = s + ".local";
		StringBuilder sb1 = new StringBuilder(s).reverse();
		String s2 = sb1.toString();
		int i = -1;
		if ((i = s2.indexOf('.')) == -1)
			return s2;
		int j = -1;
		if ((j = s2.indexOf('.', i + 1)) == -1)
			return s2;
		else
			return s2.substring(0, j);
	}

	/**
	 * Bumping the last character gives an exclusive upper bound: "moc.elpmaxe" becomes
	 * "moc.elpmaxf". The range can include other domains with the same prefix, so
	 * cookie2.match(url) does the exact filtering.
	 */
	private String toKey(URL url) {
		StringBuilder sb = new StringBuilder(frKey(url));
		int i = sb.length();
		sb.setCharAt(i - 1, (char) (sb.charAt(i - 1) + 1));
		return sb.toString();
	}

	/**
	 * Returns how many expired cookies were removed; zero means nothing was freed.
	 */
	private int cleanup() {
		int i = 0;
		Date date = new Date();
		Iterator iterator = new ArrayList(cookieMap.values()).iterator();
		do {
			if (!iterator.hasNext())
				break;
			Cookie2 cookie2 = (Cookie2) iterator.next();
			if (date.after(cookie2.getMaxAge())) {
				remove(cookie2);
				i++;
			}
		} while (true);
		return i;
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
	 * Copies the other store's cookies for the request URL into this store through add(), so the
	 * expiry and capacity rules apply.
	 */
	public synchronized void updateStore(CookieStore2 cookiestore2, HttpRequest httprequest) throws IOException {
		URL url = httprequest.getURL();
		Vector vector;
		synchronized (cookiestore2) {
			vector = cookiestore2.match(url);
		}
		Vector vector1 = match(url);
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				Cookie2 cookie = (Cookie2) vector.elementAt(i);
				if (vector1 != null) {
					boolean flag = false;
					for (int j = 0; j < vector1.size(); j++) {
						Cookie2 cookie1 = (Cookie2) vector1.elementAt(j);
						if (cookie.getName().equals(cookie1.getName())) {
							flag = true;
							break;
						}
					}
					if (!flag)
						add(cookie);
				} else {
					add(cookie);
				}
			}

		}
	}

}
