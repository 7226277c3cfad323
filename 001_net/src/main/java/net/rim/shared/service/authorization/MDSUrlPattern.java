/*
 * Tests a destination string such as host:port/path against a case-insensitive regular expression,
 * and carries the allowed and denied roles tied to that pattern. matches2 builds a second pattern
 * by resolving the host at the start of the pattern to an IP address. It resolves the
 * destination's host the same way and accepts if any of three pattern and destination pairings
 * matches. Host lookups go through InetAddress and fall back to the unresolved text when they
 * fail. main reads patterns from a file, one per line, and prints whether the given destination
 * matches each one.
 */
package net.rim.shared.service.authorization;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;
import java.util.regex.Pattern;

public class MDSUrlPattern {
    public static final String DESTINATION = "DESTINATION";
    public static final String PORT = "PORT";
    public static final String REQUESTURI = "REQUESTURI";
    
    /**
     * Matches a dotted IPv4 address of four parts, each from 0 to 255; resolveHost uses it to skip
     * the lookup when the host is already written as an address.
     */
    private static final String IP_ADDRESS_REGEX = 
        "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    
    public int sequence = -1;
    public String name = null;
    public String pattern = null;
    public String port = null;
    public Vector<MDSRole> allowedRoles = null;
    public Vector<MDSRole> deniedRoles = null;
    public Pattern ipAddressPattern = Pattern.compile(IP_ADDRESS_REGEX);
    
    public MDSUrlPattern() {
        this.allowedRoles = new Vector<MDSRole>();
        this.deniedRoles = new Vector<MDSRole>();
    }

    public MDSUrlPattern(String name, String pattern, String port) {
        this.name = name;
        this.pattern = pattern;
        this.port = port;
        this.allowedRoles = new Vector<MDSRole>();
        this.deniedRoles = new Vector<MDSRole>();
    }
    
    public MDSUrlPattern(int sequence, String name, String pattern, String port) {
        this.sequence = sequence;
        this.name = name;
        this.pattern = pattern;
        this.port = port;
        this.allowedRoles = new Vector<MDSRole>();
        this.deniedRoles = new Vector<MDSRole>();
    }
    
    public MDSUrlPattern(
        int sequence, 
        String name, 
        String pattern,
        String port,
        MDSRole[] allowedRoles,
        MDSRole[] deniedRoles)
    {
        this.sequence = sequence;
        this.name = name;
        this.pattern = pattern;
        this.port = port;
        this.allowedRoles = new Vector<MDSRole>();
        if(allowedRoles != null) {
            int nr = allowedRoles.length;
            for(int i=0; i<nr; i++) {
                this.allowedRoles.add(allowedRoles[i]);
            }
        }
        this.deniedRoles = new Vector<MDSRole>();
        if(deniedRoles != null) {
            int nr = deniedRoles.length;
            for(int i=0; i<nr; i++) {
                this.deniedRoles.add(deniedRoles[i]);
            }
        }
    }
    
    private String resolveEscapedHost(String url) {
        // check for http-proxy syntax (host\:port)
        if(!url.startsWith(DESTINATION + "=")) {
            int idx = url.indexOf("\\:");
            int asterick = url.indexOf('*');
            if(idx != -1 && (asterick == -1 || idx < asterick)) {
                String host = url.substring(0, idx);
                // parse off the backslashes
                host = this.removeChar(host, '\\');
                try {
                    host = java.net.InetAddress.getByName(host).getHostAddress();
                    return host.replaceAll("\\.","\\\\.") + url.substring(idx);
                } catch(Exception e) {
                }
            }
            // check for regular syntax (host:port)
            idx = url.indexOf(":");
            // After a failed escaped lookup, this test runs on the first plain colon; for
            // "a.com:80/x" the host a.com is replaced by its address with unescaped dots, and a
            // lookup failure here returns the pattern unchanged.
            if(idx != -1 && (asterick == -1 || idx < asterick)) {
                String host = url.substring(0, idx);
                try {
                    host = java.net.InetAddress.getByName(host).getHostAddress();
                    return host + url.substring(idx);
                } catch(Exception e) {
                    return url;
                }
            }
        }
        return url;
    }
    
    private String resolveHost(String host) {
        // skip destination specifications
        if(!host.startsWith(DESTINATION + "=")) {
            int idx = host.indexOf(':');
            if(idx == -1) {
                try {
                    return java.net.InetAddress.getByName(host).getHostAddress();
                } catch(Exception e) {
                    return host;
                }
            } else {
                String hostname = host.substring(0,idx);
                if(!this.ipAddressPattern.matcher(hostname).matches()) {
                    try {
                        hostname = java.net.InetAddress.getByName(hostname).getHostAddress();
                        host = hostname + host.substring(idx);
                    } catch(Exception e) {
                    }
                }
            }
        }
        return host;
    }
    
    /**
     * Deletes each occurrence by repeatedly finding and removing the first one, so "a\.b\.c"
     * becomes "a.b.c".
     */
    private String removeChar(String inText, char ch) {
        StringBuffer sb = new StringBuffer(inText);
        int idx;
        while((idx = sb.indexOf(Character.toString(ch))) != -1) {
            sb = sb.deleteCharAt(idx);
        }
        return sb.toString();
    }
    
    public int getSequence() {
        return this.sequence;
    }
    
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getPort() {
        return this.port;
    }
    
    public String getPattern() {
        return this.pattern;
    }
    
    public void addAllowedRole(MDSRole role) {
        this.allowedRoles.add(role);
    }
    
    public void addDeniedRole(MDSRole role) {
        this.deniedRoles.add(role);
    }
    
    public MDSRole[] getAllowedRoles() {
        return this.allowedRoles.toArray(new MDSRole[0]);
    }
    
    public MDSRole[] getDeniedRoles() {
        return this.deniedRoles.toArray(new MDSRole[0]);
    }
    
    /**
     * Tries, in order, the raw pattern on the raw destination, then the host-resolved pattern on
     * the host-resolved destination, then the host-resolved pattern on the raw destination, and
     * stops at the first match. Both patterns are compiled on every call, so an invalid pattern
     * throws PatternSyntaxException here. A null pattern matches nothing.
     */
    public boolean matches2(String destination) {
        if(this.pattern == null) {
            return false;
        }
        String p2 = this.resolveEscapedHost(this.pattern);
        Pattern p2_compiled = Pattern.compile(p2,Pattern.CASE_INSENSITIVE);
        Pattern pattern = Pattern.compile(this.pattern,Pattern.CASE_INSENSITIVE);
        if(pattern.matcher(destination).matches() || 
           p2_compiled.matcher(this.resolveHost(destination)).matches() || 
           p2_compiled.matcher(destination).matches()) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * Prints usage and exits with status 0 unless given exactly two arguments. Blank lines and
     * lines starting with '#' are skipped, and each other line becomes a pattern with no name or
     * port.
     */
    public static void main(String[] args) {
        if(args.length != 2) {
            System.out.println("usage: java MDSUrlPattern [pattern file] [host:port/path]");
            System.exit(0);
        } 
        try {
            BufferedReader in = new BufferedReader(new FileReader(args[0]));
            String line;
            while((line=in.readLine()) != null) {
                line = line.trim();
                if(line.length() != 0 && !line.startsWith("#")) {
                    MDSUrlPattern pattern = new MDSUrlPattern(null,line.trim(),null);
                    System.out.println(args[1] + 
                        (pattern.matches2(args[1]) ? "\tmatches\t\t" : "\tdoes not match\t") +
                        pattern.getPattern() );
                }
            }
            in.close();
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
