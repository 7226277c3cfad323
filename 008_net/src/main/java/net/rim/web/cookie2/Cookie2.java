/*
 * Parses one Set-Cookie style string into a cookie, fills path, domain and lifetime defaults from
 * the request URL, and rejects the cookie when that URL fails accept. Later, match decides whether
 * the cookie goes with a request, and toString formats it for a Cookie header. Settings read once
 * from RimPublicProperties turn on debug logging and control a static cache, shared by every
 * instance, of two-letter-suffix domains whose DNS lookup failed.
 */
package net.rim.web.cookie2;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.http.date.DateParser;
import net.rim.ippp.log.HttpLog;

/*
 * The Cookie2 class holds one cookie, as well as all the cookie parameters
 * if the cookie was an RFC 2965 cookie.  
 */
public class Cookie2 implements Serializable {

	/*
	 * The cookie format is either temporarily unknown, an incorrect format, a Netscape cookie or an RFC 2965 cookie
	 *
	 */
	public static final int INVALID_COOKIE = -1;
	public static final int NETSCAPE_COOKIE = 0;
	public static final int RFC_2965_COOKIE = 1;
    
    /**
     * Public and mutable; it sets the lifetime, 7,200,000 ms, given to a cookie with no usable
     * max-age or expires.
     */
    public static int MAX_SESSION_TIMEOUT = 2 * 60 * 60 * 1000; // 2 hours in milliseconds

	private String _name = null;
	private String _value = null;
	private String _comment = null;
	private String _commentURL = null;
	private boolean _discard = false;
	private String _domain = null;
	private Date _maxAge = null;
	private Date _expires = null;
	private String _path = null;
	private String _portList = null;
	private boolean _secure = false;
	/**
	 * Starts at -1 so the constructor can tell whether a version attribute appeared.
	 */
	private int    _version = INVALID_COOKIE;
	/**
	 * These flags mark attributes given in the header; defaults filled in by the constructor leave
	 * them false, so toString does not emit them.
	 */
	private boolean _pathSet = false;
	private boolean _domainSet = false;
	private boolean _portListSet = false;
	private final static char DOT = '.';
	private static boolean logging;
	private static Pattern specialDomainPattern;
	/**
	 * Maps a domain string to the Long time in milliseconds when its DNS lookup failed.
	 */
	private static ConcurrentMap specialDomains;
	private static int domainCacheTime;
	private static boolean checkSpecialDomain;

	static {
		RimPublicProperties props = RimPublicProperties.getInstance();
		logging = props.getBooleanProperty("application.handler.http.CookieDebug", false);
		// Minutes that a failed lookup stays cached, 5 by default.
		domainCacheTime = props.getIntProperty("application.handler.http.CookieDomainCacheTime", 5);
		checkSpecialDomain = props.getBooleanProperty("application.handler.http.CookieCheckSpecialDomain", true);
		
		// Matches one label of letters or digits (no underscore), a dot, then exactly two letters:
		// "co.uk" matches, "example.com" does not.
		specialDomainPattern = Pattern.compile("[\\w&&[^_]]+\\.\\p{Alpha}{2}");
		specialDomains = new ConcurrentHashMap();
	}

