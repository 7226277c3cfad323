/*
 * Keeps the process-wide set of HTTP header compression codebooks and the table that picks a
 * codebook for a device. The singleton is built when the class initializes. Its constructor
 * fetches the device mappings once on the calling thread, schedules the same task to refetch them
 * daily from the next local midnight, and loads the bundled default codebook into the cache.
 * compressionFor turns a device's model and version numbers into a one-byte compression code, and
 * getCodebook turns that code into a codebook, either from an LRU cache or by fetching and
 * configuring it over HTTP. The mapping arrays are swapped as a pair under mappingsLock, and
 * codebook loads are serialized under codebookLock.
 */
package net.rim.ippp.http.headers;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.auth.MdsHttpFetcher;
import net.rim.ippp.xml.resolver.DtdCatalog;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.SimplifiedRE;
import net.rim.utility.LRUMap;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.xml.sax.SAXException;

/**
 * Class containing HTTP compression codebooks for different versions, and the
 * device to HTTP compression mapping that governs the selection of compression
 * codebook.
 */
public class CodebookRegistry
{
    /** The compression code used as the default. */
    public static final int DEFAULT_VERSION = 0x10;
    /** The number of codebooks to cache. */
    public static final int CACHE_SIZE = 10;

    /** The path of the default codebook, relative to the class path. */
    private static final String DEFAULT_CODEBOOK_PATH =
        "www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml";
    /** The type of document being retrieved by HTTP. */
    private static final String TEXT_PLAIN_TYPE = "text/plain";

    /** The URL prefix at which codebooks are initially located. */
    private static final String CODEBOOK_URL_PREFIX =
        "http://www.codebooks.example/go/mobile/mds/http/codebook_";
    /** The URL suffix used for codebooks. */
    private static final String XML_SUFFIX = ".xml";
    /**
     * The URL at which the XSLT file used to generate codebook properties is
     * located.
     */
    private static final String CODEBOOK_XSL_URL =
        "http://www.codebooks.example/go/mobile/mds/http/codebook2prop.xsl";

    /**
     * The URL at which the translation map for device identifiers to HTTP
     * compression codes is found.
     */
    private static final String MAPPINGS_URL =
        "http://www.codebooks.example/go/mobile/mds/http/mappings.xml";

    /** What the Accept header should contain. */
    private static final String MAPPINGS_ACCEPT_TYPE = "text/plain";

    /**
     * The URL at which the XSLT file used to generate mappings properties is
     * located.
     */
    private static final String MAPPINGS_XSL_URL =
        "http://www.codebooks.example/go/mobile/mds/http/mappings2prop.xsl";

    /**
     * The value which needs to be sent as a Content-Transcoder header for the
     * codebook generation XSLT file to be used.
     */
    private static final String TRANSCODER_TYPE = "vnd.rim.xml";

    /** Single instance of the CodebookRegistry. */
    private static CodebookRegistry INSTANCE = new CodebookRegistry();

    /** The cache of codebooks by version. */
    private Map codebookCache = new LRUMap(CACHE_SIZE);

    /**
     * The patterns representing client device IDs, in the same order as there
     * corresponding compression codes.
     */
    private Pattern[] devicePatterns;
    /** The compression codes in the same order as their devices. */
    private int[] deviceCompressionCodes;

    /** The lock controlling access to the mappings variables. */
    private final Object mappingsLock = new Object();
    /** The timer used for scheduling client mappings refresh. */
    private Timer refreshTimer;
    /** The number of milliseconds in one day. */
    private static final long REFRESH_INTERVAL_MS = 1000 * 60 * 60 * 24;

    /** The lock controlling access to the codebook cache. */
    private final Object codebookLock = new Object();

