/*
 * Keeps the HTTP compression codebooks and the table that picks a codebook for each device
 * version. Building the shared instance runs a MappingsUpdateTask once in the calling thread,
 * schedules it to rerun daily from the next local midnight, and loads the bundled default
 * codebook. The task replaces the patterns and compressionCodes arrays together under patternLock.
 * compressionCodeFor turns a device version into a one-byte code, and getCodebook turns that code
 * into a "major.minor" key, downloading and caching the codebook on a miss. A codebook that can
 * neither be fetched nor found locally yields null and is tried again on the next request.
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
import java.util.Timer;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.LRUMap;
import net.rim.utility.xml.EntityCatalog;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.xml.sax.SAXException;

/**
 * Maintains a cache of the HTTP compression codebooks and of the mappings
 * from device versions to codebooks, both downloaded from the update server.
 * 
 * See also Codebook
 */
public class CodebookCache
{
  public static final int DEFAULT_CODEBOOK_ID = 0x10;

  public static final int CACHE_SIZE = 10;

  private static final String DEFAULT_CODEBOOK_URL = "www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml";

  private static final String CODEBOOK_MIME_TYPE = "text/plain";

  /**
   * The codebook key is placed between this prefix and CODEBOOK_URL_SUFFIX, so key "2.3" names
   * codebook_2.3.xml under this path.
   */
  private static final String CODEBOOK_URL_PREFIX = "http://www.mds-updates.example/go/mobile/mds/http/codebook_";

  private static final String CODEBOOK_URL_SUFFIX = ".xml";

  private static final String CODEBOOK_XSL_URL = "http://www.mds-updates.example/go/mobile/mds/http/codebook2prop.xsl";

  private static final String MAPPINGS_URL = "http://www.mds-updates.example/go/mobile/mds/http/mappings.xml";

  private static final String MAPPINGS_MIME_TYPE = "text/plain";

  private static final String MAPPINGS_XSL_URL = "http://www.mds-updates.example/go/mobile/mds/http/mappings2prop.xsl";

  private static final String RIM_XML_TRANSCODER = "vnd.rim.xml";

  /**
   * Created during class initialization, so the first use of the class waits for the mappings
   * download that the constructor performs.
   */
  private static CodebookCache INSTANCE = new CodebookCache();

  /**
   * The codebooks, keyed by their "major.minor" version string.
   */
  private Map codebooks = new LRUMap(CACHE_SIZE);

  /**
   * Patterns of device strings, mapped to codebook/revision
   */
  Pattern[] patterns = new Pattern[0];

  /**
   * Compression codes
   */
  int[] compressionCodes = new int[0];

  /**
   * Synchronization object for pattern and compression mapping
   */
  final Object patternLock = new Object();

  /**
   * Timer used to check for updated mappings
   */
  private Timer timer;

  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, the period between scheduled mapping updates.
   */
  private final static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

  // Lock for loading codebooks into the cache.
  private final Object cacheLock = new Object();

  /**
   * Instantiate the codebook cache.
   */
  public CodebookCache()
  {
    // Get the mappings file every day to generate the entries for the
    // device2codebook mapping.

    timer = new Timer(false);
    // The same task object is run here once and then handed to the timer; it keeps lastUpdated
    // between runs, so later fetches skip mapping files that are not newer.
    MappingsUpdateTask updateTask = new MappingsUpdateTask(this);
    // Fetch the mappings file right away
    updateTask.run();

    // Now schedule the timer to fetch every day
    Calendar firstTime = Calendar.getInstance();
    // Hour, minute, second and millisecond are cleared to their minimums and one day is added,
    // giving the next local midnight; at 15:30 on one day the first scheduled run is 00:00 on the
    // following day.
    firstTime.set(Calendar.HOUR_OF_DAY, firstTime.getActualMinimum(Calendar.HOUR_OF_DAY));
    firstTime.set(Calendar.MINUTE, firstTime.getActualMinimum(Calendar.MINUTE));
    firstTime.set(Calendar.SECOND, firstTime.getActualMinimum(Calendar.SECOND));
    firstTime.set(Calendar.MILLISECOND, firstTime.getActualMinimum(Calendar.MILLISECOND));
    firstTime.add(Calendar.DAY_OF_YEAR, 1);
    Date firstDate = firstTime.getTime();

    // The Timer was created with isDaemon false, so its thread keeps the JVM running until stop()
    // cancels it.
    timer.schedule(updateTask, firstDate, ONE_DAY_MILLIS);

    // Load the default codebook just so it's there.
    loadDefaultCodebook();
  }

  /**
   * Get the shared instance of the class.
   */
  public static CodebookCache getInstance()
  {
    return INSTANCE;
  }

  /**
   * Cancel the update timer
   */
  public void stop()
  {
    timer.cancel();
  }

  /**
   * Returns the compression code mapped to the specified device version.
   */
  public int compressionCodeFor(int majorVersion, int minorVersion, int serviceBookVersion)
  {
    final Pattern[] patterns;
    final int[] mappings;

    // Both arrays are read in one synchronized block so the patterns and codes come from the same
    // update; the task replaces whole arrays rather than changing their elements, so matching can
    // proceed outside the lock.
    synchronized(patternLock)
    {
      patterns = this.patterns;
      mappings = this.compressionCodes;
    }

    // Version 4.2 with service book 1 becomes "4.2.1", and a pattern must match this whole string,
    // not just part of it.
    String str = majorVersion + "." + minorVersion + "." + serviceBookVersion;

    // Patterns are tried in mapping-file order and the first match decides, so earlier entries
    // take precedence over later ones.
    for(int i = 0, max = patterns.length; i < max; i++)
    {
      if(patterns[i].matcher(str).matches())
      {
        return mappings[i];
      }
    }

    // If not found, then return the "default" codebook. Use the default ID
    // which is equivalent to 1.0

    return DEFAULT_CODEBOOK_ID;
  }

