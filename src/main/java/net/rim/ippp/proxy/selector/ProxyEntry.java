package net.rim.ippp.proxy.selector;

import java.util.regex.Pattern;

/**
 * Container class for proxy information.
 * 
 * This is a intermediate value used by the proxy selector until a valid proxy is established. 
 *
 */
public class ProxyEntry 
{
   /** The proxy setup if no proxying is used */
   public static final ProxyEntry NONE = new ProxyEntry(false);
   
   /** Constant array containing the ProxyEntry.NONE */
   public static final ProxyEntry[] NONE_ARRAY = new ProxyEntry[] {NONE};
   
   /** A constant signifying that this port hasn't been set yet */
   public static final int PORT_UNSET = -1;
   
   /** 
    * Constant for direct connections to hosts, either by default or because 
    * of a specific bypass entry. 
    */
   public static final int TYPE_DIRECT = 1;
   
   /** Constant for a host:port proxy entry */
   public static final int TYPE_HOST = 2;

   /** The proxy host */
   private String host;
   
   /** The port for this connection */
   private int port = PORT_UNSET;
   
   /** The HTTPS port for this connection */
   private int httpsPort = PORT_UNSET;
   
   /** The user to use with the proxy */
   private String user;
   
   /** The password to send for this proxy */
   private transient String password;
   
   /** The type of this info.  One of TYPE_HOST or TYPE_DIRECT */
   private int type = TYPE_DIRECT;
   
   /** True if this entry is enabled for use */
   private boolean enabled = true;
   
   /** Used to determine if a URL matches the bypass or one of the bypasses for it */
   private Pattern bypassPattern;
   
   /** Used to keep track if bypassPattern is a `matches` bypass or a `doesNotMatch` bypass */
   private boolean bypassNegated = false;
   
   /** If this info can be modified */
   private boolean mutable = true;
   
   /**
    * Alternate constructor for the NONE proxy entry.  The mutable flag is explicitly
    * set here to make sure the NONE constant can't be altered.
    *
    * @param mutable true if the proxy entry can change info
    */
   public ProxyEntry(boolean mutable) {
      // this() leaves the type DIRECT and the entry enabled. With mutable false, setBypassPattern
      // is ignored and setEnabled always leaves the entry enabled.
      this();
      this.mutable = mutable;
   }
   
   /**
    * Constructor taking a host name and a port number.  Doesn't take HTTPS into account.
    *
    * @param host the name of the host
    * @param port the port of the host
    * @param user the username for the proxy
    * @param password the password for the proxy
    */
   public ProxyEntry(String host, int port, String user, String password) {
      // The HTTPS port stays unset, so getHttpsPort returns the HTTP port.
      this(host, port, PORT_UNSET, user, password);
   }
   
   /**
    * Constructor taking a host name and an HTTP and HTTPS port number.
    *
    * @param host the name of the host
    * @param port the port of the host
    * @param httpsPort the port for HTTPS requests
    * @param user the username for the proxy
    * @param password the password for the proxy
    */
   public ProxyEntry(String host, int port, int httpsPort, String user, String password) {
      this.host = host;
      this.port = port;
      this.httpsPort = httpsPort;

      this.user = user;
      this.password = password;

      // The type is fixed at construction. For example, host "p" with port 0 and HTTPS port 8443
      // is TYPE_HOST. An empty host with port 8080 is TYPE_DIRECT.
      if(hasValidPort()) {
         type = TYPE_HOST;
      } else {
         type = TYPE_DIRECT;
      }
   }
   
   /**
    * Returns a direct proxy. 
    */
   public ProxyEntry() {
      this.type = TYPE_DIRECT;
   }
   
   /**
    * 
    * @return the host of this proxy entry
    */
   public String getHost() {
      return host;
   }
   
   /**
    * @return the HTTP port of the proxy.
    */
   public int getPort() {
      return port;
   }
   
