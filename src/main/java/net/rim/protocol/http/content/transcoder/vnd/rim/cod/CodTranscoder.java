package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging.CodLogger;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.LRUMap;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import net.rim.shared.service.log.LogService;

/**
 * Transcodes JAD and COD responses for devices. JADs are rewritten to reference COD files compiled
 * from their JAR, and those CODs are served, optionally DRM-wrapped, from a small in-memory cache
 * shared by all instances.
 */
public class CodTranscoder extends RIMHttpContentTranscoder implements TranscoderConstants
{
    public final static String NAME = "COD";
    
    
    // Public parameters
    
    /**
     * Parameter: UniqueKey
     * Use:       Appended as GET parameter to COD URLs to build unique
     *            cache keys for transcoded results.
     */
    public final static String UNIQUE_KEY_PARAM         = "UniqueKey";
    
    /**
     * Parameter: RelativeCodIndex
     * Use:       Appended as GET query parameter to Jar/COD transcoded URLs to 
     *            specify the COD's relative index in the JAR.
     */
    public final static String RELATIVE_COD_INDEX_PARAM = "RelativeCodIndex";
    
    
    // Public constants

    public final static byte TYPE_PLAIN  = 0;
    public final static byte TYPE_SIGNED = 1;
    
    // Maximum number of entries to cache in memory.
    public final static int MAX_CACHED_ENTRIES = 10;
    
    private final static int ACTION_NONE            = -1;
    private final static int ACTION_SERVE_DESCRIPTOR = 1;
    private final static int ACTION_SERVE_COD_INDEX  = 2;
    private final static int ACTION_SERVE_COD_FILE   = 3; 
    
    // For incrementally generating unique identifiers
    private final static Object UNIQUE_ID_LOCK = new Object();
    
    /**
     * Shared by all instances; read and advanced only under UNIQUE_ID_LOCK.
     */
    private static long         uniqueIdCounter   = 0;
    
    private final static String COD_CONTENT_TYPE  = "application/vnd.rim.cod";
    
    private final static String DESCRIPTOR_CONTENT_TYPE = "text/vnd.sun.j2me.app-descriptor";
    
    private final static String JAR_ACCEPT_TYPES  = "application/java-archive,application/java";
    
    private final static String DRM_CONTENT_TYPE  = "application/vnd.oma.drm.message";
    
    private static boolean outProcessEnabled = true;
    
    private static String jreName = "java";  //Default out-process JRE
    
    public static boolean getOutProcessEnabled() { return outProcessEnabled; }
    
    public static String getJreName() { return jreName; }
    
    private static boolean parameterLoaded = false;

    // Recently transcoded CODs, keyed by their unique cache key URL.
    private final static Map   entryCache = new LRUMap(MAX_CACHED_ENTRIES);
    
    /**
     * Default constructor.
     */
    protected CodTranscoder()
    {
        super();
        
        // Add additional accept mapping for CODs
        _acceptMapping.put(DESCRIPTOR_CONTENT_TYPE, DESCRIPTOR_CONTENT_TYPE);
        // The COD type maps to both types, because COD URLs written by transcodeJar point at the
        // JAD URL.
        _acceptMapping.put(COD_CONTENT_TYPE,        DESCRIPTOR_CONTENT_TYPE + ", " + COD_CONTENT_TYPE);                
    }
    
    /**
     * Applies the transcoder parameter, read only once.
     *
     * @param parameter The parameter string used in config file
     */
    public void setParameter(String parameter)
    {
        // The parameter is parsed at most once per process, because parameterLoaded is static. The
        // flag is set before parsing, so a malformed value is not parsed again.
        if (!parameterLoaded && parameter != null && parameter.length() > 0)
        {
            parameterLoaded = true;
            // This parameter is in xml format
            // <out-process enabled="boolean" jre="string"/>
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            
            try 
            {
                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                parser.parse(new ByteArrayInputStream(parameter.getBytes()), new DefaultHandler(){
                    public void startElement(String uri, String localName, String qName,
                            Attributes attributes)
                    {
                        if(qName.equals("out-process"))
                        {
                            String enabled = attributes.getValue("enabled");
                            String jre = attributes.getValue("jre");
                            
                            // Only the literal "false", in any case, turns out-process off. A
                            // missing or different value keeps the current setting.
                            if(enabled != null && enabled.equalsIgnoreCase("false"))
                            {
                                outProcessEnabled = false;
                            }
                            // An empty jre attribute keeps the previous JRE name.
                            if(jre != null && jre.length() > 0)
                            {
                                jreName = jre;
                            }
                        }
                    }
                });
            } 
            catch (SAXParseException spe) 
            {
                CodLogger.logStackTraceOfThrowable(spe);
            } 
            catch (SAXException se) 
            {
                // SAXException is the superclass of SAXParseException.
                CodLogger.logStackTraceOfThrowable(se);
            } 
            catch (ParserConfigurationException pce) 
            {
                // Parser could not be configured
                CodLogger.logStackTraceOfThrowable(pce);
            } 
            catch (IOException e)
            {
                CodLogger.logStackTraceOfThrowable(e);
            }
        }
    }
    
    /**
     * Transcodes the given server response.
     * 
     * @param response server response
     * @throws HttpContentTranscoderException if an error occurs
     */
    public void transcodeServer(final HttpResponse response) throws HttpContentTranscoderException
    {
        // Only 200 responses are transcoded; any other status passes through unchanged.
        try
        {
            // Check response status
            if ( response.getStatusAsInt() != 200 ) { return; }
            
            if ( CodLogger.isLoggingEnabled(LogService.LEVEL_ALL) )
            {
                CodLogger.log( LogService.LEVEL_ALL, NAME,
                    CodLogger.getResource("REQUESTED_FILE") + " " + _url.getFile() );
            }
            
            final int action = selectAction(response);
            switch( action )
            {
                case ACTION_SERVE_DESCRIPTOR : 
                    serveDescriptor(response);
                    break;
                case ACTION_SERVE_COD_INDEX : 
                    serveCachedCod(response);
                    break;
                case ACTION_SERVE_COD_FILE :
                    serveCodFile(response);
                    break;
                default :
                    CodLogger.log( LogService.LEVEL_WARN, NAME, 
                        CodLogger.getResource("TRANSCODER_NOT_APPLIED"));
                    break;
            }
        }
        catch ( final CodHeaderException e )
        {
            // Copies the 401 or 407 status and its challenge header from fetchResource, so the
            // device sees the authentication request.
            response.resetState();
            response.setStatus(e.getDetail());
            response.setHeader(e.getHeader());
        }
        catch ( final Throwable t )
        {
            // Any other failure replaces the whole response with a 500 whose body is the exception
            // text.
            response.resetState();
            
            response.setStatus(500);
            response.setContentType("text/plain");
            final byte[] bytes = t.toString().getBytes();
            response.setContentLength(bytes.length);
            response.setContent(bytes);
            
            CodLogger.log( LogService.LEVEL_DEBUG, NAME, t.toString() );
        }
    }

