/*
 * Keeps two forms of a Windows path: the relative form with forward slashes, held by NetworkPath,
 * and a native form with backslashes, used for java.io.File. fromPath converts in either
 * direction, and the static UNC helpers test for a \\server path and pull the server name out of
 * it.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkPath;

class WindowsPath extends NetworkPath {
    public static final char extensionSeparator = '.';

    public static final char separatorChar = '\\';

    private final static String separator = String.valueOf(separatorChar);

    private final static String uncPrefix = separator + separator;

    static boolean isUncServer(String path) {
        // True for a UNC path naming only a server, with at most one trailing backslash: \\host
        // and \\host\ match but \\host\share does not, because the backward search starts before
        // the last character.
        return path.startsWith(uncPrefix) && (path.lastIndexOf((int) separatorChar, path.length() - 2) == 1);
    }

    static String extractServerName(String inputPath) {
        // The server name follows the first double backslash anywhere in the string and runs to
        // the next backslash or to the end, so \\host\share gives host.
        int index = inputPath.indexOf(uncPrefix);
        if (index < 0) {
            throw new IllegalArgumentException("Invalid URI [" + inputPath + ']');
        }
        int start = index + uncPrefix.length();
        int end = inputPath.indexOf(separator, start);
        String result;
        if (end < 0) {
            result = inputPath.substring(start);
        } else {
            result = inputPath.substring(start, end);
        }
        return result;
    }

    static WindowsPath fromPath(String path, boolean isNative) {
        String relativePath;
        String nativePath;
        if (isNative) {
            nativePath = path;
            if (nativePath.startsWith(uncPrefix)) {
                // One of the two leading backslashes is dropped, so \\host\share becomes
                // /host/share.
                relativePath = nativePath.substring(1).replace(separatorChar, '/');
            } else {
                relativePath = nativePath.replace(separatorChar, '/');
            }
        } else {
            relativePath = path;
            if (path.length() > 0 && path.charAt(0) == '/') {
                // A leading slash gains an extra backslash, so /host/share becomes \\host\share;
                // other paths only swap separators.
                nativePath = separatorChar + path.replace('/', separatorChar);
            } else {
                nativePath = path.replace('/', separatorChar);
            }
        }
        return new WindowsPath(relativePath, nativePath);
    }

    private final String nativePath;

    @Override
    public String getNativeAbsolutePath() {
        return this.nativePath;
    }

    @Override
    public boolean isLocal() {
        // A path without the UNC prefix, or whose server name contains ':', is treated as local.
        if (this.nativePath.indexOf(uncPrefix) == -1 || this.getServer().indexOf(':') != -1) {
            return true;
        }

        // Of the UNC paths only the root "\\" counts as local.
        return this.nativePath.trim().equals(uncPrefix);
    }

    @Override
    protected NetworkPath createPath(String relativePath) {
        // Derived paths arrive in relative form, so they are converted back to native form here.
        return fromPath(relativePath, false);
    }

    boolean isServer() {
        return WindowsPath.isUncServer(this.nativePath);
    }

    String getServer() {
        return WindowsPath.extractServerName(this.nativePath);
    }

    private WindowsPath(String relativePath, String nativePath) {
        super(relativePath);
        this.nativePath = nativePath;
    }
}
