/*
 * Filters file names with a glob in which only '*' is special, optionally turning hidden files
 * away. The glob is converted to a regular expression and compiled once in setFilter, and matches2
 * tests whole names against it.
 */
package net.rim.protocol.file.provider;

import java.util.regex.Pattern;

import net.rim.shared.service.admin.SimplifiedRE;

public class GlobFilter {

    public GlobFilter(boolean showHidden) {
        this(null, showHidden);
    }

    public GlobFilter(String pattern, boolean showHidden) {
        setFilter(pattern);
        this.showHidden = showHidden;
    }

    void setFilter(String pattern) {
        if(pattern == null) {
            _pattern = null;
        } else {
            _pattern = Pattern.compile(globToRegex(pattern));
        }
    }

    void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public boolean matches2(String name, boolean isHidden) {
        if(_pattern == null) {
            return true;
        }

        // When showHidden is false, hidden names are refused before the pattern is tried.
        if(!showHidden && isHidden) {
            return false;
        }

        // matches() needs the whole name to match: "a*" becomes "a.*", which accepts "abc" but not
        // "xabc".
        return _pattern.matcher(name).matches();
    }

    // Turns '*' into ".*" and escapes the other regex metacharacters
    private String globToRegex(String pattern) {
        int n = pattern.length();
        // Presized with room for some escapes; the builder grows if more are needed.
        StringBuilder re = new StringBuilder((int) (1.3 * pattern.length()));

        for(int i = 0; i < n; i++) {
            char c = pattern.charAt(i);
            if(c == WILDCARD) {
                re.append(WILDCARD_REGEX);
            } else if(SimplifiedRE.isMetaChar(c)) {
                re.append('\\').append(c);
            } else {
                re.append(c);
            }
        }

        return re.toString();
    }

    private Pattern _pattern;
    private boolean showHidden;
    private final char WILDCARD = '*';
    private final String WILDCARD_REGEX = ".*";

}
