/*
 * Adapts HTTP responses carrying Java application descriptors or COD modules for a device.
 * transcodeServer picks a mode from the Content-Type (or the URL extension) and the device's
 * Accept header, then either rewrites the descriptor, compiles the descriptor's JAR into COD data,
 * or serves an existing COD. Compiled results and archives live in a static cache keyed by URL
 * plus a UniqueKey query parameter, and buildJar writes that key into the descriptor. Archive
 * modules are picked by a RelativeCodIndex parameter. DRM-wrapped multipart content is unwrapped
 * on the way in and rewrapped on the way out, and failures become HTTP error responses.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging.CodLogger;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.http.DeviceHttpClient;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.LRUMap;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Each instance carries per-response state: charSet, plus the inherited _url, _deviceId and
 * _deviceRequest read throughout. The cache, the sequence counter and the JRE settings are static
 * and shared by every instance.
 */
public class CodTranscoder extends RIMHttpContentTranscoder implements FileConstants
{
    public static final int CACHE_SIZE = 10;
    public static final String NAME = "COD";
    public static final String UNIQUE_KEY_PARAM = "UniqueKey";
    public static final byte TYPE_DESCRIPTOR = 0;
    public static final byte TYPE_ARCHIVE = 1;
    public static final String RELATIVE_COD_INDEX_PARAM = "RelativeCodIndex";
    /**
     * detectMode returns these values as int literals, and transcodeServer switches on the same
     * literals 1, 2 and 3.
     */
    private static final int MODE_UNKNOWN = -1;
    private static final int MODE_DESCRIPTOR = 1;
    private static final int MODE_INDEXED = 2;
    private static final int MODE_COD = 3;
    /**
     * Guards sequenceCounter so concurrent transcoders never get the same number; the counter
     * feeds the '1'-prefixed UniqueKey fallback used when Last-Modified is missing or unparseable.
     */
    private static final Object SEQUENCE_LOCK = new Object();
    private static long sequenceCounter = 0L;
    private static final String COD_MIME_TYPE = "application/vnd.rim.cod";
    private static final String DESCRIPTOR_MIME_TYPE = "text/vnd.sun.j2me.app-descriptor";
    private static final String JAR_ACCEPT_TYPES = "application/java-archive,application/java";
    private static final String DRM_MIME_TYPE = "application/vnd.oma.drm.message";
    /**
     * Set by the first non-empty setParameter call before it parses, so later calls are ignored
     * even when that parse failed.
     */
    private static boolean parameterLoaded;
    /**
     * Defaults are "java" and true, from the static block; getJreName returns jreName only while
     * jreFound is true.
     */
    static String jreName;
    static boolean jreFound;
    /**
     * Decodes and re-encodes the descriptor and is handed to CodTranscoder2. It is taken from the
     * Content-Type charset parameter, can be replaced by a RIM-Charset attribute, and is null when
     * no charset parameter exists.
     */
    private String charSet;
    /**
     * Holds CodFile values, including error results from buildJar, under keys of the form
     * URL?UniqueKey=... A later request hits only if it rebuilds exactly the same key string.
     */
    private static final Map contentCache;

    /**
     * Fills the inherited _acceptMapping, keyed by content type: the descriptor type maps to
     * itself alone, while the COD type maps to an Accept-style list of both the descriptor and COD
     * types.
     */
    protected CodTranscoder() {
        this._acceptMapping.put("text/vnd.sun.j2me.app-descriptor", "text/vnd.sun.j2me.app-descriptor");
        this._acceptMapping.put("application/vnd.rim.cod", "text/vnd.sun.j2me.app-descriptor, application/vnd.rim.cod");
    }
    
