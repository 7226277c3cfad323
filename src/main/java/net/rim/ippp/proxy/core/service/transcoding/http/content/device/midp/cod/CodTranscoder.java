package net.rim.ippp.proxy.core.service.transcoding.http.content.device.midp.cod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.ippp.proxy.core.service.transcoding.http.content.device.midp.cod.logging.ResourceLogger;
import net.rim.ippp.proxy.core.service.retrieval.http.client.fetch.impl.HttpFetcher;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// This transcoder fetches and rewrites application descriptor content to
// include static transcoded values. Compiled COD files are cached for
// the lifetime of the running process.
public class CodTranscoder extends net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder implements ContentTranscoder {
    // Cache capacity for the transcoded COD files.
    public static final int MAX_CACHE_SIZE = 10;

    // Log category of this transcoder.
    public static final String LOG_TAG = "COD";

    // Token added to COD URLs that uniquely identifies the cached file.
    public static final String UNIQUE_KEY_PARAM = "UniqueKey";

    // Possible values for content selection.
    public static final byte TYPE_SINGLE = 0;
    public static final byte TYPE_MULTI = 1;

    // Token added to COD URLs that uniquely identifies the compiled
    // COD file to return, in the case of a multi-COD.
    public static final String RELATIVE_COD_INDEX_PARAM = "RelativeCodIndex";

    /**
     * Indicates that the type of the request is unknown
     */
    private static final int RESULT_UNKNOWN = -1;

    /**
     * Indicates that the request is for an application descriptor file.
     */
    private static final int MODE_DESCRIPTOR = 1;

    /**
     * Indicates that the request is for a COD file.
     */
    private static final int MODE_COD = 2;

    /**
     * Indicates that the request is for a server COD file.
     */
    private static final int MODE_SERVE_COD = 3;

    /**
     * A lock object.
     */
    private static final Object LOCK = new Object();

    /**
     * The request sequence counter.
     */
    private static long sequenceCounter = 0;

    /**
     * The internet media type for a COD file.
     */
    private static final String MIME_COD                = "application/vnd.rim.cod";

    /**
     * The internet media type for a application descriptor file.
     */
    private static final String MIME_DESCRIPTOR         = "text/vnd.sun.j2me.app-descriptor";

    /**
     * The media type range for a JAR file.
     */
    private static final String MIME_JAR_ACCEPT    = "application/java-archive, application/java";

    /**
     * Identifies if the transcoder configuration had been loaded.
     */
    private static boolean configLoaded = false;

    /**
     * Specifies whether out-process transcoding has been enabled.
     */
    private static boolean outProcessEnabled = true;

    /**
     * The Java runtime name to use in the configuration of the out-process transcoder
     */
    private static String jreName = "java";

    /**
     * A cache of recently mapped COD files.
     */
    private static final Map resultCache = new net.rim.utility.LRUMap(MAX_CACHE_SIZE);

    /**
     * Default constructor for this Transcoder.
     */
    public CodTranscoder() {
        super();
        // Map the accepted media types for application descriptors and COD files.
        _acceptMapping.put(MIME_DESCRIPTOR, MIME_DESCRIPTOR);
        _acceptMapping.put(MIME_COD, MIME_DESCRIPTOR + ", " + MIME_COD);
    }

    /**
     * @return  Returns whether out-process transcoding has been enabled.
     */
    public static boolean isOutProcessEnabled() {
        return outProcessEnabled;
    }

    /**
     * @return  Returns the name of the Java runtime to use with out-process transcoding.
     */
    public static String getJreName() {
        return jreName;
    }

