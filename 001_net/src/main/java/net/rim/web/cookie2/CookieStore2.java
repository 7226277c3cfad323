package net.rim.web.cookie2;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.http2.HttpLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Holds cookies in a TreeMap keyed by reversed domain, path, port list and name. All cookies of
 * one host share a key prefix and so fall into one contiguous key range. The store holds at most
 * maxCookies entries, 300 unless a constructor sets another limit.
 */
public class CookieStore2 implements Serializable {
	private static final long serialVersionUID = 7308144276467122679L;
	private static boolean cookieDebug = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieDebug", false);
	private TreeMap cookies;
	private int maxCookies;
	private String storeName;
	
	public CookieStore2() {
		this.maxCookies = 300;
		this.storeName = "";
		this.cookies = new TreeMap();
	}	
	
	public CookieStore2(String storeName) {
		this.maxCookies = 300;
		this.storeName = storeName;
		this.cookies = new TreeMap();
	}

	public CookieStore2(int maxCookies) {
		this.maxCookies = 300;
		this.storeName = "";
		this.cookies = new TreeMap();
		this.maxCookies = maxCookies;
	}
	
	public CookieStore2(String storeName, int maxCookies) {
		this.maxCookies = 300;
		this.storeName = "";
		this.storeName = storeName;
		this.cookies = new TreeMap();
		this.maxCookies = maxCookies;
		
	}
	
