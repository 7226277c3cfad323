package net.rim.protocol.file.provider.windows;

/**
 * Lists network resources through a native Win32 library.
 */

public class NetworkBrowser
{
    
    /**
     * The primary load looks this name up on the JVM library path; the fallbacks below load the
     * same-named file by absolute path.
     */
    private static final String LIB_NAME = "NetUtil32";

    private static boolean _libLoaded;

    static {
        // Each later attempt runs only if every earlier one failed, so _libLoaded ends true as
        // soon as one succeeds and stays fixed for the life of the class.
        try {
            System.loadLibrary(LIB_NAME);
            _libLoaded = true;
        } catch (final UnsatisfiedLinkError ex) {
            _libLoaded = false;
        }

        // The fallback paths are built from user.dir, so whether they are found depends on the
        // working directory when the class is first used.
        if (!_libLoaded) {
            // Try in bin two levels above the working directory.
            try {
                final StringBuffer buf = new StringBuffer();
                buf.append(System.getProperty("user.dir")).append("/../../bin");
                System.load(buf.append("/").append(LIB_NAME).append(".dll").toString());
                _libLoaded = true;
            } catch (final UnsatisfiedLinkError ex) {
                _libLoaded = false;
            }
        }

        if (!_libLoaded) {
            // Last try in bin.            
            try {
                final StringBuffer buf = new StringBuffer();
                buf.append(System.getProperty("user.dir")).append("/bin");
                System.load(buf.append("/").append(LIB_NAME).append(".dll").toString());
                _libLoaded = true;
            } catch (final UnsatisfiedLinkError ex) {
                _libLoaded = false;
            }
        }
    }

    /**
     * Query whether the native library is loaded.
     *
     * @return true if the native library is loaded.
     */

    public static boolean enabled()
    {
        // When this is false, every listResources call throws IllegalStateException.
        return _libLoaded;
    }

    /**
     * Query network resources beginning with the specified name (server).
     *
     * @param serverName
     *            the name of the server
     * @param listener
     *            the resources listener
     */

    public void listResources(final String serverName, final NetworkResourceListener listener)
    {
        // -1 requests unlimited recursion depth.
        listResources(serverName, listener, -1);
    }

    /**
     * Query network resources beginning with the specified name (server).
     *
     * @param serverName
     *            the name of the server
     * @param listener
     *            the resources listener
     * @param recursionLevel
     *            the maximum depth of the recursion. -1 = unlimited.
     */

    public void listResources(final String serverName,
            final NetworkResourceListener listener, final int recursionLevel)
    {
        // Checked on every call so a failed load surfaces as IllegalStateException instead of an
        // UnsatisfiedLinkError from the native method.
        ensureLoaded();
        nativeListNetworkResources(serverName, recursionLevel, listener);
    }

    /**
     * List the specified network resource.
     *
     * @param path
     *            the network resource to list
     * @param recursionLevel
     *            the maximum depth of the recursion. -1 = unlimited.
     * @param listener
     *            the resources listener
     */

    private native void nativeListNetworkResources(String path, int recursionLevel, NetworkResourceListener listener);

    /**
     * Ensure that the library is loaded.
     *
     * @throws IllegalStateException
     *             if the native library is not loaded
     */
    private void ensureLoaded() throws IllegalStateException
    {
        if (!enabled()) {
            throw new IllegalStateException("Failed to load native library");
        }
    }
    
}