    /**
     * When jreFound is false, the IOException is rethrown through sneakyThrow, so callers receive
     * a checked exception the signature does not declare.
     */
    public static String getJreName() {
        try {
            if (!net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.jreFound) {
                throw new IOException("Cannot find JRE: " + net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.jreName);
            }
            return net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.jreName;
        }
        catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Parses string as XML with a non-validating SAX parser that is not namespace-aware and feeds
     * the events to JreConfigHandler. The bytes come from getBytes with the platform default
     * charset, and each kind of parse failure is only logged, never rethrown.
     */
    public void setParameter(final String string) {
        if (!net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.parameterLoaded && string != null && string.length() > 0) {
            net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.parameterLoaded = true;
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            try {
                factory.newSAXParser().parse(new ByteArrayInputStream(string.getBytes()), new JreConfigHandler());
            }
            catch (final SAXParseException ex) {
                CodLogger.logStackTraceOfThrowable(ex);
            }
            catch (final SAXException ex2) {
                CodLogger.logStackTraceOfThrowable(ex2);
            }
            catch (final ParserConfigurationException ex3) {
                CodLogger.logStackTraceOfThrowable(ex3);
            }
            catch (final IOException ex4) {
                CodLogger.logStackTraceOfThrowable(ex4);
            }
        }
    }
    
    /**
     * Splits the header on ';' and then each trimmed token on '=', returning the value of the
     * first key equal to CHARSET in any case, uppercased and trimmed. For example, 'text/plain;
     * charset=utf-8' yields 'UTF-8'; with no such parameter the result is null.
     */
    private String getCharsetFromContentType(final HttpResponse httpResponse) {
        final String contentType = httpResponse.getContentType();
        final StringTokenizer stringTokenizer = new StringTokenizer(contentType, ";");
        while (stringTokenizer.hasMoreTokens()) {
            final String token = stringTokenizer.nextToken().trim();
            final StringTokenizer stringTokenizer2 = new StringTokenizer(token, "=");
            String nextToken = null;
            if (stringTokenizer2.hasMoreElements()) {
                nextToken = stringTokenizer2.nextToken();
            }
            String nextToken2 = null;
            if (stringTokenizer2.hasMoreElements()) {
                nextToken2 = stringTokenizer2.nextToken();
            }
            if (nextToken != null && nextToken2 != null && nextToken.toUpperCase().equals("CHARSET")) {
                return nextToken2.toUpperCase().trim();
            }
        }
        return null;
    }

    @Override
    public void transcodeServer(final HttpResponse httpResponse) {
        // Runs before the status check, so charSet is reset on every call, even for responses that
        // pass through untouched.
        this.charSet = this.getCharsetFromContentType(httpResponse);
        try {
            // Only 200 responses are rewritten; any other status passes through unchanged.
            if (httpResponse.getStatusAsInt() != 200) {
                return;
            }
            if (CodLogger.isLoggingEnabled(100)) {
                CodLogger.log(100, "COD", CodLogger.getResource("REQUESTED_FILE") + " " + this._url.getFile());
            }
            // Mode 1 is a descriptor the device wants as a descriptor, 2 is a descriptor the
            // device wants as COD, and 3 is a response that is already COD. Anything else leaves
            // the response as fetched.
            switch (this.detectMode(httpResponse)) {
                case 1: {
                    this.transcodeDescriptor(httpResponse);
                    break;
                }
                case 2: {
                    this.transcodeCod(httpResponse);
                    break;
                }
                case 3: {
                    this.transcodeMultipart(httpResponse);
                    break;
                }
                default: {
                    if (CodLogger.isLoggingEnabled(2)) {
                        CodLogger.log(2, "COD", CodLogger.getResource("TRANSCODER_NOT_APPLIED"));
                        break;
                    }
                    break;
                }
            }
        }
        catch (final HttpHeaderException ex) {
            // fetchResource raises this on a 401 or 407 from a secondary fetch. The response is
            // replaced by that status and its WWW-Authenticate or Proxy-Authenticate header, so
            // the challenge reaches the device.
            httpResponse.resetState();
            httpResponse.setStatus(ex.getReason());
            httpResponse.setHeader(ex.getHeader());
        }
        catch (final Throwable t) {
            // Any other failure, including undeclared checked exceptions rethrown by sneakyThrow,
            // replaces the whole response with a 500 whose plain-text body is the throwable's
            // toString.
            httpResponse.resetState();
            httpResponse.setStatus(500);
            httpResponse.setContentType("text/plain");
            final byte[] bytes = t.toString().getBytes();
            httpResponse.setContentLength(bytes.length);
            httpResponse.setContent(bytes);
            CodLogger.log(4, "COD", t.toString());
        }
    }
    
    private void transcodeDescriptor(final HttpResponse httpResponse) throws IOException {
        // The first parse uses the charset from Content-Type. A RIM-Charset attribute overrides it
        // and forces a second parse of the same bytes, and the chosen charset is also used to
        // serialize the result.
        JadDescriptor jadDescriptor = new JadDescriptor(this._url.toString(), httpResponse.getContent(), this.charSet);
        final String attribute = jadDescriptor.getAttribute("RIM-Charset");
        if (attribute != null) {
            this.charSet = attribute.trim();
            jadDescriptor = new JadDescriptor(this._url.toString(), httpResponse.getContent(), this.charSet);
        }
        // Descriptors that carry a MIDlet-Jar-RSA-SHA1 attribute skip processDescriptor and are
        // only re-serialized.
        if (jadDescriptor.getAttribute("MIDlet-Jar-RSA-SHA1") == null) {
            this.processDescriptor(jadDescriptor, httpResponse);
        }
        // Content-Length is taken from the re-encoded bytes, because the rewriting and the charset
        // can both change the size.
        final byte[] bytes = jadDescriptor.getBytes(this.charSet);
        httpResponse.setContent(bytes);
        httpResponse.putHeader(new HttpHeader("Content-Type", "text/vnd.sun.j2me.app-descriptor"));
        httpResponse.putHeader(new HttpHeader("Content-Length", bytes.length + ""));
    }
    
    private void transcodeCod(final HttpResponse httpResponse) throws IOException, MessagingException {
        final String externalForm = this._url.toExternalForm();
        final String baseUrl = this.removeQueryParam(externalForm, "RelativeCodIndex");
        CodFile jar = (CodFile)contentCache.get(baseUrl);
        if (jar == null) {
            // On a miss the response body is itself the descriptor, so the JAR it names is fetched
            // and compiled now. buildJar caches the result under its own UniqueKey key, not under
            // baseUrl.
            final JadDescriptor jadDescriptor = new JadDescriptor(externalForm, httpResponse.getContent(), this.charSet);
            jar = this.buildJar(jadDescriptor, httpResponse, this.charSet);
        }
        // buildJar stores failures as CodFile objects too, so a cached error is replayed here with
        // its own status code and message.
        final CodException error = jar.getError();
        if (error != null) {
            httpResponse.resetState();
            httpResponse.setStatus(error.getErrorCode());
            httpResponse.setContentType("text/plain");
            final byte[] bytes = error.getErrorMessage().getBytes();
            httpResponse.setContentLength(bytes.length);
            httpResponse.setContent(bytes);
            if (CodLogger.isLoggingEnabled(4)) {
                String errorMessage = error.getErrorMessage();
                if (errorMessage == null) {
                    errorMessage = error.toString();
                }
                CodLogger.log(4, "COD", "Encountered error. " + errorMessage);
            }
        }
        else {
            byte[] array = null;
            // An archive needs a RelativeCodIndex in the request URL to pick one module; a single
            // COD is sent whole.
            if (jar instanceof ZipCodFile) {
                array = this.selectFromCodArchive((ZipCodFile)jar);
            }
            else {
                array = jar.getData();
            }
            sendContent(httpResponse, array, jar.isTranscoded());
        }
    }
    
    /**
     * When b is set (the source arrived as an application/vnd.oma.drm.message multipart), the COD
     * bytes become the single binary part of a new multipart, labelled with that type and the
     * multipart's boundary. Otherwise the bytes go out as application/vnd.rim.cod.
     */
    private static void sendContent(final HttpResponse httpResponse, final byte[] content, final boolean b) throws IOException, MessagingException {
        if (content == null) {
            throw new NullPointerException();
        }
        if (b) {
            final MimeMultipart multipart = new MimeMultipart();
            final InternetHeaders headers = new InternetHeaders();
            headers.addHeader("Content-Type", "application/vnd.rim.cod");
            headers.addHeader("Content-Transfer-Encoding", "binary");
            multipart.addBodyPart(new MimeBodyPart(headers, content));
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            multipart.writeTo(byteArrayOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final StringBuilder sb = new StringBuilder("application/vnd.oma.drm.message");
            try {
                // The boundary is read back from the multipart's own Content-Type, so the header
                // matches the bytes just written. If that value can't be parsed, the type is sent
                // without a boundary parameter.
                final String parameter = new ContentType(multipart.getContentType()).getParameter("boundary");
                if (parameter != null && parameter.length() > 0) {
                    sb.append("; boundary=\"");
                    sb.append(parameter);
                    sb.append('\"');
                }
            }
            catch (final ParseException ex) {}
            httpResponse.setContent(byteArray);
            httpResponse.putHeader(new HttpHeader("Content-Type", sb.toString()));
            httpResponse.putHeader(new HttpHeader("Content-Length", String.valueOf(byteArray.length)));
        }
        else {
            httpResponse.setContent(content);
            httpResponse.putHeader(new HttpHeader("Content-Type", "application/vnd.rim.cod"));
            httpResponse.putHeader(new HttpHeader("Content-Length", String.valueOf(content.length)));
        }
    }
    
    /**
     * Handles responses that are already COD. The body becomes a CodFile, and an archive is cached
     * under the URL plus a Last-Modified-based UniqueKey, so requests for other RelativeCodIndex
     * values reuse the parsed archive while that date is unchanged.
     */
    private void transcodeMultipart(final HttpResponse httpResponse) {
        try {
            final String externalForm = this._url.toExternalForm();
            final String cacheKey = this.makeCacheKey(externalForm, httpResponse);
            boolean b = false;
            CodFile jar = (CodFile)contentCache.get(cacheKey);
            if (jar == null) {
                b = true;
                jar = CodFileFactory.createCodFile(httpResponse.getContent());
            }
            if (jar == null) {
                throw new Exception(CodLogger.getResource("INVALID_COD_FILE"));
            }
            byte[] array = null;
            if (jar instanceof ZipCodFile) {
                final ZipCodFile zipCodFile = (ZipCodFile)jar;
                // Only a freshly parsed archive is stored; single CODs are not cached here.
                if (b) {
                    contentCache.put(cacheKey, zipCodFile);
                }
                array = this.selectFromCodArchive(zipCodFile);
            }
            else {
                array = jar.getData();
            }
            sendContent(httpResponse, array, jar.isTranscoded());
        }
        catch (final Throwable t) {
            // Checked exceptions leave undeclared and land in transcodeServer's catch blocks.
            throw sneakyThrow(t);
        }
    }
    
    private void processDescriptor(final JadDescriptor jadDescriptor, final HttpResponse httpResponse) throws IOException {
        final String codModuleName = jadDescriptor.getCodModuleName();
        String codUrl = jadDescriptor.getCodUrl();
        // A descriptor with no COD URL gets its JAR compiled. One that already lists CODs has each
        // of them fetched, and if any is an archive, its modules are listed separately.
        if (codUrl == null) {
            int deviceVersion = 0;
            final DeviceStorageRecord value = ((DeviceStorageInterface)DeviceStorage.getDeviceStorageFor(this._deviceId)).get("DeviceVersion");
            if (value != null) {
                deviceVersion = (Integer)value.getData();
            }
            // Devices whose DeviceVersion record is 4000000 or higher get the descriptor
            // unchanged; a missing record counts as 0 and so goes on to compilation.
            if (deviceVersion >= 4000000) {
                return;
            }
            final CodFile jar = this.buildJar(jadDescriptor, httpResponse, this.charSet);
            // This is read after buildJar, which has just added an entry with the cache key as its
            // first argument.
            final String builtCodUrl = jadDescriptor.getCodUrl();
            if (jar instanceof ZipCodFile) {
                jadDescriptor.removeCod();
                final ZipCodFile zipCodFile = (ZipCodFile)jar;
                for (int entryCount = zipCodFile.getEntryCount(), i = 0; i < entryCount; ++i) {
                    jadDescriptor.addIndexedCod(i, this.indexedUrl(builtCodUrl, i), zipCodFile.getEntry(i).length, codModuleName);
                }
            }
        }
        else {
            // Listed CODs are fetched only for a valid descriptor; an invalid one aborts with a
            // transcoder exception, which transcodeServer turns into an error response.
            if (!jadDescriptor.isValid()) {
                throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_JAD_FILE"));
            }
            // Collects the rewritten COD list, which replaces the original only if some listed COD
            // turns out to be an archive.
            final JadDescriptor jadDescriptor2 = new JadDescriptor("", "");
            final String source2 = jadDescriptor.getSource();
            int n = 0;
            boolean transcoded = false;
            // Walks the listed CODs upward from getCodIndex until getCodUrlAt returns null,
            // resolving each URL against the descriptor's source.
            for (int codIndex = jadDescriptor.getCodIndex(); codUrl != null; codUrl = jadDescriptor.getCodUrlAt(codIndex)) {
                final String resolveUrl = this.resolveUrl(source2, codUrl);
                final HttpResponse fetchResource = this.fetchResource(resolveUrl, "application/vnd.rim.cod,*/*;q=0.5");
                // The key is built the same way as transcodeMultipart's key for a later request to
                // this COD, so the archive parsed here can be reused there while Last-Modified
                // stays the same.
                final String cacheKey = this.makeCacheKey(resolveUrl, fetchResource);
                CodFile jar2 = (CodFile)contentCache.get(cacheKey);
                boolean b = false;
                try {
                    // The wrapper is parsed even on a cache hit, because the reused CodFile's
                    // transcoded flag is reset from this response.
                    final MimeMultipart parseMultipart = this.parseMultipart(fetchResource);
                    if (jar2 == null) {
                        byte[] codData = null;
                        if (parseMultipart != null) {
                            // With a DRM wrapper only the first body part is the COD; without one,
                            // the whole body is.
                            codData = this.readPart(parseMultipart.getBodyPart(0));
                        }
                        else {
                            codData = fetchResource.getContent();
                        }
                        jar2 = CodFileFactory.createCodFile(codData);
                    }
                    b = (parseMultipart != null);
                    jar2.setTranscoded(b);
                }
                catch (final MessagingException ex) {
                    throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_COD_FILE"));
                }
                final String codModuleNameAt = jadDescriptor.getCodModuleNameAt(codIndex);
                if (jar2 instanceof ZipCodFile) {
                    transcoded = true;
                    final ZipCodFile zipCodFile2 = (ZipCodFile)jar2;
                    // n numbers entries across all listed CODs. If the first COD is an archive of
                    // 3 modules it takes indexes 0 to 2, and a single COD after it takes 3;
                    // RelativeCodIndex=j counts within each archive, on the URL as written in the
                    // descriptor.
                    for (int entryCount2 = zipCodFile2.getEntryCount(), j = 0; j < entryCount2; ++j) {
                        jadDescriptor2.addIndexedCod(n++, this.indexedUrl(codUrl, j), zipCodFile2.getEntry(j).length, codModuleNameAt);
                    }
                    contentCache.put(cacheKey, jar2);
                }
                else {
                    // Single CODs keep their original URL but are re-listed with their measured
                    // size, so the merged list stays complete.
                    jadDescriptor2.addIndexedCod(n++, codUrl, jar2.getData().length, codModuleNameAt);
                }
                ++codIndex;
            }
            // When no archive was found, the original COD entries are left as they were.
            if (transcoded) {
                jadDescriptor.removeCod();
                jadDescriptor.merge(jadDescriptor2);
            }
        }
    }
    
    /**
     * Fetches and compiles the JAR the descriptor names and always returns a CodFile, carrying an
     * error on failure. It always adds a COD entry and RIM-Transcoded-Jar=true to the descriptor;
     * s is the charset passed to CodTranscoder2.
     */
    private CodFile buildJar(final JadDescriptor jadDescriptor, final HttpResponse httpResponse, final String s) {
        CodException error = null;
        HttpResponse jarResponse = null;
        boolean transcoded = false;
        byte[] array = null;
        String resolveUrl = null;
        if (jadDescriptor.isValid()) {
            resolveUrl = this.resolveUrl(jadDescriptor.getSource(), jadDescriptor.getJarUrl());
            try {
                jarResponse = this.fetchResource(resolveUrl, "application/java-archive,application/java,*/*;q=0.5");
                final MimeMultipart parseMultipart = this.parseMultipart(jarResponse);
                if (parseMultipart != null) {
                    transcoded = true;
                    array = this.readPart(parseMultipart.getBodyPart(0));
                }
                else {
                    array = jarResponse.getContent();
                }
                // MIDlet-Jar-Size must equal the unwrapped JAR's length, otherwise the result is
                // error 904. A fetch or multipart failure gives 907, and an invalid descriptor
                // gives 906.
                final int jarSize = Integer.parseInt(jadDescriptor.getAttribute("MIDlet-Jar-Size"));
                if (array.length != jarSize) {
                    error = new CodException(904, CodLogger.getResource("JAR_SIZE_MISMATCH"));
                }
            }
            catch (final IOException ex) {
                error = new CodException(907, ex.getMessage());
            }
            catch (final MessagingException ex2) {
                error = new CodException(907, ex2.getMessage());
            }
        }
        else {
            error = new CodException(906, CodLogger.getResource("INVALID_JAD_FILE"));
        }
        // The key suffix is a legacy-device digit, then the descriptor's and the JAR's
        // Last-Modified, each written as '0' plus milliseconds or '1' plus a fresh sequence
        // number. For example, a non-legacy device, a descriptor dated 1000 ms, and a JAR with no
        // date at sequence 7 give '0'+'01000'+'17' = '00100017'.
        final StringBuilder sb = new StringBuilder();
        final RapcConfig rapcConfig = new RapcConfig(this.getDeviceVersion());
        sb.append(rapcConfig.isLegacyDevice() ? 1 : 0);
        final HttpHeader header = httpResponse.getHeader("Last-Modified");
        if (header != null) {
            final Date valueAsDate = header.getValueAsDate();
            if (valueAsDate != null) {
                sb.append("0" + valueAsDate.getTime());
            }
            else {
                sb.append("1" + nextSequence());
            }
        }
        else {
            sb.append("1" + nextSequence());
        }
        HttpHeader jarLastModified = null;
        if (jarResponse != null) {
            jarLastModified = jarResponse.getHeader("Last-Modified");
        }
        if (jarLastModified != null) {
            final Date valueAsDate2 = jarLastModified.getValueAsDate();
            if (valueAsDate2 != null) {
                sb.append("0" + valueAsDate2.getTime());
            }
            else {
                sb.append("1" + nextSequence());
            }
        }
        else {
            sb.append("1" + nextSequence());
        }
        // If the source already carries a UniqueKey parameter, addQueryParam keeps it, so that
        // existing key is used instead of the new suffix.
        final String cacheKey = this.addQueryParam(jadDescriptor.getSource(), "UniqueKey", sb.toString());
        CodFile codFile = (CodFile)contentCache.get(cacheKey);
        // Compilation runs only on a cache miss; a hit reuses the earlier CodFile, whether it
        // holds data or an error.
        if (codFile == null) {
            byte[] codData = null;
            if (error == null) {
                try {
                    final CodTranscoder2 codTranscoder2 = new CodTranscoder2();
                    final CodBundle codBundle = new CodBundle();
                    // The bundle is named after the JAR's base name, for example 'game' for
                    // '.../apps/game.jar'.
                    codBundle.setName(this.getJarName(resolveUrl));
                    codBundle.setDescriptor(jadDescriptor);
                    try {
                        codBundle.setJarData(array);
                    }
                    catch (final IOException ex3) {
                        error = new CodException(907, CodLogger.getResource("JAR_NOT_COMPILED"));
                    }
                    if (error == null) {
                        if (CodLogger.isLoggingEnabled(100)) {
                            CodLogger.log(100, "COD", CodLogger.getResource("RAPC_CONFIG") + " " + rapcConfig.toString());
                        }
                        codData = codTranscoder2.transcode(codBundle, rapcConfig, s);
                        final int status = codBundle.getStatus();
                        // A non-zero bundle status means compilation failed. Statuses 905, 907 and
                        // 908 pass through as the HTTP status, and any other status becomes 500.
                        if (status != 0) {
                            int n = 500;
                            if (status == 905 || status == 907 || status == 908) {
                                n = status;
                            }
                            error = new CodException(n, CodLogger.getResource("JAR_NOT_COMPILED"));
                        }
                    }
                }
                catch (final CodIoException ex4) {
                    error = new CodException(907, CodLogger.getResource("MISSING_MANIFEST"));
                }
            }
            if (error == null) {
                codFile = CodFileFactory.createCodFile(codData);
                CodLogger.log(4, "COD", CodLogger.getResource("JAR_COMPILED") + ": " + resolveUrl);
                if (CodLogger.isLoggingEnabled(100)) {
                    CodLogger.log(100, "COD", CodLogger.getResource("JAR_FILE_NAME") + " " + resolveUrl + ", " + CodLogger.getResource("JAR_FILE_SIZE") + " " + array.length);
                }
            }
            else {
                codFile = CodFileFactory.createFromError(error);
            }
            // Errors are cached like successes, so a failing JAR isn't compiled again for the same
            // key.
            contentCache.put(cacheKey, codFile);
        }
        // Set on every call, including cache hits, so the flag reflects whether this fetch of the
        // JAR arrived DRM-wrapped.
        codFile.setTranscoded(transcoded);
        // The descriptor now lists the cache key with the COD's size, and processDescriptor reads
        // it back through getCodUrl.
        jadDescriptor.addCod(cacheKey, codFile.getSize(), null);
        jadDescriptor.set("RIM-Transcoded-Jar", "true");
        return codFile;
    }
    
    /**
     * Fetches s for the same device, forwarding the device's original request with s2 as the
     * Accept-style list, and returns only a 200 response. A 401 or 407 becomes an
     * HttpHeaderException with the matching challenge header; any other status becomes an
     * IOException naming the URL and status.
     */
    private HttpResponse fetchResource(final String s, final String s2) throws IOException {
        try {
            final URL url = new URL(s);
            final DeviceHttpClient client = new DeviceHttpClient("COD");
            client.setDevice(this._deviceId, 0);
            final HttpResponse response = client.fetch(url, s2, this._deviceRequest);
            if (response.getStatusAsInt() == 401) {
                throw new HttpHeaderException(response.getStatus(), response.getHeader("WWW-Authenticate"));
            }
            if (response.getStatusAsInt() == 407) {
                throw new HttpHeaderException(response.getStatus(), response.getHeader("Proxy-Authenticate"));
            }
            if (response.getStatusAsInt() != 200) {
                throw new IOException(CodLogger.getResource("RESOURCE_NOT_FOUND") + " " + url.toExternalForm() + ": " + " " + response.getStatus() + " - " + response.getStatusPhrase());
            }
            return response;
        }
        catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Only the media type before the first ';' (character 59) is compared, ignoring case. The full
     * header value, boundary included, goes to ResponseDataSource so MimeMultipart can split the
     * body; any other or missing type gives null.
     */
    private MimeMultipart parseMultipart(final HttpResponse httpResponse) throws MessagingException {
        final HttpHeader header = httpResponse.getHeader("Content-Type");
        if (header != null) {
            final String value = header.getValue();
            if (value != null) {
                String substring = value;
                final int index = value.indexOf(59);
                if (index >= 0) {
                    substring = value.substring(0, index).trim();
                }
                if (substring.equalsIgnoreCase("application/vnd.oma.drm.message")) {
                    return new MimeMultipart(new ResponseDataSource(this, value, httpResponse));
                }
            }
        }
        return null;
    }
    
    /**
     * Copies the part's stream into memory in reads of up to 512 bytes until end of stream. The
     * stream is closed in every case, and a failure while closing is ignored.
     */
    private byte[] readPart(final Part part) {
        try {
            final InputStream inputStream = part.getInputStream();
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] buffer = new byte[512];
                while (true) {
                    final int read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                return byteArrayOutputStream.toByteArray();
            }
            finally {
                try {
                    inputStream.close();
                }
                catch (final IOException ex) {}
            }
        }
        catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * The module index comes from the current request URL, so
     * '...?RelativeCodIndex=2&UniqueKey=...' selects entry 2. A missing parameter, a non-number,
     * or an index that getEntry rejects with IndexOutOfBoundsException each become an
     * HttpContentTranscoderException.
     */
    private byte[] selectFromCodArchive(final ZipCodFile zipCodFile) {
        final String externalForm = this._url.toExternalForm();
        final String queryParam = this.getQueryParam(externalForm, "RelativeCodIndex");
        if (queryParam == null) {
            throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_RIM_COD_SELECTION") + " " + null);
        }
        try {
            return zipCodFile.getEntry(Integer.parseInt(queryParam));
        }
        catch (final NumberFormatException ex) {
            throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_RIM_COD_SELECTION") + " " + queryParam);
        }
        catch (final IndexOutOfBoundsException ex2) {
            throw new HttpContentTranscoderException(CodLogger.getResource("RIM_COD_SELECTION_OUT_OF_BOUNDS") + " " + queryParam);
        }
    }
    
    private String indexedUrl(final String s, final int i) {
        return this.addQueryParam(s, "RelativeCodIndex", i + "");
    }
    
    private String makeCacheKey(final String s, final HttpResponse httpResponse) {
        String s2 = null;
        final HttpHeader header = httpResponse.getHeader("Last-Modified");
        if (header != null) {
            final Date valueAsDate = header.getValueAsDate();
            if (valueAsDate != null) {
                s2 = "0" + valueAsDate.getTime();
            }
        }
        if (s2 == null) {
            s2 = "1" + nextSequence();
        }
        return this.addQueryParam(this.removeQueryParam(s, "RelativeCodIndex"), "UniqueKey", s2);
    }
    
    /**
     * Resolves s2 against base s with java.net.URL. If that throws and s2 doesn't start with
     * 'http', s2 is appended to s up to and including its last '/', so 'x/y/a.jad' with 'b.jar'
     * gives 'x/y/b.jar'; otherwise s2 is returned unchanged.
     */
    private String resolveUrl(String s, final String s2) {
        String s3 = s2;
        try {
            s3 = new URL(new URL(s), s2).toExternalForm();
        }
        catch (final MalformedURLException ex) {
            if (s2.indexOf("http") != 0) {
                s3 = s.substring(0, s.lastIndexOf(47) + 1) + s2;
            }
        }
        return s3;
    }
    
    private String getJarName(final String s) {
        String s2 = s;
        try {
            s2 = new URL(s).getPath();
        }
        catch (final MalformedURLException ex) {}
        final int start = s2.lastIndexOf(47) + 1;
        int end = s2.lastIndexOf(46);
        if (end == -1) {
            end = s2.length();
        }
        return s2.substring(start, end);
    }
    
    /**
     * The query is the text after the first '?' up to '#' or the end. Searching '&'+query for
     * '&name=' matches only whole names at the start of a parameter. For example, query
     * 'a=1&RelativeCodIndex=2' finds the name at 4 and the '=' at 20, then returns '2' up to the
     * next '&' or the end; with no query or no such name, the result is null.
     */
    private String getQueryParam(final String s, final String string) {
        String substring = null;
        final int index = s.indexOf(63);
        int index2 = s.indexOf(35, index + 1);
        if (index2 == -1) {
            index2 = s.length();
        }
        if (index != -1) {
            substring = s.substring(index + 1, index2);
        }
        String substring2 = null;
        if (substring != null) {
            final int index3 = ("&" + substring).indexOf("&" + string + "=");
            if (index3 != -1) {
                int n = index3;
                if (index3 != 0) {
                    --n;
                }
                int n2 = substring.indexOf("=", n + 1) + 1;
                int n3 = substring.indexOf("&", n2 + 1);
                if (n3 == -1) {
                    n3 = substring.length();
                }
                substring2 = substring.substring(n2, n3);
            }
        }
        return substring2;
    }
    
    /**
     * With no '?', this appends '?name=value'. With a query that lacks the name, it inserts
     * 'name=value&' right after '?', so 'u?a=1' with UniqueKey=5 becomes 'u?UniqueKey=5&a=1'. If
     * the name is already present, the string comes back unchanged and the old value is kept.
     */
    private String addQueryParam(String s, final String s2, final String s3) {
        String substring = null;
        final int index = s.indexOf(63);
        int index2 = s.indexOf(35, index + 1);
        if (index2 == -1) {
            index2 = s.length();
        }
        if (index != -1) {
            substring = s.substring(index + 1, index2);
        }
        final StringBuilder sb = new StringBuilder(s);
        if (substring != null) {
            if (("&" + substring).indexOf("&" + s2 + "=") == -1) {
                sb.insert(index + 1, s2 + "=" + s3 + "&");
            }
        }
        else {
            sb.append("?" + s2 + "=" + s3);
        }
        return sb.toString();
    }
    
    /**
     * Deletes name=value and one adjoining '&': a first parameter takes the '&' after it, and a
     * later one takes the '&' before it, so 'u?a=1&RelativeCodIndex=2' becomes 'u?a=1'. Strings
     * without a query or without the name come back unchanged.
     */
    private String removeQueryParam(String s, final String s2) {
        String substring = null;
        final int index = s.indexOf(63);
        int index2 = s.indexOf(35, index + 1);
        if (index2 == -1) {
            index2 = s.length();
        }
        if (index != -1) {
            substring = s.substring(index + 1, index2);
        }
        if (substring != null) {
            final int index3 = ("&" + substring).indexOf("&" + s2 + "=");
            if (index3 != -1) {
                int n = index3;
                if (index3 != 0) {
                    --n;
                }
                // n is the parameter's start, or the '&' before it, within the query; n2 is one
                // past the following '&', or the query's length when the parameter is last.
                int n2 = substring.indexOf("&", n + 1) + 1;
                if (n2 == 0) {
                    n2 = substring.length();
                }
                final StringBuilder sb = new StringBuilder(s);
                // A lone parameter also takes the '?' with it
                if (n2 - n == substring.length()) {
                    sb.delete(index + n, index + 1 + n2);
                }
                else {
                    sb.delete(index + 1 + n, index + 1 + n2);
                }
                s = sb.toString();
            }
        }
        return s;
    }
    
    /**
     * Returns the current value and then increments it under SEQUENCE_LOCK, so the first call
     * yields 0 and no two callers ever receive the same number.
     */
    private static long nextSequence() {
        synchronized (net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.SEQUENCE_LOCK) {
            return net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.sequenceCounter++;
        }
    }
    
    private String selectMediaType(final HttpHeader httpHeader) {
        if (httpHeader == null) {
            return null;
        }
        final String value = httpHeader.getValue();
        if (value == null || value.length() == 0) {
            return null;
        }
        final MediaTypesOrderedList list = new MediaTypesOrderedList();
        list.add(value);
        for (final MediaType mediaType : (List<MediaType>)(List)list.getOrderedList()) {
            final String string = mediaType.getMediaRange().toString();
            if (string.equals("text/vnd.sun.j2me.app-descriptor")) {
                return "text/vnd.sun.j2me.app-descriptor";
            }
            if (string.equals("application/vnd.rim.cod")) {
                return "application/vnd.rim.cod";
            }
        }
        return null;
    }
    
    /**
     * The Content-Type media type decides, and only when there is no Content-Type header does the
     * URL's extension ('cod' or 'jad', in any case) decide instead. A COD gives 3, a descriptor
     * gives 1 or 2 by whichever type the device's Accept lists first, and every other case gives
     * -1.
     */
    private int detectMode(final HttpResponse httpResponse) {
        int n = -1;
        boolean isCod = false;
        boolean isJad = false;
        final HttpHeader header = httpResponse.getHeader("Content-Type");
        String s = null;
        if (header != null) {
            s = header.getValue();
            final int index = s.indexOf(";");
            if (s != null && index >= 0) {
                s = s.substring(0, index).trim();
            }
        }
        if (s != null) {
            if ("application/vnd.rim.cod".equalsIgnoreCase(s)) {
                isCod = true;
            }
            else if ("text/vnd.sun.j2me.app-descriptor".equalsIgnoreCase(s)) {
                isJad = true;
            }
        }
        else {
            final String path = this._url.getPath();
            String substring = "";
            final int lastIndex = path.lastIndexOf('.');
            if (lastIndex != -1) {
                substring = path.substring(lastIndex + 1);
            }
            if ("cod".equalsIgnoreCase(substring)) {
                isCod = true;
            }
            else if ("jad".equalsIgnoreCase(substring)) {
                isJad = true;
            }
        }
        if (isCod) {
            n = 3;
        }
        else if (isJad) {
            final String selectMediaType = this.selectMediaType(this._deviceRequest.getHeader("Accept"));
            if (selectMediaType != null) {
                if (selectMediaType.equalsIgnoreCase("text/vnd.sun.j2me.app-descriptor")) {
                    n = 1;
                }
                else if (selectMediaType.equalsIgnoreCase("application/vnd.rim.cod")) {
                    n = 2;
                }
            }
        }
        return n;
    }
    
    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        // The cast to T is unchecked and erased, so a checked exception leaves without being
        // declared. The RuntimeException return type lets callers write throw sneakyThrow(t),
        // which the compiler treats as ending the method.
        throw (T)t;
    }
    
    static {
        // parameterLoaded starts false, so the first non-empty setParameter call takes effect.
        net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.parameterLoaded = false;
        net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.jreName = "java";
        net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodTranscoder.jreFound = true;
        // The LRUMap is built with 10, the same value as CACHE_SIZE, and is shared by every
        // instance and thread.
        contentCache = new LRUMap(10);
    }
}
