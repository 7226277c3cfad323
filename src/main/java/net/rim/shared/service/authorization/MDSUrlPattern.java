package net.rim.shared.service.authorization;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.utility.transport.ip.HostnameUtil;

/**
 * A URL pattern together with the roles which are allowed access to it.
 */
public class MDSUrlPattern {
    private static final String IP_REGEX = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";

    /**
     * -1 means no id has been assigned. Only the id-taking constructors and setId change it.
     */
    protected int _id = -1;
    protected String serviceName = null;
    protected String pattern = null;
    protected String desc = null;
    /**
     * Every constructor creates both role lists, so getRoles and getSecondaryRoles always return
     * an array, which may be empty.
     */
    protected Vector roles = null;
    protected Vector secondaryRoles = null;
    /**
     * resolveAddress and reverseLookup use this to skip DNS lookups for hosts already given as
     * addresses.
     */
    protected Pattern ipPattern = Pattern.compile(IP_REGEX);

    /**
     * Constructor
     */
    public MDSUrlPattern() {
        roles = new Vector();
        secondaryRoles = new Vector();
    }

    /**
     * Constructor
     * 
     * @param serviceName
     *            The service name to which the access controls will apply
     * @param pattern
     *            The Regular Expression for the pattern
     * @param desc
     *            The description for this pattern
     */
    public MDSUrlPattern(String serviceName, String pattern, String desc) {
        this.serviceName = serviceName;
        this.pattern = pattern;
        this.desc = desc;
        roles = new Vector();
        secondaryRoles = new Vector();
    }

    /**
     * Constructor
     * 
     * @param id
     *            The id of the pattern
     * @param serviceName
     *            The service name to which the access controls will apply
     * @param pattern
     *            The Regular Expression for the pattern
     * @param desc
     *            The description for this pattern
     */
    public MDSUrlPattern(int id, String serviceName, String pattern, String desc) {
        _id = id;
        this.serviceName = serviceName;
        this.pattern = pattern;
        this.desc = desc;
        roles = new Vector();
        secondaryRoles = new Vector();
    }

    /**
     * Constructor
     * 
     * @param id
     *            The id of the pattern
     * @param serviceName
     *            The service name to which the access controls will apply
     * @param pattern
     *            The Regular Expression for the pattern
     * @param desc
     *            The description for this pattern
     * @param roleArray
     *            The array of MDSRoles which are allowed access to the patterns
     * @param secondaryRoleArray
     *            The array of secondary MDSRoles
     */
    public MDSUrlPattern(int id, String serviceName, String pattern, String desc, MDSRole[] roleArray, MDSRole[] secondaryRoleArray) {
        _id = id;
        this.serviceName = serviceName;
        this.pattern = pattern;
        this.desc = desc;
        roles = new Vector();
        // A null array leaves the list empty; null elements inside a non-null array are added as
        // they are.
        if (roleArray != null) {
            for (int i = 0; i < roleArray.length; i++) {
                roles.add(roleArray[i]);
            }
        }
        secondaryRoles = new Vector();
        if (secondaryRoleArray != null) {
            for (int i = 0; i < secondaryRoleArray.length; i++) {
                secondaryRoles.add(secondaryRoleArray[i]);
            }
        }
    }

