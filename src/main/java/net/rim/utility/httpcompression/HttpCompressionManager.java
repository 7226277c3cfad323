/*
 * Keeps the compression settings for HTTP traffic to devices: a table that maps a device OS
 * version to a compression version, and a cache of codebooks keyed by that version. The
 * constructor fetches the mapping table once, schedules a nightly refresh on a timer thread, and
 * loads the bundled 1.0 codebook from the classpath. Other codebooks are fetched on first request
 * through a transcoder that turns the remote XML into properties text. If the fetch fails, the
 * cached copy is used instead. The refresh thread and callers share the mapping arrays through a
 * lock. Codebook loads are serialised by a second lock.
 */
package net.rim.utility.httpcompression;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.iplayer.connection.handler.device.http.TranscoderHandler;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.SimplifiedRE;
import net.rim.utility.LRUMap;
import net.rim.utility.xml.EntityCache;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.xml.sax.SAXException;

public class HttpCompressionManager
{
	/**
	 * The major version sits in the high nibble and the minor in the low nibble, so 0x10 means
	 * version 1.0 and its cache key is "1.0".
	 */
	public static final int DEFAULT_COMPRESSION_VERSION = 0x10;
	public static final int CODEBOOK_CACHE_MAX_SIZE = 10;
	
	private static final String DEFAULT_CODEBOOK_FILENAME = "www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml";
	private static final String TRANSFORMED_CODEBOOK_CONTENT_TYPE = "text/plain";

	/**
	 * The "major.minor" key is inserted between this prefix and the postfix, so version 0x23 is
	 * fetched from the codebook_2.3.xml address.
	 */
	private static final String CODEBOOK_URL_PREFIX = "http://mds.example/go/mobile/mds/http/codebook_";
	private static final String CODEBOOK_URL_POSTFIX = ".xml";
	private static final String CODEBOOK_XSL_URL = "http://mds.example/go/mobile/mds/http/codebook2prop.xsl";
	private static final String COMPRESSION_MAP_URL = "http://mds.example/go/mobile/mds/http/mappings.xml";
	private static final String TRANSFORMED_COMPRESSION_MAP_CONTENT_TYPE = "text/plain";
	private static final String COMPRESSION_MAP_XSL_URL = "http://mds.example/go/mobile/mds/http/mappings2prop.xsl";
	private static final String XML_TRANSCODER_NAME = "vnd.rim.xml";
	
	/**
	 * Built when the class is first initialised, so the first mapping fetch and the default
	 * codebook load happen then, on the calling thread.
	 */
	private static HttpCompressionManager Singleton = new HttpCompressionManager();

	/**
	 * Cache keyed by "major.minor" strings, sized with CODEBOOK_CACHE_MAX_SIZE.
	 */
	private Map _codebooks;
	
	/**
	 * Parallel arrays: the pattern at index i selects the version at index i. The pair is always
	 * replaced together under _compressionMapLock.
	 */
	private Pattern[] _compressionPatterns;
	private int[] _compressionVersions;
	private final Object _compressionMapLock = new Object();
	private Timer _compressionMapUpdater;
	
	/**
	 * 86,400,000 ms, the repeat period of the nightly refresh.
	 */
	private static final long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;
	
	/**
	 * Serialises remote codebook loads, so two threads that miss the cache for the same key do not
	 * both fetch it.
	 */
	private final Object _loadLock = new Object();

