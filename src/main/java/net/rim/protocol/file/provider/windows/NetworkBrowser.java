/*
 * Loads the NetUtil32 native library once, when the class initialises, and lists network resources
 * through a native call that reports each item it finds to a NetworkBrowserResult callback. The
 * static initialiser sets the shared load flag, and enabled() exposes it. Each listing checks that
 * flag first, so a failed load shows up as an IllegalStateException rather than a link error at
 * the native call.
 */
package net.rim.protocol.file.provider.windows;

public class NetworkBrowser {
    private static final String LIBRARY_NAME = "NetUtil32";

    /**
     * Written only by the static initialiser and read by enabled().
     */
    private static boolean _libLoaded = false;

    // Try the library path first, then the bin folders relative to the working directory
    static {
        try {
            System.loadLibrary(LIBRARY_NAME);
            _libLoaded = true;
        } catch (UnsatisfiedLinkError ule) {
            _libLoaded = false;
        }
        if (!_libLoaded) {
            try {
                // The second attempt looks in a bin folder two levels above the working directory.
                // It builds the full .dll file name because System.load takes a file path, not a
                // library name.
                String userDir = System.getProperty("user.dir") + "/../../bin";
                System.load(userDir + "/" + LIBRARY_NAME + ".dll");
                _libLoaded = true;
            } catch (UnsatisfiedLinkError ule) {
                _libLoaded = false;
            }
        }
        if (!_libLoaded) {
            try {
                // The last attempt looks in a bin folder directly under the working directory. If
                // this also fails, the flag stays false.
                String userDir = System.getProperty("user.dir") + "/bin";
                System.load(userDir + "/" + LIBRARY_NAME + ".dll");
                _libLoaded = true;
            } catch (UnsatisfiedLinkError ule) {
                _libLoaded = false;
            }
        }
    }

    public static boolean enabled() {
        return _libLoaded;
    }

    public void listResources(final String uri, final NetworkBrowserResult nbResult) {
        // With no depth given, -1 is passed on to the native call unchanged.
        listResources(uri, nbResult, -1);
    }

    public void listResources(final String uri, final NetworkBrowserResult nbResult, final int depth) {
        // Must run before the native call, which cannot be bound if the library never loaded.
        this.ensureLoaded();
        this.nativeListNetworkResources(uri, depth, nbResult);
    }

    private native void nativeListNetworkResources(final String uri, final int depth, final NetworkBrowserResult nbResult);

    private void ensureLoaded() {
        if (NetworkBrowser.enabled() == false) {
            throw new IllegalStateException("Failed to load native library");
        }
    }
}