   /**
    * @return the HTTPS port of the proxy.  If not set returns the normal port. 
    */
   public int getHttpsPort() {
      // For example, port 8080 with an HTTPS port of -1 returns 8080.
      return httpsPort == PORT_UNSET ? port : httpsPort;
   }
   
   /**
    * @return the user for this proxy
    */
   public String getUser() {
      return user;
   }
   
   /**
    * 
    * @return the password for this proxy
    */
   public String getPassword() {
      return password;
   }
   
   /**
    * Returns this instance's type
    *
    * @return this instance's type.
    */
   public int getType() {
      return type;
   }
   
   /**
    * Checks to see if the host of this entry is enabled for use.
    *
    * @return true if enabled, false otherwise
    */
   public boolean isEnabled() {
      return enabled;
   }
   
   /**
    * Checks to see if the URL matches any bypass pattern for this proxy.
    *
    * @param url the URL to check
    * @return true if it matches one of the bypasses or must be bypassed, false otherwise
    */
   public boolean matchesBypass(String url) {
      // With no pattern the entry is never bypassed. When negated, the result is true for URLs
      // that do not match.
      if(bypassPattern != null) {
         boolean ok = bypassPattern.matcher(url).matches();
         if(bypassNegated) {
            return !ok;
         } else {
            return ok;
         }
      }
      return false;
   }
   
   /**
    * Retrieves the bypass pattern for this proxy entry.
    * @return the bypass pattern for this proxy entry.
    */
   public Pattern getBypassPattern() {
       return this.bypassPattern;
   }
   
   /**
    * Sets the pattern to be used with the matchesBypass method.
    *
    * @param  bypassPattern a compiled regex pattern
    * @param  bypassNegated flag for if this pattern is a positive or negative match 
    */
   public void setBypassPattern(Pattern bypassPattern, boolean bypassNegated) {
      // Immutable entries such as NONE keep a null pattern.
      if(mutable) {
         this.bypassPattern = bypassPattern;
         this.bypassNegated = bypassNegated;
      }
   }
   
   /**
    * Sets the enabled flag of the host.
    *
    * @param enable enables this proxy if true
    */
   public void setEnabled(boolean enable) {
      // we can only disable non-direct type proxies
      if(!mutable || enable || type == TYPE_DIRECT) {
         // Only mutable TYPE_HOST entries can be disabled. Direct and immutable entries always
         // stay enabled.
         this.enabled = true;
      } else {
          this.enabled = false;
      }
   }
   
   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object o) {
      // Equality ignores the enabled flag and the bypass pattern.
      if(!(o instanceof ProxyEntry)) {
         return false;
      }
      return sameAs((ProxyEntry)o);
   }
   
   /**
    * Compares another proxy entry to this one and returns true if they are the same proxy.
    *
    * @param other the other proxy entry to compare to
    * @return true if the proxies are the same, even if one is enabled and the other isn't.
    */
    public boolean sameAs(ProxyEntry other) {
       if(this == other) {
          return true;
       }
      // The raw httpsPort is compared. An unset HTTPS port therefore differs from one set equal to
      // the port, even though getHttpsPort returns the same value.
      return other.type == this.type
          && (this.host == null ? other.host == null : this.host.equals(other.host))
          && (this.user == null ? other.user == null : this.user.equals(other.user))
          && (this.password == null ? other.password == null : this.password.equals(other.password))
          && this.port == other.port
          && this.httpsPort == other.httpsPort;
   }

    /**
     * Determines validity of ports.  Hosts with no valid ports are considered direct.  
     *
     * @return true if a host is set and either port or httpsPort is a valid port.
     */
   private boolean hasValidPort()
    {
      if(host == null || host.length() == 0) {
         return false;
      }
      // Valid ports are 1 to 65535. Either port being valid is enough.
      return (port > 0 && port < 65536) || (httpsPort > 0 && httpsPort < 65536);
    }
}
