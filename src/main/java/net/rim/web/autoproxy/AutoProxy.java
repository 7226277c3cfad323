package net.rim.web.autoproxy;

import java.io.IOException;
import java.net.MalformedURLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class AutoProxy
{
    private static boolean _libLoaded = false;
    private static boolean _initialized = false;
    private static String autoConfigURL = null;
    /**
     * Error returned when WPAD auto-detection failed.
     */
    public static final int ERROR_AUTODETECTION_FAILED = -1;
    /**
     * Error returned when the Proxy Auto Configuration script is invalid.
     */
    public static final int ERROR_BAD_AUTO_PROXY_SCRIPT = -2;
    /**
     * Error returned when an incorrect handle type was used.
     */
    public static final int ERROR_INCORRECT_HANDLE_TYPE = -3;
    /**
     * Error returned when the URL is invalid.
     */
    public static final int ERROR_INVALID_URL = -4;
    /**
     * Error returned when the upstream proxy server rejects login credentials.
     */
    public static final int ERROR_LOGIN_FAILURE = -5;
    /**
     * Error returned when it fails download the PAC script.
     */
    public static final int ERROR_UNABLE_TO_DOWNLOAD_SCRIPT = -6;
    /**
     * Error returned when the scheme is not recognized by the URL parser.
     */
    public static final int ERROR_UNRECOGNIZED_SCHEME = -7;

    /**
     * Tries three locations in order: the JVM library path, then user.dir/../../bin, then
     * user.dir/bin. Only UnsatisfiedLinkError is caught, so the class still loads when every
     * attempt fails, and enabled() reports false.
     */
    static
    {
        // try the library path
        try
        {
            // loadLibrary maps the bare name to the platform's file name. The fallbacks below load
            // a fixed autoproxy.dll file.
            System.loadLibrary("autoproxy"); //$NON-NLS-1$
            _libLoaded = true;
        }
        catch (final UnsatisfiedLinkError e)
        {
            _libLoaded = false;
        }

        if (!_libLoaded)
        {
            // try load the dll from the user.dir/../../bin directory
            try
            {
                final String path = System.getProperty("user.dir") + "/../../bin"; //$NON-NLS-1$ //$NON-NLS-2$
                System.load(path + "/autoproxy.dll"); //$NON-NLS-1$
                _libLoaded = true;
            }
            catch (final UnsatisfiedLinkError e)
            {
                _libLoaded = false;
            }
        }

        if (!_libLoaded)
        {
            // try load the dll from the user.dir/bin directory
            try
            {
                final String path = System.getProperty("user.dir") + "/bin"; //$NON-NLS-1$ //$NON-NLS-2$
                System.load(path + "/autoproxy.dll"); //$NON-NLS-1$
                _libLoaded = true;
            }
            catch (final UnsatisfiedLinkError e)
            {
                _libLoaded = false;
            }
        }
    }

    /**
     * Return if the library was loaded or not
     * 
     * @return boolean libload
     */
    public static boolean enabled()
    {
        return _libLoaded;
    }

    /**
     * Initialize method.
     */
    private static void init()
    {
        // Without the native library, every entry point throws UnsupportedOperationException, so
        // callers check enabled() first.
        if (!_libLoaded)
        {
            throw new UnsupportedOperationException();
        }

        if (!_initialized)
        {
            // Cache time comes from the property, defaulting to 0, and is passed to the native
            // side unchanged. If initialize fails, _initialized stays false, so the next call
            // retries.
            if (!initialize(RimPublicProperties.getInstance().getIntProperty("application.handler.http.proxyAutoConfig.ScriptCacheTime", 0))) { //$NON-NLS-1$
                throw new UnsupportedOperationException();
            }

            _initialized = true;
        }
    }

    /**
     * This method sets the Auto Config URL of the PAC script. An empty value is treated as null.
     * 
     * @param configURL
     *            The new value to use for the autoConfigURL string.
     */
    public static void setAutoConfigURL(final String configURL)
    {
        if (!_initialized)
        {
            init();
        }

        String normalizedURL = configURL;

        // Don't call the native function if the values are identical
        boolean changed = false;

        // Empty is normalized to null so that "" and null count as the same setting below.
        if (normalizedURL != null && normalizedURL.length() == 0)
        {
            normalizedURL = null;
        }

        // Equality is tested only when both values are non-null. A null on either side always
        // counts as a change and is pushed to the native side again.
        if (normalizedURL != null && AutoProxy.autoConfigURL != null)
        {
            if (!normalizedURL.equals(AutoProxy.autoConfigURL))
            {
                changed = true;
                AutoProxy.autoConfigURL = normalizedURL;
            }
        }
        else
        {
            changed = true;
            AutoProxy.autoConfigURL = normalizedURL;
        }

        if (changed)
        {
            // Logs the literal "null" when the URL is cleared.
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAC_FILE_USING") + " " + normalizedURL); //$NON-NLS-1$  //$NON-NLS-2$
            setConfigURL(normalizedURL);
        }
    }

    /**
     * Evaluates the proxy configuration for the URL argument. Translates the error numeric returned by the native
     * call into an exception.
     * 
     * @return The returned proxy as a string, or null for a direct connection.
     */
    public synchronized static String findProxy(final String url) throws IOException
    {
        if (!_initialized)
        {
            init();
        }

        final StringBuffer buffer = new StringBuffer();
        // The native call fills the buffer and returns 0 or a negative error code from the
        // constants above.
        final int error = getProxyForUrl(url, buffer);
        final String pcbReturn = buffer.toString();

        final String srcFor = " " + HttpLog.getResource("FOR") + " " + url; //$NON-NLS-1$  //$NON-NLS-2$

        switch (error)
        {
            case 0:
                HttpLog.log(LogService.LEVEL_DEBUG, HttpLog.getResource("PAC_RETURNS") + " " + (pcbReturn.length() != 0 ? pcbReturn : "DIRECT") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                // An empty result with code 0 means a direct connection and is returned as null.
                return (pcbReturn.length() != 0 ? pcbReturn : null);
            case ERROR_BAD_AUTO_PROXY_SCRIPT:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_BAD_AUTO_PROXY_SCRIPT") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
                throw new IOException(ApplicationLogger.getResource("ERROR_BAD_AUTO_PROXY_SCRIPT")); //$NON-NLS-1$
            case ERROR_INCORRECT_HANDLE_TYPE:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_INCORRECT_HANDLE_TYPE") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                throw new IOException(ApplicationLogger.getResource("ERROR_INCORRECT_HANDLE_TYPE")); //$NON-NLS-1$
            case ERROR_AUTODETECTION_FAILED:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_AUTODETECTION_FAILED") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                throw new IOException(ApplicationLogger.getResource("ERROR_AUTODETECTION_FAILED")); //$NON-NLS-1$
            case ERROR_UNABLE_TO_DOWNLOAD_SCRIPT:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_UNABLE_TO_DOWNLOAD_SCRIPT") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                throw new IOException(ApplicationLogger.getResource("ERROR_UNABLE_TO_DOWNLOAD_SCRIPT")); //$NON-NLS-1$
            case ERROR_LOGIN_FAILURE:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_LOGIN_FAILURE") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                throw new IOException(ApplicationLogger.getResource("ERROR_LOGIN_FAILURE")); //$NON-NLS-1$
            case ERROR_INVALID_URL:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_INVALID_URL") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                // URL and scheme errors become MalformedURLException, an IOException subclass, so
                // callers can tell bad input from PAC failures.
                throw new MalformedURLException(ApplicationLogger.getResource("ERROR_INVALID_URL") + url); //$NON-NLS-1$
            case ERROR_UNRECOGNIZED_SCHEME:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_UNRECOGNIZED_SCHEME") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                throw new MalformedURLException(ApplicationLogger.getResource("ERROR_UNRECOGNIZED_SCHEME") + url); //$NON-NLS-1$
            default:
                HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("PAC_RETURNS") + " " + HttpLog.getResource("ERROR_AUTOPROXY") + srcFor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                // Unknown codes append the numeric value to the message.
                throw new IOException(ApplicationLogger.getResource("ERROR_AUTOPROXY") + Integer.toString(error)); //$NON-NLS-1$
        }
    }

    /**
     * Initializes the native proxy auto configuration.
     * 
     * @return true if success, false if error
     * @param pacScriptFileCacheTimeout
     *            The numeric representing the cache timeout
     */
    private synchronized static native boolean initialize(int pacScriptFileCacheTimeout);

    /**
     * Sets the Auto Config URL of the PAC script in the native code.
     */
    private synchronized static native void setConfigURL(String autoConfigURL);

    /**
     * Writes the proxy for the URL into the buffer and returns 0 or an error code.
     */
    private native static int getProxyForUrl(String url, StringBuffer buffer);
}