    public void setParameter(final String parameter) {
        if (!configLoaded && parameter != null && parameter.length() > 0) {
            // This property should only be loaded once, indicating that the
            // configuration has been attempted.
            configLoaded = true;

            // Initialize a SAX parser with this Transcoder configuration.
            final SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            saxFactory.setValidating(false);
            saxFactory.setNamespaceAware(false);

            try {
                // External entities are not resolved while reading the configuration.
                saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                final SAXParser saxParser = saxFactory.newSAXParser();

                // Parse the configuration to look for the new settings.
                saxParser.parse(new ByteArrayInputStream(parameter.getBytes()),
                    new DefaultHandler() {
                        public void startElement(String uri, String localName, String qName,
                                                 Attributes attributes) {
                            if (qName.equals("out-process")) {
                                // We've found the transcoder configuration.
                                String enabled = attributes.getValue("enabled");
                                String jre = attributes.getValue("jre");

                                if (enabled != null && enabled.equalsIgnoreCase("false")) {
                                    // If out-process transcoding has been explicitly
                                    // disabled, we set the proper flag.
                                    setOutProcessEnabled(false);
                                }

                                if (jre != null && jre.length() > 0) {
                                    setJreName(jre);
                                }
                            }
                        }
                    });
            } catch (SAXParseException spe) {
                ResourceLogger.logStackTraceOfThrowable(spe);
            } catch (SAXException se) {
                ResourceLogger.logStackTraceOfThrowable(se);
            } catch (ParserConfigurationException pce) {
                ResourceLogger.logStackTraceOfThrowable(pce);
            } catch (IOException ioe) {
                ResourceLogger.logStackTraceOfThrowable(ioe);
            }
        }
    }

    /**
     * Transcodes the HTTP response based on its MIME type.
     * 
     * @param response          the HTTP response being transcoded
     * @throws HttpContentTranscoderException
     */
    public void transcodeServer(final HttpResponse response)
        throws HttpContentTranscoderException {

        try {
            if (response.getStatusAsInt() != 200) {
                //  Not for us.
                return;
            }

            ResourceLogger.log(5, LOG_TAG,
                               ResourceLogger.getResource("REQUESTED_FILE") +
                               " " + _url.getFile());

            // Determine what type of result we have and act accordingly.
            switch (detectContentKind(response)) {
                case MODE_DESCRIPTOR:
                    handleDescriptor(response);
                    break;
                case MODE_COD:
                    handleCodRequest(response);
                    break;
                case MODE_SERVE_COD:
                    serveCod(response);
                    break;
                default:
                    ResourceLogger.log(2, LOG_TAG,
                                       ResourceLogger.getResource("TRANSCODER_NOT_APPLIED"));
                    // No-op for anything we don't recognize.
                    break;
            }
        } catch (AuthChallengeException e) {
            // Pass the authentication challenge on to the device.
            response.resetState();
            response.setStatus(e.getStatus());
            response.setHeader(e.getChallengeHeader());
        } catch (final Throwable t) {
            // We cannot allow uncaught exceptions or errors to propogate up
            // the stack beyond this point.
            response.resetState();
            response.setStatus(500);
            response.setContentType("text/plain");

            byte[] content = t.toString().getBytes();

            response.setContentLength(content.length);
            response.setContent(content);

            ResourceLogger.log(4, LOG_TAG, t.toString());
        }
    }

    /**
     * Handles the application descriptor file type.
     * 
     * @param response          the HTTP response being transcoded
     * @throws HttpContentTranscoderException
     */
    private void handleDescriptor(HttpResponse response) throws IOException, AuthChallengeException {
        HttpHeader header;

        // Initialize the JAD with content from the response.
        JadDocument jad = new JadDocument(_url.toString(), response.getContent());

        // Fill in the COD references unless the descriptor carries a JAR signature.
        if (jad.getAttribute("MIDlet-Jar-RSA-SHA1") == null) {
            fillDescriptor(jad, response);
        }

        byte[] content = jad.getText().getBytes();

        response.setContent(content);

        // Update the content type header for the new file MIME type.
        header = new HttpHeader("Content-Type", MIME_DESCRIPTOR);
        response.putHeader(header);

        // Update the content length header.
        header = new HttpHeader("Content-Length", content.length + "");
        response.putHeader(header);
    }