    /**
     * Creates a new CodebookRegistry.
     */
    public CodebookRegistry()
    {
        // initialize to zero length arrays
        devicePatterns = new Pattern[0];
        // Empty arrays let compressionFor run before any mapping has loaded, and it then returns
        // DEFAULT_VERSION for every device.
        deviceCompressionCodes = new int[0];

        // A non-daemon timer thread, so it keeps the JVM running until cancelRefresh is called.
        refreshTimer = new Timer(false);
        MappingsRefreshTask mappingsTask = new MappingsRefreshTask();

        // Runs the first refresh synchronously so mappings are in place before the constructor
        // returns; a failure is only logged inside run, and the empty arrays stay in use.
        mappingsTask.run();

        /*
         * Schedule automatic refresh for 00:00:00 every day.
         */
        Calendar reschedTime = Calendar.getInstance();
        // Setting each field to its smallest value gives midnight at the start of today; for
        // example, built at 14:30 the time becomes 00:00:00.000 today, and adding one day below
        // moves it to the coming midnight.
        reschedTime.set(Calendar.HOUR_OF_DAY, reschedTime
            .getActualMinimum(Calendar.HOUR_OF_DAY));
        reschedTime.set(Calendar.MINUTE, reschedTime
            .getActualMinimum(Calendar.MINUTE));
        reschedTime.set(Calendar.SECOND, reschedTime
            .getActualMinimum(Calendar.SECOND));
        reschedTime.set(Calendar.MILLISECOND, reschedTime
            .getActualMinimum(Calendar.MILLISECOND));
        reschedTime.add(Calendar.DAY_OF_YEAR, 1);

        // Fixed-delay schedule: the first run is at that midnight, then each run follows one day
        // after the previous one. The same task object is reused, so its lastModified carries over
        // from the synchronous run above.
        refreshTimer.schedule(mappingsTask, reschedTime.getTime(),
            REFRESH_INTERVAL_MS);

        // load the default codebook
        loadDefaultCodebook();
    }

    /**
     * Gets the singleton instance of the CodebookRegistry.
     * 
     * @return the CodebookRegistry instance
     */
    public static CodebookRegistry getInstance()
    {
        // Returns the instance created during class initialization, so no lazy creation or locking
        // is needed.
        return INSTANCE;
    }

    /**
     * Cancels the refresh timer.
     */
    public void cancelRefresh()
    {
        // Stops future scheduled refreshes and ends the timer thread; a cancelled Timer cannot
        // take new tasks, so refreshes stay off for this instance.
        refreshTimer.cancel();
    }

    /**
     * Returns the recommended compression code for a device of the given
     * characteristics.
     * 
     * @param modelNum the device's HTTP model number
     * @param majorVersion the device's HTTP major version number
     * @param minorVersion the device's HTTP minor version number
     * @return the compression code indicating which codebook the device is
     *         recommended to use
     */
    public int compressionFor(int modelNum, int majorVersion, int minorVersion)
    {
        // capture the data structures at the same time
        Pattern[] patterns;
        int[] compressionCodes;

        // Reads both references in one synchronized block so patterns[i] and compressionCodes[i]
        // come from the same refresh; the refresh task replaces the arrays rather than editing
        // them, so the loop below needs no lock.
        synchronized (mappingsLock)
        {
            patterns = devicePatterns;
            compressionCodes = deviceCompressionCodes;
        }

        // The device id is the three numbers joined by dots; model 9000 with version 4.6 gives
        // "9000.4.6".
        String deviceId = modelNum + "." + majorVersion + "." + minorVersion;

        /*
         * loop the patterns to locate matching pattern
         */
        for (int i = 0, length = patterns.length; i < length; i++)
        {
            Pattern p = patterns[i];
            Matcher m = p.matcher(deviceId);

            // matches() requires the whole id to match, and the first matching pattern in mapping
            // order wins, so more specific patterns must come earlier in the mappings.
            if (m.matches())
            {
                return compressionCodes[i];
            }
        }
        /*default*/
        return DEFAULT_VERSION;
    }

    /**
     * Returns the default codebook.
     * 
     * @return the default codebook
     */
    public HttpCodebook getDefaultCodebook()
    {
        // Returns null only if the bundled codebook failed to load and the network fetch for
        // version "1.0" also fails.
        return getCodebook(DEFAULT_VERSION);
    }

