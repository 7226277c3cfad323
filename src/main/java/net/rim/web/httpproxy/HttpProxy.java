/*
 * Describes one proxy: host, plain and secure ports, credentials, type, active flag, and an
 * optional URL pattern that decides which URLs it serves. The type is fixed at construction:
 * CUSTOM only when a host and a usable port are given, EXCLUDE otherwise. A non-modifiable
 * instance such as EXCLUDE_PROXY ignores pattern changes and always stays active.
 */
package net.rim.web.httpproxy;

import java.util.regex.Pattern;

public class HttpProxy {
    /**
     * Shared exclude instance: it is not modifiable and has no pattern, so appliesTo is false for
     * every URL and setActive leaves it active.
     */
    public static final HttpProxy EXCLUDE_PROXY = new HttpProxy(false);
    public static final HttpProxy[] EXCLUDE_PROXY_ARRAY = { EXCLUDE_PROXY };

    /**
     * Marks an unset port. getSecurePort falls back to the plain port when the secure port has
     * this value.
     */
    public static final int PORT_VALUE_NOT_SPECIFIED = -1;

    public static final int EXCLUDE_PROXY_TYPE = 1;
    public static final int CUSTOM_PROXY_TYPE = 2;

    private String hostname_;
    private int port_;
    private int securePort_;
    private String username_;
    private transient String password_;
    private int type_;
    private boolean isActive_;
    private Pattern jPattern_;
    private boolean negatePattern_;
    private boolean modifiable_;

    /** This is used to create the non-modifiable EXCLUDE_PROXY. */
    protected HttpProxy(boolean isModifiable) {
        this();
        modifiable_ = isModifiable;
    }

    public HttpProxy(String hostname, int port, String username, String password) {
        this(hostname, port, PORT_VALUE_NOT_SPECIFIED, username, password);
    }

    public HttpProxy(String hostname, int port, int securePort, String username, String password) {
        modifiable_ = true;

        negatePattern_ = false;

        port_ = PORT_VALUE_NOT_SPECIFIED;
        securePort_ = PORT_VALUE_NOT_SPECIFIED;
        isActive_ = true;

        hostname_ = hostname;
        port_ = port;
        securePort_ = securePort;
        username_ = username;
        password_ = password;

        // Example: a host "h" with port -1 and secure port 8443 becomes CUSTOM; a null or empty
        // host, or a port of 0 with secure port -1, becomes EXCLUDE.
        if (isValidProxy()) {
            type_ = CUSTOM_PROXY_TYPE;
        } else {
            type_ = EXCLUDE_PROXY_TYPE;
        }
    }

    public HttpProxy() {
        modifiable_ = true;

        negatePattern_ = false;

        port_ = PORT_VALUE_NOT_SPECIFIED;
        securePort_ = PORT_VALUE_NOT_SPECIFIED;
        isActive_ = true;

        type_ = EXCLUDE_PROXY_TYPE;
    }

    public String getHostname() {
        return hostname_;
    }

    public int getPort() {
        return port_;
    }

    public int getSecurePort() {
        // Example: port 8080 with the secure port unset returns 8080.
        return securePort_ == PORT_VALUE_NOT_SPECIFIED ? port_ : securePort_;
    }

    public String getUsername() {
        return username_;
    }

    public String getPassword() {
        return password_;
    }

    public int getType() {
        return type_;
    }

    public boolean isActive() {
        return isActive_;
    }

    public boolean appliesTo(String urlString) {
        if (jPattern_ != null) {
            // matches() requires the whole URL to match, not a substring. Negation flips the
            // result, but a null pattern gives false even when negation is set.
            boolean result = jPattern_.matcher(urlString).matches();
            if (negatePattern_) {
                result = !result;
            }
            return result;
        } else {
            return false;
        }
    }

    public java.util.regex.Pattern getPattern() {
        return jPattern_;
    }

    public void setPattern(java.util.regex.Pattern jPattern, boolean negate) {
        if (modifiable_) {
            jPattern_ = jPattern;
            negatePattern_ = negate;
        }
    }

    public void setActive(boolean active) {
        // Only a modifiable proxy of CUSTOM type can become inactive. Every other call, including
        // setActive(false) on an exclude proxy, sets it active.
        if (modifiable_ && !active && type_ != EXCLUDE_PROXY_TYPE) {
            isActive_ = false;
        } else {
            isActive_ = true;
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof HttpProxy)) {
            return false;
        }

        return equals((HttpProxy) obj);
    }

    public boolean equals(HttpProxy proxy) {
        if (this == proxy) {
            return true;
        }

        // The pattern, the active flag and the modifiable flag are not compared, so proxies that
        // differ only in those are equal.
        return proxy.type_ == type_
                && (hostname_ == null ? proxy.hostname_ == null : hostname_.equals(proxy.hostname_))
                && (username_ == null ? proxy.username_ == null : username_.equals(proxy.username_))
                && (password_ == null ? proxy.password_ == null : password_.equals(proxy.password_))
                && port_ == proxy.port_
                && securePort_ == proxy.securePort_;
    }

    private boolean isValidProxy() {
        if (hostname_ != null && hostname_.length() != 0) {
            // Either port in 1..65535 together with a non-empty host makes the proxy valid.
            if (port_ > 0 && port_ < 65536) { //2^16
                return true;
            } else if (securePort_ > 0 && securePort_ < 65536) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

}