	/**
	 * type picks Netscape or RFC 2965 rules. Throws on an empty or name-less string, a negative
	 * max-age, an RFC cookie without version, or a URL that fails accept; non-numeric max-age or
	 * version throws NumberFormatException from parseInt.
	 */
	public Cookie2(int type, String cookie, URL url) throws Exception {
		int tempMaxAge = INVALID_COOKIE;
		StringTokenizer stk = new StringTokenizer(cookie, ";");

		if (stk.hasMoreTokens()) {
			String nameValuePair = stk.nextToken();
			int pos = nameValuePair.indexOf('=');
			// Splits at the first '=', so "a=b=c" gives name a and value b=c.
			if (pos != -1) {
				_name = nameValuePair.substring(0,pos).trim();
				_value = nameValuePair.substring(pos+1,nameValuePair.length()).trim();
			
				while (stk.hasMoreTokens()) {
                
					String attr = stk.nextToken();
	
					if ((pos = attr.indexOf('=')) != -1) {
						// contains an '='
						String attrName = stripQuotes(attr.substring(0,pos));
						String attrVal = stripQuotes(attr.substring(pos+1,attr.length()));
						if (attrName.equalsIgnoreCase("comment")) {
							_comment = attrVal;
						} else if (attrName.equalsIgnoreCase("commentURL")) {
							_commentURL = attrVal;
						} else if (attrName.equalsIgnoreCase("domain")) {
							_domain = attrVal;
							_domainSet = true;
							if (!_domain.equalsIgnoreCase(url.getHost()) && _domain.charAt(0) != DOT)
								_domain = DOT + _domain; // add dot if not one
						} else if (attrName.equalsIgnoreCase("port")) {
							_portList = attrVal;
							_portListSet = true;
						} else if (attrName.equalsIgnoreCase("path")) {
							_path = attrVal;
							_pathSet = true;
						} else if (attrName.equalsIgnoreCase("max-age")) {
							int maxage =  Integer.parseInt(attrVal);
							if (maxage < 0) {
								throw new Exception(HttpLog.getResource("MAX_AGE_ERROR"));
							}
							// The multiply is done in long to avoid int overflow; max-age=3600
							// gives now plus 3,600,000 ms, and 0 gives now with discard set.
							_maxAge = new Date(new Date().getTime()+(maxage*1000L));
                            _expires = _maxAge;
							if (maxage == 0) { // delete the cookie
								_discard = true;
							}
						} else if (attrName.equalsIgnoreCase("version")) {
							_version =  Integer.parseInt(attrVal);
						} else if (attrName.equalsIgnoreCase("expires")) {
							DateParser dp = new DateParser();	
			    			try {
			    				// max-age and expires write the same two fields, so whichever
			    				// attribute comes last wins.
			    				_expires = dp.parseDate(attrVal);
                                _maxAge = _expires;	
			    			} catch (ParseException pe) {
			    				// Date parsing error
		    					HttpLog.log(2, HttpLog.getResource( "COOKIE_DATE_PARSE_ERROR" ) + " " + attrVal);
		    				}							
						} else if (attrName.equalsIgnoreCase("secure")) {
							// value "secure=<value>" unexpected in Netscape cookie; still treated as secure.
							_secure = true;
						} else if (attrName.equalsIgnoreCase("HTTPOnly")) {
							// value "HTTPOnly=<value>" unexpected in Netscape cookie.  Ignore.
						} else {
							// unknown attribute.  Ignore.
						}
					} else {
						// contains no "="
						String attrName = stripQuotes(attr);
						if (attrName.equalsIgnoreCase("discard")) {
							_discard = true;
						} else if (attrName.equalsIgnoreCase("secure")) {
							_secure = true;
						}
					}
				}
			} else {
				throw new Exception(HttpLog.getResource("MALFORMED_COOKIE_NAME_VALUE"));
			}
		} else {
			throw new Exception(HttpLog.getResource("MALFORMED_COOKIE_STRING"));
		}
    
	
		/*
		 * Various final conditions to be met
		 *
		 */

		// check version
		if (type == RFC_2965_COOKIE && _version == INVALID_COOKIE) {
				throw new Exception(HttpLog.getResource("MALFORMED_VERSION_REQUIRED"));
		}
		if (type == NETSCAPE_COOKIE) {
			// Netscape cookies are forced to version 0 whatever the header said; toString and
			// portMatch rely on this.
			_version = 0;
		}

		// Default path is the request path up to and including its last slash: /a/b/c.html gives
		// /a/b/, and an empty path gives "/".
		if (!_pathSet) {
			String reqPath = url.getPath();
			int pos = reqPath.lastIndexOf('/');
			if (pos == -1) {
				_path = "/"; // root url request
			} else {
				_path = reqPath.substring(0,pos+1);
			}
		}
		
		if (!_domainSet) {
			_domain = url.getHost();
			// A dotless host such as "intranet" becomes "intranet.local", matching the suffix
			// domainMatch adds to dotless hosts.
			if (_domain.indexOf('.') == -1) // no dots, set to .local
				_domain = _domain + ".local";
		}

		// Reached when neither max-age nor expires set a date, including an expires that failed to
		// parse.
		if (_maxAge == null) { // Netscape cookies may not have max_age
			_maxAge = new Date(new Date().getTime()+MAX_SESSION_TIMEOUT);
            _expires = _maxAge;	
		}

		// Acceptance skips the secure check, so a secure cookie may be set over plain http.
		if (!accept(url)) {
			throw new Exception(HttpLog.getResource("URL_NOT_ALLOWED_1") + "(" + url.toString() + ") " 
                 + HttpLog.getResource("URL_NOT_ALLOWED_2") + "(" + cookie + ").");
		}
	}