	public HttpCompressionManager()
	{
		// Create the codebook cache
		_codebooks = new LRUMap(CODEBOOK_CACHE_MAX_SIZE);
		
		// Init codebook mappings with empty arrays. This will ensure that any calls to
		// mapDeviceOSToCompressionVersion will be valid prior to initial construction completion.
		_compressionPatterns = new Pattern[0];
		_compressionVersions = new int[0];
		// A non-daemon timer thread keeps the JVM alive until stop() cancels it.
		_compressionMapUpdater = new Timer(false);
		CodebookUpdater codebookUpdater = new CodebookUpdater();
		// Update the codebook mappings
		codebookUpdater.run();
		// Schedule an update to run every day at midnight
		Calendar midnightToday = Calendar.getInstance();
		// Clearing hour, minute, second and millisecond and then adding one day gives the next
		// local midnight. The first scheduled run is never immediate, because the mappings were
		// just fetched synchronously.
		midnightToday.set(Calendar.HOUR_OF_DAY, midnightToday.getActualMinimum(Calendar.HOUR_OF_DAY));
        midnightToday.set(Calendar.MINUTE, midnightToday.getActualMinimum(Calendar.MINUTE));
        midnightToday.set(Calendar.SECOND, midnightToday.getActualMinimum(Calendar.SECOND));
        midnightToday.set(Calendar.MILLISECOND, midnightToday.getActualMinimum(Calendar.MILLISECOND));
        midnightToday.add(Calendar.DAY_OF_YEAR, 1);
        Date midnightTomorrow = midnightToday.getTime();
		_compressionMapUpdater.schedule(codebookUpdater, midnightTomorrow, MILLIS_IN_A_DAY);

		// Init default codebook 1.0
		initDefaultCodebook();
	}

	public static HttpCompressionManager getInstance()
	{
		return Singleton;
	}
	
	public void stop()
	{
		// Cancelling the timer discards the daily refresh. The mappings and codebooks already
		// loaded stay usable.
		_compressionMapUpdater.cancel();
	}
	
	public int mapDeviceOSToCompressionVersion(int majorVersion, int minorVersion, int servicePackVersion)
	{		
		Pattern[] compressionPatterns;
		int[] compressionVersions;
		// Both array references are read under the lock so they come from the same update and have
		// the same length. The loop then runs without holding the lock.
		synchronized(_compressionMapLock)
		{
			compressionPatterns = _compressionPatterns;
			compressionVersions = _compressionVersions;
		}

		// The OS version is matched as text, for example (4, 5, 0) becomes "4.5.0". Patterns use
		// matches(), so a pattern must cover the whole string.
		String deviceOs = "" + majorVersion + "." + minorVersion + "." + servicePackVersion;
		int numMappings = compressionPatterns.length;
		for (int i=0; i<numMappings; ++i)
		{
			Pattern p = compressionPatterns[i];
			if (p.matcher(deviceOs).matches())
				return compressionVersions[i];
		}

		// Reached when no pattern matches, including before any mapping table has loaded, when the
		// arrays are empty.
		return DEFAULT_COMPRESSION_VERSION;
	}

	public Codebook getDefaultCodebook()
	{
		return getCodebook(DEFAULT_COMPRESSION_VERSION);
	}
	
	public Codebook getCodebook(int compressionVersion)
	{
		// The version is split by nibble: 0x23 gives key "2.3". A minor value above 15 cannot be
		// represented, because each part holds only four bits.
		String key = (compressionVersion >> 4) + "." + (compressionVersion & 0x0F);
		Codebook codebook = (Codebook)_codebooks.get(key);
		if (codebook == null) {
			codebook = loadCodebook(compressionVersion);
		}
		
		return codebook;
	}
	