    /**
     * Returns the codebook for the given compression code. If there is no
     * codebook for the given compression code, returns <code>null</code>.
     * 
     * @param compressionCode the compression code to retrieve the codebook for
     * @return the codebook for the specified compression code
     */
    public HttpCodebook getCodebook(int compressionCode)
    {
        // The high nibble is the major version and the low nibble the minor, so 0x12 gives key
        // "1.2" and DEFAULT_VERSION 0x10 gives "1.0". This key format must match loadCodebook and
        // loadDefaultCodebook.
        String compressedVersion =
            (compressionCode >> 4) + "." + (compressionCode & 0xF);
        // The first lookup is made outside codebookLock; on a miss, loadCodebook looks again under
        // the lock before fetching, so concurrent misses load a version only once.
        HttpCodebook codebook =
            (HttpCodebook) codebookCache.get(compressedVersion);

        if (codebook == null)
        {
            // May return null when the codebook cannot be obtained; nothing is cached then, so a
            // later call tries again.
            codebook = loadCodebook(compressionCode);
        }
        return codebook;
    }

    /**
     * Loads a codebook with the given compression code into the cache. If a
     * codebook was already present, returns the codebook. If there is no
     * codebook with the given compression code, returns <code>null</code>.
     * 
     * @param compressionCode the compression code to retrieve the codebook for
     * @return the codebook for the specified compression code
     */
    private HttpCodebook loadCodebook(int compressionCode)
    {
        // Same key derivation as getCodebook; the two must agree or entries stored here would
        // never be found.
        String compressedVersion =
            (compressionCode >> 4) + "." + (compressionCode & 0xF);

        // All loads are serialized, so one slow fetch blocks other cache misses but a version is
        // never fetched twice at once.
        synchronized (codebookLock)
        {
            /* double-checked locking */
            HttpCodebook codebook =
                (HttpCodebook) codebookCache.get(compressedVersion);

            if (codebook == null)
            {
                // The codebook object is created first but cached only after configure succeeds,
                // so a failed load leaves no half-built entry.
                codebook = new HttpCodebook(compressionCode);
                try
                {
                    // For compression code 0x12 this is CODEBOOK_URL_PREFIX followed by "1.2.xml".
                    String codebookPath =
                        CODEBOOK_URL_PREFIX + compressedVersion + XML_SUFFIX;
                    URL codebookUrl = new URL(codebookPath);

                    MdsHttpFetcher httpFetcher =
                        new MdsHttpFetcher("HTTPCOMPRESSION", true);

                    httpFetcher.reset();

                    HttpRequest httpRequest = new HttpRequest();

                    // Add XSL processing request for the codebook file.
                    httpRequest.setHeader(new HttpHeader("x-rim-xsl-url",
                        CODEBOOK_XSL_URL));
                    // These headers request XSLT processing of the codebook XML, and the body is
                    // read below as properties text rather than as XML.
                    httpRequest.setHeader(new HttpHeader("Content-Transcoder",
                        TRANSCODER_TYPE));

                    HttpResponse httpResponse =
                        httpFetcher.fetch(codebookUrl, TEXT_PLAIN_TYPE,
                            httpRequest);

                    byte[] data = null;
                    // Any status other than 200 falls back to a local copy from DtdCatalog, looked
                    // up by the same URL string.
                    if (httpResponse.getStatusAsInt() != 200)
                    {
                        // Resource was not found on, or could not be accessed
                        // from, the network
                        SharedLogger.log(5,
                            SharedLogger.getResource("RESOURCE_NOT_FOUND") + " "
                            + codebookUrl.toExternalForm() + ": " + " - "
                            + httpResponse.getStatusPhrase());
                        data =
                            DtdCatalog.getInstance().findEntityBytes(null,
                                codebookUrl.toString());
                        if (data == null)
                        {
                            // resource is not present in the catalog, abort
                            // loading codebook
                            return null;
                        }
                    }
                    else
                    {
                        data = httpResponse.getContent();
                    }

                    // Catalog bytes take the same route as a network body, so a catalog entry for
                    // this URL must also be in properties form.
                    InputStream in = new ByteArrayInputStream(data);
                    Properties properties = new Properties();

                    properties.load(in);

                    // configure expects the headers.count, headers, valueTypes and
                    // messageLine.valueType keys; a missing or malformed key raises an unchecked
                    // exception, which is not caught here and reaches the caller.
                    codebook.configure(properties);

                    codebookCache.put(compressedVersion, codebook);
                }
                catch (IOException e)
                {
                    // Logs and returns null without caching, so the next request for this version
                    // fetches again.
                    SharedLogger.log(5,
                        SharedLogger.getResource("RESOURCE_NOT_FOUND") + " "
                        + ": " + e.getMessage());
                    return null;
                }
                catch (SAXException e)
                {
                    // Handled the same way as IOException: logged, nothing cached, null returned.
                    SharedLogger.log(5,
                        SharedLogger.getResource("RESOURCE_NOT_FOUND") + " "
                        + ": " + e.getMessage());
                    return null;
                }
            }
            return codebook;
        }
    }

