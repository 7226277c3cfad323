package torbeto.mirrim.protocol;

import java.util.Date;

/**
 * Abstract class for storing information from a cookie. A cookie String is
 * represented by any number of attribute=value pairs, separated by semicolons.
 */
abstract public class Cookie {
    /**
     * Constant used for getAttribute() function to get cookie name.
     */
    public static final String NAME_ATTR = "name";

    /**
     * Constant used for getAttribute() function to get cookie value.
     */
    public static final String VALUE_ATTR = "value";

    /**
     * Constant used for getAttribute() function to get cookie expiry date.
     */
    public static final String EXPIRES_ATTR = "expires";

    /**
     * Constant used for getAttribute() function to get cookie path.
     */
    public static final String PATH_ATTR = "path";

    /**
     * Constant used for getAttribute() function to get cookie domain.
     */
    public static final String DOMAIN_ATTR = "domain";

    /**
     * Constant used for getAttribute() function to get secure cookie attribute.
     */
    public static final String SECURE_ATTR = "secure";

    /**
     * Constant used for getAttribute() function to get the cookie string.
     */
    public static final String COOKIE_STRING_ATTR = "cookie_string";

    /**
     * A list of generic top-level domains.
     */
    public static final String TOP_LEVEL_DOMAINS[] = { ".com", ".edu", ".net", ".org", ".gov",
            ".mil", ".int" };

    /**
     * Creates a cookie from a cookie string.
     * 
     * @param cookieString -
     *            the cookie string from the Set-Cookie header.
     * @return a concrete CookieImpl object.
     */
    public static Cookie parse(final String cookieString) {
        // The result is always a CookieImpl, whatever the input string holds.
        final CookieImpl cookie = new CookieImpl();
        // The concrete object exists before parsing, so the returned cookie carries whatever state
        // parseCookieString leaves in it.
        cookie.parseCookieString(cookieString);
        return cookie;
    }

    /**
     * Returns the attribute's value.
     * 
     * @param attribute -
     *            the attribute to get.
     * @return the value of the attribute.
     */
    abstract public String getAttribute(final String attribute);

    /**
     * Returns the cookie value.
     * 
     * @return the cookie value.
     */
    abstract public String getValue();

    /**
     * Returns the cookie's name.
     * 
     * @return The cookie's name.
     */
    abstract public String getName();

    /**
     * Returns the cookie's expiry date.
     * 
     * @return The cookie's expiry date.
     */
    abstract public Date getExpiryDate();

    /**
     * Returns the cookie's path.
     * 
     * @return the cookie's path.
     */
    abstract public String getPath();

    /**
     * Sets the cookie's path.
     * 
     * @param path
     *            the cookie's path
     */
    abstract public void setPath(final String path);

    /**
     * Returns the cookie's domain.
     * 
     * @return the cookie's domain.
     */
    abstract public String getDomain();

    /**
     * Sets the cookie's domain.
     * 
     * @param domain
     *            the cookie's domain.
     */
    abstract public void setDomain(final String domain);

    /**
     * Returns the cookie string created from this cookie.
     * 
     * @return the cookie string.
     */
    abstract public String getCookieString();

    /**
     * Returns TRUE if the cookie has expired.
     * 
     * @return TRUE if the cookie has expired, FALSE otherwise.
     */
    abstract public boolean isExpired();

    /**
     * Returns TRUE if the cookie is secure.
     * 
     * @return TRUE if the cookie is secure, FALSE otherwise.
     */
    abstract public boolean isSecure();

    /**
     * Returns TRUE if the cookie is persistent.
     * 
     * @return TRUE if the cookie is persistent, FALSE otherwise.
     */
    abstract public boolean isPersistent();
}
