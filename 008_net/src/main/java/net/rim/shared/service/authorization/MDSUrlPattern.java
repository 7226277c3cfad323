package net.rim.shared.service.authorization;

import java.net.InetAddress;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A named URL pattern, read as a regular expression, with lists of allowed and denied roles.
 * match() resolves leading hostnames to IP addresses so that a host can be written either way.
 */
public class MDSUrlPattern {

    public static final String pushDestinationUrlParameter      = "DESTINATION";
	public static final String pushPortUrlParameter             = "PORT";
	public static final String pushRequestUriUrlParameter       = "REQUESTURI";
	
	/**
	 * Matches a dotted IPv4 address with each part from 0 to 255. It lets a URI host that is
	 * already an address skip the DNS lookup.
	 */
	private final static String IP_PATTERN = 
		"\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
	
    protected int _id = -1;
    protected String _sname = null;
    protected String _pattern = null;
    protected String _desc = null;
    protected Vector<MDSRole> _allowedRoles = null;
    protected Vector<MDSRole> _deniedRoles = null;
    protected Pattern _ipJPattern = Pattern.compile(IP_PATTERN);
	
	
    public MDSUrlPattern() {
        _allowedRoles = new Vector<MDSRole>();
        _deniedRoles = new Vector<MDSRole>();
    }

    public MDSUrlPattern( String sname, String pattern, String desc ) {
        _sname = sname;    
        _pattern = pattern;
        _desc = desc;
        _allowedRoles = new Vector<MDSRole>();
        _deniedRoles = new Vector<MDSRole>();
    }
	
    public MDSUrlPattern( int id, String sname, String pattern, String desc ) {
        _id = id;
        _sname = sname;    
        _pattern = pattern;
        _desc = desc;
        _allowedRoles = new Vector<MDSRole>();
        _deniedRoles = new Vector<MDSRole>();
    }

    /**
     * A null role array leaves that list empty rather than null.
     */
    public MDSUrlPattern( int id, String sname, String pattern, String desc, MDSRole[] allowedRoles, MDSRole[] deniedRoles ) {
        _id = id;
        _sname = sname;    
        _pattern = pattern;
        _desc = desc;
        _allowedRoles = new Vector<MDSRole>();
        if( allowedRoles != null ) {
            for( int i=0; i < allowedRoles.length; i++ ) {
                _allowedRoles.add( allowedRoles[i] );
            }
        }

        _deniedRoles = new Vector<MDSRole>();
        if( deniedRoles != null ) {
            for( int i=0; i < deniedRoles.length; i++ ) {
                _deniedRoles.add( deniedRoles[i] );
            }
        }
    }

    /***
     * If pattern start with an hostname (not an IP address), replace it with its IP address.
     * @param pattern the pattern to rewrite
     * @return the pattern with its leading hostname resolved, or the pattern unchanged
     */
    private String replaceHostnameFromPattern(String pattern) {
    	
    	//1) Let's replace only if starting with hostname 
    	// (Ignore starting with "DESTINATION=")
    	//2) In this case, we'll only allow hostname if :PORT is specified  
    	String hostname = null;
		if( pattern.startsWith("DESTINATION=") ) {
    		return pattern; // Push connection detected !
		}
		
        // The pattern is a regex, so a port colon may be written escaped as backslash-colon. The
        // text before it is resolved only if it comes before any '*', so a wildcard host is never
        // looked up.
        int indexOfHttpPushPort = pattern.indexOf("\\:");
        int indexOfMark = pattern.indexOf('*');
        
        // If \\: presents before '*'
        if( indexOfHttpPushPort != -1 && (indexOfMark == -1 || indexOfHttpPushPort < indexOfMark)) { 
	    	// Backslashes that escape dots are stripped before the lookup, e.g.
	    	// "host\.example\.com" becomes "host.example.com".
	    	hostname = removeChar( pattern.substring(0, indexOfHttpPushPort), '\\');
	    	try {
				InetAddress addr = InetAddress.getByName( hostname );
				String ipAddress = addr.getHostAddress();
				return ipAddress.replaceAll("\\.", "\\\\.") 
				  + pattern.substring(indexOfHttpPushPort);
			} catch (Exception e) {
				//Not an IP or hostname
			}
        }

        // An unescaped colon is handled the same way, but here the address is inserted as is, so
        // its dots act as regex wildcards.
        int indexOfPort = pattern.indexOf(":");
		if( indexOfPort != -1 ) {
			// port present
			if( indexOfMark == -1 || indexOfPort < indexOfMark ) {
				hostname = pattern.substring(0, indexOfPort);
			    try {
					InetAddress addr = InetAddress.getByName( hostname );
					String ipAddress = addr.getHostAddress();
					pattern = ipAddress + pattern.substring(indexOfPort);
			    } catch( Exception e ) {
			    	//Not an IP or hostname
			    }

			}
		} // else do nothing, no hostname in pattern

    	return pattern;
    }

