/*
 * Wraps a slash-separated path string and derives its name, parent and extension by searching that
 * string; subclasses supply createPath so parents come back as their own type, along with the
 * native form and locality. Equality and ordering compare only the stored string, so instances of
 * different subclasses with the same string are equal.
 */
package net.rim.protocol.file;

/**
 * Network path/access class.
 */
public abstract class NetworkPath implements Comparable {
    public static final char SEPARATOR = '/';
    private static final char EXTENSION_SEPARATOR = '.';

    private final String _path;

    /**
     * Provides the final element of a path.
     * <br>
     * For example, for "/download/abcd.sh" this returns "abcd.sh"
     *
     * @return Name of the file.
     */
    public String getName() {
        String name;
        // Example: "/a/b.txt" gives "b.txt", a name with no separator is returned whole, and "/"
        // gives an empty name.
        int lastSeparator = _path.lastIndexOf(SEPARATOR);
        if (lastSeparator != -1) {
            name = _path.substring(lastSeparator + 1);
        } else {
            name = _path;
        }
        return name;
    }

    /**
     * Gets the parent of this path.
     *
     * @return A new NetworkPath which is the parent of the provided path, or null if one doesn't exist.
     */
    public NetworkPath getParent() {
        if (_path.length() == 0) {
            return null;
        }
        int separatorPosn = _path.lastIndexOf(SEPARATOR);
        // The root is the single leading slash. Example: "/a/b" gives "/a", "/a" gives "/", and
        // "/" gives null.
        int rootLength = 1;
        if (separatorPosn < rootLength) {
            if (rootLength > 0 && _path.length() > rootLength) {
                return createPath(_path.substring(0, rootLength));
            } else {
                return null;
            }
        } else {
            return createPath(_path.substring(0, separatorPosn));
        }
    }

    /**
     * Gets the path.
     *
     * @return The path.
     */
    public String getAbsolutePath() {
        return _path;
    }

    /**
     * Gets the extension of a path.
     *
     * @return the file's extension.
     */
    public String getExtension() {
        if (_path.length() == 0) {
            return null;
        }
        // Example: "/d/file.tar.gz" yields "gz", and a path with no dot yields null.
        int extSeparatorPosn = _path.lastIndexOf(EXTENSION_SEPARATOR);
        if (extSeparatorPosn == -1) {
            return null;
        }
        return _path.substring(extSeparatorPosn + 1);
    }

    /**
     * Two paths are equal if their absolute paths are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NetworkPath)) {
            return false;
        }
        return _path.equals(((NetworkPath)o).getAbsolutePath());
    }

    /**
     * Create a new path instance (given a String). To be implemented by derived classes.
     *
     * @param path  Clean path String.
     * @return New NetworkPath object.
     */
    protected abstract NetworkPath createPath(String path);

    /**
     * Constructs a path given a string.
     *
     * @param path The path and name of the file.
     */
    protected NetworkPath(String path) {
        if (path == null) {
            throw new InvalidPathException(null, "Path cannot be null");
        }
        // Strips one trailing slash. Example: "/dir/" becomes "/dir", while "/" stays as it is
        // because the length must exceed 1.
        if(path.length() > 1 && path.charAt(path.length() - 1) == '/') {
            path = path.substring(0, path.length() - 1);
        }
        _path = path;
    }

    /**
     * This returns the path in native format.
     *
     * @return Native-path string.
     */
    public abstract String getNativeAbsolutePath();

    /**
     * To check if this is a local path.
     *
     * @return {@code true} if this path is local, {@code false} othervise.
     */
    public abstract boolean isLocal();

    /**
     * Ordering is plain String ordering of the stored paths, matching equals.
     */
    public int compareTo( NetworkPath path ) {
        return _path.compareTo( path.getAbsolutePath() );
    }
    
    @Override
    public int compareTo(Object o) {
        // A non-path argument fails the cast with ClassCastException.
        return compareTo((NetworkPath) o);
    }
}