    /**
     * Handles a COD file type, after compiling the source if necessary.
     * 
     * @param response          the HTTP response being transcoded
     * @throws HttpContentTranscoderException
     */
    private void handleCodRequest(HttpResponse response) throws IOException, AuthChallengeException {
        HttpHeader header;
        CodResult result;

        String requestUrl = _url.toExternalForm();

        // Remove the relative COD index token from the search parameters.
        String url = removeQueryParam(requestUrl, RELATIVE_COD_INDEX_PARAM);

        // See if the result has been compiled and cached.
        if ((result = (CodResult) resultCache.get(url)) == null) {
            result = compileJar(new JadDocument(requestUrl, response.getContent()), response);
        }

        // Check for a compilation error. If we find one, let it propogate
        // on behalf of the device, including the appropriate response code.
        CodError error = result.getError();
        byte[] content;

        if (error != null) {
            response.resetState();
            response.setStatus(error.getStatus());
            response.setContentType("text/plain");

            content = error.getMessage().getBytes();

            response.setContentLength(content.length);
            response.setContent(content);

            ResourceLogger.log(4, LOG_TAG, error.getMessage());
        } else {
            content = null;

            if (result instanceof CodArchive) {
                // Select the requested COD file from the archive.
                content = selectCodEntry((CodArchive) result);
            } else {
                // The compiled COD file is returned as it is.
                content = result.getContent();
            }

            // Set the content and content length values.
            response.setContent(content);

            // Update the content type header for the requested file type.
            header = new HttpHeader("Content-Type", MIME_COD);
            response.putHeader(header);

            // Update the content length header.
            header = new HttpHeader("Content-Length", content.length + "");
            response.putHeader(header);
        }
    }

    private void serveCod(HttpResponse response) throws IOException {
        HttpHeader header;
        CodResult result;
        CodArchive archive;

        // Create a cache key for this response.
        String url = buildCacheKey(_url.toExternalForm(), response);
        boolean miss = false;

        // See if the result has been compiled and cached.
        if ((result = (CodResult) resultCache.get(url)) == null) {
            // Generate the result and extract the resource. In this case
            // we create the result out of the response buffer for efficiency.
            result = CodResultFactory.fromContent(response.getContent());

            miss = true;
        }

        byte[] content = null;

        if (result instanceof CodArchive) {
            // This is a multi-COD archive.
            archive = (CodArchive) result;

            // Only cache the result if we haven't seen it before.
            if (miss) {
                resultCache.put(url, archive);
            }

            content = selectCodEntry(archive);
        } else {
            content = result.getContent();
        }

        // Set the content and content length values.
        response.setContent(content);

        // Update the content type header for the requested file type.
        header = new HttpHeader("Content-Type", MIME_COD);
        response.putHeader(header);

        // Update the content length header.
        header = new HttpHeader("Content-Length", content.length + "");
        response.putHeader(header);
    }

    /**
     * Fetches all the COD files referenced within the provided JAD file, or
     * compiles the JAR file, and rewrites the descriptor to include static
     * references to compiled COD contents.
     * 
     * @param   jad the descriptor to alter.
     * @param   response     the HTTP response carrying the JAD file.
     */
    private void fillDescriptor(JadDocument jad, HttpResponse response) throws IOException, AuthChallengeException {
        String baseName = jad.getBaseName();
        String jarUrl = jad.getFirstCodUrl();

        if (jarUrl == null) {
            CodResult result = compileJar(jad, response);
            String dir = jad.getFirstCodUrl();

            if (result instanceof CodArchive) {
                jad.clearCodEntries();

                CodArchive archive = (CodArchive) result;
                int entryCount = archive.getEntryCount();
                byte[] entry;

                for (int j = 0; j < entryCount; j++) {
                    entry = archive.getEntry(j);

                    jad.setCodEntry(j, buildIndexUrl(dir, j), entry.length, baseName);
                }
            }
        } else {
            if (!jad.isValid()) {
                // If this JAD file is not well-formed, there's nothing
                // we can do for the reference server. Allow any error
                // to propogate up the calling stack.
                throw new HttpContentTranscoderException(ResourceLogger.getResource("INVALID_JAD_FILE"));
            }

            // Build a descriptor for all COD references found in this JAD.
            boolean multiCodContent = false;
            JadDocument multiJad = new JadDocument("", "");
            int multiJadIndex = 0;

            // Resolve the base URL in case this JAD has a relative path.
            String base = jad.getBaseUrl();

            // Process the list of COD entries and normalize the descriptor
            // to include all the new values.
            for (int n = jad.getFirstCodIndex(); jarUrl != null; jarUrl = jad.getCodUrl(n)) {
                // Create a URL for the JAD server to GET the COD with.
                // The URL will be relative to the location of the JAD file
                // unless otherwise specified.
                String resolvedUrl = resolveUrl(base, jarUrl);

                HttpResponse responseForJar = fetchResource(resolvedUrl, MIME_COD);

                // Create a cache key for this result by computing the content
                // of the "UniqueKey" query parameter and adding it to the URL.
                String url = buildCacheKey(resolvedUrl, responseForJar);

                CodResult result;

                // See if the result has been cached.
                if ((result = (CodResult) resultCache.get(url)) == null) {
                    result = CodResultFactory.fromContent(responseForJar.getContent());
                }

                // Incorporate all RIM COD file references into the new descriptor.
                String cacheId = jad.getCacheId(n);

                if (result instanceof CodArchive) {
                    multiCodContent = true;

                    CodArchive archive = (CodArchive) result;
                    int entryCount = archive.getEntryCount();
                    byte[] entry;
                    String entryUrl;

                    for (int j = 0; j < entryCount; j++) {
                        entry = archive.getEntry(j);
                        entryUrl = buildIndexUrl(jarUrl, j);

                        multiJad.setCodEntry(multiJadIndex++, entryUrl, entry.length, cacheId);
                    }

                    // Cache the archive for the later COD requests.
                    resultCache.put(url, result);
                } else {
                    multiJad.setCodEntry(multiJadIndex++, jarUrl, result.getContent().length, cacheId);
                }

                // Move on to the next COD reference.
                n++;
            }

            if (multiCodContent) {
                jad.clearCodEntries();
                jad.addCodEntries(multiJad);
            }
        }
    }

