package net.rim.web.autoproxy;

import java.io.IOException;
import java.net.MalformedURLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.log.HttpLog;
import net.rim.shared.SharedLogger;

// AutoProxy contains JNI bindings for Win32 Autoproxy functions.  It requires autoproxy.dll
public class AutoProxy {

        /**
         * nativeLoaded is set once during class loading. initialized becomes true only after
         * native initialize succeeds. configUrl holds the last URL handed to setConfigURL.
         */
        private static boolean nativeLoaded = false;
        private static boolean initialized = false;
        private static String configUrl = null;
        
	// Error codes returned by the autoproxy code
	public static final int ERROR_AUTODETECTION_FAILED = -1;
	public static final int ERROR_BAD_AUTO_PROXY_SCRIPT = -2;
	public static final int ERROR_INCORRECT_HANDLE_TYPE = -3;
	public static final int ERROR_INVALID_URL = -4;
	public static final int ERROR_LOGIN_FAILURE = -5;
	public static final int ERROR_UNABLE_TO_DOWNLOAD_SCRIPT = -6;
	public static final int ERROR_UNRECOGNIZED_SCHEME = -7;

	/**
	 *
	 * Initialize the helper dll library
	 */
	static {
		// Same search order as the other native loaders: library path, then user.dir/../../bin,
		// then user.dir/bin.
		try {
			System.loadLibrary("autoproxy");
			nativeLoaded = true;
		}
		catch (UnsatisfiedLinkError e) {
			nativeLoaded = false;
		}
		
		if( !nativeLoaded ) {
			try {
				String dir = System.getProperty("user.dir") + "/../../bin";
				System.load(dir + "/autoproxy.dll");
				nativeLoaded = true;
			} catch( UnsatisfiedLinkError ule ) {
				nativeLoaded = false;
			}
		}
		
		if( !nativeLoaded ) {
			try {
				String dir = System.getProperty("user.dir") + "/bin";
				System.load(dir + "/autoproxy.dll");
				nativeLoaded = true;
			} catch( UnsatisfiedLinkError ule ) {
				nativeLoaded = false;
			}
		}

	} 
	
	public static boolean isLibraryLoaded() {
		return nativeLoaded;
	}
	
	/*
	 * initialize the internal structures in the native library
	 */
	private static void ensureInitialized() throws UnsupportedOperationException {
		// Both a missing library and a failed native initialize throw
		// UnsupportedOperationException. In either case initialized stays false, so the next call
		// tries again.
		if( !nativeLoaded )
			throw new UnsupportedOperationException();

     if (!initialized) {
         RimPublicProperties props = RimPublicProperties.getInstance();
         // Defaults to 0 when the property is absent. The value is passed to native code
         // unchanged.
         int pacCacheTime = props.getIntProperty("application.handler.http.proxyAutoConfig.ScriptCacheTime", 0);
         if (!initialize(pacCacheTime)) {
             throw new UnsupportedOperationException();
         }
         
         initialized = true;
     }

	} // ensureInitialized
	

	/*
	 * Call before starting to tell the internal representation of the script
	 * where to find the script.
	 */
	public static void setPacUrl(String cfgUrl) throws UnsupportedOperationException {

     if (!initialized) {
			ensureInitialized();
		}

     // An empty URL is treated the same as null.
     if( cfgUrl != null ) {
         if( cfgUrl.length() == 0 )
            cfgUrl = null;
     }
         
     // The native call is skipped only when both the new and the stored URL are non-null and
     // equal. A null on either side always triggers the call. For example, "a" then "a" is
     // skipped, but null then null is sent twice.
     boolean setUrl = false;
     if( cfgUrl != null && configUrl != null ) {
          if( !cfgUrl.equals( configUrl )) {
               setUrl = true;
               configUrl = cfgUrl;
          }
     } else {
          setUrl = true;
          configUrl = cfgUrl;
     }
         
     if( setUrl ) {
          SharedLogger.log( 4, SharedLogger.getResource( "PAC_FILE_USING" ) + " " + cfgUrl );
          setConfigURL(cfgUrl);
     }
	}

