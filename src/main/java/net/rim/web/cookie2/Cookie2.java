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
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.shared.service.log.LogService;

/**
 * A cookie parsed from a cookie string, in Netscape or RFC 2965 form, that can be matched against URLs.
 */
public class Cookie2 implements Serializable
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 2924628823714937727L;

    public static final int INVALID_COOKIE = -1;

    /**
     * This value indicates the cookie is based on one of the Netscape Cookie specifications.
     */
    public static final int NETSCAPE_COOKIE = 0;

    /**
     * This value indicates the cookie is based on RFC 2965.
     */
    public static final int RFC_2965_COOKIE = 1;

    /**
     * Cookie session timeout in milli-seconds.
     */
    public static int MAX_SESSION_TIMEOUT = 120 * 60 * 1000; // 2hr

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
     * -1 means no Version attribute was seen. In RFC 2965 mode that rejects the cookie.
     */
    private int _version = -1;

    private boolean _pathSet = false;

    private boolean _domainSet = false;

    private boolean _portListSet = false;

    private static final char DOT = '.';

    private static boolean logging = false;

    private static Pattern specialDomainPattern;

    private static ConcurrentMap specialDomains;

    private static int domainCacheTime;

    private static boolean checkSpecialDomain;
    static
    {
        final RimPublicProperties properties = RimPublicProperties.getInstance();
        logging = properties.getBooleanProperty("application.handler.http.CookieDebug", false);
        // Minutes to remember a failed special-domain lookup. The default of 5 gives 300,000 ms.
        domainCacheTime = properties.getIntProperty("application.handler.http.CookieDomainCacheTime", 5);
        checkSpecialDomain = properties.getBooleanProperty("application.handler.http.CookieCheckSpecialDomain", true);
        // Whole-string match: one or more letters or digits (underscore excluded), a dot, then
        // exactly two letters. "co.uk" matches; "example.com" and "a.co.uk" do not.
        specialDomainPattern = Pattern.compile("[\\w&&[^_]]+\\.\\p{Alpha}{2}");
        // Maps a special domain to the millis of its last failed lookup. It is shared by all
        // cookies, hence a concurrent map.
        specialDomains = new ConcurrentHashMap();
    }

    /**
     * Constructor of Cookie2 that converts a cookie string to the cookie2 object.
     * <p>
     * The string starts with NAME=VALUE, followed by attributes separated by ';'. Recognized attributes are
     * Comment, CommentURL, Domain, Port, Path, Max-Age, Version, Expires, Secure, HTTPOnly and Discard.
     * 
     * @param default_version
     *            the default version of the cookie
     * @param cookieString
     *            the cookie string to be converted to cookie object
     * @param url
     *            the URL the cookie is associated with.
     * @throws Exception
     *             if the cookie is invalid (malformed name/value, missing required "Version" attribute, negative
     *             max-age, or not acceptable for the URL).
     */
    public Cookie2(final int default_version, final String cookieString, final URL url)
    {
        try
        {
            int version = -1;

            // parse cookieString
            final StringTokenizer tokenizer1 = new StringTokenizer(cookieString, ";");
            // StringTokenizer skips empty tokens, so leading ';' are ignored. An empty string, or
            // one of only ';', has no tokens and is rejected.
            if (tokenizer1.hasMoreTokens())
            {
                final String nv = tokenizer1.nextToken();
                // Split at the first '=', so the value may itself contain '='.
                final int eq = nv.indexOf('=');
                if (eq != -1)
                {
                    _name = nv.substring(0, eq).trim();
                    _value = nv.substring(eq + 1, nv.length()).trim();
                }
                else
                {
                    throw new Exception(HttpLog.getResource("MALFORMED_COOKIE_NAME_VALUE")); // Invalid cookie
                }
            }
            else
            {
                throw new Exception(HttpLog.getResource("MALFORMED_COOKIE_STRING")); // Invalid cookie string
            }

            while (tokenizer1.hasMoreTokens())
            {
                final String av = tokenizer1.nextToken();
                int eq = -1;
                if ((eq = av.indexOf('=')) != -1)
                {
                    // Attribute names and values are trimmed and unquoted, and names are compared
                    // case-insensitively. Unknown names are ignored.
                    final String aname = stripQuotes(av.substring(0, eq));
                    final String avalue = stripQuotes(av.substring(eq + 1, av.length()));
                    if (aname.equalsIgnoreCase("comment"))
                    {
                        _comment = avalue;
                    }
                    else if (aname.equalsIgnoreCase("commentURL"))
                    {
                        _commentURL = avalue;
                    }
                    else if (aname.equalsIgnoreCase("domain"))
                    {
                        _domain = avalue;
                        _domainSet = true;

                        // Cookies with Domains not starting with a dot [.] 
                        // are interpreted by prepending a dot to the Domain. 
                        if (!(_domain.equalsIgnoreCase(url.getHost()) || _domain.charAt(0) == DOT))
                        {
                            _domain = DOT + _domain;
                        }
                    }
                    else if (aname.equalsIgnoreCase("port"))
                    {
                        _portList = avalue;
                        _portListSet = true;
                    }
                    else if (aname.equalsIgnoreCase("path"))
                    {
                        _path = avalue;
                        _pathSet = true;
                    }
                    else if (aname.equalsIgnoreCase("max-age"))
                    {
                        // A non-numeric value throws NumberFormatException, which rejects the
                        // cookie.
                        final int sec = Integer.parseInt(avalue);
                        if (sec < 0)
                        {
                            throw new Exception(HttpLog.getResource("MAX_AGE_ERROR")); //Invalid Cookie!
                        }
                        // convert max age into Date
                        _maxAge = new Date(new Date().getTime() + sec * 1000L);

                        // set expires date into Date
                        _expires = _maxAge;
                        // Max-Age=0 expires the cookie immediately and also marks it discard.
                        if (sec == 0)
                        {
                            _discard = true;
                        }
                    }
                    else if (aname.equalsIgnoreCase("version"))
                    {
                        _version = Integer.parseInt(avalue);
                    }
                    else if (aname.equalsIgnoreCase("expires"))
                    {
                        final CookieDateParser dp = new CookieDateParser();
                        try
                        {
                            // Expires and Max-Age write the same two fields, so whichever appears
                            // later in the string wins. An unparseable date is logged and ignored.
                            _expires = dp.parse(avalue);
                            _maxAge = _expires;
                        }
                        catch (final ParseException e)
                        {
                            HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("COOKIE_DATE_PARSE_ERROR") + " " + avalue); //Cookie: cannot parse date   
                        }
                    }
                    else if (aname.equalsIgnoreCase("secure"))
                    {
                        _secure = true;
                    }
                    else if (aname.equalsIgnoreCase("HTTPOnly"))
                    {
                        // do nothing
                    }
                    continue;
                }
                else
                // no '=' in attribute name
                {
                    // Bare attributes: only Discard and Secure take effect; anything else is
                    // ignored.
                    final String aname = stripQuotes(av);
                    if (aname.equalsIgnoreCase("discard"))
                    {
                        _discard = true;
                        continue;
                    }
                    else if (aname.equalsIgnoreCase("secure"))
                    {
                        _secure = true;
                    }
                }
            } // end of while

            // Checked before the Netscape override, so only RFC 2965 mode requires Version.
            // Netscape mode then forces version 0 whatever was parsed.
            if (default_version == RFC_2965_COOKIE && _version == -1)
            {
                throw new Exception(HttpLog.getResource("MALFORMED_VERSION_REQUIRED")); // no version attribute specified, but required. 
            }

            // cookies in version 0 supports Netscape specification.
            if (default_version == NETSCAPE_COOKIE)
            {
                _version = NETSCAPE_COOKIE;
            }

            // Without a path attribute, use the path of the request URL
            // up to and including its right-most /.
            if (!_pathSet)
            {
                // Example: "/a/b/c.html" gives "/a/b/"; a path with no '/' gives "/".
                final String lpath = url.getPath();
                final int last = lpath.lastIndexOf('/');
                if (last == -1)
                {
                    _path = "/";
                }
                else
                {
                    _path = lpath.substring(0, last + 1);
                }
            }

            // When cookies have no domain, the receiving app host is assigned.
            if (!_domainSet)
            {
                // A dotless host gets ".local", for example "intranet" becomes "intranet.local".
                // domainMatch adds the same suffix to the host, so the two still match.
                _domain = url.getHost();
                if (_domain.indexOf(DOT) == -1)
                {
                    _domain = _domain + ".local";
                }
            }

            // Set expire if max age is not set
            if (_maxAge == null)
            {
                // No Max-Age and no Expires: expires 7,200,000 ms (2 h) from now.
                _maxAge = new Date(new Date().getTime() + MAX_SESSION_TIMEOUT);
                _expires = _maxAge;
            }

            // also check if this cookie applies to this origin.
            // To reject cookies with Domain Field not corresponding to the requested URI
            if (!this.accept(url))
            {
                throw new Exception(HttpLog.getResource("URL_NOT_ALLOWED_1") + "(" + url.toString() + ") " + HttpLog.getResource("URL_NOT_ALLOWED_2") + "(" + cookieString + ").");
            }
        }
        catch (final Throwable t)
        {
            // Rethrows the original throwable unwrapped, checked ones included, even though the
            // constructor declares none. Callers must catch Exception to handle rejection.
            throw sneakyThrow(t);
        }
    }

    /**
     * Overrides Object.toString() 
     * @return string representation of the cookie.
     */
    @Override
    public String toString()
    {
        final StringBuilder temp = new StringBuilder();
        temp.append(this._name).append("=").append(this._value);

        // $-prefixed attributes are emitted only for non-Netscape cookies, and only the ones the
        // cookie string set explicitly.
        if (_version != NETSCAPE_COOKIE)
        {
            if (_pathSet)
            {
                temp.append(";").append("$Path=").append(_path);
            }
            if (_domainSet)
            {
                temp.append(";").append("$Domain=").append(_domain);
            }
            if (_portListSet)
            {
                temp.append(";").append("$Port=").append("\"").append(_portList).append("\"");
            }
        }

        return temp.toString();
    }

    /**
     * String representation of the cookie for debug purpose, including path, domain and port list regardless of
     * the version.
     * 
     * @return string representation of the cookie.
     */
    public String toDebugString()
    {
        final StringBuilder temp = new StringBuilder();
        temp.append(this._name).append("=").append(this._value);
        if (_pathSet)
        {
            temp.append(";").append("$Path=").append(_path);
        }
        if (_domainSet)
        {
            temp.append(";").append("$Domain=").append(_domain);
        }
        if (_portListSet)
        {
            temp.append(";").append("$Port=").append("\"").append(_portList).append("\"");
        }

        return temp.toString();
    }

    /**
     * This method verifies if this cookie matches the origin and maybe sent to the host with the
     * particular URL.
     * 
     * @param url - URL that is to be matched against the cookie
     * @return true if the cookie match to URL.
     */
    public boolean match(final URL url)
    {
        // All four checks run even after one fails, so the debug line shows every result.
        final boolean secure = secureMatch(url);
        final boolean domain = domainMatch(url);
        final boolean port = portMatch(url);
        final boolean path = pathMatch(url);

        if (logging)
        {
            final StringBuilder str = new StringBuilder();
            str.append("Cookie \"");
            str.append(this.toDebugString());
            str.append("\" matching \"");
            str.append(url.toString());

            str.append("\" result: secureMatch = ");
            str.append(secure);
            str.append(", domainMatch = ");
            str.append(domain);
            str.append(", portMatch = ");
            str.append(port);
            str.append(", pathMatch = ");
            str.append(path);

            // Emitted at level 100, and only when the CookieDebug property is true.
            HttpLog.log(LogService.LEVEL_ALL, str.toString());
        }
        return secure && domain && port && path;
    }

    /**
     * This method verifies if this cookie should be accepted from the response from this
     * particular URL.
     * 
     * @param url - URL that is to be matched against the cookie
     * @return <code>true</code> if the cookie should be accepted, <code>false</code> otherwise
     */
    public boolean accept(final URL url)
    {
        // not checking secure match

        final boolean domain = domainMatch(url);
        final boolean port = portMatch(url);
        final boolean path = pathMatch(url);

        if (logging)
        {
            final StringBuilder str = new StringBuilder();
            str.append("Cookie \"");
            str.append(this.toDebugString());
            str.append("\" accepting \"");
            str.append(url.toString());

            str.append("\" result: domainMatch = ");
            str.append(domain);
            str.append(", portMatch = ");
            str.append(port);
            str.append(", pathMatch = ");
            str.append(path);

            HttpLog.log(LogService.LEVEL_ALL, str.toString());
        }
        return domain && port && path;
    }

    /**
     * @return Cookie version.
     */
    public int getVersion()
    {
        return _version;
    }

    /**
     * @return The timestamp when the cookie will be expired.
     */
    public Date getExpires()
    {
        return _expires;
    }

    /**
     * @return The timestamp when the cookie will be expired, as set by Max-Age or Expires.
     */
    public Date getMaxAge()
    {
        return _maxAge;
    }

    /**
     * @return Cookie name.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @return Cookie domain.
     */
    public String getDomain()
    {
        return _domain;
    }

    /**
     * @return Cookie path.
     */
    public String getPath()
    {
        return _path;
    }

    /**
     * @return Cookie port list.
     */
    public String getPortList()
    {
        return _portList;
    }

    // internal use only

    /**
     * This method checks if a secure cookie may be sent over the protocol of the particular URL.
     * @param url
     *          The {@link URL URL} of interest.
     * @return true if the cookie is matched.
     */
    private boolean secureMatch(final URL url)
    {
        if (_secure)
        {
            return url.getProtocol().equalsIgnoreCase("https");
        }
        return true;
    }

    /**
     * This method checks if the cookie domain matches the host of the particular URL. Special domains that
     * cannot be resolved are rejected, and the failed lookup is cached for a while.
     * 
     * @param url
     *              The URL of interest to be matched.
     * 
     * @return <code>true</code> if the cookie is matched, otherwise <code>false</code>.
     */
    private boolean domainMatch(final URL url)
    {
        final String host = url.getHost();
        String target_host = host;

        // An exact case-insensitive host match returns before the dot and special-domain rules.
        if (host.equalsIgnoreCase(_domain))
        {
            return true;
        }

        // If local address is absent of dot 
        if (target_host.indexOf(DOT) == -1)
        {
            target_host += ".local";
        }

        String base = null;
        if (_domain.charAt(0) == DOT)
        {
            base = _domain.substring(1);
        }
        else
        {
            base = _domain;
        }

        // A base with no dot is rejected, except "local". For example, ".com" is rejected and
        // ".local" is allowed.
        if (base.indexOf(DOT) == -1 && !base.equalsIgnoreCase("local"))
        {
            return false;
        }

        // Special domain checking is controlled by a property
        if (checkSpecialDomain && specialDomainPattern.matcher(base).matches())
        {
            final Long failedAt = (Long) specialDomains.get(base);
            // a recent failed lookup is cached: reject without resolving again
            if (failedAt != null && System.currentTimeMillis() - failedAt <= domainCacheTime * 60 * 1000)
            {
                return false;
            }

            // need to refresh - remove the old entry
            specialDomains.remove(base);
            try
            {
                // an unresolvable special domain is rejected
                InetAddress.getByName(base);
            }
            catch (final UnknownHostException e)
            {
                specialDomains.put(base, System.currentTimeMillis());

                // get out of here before domain match!
                return false;
            }
        }

        String matchDomain = null;
        // Comparing against the undotted base lets ".example.com" match both example.com and
        // x.example.com. The required preceding dot keeps badexample.com from matching.
        if (_domain.charAt(0) == DOT)
        {
            matchDomain = base.toLowerCase();
        }
        else
        {
            matchDomain = _domain.toLowerCase();
        }
        final String lowerHost = target_host.toLowerCase();
        if (lowerHost.equals(matchDomain) || lowerHost.endsWith(DOT + matchDomain))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * This method checks if the cookie can be sent to the port of the particular URL.
     * 
     * @param url
     *            the URL
     * @return
     *         true if the cookie is matched.
     */
    private boolean portMatch(final URL url)
    {
        // Netscape cookies, and cookies with no Port attribute, match any port.
        if (_version != NETSCAPE_COOKIE)
        {
            if (!_portListSet)
            {
                return true;
            }
            int port = url.getPort();
            if (port == -1)
            {
                // A URL with no explicit port uses its protocol default, for example 443 for
                // https.
                port = url.getDefaultPort();
            }

            // the port list is a comma separated list, for example 80,443,8080
            final StringTokenizer tokenizer = new StringTokenizer(_portList, ",");
            while (tokenizer.hasMoreTokens())
            {
                // Entries must be bare integers. "80, 443" fails on " 443" with
                // NumberFormatException, which escapes match and accept.
                if (port == Integer.parseInt(tokenizer.nextToken()))
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * This method checks if the particular URL can be matched by cookie path.
     * 
     * @param url
     *            URL to be compared
     * @return
     *          true if url is matched.
     */
    private boolean pathMatch(final URL url)
    {
        String path = url.getPath();
        // An empty URL path is treated as "/".
        if (path.length() == 0)
        {
            path = "/";
        }

        // Plain prefix test, so a cookie path "/foo" also matches "/foobar".
        if (path.startsWith(_path))
        {
            return true;
        }

        return false;
    }

    /**
     * This method strips quotes form the string.
     * @param value string with quotes
     * @return string without quotes
     */
    private String stripQuotes(final String value)
    {
        if (value == null)
        {
            return value;
        }

        final String result = value.trim();
        if (result.length() > 0)
        {
            int start = 0;
            int end = 0;

            // Removes at most one quote at each end, independently, then trims again. For example,
            // "\"abc" becomes "abc".
            if (result.charAt(0) == '"')
            {
                start = 1;
            }

            if (result.charAt(result.length() - 1) == '"')
            {
                end = -1;
            }

            return result.substring(start, result.length() + end).trim();
        }

        return result;
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The cast is erased, so the original throwable is thrown unchanged. T is inferred as
        // unchecked at the call site, and the RuntimeException return type lets callers write
        // "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