	private Codebook loadCodebook(int compressionVersion)
	{
		String key = (compressionVersion >> 4) + "." + (compressionVersion & 0x0F);
		synchronized(_loadLock) {			
			// Check to see if another thread loaded the codebook after retrieval of a null codebook from the cache
			// in getCodebook.
			Codebook codebook = (Codebook)_codebooks.get(key);
			// Second cache check inside the lock. A thread that waited here finds the codebook
			// that another thread has just stored.
			if (codebook == null) {
				codebook = new Codebook(compressionVersion);
				
				try {
					String strurl = CODEBOOK_URL_PREFIX + key + CODEBOOK_URL_POSTFIX;
					URL url = new URL(strurl);
					TranscoderHandler handler = new TranscoderHandler("HTTPCOMPRESSION", true);
		            handler.initialize();
					HttpRequest request = new HttpRequest();
					request.setHeader(new HttpHeader("x-rim-xsl-url", CODEBOOK_XSL_URL));
					request.setHeader(new HttpHeader("Content-Transcoder", XML_TRANSCODER_NAME));
		            HttpResponse response = handler.start(url, TRANSFORMED_CODEBOOK_CONTENT_TYPE, request);
					byte[] content = null;
		            
		            //Check status. 200 means get content OK
					if (response.getStatusAsInt() != 200)
				    {
						//Log the error and fall back to the cached entity
				    	SharedLogger.log(5, SharedLogger.getResource("RESOURCE_NOT_FOUND") + " " + url.toExternalForm()
	                                              + ": " + " - " + response.getStatusPhrase());
				    	
						// On a non-200 status, the last cached copy of the same URL is used
						// instead.
						EntityCache entityCache = EntityCache.getInstance();		    	
			            content = entityCache.getEntityAsByteArray(null, url.toString());
			            // Returns null when there is neither a live copy nor a cached one.
			            if (content == null)
			                return null;
				    }
				    else
				    {
				    	content = response.getContent();
				    }			
			            
					ByteArrayInputStream byteis = new ByteArrayInputStream(content);
					
					Properties props = new Properties();
					props.load(byteis);
					
					codebook.parse(props);
					// Only a codebook that parsed successfully is cached. Every failure path
					// returns null and caches nothing, so the next request tries the load again.
					_codebooks.put(key, codebook);
					return codebook;
				}
				catch (IOException e)
				{
					// IO and parse errors are logged, and null is returned to the caller.
					SharedLogger.log(5, SharedLogger.getResource("RESOURCE_NOT_FOUND") + " : " + e.getMessage());
	                return null;
				}
				catch (SAXException e)
				{
					SharedLogger.log(5, SharedLogger.getResource("RESOURCE_NOT_FOUND") + " : " + e.getMessage());
	                return null;
				}
			}
			else
			{
				return codebook;
			}
		}
	}
	
	private void initDefaultCodebook()
	{
		try
		{
			Codebook codebook = new Codebook(DEFAULT_COMPRESSION_VERSION);
			InputStream is = getClass().getClassLoader().getResourceAsStream(DEFAULT_CODEBOOK_FILENAME);
			if (is != null)
			{
				codebook.parse(is);
				// Matches the key that getCodebook derives from DEFAULT_COMPRESSION_VERSION, so
				// the bundled codebook is found without a network fetch.
				String key = 1 + "." + 0;
				_codebooks.put(key, codebook);
			}
			else
			{
				// Without the bundled resource, version 1.0 falls back to a remote load on its
				// first request.
				SharedLogger.log(4, SharedLogger.getResource("DEFAULT_HTTP_CODEBOOK_NOT_FOUND"));
			}
		}
		catch (IOException e)
		{
			SharedLogger.log(4, SharedLogger.getResource("DEFAULT_HTTP_CODEBOOK_NOT_FOUND") + ": " + e.getMessage());
		}
		catch (SAXException e)
		{
			SharedLogger.log(4, SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT") + " "
					+ e.getMessage());
		}
	}

	/**
	 * Refresh task for the mapping table, run once from the constructor and then daily by the
	 * timer. It builds the new arrays locally and publishes them only after every entry has
	 * parsed.
	 */
	class CodebookUpdater extends TimerTask implements CodebookConstants
	{
		// Last modified time of the mappings that were applied; newer mappings replace the current ones.
		private long _compressionMapLastModified = 0L;