	/*
	 * Produces a string representation of a cookie suitable to be sent out in a 
	 * Cookie request header.
	 *
	 */

	public String toString() {
		StringBuffer sb = new StringBuffer();
	
		sb.append( _name ).append("=").append( _value );
		// Version 0 sends only name=value; the $ attributes are for RFC 2965 cookies.
		if (_version == 0) {	
			// for Netscape cookies just send name=value pair
			return sb.toString();
		}

		if ( _pathSet )
			sb.append(";").append("$Path=").append( _path );
		if ( _domainSet )
			sb.append(";").append("$Domain=").append( _domain );
		if ( _portListSet )
			sb.append(";").append("$Port=").append("\"").append( _portList ).append("\"");
		return sb.toString();
	}
	
	public String toDebugString() {
		StringBuffer sb = new StringBuffer();
	
		sb.append( _name ).append("=").append( _value );

		if ( _pathSet )
			sb.append(";").append("$Path=").append( _path );
		if ( _domainSet )
			sb.append(";").append("$Domain=").append( _domain );
		if ( _portListSet )
			sb.append(";").append("$Port=").append("\"").append( _portList ).append("\"");
		return sb.toString();
	}

    	
	/*
	 * Whether the cookie matches according to RFC 2965
	 *
	 */
	public boolean match(URL url) {
		// All four checks run, with no short-circuit, so the debug log can report each result.
		boolean secure  =  secureMatch(url);
		boolean domain = domainMatch(url);
		boolean port = portMatch(url);
		boolean path = pathMatch(url);
		if (logging) {
			StringBuffer logBuffer = new StringBuffer( "Cookie \"" );
			logBuffer.append( toDebugString() ).append( "\" matching \"" ).append( url.toString() ).append( "\" result: ");
			logBuffer.append( "secureMatch = " ).append( secure );
			logBuffer.append( ", domainMatch = " ).append( domain );
			logBuffer.append( ", portMatch = " ).append( port );
			logBuffer.append( ", pathMatch = " ).append( path );
			HttpLog.log( 5, logBuffer.toString() );
		}
		return secure && domain && port && path;
	}

	public boolean accept(URL url) {

		boolean domain = domainMatch(url);
		boolean port = portMatch(url);
		boolean path = pathMatch(url);
		if (logging) {
			StringBuffer logBuffer = new StringBuffer( "Cookie \"" );
			logBuffer.append( toDebugString() ).append( "\" accepting \"" ).append( url.toString() ).append( "\" result: ");
			logBuffer.append( "domainMatch = " ).append( domain );
			logBuffer.append( ", portMatch = " ).append( port );
			logBuffer.append( ", pathMatch = " ).append( path );
			HttpLog.log( 5, logBuffer.toString() );
		}
		return domain && port && path;
	}