    /**
     * Compiles a JAR file referenced in the provided JAD.
     */
    private CodResult compileJar(final JadDocument jad, final HttpResponse responseForJad)
        throws IOException, AuthChallengeException {

        // Fetch the JAR file referenced by the JAD.
        HttpResponse responseForJar = null;
        String jarUrl = null;
        CodError ce = null;

        if (jad.isValid()) {
            // Resolve the base URL in case this JAD has a relative path.
            String url = jad.getBaseUrl();

            // The URL used to reference the JAR file may still be relative.
            jarUrl = resolveUrl(url, jad.getJarUrl());

            try {
                responseForJar = fetchResource(jarUrl, MIME_JAR_ACCEPT);

                // Check the size of the downloaded JAR file against the
                // size given in the descriptor.
                int jarSize = Integer.parseInt(jad.getAttribute("MIDlet-Jar-Size"));

                if (responseForJar.getContent().length != jarSize) {
                    // The JAR file is not the expected size.
                    ce = new CodError(904,
                                      ResourceLogger.getResource("JAR_SIZE_MISMATCH"));
                }
            } catch (IOException e) {
                ce = new CodError(907, e.getMessage());
            }
        } else {
            ce = new CodError(906,
                              ResourceLogger.getResource("INVALID_JAD_FILE"));
        }

        // Build a string representing the date/times of the JAD and JAR
        // files, which will be used to determine whether this file has
        // been compiled before.
        StringBuffer dateBuffer = new StringBuffer();

        // The first character reflects the compiler configuration.
        RapcConfig config = new RapcConfig(getDeviceVersion());

        dateBuffer.append(config.isEnabled() ? '1' : '0');

        HttpHeader header = responseForJad.getHeader("Last-Modified");

        if (header != null) {
            Date d = header.getValueAsDate();

            if (d != null) {
                // The value '0' indicates that the last modified date was
                // retrieved from the reference server. This prevents any
                // combinatorial issues between dates retrieved from the
                // reference server and locally generated values.
                dateBuffer.append("0" + d.getTime());
            } else {
                // The value '1' indicates that the value was
                // generated locally.
                dateBuffer.append("1" + nextSequence());
            }
        } else {
            dateBuffer.append("1" + nextSequence());
        }

        header = null;

        if (responseForJar != null) {
            header = responseForJar.getHeader("Last-Modified");
        }

        if (header != null) {
            Date d = header.getValueAsDate();

            if (d != null) {
                dateBuffer.append("0" + d.getTime());
            } else {
                dateBuffer.append("1" + nextSequence());
            }
        } else {
            dateBuffer.append("1" + nextSequence());
        }

        String url = addQueryParam(jad.getBaseUrl(), UNIQUE_KEY_PARAM, dateBuffer.toString());

        // See if the result has already been compiled before.
        CodResult result = (CodResult) resultCache.get(url);

        if (result == null) {
            // Replay the error, if one occurred while downloading
            // the JAR file. If no error occurred, invoke the compiler.
            byte[] cod = null;
            byte[] jar = null;

            if (ce == null) {
                CompileJob job;

                try {
                    final RapcCompiler compiler = new RapcCompiler();
                    job = new CompileJob();

                    // Extract the bytes of the JAR file and associate it
                    // with the compiler job.
                    jar = responseForJar.getContent();

                    // Set the job name, descriptor and input.
                    job.setName(extractBaseName(jarUrl));
                    job.setDescriptor(jad);

                    try {
                        job.setJar(jar);
                    } catch (IOException e) {
                        ce = new CodError(907,
                                          ResourceLogger.getResource("JAR_NOT_COMPILED"));
                    }

                    if (ce == null) {
                        // Execute the compiler.
                        cod = compiler.compile(job, buildCompilerArgs(config));

                        int ecode = job.getErrorCode();

                        if (ecode != 0) {
                            int errcode = 500;

                            if (ecode == 905 || ecode == 907) {
                                errcode = ecode;
                            }

                            // Handle the case where the JAR file is not compilable.
                            ce = new CodError(errcode,
                                              ResourceLogger.getResource("JAR_NOT_COMPILED"));
                        }
                    }
                } catch (MissingManifestException mme) {
                    ce = new CodError(907,
                                      ResourceLogger.getResource("MISSING_MANIFEST"));
                }
            }

            if (ce == null) {
                result = CodResultFactory.fromContent(cod);

                ResourceLogger.log(4, LOG_TAG,
                                   ResourceLogger.getResource("JAR_COMPILED") +
                                   ": " + jarUrl);

                ResourceLogger.log(5, LOG_TAG,
                                   ResourceLogger.getResource("JAR_FILE_NAME") +
                                   " " + jarUrl + ", " +
                                   ResourceLogger.getResource("JAR_FILE_SIZE") +
                                   " " + jar.length);
            } else {
                result = CodResultFactory.fromError(ce);
            }

            // Cache the compiled COD file.
            resultCache.put(url, result);
        }

        // Update the JAD file to contain a reference to the URL that
        // we cached the result under.
        jad.setCodReference(url, result.getCodInfo(), null);

        return result;
    }