	/**
	 * parse the Set-Cookie headers and update internal cookie store
	 *
	 * @param request
	 *            the request values
	 * @param response
	 *            the response from retriever
	 */
	public synchronized void parseSetCookieHeader(HttpRequest request, HttpResponse response) {

		HttpHeader header = null;

		// Set-Cookie headers are parsed as version 0 and Set-Cookie2 headers as version 1. A
		// header that fails to parse is printed and skipped, and the remaining headers are still
		// processed.
		for (header = response.getHeader("Set-Cookie"); header != null; header = header.getNextHeader()) {
			String setcookie = null;
			setcookie = header.getValue();
			try {
				// back level cookie
				if (setcookie != null) {
					parseSetCookieHeader(0, setcookie, request.getURL());
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			setcookie = null;
		}
		for (header = response.getHeader("Set-Cookie2"); header != null; header = header.getNextHeader()) {
			String setcookie = null;
			setcookie = header.getValue();
			try {
				if (setcookie != null) {
					parseSetCookieHeader(1, setcookie, request.getURL());
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			setcookie = null;
		}

	}

	/**
	 * prepare the cookie headers for the request
	 *
	 * @param request
	 *            the request values, the Cookie headers are put into it
	 */
	public synchronized void prepareCookieHeader(HttpRequest request, boolean keepRedirect) {
		String cookie = null;
		try {
			cookie = prepareCookieHeader(request.getURL(keepRedirect));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}

		// The generated string holds zero, one or two CRLF-terminated lines, version 0 first. An
		// empty string adds no header. With exactly one line, that line is sent together with
		// "Cookie2: $Version=1". With two lines, both are sent and no Cookie2 header is added.
		int offset1 = cookie.indexOf("\r\n");
		if (offset1 == -1)
			return;
		request.putHeader(new HttpHeader(cookie.substring(0, offset1)));
		offset1 += 2;
		int offset2 = cookie.indexOf("\r\n", offset1);
		if (offset2 == -1) {
			request.putHeader(new HttpHeader("Cookie2: $Version=1"));
			return;
		}
		request.putHeader(new HttpHeader(cookie.substring(offset1, offset2)));
	}

	/**
	 * generate cookie string to be inserted into HTTP request
	 *
	 * @param url
	 * @return String the cookie string
	 */
	private String prepareCookieHeader(URL url) {
		// need to show version 1 cookies only if there's any
		boolean hasListV0 = false;
		boolean hasListV1 = false;
		StringBuffer listV0 = new StringBuffer();
		listV0.append("Cookie: ");
		StringBuffer listV1 = new StringBuffer();
		listV1.append("Cookie: $Version=1;");
		Vector list = null;

		// On an empty store no lookup runs, both has* flags stay false and the result is "".
		if (!cookies.isEmpty())
			list = match(url);
		// need to maintain original order by RFC 2965
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Cookie2 cookie = (Cookie2) list.elementAt(i);
				if (cookie.getVersion() == 0) {
					listV0.append(cookie.toString()).append("; ");
					hasListV0 = true;
				} else {
					listV1.append(cookie.toString()).append("; ");
					hasListV1 = true;
				}
			}
		}
		StringBuffer cookieString = new StringBuffer();
		int len = 0;
		// Strips the trailing separator, so "Cookie: a=1; b=2; " becomes "Cookie: a=1; b=2".
		if (hasListV0 && listV0.toString().endsWith("; ")) {
			len = listV0.length();
			cookieString.append(listV0.delete(len - 2, len)).append("\r\n");
		}
		if (hasListV1 && listV1.toString().endsWith("; ")) {
			len = listV1.length();
			cookieString.append(listV1.delete(len - 2, len)).append("\r\n");
		}
		return cookieString.toString();

	}

	/**
	 * parse single cookie string value received from HTTP Response headers
	 *
	 * @param version
	 *            Cookie version according to RFC2965
	 * @param cookieStr
	 *            the Set-Cookie string
	 * @param url
	 *            the request URL
	 */
	private void parseSetCookieHeader(int version, String cookieStr, URL url) {
		try {
			if (version == 0) {
				Cookie2 cookie = new Cookie2(version, cookieStr, url);
				// A version 0 header always describes a single cookie, so the whole value goes to
				// Cookie2.
				add(cookie);
				return;
			}
			
			// A Set-Cookie2 value may carry several cookies separated by commas. Commas inside
			// Port="..." become '^' so the tokenizer does not split there, and each token restores
			// them. For example, a=1; Port="80,8080", b=2 yields the tokens a=1; Port="80^8080"
			// and " b=2".
			StringBuffer cookieBuffer = new StringBuffer(cookieStr);			
			int lastSearch = 0;			
			int index;
			// allow comma inside the Port="" field
			while ((index = cookieBuffer.indexOf("Port=", lastSearch)) != -1) {
				int start = index;
				int end = cookieBuffer.indexOf("\"", start);
				end = cookieBuffer.indexOf("\"", end + 1);
				// no quoted value follows, so no further Port="" field can be found
				if (end < start)
					break;
				for (int i = start; i < end; i++)
					// change "," to "^" in case it's inside Port=""
					if (cookieBuffer.charAt(i) == ',')
						cookieBuffer.setCharAt(i, '^');
				lastSearch = end;
			}
			
			String cookieString = cookieBuffer.toString();			
			StringTokenizer tokenizer = new StringTokenizer(cookieString, ",");			
			while (tokenizer.hasMoreTokens()) {
				String cookieStrToken = tokenizer.nextToken();				
				// change the "^" back to ","
				StringBuffer portPart = new StringBuffer(cookieStrToken);				
				int start = portPart.indexOf("Port=\"");				
				// end is only used when start was found.
				int end = portPart.indexOf("\"", portPart.indexOf("\"", start) + 1);				
				if (start != -1) {
					for (int i = start; i < end; i++)
						if (portPart.charAt(i) == '^')
							portPart.setCharAt(i, ',');
				}
				// An exception here ends the loop in the catch below, and cookies from earlier
				// tokens stay stored.
				Cookie2 cookie = new Cookie2(version, portPart.toString(), url);
				add(cookie);
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * An already expired cookie deletes any stored cookie with the same key instead of being
	 * stored. When the store is full, the cookie is stored only if cleanup() frees at least one
	 * expired entry. Otherwise it is dropped, even when its key is already present.
	 */
	private void add(Cookie2 cookie) {
		Date now = new Date();
		if (now.after(cookie.getMaxAge())) {
			remove(cookie);
		} else if ((cookies.size() < maxCookies)
				|| ((cookies.size() >= maxCookies) && (cleanup() > 0))) {
			cookies.put(key(cookie), cookie);
			if (cookieDebug) {
				StringBuffer sb = new StringBuffer();
				sb.append("CookieStore[");
				sb.append(storeName);
				sb.append("] stores cookie ");
				sb.append(cookie.toString());
				HttpLogger.log(100, sb.toString());
			}
		}
	}

	private void remove(Cookie2 cookie) {
		cookies.remove(key(cookie));
		if (cookieDebug) {
			StringBuffer sb = new StringBuffer();
			sb.append("CookieStore[");
			sb.append(storeName);
			sb.append("] removes cookie ");
			sb.append(cookie.toString());
			HttpLogger.log(100, sb.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private Vector match(URL url) {
		// Selects every key starting with frKey(url). cookie.match(url) below narrows the
		// candidates to the real matches.
		SortedMap sortedView = cookies.subMap(frKey(url), toKey(url));

		if (sortedView == null) {			
			return null;
		}

		if (cookieDebug)
			HttpLogger.log(100, this.toString());
		Date now = new Date();
		Vector cookieList = new Vector();
		// iterate over a copy, expired cookies are removed from the store meanwhile
		Iterator iterator = new Vector(sortedView.values()).iterator();
		while (iterator.hasNext()) {
			Cookie2 cookie = (Cookie2) iterator.next();
			if (now.after(cookie.getMaxAge())) {
				remove(cookie);
			} else if (cookie.match(url)) {
				cookieList.add(cookie);
			}
		}

		// the cookies matched is sorted as documented by RFC 2965
		Collections.sort(cookieList, new Comparator() {
			public int compare(Object o1, Object o2) {
				int pathOrder = 0;
				pathOrder = ((Cookie2) o1).getPath().compareTo(
						((Cookie2) o2).getPath());
				return -pathOrder;
			}
		});

		return cookieList;
	}

	/**
	 * the cookie would be uniquely identified in the cookie store by the string:
	 * (domain, path, portlist, name)
	 *
	 * @param cookie
	 *            the cookie to be inserted
	 * @return String the key string
	 */
	private String key(Cookie2 cookie) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(cookie.getDomain()).reverse();
		buffer.append(cookie.getPath());
		if (cookie.getPortList() != null) {
			buffer.append(cookie.getPortList());
		} else {
			buffer.append("null_portlist");
		}
		buffer.append(cookie.getName());
		return buffer.toString();
	}

	/**
	 * a cookie could be retrieved given the request URL, the lower bound of the retrieved cookie
	 * would be the reversed domain name, cut after its two last levels.
	 *
	 * @param url
	 *            the request URL
	 * @return String the beginning of the range key
	 */
	private String frKey(URL url) {
		// fr - from
		String domain = url.getHost();
		// Hosts without a dot get ".local", so "intranet" is handled as "intranet.local". This
		// also keeps the key non-empty for toKey().
		if (domain.indexOf('.') == -1) {
			domain += ".local";
		}
		StringBuffer result = new StringBuffer(domain).reverse();
		
		// create a lower bound that is at least two-level down the domain name
		
		String resultString = result.toString();
		int index = -1;
		if ((index = resultString.indexOf('.')) == -1)
			return resultString;
		if ((index = resultString.indexOf('.', index + 1)) == -1)
			return resultString;
		return resultString.substring(0, index);		
	}

	/**
	 * a cookie could be retrieved given the request URL, the upper bound of the retrieved cookie
	 * would be the lower bound with its last character incremented
	 *
	 * @param url
	 *            the request URL
	 * @return String the ending of the range key
	 */
	private String toKey(URL url) {
		// Raises the last character by one, so "moc.elpmaxe" becomes "moc.elpmaxf". The exclusive
		// upper bound then covers every key with the prefix "moc.elpmaxe".
		StringBuffer buffer = new StringBuffer(frKey(url));
		int last = buffer.length() - 1;
		char ch = buffer.charAt(last);
		ch++;
		buffer.setCharAt(last, ch);
		return buffer.toString();
	}

	/**
	 * Remove the expired cookies in the cookie store
	 *
	 * @return the number of removed cookies
	 */
	@SuppressWarnings("unchecked")
	private int cleanup() {
		// Scans the whole store and removes every expired cookie. The returned count decides
		// whether add() may store a cookie into a full store.
		int nRemoved = 0;
		Date now = new Date();
		// iterate over a copy, expired cookies are removed from the store meanwhile
		Iterator iterator = new Vector(cookies.values()).iterator();
		while (iterator.hasNext()) {
			Cookie2 cookie = (Cookie2) iterator.next();
			if (now.after(cookie.getMaxAge())) {
				remove(cookie);
				nRemoved++;
			}
		}

		return nRemoved;
	}

	/**
	 * @return String
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("CookieStore[");
		buf.append(storeName);
		buf.append("] size=");
		buf.append(cookies.size()).append(" {");
		Set set = cookies.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			buf.append(entry.getKey()).append(",").append(entry.getValue())
					.append(" ");
		}
		buf.append("}");
		return buf.toString();
	}

	/**
	 * Update store from a given store to this one.
	 *
	 * @param otherStore
	 *            the other store that is source of cookies
	 *
	 */
	public synchronized void updateStore(CookieStore2 otherStore, HttpRequest request) throws IOException {

		// the request URL used to match cookies
		URL requestURL = request.getURL(false);

		boolean exist;
		Vector otherList;
		synchronized (otherStore) {
			otherList = otherStore.match(requestURL);
		}
		Vector currentList = match(requestURL);

		if (otherList != null) { // there are other cookies available
			for (int i = 0; i < otherList.size(); i++) {
				Cookie2 otherCookie = (Cookie2) otherList.elementAt(i);
				if (currentList != null) {// there are cookies for current URL
					exist = false;
					for (int j = 0; j < currentList.size(); j++) {
						Cookie2 currentCookie = (Cookie2) currentList.elementAt(j);
						// check cookie name
						if (otherCookie.getName().equals(currentCookie.getName())) {
							// "other" cookie name already existed in current
							// cookie store, then leave it alone.
							exist = true;
							break;
						}
					}
					// "other" cookie name not existed in current cookie store,
					// then add it
					if (!exist)
						add(otherCookie);
				} else { // there's no "current" cookies for the URL, so simply add cookie
					add(otherCookie);
				}
			}
		}
	}
	

}