  /**
   * Get the default codebook (1.0).
   */
  public Codebook getDefaultCodebook()
  {
    return getCodebook(DEFAULT_CODEBOOK_ID);
  }

  /**
   * Get a codebook by id, referenced by house and version. For example, the
   * default is 1.0, so the codebook id is 0x1 shifted (<<) 4 plus 0, which
   * resolves to 0x10(16).
   */
  public Codebook getCodebook(int codebookId)
  {
    // generate the key as one would think: the higher 4 bits as the
    // first number in a version, the lower as the second
    String key = (codebookId >> 4) + "." + (codebookId & 0xf);

    // For id 0x23 the key is "2.3". This lookup takes no lock; on a miss, loadCodebook checks
    // again under cacheLock. The result is null when the codebook can neither be downloaded nor
    // found locally.
    Codebook codebook = (Codebook) codebooks.get(key);
    if(codebook == null)
    {
      codebook = loadCodebook(codebookId);
    }
    return codebook;
  }

  /**
   * Load the codebook into memory if it isn't found in the cache.
   */
  private Codebook loadCodebook(int codebookId)
  {
    // Same key derivation as getCodebook: 0x10 gives 1 and 0, so the key is "1.0".
    String key = (codebookId >> 4) + "." + (codebookId & 0xf);

    // Attempt to load the codebook from the cache first.
    synchronized(cacheLock)
    {
      // Checked again under cacheLock so that threads missing at the same time download the
      // codebook only once; the first one caches it and the others find it here.
      Codebook codebook = (Codebook) codebooks.get(key);
      if(codebook == null)
      {
        // Not found in cache, download it.
        codebook = new Codebook(codebookId);
        InputStream in;
        try
        {
          String codebookURLString = CODEBOOK_URL_PREFIX + key + CODEBOOK_URL_SUFFIX;
          URL url = new URL(codebookURLString);

          // A fresh handler is created and initialized for each download.
          HttpDeviceHandler hh = new HttpDeviceHandler("HTTPCOMPRESSION", true);
          hh.initialize();

          HttpRequest request = new HttpRequest();
          // The headers name an XSL and the XML transcoder; the body is then loaded as Properties
          // text, which matches the text/plain MIME type requested.
          request.setHeader(new HttpHeader("x-rim-xsl-url", CODEBOOK_XSL_URL));
          request.setHeader(new HttpHeader("Content-Transcoder", RIM_XML_TRANSCODER));
          request.setHeader(new HttpHeader("User-Agent", "MDS_" + Version.getVersionString()));


          HttpResponse response = hh.fetch(url, CODEBOOK_MIME_TYPE, request);

          byte[] data = null;

          // Any status other than 200 falls back to bytes registered in the EntityCatalog under
          // the same URL. If none are registered, null is returned and nothing is cached, so a
          // later call tries the download again.
          if(response.getStatusAsInt() != 200)
          {
            SharedLogger.log(LogService.LEVEL_ALL,
              SharedLogger.getResource("RESOURCE_NOT_FOUND") + " " + url.toExternalForm() + ": " + " - " + response.getStatusPhrase());

            // Try to load a local version
            data = EntityCatalog.getInstance().findEntityBytes(null, url.toString());
            if(data == null)
            {
              return null;
            }
          }
          else
          {
            data = response.getContent();
          }

          in = new ByteArrayInputStream(data);

          Properties props = new Properties();
          // Properties.load on an InputStream reads ISO 8859-1 key=value lines.
          props.load(in);

          // Parse the response to build the codebook.
          codebook.loadProperties(props);

          // Finally add it to the cache of downloaded codebooks.
          codebooks.put(key, codebook);
          return codebook;
        }
        catch(IOException ex)
        {
          // Network, read and parse failures all return null without caching anything, leaving the
          // cache as it was.
          SharedLogger.log(LogService.LEVEL_ALL, SharedLogger.getResource("RESOURCE_NOT_FOUND") + " : " + ex.getMessage());
          return null;
        }
        catch(SAXException ex)
        {
          SharedLogger.log(LogService.LEVEL_ALL, SharedLogger.getResource("RESOURCE_NOT_FOUND") + " : " + ex.getMessage());
          return null;
        }
      }
      else
      {
        return codebook;
      }
    }
  }

  /**
   * Load the default codebook when this class is instantiated on startup.
   */
  private void loadDefaultCodebook()
  {
    try
    {
      Codebook codebook = new Codebook(DEFAULT_CODEBOOK_ID);
      // Read from the class path rather than the network, using the resource path held in
      // DEFAULT_CODEBOOK_URL.
      InputStream defaultIn = getClass().getClassLoader().getResourceAsStream(DEFAULT_CODEBOOK_URL);
      if(defaultIn != null)
      {
        // Unlike downloaded codebooks, the bundled one is parsed as XML with parse, which can
        // throw SAXException.
        codebook.parse(defaultIn);
        // Concatenating an int and then a string gives "1.0", the same key getCodebook derives
        // from DEFAULT_CODEBOOK_ID.
        String key = 0x1 + "." + 0x0;
        codebooks.put(key, codebook);
      }
      else
      {
        // A missing resource is only logged; getDefaultCodebook then falls through to a download
        // on first use.
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("DEFAULT_HTTP_CODEBOOK_NOT_FOUND"));
      }
    }
    catch(IOException io)
    {
      SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("DEFAULT_HTTP_CODEBOOK_NOT_FOUND") + ": " + io.getMessage());
    }
    catch(SAXException ex)
    {
      SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT") + " " + ex.getMessage());
    }
  }
}
