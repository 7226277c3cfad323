/*
 * Represents one line of a resource database file: a resource line that also records the bundle
 * and locale it came from. Its escaped source form is the inherited line prefixed with
 * "locale#bundle#", and a copy is kept in _cachedLine whenever updateCachedLine runs. Lines sort
 * and compare equal by their key followed by the hexadecimal version. Each constructor adds one to
 * a static instance counter and finalize subtracts one, so the counter tracks instances not yet
 * collected.
 */
package net.rim.ide;

import java.util.Locale;

/**
 * A line from a rdb file.
 * Implements Comparable so that lists of these lines can be sorted.
 */
class RdbLine extends ResourceLine implements Cloneable, Comparable {
    private IDE _ide;

    private ResourceDB _rdb;

    private String _bundleName;

    private Locale _locale;

    /**
     * Lazily built display form of _locale; setLocale clears it and rebuilds it at once.
     */
    private String _localeString;

    /**
     * Hex text of the version, cleared and rebuilt by setVersion.
     */
    private String _versionString;

    /**
     * Snapshot of getEscapedSourceLine taken by updateCachedLine; the setters here do not refresh
     * it, so callers must call updateCachedLine after changing bundle, locale or text.
     */
    private String _cachedLine;

    // Counts the live instances of this class
    private static ObjectCounter _objectCounter = new ObjectCounter("RdbLine");

    // Override finalize to track instances reclaimed by the gc
    public void finalize() throws Throwable {
        _objectCounter.count(-1);
        super.finalize();
    }

    public RdbLine(IDE ide, ResourceDB rdb, String key, Object value) {
        super(ide, rdb, key, value);
        _objectCounter.count(1);
        _ide = ide;
        _rdb = rdb;
        setLine(key, value);

        // setLine must run first, because getEscapedSourceLine returns null while the key is
        // unset.
        updateCachedLine();
    }

    RdbLine(IDE ide, ResourceDB rdb) {
        super(ide, rdb);
        _objectCounter.count(1);
        _ide = ide;
        _rdb = rdb;
        // No key is set yet, so the cached line starts as null.
        updateCachedLine();
    }

    RdbLine(IDE ide, ResourceDB rdb, ResourceLine rLine) {
        super(ide, rdb);
        _objectCounter.count(1);
        _ide = ide;
        _rdb = rdb;
        setLine(rLine.getKey(), rLine.getValue());
        setId(rLine.getId());
        setError(rLine.getError());
        setVersion(rLine.getVersion());
        setComment(rLine.getComment(true), true);
        ResourceFile rFile = rLine.getFile();
        // Bundle and locale are only copied when the source line belongs to a file; otherwise they
        // stay null.
        if (rFile != null) {
            rFile.getFile().lastModified();
            Locale locale = rFile.getLocale();
            String bundleName = rFile.getFileName();
            setBundle(bundleName);
            setLocale(locale);
        }
        updateCachedLine();
    }

    void updateCachedLine() {
        _cachedLine = getEscapedSourceLine();
    }

    //Gets the bundle to which this line corresponds
    public String getBundle() {
        return _bundleName;
    }

    //Gets the bundle to which this line corresponds
    public String getBundleString() {
        return getBundle();
    }

    public void setBundle(String bundleName) {
        if (bundleName == null) {
            return;
        }
        // Strips the extension so the bundle is stored as a base name, e.g. "Menu.rrc" becomes
        // "Menu"; a null name is ignored and the previous bundle is kept.
        if (bundleName.endsWith(".rrc")) {
            bundleName = bundleName.substring(0,bundleName.length() - 4);
        }
        _bundleName = bundleName;
    }

    public String getVersionString() {
        if (_versionString == null) {
            // Base 16, so version 255 yields "ff".
            _versionString = Long.toString(getVersion(),16);
        }
        return _versionString;
    }

    public void setVersion(long l) {
        super.setVersion(l);
        _versionString = null;
        getVersionString();
    }

    protected Object clone() {
        return super.clone();
    }

    public Locale getLocale() {
        return _locale;
    }
    public String getLocaleString() {
        if (_localeString == null) {
            _localeString = ResourceFile.getLocaleString(_ide,getLocale());
            // The root locale's display name is stored as "", so root lines get an empty locale
            // prefix such as "#Menu#...".
            if (_localeString == null ||
                _localeString.equals(_ide.getResource("ResourceEditorContentsTabRoot"))) {
                _localeString = "";
            }
        }
        return _localeString;
    }
    public void setLocale(Locale locale) {
        _locale = locale;
        _localeString = null;
        getLocaleString();
    }

    void clear() {
        super.clear();
    }

    // the getEscapedSourceLine needs to be overwritten in order to store the bundle and the qualifier
    String getEscapedSourceLine() {
        // Lines with no key have no source form.
        if (getKey() == null) {
            return null;
        }

        String line = super.getEscapedSourceLine();
        if (line == null) {
            line = "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(getLocaleString());
        sb.append("#");
        sb.append(getBundleString());
        sb.append("#");
        sb.append(line);
        return sb.toString();
    }

    public String toString() {
        // Key plus hex version, e.g. key "TITLE" at version 10 gives "TITLEa"; compareTo and
        // equals both work on this text.
        return getKey()+getVersionString();
    }

    int getIndex() {
        // Linear search of the owning database's lines; indexOf matches by equals, so it finds the
        // first line with the same key and version, or returns -1.
        return _rdb.getLines().indexOf(this);
    }

    void setFile(ResourceDB file) {
        // Keeps the local database reference in step with the superclass so getIndex searches the
        // new owner.
        _rdb = file;
        super.setFile(file);
    }

    /**
     * Orders lines lexicographically by their toString text; any argument that is not an RdbLine
     * makes this line sort first.
     */
    public int compareTo(Object o) {
        if (o instanceof RdbLine) {
            if (o == null) {
                return -1;
            }
            String thisKey = this.toString();
            String thatKey = ((ResourceLine)o).toString();
            if (thisKey == null) {
                return -1;
            }
            if (thatKey == null) {
                return 1;
            }
            return (thisKey.compareTo(thatKey));
        } else {
            return -1;
        }
    }
    public boolean equals(Object o) {
        if (o != null && o instanceof RdbLine) {
            RdbLine oLine = (RdbLine)o;
            return this.toString().equals(oLine.toString());
        }
        return false;
    }
}