    private void serveDescriptor(final HttpResponse response) 
    throws IOException, CodHeaderException
    {
        final JadFile jad = new JadFile( _url.toString(), response.getContent() );
        
        if ( jad.getAttribute( "MIDlet-Jar-RSA-SHA1" ) == null )
        {
            // unsigned descriptor: resolve or generate its COD references
            processJadReferences( jad, response );
        }
        
        final byte[] bytes = jad.serialize().getBytes();
        
        response.setContent(bytes);
        response.putHeader( new HttpHeader( "Content-Type", DESCRIPTOR_CONTENT_TYPE ) );
        response.putHeader( new HttpHeader( "Content-Length", "" + bytes.length ) );
    }
    
    /**
     * Serves a COD at a rewritten URL. Such a URL points at the JAD, so the response body here is
     * a JAD. On a cache miss, the JAR is compiled again from that JAD.
     */
    private void serveCachedCod(final HttpResponse response) 
    throws IOException, CodHeaderException, MessagingException
    {
        final String url = _url.toExternalForm();

        // lookup response in cache using URL without the COD index parameter
        final String key = removeQueryParam( url, RELATIVE_COD_INDEX_PARAM );
        
        CodFile file = (CodFile)entryCache.get( key );
        
        if ( file == null )
        {
            // not in cache
            final JadFile jad = new JadFile( url, response.getContent() );
            final CodFile jarFile = transcodeJar( jad, response );
            file = jarFile;
        }
        
        // A cached failure is answered with its stored status, and its message as text/plain.
        final CodErrorException error = file.getError();
        
        if ( error != null )
        {
            response.resetState();
            
            response.setStatus(error.getErrorCode());
            response.setContentType("text/plain");
            final byte[] bytes = error.getErrorMessage().getBytes();
            response.setContentLength(bytes.length);
            response.setContent(bytes);
            
            CodLogger.log( LogService.LEVEL_DEBUG, NAME, error.getErrorMessage() );
        }
        else // Compilation successful
        {
            byte[] cod = null;
    
            // For a JAR-backed file the URL must carry RelativeCodIndex; extractCodBytes throws
            // otherwise.
            if ( file instanceof CodJarFile )
            {
                cod = extractCodBytes((CodJarFile)file);
            }
            else
            {
                // simple COD file
                cod = file.getData();
            }
            
            sendContent( response, cod, file.isFlag() );
        }
    }
    
    /**
     * Sends the specified COD content back to the requester. If the given
     * content is to be sent as DRM content, the content will be packaged as
     * a part of a DRM multi-part object. If not, the content will be sent
     * as-is (without the DRM wrapper).
     * 
     * @param response the response to send the given content with
     * @param content the COD content to send
     * @param drm indicates whether or not to treat the given content as DRM
     *  content
     * 
     * @throws IOException if an I/O error occurs while generating the DRM
     *  multi-part content
     * @throws MessagingException if a messaging error occurs building the
     *  DRM multi-part content
     */
    private static void sendContent( final HttpResponse response,
                                     final byte[] content, 
                                     final boolean drm )
    throws IOException, MessagingException
    {
        // Null content is refused before any header is set.
        if( content == null )
        {
            // no content to send
            throw new NullPointerException();
        }

        if( drm )
        {
            // DRM output is a multipart holding one binary COD part. A reader needs the boundary
            // to split it, so the boundary is copied into the Content-Type below.
            final MimeMultipart multipart = new MimeMultipart();
            final InternetHeaders partHeaders = new InternetHeaders();
            
            partHeaders.addHeader( "Content-Type",
                                   COD_CONTENT_TYPE );
            partHeaders.addHeader( "Content-Transfer-Encoding",
                                   "binary" );
            
            multipart.addBodyPart( new MimeBodyPart( partHeaders,
                                                     content ) );
            
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            
            multipart.writeTo( out );
            
            final byte[] messageBody = out.toByteArray();
            
            final StringBuffer contentType =
                new StringBuffer( DRM_CONTENT_TYPE );

            // Add the boundary attribute to the content type for the DRM
            //      multi-part content
            try
            {
                final String boundary =
                    (new ContentType( multipart.getContentType() ))
                                               .getParameter( "boundary" );
                
                // Without a boundary parameter, the DRM Content-Type is sent bare.
                if( (boundary != null) && (boundary.length() > 0) )
                {
                    contentType.append( "; boundary=\"" );
                    contentType.append( boundary );
                    contentType.append( '"' );
                }
            }
            catch( final ParseException pe )
            {
                // The ContentType might not be properly initialized, we can
                //      safely ignore this.
            }
            
            response.setContent( messageBody );
            response.putHeader( new HttpHeader( "Content-Type",
                                                contentType.toString() ) );
            response.putHeader( new HttpHeader( "Content-Length",
                                                String.valueOf( messageBody.length ) ) );
        }
        else
        {
            response.setContent( content );
            response.putHeader( new HttpHeader( "Content-Type",
                                                COD_CONTENT_TYPE ) );
            response.putHeader( new HttpHeader( "Content-Length",
                                                String.valueOf( content.length ) ) );
        }
    }

