package net.rim.web.server.servlets.tags;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.TagSupport;

public class AlternatorTag extends TagSupport {
    private String name = null;
    private String valueList = null;

    public AlternatorTag() {
    }

    /**
     * Construct the Alternator and place it into the page context. The name of the
     * Alternator is the name specified in the tag.
     *
     * @return SKIP_BODY, since body content isn't necessary
     */
    public int doEndTag() {
        // Splits on commas only and does not return the delimiters. Empty tokens are dropped, so
        // "a,,b" gives two values. Spaces around a value are kept.
        StringTokenizer tokens = new StringTokenizer(valueList, ",", false);
        ArrayList accumulator = new ArrayList();

        while (tokens.hasMoreTokens()) {
            accumulator.add(tokens.nextToken());
        }

        Alternator alternator = new Alternator();
        // An empty or comma-only list gives an empty array, and getValue on it throws.
        alternator.setValues(accumulator.toArray());
        // Page scope, under the tag's name, replacing any earlier attribute of that name.
        pageContext.setAttribute(name, alternator);
        
        return SKIP_BODY;
    }

    /**
     * Frees AlternatorTag's references
     */
    public void release() {
        name = null;
        valueList = null;
    }

    public void setName(String newName) {
        name = newName;
    }

    public String getName() {
        return name;
    }

    public void setValueList(String newList) {
        valueList = newList;
    }

    public String getValueList() {
        return valueList;
    }
}
