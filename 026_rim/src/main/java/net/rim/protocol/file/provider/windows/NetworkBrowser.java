package net.rim.protocol.file.provider.windows;

/**
 * Provides access to Windows API's for navigating netbios network resources.
 */
public class NetworkBrowser
{
    /**
     * Base name without extension. loadLibrary maps it to NetUtil32.dll on Windows, while the two
     * fallbacks below add ".dll" themselves.
     */
    private static final String libraryName = "NetUtil32";
    private static boolean _libLoaded;

    static{
        // Three places are tried in order: the library path, then user.dir/../../bin, then
        // user.dir/bin. Only UnsatisfiedLinkError is caught, and the first success ends the
        // search.
        try{
            System.loadLibrary(libraryName);
            _libLoaded = true;
        }catch (UnsatisfiedLinkError e){
            _libLoaded = false;
        }
        
        if(!_libLoaded){
            try{
                // For example, user.dir "C:\svc\run" gives "C:\svc\run/../../bin/NetUtil32.dll".
                String dir = System.getProperty("user.dir") + "/../../bin";
                System.load(dir + "/" + libraryName + ".dll");
                _libLoaded = true;
            }catch (UnsatisfiedLinkError e){
                _libLoaded = false;
            }
        }

        if(!_libLoaded){
            try{
                String dir = System.getProperty("user.dir") + "/bin";
                System.load(dir + "/" + libraryName + ".dll");
                _libLoaded = true;
            }catch (UnsatisfiedLinkError e){
                _libLoaded = false;
            }
        }     
    }

    /**
     * Returns whether the native library could be loaded.
     */
    public static boolean enabled()
    {
        return _libLoaded;
    }

    /**
     * Lists the network resources under <code>resourcePath</code>.
     */
    public void listResources(String resourcePath, NetworkBrowserResult result)
    {
        listResources( resourcePath, result, -1 );
    }

    /**
     * Lists the network resources under <code>resourcePath</code>.
     * @param level depth handed to the native listing, -1 by default
     */
    public void listResources(String resourcePath, NetworkBrowserResult result,
                              int level)
    {
        // Throws IllegalStateException when no load attempt succeeded, before the native call is
        // reached.
        ensureLoaded();
        nativeListNetworkResources( resourcePath, level, result );
    }
    
    /**
     * Implemented in NetUtil32. Calling it while the library is not loaded raises
     * UnsatisfiedLinkError.
     */
    private native void nativeListNetworkResources(String path, int depth,
                                                   NetworkBrowserResult result);
    
    
    private void ensureLoaded()
    {
        if(!enabled())
            throw new IllegalStateException( "Failed to load native library" );
    }
}