    /**
     * Serves a COD response from the origin. A plain COD goes out as-is and is never cached. A
     * JAR-backed one is cached so that later part requests come from memory.
     */
    private void serveCodFile(final HttpResponse response) 
    throws IOException, MessagingException
    {
        final String url = _url.toExternalForm();
        
        // Calculate the key first so we can check the cache
        final String key = buildCacheKey( url, response );
        
        // A key built without a Last-Modified date is unique, so such a file is always rebuilt.
        CodFile file = (CodFile)entryCache.get( key );

        // Note whether we are creating a new file or not
        final boolean isNewFile = (file == null);

        if( isNewFile )
        {
            // Create a new cod file (we'll add it to the cache later)
            file = CodFileFactory.createCodFile( response.getContent() );
        }
        
        byte[] cod = null;

        if( file instanceof CodJarFile )
        {
            final CodJarFile jar = (CodJarFile)file;

            if( isNewFile )
            {
                entryCache.put( key, jar );
            }

            cod = extractCodBytes( jar );
        }
        else
        {
            // plain COD file
            cod = file.getData();
        }

        sendContent( response, cod, file.isFlag() );
    }

    /**
     * Processes the references to COD files within the specified JAD file,
     * generating corresponding COD files if applicable.
     * 
     * @param jad JAD file, as a JAD model
     * 
     * @throws IOException if an I/O error occurs while processing the JAD
     *  file, or one of the COD files referenced by it
     */
    private void processJadReferences( final JadFile jad,
                                       final HttpResponse response )
    throws IOException, CodHeaderException
    {
        final String moduleName = jad.getCodModuleName();
        final String codUrl = jad.getCodUrl();
        
        if( codUrl == null )
        {
            int version = 0;
            DeviceStorageRecord record = ((DeviceStorageInterface)DeviceStorage.getDeviceStorageFor( _deviceId ))
                                             .get( "DeviceVersion" );
            // A missing DeviceVersion record counts as version 0, which takes the compile path.
            if(record != null)
            {
                version = ((Integer)record.getData()).intValue();
            }            
            
            //return unsigned jad file
            if(version >= 4000000)
            {
                // Devices at 4000000 or above get the unsigned JAD back with no COD entries added.
                return;
            }
            
            // transcode Jar
            final CodFile file = transcodeJar( jad, response );
            // This is read after transcodeJar because that call replaced the COD URL with the
            // cache key URL. Part URLs add RelativeCodIndex to it, and serveCachedCod strips it
            // again to find the entry. Example: "a.jad?UniqueKey=K" gives part 0 as
            // "a.jad?RelativeCodIndex=0&UniqueKey=K".
            String url = jad.getCodUrl();

            // A single-COD result keeps the one reference transcodeJar set.
            if ( file instanceof CodJarFile )
            {
                // Remove COD reference
                jad.clearCod();
                
                // Jar transcoded to multiple CODs
                final CodJarFile jarFile = (CodJarFile)file;
                final int count = jarFile.getEntryCount();
                
                for ( int i = 0; i < count; i++ )
                {
                    final byte[] entry = jarFile.getEntry(i);
                    jad.setCodEntry( i, buildPartUrl( url, i ), entry.length, moduleName );
                }
            }
        }
        else // RIM_COD_URL
        {            
            if( !jad.isValid() )
            {
                throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_JAD_FILE"));
            }

            int changeCount = 0;
            final JadFile replacement = new JadFile( "", "" );
            final String baseUrl = jad.getUrl();
            int index = 0;
            int relativeIndex = jad.getCodIndex();
            
            // Walks the COD references from the JAD's own index until getCodUrl returns null.
            // relativeIndex counts source references and index counts output entries. A JAR-backed
            // COD adds one output entry per part, so index can run ahead of relativeIndex.
            for( String url = codUrl; url != null; url = jad.getCodUrl( relativeIndex ) )
            {
                final String resolvedUrl = resolveUrl( baseUrl, url );
                
                final HttpResponse rsp =
                    fetchResource( resolvedUrl, COD_CONTENT_TYPE + ",*/*;q=0.5" );
                
                // The key comes from the COD's own response headers, not the JAD's.
                final String key = buildCacheKey( resolvedUrl, rsp );
                
                // try cache
                CodFile file = (CodFile)entryCache.get( key );
                
                // If we did find the COD is the cache, this is the file we're
                //      actually going to use. Otherwise, we need to build the
                //      CodFile.
                try
                {
                    final MimeMultipart content = parseDrmMultipart( rsp );

                    if( file == null )
                    {
                        final byte[] cod =
                            (content != null) ? readPartBytes( content.getBodyPart( 0 ) ) : rsp.getContent();
                        
                        file = CodFileFactory.createCodFile( cod );
                    }
                    
                    // This is set on cached files as well, so the flag follows this fetch's
                    // Content-Type.
                    file.setFlag( content != null );
                }
                catch( final MessagingException me )
                {
                    throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_COD_FILE"));
                }
                
                final String codModuleName = jad.getCodModuleName( relativeIndex );

                if( file instanceof CodJarFile )
                {
                    // Only JAR-backed CODs count as changes and are cached here. If every
                    // reference is a plain COD, the JAD stays as it was and replacement is
                    // dropped.
                    ++changeCount;
                    
                    // COD file resolved to a JAR file (presumably, see
                    //      CodFileFactory)
                    final CodJarFile jarFile = (CodJarFile)file;
                    final int count = jarFile.getEntryCount();
                    
                    for( int i = 0; i < count; i++ )
                    {
                        final byte[] entry = jarFile.getEntry( i );
                        final String entryUrl = buildPartUrl( url, i );
                        
                        replacement.setCodEntry( index++,
                                                 entryUrl,
                                                 entry.length,
                                                 codModuleName );
                    }
                    
                    // Add the cache entry for this jarfile
                    entryCache.put( key, file );
                }
                else
                {
                    // COD file simply a regular COD file
                    replacement.setCodEntry( index++,
                                             url,
                                             file.getData().length,
                                             codModuleName );
                }
                
                ++relativeIndex;
            }
            
            // Replace CODs if there have been any changes
            if ( changeCount != 0 )
            {
                // The old references are cleared first so they do not mix with the rebuilt ones.
                jad.clearCod();
                jad.merge( replacement );
            }
        }
    }
    