	public int getVersion() {
		return _version;
	}
	public Date getExpires() {
		return _expires;
	}
	public Date getMaxAge() {
		return _maxAge;
	}
	public String getName() {
		return _name;
	}
	public String getDomain() {
		return _domain;
	}
	public String getPath() {
		return _path;
	}
	public String getPortList() {
		return _portList;
	}

	/**
	 * Only a cookie with the secure attribute requires an https URL.
	 */
	private boolean secureMatch(URL url) {
		boolean match;
		if ( _secure ) {
			if (url.getProtocol().equalsIgnoreCase("https")) {
				match = true;
			} else {
				match = false;
			}
		} else {
			match = true; // non-secure cookie is fine
		}
		return match;
	}

	private boolean domainMatch(URL url) {
		String host = url.getHost();
		// An exact host match wins before any dot, ".local" or DNS rule applies.
		if (host.equalsIgnoreCase(_domain)) {
			// host name matched domain
			return true;
		}
		
		if (host.indexOf('.') == -1) { // no dots
			host += ".local"; 
		}
		
		String domain = null;
		boolean domIsDotted = _domain.charAt(0) == DOT;
		if (domIsDotted) 
			domain = _domain.substring(1); 
		else 
			domain = _domain;
		
		// A leading dot is ignored, and a domain with no inner dot is refused unless it is
		// "local".
		if (domain.indexOf('.') == -1 && !domain.equalsIgnoreCase("local"))
			// domain must be dotted or ".local"
			return false;
            
        // For domains shaped like "co.uk", a lookup failure within the cache window refuses at
        // once; otherwise the stale entry is dropped and DNS is asked again, and only failures are
        // cached, so a resolvable domain is looked up on every call.
        if (checkSpecialDomain && specialDomainPattern.matcher(domain).matches()) {
            Long inTime = (Long)specialDomains.get(domain);
            // Window in ms: the default 5 minutes gives 300,000.
            if (inTime != null && (System.currentTimeMillis() - inTime) <= (domainCacheTime * 60 * 1000))
                return false;

            specialDomains.remove(domain);
                
            try {
                InetAddress.getByName(domain);
            } catch (UnknownHostException e) {
                specialDomains.put(domain, System.currentTimeMillis());
                return false;
            }
        }  
		
		String lowerHost = host.toLowerCase();
		String lowerDomain = domain.toLowerCase();
            
		if (!lowerHost.equals(lowerDomain) && !lowerHost.endsWith(DOT + lowerDomain))
			// host is not within the cookie domain
			return false;
		else
			return true;
	}

	private boolean portMatch(URL url) {
		if (_version == 0) {
			return true; // port not considered if netscape cookie
		}
		if (!_portListSet) {
			return true; // no port specified in cookie, ok
		}
		int port = url.getPort();
		if (port == -1) {
			// port isn't specified in url, use default port for protocol
			port = url.getDefaultPort();
		}
		
		StringTokenizer stk = new StringTokenizer(_portList,",");
		while (stk.hasMoreTokens()) {
			// Tokens go straight to Integer.parseInt, so a non-numeric entry throws
			// NumberFormatException.
			if (port == Integer.parseInt(stk.nextToken()))
				return true;
		}
		return false;
	}

	private boolean pathMatch(URL url) {
		String reqPath = url.getPath();
		if (reqPath.length() == 0)
			reqPath = "/"; // root url request
		// Plain string prefix test, so cookie path /docs also matches /docs2/x.
		if (reqPath.startsWith(_path)) { 
			// request path must match cookie path, url must begin with cookie path 
			return true;
		}
		return false;
	}

	private String stripQuotes(String raw) {
		int i;

		if (raw == null)
			return raw;
		String res = raw.trim();
		if (res.length() > 0) 
		{
			// Drops at most one leading and one trailing quote, then trims again: ` "abc" `
			// becomes abc.
			i =  res.charAt(0) == '"' ? 1 : 0;
			int k = res.charAt(res.length()-1) == '"' ? -1 : 0;
			res = res.substring(i,k+res.length()).trim();
		}
		return res;
	}
	
} // class public class Cookie2
