/*
 * Assembles a URL-matching regular expression from optional scheme, host, port, path and query
 * fragments, each already a regex. A null fragment becomes a wildcard or is left out, depending on
 * which neighbours are present. With validate set, each fragment is compiled on its own first, and
 * a syntax error is rethrown as GeneralURLRegExprException.
 */
package net.rim.ippp.admin;

import net.rim.shared.service.admin.GeneralURLRegExprException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UrlPatternBuilder {

    public static final String buildUrlRegex(String scheme, String host, String port, String path, String query,
            boolean validate) throws GeneralURLRegExprException {
        StringBuffer ssb = new StringBuffer();
        try {
            // _scheme ://_host :port/_path ?_query
            // case-insensitive scheme and host
            if ((scheme != null) || (host != null)) {
                ssb.append("(?i:");
            }

            if (scheme != null) {
                if (validate) {
                    Pattern.compile(scheme); // syntax check
                }
                ssb.append(scheme);
            } else {
                ssb.append(".*");
            }

            if (host != null) {
                if (validate) {
                    Pattern.compile(host); // syntax check
                }
                ssb.append("://" + host);
            } else if (scheme != null) {
                ssb.append("://" + ".*");
            }

            // Only the scheme and host sit inside the case-insensitive group; the port, path and
            // query stay case-sensitive.
            if ((scheme != null) || (host != null)) {
                ssb.append(")");
            }

            if (port != null) {
                if (validate) {
                    Pattern.compile(port); // syntax check
                }
                ssb.append(":" + port);
            } else if ((host != null)) {
                ssb.append("(:\\d+)?");
            }

            if (path != null) {
                if (validate) {
                    Pattern.compile(path); // syntax check
                }
                ssb.append("/" + path);
            } else if ((port != null) || (host != null)) {
                ssb.append("(/.*)?");
            }

            if (query != null) {
                if (validate) {
                    Pattern.compile(query); // syntax check
                }
                ssb.append("\\?" + query + "(#.*)?");
            } else if (path != null) {
                ssb.append("(\\?.*)?");
            }
        } catch (PatternSyntaxException pex) {
            throw new GeneralURLRegExprException(pex);
        }
        return ssb.toString();
    }
}