    /**
     * Fetches and checks the JAR named by the JAD, then compiles it unless a result is already
     * cached under the same key. Both success and failure are cached, and the JAD's COD reference
     * is rewritten to the key URL. Fetch, size and compile failures come back as an error-backed
     * CodFile rather than being thrown.
     */
    private CodFile transcodeJar ( final JadFile jad, final HttpResponse response )
    throws IOException, CodHeaderException
    {
        CodErrorException error = null;
        HttpResponse jar = null;
        boolean jarIsDrm = false;
        byte[] data = null;
        
        String url = null;
        
        if ( jad.isValid() )
        {
            url = resolveUrl( jad.getUrl(), jad.getJarUrl() );
            
            try
            {
                jar = fetchResource( url, JAR_ACCEPT_TYPES + ",*/*;q=0.5" );
                
                // check if the JAR is a DRM-protected file and process it
                //      if it is to get the content properly
                final MimeMultipart content =
                    parseDrmMultipart( jar );
                
                if( content != null )
                {
                    jarIsDrm = true;
                    data = readPartBytes( content.getBodyPart( 0 ) );
                }
                else
                {
                    data = jar.getContent();
                }
                
                // check JAR size
                final String sizeStr =
                    jad.getAttribute( "MIDlet-Jar-Size" );
                // A missing or non-numeric MIDlet-Jar-Size throws NumberFormatException. Neither
                // catch below handles it, so it reaches transcodeServer and becomes a 500.
                final int size = Integer.parseInt( sizeStr );
                
                // When the JAR came DRM-wrapped, the size checked is that of the unwrapped part.
                if ( data.length != size )
                {
                    error = new CodErrorException( 904, CodLogger.getResource("JAR_SIZE_MISMATCH") );
                }
            }
            catch ( final IOException e )
            {
                error = new CodErrorException( 907, e.getMessage() );
            }
            catch ( final MessagingException e )
            {
                error = new CodErrorException( 907, e.getMessage() );
            }
        }           
        else
        {
            // Invalid JAD File
            error = new CodErrorException( 906, CodLogger.getResource("INVALID_JAD_FILE") );
        }
        
        // Append RAPC configuration to cache key to detect configuration changes
        final StringBuffer key = new StringBuffer();
        
        // Key layout: a legacy-device digit, then a JAD part, then a JAR part. Each part is "0"
        // plus the Last-Modified millis, or "1" plus a counter value. Example: a legacy device, a
        // JAD modified at 1000 ms, and a JAR with no date when the counter is at 7 give "1" +
        // "01000" + "17" = "10100017".
        final RapcConfig config = new RapcConfig( getDeviceVersion() );
        
        key.append( config.isLegacyDevice() ? 1 : 0 );
        
        // Append JAD download date.
        final HttpHeader jadDate = response.getHeader("Last-Modified");
        // When the JAD or the JAR lacks a usable date, the key holds a new counter value. The
        // lookup below then misses and the JAR is compiled again.
        if (jadDate!= null)
        {
            final Date resourceModified = jadDate.getValueAsDate();
            
            if (resourceModified != null)
            {
                // Use modification date as unique identifier.
                key.append("0" + resourceModified.getTime());
            }
            else
            {
                // Use unique numerical suffix as unique identifier.
                key.append("1" + nextUniqueSuffix());
            }
        }
        else // no date
        {
            // Use unique numerical suffix as unique identifier.
            key.append("1" + nextUniqueSuffix());
        }
        
        // Append JAR download date.
        HttpHeader jarDate = null;
        if(jar != null)
        {
            jarDate = jar.getHeader("Last-Modified");
        }
        
        if (jarDate != null)
        {
            final Date resourceModified = jarDate.getValueAsDate();
            if (resourceModified != null)
            {
                // Use modification date as unique identifier.
                key.append("0" + resourceModified.getTime());
            }
            else
            {
                // Use unique numerical suffix as unique identifier.
                key.append("1" + nextUniqueSuffix());
            }
        }
        else // no JAR date
        {
            // Use unique numerical suffix as unique identifier.
            key.append("1" + nextUniqueSuffix());
        }
        
        // Generate key URL with unique key.
        final String fullKey =
            setQueryParam( jad.getUrl(), UNIQUE_KEY_PARAM, key.toString() );
        
        // The key URL is the JAD URL plus UniqueKey, not the JAR URL. It is also written into the
        // JAD as the COD URL below. A device fetching it therefore requests the JAD URL again, and
        // serveCachedCod finds this entry.
        CodFile file = (CodFile)entryCache.get( fullKey );
        
        //Create the file 
        if( file == null )
        {
            byte[] codData = null;
        
            if ( error == null )
            {
                try
                {
                    final CodCompiler compiler = new CodCompiler();
                    final CodBundle bundle = new CodBundle();
                    
                    // Use name from URL
                    bundle.setName( extractJarName( url ) );
                    // url is non-null here: error stays null only for a valid JAD, and that is
                    // exactly when url was resolved.
                    bundle.setJadFile( jad );
                    
                    // Previous condition validates JAR size, data cannot be null
                    // here
                    try
                    {
                        bundle.setJarBytes(data);
                    }
                    catch (IOException e)
                    {
                        error = new CodErrorException( 907,
                            CodLogger.getResource("JAR_NOT_COMPILED") );
                    }
    
                    if ( error == null )
                    {
                        codData = compiler.compileBundle ( bundle, buildCompilerOptions( config ) );
        
                        // A nonzero value from getCodCount is treated as a failure code. Only 905,
                        // 907 and 908 pass through as the HTTP status; any other value becomes
                        // 500.
                        final int returnCode = bundle.getCodCount();
        
                        // Check compilation results
                        if ( returnCode != 0 )
                        {
                            // return 500 for unknown error
                            int httpResponseCode = 500;
        
                            // preserve supported error codes
                            if ( returnCode == 905 ||
                                 returnCode == 907 ||
                                 returnCode == 908 )
                            {
                                httpResponseCode = returnCode;
                            }
        
                            // Transcoding error -> propagate to user
                            error = new CodErrorException( httpResponseCode, 
                                CodLogger.getResource("JAR_NOT_COMPILED") );
                        }
                    }
                }
                catch ( CodException e )
                {
                    error = new CodErrorException( 907, CodLogger.getResource("MISSING_MANIFEST") );
                }
            }
            
            // Failures are cached too, as an error-backed file. serveCachedCod then answers later
            // requests for the same key with the stored status instead of compiling again.
            if( error == null )
            {
                // Compilation successful
                file = CodFileFactory.createCodFile( codData );
                
                CodLogger.log( LogService.LEVEL_DEBUG, NAME, 
                    CodLogger.getResource("JAR_COMPILED") + ": " + url );
                if ( CodLogger.isLoggingEnabled(LogService.LEVEL_ALL) )
                {
                    CodLogger.log( LogService.LEVEL_ALL, NAME, 
                        CodLogger.getResource("JAR_FILE_NAME") + " " + url + ", " +
                        CodLogger.getResource("JAR_FILE_SIZE") + " " + data.length );
                }
            }
            else
            {
                // Compilation failed, use error manifest
                file = CodFileFactory.createFromError( error );
            }
            
            // cache results
            entryCache.put( fullKey, file );
        }
        
        // This is set on every call, whether the file came from the cache or not, so it reflects
        // whether this request's JAR arrived DRM-wrapped. sendContent uses it to decide on the DRM
        // wrapper.
        file.setFlag( jarIsDrm );
        
        // set full cod URL
        jad.setCod( fullKey, file.getSize(), null );
        // The COD reference set just above is the cache key URL. processJadReferences reads it
        // back to build the part URLs.
        jad.set( "RIM-Transcoded-Jar", "true" );
        
        return file;
    }
    
