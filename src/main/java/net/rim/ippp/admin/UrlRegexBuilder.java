/*
 * Assembles a URL-matching regular expression from optional scheme, authority, port, path and
 * query fragments, filling each missing piece with a wildcard that fits the pieces around it.
 */
package net.rim.ippp.admin;

import net.rim.shared.service.admin.GeneralURLRegExprException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UrlRegexBuilder
{

    public UrlRegexBuilder()
    {
    }

    public static final String buildUrlRegex(String schemeRegex, String authorityRegex, String portRegex, String pathRegex, String queryRegex, 
            boolean validate) throws GeneralURLRegExprException
    {
        StringBuffer regex;
        regex = new StringBuffer();
        try
        {
            if(schemeRegex != null || authorityRegex != null)
                // paren grouping for case insensitive matching/ignore case
                regex.append("(?i:");
            if(schemeRegex != null)
            {
                if(validate)
                    Pattern.compile(schemeRegex);
                regex.append(schemeRegex);
            }
            else
            {
                regex.append(".*");
            }
            if(authorityRegex != null)
            {
                if(validate)
                    Pattern.compile(authorityRegex);
                regex.append("://" + authorityRegex);
            }
            else
            if(schemeRegex != null)
                regex.append("://.*");
            if(schemeRegex != null || authorityRegex != null)
                // add ending paren for grouping for case insensitive matching/ignore case
                regex.append(")");
            // A missing port becomes an optional ":digits" only when an authority was given.
            if(portRegex != null)
            {
                if(validate)
                    Pattern.compile(portRegex);
                regex.append(":" + portRegex);
            }
            else
            if(authorityRegex != null)
                regex.append("(:\\d+)?");
            if(pathRegex != null)
            {
                if(validate)
                    Pattern.compile(pathRegex);
                regex.append("/" + pathRegex);
            }
            else
            if(portRegex != null || authorityRegex != null)
                regex.append("(/.*)?");
            if(queryRegex != null)
            {
                if(validate)
                    Pattern.compile(queryRegex);
                // A query may be followed by an optional "#" fragment.
                regex.append("\\?" + queryRegex + "(#.*)?");
            }
            else
            if(pathRegex != null)
                regex.append("(\\?.*)?");
        }
        catch(PatternSyntaxException pse)
        {
            throw new GeneralURLRegExprException(pse);
        }
        return regex.toString();
    }
}