    /**
     * Loads the default HTTP codebook. Fatal problems are caught and logged
     * here.
     */
    private void loadDefaultCodebook()
    {
        try
        {
            // The bundled codebook is XML parsed through CodebookXmlParser, while network
            // codebooks arrive as properties and go through configure.
            HttpCodebook defaultCodebook = new HttpCodebook(DEFAULT_VERSION);
            // Loaded through the class loader, so the path is relative to the class path root and
            // has no leading slash.
            InputStream codebookStream =
                this.getClass().getClassLoader().getResourceAsStream(
                    DEFAULT_CODEBOOK_PATH);

            if (codebookStream != null)
            {
                defaultCodebook.parse(codebookStream);
                // Key "1.0" is what getCodebook derives from DEFAULT_VERSION 0x10, so
                // getDefaultCodebook finds this entry without a fetch.
                String compressedVersion =
                    1 + "." + 0;
                // Written without codebookLock because this runs inside the constructor, before
                // the instance is published.
                codebookCache.put(compressedVersion, defaultCodebook);
            }
            else
            {
                // A missing resource is only logged; the cache stays empty, and the first
                // getDefaultCodebook call falls back to the network.
                SharedLogger.log(4, SharedLogger.getResource("DEFAULT_HTTP_CODEBOOK_NOT_FOUND"));
            }
        }
        catch (IOException e)
        {
            SharedLogger.log(4, SharedLogger.getResource("DEFAULT_HTTP_CODEBOOK_NOT_FOUND")
                + ": " + e.getMessage());
        }
        catch (SAXException e)
        {
            // Malformed XML is logged and nothing is cached, because the put above comes after
            // parse, so the network fallback applies here too.
            SharedLogger.log(4, SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT") + " "
                + e.getMessage());
        }
    }

    /**
     * A task that will try to keep the device to compression mapping
     * up-to-date.
     */
    class MappingsRefreshTask extends TimerTask implements HttpHeaderCodebook
    {
        /** The timestamp the mapping file was last modified. */
        private long lastModified;

        /**
         * Creates a new MappingsRefreshTask object.
         */
        public MappingsRefreshTask()
        {
            // Zero means no mapping has been applied yet, so any positive timestamp from the first
            // successful fetch counts as newer.
            lastModified = 0L;
        }