	/*
	 * Passes a url, and returns the appropriate proxy server to use (or
	 * exceptions).
	 *
	 * To find the most efficient route, multiple proxies are selected (by
	 * semicolon) and the ordering denotes preference order. So, a host could
	 * return PROXY foo.example; PROXY baz.example; DIRECT as an indication
	 * that it should try proxy foo.example first, then baz.example, and then
	 * direct. If the reply was DIRECT; PROXY fiz.example then it would try
	 * direct first, then fiz.example as a last resort.
	 */

	public static synchronized String findProxyForUrl(String url) throws IOException {
		if (!initialized) {
			ensureInitialized();
		}

		StringBuffer proxyStrBuf = new StringBuffer();
		// Native code appends the proxy list to proxyStrBuf and returns 0 or one of the negative
		// error codes.
		final int error = getProxyForUrl( url, proxyStrBuf );
		
		String errorStringSfx = " " + HttpLog.getResource( "FOR") + " " + url;
		final String proxyString = proxyStrBuf.toString();

		switch (error) {
		// Covers codes not listed below. The raw code is appended to the message.
		default:
                        HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_AUTOPROXY" ) + errorStringSfx );
			throw new IOException(ApplicationLogger.getResource("ERROR_AUTOPROXY") + Integer.toString(error));
		case 0:
                        HttpLog.log( 4, HttpLog.getResource( "PAC_RETURNS" ) + " " + ((proxyString.length() != 0) ? proxyString : "DIRECT") + errorStringSfx );
			// An empty result means DIRECT and is returned as null, so callers must treat null as
			// a direct connection.
			return (proxyString.length() != 0) ? proxyString : null;
		case ERROR_AUTODETECTION_FAILED:
			HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_AUTODETECTION_FAILED" ) + errorStringSfx );
			throw new IOException(ApplicationLogger.getResource( "ERROR_AUTODETECTION_FAILED" ));
		case ERROR_BAD_AUTO_PROXY_SCRIPT:
			HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_BAD_AUTO_PROXY_SCRIPT" ) + errorStringSfx );
			throw new IOException(ApplicationLogger.getResource( "ERROR_BAD_AUTO_PROXY_SCRIPT" ));
		case ERROR_INCORRECT_HANDLE_TYPE:
			HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_INCORRECT_HANDLE_TYPE" ) + errorStringSfx );
			throw new IOException(ApplicationLogger.getResource( "ERROR_INCORRECT_HANDLE_TYPE" ));
		case ERROR_INVALID_URL:
			HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_INVALID_URL" ) + errorStringSfx );
			// Invalid URLs and unknown schemes throw MalformedURLException, an IOException
			// subtype, so callers can tell them apart from script or network failures.
			throw new MalformedURLException(ApplicationLogger.getResource( "ERROR_INVALID_URL" ) + url);
		case ERROR_LOGIN_FAILURE:
			HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_LOGIN_FAILURE" ) + errorStringSfx );
			throw new IOException(ApplicationLogger.getResource( "ERROR_LOGIN_FAILURE" ));
		case ERROR_UNABLE_TO_DOWNLOAD_SCRIPT:
			HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_UNABLE_TO_DOWNLOAD_SCRIPT" ) + errorStringSfx );
			throw new IOException(ApplicationLogger.getResource( "ERROR_UNABLE_TO_DOWNLOAD_SCRIPT" ));
		case ERROR_UNRECOGNIZED_SCHEME:
			HttpLog.log(2, HttpLog.getResource( "PAC_RETURNS" ) + " " + HttpLog.getResource( "ERROR_UNRECOGNIZED_SCHEME" ) + errorStringSfx );
			throw new MalformedURLException(ApplicationLogger.getResource( "ERROR_UNRECOGNIZED_SCHEME" ) + url);
		}
	}

	/*
	 * JNI methods
	 */
	private synchronized static native boolean initialize(int pacCacheTime);

	/**
	 * The synchronized static natives share the class lock with findProxyForUrl. getProxyForUrl is
	 * called here only from inside that synchronized method.
	 */
	private synchronized static native void setConfigURL(String cfgUrl);

	private native static int getProxyForUrl(String url, StringBuffer res);

} // class
