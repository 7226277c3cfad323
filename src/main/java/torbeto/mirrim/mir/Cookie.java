package torbeto.mirrim.mir;

import java.util.Date;

/**
 * 
 * A generic container for a cookie (HTTP-style).
 * 
 */
public abstract class Cookie {
  /** The cookie name key constant */
  public static final String    NAME_KEY           = "name";
  /** The cookie value key constant */
  public static final String    VALUE_KEY          = "value";
  /** The cookie expires key constant */
  public static final String    EXPIRES_KEY        = "expires";
  /** The cookie path key constant */
  public static final String    PATH_KEY           = "path";
  /** The cookie domain key constant */
  public static final String    DOMAIN_KEY         = "domain";
  /** The cookie secure key constant */
  public static final String    SECURE_KEY         = "secure";
  /** The cookie string key constant */
  public static final String    COOKIE_STRING_KEY  = "cookie_string";

  /** The top level domains constant */
  public static final String[] TOP_LEVEL_DOMAINS = new String[] { ".com", ".edu", ".net", ".org", ".gov", ".mil", ".int" };

  /**
   * Parses a cookie into the cookie fields.
   * 
   * @param cookie
   *          The cookie string value.
   * @return the generated cookie
   */
  public static Cookie parseCookie(String cookie) {
    // A new ParsedCookie is made on every call, so parsing the same string twice gives two
    // distinct objects.
    ParsedCookie pc = new ParsedCookie();
    // No check is made here, so any string that parse accepts without throwing yields a returned
    // cookie, even one with some fields left unset.
    pc.parse(cookie);
    // Callers see only the abstract type. After parsing, setDomain and setPath are the only
    // mutators it offers.
    return pc;
  }

  /**
   * Returns the value of the specified cookie attribute.
   * 
   * @param key
   *          The attribute name of interest.
   * @return the attribute value
   */
  public abstract String getAttribute(String key);

  /**
   * Gets the cookie name.
   * 
   * @return the cookie name
   */
  public abstract String getName();

  /**
   * Gets the cookie value.
   * 
   * @return the cookie value
   */
  public abstract String getValue();

  /**
   * Gets the expiry date.
   * 
   * @return the expiry date
   */
  public abstract Date getExpires();

  /**
   * Gets the cookie path.
   * 
   * @return the cookie path
   */
  public abstract String getPath();

  /**
   * Gets the cookie domain.
   * 
   * @return the cookie domain
   */
  public abstract String getDomain();

  /**
   * Returns the original cookie string if it was set.
   * 
   * @return the original cookie string
   */
  public abstract String getCookieString();

  /**
   * Determines if the cookie is expired.
   * 
   * @return whether the cookie is expired
   */
  public abstract boolean isExpired();

  /**
   * Checks if the cookie is a secure cookie.
   * 
   * @return whether the cookie is secure
   */
  public abstract boolean isSecure();

  /**
   * Checks if the cookie is a HTTP only cookie.
   * 
   * @return whether the cookie is HTTP only
   */
  public abstract boolean isHttpOnly();

  /**
   * Sets the domain for the cookie.
   * 
   * @param domain
   *          The cookie domain for which the cookie is valid
   */
  public abstract void setDomain(String domain);

  /**
   * Set the path for the cookie.
   * 
   * @param path
   *          The cookie path for which the cookie is valid
   */
  public abstract void setPath(String path);
}
