/*
 * Pairs a labelled URL regex with a ProxyEntry handler, compiles the regex lazily, and defines
 * ordering, equality and hashing over the label, the regex and the handler. The constructor makes
 * the part of the regex before its first "(:" case-insensitive, unless the regex already starts
 * with "(?i:". equals and hashCode both judge the handler by its spec, so equal patterns hash
 * alike.
 */
package net.rim.ippp.admin;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UrlPattern implements Comparable
{

    public UrlPattern(String label, String regex, ProxyEntry handler)
    {
        compiled = null;
        this.label = label;
        int i = regex.indexOf("(:");
        if(!regex.startsWith("(?i:") && i != -1)
        {
            StringBuffer tmp = new StringBuffer(regex);
            // The closing paren goes in before the prefix so that i still marks the original "(:"
            // position. Inserting "(?i:" first would shift that position by four.
            tmp.insert(i, ')');
            tmp.insert(0, "(?i:");
            this.regex = tmp.toString();
        }
        else
        {
            this.regex = regex;
        }
        this.handler = handler;
    }

    public String getLabel()
    {
        return label;
    }

    public String getRegex()
    {
        return regex;
    }

    public ProxyEntry getHandler()
    {
        return handler;
    }

    /**
     * Compiled once and cached. Invalid syntax returns null and is retried on each call.
     */
    public Pattern getPattern()
    {
        if(compiled == null)
            try
            {
                compiled = Pattern.compile(regex);
            }
            catch(PatternSyntaxException pse) { }
        return compiled;
    }

    /**
     * Orders by label, then regex, then the handler's spec against the other pattern's spec. A null label
     * or regex skips that step.
     */
    public int compareTo(Object o)
    {
        UrlPattern that = (UrlPattern)o;
        if(label != null)
        {
            int tmp = label.compareTo(that.getLabel());
            if(tmp != 0)
                return tmp;
        }
        if(regex != null)
        {
            int tmp = regex.compareTo(that.getRegex());
            if(tmp != 0)
                return tmp;
        }
        return handler.compareTo(that.getHandler());
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof UrlPattern))
            return false;
        UrlPattern that = (UrlPattern)o;
        boolean flag = label == null ? that.getLabel() == null : label.equals(that.getLabel());
        flag = flag && (regex == null ? that.getRegex() == null : regex.equals(that.getRegex()));
        // Handlers are matched with sameSpec rather than equals, which keeps this method
        // consistent with hashCode's use of getSpec.
        flag = flag && (handler == null ? that.getHandler() == null : handler.sameSpec(that.getHandler()));
        return flag;
    }

    @Override
    public String toString()
    {
        StringBuffer tmp = new StringBuffer();
        if(label != null)
            tmp.append(label);
        tmp.append(",");
        if(regex != null)
            tmp.append(regex);
        tmp.append(",");
        tmp.append(handler.toString());
        return tmp.toString();
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + (label == null ? 0 : label.hashCode());
        result = 37 * result + (regex == null ? 0 : regex.hashCode());
        // The handler contributes through its spec, so equal specs hash alike.
        result = 37 * result + (handler.getSpec() != null ? handler.getSpec().hashCode() : 0);
        return result;
    }

    private String label;
    private String regex;
    private ProxyEntry handler;
    private Pattern compiled;
}