    /***
     * If uri start with an hostname (not an IP address), replace it with its IP address.
     * @param uri the URI to rewrite
     * @return the URI with its leading hostname resolved, or the URI unchanged
     */
    private String replaceHostnameFromURI(String uri) {
    	
    	//1) Let's replace only if starting with hostname 
    	// (Ignore starting with "DESTINATION=")
    	
		if( uri.startsWith("DESTINATION=") ) {
    		return uri; // Push connection detected !
		}
		
        // A URI with no colon is treated as a bare host and resolved whole.
        int indexOfPort = uri.indexOf(':');
        
        if( indexOfPort == -1 ) {  
			try {
				InetAddress addr = InetAddress.getByName( uri );
				String ipAddress = addr.getHostAddress();
				uri = ipAddress;
			} catch (Exception e) {
				//Not an IP or hostname
			}
        } else {
        	String hostname = uri.substring(0, indexOfPort);
        	
        	// Already an address, so no lookup is made.
        	if( !_ipJPattern.matcher(hostname).matches() ) {
        		try {
    				InetAddress addr = InetAddress.getByName( hostname );
    				String ipAddress = addr.getHostAddress();
    				uri = ipAddress + uri.substring(indexOfPort);
    		    } catch( Exception e ) {
    		    	//Not an IP or hostname
    		    }
        	} // else do nothing, already an IP address
        }

    	return uri;
    }

    /**
     * Removes every occurrence of the character, not just the first.
     */
    private String removeChar(String input, char remove) {
        StringBuffer buffer = new StringBuffer(input);
        for (;;) {
            int i = buffer.indexOf(Character.toString(remove));
            if (i == -1) {
                break;
            }
            buffer = buffer.deleteCharAt(i);
        }
        return buffer.toString();
    }

    public int getId() { return _id; }

    public void setId( int id ) { _id = id; }

    public String getServiceName() { return _sname; }

    public String getDesc() { return _desc; }

    public String getPattern() { return _pattern; }

    public void addAllowedRole( MDSRole role ) { _allowedRoles.add( role ); }

    public void addDeniedRole( MDSRole role ) { _deniedRoles.add( role ); }

    /**
     * Returns a new array, so changing it does not change the role lists.
     */
    public MDSRole[] getAllowedRoles() { return _allowedRoles.toArray(new MDSRole[0]); }

    public MDSRole[] getDeniedRoles() { return _deniedRoles.toArray(new MDSRole[0]); }

    /**
     * A null pattern never matches. The pattern is compiled and its host resolved again on every
     * call, so each call may do DNS lookups. A URL passes if either its resolved form or its
     * original form matches. So an address pattern accepts a hostname URL, and the reverse.
     */
    public boolean match( String url, boolean caseSensitive ) {

        if( _pattern == null ) { // No settings does not allow any callback.
            return false;
        }
        
        Pattern ptrn = null;
        
        // - If pattern is an hostname, swap it by its IP address
        // - If url is an hostname, accept pattern as IP address or hostname
        if(caseSensitive) {
			ptrn = Pattern.compile(replaceHostnameFromPattern(_pattern));
		} else {
			ptrn = Pattern.compile(replaceHostnameFromPattern(_pattern) , Pattern.CASE_INSENSITIVE );
		}
        
        return (ptrn.matcher(replaceHostnameFromURI(url)).matches() || ptrn.matcher(url).matches());
    }

}