    private RapcArguments buildCompilerArgs(RapcConfig config) {
        // Construct the library path
        String libpath = config.getProperty("rapc.lib.path") + PATH_SEPARATOR + config.getProperty("runtime.lib.default");

        Vector flagVector = config.getPropertyList("rapc.flags");

        ResourceLogger.log(5, LOG_TAG,
                           ResourceLogger.getResource("RAPC_CONFIG") +
                           " " + config.toString());

        return new RapcArguments(flagVector, libpath, true);
    }

    private HttpResponse fetchResource(String jarUrl, String acceptType)
        throws IOException, AuthChallengeException {

        HttpResponse responseForJar;
        URL url = new URL(jarUrl);

        // Use an HTTP fetcher to retrieve the referenced resource.
        final HttpFetcher fetcher = new HttpFetcher(LOG_TAG);

        fetcher.setDevice(_deviceId, 0);
        responseForJar = fetcher.fetch(url, acceptType, _deviceRequest);

        if (responseForJar.getStatusAsInt() == 401) {
            throw new AuthChallengeException(responseForJar.getStatus(),
                                             responseForJar.getHeader("WWW-Authenticate"));
        } else if (responseForJar.getStatusAsInt() == 407) {
            throw new AuthChallengeException(responseForJar.getStatus(),
                                             responseForJar.getHeader("Proxy-Authenticate"));
        } else if (responseForJar.getStatusAsInt() != 200) {
            throw new IOException(ResourceLogger.getResource("RESOURCE_NOT_FOUND") +
                                  " " + url.toExternalForm() + ": " +
                                  " " + responseForJar.getStatus() + " - " +
                                  responseForJar.getStatusPhrase());
        }

        return responseForJar;
    }

    private byte[] selectCodEntry(CodArchive archive) throws IOException {
        String index = getQueryParam(_url.toExternalForm(), RELATIVE_COD_INDEX_PARAM);

        if (index == null) {
            // No COD index was requested.
            throw new HttpContentTranscoderException(ResourceLogger.getResource("INVALID_RIM_COD_SELECTION") + " " + null);
        }

        try {
            return archive.getEntry(Integer.parseInt(index));
        } catch (NumberFormatException nfe) {
            throw new HttpContentTranscoderException(ResourceLogger.getResource("INVALID_RIM_COD_SELECTION") + " " + index);
        } catch (IndexOutOfBoundsException iobe) {
            throw new HttpContentTranscoderException(ResourceLogger.getResource("RIM_COD_SELECTION_OUT_OF_BOUNDS") + " " + index);
        }
    }

