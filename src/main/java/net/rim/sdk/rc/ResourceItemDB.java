/*
 * Adds to a definition the locale and bundle name of a resource database line; the compiler always
 * builds it with a null error.
 */
package net.rim.sdk.rc;

import java.util.Locale;

/**
 * A resource of a resource database (.rdb): a value, with the bundle and locale it belongs to.
 */
public class ResourceItemDB extends ResourceItemDefinition
{
    private Locale _locale;
    private String _bundle;

    public ResourceItemDB(String id, Object data, long version, String comment, String error, Locale locale, String bundle)
    {
        super(id, data, version, comment, error);
        _locale = locale;
        _bundle = bundle;
    }

    public Locale getLocale()
    {
        return _locale;
    }

    public String getBundle()
    {
        return _bundle;
    }
}
