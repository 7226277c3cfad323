/*
 * Holds what ResourceCompiler reads: the header's keys in order of first appearance, a table of
 * values per locale, a table of faulty definitions per locale, and the lines of a resource
 * database. The compiler fills it through the package-private setters, and other code reads it
 * through the public getters. clearAll empties everything except the path and the list-errors
 * setting, so the same collection can be read into again.
 */
package net.rim.sdk.rc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * What the resource compiler read for a bundle: the header's package, settings and keys, and
 * for each locale the values (and the faulty definitions); for a resource database, its lines.
 */
public class ResourceCollection
{
    private String _path;
    private String _package = "";
    private String _originalLocale;
    private String _dndTemplateString;
    private boolean _listErrors;
    /**
     * _ids keeps the header order, and _items maps the same keys to their ResourceItem.
     */
    private Vector _ids = new Vector();
    private Hashtable _items = new Hashtable();
    /**
     * Maps a Locale to a Hashtable of key to value; _errors has the same shape.
     */
    private Hashtable _bundles = new Hashtable();
    private Hashtable _errors = new Hashtable();
    private Vector _dbLines = new Vector();

    public ResourceCollection(String path)
    {
        _path = path;
    }

    public String getPath()
    {
        return _path;
    }

    /**
     * Faulty definitions are kept (see getErrors) instead of failing the compile.
     */
    public void setListErrors()
    {
        _listErrors = true;
    }

    boolean getListErrors()
    {
        return _listErrors;
    }

    public void clearAll()
    {
        _package = "";
        _originalLocale = null;
        _dndTemplateString = null;
        _ids.removeAllElements();
        _items.clear();
        _bundles.clear();
        _errors.clear();
        _dbLines.removeAllElements();
    }

    /**
     * Header keys and database lines are left as they are.
     */
    public void clearBundle(Locale locale)
    {
        _bundles.remove(locale);
        _errors.remove(locale);
    }

    public String getPackage()
    {
        return _package;
    }

    void setPackage(String pack)
    {
        _package = pack;
    }

    public String getOriginalLocale()
    {
        return _originalLocale;
    }

    void setOriginalLocale(String locale)
    {
        _originalLocale = locale;
    }

    public String getDNDTemplateString()
    {
        return _dndTemplateString;
    }

    void setDNDTemplateString(String s)
    {
        _dndTemplateString = s;
    }

    void addItem(ResourceItem item)
    {
        // A repeated key replaces the item but keeps its first place in the order, because the id
        // is added only when put found no earlier entry.
        if (_items.put(item.getIdString(), item) == null)
            _ids.addElement(item.getIdString());
    }

    public Enumeration enumerateIds()
    {
        return _ids.elements();
    }

    public ResourceItem getResourceItem(String id)
    {
        return (ResourceItem) _items.get(id);
    }

    /**
     * The values of a locale, by key.
     */
    public Hashtable getBundle(Locale locale)
    {
        Hashtable bundle = (Hashtable) _bundles.get(locale);
        // Created on first request, so asking for a locale registers an empty bundle and the
        // result is never null.
        if (bundle == null)
        {
            bundle = new Hashtable();
            _bundles.put(locale, bundle);
        }
        return bundle;
    }

    /**
     * The faulty definitions of a locale, by key (null when there are none).
     */
    public Hashtable getErrors(Locale locale)
    {
        // Unlike getBundle, nothing is created here; callers must handle null.
        return (Hashtable) _errors.get(locale);
    }

    void addError(Locale locale, ResourceItemDefinition definition)
    {
        Hashtable errors = (Hashtable) _errors.get(locale);
        if (errors == null)
        {
            errors = new Hashtable();
            _errors.put(locale, errors);
        }
        // A second error for the same key replaces the first one.
        errors.put(definition.getIdString(), definition);
    }

    public Vector getDBLines()
    {
        // The live Vector: the compiler appends to it, and clearAll empties it.
        return _dbLines;
    }
}
