/*
 * Maps a URL pattern to the proxies a request should use. The constructor rewrites the entered
 * pattern into a regular expression and compiles it, making the host part case-insensitive and
 * default ports optional. It then reads the proxy spec in one of three ways: AUTO autodetection, a
 * PAC script URL, or a static semicolon list parsed by ProxyString. select() later returns the
 * proxies for one URI, either the fixed list or a fresh PAC or autodetect lookup, and otherwise a
 * single direct connection. PAC selectors are shared across mappings through a static cache keyed
 * by URL, which evictIdleSelectors trims.
 */
package net.rim.shared.service.admin;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.transport.http.PacProxySelector;
import net.rim.web.autoproxy.AutoProxy;
import net.rim.web.httpproxy.AuthenticatedProxy;

public class ProxyMapping implements Comparable
{
  private final static String ANY_HOST_PATTERN = ".*";
  private final static String HTTP_DEFAULT_PORT_PATTERN = "(?i:http://.*)(:80)?/";
  private final static String HTTPS_DEFAULT_PORT_PATTERN = "(?i:https://.*)(:443)?/";
  private final static String ANY_URL_PATTERN = ".*://.*(:\\d*)?(/.*)*(\\?.*)?";

  private String pattern; // Regular expression URL to determine whether proxy should be used.
  private String proxySpec;
  private String proxyUser;
  private String proxyPassword;
  /**
   * Compiled once during construction through getCompiledPattern and reused for every match.
   */
  private Pattern compiledPattern;

  private boolean autoConfig;   // True when the proxy spec. begins with "AUTO" or "PAC ".
  private String pacUrl;        // PAC file URL
  /**
   * Filled only for static specs. It stays null for AUTO and PAC specs, which makes select()
   * consult autodetection or the PAC script instead.
   */
  private List proxyList;      // Static proxy list.
  private boolean matchAll;

  private boolean isHttpDefault;
  private boolean isHttpsDefault;

  /**
   * Read from application.handler.http.proxyAutoConfig.useSunJRE, and only for PAC specs; when
   * true, select() prefers the cached PacProxySelector over AutoProxy.
   */
  private boolean useSunJre;

  /** Cache of ProxySelectors, keyed by PAC URL */
  private static Map selectorCache = new ConcurrentHashMap();