    private String buildIndexUrl(String url, int index) {
        return addQueryParam(url, RELATIVE_COD_INDEX_PARAM, index + "");
    }

    private String buildCacheKey(String url, HttpResponse response) {
        HttpHeader header = null;
        String cacheId = null;

        // Lookup the last-modified date, if it exists.
        header = response.getHeader("Last-Modified");

        if (header != null) {
            Date d = header.getValueAsDate();

            if (d != null) {
                cacheId = "0" + d.getTime();
            }
        }

        if (cacheId == null) {
            // NB: Server-generated values must be prefaced with
            //     the value 1 to prevent conflicts in the cache.
            //     CacheId values of null must never be put into
            //     the cache!!!
            cacheId = "1" + nextSequence();
        }

        return addQueryParam(removeQueryParam(url, RELATIVE_COD_INDEX_PARAM),
                             UNIQUE_KEY_PARAM, cacheId);
    }

    private String resolveUrl(String baseUrl, String relativeUrl) {
        String url = relativeUrl;

        try {
            url = new URL(new URL(baseUrl), relativeUrl).toExternalForm();
        } catch (MalformedURLException murle) {
            if (relativeUrl.indexOf("http") != 0) {
                String base = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
                url = base + relativeUrl;
            }
        }

        return url;
    }

    private String extractBaseName(String jarUrl) {
        String path = jarUrl;

        try {
            path = new URL(jarUrl).getPath();
        } catch (MalformedURLException murle) {
        }

        int start = path.lastIndexOf('/') + 1;
        int end = path.lastIndexOf('.');

        if (end == -1) {
            end = path.length();
        }

        return path.substring(start, end);
    }

    private String getQueryParam(String url, String param) {
        String params = null;

        int start = url.indexOf('?');
        int anchor = url.indexOf('#', start + 1);

        if (anchor == -1) {
            anchor = url.length();
        }

        if (start != -1) {
            params = url.substring(start + 1, anchor);
        }

        String result = null;

        if (params != null) {
            // Add delimiters around the parameter values so that we don't pick
            // up associations that simply begin with the same parameter name.
            // The UniqueKey in particular appears in most of the COD URL's.
            params = "&" + params;

            int index = params.indexOf("&" + param + "=");

            if (index != -1) {
                if (index != 0) {
                    index -= 1;
                }

                int equal = params.indexOf("=", index + 1) + 1;

                int delim = params.indexOf("&", equal + 1);

                if (delim == -1) {
                    delim = params.length();
                }

                result = params.substring(equal, delim);
            }
        }

        return result;
    }

    private String addQueryParam(String url, String param, String value) {
        String params = null;

        int start = url.indexOf('?');
        int anchor = url.indexOf('#', start + 1);

        if (anchor == -1) {
            anchor = url.length();
        }

        if (start != -1) {
            params = url.substring(start + 1, anchor);
        }

        StringBuffer buffer = new StringBuffer(url);

        if (params != null) {
            // Add delimiters around the parameter values so that we don't pick
            // up associations that simply begin with the same parameter name.
            // The UniqueKey in particular appears in most of the COD URL's.
            params = "&" + params;

            int index = params.indexOf("&" + param + "=");

            if (index == -1) {
                buffer.insert(start + 1, param + "=" + value + "&");
            }
        } else {
            buffer.append("?" + param + "=" + value);
        }

        return buffer.toString();
    }

    private String removeQueryParam(String url, String param) {
        String params = null;

        int start = url.indexOf('?');
        int anchor = url.indexOf('#', start + 1);

        if (anchor == -1) {
            anchor = url.length();
        }

        if (start != -1) {
            params = url.substring(start + 1, anchor);
        }

        if (params != null) {
            // Add delimiters around the parameter values so that we don't pick
            // up associations that simply begin with the same parameter name.
            // The UniqueKey in particular appears in most of the COD URL's.
            int equal = ("&" + params).indexOf("&" + param + "=");

            if (equal != -1) {
                if (equal != 0) {
                    equal -= 1;
                }

                int delim = params.indexOf("&", equal + 1) + 1;

                if (delim == 0) {
                    delim = params.length();
                }

                StringBuffer buff = new StringBuffer(url);

                if ((delim - equal) == params.length()) {
                    buff.delete(start + equal, start + 1 + delim);
                } else {
                    buff.delete(start + 1 + equal, start + 1 + delim);
                }

                return buff.toString();
            }
        }

        return url;
    }