    /*
     * given a pattern with a hostname (not being a DESTINATION type URI), determines all possible ip addresses the host can be.
     */
    private String[] resolveHostVariants(String oldPattern) throws ServiceException2 {
        // DESTINATION= patterns are returned unchanged, with no DNS lookup.
        if (oldPattern.startsWith("DESTINATION=")) {
            return new String[] { oldPattern };
        }

        // if an escaped colon (`\:') appears before the wildcard, then maybe wildcard is part of port?
        int escColonIndex = oldPattern.indexOf("\\:");
        int wcIndex = oldPattern.indexOf('*');
        // An escaped colon counts as the host/port separator only when no '*' comes before it.
        // E.g. "mail\.example\.com\:80/.*" gives host "mail.example.com" once the backslashes are
        // removed.
        if (escColonIndex != -1 && (wcIndex == -1 || escColonIndex < wcIndex)) {
            // there is a port
            String host = oldPattern.substring(0, escColonIndex);
            host = removeChar(host, '\\');

            try {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                String[] newPatterns = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    newPatterns[i] = addresses[i].getHostAddress().replaceAll("\\.", "\\\\.") + oldPattern.substring(escColonIndex);
                }

                return newPatterns;
            } catch (Exception e) {
                // Any lookup failure, including an unknown host, becomes ServiceException2, and
                // match then returns false.
                throw new ServiceException2(e.getMessage());
            }
        }
        // if no escaped colon (`\:'), but a colon (`:'), then maybe wildcard is port?
        if (oldPattern.indexOf("\\.") != -1) // remove any backslashed dots...
        {
            // From here on, patterns from this branch and from the fallback below have plain dots,
            // which match any character.
            oldPattern = oldPattern.replaceAll(java.util.regex.Matcher.quoteReplacement("\\."), ".");
        }
        int colonIndex = oldPattern.indexOf(":");
        // Same host/port split for an unescaped colon; the address is inserted without escaping
        // its dots.
        if (colonIndex != -1 && (wcIndex == -1 || colonIndex < wcIndex)) {
            // there is a port
            String host = oldPattern.substring(0, colonIndex);
            try {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                String[] newPatterns = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    newPatterns[i] = addresses[i].getHostAddress() + oldPattern.substring(colonIndex);
                }

                return newPatterns;
            } catch (Exception e) {
                throw new ServiceException2(e.getMessage());
            }
        }
        return new String[] { oldPattern }; // for quick match attempt, regardless of backslashed dots...
    }

    /*
     * gets host name or ip addresses, and returns ip addresses. if the string doesn't begin with "DESTINATION="; otherwise, it simply returns
     * oldUrl
     */
    private String resolveAddress(String oldUrl) throws ServiceException2 {
        if (oldUrl.startsWith("DESTINATION=")) {
            return oldUrl;
        }

        // With no colon, the whole URL, including any path, is passed to the lookup.
        int colonIndex = oldUrl.indexOf(':');
        if (colonIndex == -1) {
            try {
                String address = InetAddress.getByName(oldUrl).getHostAddress();
                return address;
            } catch (Exception e) {
                throw new ServiceException2(e.getMessage());
            }
        } else {
            String host = oldUrl.substring(0, colonIndex);
            // A host already in dotted IPv4 form is returned as given, with no lookup.
            if (!ipPattern.matcher(host).matches()) {
                try {
                    String address = InetAddress.getByName(host).getHostAddress();
                    return address + oldUrl.substring(colonIndex);
                } catch (Exception e) {
                    throw new ServiceException2(e.getMessage());
                }
            }
            return oldUrl;
        }
    }

    /*
     * gets oldUrl (given by a user) and returns its reverse lookup if oldUrl isn't a DESTINATION type
     */
    private String reverseLookup(String oldUrl) throws ServiceException2 {
        try {
            if (oldUrl.startsWith("DESTINATION=")) {
                return oldUrl;
            }

            String rawHost = oldUrl;

            // strip the port, or the path if there is no port, to get the host
            int colonIndex = rawHost.indexOf(':');
            // A colon takes priority over a slash. "host:8080/a" and "host/a" both give "host".
            // colonIndex keeps the cut position, so the suffix is re-added below.
            if (colonIndex != -1) {
                rawHost = rawHost.substring(0, colonIndex);
            } else { // no port, may be a path ...
                colonIndex = rawHost.indexOf('/');
                if (colonIndex != -1) {
                    rawHost = rawHost.substring(0, colonIndex);
                }
            }

            boolean isIP = ipPattern.matcher(rawHost).matches();
            boolean isClean = false;
            if (!isIP) {
                isClean = rawHost.indexOf('.') == -1;
            }
            if (isIP || isClean) {
                // The forward lookup turns a short name into an address; getHostName on that
                // address then performs the reverse lookup.
                if (!isIP) {
                    rawHost = InetAddress.getByName(rawHost).getHostAddress();
                }

                InetAddress address = InetAddress.getByName(rawHost);
                return (colonIndex != -1) ? (address.getHostName() + oldUrl.substring(colonIndex)) : address.getHostName();
            } else {
                return oldUrl;
            }
        } catch (Exception e) {
            throw new ServiceException2(e.getMessage());
        }
    }

    /*
     * removes all occurrences of a character from a String by making a different object.
     */
    private String removeChar(String target, char targetChar) {
        // Removes every occurrence, not just the first; e.g. removeChar("a\\.b", '\\') gives
        // "a.b".
        StringBuilder sb = new StringBuilder(target);
        int index = -1;
        while ((index = sb.indexOf(Character.toString(targetChar))) != -1) {
            sb = sb.deleteCharAt(index);
        }

        return sb.toString();
    }

    /**
     * Gets the id of the pattern.
     * 
     * @return The id of the pattern.
     */
    public int getId() {
        return _id;
    }

    /**
     * Sets the id of the pattern.
     * 
     * @param id
     *            The id of the pattern.
     */
    public void setId(int id) {
        _id = id;
    }

    /**
     * Gets the name of the service for which the pattern applies.
     * 
     * @return The name of the service for which the pattern applies.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Gets the text description of this pattern.
     * 
     * @return The description of this pattern.
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Gets the regex pattern application to this pattern
     * 
     * @return The regex pattern applied to this pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Adds a MDSRole to this pattern
     * 
     * @param role
     *            The role to be added
     */
    public void addRole(MDSRole role) {
        roles.add(role);
    }

    /**
     * Adds a secondary role to this pattern
     * 
     * @param role
     *            The role to be added
     */
    public void addSecondaryRole(MDSRole role) {
        secondaryRoles.add(role);
    }

    /**
     * Gets an array of MDSRoles which are allowed access to the pattern.
     * 
     * @return An array of MDSRoles which are allowed access for this pattern.
     */
    public MDSRole[] getRoles() {
        // Returns a new array, so changing it does not alter this pattern's role list.
        return (MDSRole[]) roles.toArray(new MDSRole[0]);
    }

    /**
     * Gets an array of the secondary roles of this pattern.
     * 
     * @return An array of the secondary MDSRoles of this pattern.
     */
    public MDSRole[] getSecondaryRoles() {
        return (MDSRole[]) secondaryRoles.toArray(new MDSRole[0]);
    }

    /**
     * Determines whether the pattern is a match for the URL
     * 
     * @param requestUrl
     *            The url to be filtered against the pattern
     * @return true if the pattern has a regex match for the URL; otherwise false
     */
    public boolean match(String requestUrl) {
        // A null pattern never matches. Order of attempts: the pattern as written, then each
        // resolved variant against the URL and its resolved form, then the pattern against the
        // reverse lookup.
        boolean ret = false;
        if (pattern == null) {
            return ret;
        }

        // try the pattern as given, then against the resolved addresses, then against the reverse lookup of the URL
        try {
            String dUrl = HostnameUtil.normalizeUrl(requestUrl);

            // compile a case-insensitive pattern for every address the pattern's host resolves to
            String[] outsidePatterns = resolveHostVariants(pattern);
            Pattern[] compiledOutsidePatterns = new Pattern[outsidePatterns.length];
            for (int i = 0; i < outsidePatterns.length; i++) {
                // Case-insensitive so host names match regardless of letter case.
                compiledOutsidePatterns[i] = Pattern.compile(outsidePatterns[i], Pattern.CASE_INSENSITIVE);
            }

            Pattern compiledOriginalPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

            // first check the host as the user gave it, without any lookup
            Matcher match = compiledOriginalPattern.matcher(dUrl);
            if (match.matches()) {
                return true;
            }

            for (int i = 0; i < compiledOutsidePatterns.length; i++) {
                if (compiledOutsidePatterns[i].matcher(dUrl).matches()) {
                    return true;
                }
                // The URL is resolved again for every variant, one DNS lookup per iteration.
                if (compiledOutsidePatterns[i].matcher(resolveAddress(dUrl)).matches()) {
                    return true;
                }
            }

            String reversedUrl = reverseLookup(dUrl); // if we can...
            // An unchanged reverse lookup means nothing new to try, so the result stays false.
            if (reversedUrl.equals(dUrl)) {
                return ret;
            } else if (compiledOriginalPattern.matcher(reversedUrl).matches()) {
                return true;
            }
        } catch (ServiceException2 e) {
            // a host could not be resolved, so the pattern is treated as not matching
            SharedLogger.log(LogService.LEVEL_DEBUG, "Due to a DNS resolution issue, Access control rules will apply to URL " + requestUrl
                    + " regardless of patterns matching");
        }
        return ret;
    }

    /**
     * Checks every pattern of a file against a URL.
     * 
     * @param args
     *            the pattern file and the URL
     */
    public static void main(String[] args) {
        // Exactly two arguments are required; otherwise the usage is printed and the program exits
        // with status 0.
        if (args.length != 2) {
            System.out.println("usage: java MDSUrlPattern [pattern file] [host:port/path]");
            System.exit(0);
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(args[0]));

            String nextLine = null;
            while ((nextLine = reader.readLine()) != null) {
                nextLine = nextLine.trim();
                // Blank lines and lines starting with '#' are skipped.
                if (nextLine.length() != 0 && !nextLine.startsWith("#")) {
                    // Service name and description stay null because only the pattern is used for
                    // matching.
                    MDSUrlPattern urlPattern = new MDSUrlPattern(null, nextLine.trim(), null);

                    if (urlPattern.match(args[1])) {
                        System.out.println(args[1] + "\tmatches\t\t" + urlPattern.getPattern());
                    } else {
                        System.out.println(args[1] + "\tdoes not match\t" + urlPattern.getPattern());
                    }
                }
            }

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