    /**
     * The runtime library path is rapc.lib.path and runtime.lib.default joined by FILE_SEPARATOR,
     * and the compiler flags come from rapc.flags.
     */
    private CodEntries buildCompilerOptions( final RapcConfig config )
    {
        // Compose runtime library path
        final String runtimeLibs = config.getValue( "rapc.lib.path" ) + FILE_SEPARATOR + 
            config.getValue( "runtime.lib.default" );
        
        final Vector vector = config.getValueList( "rapc.flags" );    
        
        if ( CodLogger.isLoggingEnabled(LogService.LEVEL_ALL) )
        {
            CodLogger.log( LogService.LEVEL_ALL, NAME, 
                CodLogger.getResource("RAPC_CONFIG") + " " + config.toString() );
        }
        
        return new CodEntries( vector, runtimeLibs, true );
    }
    
    /**
     * Performs a request for the specified resource, using the given accept
     * string to specify what data the HTTP client is willing to accept.
     * 
     * @param resourceUrl URL to the resource to retrieve
     * @param acceptString string specifying what data the HTTP client is
     *  willing to accept
     * 
     * @return the HTTP response returned by the server
     * 
     * @throws IOException if an I/O error occurs sending the request for the
     *  specified resource
     */
    private HttpResponse fetchResource( final String resourceUrl,
                                        final String acceptString )
    throws IOException, CodHeaderException
    {
        final URL url = new URL( resourceUrl );
        final HttpDeviceHandler client = new HttpDeviceHandler( this.NAME );
        client.configure( _deviceId, 0 );

        final HttpResponse httpResponse = client.fetch( url, acceptString, _deviceRequest );

        // A 401 or 407 carries its challenge header up as a CodHeaderException. Any other non-200
        // status is an IOException, which transcodeJar turns into error 907.
        if ( httpResponse.getStatusAsInt() == 401 ) {
            throw new CodHeaderException( httpResponse.getStatus(), httpResponse.getHeader(
                    "WWW-Authenticate" ) );
        }

        if ( httpResponse.getStatusAsInt() == 407 ) {
            throw new CodHeaderException( httpResponse.getStatus(), httpResponse.getHeader(
                    "Proxy-Authenticate" ) );
        }

        if ( httpResponse.getStatusAsInt() != 200 ) { throw new IOException( CodLogger.getResource(
                "RESOURCE_NOT_FOUND") + " " + url.toExternalForm() + ": " + 
            " " + httpResponse.getStatus() + " - " + httpResponse.getStatusPhrase() ); 
        }
        
        return httpResponse;
    }
    
    /**
     * If the retrieved content is of type DRM, this content is parsed into a
     * multi-part object so that the actual content can be properly retrieved.
     * 
     * @param rsp the HTTP response to parse DRM multi-part content from
     * 
     * @return the MIME multi-part object containing the DRM content, or
     *  <tt>null</tt> if the retrieved content is not in DRM format
     * 
     * @throws MessagingException if a messaging error occurs parsing the
     *  response content
     */
    private MimeMultipart parseDrmMultipart( final HttpResponse rsp )
    throws MessagingException
    {
        MimeMultipart content = null;  // By default, we have no multi-part object
        final HttpHeader ctHeader = rsp.getHeader( "Content-Type" );
        
        if( ctHeader != null )
        {
            final String contentTypeValue = ctHeader.getValue();
            
            if( contentTypeValue != null )
            {
                String contentType = contentTypeValue;

                // Extract the content type only (prior to any parameters)
                int paramIdx = contentTypeValue.indexOf( ';' );

                // Only the media type before ';' is compared, ignoring case. Parameters such as
                // the boundary stay in contentTypeValue.
                if( paramIdx >= 0 )
                {
                    // Get the first part of the content-type value, the media
                    //  type
                    contentType =
                        contentTypeValue.substring(0, paramIdx).trim();
                }

                // If the content-type is of type DRM, we parse the content to
                //  obtain the raw data without the wrapper
                if( contentType.equalsIgnoreCase( DRM_CONTENT_TYPE ) )
                {
                    // Create a MIME multi-part object from the retrieved
                    //      content
                    content =
                        new MimeMultipart( new DataSource()
                        {
                            public String getContentType()
                            {
                                // The full header value is returned, boundary included, because
                                // MimeMultipart needs it to split the body.
                                return contentTypeValue;
                            }
                    
                            public InputStream getInputStream()
                            throws IOException
                            {
                                // Each call makes a new stream over the content, so the part data
                                // can be read more than once.
                                return new ByteArrayInputStream( rsp.getContent() );
                            }
                    
                            public String getName()
                            {
                                return "drm";
                            }

                            public OutputStream getOutputStream()
                            throws IOException
                            {
                                // Read-only data source
                                throw new IOException( "Not supported" );
                            }
                        } );
                }
            }
        }
        
        // Not DRM content
        return content;  // By default, this is null
    }
    