    private static long nextSequence() {
        synchronized (LOCK) {
            return sequenceCounter++;
        }
    }

    /**
     * Returns the first supported media type listed in the header.
     * 
     * @param   contentTypeHeader the header listing the media types.
     * @return  the MIME type, or null if an appropriate MIME type wasn't found.
     */
    private String normalizeMimeType(final HttpHeader contentTypeHeader) {
        if (contentTypeHeader == null) {
            return null;
        }

        final String value = contentTypeHeader.getValue();

        if (value == null || value.length() == 0) {
            return null;
        }

        // From value, build media types with the proper parameters.
        final MediaTypesOrderedList mediaTypes = new MediaTypesOrderedList();

        // Add the media type value to the list.
        mediaTypes.add(value);

        // Return the first supported type in the ordered list of media types.
        StringBuffer typeName = null;

        for (final Iterator iter = mediaTypes.getOrderedList().iterator();
             iter.hasNext();) {
            final MediaType type = (MediaType) iter.next();
            typeName = new StringBuffer(type.getMediaRange().toString());

            if (typeName.toString().equals(MIME_DESCRIPTOR)) {
                return MIME_DESCRIPTOR;
            }

            if (typeName.toString().equals(MIME_COD)) {
                return MIME_COD;
            }
        }

        return null;
    }

    private int detectContentKind(HttpResponse response) {
        int type = -1;

        boolean serveCod = false;
        boolean serveDescriptor = false;

        HttpHeader header = response.getHeader("Content-Type");
        String contentType = null;

        if (header != null) {
            contentType = header.getValue();
        }

        // If the server returned a content type, we trust it.
        if (contentType != null) {
            String baseType = ProtocolUtilities.getContentType(contentType).trim();

            if (MIME_COD.equalsIgnoreCase(baseType)) {
                serveCod = true;
            } else if (MIME_DESCRIPTOR.equalsIgnoreCase(baseType)) {
                serveDescriptor = true;
            }
        } else {
            // Otherwise, we'll have to rely on the requested file extension.
            String path = _url.getPath();
            String extension = "";

            int i = path.lastIndexOf('.');

            if (i != -1) {
                extension = path.substring(i + 1);
            }

            if ("cod".equalsIgnoreCase(extension)) {
                serveCod = true;
            } else if ("jad".equalsIgnoreCase(extension)) {
                serveDescriptor = true;
            }
        }

        if (serveCod) {
            type = MODE_SERVE_COD;
        } else if (serveDescriptor) {
            // This is a descriptor file. The device's Accept header decides
            // whether a rewritten descriptor or a compiled COD file is served.
            HttpHeader acceptHeader = _deviceRequest.getHeader("Accept");
            String mimeType = normalizeMimeType(acceptHeader);

            if (mimeType != null) {
                if (mimeType.equalsIgnoreCase(MIME_DESCRIPTOR)) {
                    type = MODE_DESCRIPTOR;
                } else if (mimeType.equalsIgnoreCase(MIME_COD)) {
                    type = MODE_COD;
                }
            }
        }

        return type;
    }

    /**
     * Enables out-process transcoding when true is passed in. Disables out-process
     * transcoding when false is passed in.
     * 
     * @param enabled   A flag indicating whether out-process transcoding should 
     *                  be enabled.  
     * @return          The state of out-process transcoding. 
     */
    public static boolean setOutProcessEnabled(boolean enabled) {
        return outProcessEnabled = enabled;
    }

    /**
     * Sets the name of the Java runtime to use with the out-process transcoder.
     * 
     * @param name  The name of the Java runtime to use with the out-process
     *              transcoder.
     *              
     * @return  The name of the Java runtime to use with the out-process
     *          transcoder.            
     */
    public static String setJreName(String name) {
        return jreName = name;
    }
}