  /**
   * pattern must not be null, since it is dereferenced immediately.
   */
  public ProxyMapping(String pattern, String proxySpec, String proxyUser, String proxyPassword)
  {
    // Already a RE pattern.
    if (pattern.startsWith("(?i:")) {
      this.pattern = pattern;
    }
    // Or something else.
    else {
	  String protocol;

      // Does it have a protocol spec?
      int protocolPos = pattern.indexOf("://");

      if (protocolPos == -1) {
        // Without :// (for instance .*) there is no host to isolate, so the pattern is used
        // unchanged.
        this.pattern = pattern;
      }
      else {
		protocol = pattern.substring(0, protocolPos);

	    // No port pattern yet.
        if (pattern.indexOf("(:\\d*)?", protocolPos) == -1) {
		  // OK, how about a host spec?
		  StringBuilder buf = new StringBuilder();
		  // The case-insensitive group opens before the protocol, so the scheme and the host both
		  // ignore case.
		  buf.append("(?i:");

		  // The first colon after :// is taken as the port separator.
		  int colonPos = pattern.indexOf(':', protocolPos + 3);

		  // Colon for port hasn't been part of the pattern yet.
		  if (colonPos == -1) {
			// Append hostname or IP address.
			int slashPos = pattern.indexOf('/', protocolPos + 3);

			if (slashPos == -1) {
			  buf.append(pattern);
			}
			else {
			  buf.append(pattern, 0, slashPos);
			}

			buf.append(')');

			if ("http".equalsIgnoreCase(protocol)) {
			  buf.append("(:80)?");
			}
			else if ("https".equalsIgnoreCase(protocol)) {
			  buf.append("(:443)?");
			}

			if (slashPos != -1) {
			  buf.append(pattern, slashPos, pattern.length());
			}
			else if (!pattern.endsWith(ANY_HOST_PATTERN)) {
			  buf.append('/');
			}
		  }
		  // Port already specified in pattern.
		  else {
			int firstSlashPos = pattern.indexOf('/', colonPos+3);

			// Just a hostname and port, no URL path.
			if (firstSlashPos == -1) {
			  String port = pattern.substring(colonPos+1);

			  if ("http".equalsIgnoreCase(protocol)) {
				if ("80".equals(port)) {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")(");
				  buf.append(pattern, colonPos, pattern.length());
				  buf.append(")?/");
				}
				else {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")");
				  buf.append(pattern, colonPos, pattern.length());
				  buf.append("/");
				}
			  }
			  else if ("https".equalsIgnoreCase(protocol)) {
				if ("443".equals(port)) {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")(");
				  buf.append(pattern, colonPos, pattern.length());
				  buf.append(")?/");
				}
				else {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")");
				  buf.append(pattern, colonPos, pattern.length());
				  buf.append("/");
				}
			  }
			  else {
				buf.append(pattern, 0, colonPos);
				buf.append(")");
				buf.append(pattern, colonPos, pattern.length());
				buf.append("/");
			  }
			}
			// Hostname, port and URL path.
			else {
			  String port = pattern.substring(colonPos+1, firstSlashPos);
			  if ("http".equalsIgnoreCase(protocol)) {
				if ("80".equals(port)) {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")(");
				  buf.append(pattern, colonPos, firstSlashPos);
				  buf.append(")?");
				  buf.append(pattern, firstSlashPos, pattern.length());
				}
				else {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")");
				  buf.append(pattern, colonPos, pattern.length());
				}
			  }
			  else if ("https".equalsIgnoreCase(protocol)) {
				if ("443".equals(port)) {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")(");
				  buf.append(pattern, colonPos, firstSlashPos);
				  buf.append(")?");
				  buf.append(pattern, firstSlashPos, pattern.length());
				}
				else {
				  buf.append(pattern, 0, colonPos);
				  buf.append(")");
				  buf.append(pattern, colonPos, pattern.length());
				}
			  }
			  else {
				buf.append(pattern, 0, colonPos);
				buf.append(")");
				buf.append(pattern, colonPos, pattern.length());
			  }
			}
		  }

		  this.pattern = buf.toString();
		}
		// Three alternatives:
		//   1) protocol://host(:\\d*)?/.* 
		//   2) protocol://(:\\d*)?/.*
		//   3) protocol://.*(:\\d*)?(/.*)?
		else {
		  // Host spec?
		  String host = pattern.substring(protocolPos + 3, pattern.indexOf("(:\\d*)?", protocolPos));

		  // Just use pattern with protocol spec as given.
		  if (host.equals(ANY_HOST_PATTERN)) {
			this.pattern = pattern;
		  }
		  // OK, must have a host spec.
		  else {
			StringBuilder buf = new StringBuilder();

			buf.append(pattern.substring(0, protocolPos+3));
			buf.append("(?i:");
			buf.append(host);
			buf.append(")");
			buf.append(pattern.substring(pattern.indexOf("(:\\d*)?", protocolPos)));

			this.pattern = buf.toString();
		  }
		}
      }
    }

	// These flags are decided on the rewritten pattern, so they fire only for the exact forms in
	// the constants above. The default-port checks ignore case.
	matchAll = ANY_HOST_PATTERN.equals(this.pattern) 
	  || ANY_URL_PATTERN.equals(this.pattern);

	isHttpDefault  = HTTP_DEFAULT_PORT_PATTERN.equalsIgnoreCase(this.pattern);
	isHttpsDefault = HTTPS_DEFAULT_PORT_PATTERN.equalsIgnoreCase(this.pattern);

    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
    // A null spec means DIRECT. Trimming lets the AUTO and PAC prefixes be recognised despite
    // surrounding spaces.
    this.proxySpec = proxySpec == null ? "DIRECT" : proxySpec.trim();

    // Compiled before the spec is handled, so a pattern that is not a valid regular expression
    // makes construction throw PatternSyntaxException even when the spec is fine.
    getCompiledPattern();

    // Any spec beginning with AUTO takes this branch. A semicolon anywhere in it, as in
    // AUTO;DIRECT, downgrades it to DIRECT.
    if (this.proxySpec.startsWith("AUTO")) {
      // If there are multiple settings, disable autodetection and use DIRECT.
      if (this.proxySpec.indexOf(';') != -1) {
        SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("ERROR_AUTODETECTION_FAILED")+" : "+proxySpec);
        this.proxySpec = "DIRECT";
        autoConfig = false;

        // Returning here leaves proxyList null and autoConfig false, so select() answers a single
        // NO_PROXY for every URI.
        return;
      }

      autoConfig = true;

      // Doesn't matter what value this gets, since we'll always
      // pass an absolute URL to findProxy().
      AutoProxy.setAutoConfigURL(null);
    }
    else if (this.proxySpec.startsWith("PAC ")) {
      autoConfig = true;

      // Everything after the PAC prefix is taken as the script URL. An empty URL, or one followed
      // by further entries after a semicolon, is downgraded to DIRECT below.
      pacUrl = this.proxySpec.substring("PAC ".length());

 	  // Ensure that it is just a URL with no other spec.
      int pos = pacUrl.indexOf(';');
      if (pacUrl.length() == 0 || pos != -1) {
        SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("ERROR_INVALID_URL") + " : " + proxySpec);
        this.proxySpec = "DIRECT";
        autoConfig = false;

        return;
      }

      // Both settings are read on each construction. The cache time is used only when a new
      // selector has to be built.
      final int cacheTime = RimPublicProperties.getInstance().getIntProperty("application.handler.http.proxyAutoConfig.ScriptCacheTime", -1);
      useSunJre = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.proxyAutoConfig.useSunJRE", false);

      if ( useSunJre ) {
        // Mappings naming the same PAC URL share one selector. A cached one is reused and update()
        // is called on it rather than rebuilding it.
        PacProxySelector selector = (PacProxySelector)selectorCache.get(pacUrl);

        if ( selector == null || !selector.getUrl().equals(pacUrl) ) {
          try {
            selector = new PacProxySelector(pacUrl, cacheTime);
            selectorCache.put(pacUrl, selector);
          } catch (Exception ex) {
            SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("ERROR_AUTOPROXY") + " : " + ex.getMessage());
            // If the selector cannot be built, nothing is cached and AutoProxy is given the URL
            // instead. useSunJre stays true, so select() finds no cached selector and goes through
            // AutoProxy.findProxy.
            AutoProxy.setAutoConfigURL(pacUrl);
          }
        }
        else {
          selector.update();
        }
      }
      else {
        // The URL is handed to AutoProxy through a static call, so the setting is not tied to this
        // mapping instance.
        AutoProxy.setAutoConfigURL(pacUrl);
      }
	}
    else {
      autoConfig = false;

      proxyList = new ArrayList();

	  // parseProxyList falls back to NO_PROXY rather than returning an empty list, so proxyList
	  // always ends non-empty for static specs. For example, PROXY a:8080;DIRECT gives an
	  // AuthenticatedProxy for a:8080 followed by NO_PROXY.
	  List proxies = ProxyString.parseProxyList(this.proxySpec);
	  for (Iterator it = proxies.iterator();it.hasNext(); ) {
		Proxy proxy = (Proxy)it.next();

		if (proxy.type() == Proxy.Type.DIRECT) {
		  proxyList.add(Proxy.NO_PROXY);
		}
		else {
		  proxyList.add(new AuthenticatedProxy(proxy.type(), proxy.address(), proxyUser, proxyPassword));
		}
	  }
    }
  }

  public boolean isMatchAll()
  {
    return matchAll;
  }

  public boolean isDefaultForScheme(String protocol)
  {
	return ("http".equalsIgnoreCase(protocol) && isHttpDefault) 
	  || ("https".equalsIgnoreCase(protocol) && isHttpsDefault);
  }

  public String getPattern()
  {
    return pattern;
  }

  public Pattern getCompiledPattern()
  {
	// Compiled lazily and cached. Since the constructor already calls this, later calls return the
	// same Pattern.
	if (compiledPattern == null) {
	  compiledPattern = Pattern.compile(pattern);
	}

	return compiledPattern;
  }

  @Override
  public String toString()
  {
	StringBuilder buf = new StringBuilder();

    if (pattern != null) {
      buf.append(pattern);
    }

    buf.append(",");

    if (proxySpec != null) {
	  buf.append(proxySpec.toString());
    }

	return buf.toString();
  }

  /**
   * Orders by pattern, then proxy spec (DIRECT, a null spec, first), as the administration pages list them.
   */
  public int compareTo(Object object)
  {
    ProxyMapping other = (ProxyMapping)object;
    // Patterns compare with String.compareTo, which is case-sensitive and orders by character
    // code. An argument that is not a ProxyMapping throws ClassCastException.
    int result = pattern.compareTo(other.pattern);
    if (result != 0) {
      return result;
    }
    return (proxySpec == null ? "" : proxySpec).compareTo(other.proxySpec == null ? "" : other.proxySpec);
  }

  /** Removes cached selectors that have not been updated for idleTimeLimit. */
  public static void evictIdleSelectors(long idleTimeLimit) 
  {
	// Keys are collected first and removed after the loop. idleTimeLimit is in milliseconds, since
	// it is compared with a difference of System.currentTimeMillis values. Example: now 10000,
	// last update 4000, limit 5000 gives an idle time of 6000 > 5000, so the selector is evicted;
	// an idle time equal to the limit is kept.
	Vector remove = new Vector();

	long now = System.currentTimeMillis();

	for (Iterator it= selectorCache.entrySet().iterator(); it.hasNext(); ) {
	  Map.Entry entry = (Map.Entry)it.next();
	  if ((now - ((PacProxySelector)entry.getValue()).getLastUpdateTime()) > idleTimeLimit) {
		remove.add(entry.getKey());
	  }
	}

	if (!remove.isEmpty()) {
	  selectorCache.keySet().removeAll(remove);
	}
  }

  public List select(URI uri)
  {
	  List proxies;

	  // Static specs answer without looking at the URI. The unmodifiable view stops callers from
	  // changing the list shared by all calls.
	  if (proxyList != null && !proxyList.isEmpty()) {
		return Collections.unmodifiableList(proxyList);
	  }

	  if (autoConfig) {
	    // The PAC and autodetect path builds a new list on every call.
	    proxies = new ArrayList();
		List list = null;

		if ( useSunJre ) {
		  // A selector missing from the cache, because construction failed or evictIdleSelectors
		  // removed it, sends the lookup to AutoProxy instead.
		  PacProxySelector selector = (PacProxySelector)selectorCache.get(pacUrl);
		  if ( selector != null ) {
			list = selector.select(uri);

			// The proxies are joined with commas only for the debug log.
			StringBuilder buf = new StringBuilder();
			for (Iterator it=list.iterator(); it.hasNext(); ) {
			  buf.append(((Proxy)it.next()).toString());
			  buf.append(',');
			}

			SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAC_RETURNS") + " " + buf.toString());
		  }
		  else {
			try {
			  // Lookup failures are swallowed and leave list null, which ends in the single
			  // NO_PROXY below. parseHostPortList itself never returns an empty list.
			  list = ProxyString.parseHostPortList(AutoProxy.findProxy(uri.toString()));
			} catch (Exception ex) {}
		  }
		}
		else {
		  try {
			list = ProxyString.parseHostPortList(AutoProxy.findProxy(uri.toString()));
		  } catch (Exception ex) {}
		}

		if (list != null) {
		  for (Iterator it=list.iterator(); it.hasNext(); ) {
			Proxy next = (Proxy)it.next();

			// Direct entries are normalised to NO_PROXY, and the others are rewrapped with this
			// mapping's user and password.
			if (next.type() == Proxy.Type.DIRECT) {
			  proxies.add(Proxy.NO_PROXY);
			}
			else {
			  proxies.add(new AuthenticatedProxy(next.type(), next.address(), proxyUser, proxyPassword));
			}
		  }

		  return proxies;
		}
	  }

	  // Reached for rejected AUTO or PAC specs (autoConfig false and no list) and whenever the
	  // automatic lookup produced no list.
	  proxies = new ArrayList();
 	  proxies.add(Proxy.NO_PROXY);
 	  return proxies;
  }

  /**
   * Builds a DIRECT mapping for each pattern and prints the rewritten pattern beside whether it
   * matches the URL at the same index in goodUrl. Both arrays must stay the same length and order.
   */
  public static void main(String[] args)
  {
	try {
	  String pattern1 = ".*";
	  String pattern2 = "http://.*";
	  String pattern3 = "http://www\\.google\\..*";
	  String pattern4 = "http://www\\.google\\.com";
	  String pattern5 = "http://www\\.google\\.com/";
	  String pattern6 = "http://www\\.google\\.com/.*";
	  String pattern7 = "http://www\\.google\\.com/abc";
	  String pattern8 = "http://www\\.google\\.com/abc.*";
	  String pattern9 = "http://www\\.google\\.com:80";
	  String pattern10 = "http://www\\.google\\.com:80/";
	  String pattern11 = "http://www\\.google\\.com:80/.*";
	  String pattern12 = "http://www\\.google\\.com:80/abc";
	  String pattern13 = "http://www\\.google\\.com:80/abc.*";
	  String pattern14 = "http://www\\.google\\.com:8080";
	  String pattern15 = "http://www\\.google\\.com:8080/";
	  String pattern16 = "http://www\\.google\\.com:8080/.*";
	  String pattern17 = "http://www\\.google\\.com:8080/abc";
	  String pattern18 = "http://www\\.google\\.com:8080/abc.*";
	  String rePattern1 = "(?i:.*)";
	  String rePattern2 = "(?i:http://.*)";
	  String rePattern3 = "(?i:http://www\\.google\\..*)";
	  String rePattern4 = "(?i:http://www\\.google\\.com)/";
	  String rePattern5 = "(?i:http://www\\.google\\.com)/.*";
	  String rePattern6 = "(?i:http://www\\.google\\.com)/abc";
	  String rePattern7 = "(?i:http://www\\.google\\.com)/abc.*";
	  String rePattern8 = "(?i:http://www\\.google\\.com):80/";
	  String rePattern9 = "(?i:http://www\\.google\\.com):80/.*";
	  String rePattern10 = "(?i:http://www\\.google\\.com):80/abc";
	  String rePattern11 = "(?i:http://www\\.google\\.com):80/abc.*";
	  String rePattern12 = "(?i:http://www\\.google\\.com):8080/";
	  String rePattern13 = "(?i:http://www\\.google\\.com):8080/.*";
	  String rePattern14 = "(?i:http://www\\.google\\.com):8080/abc";
	  String rePattern15 = "(?i:http://www\\.google\\.com):8080/abc.*";
	  String goodUrl1 = "http://proxytest.example/";
	  String goodUrl2 = "http://proxytest.example/";
	  String goodUrl3 = "http://www.google.ca/";
	  String goodUrl4 = "http://www.google.com/";
	  String goodUrl5 = "http://www.google.com/";
	  String goodUrl6 = "http://www.google.com/abc";
	  String goodUrl7 = "http://www.google.com/abc";
	  String goodUrl8 = "http://www.google.com/abcdef";
	  String goodUrl9 = "http://www.google.com:80/";
	  String goodUrl10 = "http://www.google.com:80/";
	  String goodUrl11 = "http://www.google.com:80/abc";
	  String goodUrl12 = "http://www.google.com:80/abc";
	  String goodUrl13 = "http://www.google.com:80/abcdef";
	  String goodUrl14 = "http://www.google.com:8080/";
	  String goodUrl15 = "http://www.google.com:8080/";
	  String goodUrl16 = "http://www.google.com:8080/abc";
	  String goodUrl17 = "http://www.google.com:8080/abc";
	  String goodUrl18 = "http://www.google.com:8080/abcdef";
	  String reGoodUrl1 = "http://proxytest.example/";
	  String reGoodUrl2 = "http://proxytest.example/";
	  String reGoodUrl3 = "http://www.google.ca/";
	  String reGoodUrl4 = "http://www.google.com/";
	  String reGoodUrl5 = "http://www.google.com/abc";
	  String reGoodUrl6 = "http://www.google.com/abc";
	  String reGoodUrl7 = "http://www.google.com/abcdef";
	  String reGoodUrl8 = "http://www.google.com:80/";
	  String reGoodUrl9 = "http://www.google.com:80/abc";
	  String reGoodUrl10 = "http://www.google.com:80/abc";
	  String reGoodUrl11 = "http://www.google.com:80/abcdef";
	  String reGoodUrl12 = "http://www.google.com:8080/";
	  String reGoodUrl13 = "http://www.google.com:8080/abc";
	  String reGoodUrl14 = "http://www.google.com:8080/abc";
	  String reGoodUrl15 = "http://www.google.com:8080/abcdef";

	  String[] pattern = { pattern1, pattern2, pattern3, pattern4, pattern5,
		pattern6, pattern7, pattern8, pattern9, pattern10,
		pattern11, pattern12, pattern13, pattern14, pattern15, 
		pattern16, pattern17, pattern18,
		rePattern1, rePattern2, rePattern3, rePattern4, rePattern5,
		rePattern6, rePattern7, rePattern8, rePattern9, rePattern10,
		rePattern11, rePattern12, rePattern13, rePattern14, rePattern15 
	  };

	  String[] goodUrl = { goodUrl1, goodUrl2, goodUrl3, goodUrl4, goodUrl5,
		goodUrl6, goodUrl7, goodUrl8, goodUrl9, goodUrl10,
		goodUrl11, goodUrl12, goodUrl13, goodUrl14, goodUrl15, 
		goodUrl16, goodUrl17, goodUrl18,
		reGoodUrl1, reGoodUrl2, reGoodUrl3, reGoodUrl4, reGoodUrl5,
		reGoodUrl6, reGoodUrl7, reGoodUrl8, reGoodUrl9, reGoodUrl10,
		reGoodUrl11, reGoodUrl12, reGoodUrl13, reGoodUrl14, reGoodUrl15
	  };

	  for (int i=0; i<pattern.length; i++) {
		ProxyMapping mapping = new ProxyMapping(pattern[i], null, null, null);
		
		System.out.print(mapping);
		System.out.print("\t\t");
        System.out.println(mapping.getCompiledPattern().matcher(goodUrl[i]).matches());
	  }
	}
	catch (Exception e) {
	  e.printStackTrace();
	}
  }
}