		@Override
		public void run()
		{
			try
			{
				URL url = new URL(COMPRESSION_MAP_URL);
				TranscoderHandler handler = new TranscoderHandler("HTTPCOMPRESSION", true);
	            handler.initialize();
				HttpRequest request = new HttpRequest();
				request.setHeader(new HttpHeader("x-rim-xsl-url", COMPRESSION_MAP_XSL_URL));
				request.setHeader(new HttpHeader("Content-Transcoder", XML_TRANSCODER_NAME));
	            HttpResponse response = handler.start(url, TRANSFORMED_COMPRESSION_MAP_CONTENT_TYPE, request);
				byte[] content = null;

				// -1 marks content with no usable Last-Modified date.
				long lastModified = -1;
				
				//Check status. 200 means get content OK
				if (response.getStatusAsInt() != 200)
			    {
					//Log the error and fall back to the cached entity
			    	SharedLogger.log(5, SharedLogger.getResource("RESOURCE_NOT_FOUND") + " " + url.toExternalForm()
                                                  + ": " + " - " + response.getStatusPhrase());
			    	
					EntityCache entityCache = EntityCache.getInstance();		    	
		            content = entityCache.getEntityAsByteArray(null, url.toString());
		            if (content == null)
		                return;
		            else {
		            	// Use the service start time, so the cached mappings are applied only once per service run
		            	lastModified = IPProxyServiceApplication.getStartTime();
		            }
			    }
			    else
			    {
			    	content = response.getContent();
			    	HttpHeader hdrLastModified = response.getHeader("Last-Modified");
			    	if(hdrLastModified != null) {
			    		Date lastModDate = hdrLastModified.getValueAsDate();
			    		if(lastModDate != null) {
			    			lastModified = lastModDate.getTime();
			    		}
			    	}
			    }
				
				// Content with a known time is applied only when that time is later than the last
				// applied one; content without a time is always applied. The
				// cached copy is stamped with the service start time, so it applies at most once
				// per run.
				if (lastModified != -1 && lastModified <= _compressionMapLastModified) {
					// The mappings haven't changed, return and wait for the next update round
					return;
				}
	            
				ByteArrayInputStream byteis = new ByteArrayInputStream(content);
				
				Properties props = new Properties();
				props.load(byteis);
				
				// A missing or non-numeric mappingCount makes parseInt throw. The outer catch logs
				// the error and the previous mappings stay in force.
				int compressionMappingCount = Integer.parseInt(props.getProperty("mappingCount", ""));

				// Parse the device OS to compression version mappings
				Pattern[] compressionPatterns = new Pattern[compressionMappingCount];
				int[] compressionVersions = new int[compressionMappingCount];
				for (int i=0; i<compressionMappingCount; ++i)
				{
					// Entries are numbered from 1, for example mapping.1.device and
					// mapping.1.compression.
					String device = props.getProperty("mapping." + (i + 1) + "." + "device");
					String compression = props.getProperty("mapping." + (i + 1) + "." + "compression");
			
					// One incomplete entry aborts the whole update, so a partial table is never
					// published.
					if ((device == null) || (compression == null))
						throw new IOException(SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT"));
					
					// The device string is converted from the simplified expression syntax to a
					// standard regular expression before it is compiled.
					String deviceReStr = SimplifiedRE.convertSimplifiedREToStandardRE(device);
					compressionPatterns[i] = Pattern.compile(deviceReStr);
					
					// "2.3" yields major 2 and minor 3, stored as (2<<4)+3 = 0x23. A value with no
					// dot makes nextToken throw, which aborts the update.
					StringTokenizer st = new StringTokenizer(compression, ".");
					int compressionMajor = Integer.parseInt(st.nextToken());
					int compressionMinor = Integer.parseInt(st.nextToken());
					compressionVersions[i] = ((compressionMajor << 4) & 0xF0) + (compressionMinor & 0x0F);
				}
				// Both arrays are swapped under the same lock that mapDeviceOSToCompressionVersion
				// reads them with.
				synchronized(_compressionMapLock)
				{
					HttpCompressionManager.this._compressionPatterns = compressionPatterns;
					HttpCompressionManager.this._compressionVersions = compressionVersions;
				}
				// The mappings have been updated, set the new last modified time
				if (lastModified != -1) {
					_compressionMapLastModified = lastModified;
				}
			}
			catch (Throwable e)
			{
				// Catching Throwable keeps an exception from escaping run(). An exception that
				// escaped would end the Timer thread and stop all later refreshes.
				SharedLogger.log(1, SharedLogger.getResource("FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP") + " " + e.getMessage());
			}
		}
	}
}
