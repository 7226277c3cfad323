package net.rim.ippp.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import net.rim.application.logging.ApplicationLogger;

/**
 * Represents a proxy entry. A proxy entry can have
 * a single or compound specification.
 * 
 */
public class ProxyEntry implements Comparable, Serializable {
    /**
     * A spec is one or more <host>:<port> entries joined by ';', for example "a:80;b:8080".
     */
    public static final String ENTRY_SEPARATOR = ";";
    public static final String HOST_PORT_SEPARATOR = ":";
    private String hostSpec;
    private net.rim.ippp.mds.server.proxy.selector.ProxyEntry[] parsedHosts;

    public ProxyEntry(String hostSpec) {
        this.hostSpec = hostSpec;
    }

    public net.rim.ippp.mds.server.proxy.selector.ProxyEntry[] getHosts() throws ConfigurationException2 {
        // The result is cached only on success. An invalid spec is parsed again, and throws again,
        // on every call.
        if (parsedHosts == null) {
            parsedHosts = parseHosts(hostSpec);
        }
        return parsedHosts;
    }

    public String getSpec() {
        return hostSpec;
    }

    private net.rim.ippp.mds.server.proxy.selector.ProxyEntry[] parseHosts(String spec) throws ConfigurationException2 {
        // Source attribute not specified
        if (spec == null || spec.length() == 0) {
            // A null or empty spec yields exactly one NONE entry, never an empty array.
            return new net.rim.ippp.mds.server.proxy.selector.ProxyEntry[] { net.rim.ippp.mds.server.proxy.selector.ProxyEntry.NONE };
        }

        ArrayList hosts = new ArrayList();

        // Separators come back as tokens. Since consecutive non-separator text forms one token,
        // hosts and ';' alternate, and the first token is always checked as a host. For example,
        // "a:1;b:2" gives a:1, ;, b:2. A trailing ';' is accepted and a leading one is rejected.
        StringTokenizer tokenizer = new StringTokenizer(spec, ENTRY_SEPARATOR, true);
        boolean lastWasDelimiter = true;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            lastWasDelimiter = !lastWasDelimiter;

            // Tokens alternate between host entries and delimiters; after the
            // toggle, false marks a token that has to be a valid host.
            if (!lastWasDelimiter) {
                // A delimiter where a host belongs means the host string
                // contained ";;" (i.e. ';' with no host specification)
                // which is invalid.
                if (token.equalsIgnoreCase(ENTRY_SEPARATOR)) {
                    throw new ConfigurationException2(ApplicationLogger.getResource("PROXY_EMPTY"));
                }

                // Valid tokens should be in the form <host>:<port>. Verify.
                StringTokenizer hostTokenizer = new StringTokenizer(token, HOST_PORT_SEPARATOR);

                // Exactly one ':' with text on both sides. StringTokenizer drops empty parts, so
                // "host", "host:", ":80" and "h:1:2" all fail.
                if (hostTokenizer.countTokens() != 2) {
                    throw new ConfigurationException2(ApplicationLogger.getResource("INVALID_PROXY_HOST_PORT_FORM")
                        + " " + token);
                }

                // Get host name
                String hostName = hostTokenizer.nextToken();

                // Get host port
                String portStr = hostTokenizer.nextToken();

                // Check if it's a valid integer
                int port;
                try {
                    port = Integer.parseInt(portStr);
                } catch (NumberFormatException e) {
                    throw new ConfigurationException2(ApplicationLogger.getResource("INVALID_PORT") + " " + portStr);
                }

                // At this point in this method, this can only be a <host>:<port> specification
                // everything else is treated invalid.
                hosts.add(new net.rim.ippp.mds.server.proxy.selector.ProxyEntry(hostName, port, null, null));
            }
        }

        return (net.rim.ippp.mds.server.proxy.selector.ProxyEntry[]) hosts.toArray(new net.rim.ippp.mds.server.proxy.selector.ProxyEntry[hosts.size()]);
    }

    /**
     * Compares proxy entries for ordering.
     */
    public int compareTo(Object o) {
        if (o == this) {
            return 0;
        } else if (!(o instanceof ProxyEntry)) {
            // We can only compare against other host entries
            return -1;
        }

        ProxyEntry compareEntry = (ProxyEntry) o;

        // Sort according to source just like the array elements
        int result = 0;

        // A null spec sorts after any non-null spec. Two null specs compare equal.
        if (hostSpec == null) {
            result = (compareEntry.getSpec() == null) ? 0 : 1;
        } else if (compareEntry.getSpec() == null) {
            result = -1;
        } else {
            result = hostSpec.compareTo(compareEntry.getSpec());
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ProxyEntry)) {
            return false;
        }

        return sameSpec((ProxyEntry) o);
    }

    @Override
    public int hashCode() {
        // Null and empty specs hash alike, matching sameSpec.
        return (hostSpec == null) ? 0 : hostSpec.hashCode();
    }

    public boolean sameSpec(ProxyEntry entry) {
        // Null and empty specs count as the same spec.
        if (hostSpec == null || hostSpec.length() == 0) {
            return (entry.hostSpec == null || entry.hostSpec.length() == 0);
        }

        return hostSpec.equals(entry.hostSpec);
    }

    @Override
    public String toString() {
        if (parsedHosts == null) {
            try {
                getHosts();
            } catch (ConfigurationException2 e) {
                // Omit exceptions for invalid specs. Just print the spec
                return hostSpec;
            }
        }

        // Parsing either throws or yields at least one entry, so index 0 always exists here.
        switch (parsedHosts[0].getType()) {
        case 1:
            // Type 1 marks an entry that is excluded from the proxy
            return ApplicationLogger.getResource("EXCLUDE_FROM_PROXY");
        }

        // Not a special case.. return the host spec.
        return hostSpec;

    }
}