    /**
     * Reads the content of the given MIME part.
     * 
     * @param part the part whose content should be read
     * 
     * @return the content of the MIME part
     * 
     * @throws IOException if an I/O error occurs while parsing the contents
     *  of the MIME part
     * @throws MessagingException if a messaging error occurs parsing the part's
     *  content
     */
    private byte[] readPartBytes( final Part part )
    throws IOException, MessagingException
    {
        final InputStream in = part.getInputStream();
        
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[ 512 ];
            int b;
            
            while( (b = in.read( buf )) >= 0 )
            {
                out.write( buf, 0, b );
            }
            
            return out.toByteArray();
        }
        finally
        {
            // Close failures are ignored so they do not replace the returned bytes or an exception
            // already in flight.
            try
            {
                in.close();
            }
            catch( final IOException ioe )
            {
                // Ignore
            }
        }
    }

    /**
     * Gets the COD selected by the RelativeCodIndex query parameter of the
     * current URL from the given JAR file.
     * 
     * @param file JAR file containing the CODs
     * 
     * @return the selected COD content
     */
    private byte[] extractCodBytes( final CodJarFile file )
    throws IOException
    {
        final String url = _url.toExternalForm();
        final String selection =
            getQueryParam( url, RELATIVE_COD_INDEX_PARAM );
        
        // When no selection is given, the message ends with the text "null".
        if( selection == null )
        {
            // No COD selection in the URL
            throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_RIM_COD_SELECTION") + " " + null);
        }
        
        int index;
        
        try
        {
            index = Integer.parseInt(selection);
            return file.getEntry(index);
        }
        catch ( final NumberFormatException e )
        {
            throw new HttpContentTranscoderException(CodLogger.getResource("INVALID_RIM_COD_SELECTION") + " " + selection);
        }
        catch ( final IndexOutOfBoundsException e )
        {
            // A selection outside the JAR's entries is reported as out of bounds rather than as a
            // 500.
            throw new HttpContentTranscoderException(CodLogger.getResource("RIM_COD_SELECTION_OUT_OF_BOUNDS") + " " + selection);
        }
    }
    
    /**
     * Appends a part index to the JAR COD URL, resulting in a URL pointing to
     * one of the CODs part of the JAR.
     * 
     * @param url the JAR COD URL
     * @param index the index within the Jar the COD
     * 
     * @return the Jar COD part URL
     */
    private String buildPartUrl( final String url, final int index )
    {
        return setQueryParam( url, RELATIVE_COD_INDEX_PARAM, index + "" );
    }
    
    /**
     * The key is the URL without RelativeCodIndex, plus UniqueKey=<suffix>, so every part URL of
     * one COD maps to one key. Example: "a.cod?RelativeCodIndex=1" with Last-Modified at 1000 ms
     * becomes "a.cod?UniqueKey=01000".
     */
    private String buildCacheKey( final String url,
                                  final HttpResponse response )
    {
        String cacheKey = null;
        
        // Use the HTTP response's 'Last Modified' header
        final HttpHeader codTimestamp =
            response.getHeader( "Last-Modified" );
        
        // Without a parseable Last-Modified date, the suffix is a fresh counter value. Such a key
        // never matches an earlier entry, so the resource is built again on every request.
        if( codTimestamp != null )
        {
            final Date codModified = codTimestamp.getValueAsDate();
            
            // The "0"/"1" prefix keeps a timestamp and a counter value from ever giving the same
            // suffix. A date of 1000 ms gives "01000"; counter value 7 gives "17".
            if( codModified != null )
            {
                // Use last-modified date as cache key suffix
                cacheKey = "0" + codModified.getTime();
            }
        }
        
        // If we don't have a unique suffix yet, resort to just using a
        //      sequential count
        if( cacheKey == null )
        {
            // No unique suffix yet, calculate one
            cacheKey = "1" + nextUniqueSuffix();
        }

        // Get the base URI of the COD file we reference by removing the
        //      resource (COD) index parameter if present
        final String baseUri = removeQueryParam( url,
                                                 RELATIVE_COD_INDEX_PARAM );

        // Add the unique key parameter to the base URI
        return setQueryParam( baseUri, UNIQUE_KEY_PARAM, cacheKey );
    }

    /**
     * Resolves an URL relative to another, and returns the URL string. If
     * the relative URL is malformed, a new string is generated using the
     * base URL.
     * 
     * @param baseUri base URL from which to get directory
     * @param relativeUri a relative URL to be appended to the base URL
     * 
     * @return the relative URL if valid; otherwise, the relative URL
     *         with the base URL directory
     */
    private String resolveUrl( final String baseUri,
                               final String relativeUri )
    {
        String url = relativeUri;

        try
        {
            final URL absoluteUri = new URL( baseUri );

            url = new URL( absoluteUri, relativeUri ).toExternalForm();
        }
        catch( final MalformedURLException e )
        {
            // get the JAD base directory and append this to the JAR URL
            final int msgLen = relativeUri.indexOf( "http" );

            // Add base URI to relative URI if relative URI isn't already
            // absolute
            if ( msgLen != 0 )
            {
                // URI is relative, get directory's base path and append
                final int pathLen = baseUri.lastIndexOf( '/' ) + 1;
                // This is reached when either value is malformed. A relative value not starting
                // with "http" gets the base's directory prefixed, so "apps/a.jad" with "a.jar"
                // gives "apps/a.jar". A base with no '/' adds nothing, and a value starting with
                // "http" is returned unchanged.
                final String path = baseUri.substring(0, pathLen);

                url = path + relativeUri;
            }
        }

        // return the string value of the URL
        return url;
    }

    /**
     * Gets a COD base name from a JAR URL, defined as the file name portion of
     * the URL.
     * 
     * For example: http://host.example/bar.jar => bar.
     * 
     * @param uri JAR URL
     * 
     * @return the JAR name
     */
    private String extractJarName( final String uri )
    {
        String url = uri;

        try
        {
            // If a HTTP URL, get the URI portion
            url = new URL( uri ).getPath();
        }
        catch( final MalformedURLException cannotResolveUrlProtocol )
        {
            // Not a protocol-based URL, okay to ignore this.
        }

        /**
         * Get the path portion of the URI. Take everything from the last path
         *      separator ('/') up to the last period ('.').
         */
        final int beginIndex = url.lastIndexOf( '/' ) + 1;
        int endIndex = url.lastIndexOf( '.' );

        // In case the period is absent, just go all the way to the end of
        //      the file name/URI.
        if( endIndex == -1 )
        {
            endIndex = url.length();
        }

        // Substring the URI path without the extension
        return url.substring( beginIndex,
                              endIndex );
    }

    /**
     * Gets the specified query parameter from the URL.
     *
     * @param url the URL
     * @param param the name of the query parameter whose value to get
     *              (without the '?' delimiter)
     *
     * @return the query parameter whose name is given, or <tt>null</tt> if it
     *  could not be found in the URL
     */
    private String getQueryParam( final String url,
                                  final String param )
    {
        // Get the full URL query first
        String query = null;
        final int queryMarkerIndex = url.indexOf( '?' );
        final int fragMarkerIndex = url.indexOf( '#',
                                                 queryMarkerIndex + 1 );
        final int queryEndIndex =
            (fragMarkerIndex != -1) ? fragMarkerIndex : url.length();

        if( queryMarkerIndex != -1 )
        {
            query = url.substring( queryMarkerIndex + 1,
                                   queryEndIndex );
        }

        String paramValue = null;
        
        if( query != null )
        {
            // We have the URL query string for this URL, try to find the
            //      param name we're looking for
            final String rawQuery = "&" + query;
            // The leading '&' on both strings means only a whole parameter name matches, so
            // "xRelativeCodIndex=" is never taken for "RelativeCodIndex=".
            final String searchTerm = "&" + param + "=";
            final int searchTermIndex = rawQuery.indexOf( searchTerm );

            if( searchTermIndex != -1 )
            {
                // We have found the parameter name in the query string.
                int paramValueStartIndex = searchTermIndex;

                // This is the same mapping as in removeQueryParam: the rawQuery index becomes a
                // query index, which is 0 for the first parameter and the preceding '&' otherwise.
                // Example: in "?a=1&RelativeCodIndex=2" the term is found at 4 in rawQuery, which
                // is 3 in query. The next '=' is at 20, so the value starts at 21 and reads "2".
                if( paramValueStartIndex != 0 )
                {
                    // We can't use '&' as the starting delimiter for the fist
                    //      parameter
                    --paramValueStartIndex;
                }

                // Move past the parameter name and the '='
                paramValueStartIndex =
                    query.indexOf( "=",
                                   paramValueStartIndex + 1 ) + 1;

                int paramValueEndIndex =
                    query.indexOf( "&",
                                   paramValueStartIndex + 1 );

                if( paramValueEndIndex == -1 )
                {
                    // We're at the last parameter
                    paramValueEndIndex = query.length();
                }

                paramValue = query.substring( paramValueStartIndex,
                                              paramValueEndIndex );
            }
        }
        
        return paramValue;
    }

    /**
     * Adds the specified query parameter to the URL unless the URL already
     * contains it.
     * 
     * @param url the URL
     * @param param the name of the query parameter whose value to set
     *              (without the '?' delimiter)
     * @param value value to set
     * 
     * @return the modified URL
     */
    private String setQueryParam( final String url,
                                  final String param,
                                  final String value )
    {
        String query = null;
        final int queryMarkerIndex = url.indexOf( '?' );
        final int fragMarkerIndex = url.indexOf( '#',
                                                 queryMarkerIndex + 1 );
        final int queryEndIndex =
            (fragMarkerIndex != -1) ? fragMarkerIndex : url.length();

        if( queryMarkerIndex != -1 )
        {
            query = url.substring( queryMarkerIndex + 1,
                                   queryEndIndex );
        }

        final StringBuffer newUrl = new StringBuffer( url );
        
        if( query != null )
        {
            // We have the URL query string for this URL, try to find the
            //      param name we're looking for
            final String rawQuery = "&" + query;
            final String searchTerm = "&" + param + "=";
            final int searchTermIndex =
                rawQuery.indexOf( searchTerm );

            // An existing parameter is left as it is and its value is not replaced. A new one goes
            // in as the first parameter, so "a.jad?x=1" with UniqueKey=K becomes
            // "a.jad?UniqueKey=K&x=1". A URL with no query gets "?UniqueKey=K" appended.
            if( searchTermIndex == -1 )
            {
                // URL has a parameter for '?', but not for us
                newUrl.insert( queryMarkerIndex + 1,
                               param + "=" + value + "&" );
            }
        }
        else
        {
            // URL doesn't have any query string at all
            newUrl.append( "?" + param + "=" + value );
        }
        
        return newUrl.toString();
    }

    /**
     * Removes the specified parameter from the URL, returning a new string
     *      with the removed parameter.
     *
     * @param url the URL to remove the query parameter from
     * @param param the name of the query parameter to remove from the URL
     *              (without the '?' delimiter)
     *
     * @return the modified URL; if the parameter could not be found, the
     *  unmodified URL is returned
     */
    private String removeQueryParam( final String url,
                                     final String param )
    {
        String newUrl = url;

        // Get the full URL query first
        String query = null;
        final int queryMarkerIndex = url.indexOf( '?' );
        final int fragMarkerIndex = url.indexOf( '#',
                                                 queryMarkerIndex + 1 );
        final int queryEndIndex =
            ( fragMarkerIndex != -1 ) ? fragMarkerIndex : url.length();

        if( queryMarkerIndex != -1 )
        {
            query = url.substring( queryMarkerIndex + 1, queryEndIndex );
        }

        if( query != null )
        {
            // We have the URL query string for this URL, try to find the
            //      param name we're looking for
            final String rawQuery = "&" + query;
            final String searchTerm = "&" + param + "=";
            final int searchTermIndex = rawQuery.indexOf( searchTerm );

            if( searchTermIndex != -1 )
            {
                // We have found the parameter name in the query string.
                int paramStartIndex = searchTermIndex;

                // searchTermIndex counts in rawQuery, which has one extra leading '&'. Subtracting
                // one maps it into query. For the first parameter it stays 0; for any later one it
                // lands on the '&' before the name, so that '&' is deleted along with the
                // parameter.
                if( paramStartIndex != 0 )
                {
                    // We can't use '&' as the starting delimiter for the fist
                    //      parameter
                    --paramStartIndex;
                }

                // Adding one turns "no '&' found" into 0, which is tested next. When an '&' is
                // found, the end lands just past it.
                int paramEndIndex =
                    query.indexOf( "&", paramStartIndex + 1 ) + 1;

                if( paramEndIndex == 0 )
                {
                    // We're at the last parameter
                    paramEndIndex = query.length();
                }

                // Remove the parameter and any subsequent '&' character
                //      from the URL
                final StringBuffer tmp = new StringBuffer( url );

                // For the special case where we're removing the *only*
                //      parameter, we should remove the '?' from the URL.
                if( (paramEndIndex - paramStartIndex) ==
                    query.length() )
                {
                    // Removing the only parameter also drops the '?', because the deletion starts
                    // one character earlier. Example: "a.cod?RelativeCodIndex=2" has the
                    // 18-character query "RelativeCodIndex=2", start 0 and end 18. Everything from
                    // the '?' to the end is deleted, leaving "a.cod".
                    tmp.delete( queryMarkerIndex + paramStartIndex,
                                queryMarkerIndex + 1 + paramEndIndex );
                }
                else
                {
                    // Otherwise the span runs from paramStartIndex to just past the next '&'.
                    // Example: the query "RelativeCodIndex=2&x=1" gives start 0 and end 19,
                    // deleting "RelativeCodIndex=2&" and leaving "a.cod?x=1". For a last
                    // parameter, as in "x=1&RelativeCodIndex=2", start is 3 (the '&' before it),
                    // and the result is again "a.cod?x=1".
                    tmp.delete( queryMarkerIndex + 1 + paramStartIndex,
                                queryMarkerIndex + 1 + paramEndIndex );
                }

                newUrl = tmp.toString();
            }
        }

        return newUrl;
    }
    
    /**
     * Returns the long value of the incremental unique identifier
     * 
     * @return numerical serial
     */
    private static long nextUniqueSuffix()
    {
        long nextId = 0;
        // The lock gives each concurrent caller a distinct value. The counter is static, so values
        // are unique across instances, starting at 0.
        synchronized (UNIQUE_ID_LOCK)
        {
            nextId = uniqueIdCounter++;
        }
        return nextId;
    }    
    
    /**
     * Gets the first supported media type, in priority order, included in the
     * specified Accept header.
     * 
     * @param acceptHeader Accept header as stored in map
     * 
     * @return a supported media type value or <tt>null</tt>
     */
    private String mediaTypeOf( final HttpHeader acceptHeader )
    {
        String media = null;
        
        if ( acceptHeader == null ) { return media; }
        
        final String value = acceptHeader.getValue();
        
        if ( value == null || value.length() == 0 ) { return media; }
        
        // Get accept types from http header
        final MediaTypesOrderedList typesList = new MediaTypesOrderedList();
        typesList.add( value );
        
        MediaType mediaType = null;
        // The first of the two supported types in priority order wins. The match against the media
        // range string is case-sensitive.
        List orderedList = typesList.getOrderedList();
        String singleMediaType = null;
        
        // For each mediaType, check if within list of accept types
        for (Iterator it = orderedList.iterator(); it.hasNext() ; ) 
        {
            mediaType = (MediaType) it.next();
            singleMediaType = mediaType.getMediaRange().toString();
            
            // check if supported
            if ( singleMediaType.equals(DESCRIPTOR_CONTENT_TYPE) )
            {
                media = DESCRIPTOR_CONTENT_TYPE;
                break;
            }
            else if ( singleMediaType.equals(COD_CONTENT_TYPE) )
            {
                media = COD_CONTENT_TYPE;
                break;
            }
        }
        
        return media;
    }
    
    /**
     * Selects the transcoder action using the URL and HTTP request header
     * information.
     * 
     * @param response the server response
     * 
     * @return the selected action
     */
    private int selectAction( final HttpResponse response )
    {
        int action = ACTION_NONE;
        
        boolean cod = false;
        boolean jad = false;
        
        final HttpHeader contentHeader = response.getHeader( "Content-Type" );
        
        String cType = null;
        
        if ( contentHeader != null ) cType = contentHeader.getValue();
        
        if ( cType != null )
        {
            // The media type before any parameters must equal a constant, ignoring case. The file
            // extension is consulted only when the header is absent.
            cType = ProtocolUtilities.getContentType( cType ).trim();
            if ( COD_CONTENT_TYPE.equalsIgnoreCase(cType) )
            {
                cod = true;
            }
            else if ( DESCRIPTOR_CONTENT_TYPE.equalsIgnoreCase(cType) )
            {
                jad = true;
            }
        }
        else
        {
            // No content type: check the extension in the file name
            cType = "";
            String path = _url.getPath();
            
            // URL file name
            int dot = path.lastIndexOf('.');
            
            // The extension is whatever follows the last '.' in the path, so "/apps/a.jad" gives
            // "jad".
            if (dot != -1) cType = path.substring(dot + 1);
            
            if ( "cod".equalsIgnoreCase(cType) )
            {
                cod = true;
            }
            else if ( "jad".equalsIgnoreCase(cType) )
            {
                jad = true;
            }
        }
        
        if ( cod )
        {
            action = ACTION_SERVE_COD_FILE;
        }
        else if ( jad )
        {
            // For a JAD, the device's Accept header decides the action. The descriptor type means
            // the JAD is rewritten. The COD type means the URL is a rewritten COD reference, and
            // one compiled part is served. With neither type, nothing is done.
            String acceptType = mediaTypeOf( _deviceRequest.getHeader("Accept") );
            
            if ( acceptType != null )
            {
                if ( acceptType.equalsIgnoreCase( DESCRIPTOR_CONTENT_TYPE ) )
                {
                    action = ACTION_SERVE_DESCRIPTOR;
                }
                else if ( acceptType.equalsIgnoreCase( COD_CONTENT_TYPE ) )
                {
                    action = ACTION_SERVE_COD_INDEX;
                }
            }
        }
        
        return action;
    }    
}