        /**
         * Perform the device to compression code mapping update. Fatal
         * problems are logged by this method and not rethrown.
         */
        @Override
        public void run()
        {
            try
            {
                URL mappingUrl = new URL(MAPPINGS_URL);

                MdsHttpFetcher httpFetcher =
                    new MdsHttpFetcher("HTTPCOMPRESSION", true);

                httpFetcher.reset();

                HttpRequest httpRequest = new HttpRequest();

                // Add XSL processing request for management of mapping file.
                httpRequest.setHeader(new HttpHeader("x-rim-xsl-url",
                    MAPPINGS_XSL_URL));
                // Same XSL request as codebook loading, so the mappings XML arrives as properties
                // text.
                httpRequest.setHeader(new HttpHeader("Content-Transcoder",
                    TRANSCODER_TYPE));
                HttpResponse httpResponse =
                    httpFetcher.fetch(mappingUrl, MAPPINGS_ACCEPT_TYPE,
                        httpRequest);

                byte[] data = null;
                // This local shadows the field; -1 means the modification time is unknown.
                long lastModified = -1L;
                // Non-200 responses fall back to the DtdCatalog copy of the mappings.
                if (httpResponse.getStatusAsInt() != 200)
                {
                    // Resource was not found on, or could not be accessed from,
                    // the network
                    SharedLogger.log(5,
                        SharedLogger.getResource("RESOURCE_NOT_FOUND") + " "
                        + mappingUrl.toExternalForm() + ": " + " - "
                        + httpResponse.getStatusPhrase());
                    data =
                        DtdCatalog.getInstance().findEntityBytes(null,
                            mappingUrl.toString());
                    if (data == null)
                    {
                        // resource is not present in the catalog, abort mapping
                        // update
                        return;
                    }
                    // use the time the server was started as the modification
                    // time
                    lastModified = IPProxyServiceApplication.getStartTime();
                }
                else
                {
                    data = httpResponse.getContent();
                    // Without a Last-Modified header, or with a date that does not parse,
                    // lastModified stays -1.
                    HttpHeader lastModHeader = httpResponse.getHeader("Last-Modified");
                    if (lastModHeader != null) {
                        Date lastModDate = lastModHeader.getValueAsDate();
                        if (lastModDate != null) {
                            lastModified = lastModDate.getTime();
                        }
                    }
                }

                // Applies when the time is unknown (-1 always reloads) or strictly newer than the
                // last applied one; with 1000 stored, a header time of 1000 skips the reload and
                // 2000 performs it.
                if ((lastModified == -1L) || (lastModified > this.lastModified))
                {
                    Properties p = new Properties();

                    p.load(new ByteArrayInputStream(data));

                    // mappingCount must be present and numeric; parseInt of the "" default throws
                    // NumberFormatException, which the catch below logs while the current mappings
                    // stay in use.
                    int count = Integer.parseInt(p.getProperty("mappingCount",
                        ""));
                    Pattern[] patterns = new Pattern[count];
                    int[] compressionCodes = new int[count];

                    // Entries are numbered from 1: mapping.1.device pairs with
                    // mapping.1.compression and lands at index 0, and this numbering sets match
                    // priority in compressionFor.
                    for (int i = 0; i < count; i++)
                    {
                        int cur = i + 1;
                        String device =
                            p.getProperty("mapping." + cur + "." + "device");
                        String compression =
                            p.getProperty("mapping." + cur + "."
                                + "compression");

                        // A gap in the numbering aborts the whole refresh, because the arrays are
                        // published only after every entry parses.
                        if ((device == null) || (compression == null))
                        {
                            throw new IOException(
                                SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT"));
                        }

                        // Device strings use SimplifiedRE syntax and are converted to Java regexes
                        // before compiling.
                        patterns[i] = Pattern.compile(SimplifiedRE.toRegex(device));

                        StringTokenizer st = new StringTokenizer(compression,
                            ".");
                        // A compression value "x.y" puts the major number in the high nibble and
                        // the minor in the low: "1.2" gives 0x10 + 0x02 = 0x12. The masks keep
                        // each part to four bits, so "17.3" gives 0x13, and a missing minor part
                        // throws NoSuchElementException.
                        compressionCodes[i] =
                            ((Integer.parseInt(st.nextToken()) << 4) & 0xF0)
                                + (Integer.parseInt(st.nextToken()) & 0x0F);
                    }
                    // Both new arrays are published together under the lock compressionFor reads
                    // with, so readers see either the old pair or the new pair.
                    synchronized (CodebookRegistry.this.mappingsLock)
                    {
                        devicePatterns = patterns;
                        deviceCompressionCodes = compressionCodes;
                    }
                    // An unknown time is not stored, so the last known timestamp still guards
                    // later runs that report one.
                    if (lastModified != -1) {
                        this.lastModified = lastModified;
                    }
                }
            }
            catch (Throwable th)
            {
                // Catching Throwable keeps any exception from escaping run, since an escaping
                // exception would cancel the Timer and stop all later refreshes.
                SharedLogger.log(1, SharedLogger.getResource("FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP")
                    + " " + th.getMessage());
            }
        }
    }
}
