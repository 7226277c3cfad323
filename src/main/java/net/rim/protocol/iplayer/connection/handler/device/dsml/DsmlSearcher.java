/*
 * Runs a directory search for a device client against each configured DSML server over HTTP and
 * streams the matching attribute values back on a data output stream. The constructor reads the
 * size limit and the server list from the MDS configuration. searchEntries then walks the servers
 * in order, and for each one searchServer builds a SOAP-wrapped DSML searchRequest, turning the
 * LDAP-style filter text into DSML filter elements, posts it through executeWithAuth and passes an
 * XML reply to parseResponse. executeWithAuth and executeRequest choose a proxy and send the
 * request, and on a 407 or 401 status they retry through handle407 or handle401 with credentials
 * from the proxy settings, the server map or the HTTP configuration. Fields carry state between
 * these calls: the running entry list and limit, the last failing result code and description, and
 * the proxy credentials that executeRequest stores for handle407.
 */
package net.rim.protocol.iplayer.connection.handler.device.dsml;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.handler.device.dsml.logging.DsmlLogger;
import net.rim.protocol.iplayer.connection.handler.device.ldap.LdapResultHelper;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.ProxyLookup;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.shared.service.admin.MDSPropertyConverter;
import net.rim.shared.service.admin.ServiceConfiguration;
import net.rim.shared.service.admin.ServiceType;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.transport.http.HttpTransportException;
import net.rim.utility.transport.http.PacProxySelector;
import net.rim.web.httpproxy.HttpProxy;
import net.rim.web.utilities.base64.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Holds the state of one search: the parameters, the running entry list and limit, and the last
 * failure. The public methods read state that earlier calls left, so they run in order on one
 * instance: construct, then searchEntries, then getLastError or getResultDescription.
 */
public class DsmlSearcher
{
         /**
          * Used only when the MDS configuration has no DSML limit property; the constructor
          * otherwise takes the configured value.
          */
         private static final long    DEFAULT_SIZE_LIMIT                  = 50L;
         /**
          * Result codes carried in DSML replies, numbered as LDAP result codes; parseResponse
          * compares against success and size limit exceeded, and resultCodeToError maps a few of
          * them to generic errors.
          */
         private static final int     RESULT_SUCCESS                      = 0;
         private static final int     RESULT_OPERATIONS_ERROR             = 1;
         private static final int     RESULT_PROTOCOL_ERROR               = 2;
         private static final int     RESULT_TIME_LIMIT_EXCEEDED          = 3;
         private static final int     RESULT_SIZE_LIMIT_EXCEEDED          = 4;
         private static final int     RESULT_COMPARE_FALSE                = 5;
         private static final int     RESULT_COMPARE_TRUE                 = 6;
         private static final int     RESULT_AUTH_METHOD_NOT_SUPPORTED    = 7;
         private static final int     RESULT_STRONG_AUTH_REQUIRED         = 8;
         private static final int     RESULT_REFERRAL                     = 10;
         private static final int     RESULT_ADMIN_LIMIT_EXCEEDED         = 11;
         private static final int     RESULT_UNAVAILABLE_CRITICAL_EXTENSION = 12;
         private static final int     RESULT_CONFIDENTIALITY_REQUIRED     = 13;
         private static final int     RESULT_SASL_BIND_IN_PROGRESS        = 14;
         private static final int     RESULT_NO_SUCH_ATTRIBUTE            = 16;
         private static final int     RESULT_UNDEFINED_ATTRIBUTE_TYPE     = 17;
         private static final int     RESULT_INAPPROPRIATE_MATCHING       = 18;
         private static final int     RESULT_CONSTRAINT_VIOLATION         = 19;
         private static final int     RESULT_ATTRIBUTE_OR_VALUE_EXISTS    = 20;
         private static final int     RESULT_INVALID_ATTRIBUTE_SYNTAX     = 21;
         private static final int     RESULT_NO_SUCH_OBJECT               = 32;
         private static final int     RESULT_ALIAS_PROBLEM                = 33;
         private static final int     RESULT_INVALID_DN_SYNTAX            = 34;
         private static final int     RESULT_ALIAS_DEREFERENCING_PROBLEM  = 36;
         private static final int     RESULT_INAPPROPRIATE_AUTHENTICATION = 48;
         private static final int     RESULT_INVALID_CREDENTIALS          = 49;
         private static final int     RESULT_INSUFFICIENT_ACCESS_RIGHTS   = 50;
         private static final int     RESULT_BUSY                         = 51;
         private static final int     RESULT_UNAVAILABLE                  = 52;
         private static final int     RESULT_UNWILLING_TO_PERFORM         = 53;
         private static final int     RESULT_LOOP_DETECT                  = 54;
         private static final int     RESULT_NAMING_VIOLATION             = 64;
         private static final int     RESULT_OBJECT_CLASS_VIOLATION       = 65;
         private static final int     RESULT_NOT_ALLOWED_ON_NON_LEAF      = 66;
         private static final int     RESULT_NOT_ALLOWED_ON_RDN           = 67;
         private static final int     RESULT_ENTRY_ALREADY_EXISTS         = 68;
         private static final int     RESULT_OBJECT_CLASS_MODS_PROHIBITED = 69;
         private static final int     RESULT_AFFECTS_MULTIPLE_DSAS        = 71;
         private static final int     RESULT_OTHER                        = 80;
         public static final int      STATUS_OK                           = 0;
         public static final int      STATUS_ERROR                        = 1;
         public static final int      STATUS_PENDING                      = 2;
         public static final int      STATUS_RETRY                        = 3;
         public static final int      STATUS_UNKNOWN                      = 4;
         /**
          * Search parameters by index: 0 holds comma-separated attribute names, 1 the scope word,
          * 2 the LDAP-style filter text and 3 the extensions, which are only logged.
          */
         private String[]             searchParams;
         /**
          * Lower-case attribute names; parseResponse lowercases each reply name before looking it
          * up here, so the match ignores case.
          */
         private Vector               hashedAttributeNames;
         /**
          * The caller's list given to searchEntries; it is passed to
          * LdapResultHelper.isLimitReached with each value, and its growth during a search is
          * measured against entryCount.
          */
         private List                 entries;
         /**
          * Size of the list when searchEntries began, so entries.size() minus entryCount counts
          * the entries added by every server searched so far.
          */
         private int                  entryCount;
         /**
          * Maximum number of entries; searchEntries raises it by entryCount so entries already in
          * the list do not use up the allowance, and buildSearchRequest sends the raised value as
          * the DSML sizeLimit.
          */
         private long                 sizeLimit;
         /**
          * Stream to the device client; parseResponse writes one flag-prefixed record per
          * attribute value.
          */
         private DataOutputStream     output;
         /**
          * One map per configured DSML service, keyed by Integer 0 for the URL, 1 the user name, 2
          * the password and 3 the search base; built once by the constructor.
          */
         private List                 defaultServers;
         /**
          * Last non-success code other than size limit exceeded taken from a reply; it stays 0
          * while every reply succeeds, and getLastError then returns -1.
          */
         private int                  resultCode                          = 0;
         private String               resultDescription;
         /**
          * Proxy user and password that executeRequest captures from an active proxy; handle407
          * can answer a 407 only when this has been set.
          */
         private PasswordAuthentication proxyAuthentication;
         private static final String  HTTPS_SCHEME                        = "https";
         
         /**
          * Constructor.
          * 
          * @param params
          *           Array with the search parameters: attributes, scope, filter and extensions.
          * @param hashedAttributeNames
          *           A list of attribute names that are to be SHA1 hashed.
          * @param outputStream
          *           Used to write the results back to the BB client.
          */
         public DsmlSearcher( String[] params, Vector hashedAttributeNames, DataOutputStream outputStream )
         {
            // The array is kept as given; indices 0 to 3 are read later, so it needs at least four
            // elements.
            this.searchParams = params;
            this.hashedAttributeNames = hashedAttributeNames;
            this.output = outputStream;
            
            // Reads the DSML limit from the MDS configuration, falling back to 50 when the
            // property is missing.
            this.sizeLimit = RimPublicProperties.getInstance().getMDSConfiguration().getLongProperty( "application.handler.dsml.DEFAULT_LIMIT",
                     DEFAULT_SIZE_LIMIT );
            
            // Load the properties from the MDS
            this.defaultServers = loadDefaultServers();
         }
         
         /**
          * Searches all the configured servers and adds the found entries to the given list.  sizeLimit is maintained
          * to ensure that the proper number of entries are returned from all the services cummulatively.
          * 
          * @param entryList
          *           the list that collects the entries
          * 
          * @return the result of the last server searched
          */
         public boolean searchEntries( List entryList )
         {
            // The list and its starting size go into fields because searchServer and parseResponse
            // work on them without getting the list as an argument; a null list counts as zero
            // entries.
            this.entries = entryList;
            this.entryCount = (entryList == null) ? 0 : entryList.size();
            
            // Increment sizeLimit by entryCount, because the entries already in the list
            // are counted against the limit in the loop below.
            //
            this.sizeLimit += entryCount;
            
            // Overwritten for every server searched, so the value returned is the last server's
            // answer: true when that server reported its size limit exceeded, false otherwise or
            // after an exception.
            boolean returnStatus = false;
            
            // Loop through all the iPlayer services and extract the results
            //
            for( ListIterator iter = defaultServers.listIterator(); iter.hasNext() && (sizeLimit - ((entries == null) ? 0 : entries.size())) > 0; )
            {
               // The loop condition stops the search once entries reach sizeLimit: with a limit of
               // 50 and 5 entries passed in, sizeLimit becomes 55 and servers are searched until
               // the list holds 55, that is 50 new entries. With a null list the size counts as 0,
               // so the condition does not end the loop.
               Map serverPropertyMap = (Map) iter.next();
               
               if( DsmlLogger.isLogging() )
               {
                  // Key 0 holds the server URL and key 3 the search base, as loadDefaultServers
                  // builds the map.
                  DsmlLogger.log( IPLayerLogger.getResource( "EV_DSML_SERVER_URL" ) + (String) serverPropertyMap.get( new Integer( 0 ) ) );
                  DsmlLogger.log( IPLayerLogger.getResource( "EV_BASE_QUERY" ) + (String) serverPropertyMap.get( new Integer( 3 ) ) );
                  DsmlLogger.log( IPLayerLogger.getResource( "EV_ATTRIBUTES" ) + searchParams[0] );
                  DsmlLogger.log( IPLayerLogger.getResource( "EV_SCOPE" ) + searchParams[1] );
                  DsmlLogger.log( IPLayerLogger.getResource( "EV_SEARCH_FILTER" ) + searchParams[2] );
                  DsmlLogger.log( IPLayerLogger.getResource( "EV_EXTENSIONS" ) + searchParams[3] );
               }
               
               // The searchServer method may throw an exception.
               //
               try
               {
                  // Any exception, including an IOException from writing to the client that
                  // parseResponse throws unchecked, is logged and the loop moves on to the next
                  // server.
                  returnStatus = searchServer( serverPropertyMap );
               }
               catch( Exception e )
               {
                  DsmlLogger.logStackTraceOfThrowable( e );
               }
            }
            
            return returnStatus;
         }
         
         /**
          * Searches a single server and writes the found attributes to the output stream.
          * 
          * @param serverPropertyMap
          *           server URL, user name, password and base query, keyed 0, 1, 2 and 3
          * 
          * @return true if the server reported that the size limit was exceeded
          */
         public boolean searchServer( Map serverPropertyMap )
         {
            // Stays false unless an XML reply is parsed and its result code is size limit
            // exceeded.
            boolean returnStatus = false;
            
            // Build the DSML request.
            //
            String dsmlRequest = buildSearchRequest( serverPropertyMap );
            
            // Key 0 may be absent when the service has no URL configured; loadDefaultServers only
            // puts it when non-empty.
            String urlStr = (String) serverPropertyMap.get( new Integer( 0 ) );
            
            PostMethod postRequest = new PostMethod( urlStr );
            // The SOAPAction header names the batchRequest operation, and the body goes as
            // text/xml.
            postRequest.addRequestHeader( "SOAPAction", "\"#batchRequest\"" );
            // getBytes() with no argument encodes the request in the platform default charset.
            postRequest.setRequestEntity( new ByteArrayRequestEntity( dsmlRequest.getBytes(), "text/xml" ) );
            // Username and password come from the server configuration.
            //
            final PasswordAuthentication auth = new PasswordAuthentication( (String) serverPropertyMap.get( new Integer( 1 ) ), ((String) serverPropertyMap
                     .get( new Integer( 2 ) )).toCharArray() );
            // executeWithAuth returns the body only when the final HTTP status is 200; any other
            // status or a send failure gives null, and parsing is skipped.
            byte[] result = executeWithAuth( (String) serverPropertyMap.get( new Integer( 0 ) ), postRequest, auth );
            
            // Parse the response and return it back to the BB Client.
            //
            if( result != null )
            {
               final Header contentTypeHeader = postRequest.getResponseHeader( "Content-Type" );
               // A missing header or value becomes an empty string, so the checks below need no
               // null test.
               String contentType = (contentTypeHeader == null || contentTypeHeader.getValue() == null) ? "" : contentTypeHeader.getValue();
               // Parameters such as charset are cut off: "text/xml; charset=utf-8" becomes
               // "text/xml" and is parsed.
               if( contentType.indexOf( ';' ) != -1 )
               {
                  contentType = contentType.substring( 0, contentType.indexOf( ';' ) );
               }
               if( contentType.trim().equalsIgnoreCase( "text/xml" ) )
               {
                  returnStatus = parseResponse( result );
               }
               else
               {
                  if( DsmlLogger.isLogging() )
                  {
                     // Replies of any other content type are only logged; they write nothing to
                     // the client and leave resultCode unchanged.
                     DsmlLogger.log( "There was an error searching." );
                  }
                  
                  try
                  {
                     if( DsmlLogger.isLogging() )
                     {
                        DsmlLogger.log( "URL: " + postRequest.getURI().toString() );
                     }
                  }
                  catch( URIException uriXX )
                  {
                     DsmlLogger.logStackTraceOfThrowable( uriXX );
                  }
               }
            }
            
            // Tests the field, which only parseResponse changes and only for a failing reply, so
            // the counts are logged only while no reply to this instance has failed.
            if( resultCode == RESULT_SUCCESS )
            {
               // entryCount is the size when searchEntries began, so this counts entries added by
               // all servers searched so far, not only this one.
               final int newEntryCount = entries.size() - entryCount;
               if( newEntryCount > 0 )
               {
                  if( DsmlLogger.isLogging() )
                  {
                     DsmlLogger.log( MessageFormat.format( IPLayerLogger.getResource( "EV_DSML_ENTRIES_FOUND" ), new Object[] { new Integer( newEntryCount ) } ) );
                  }
               }
               else
               {
                  if( DsmlLogger.isLogging() )
                  {
                     DsmlLogger.log( IPLayerLogger.getResource( "EV_DSML_NO_ENTRIES_FOUND" ) );
                  }
               }
            }
            
            return returnStatus;
         }
         
         /**
          * Returns a generic error code for the last failure to search.
          * 
          * @return the generic error code
          */
         public int getLastError()
         {
            // Translates the stored code through resultCodeToError; when no reply has failed the
            // field is still 0 and the result is -1.
            return resultCodeToError( resultCode );
         }
         
         public String getResultDescription()
         {
            // Set together with resultCode by parseResponse; null until a failing reply other than
            // size limit arrives.
            return resultDescription;
         }
         
         /**
          * Parses a DSML reply and writes every returned attribute value to the client, returning
          * true only when the reply's result code is size limit exceeded. Each value goes out as
          * boolean true, a boolean set for the first value of a result entry, a boolean set for
          * the first value of an attribute, the attribute name in UTF form when that third flag is
          * set, and then the value through LdapResultHelper.writeValue.
          */
         private boolean parseResponse( byte[] dsmlResponse )
         {
            try
            {
               // firstAttrValue marks the first value written for the current result entry and
               // writeName the first value of the current attribute; each is reset to true when
               // its loop moves on.
               boolean firstAttrValue = true;
               boolean writeName = true;
               boolean reachedLimit = false;
               
               // The parser gets this searcher as well as the bytes; the result code, description,
               // success flag and results are read from it below.
               DsmlResponseParser dsmlHandler = new DsmlResponseParser( this, dsmlResponse );
               
               // This local shadows the field; only non-success codes other than size limit
               // exceeded are copied into the field.
               int resultCode = dsmlHandler.getResultCode();
               if( resultCode != RESULT_SUCCESS )
               {
                  // Size limit exceeded is not stored as an error: the returned entries are still
                  // written, and the caller learns of the limit through the true return value.
                  if( resultCode == RESULT_SIZE_LIMIT_EXCEEDED )
                  {
                     reachedLimit = true;
                  }
                  else
                  {
                     this.resultCode = resultCode;
                     resultDescription = dsmlHandler.getResultDescription();
                     
                     if( DsmlLogger.isLogging() )
                     {
                        DsmlLogger.log( 4, "Result code: " + this.resultCode + ". Result Description: " + resultDescription );
                     }
                  }
               }
               
               if( dsmlHandler.isSuccessful() ) // If the search request didn't fail, process the search results.
               {
                  // Each search result is a map from attribute name to a list of string values,
                  // one map per returned entry.
                  for( Iterator iter = dsmlHandler.getSearchResults().iterator(); iter.hasNext(); )
                  {
                     for( Iterator iter2 = ((Map) iter.next()).entrySet().iterator(); iter2.hasNext(); )
                     {
                        Map.Entry entry = (Map.Entry) iter2.next();
                        String name = (String) entry.getKey();
                        // Both tests must hold: with "usercertificate;binary" in the hashed list,
                        // a reply name "userCertificate;binary" is written as
                        // "SHA1-userCertificate;binary", while a listed name without "binary" in
                        // it is written unchanged.
                        boolean isHashed = hashedAttributeNames.contains( name.toLowerCase() ) && name.contains( "binary" );
                        if( isHashed )
                        {
                           // Prefix a string so that the BB client will know to hash this.
                           //
                           name = "SHA1-" + name;
                        }
                        for( Iterator iter3 = ((List) entry.getValue()).iterator(); iter3.hasNext(); )
                        {
                           String value = (String) iter3.next();
                           
                           // The SHA1- prefix keeps "binary" in the name, so hashed names still
                           // take this branch and are Base64-decoded.
                           if( name.contains( "binary" ) )
                           {
                              // It is a binary value, sent Base64 encoded.  Decode it before returning.
                              //
                              byte[] decodedResults = Base64.decode( value.toCharArray() );
                              // When the helper reports the limit reached, the value is skipped
                              // without writing and without clearing the flags, so the next value
                              // written still carries the first-value and name flags.
                              if( LdapResultHelper.isLimitReached( name, decodedResults, entries, sizeLimit ) )
                              {
                                 continue;
                              }
                              // Example: for an entry whose values come as cn [Ann] and then mail
                              // [a, b], the records are true,true,true,"cn",Ann; then
                              // true,false,true,"mail",a; then true,false,false,b with no name.
                              output.writeBoolean( true );
                              output.writeBoolean( firstAttrValue );
                              output.writeBoolean( writeName );
                              if( writeName )
                              {
                                 output.writeUTF( name );
                              }
                              LdapResultHelper.writeValue( decodedResults, output, isHashed );
                              
                              if( DsmlLogger.isLogging() )
                              {
                                 DsmlLogger.log( "Attribute Name: " + name );
                                 DsmlLogger.log( "Attribute Value: array[ " + decodedResults.length + " ]" );
                              }
                           }
                           else
                           {
                              // Text values are limit-checked and written the same way as decoded
                              // binary values, but passed on as strings without Base64 decoding.
                              if( LdapResultHelper.isLimitReached( name, value, entries, sizeLimit ) )
                              {
                                 continue;
                              }
                              output.writeBoolean( true );
                              output.writeBoolean( firstAttrValue );
                              output.writeBoolean( writeName );
                              if( writeName )
                              {
                                 output.writeUTF( name );
                              }
                              LdapResultHelper.writeValue( value, output, isHashed );
                              
                              if( DsmlLogger.isLogging() )
                              {
                                 DsmlLogger.log( "Attribute Name: " + name );
                                 // Values whose attribute name contains pgpKey are logged by
                                 // length only; other text values are logged in full.
                                 if( name.contains( "pgpKey" ) )
                                 {
                                    DsmlLogger.log( "Attribute Value: array[ " + value.length() + " ]" );
                                 }
                                 else
                                 {
                                    DsmlLogger.log( "Attribute Value: " + value );
                                 }
                              }
                           }
                           // After the first written value both flags drop, so later values of
                           // this attribute carry neither the entry flag nor a name.
                           firstAttrValue = false;
                           writeName = false;
                        }
                        // The next attribute of the same entry writes its name again, but
                        // firstAttrValue stays false.
                        writeName = true;
                     }
                     // The next result entry begins a new group with the entry flag set again.
                     firstAttrValue = true;
                  }
               }
               
               // Failing result codes other than size limit exceeded still return false; the
               // caller reads them through getLastError.
               return reachedLimit;
            }
            catch( IOException ex )
            {
               // A write failure on the client stream leaves as the same IOException thrown
               // unchecked, which searchEntries catches and logs before trying the next server.
               throw sneakyThrow( ex );
            }
         }
         
         /**
          * Build a DSML 2.0 search request wrapped in a SOAP envelope.
          * 
          * @return the request as XML text
          */
         private String buildSearchRequest( Map serverPropertyMap )
         {
            // The request is one SOAP envelope holding a batchRequest with a single searchRequest;
            // onError exit and sequential processing and response order are fixed for every
            // search.
            StringBuffer searchRequest = new StringBuffer();
            searchRequest.append( "<soap-env:Envelope" );
            searchRequest.append( " xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"" );
            searchRequest.append( " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" );
            searchRequest.append( " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" );
            searchRequest.append( " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" );
            searchRequest.append( " <soap-env:Body>" );
            searchRequest.append( "<batchRequest onError=\"exit\" processing=\"sequential\"" );
            searchRequest.append( " xmlns=\"urn:oasis:names:tc:DSML:2:0:core\"" );
            searchRequest.append( " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" );
            searchRequest.append( " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" );
            searchRequest.append( " responseOrder=\"sequential\">" );
            // The search base from key 3, an empty string when not configured, becomes the dn
            // attribute of the searchRequest.
            searchRequest.append( "<searchRequest dn=\"" + (String) serverPropertyMap.get( new Integer( 3 ) ) + "\"" );
            
            // Scope mapping, ignoring case: empty or "base" gives baseObject, "sub" gives
            // wholeSubtree and "one" gives singleLevel; any other word adds no scope attribute at
            // all.
            if( searchParams[1] == null || searchParams[1].length() == 0 )
            {
               searchRequest.append( " scope=\"baseObject\"" );
            }
            else if( searchParams[1].equalsIgnoreCase( "sub" ) )
            {
               searchRequest.append( " scope=\"wholeSubtree\"" );
            }
            else if( searchParams[1].equalsIgnoreCase( "base" ) )
            {
               searchRequest.append( " scope=\"baseObject\"" );
            }
            else if( searchParams[1].equalsIgnoreCase( "one" ) )
            {
               searchRequest.append( " scope=\"singleLevel\"" );
            }
            
            searchRequest.append( " derefAliases=\"neverDerefAliases\"" );
            // Sends the possibly raised limit from searchEntries, for example 55 when 5 entries
            // were already in the list with a limit of 50.
            searchRequest.append( " sizeLimit=\"" + sizeLimit + "\"" );
            // A time limit of 0 puts no time limit on the search.
            searchRequest.append( " timeLimit=\"0\"" );
            searchRequest.append( " typesOnly=\"false\">" );
            searchRequest.append( "<filter>" );
            
            // With no filter text, the present test on objectClass matches every entry in the
            // scope.
            if( searchParams[2] == null || searchParams[2].length() == 0 )
            {
               searchRequest.append( "<present name=\"objectClass\"/>" );
            }
            else
            {
               appendFilter( searchParams[2], searchRequest );
            }
            
            searchRequest.append( "</filter>" );
            
            // Attribute names are split on commas and each is escaped: "cn,mail" yields two
            // attribute elements. With no names, no attributes element is sent.
            if( !(searchParams[0] == null || searchParams[0].length() == 0) )
            {
               searchRequest.append( "<attributes>" );
               StringTokenizer st = new StringTokenizer( searchParams[0], "," );
               while( st.hasMoreTokens() )
               {
                  String nextToken = st.nextToken();
                  searchRequest.append( "<attribute name=\"" + escapeXml( nextToken ) + "\"/>" );
               }
               searchRequest.append( "</attributes>" );
            }
            
            searchRequest.append( "</searchRequest>" );
            searchRequest.append( "</batchRequest>" );
            searchRequest.append( "</soap-env:Body>" );
            searchRequest.append( "</soap-env:Envelope>" );
            
            if( DsmlLogger.isLogging() )
            {
               DsmlLogger.log( "DSML request: " + searchRequest );
            }
            
            return searchRequest.toString();
         }
         
         /**
          * Expects the whole filter inside one outer pair of parentheses and strips them; the
          * inner text starts with an operator or a name=value item. For (&(cn=Jo*)(sn=Smith)) the
          * inner text goes to appendAndFilter, which writes <and>, the cn item as substrings with
          * initial Jo, the sn item as equalityMatch with value Smith, and then </and>.
          */
         private void appendFilter( String filter, StringBuffer searchRequest )
         {
            // Filter begins( and ends ) so we need to see what is within.
            // The first char of the inner term should be a '('
            //
            appendFilterExpression( filter.substring( 1, filter.length() - 1 ), searchRequest );
         }
         
         /**
          * Recursive descent over the remaining filter text: it appends DSML for what it consumes
          * and returns the unconsumed tail, so each caller continues where the nested call
          * stopped. A leading ( is stepped over, a leading ) ends the current group and returns
          * the text after it, &, | and ! open and, or and not elements, and anything else is read
          * as a name=value item.
          */
         private String appendFilterExpression( String filter, StringBuffer searchRequest )
         {
            // Empty text means the filter is fully consumed; it is returned as it is so the
            // callers' length checks end the recursion.
            if( filter == null || filter.length() == 0 )
            {
               return filter;
            }
            
            if( filter.length() != 0 && filter.charAt( 0 ) == '(' )
            {
               // Entering a new set
               filter = appendFilterExpression( filter.substring( 1 ), searchRequest );
            }
            else if( filter.length() != 0 && filter.charAt( 0 ) == ')' )
            {
               // Exiting a sub-expression
               return (filter.substring( 1, filter.length() ));
            }
            else if( filter.length() != 0 && filter.charAt( 0 ) == '&' )
            {
               filter = appendAndFilter( filter.substring( 1, filter.length() ), searchRequest );
            }
            else if( filter.length() != 0 && filter.charAt( 0 ) == '|' )
            {
               filter = appendOrFilter( filter.substring( 1, filter.length() ), searchRequest );
            }
            else if( filter.length() != 0 && filter.charAt( 0 ) == '!' )
            {
               filter = appendNotFilter( filter.substring( 1, filter.length() ), searchRequest );
            }
            else
            {
               // A naked item, e.g. cn=value*
               //
               int index = filter.indexOf( '=' );
               // Text with no = produces no output and is returned unconsumed.
               if( index > -1 )
               {
                  String name = filter.substring( 0, index );
                  // The whole remaining text is passed on, and appendItemFilter cuts the value at
                  // the first ). The text up to and including that ) is then dropped: for
                  // cn=Jo*)(sn=Smith) the tail is (sn=Smith).
                  appendItemFilter( name, filter, searchRequest );
                  
                  // Done processing this expression
                  filter = filter.substring( filter.indexOf( ')' ) + 1 );
                  
                  // Do a test to see if we have more to process
                  if( filter.length() != 0 && filter.charAt( 0 ) == '(' ) // Not at the end of filter, so go around again.
                  {
                     // A following sibling is handled by recursion, so every sibling at this level
                     // is consumed before the tail returns to the enclosing operator.
                     filter = appendFilterExpression( filter.substring( 1 ), searchRequest );
                  }
               }
            }
            
            return filter;
         }
         
         /**
          * Called with the text after &, which begins with the ( of the first operand; skipping
          * that ( lets appendFilterExpression read operands until the group's closing ).
          */
         private String appendAndFilter( String filter, StringBuffer searchRequest )
         {
            // In case of an AND, we are expected to have one or more items listed.
            // So once we see one of these, we call again appendFilter to get the next
            // expression.
            searchRequest.append( "<and>" ); // Entering a new set
            
            // Process the inner and branches
            String finalFilter = appendFilterExpression( filter.substring( 1, filter.length() ), searchRequest );
            
            // A leading ) left here is the and group's own closing parenthesis; skipping it lets a
            // sibling that follows, such as (c=3) in (|(&(a=1)(b=2))(c=3)), be written after
            // </and> but still inside <or>.
            searchRequest.append( "</and>" );
            if( finalFilter.length() != 0 && finalFilter.charAt( 0 ) == ')' )
            {
               finalFilter = appendFilterExpression( finalFilter.substring( 1 ), searchRequest );
            }
            
            return finalFilter;
         }
         
         /**
          * Same scheme as appendAndFilter, writing or elements around every operand read before
          * the group's closing ).
          */
         private String appendOrFilter( String filter, StringBuffer searchRequest )
         {
            // In case of an OR, we are expected to have one or more items listed.
            // So once we see one of these, we call again appendFilter to get the next
            // expression.
            searchRequest.append( "<or>" ); // Entering a new set
            
            // Process the inner or branches
            String finalFilter = appendFilterExpression( filter.substring( 1, filter.length() ), searchRequest );
            
            searchRequest.append( "</or>" );
            if( finalFilter.length() != 0 && finalFilter.charAt( 0 ) == ')' )
            {
               finalFilter = appendFilterExpression( finalFilter.substring( 1 ), searchRequest );
            }
            
            return finalFilter;
         }
         
         /**
          * Same scheme as appendAndFilter, writing not elements around the operands read before
          * the group's closing ).
          */
         private String appendNotFilter( String filter, StringBuffer searchRequest )
         {
            // In case of an NOT, we are expected to have one or more items listed.
            // So once we see one of these, we call again appendFilter to get the next
            // expression.
            searchRequest.append( "<not>" ); // Entering a new set
            
            // Process the inner not branch
            String finalFilter = appendFilterExpression( filter.substring( 1, filter.length() ), searchRequest );
            
            searchRequest.append( "</not>" );
            if( finalFilter.length() != 0 && finalFilter.charAt( 0 ) == ')' )
            {
               finalFilter = appendFilterExpression( finalFilter.substring( 1 ), searchRequest );
            }
            
            return finalFilter;
         }
         
         /**
          * Turns one name=value item into a DSML filter element, with the value running from after
          * = to the first ) or the end of the text. Stars count only at the ends: * or ** gives
          * present; Jo* or Jo** gives substrings initial Jo; *son gives final son; *oh* or *oh**
          * gives any oh; any other value, such as J*n with an inner star, is sent as equalityMatch
          * with the text unchanged.
          */
         private void appendItemFilter( String name, String filter, StringBuffer searchRequest )
         {
            // The name is already determined.  Get the value.
            int end = filter.indexOf( ')' );
            // name.length() + 1 skips the name and the = sign: for cn=Jo*)(sn=Smith) the end is 6
            // and the value is Jo*.
            String value = filter.substring( name.length() + 1, (end == -1) ? filter.length() : end );
            
            int len = value.length();
            
            if( (len == 1 && value.charAt( 0 ) == '*') || (len == 2 && value.charAt( 0 ) == '*' && value.charAt( 1 ) == '*') )
            {
               // Means that we are checking for the presence of an item.
               // Append a present element that will check for the existence of the field.
               //
               searchRequest.append( "<present name=\"" + escapeXml( name ) + "\" />" );
            }
            else if( len > 1 && value.charAt( 0 ) != '*' && value.charAt( len - 2 ) != '*' && value.charAt( len - 1 ) == '*' ) // If is a search for the beginning of something,
            { // Start the search from the begining of the string
               searchRequest.append( "<substrings name=\"" + escapeXml( name ) + "\">" );
               searchRequest.append( "<initial>" + escapeXml( value.substring( 0, len - 1 ) ) + "</initial>" );
               searchRequest.append( "</substrings>" );
            }
            else if( len > 1 && value.charAt( 0 ) != '*' && value.charAt( len - 2 ) == '*' && value.charAt( len - 1 ) == '*' ) // If is a search for the beginning of something,
            { // Start the search from the begining of the string
               // Two trailing stars are both stripped, so Jo** sends initial Jo.
               searchRequest.append( "<substrings name=\"" + escapeXml( name ) + "\">" );
               searchRequest.append( "<initial>" + escapeXml( value.substring( 0, len - 2 ) ) + "</initial>" );
               searchRequest.append( "</substrings>" );
            }
            else if( len > 1 && value.charAt( 0 ) == '*' && value.charAt( len - 2 ) != '*' && value.charAt( len - 1 ) != '*' ) // If is a search for the end of something
            { // Start the search from the end of the string
               searchRequest.append( "<substrings name=\"" + escapeXml( name ) + "\">" );
               // Only the leading star is stripped, so *son sends final son.
               searchRequest.append( "<final>" + escapeXml( value.substring( 1, len ) ) + "</final>" );
               searchRequest.append( "</substrings>" );
            }
            else if( len > 1 && value.charAt( 0 ) == '*' && value.charAt( len - 2 ) != '*' && value.charAt( len - 1 ) == '*' ) // contains
            {
               searchRequest.append( "<substrings name=\"" + escapeXml( name ) + "\">" );
               // Both outer stars are removed, so *oh* sends any oh.
               searchRequest.append( "<any>" + escapeXml( value.substring( 1, len - 1 ) ) + "</any>" );
               searchRequest.append( "</substrings>" );
            }
            else if( len > 1 && value.charAt( 0 ) == '*' && value.charAt( len - 2 ) == '*' && value.charAt( len - 1 ) == '*' ) // contains sonmething
            {
               searchRequest.append( "<substrings name=\"" + escapeXml( name ) + "\">" );
               searchRequest.append( "<any>" + escapeXml( value.substring( 1, len - 2 ) ) + "</any>" );
               searchRequest.append( "</substrings>" );
            }
            else
            // It is a case of equals.
            {
               // Names and values are escaped before insertion, so a value a<b is sent as a&lt;b.
               searchRequest.append( "<equalityMatch name=\"" + escapeXml( name ) + "\">" );
               searchRequest.append( "<value>" + escapeXml( value ) + "</value>" );
               searchRequest.append( "</equalityMatch>" );
            }
         }
         
         /**
          * Escapes the characters that have a special meaning in XML text and attribute values.
          */
         private static String escapeXml( String text )
         {
            // Each of the five XML special characters becomes its entity, so O'Neil & Co becomes
            // O&apos;Neil &amp; Co; every other character, including non-ASCII ones, is copied
            // unchanged.
            StringBuffer escaped = new StringBuffer( text.length() );
            for( int i = 0; i < text.length(); i++ )
            {
               char c = text.charAt( i );
               switch( c )
               {
                  case '&':
                     escaped.append( "&amp;" );
                     break;
                  case '<':
                     escaped.append( "&lt;" );
                     break;
                  case '>':
                     escaped.append( "&gt;" );
                     break;
                  case '"':
                     escaped.append( "&quot;" );
                     break;
                  case '\'':
                     escaped.append( "&apos;" );
                     break;
                  default:
                     escaped.append( c );
                     break;
               }
            }
            return escaped.toString();
         }
         
         /**
          * Builds one map per DSML service configuration, in configuration order, which is the
          * order searchEntries searches them. Key 0 is set only when the URL property is
          * non-empty, while keys 1, 2 and 3 fall back to an empty string, so searchServer and
          * buildSearchRequest always find strings for the user name, password and base.
          */
         public List loadDefaultServers()
         {
            List results = new ArrayList();
            
            // A null list means no DSML services are configured, and an empty list is returned.
            List serverProperties = RimPublicProperties.getInstance().getMDSConfiguration().getConfig( ServiceType.DSML );
            if( serverProperties != null )
            {
               for( ListIterator siter = serverProperties.listIterator(); siter.hasNext(); )
               {
                  ServiceConfiguration serviceProp = (ServiceConfiguration) siter.next();
                  
                  String property;
                  Map serverProperties2 = new HashMap();
                  
                  // Server URL
                  //
                  property = serviceProp.getPropertyValue( "application.handler.dsml.DEFAULT_SERVER" );
                  // Without a URL the map has no key 0, which is the key hasDefaultServer tests.
                  if( property != null && property.length() > 0 )
                  {
                     serverProperties2.put( new Integer( 0 ), property );
                  }
                  
                  // Search base
                  //
                  property = serviceProp.getPropertyValue( "application.handler.dsml.BASE_QUERY" );
                  if( property != null && property.length() > 0 )
                  {
                     serverProperties2.put( new Integer( 3 ), property );
                  }
                  else
                  {
                     serverProperties2.put( new Integer( 3 ), "" );
                  }
                  
                  // User logon name
                  //
                  property = serviceProp.getPropertyValue( "application.handler.dsml.DEFAULT_AUTH_USERNAME" );
                  if( property != null && property.length() > 0 )
                  {
                     serverProperties2.put( new Integer( 1 ), property );
                  }
                  else
                  {
                     serverProperties2.put( new Integer( 1 ), "" );
                  }
                  
                  // User logon password
                  //
                  property = serviceProp.getPropertyValue( "application.handler.dsml.DEFAULT_AUTH_PASSWORD" );
                  if( property != null && property.length() > 0 )
                  {
                     serverProperties2.put( new Integer( 2 ), property );
                  }
                  else
                  {
                     serverProperties2.put( new Integer( 2 ), "" );
                  }
                  
                  results.add( serverProperties2 );
               }
            }
            
            if( DsmlLogger.isLogging() )
            {
               DsmlLogger.log( IPLayerLogger.getResource( "EV_DSML_NUMBER_OF_DEFAULT_SERVERS" ) + results.size() );
            }
            return results;
         }
         
         /**
          * Checks if there is a default server
          * 
          * @return true if a default server is set, false otherwise
          */
         public boolean hasDefaultServer()
         {
            // Only the first configured server is checked: true when it has a non-empty URL, false
            // when there are no servers, the first map is null or it has no URL.
            boolean returnStatus = true;
            
            if( (defaultServers == null) || (defaultServers.size() == 0) )
            {
               returnStatus = false;
            }
            else
            {
               Map serverProps = (Map) defaultServers.get( 0 );
               
               if( serverProps == null )
               {
                  returnStatus = false;
               }
               else
               {
                  String srvr = (String) serverProps.get( new Integer( 0 ) );
                  returnStatus = srvr != null && srvr.length() != 0;
               }
            }
            
            return returnStatus;
         }
         
         /**
          * Sends one request, with proxy and server authentication handled through executeRequest,
          * and returns the response body only when the final status is 200; every other outcome,
          * including exceptions, returns null.
          */
         private byte[] executeWithAuth( String urlStr, HttpMethod method, PasswordAuthentication auth )
         {
            if( method == null )
               return null;
            
            final EnhancedHttpClient httpClient = IPLayerRegistry.getHttpClient( true );
            HttpClientParams params = null;
            Object oldParam = null;
            
            try
            {
               final URI uri = method.getURI();
               Protocol protocol = null;
               final String scheme = uri.getScheme();
               // A URL without a scheme cannot select a Protocol; the IOException thrown here is
               // caught below and null is returned.
               if( scheme == null )
               {
                  throw new IOException( "Missing scheme in the URL." );
               }
               protocol = Protocol.getProtocol( scheme );
               // Built only to supply the host for the client's host configuration, together with
               // the URI's port and protocol.
               final AuthScope scope = new AuthScope( uri.getHost(), uri.getPort() );
               // Set host and port at the begining.
               httpClient.getHostConfiguration().setHost( scope.getHost(), uri.getPort(), protocol );
               final HostConfiguration hostConfig = httpClient.getHostConfiguration();
               final HttpState state = httpClient.getState();
               // Clear the auth scheme priority while the request runs; it is restored afterwards.
               synchronized( httpClient )
               {
                  // The scheme priority parameter is saved and cleared under the client's lock
                  // while this request runs; the finally block puts it back under the same lock.
                  params = httpClient.getParams();
                  if( params != null )
                  {
                     oldParam = params.getParameter( "http.auth.scheme-priority" );
                     params.setParameter( "http.auth.scheme-priority", null );
                  }
               }
               // pac is passed as null, so executeRequest looks up the proxy for the URL through
               // ProxyLookup.
               switch( executeRequest( urlStr, null, hostConfig, httpClient, method, state, auth ) )
               {
                  case HttpURLConnection.HTTP_OK:
                  {
                     // executeRequest already read the body with getResponseBodyAsString, which
                     // buffers it in the method, so the bytes are still available here after the
                     // connection was released.
                     return method.getResponseBody();
                  }
                  default:
                  {
                     if( DsmlLogger.isLogging() )
                     {
                        DsmlLogger.log( "Retry authentication status" );
                     }
                  }
               }
            }
            catch( MalformedChallengeException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
                  return null;
            }
            catch( IOException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
                  return null;
            }
            finally
            {
               // Restore original values
               if( params != null && oldParam != null )
               {
                  synchronized( httpClient )
                  {
                     params.setParameter( "http.auth.scheme-priority", oldParam );
                     httpClient.setParams( params );
                  }
               }
               // Released on every path, including after the handlers and executeRequest have
               // released it themselves.
               method.releaseConnection();
            }
            
            // Reached for every final status other than 200.
            return null;
         }
         
         /**
          * Chooses a proxy, executes the method once and on 407 or 401 passes over to handle407 or
          * handle401, returning the final HTTP status. It returns 0 when the client or method is
          * null or when sending throws, and 407 without sending when the proxy found is inactive
          * and a direct connection is not allowed.
          */
         private int executeRequest( String targetURL, String pac, HostConfiguration hostConfig, EnhancedHttpClient httpClient, HttpMethod method,
                  HttpState state, PasswordAuthentication auth )
         {
            int response = 0;
            boolean requestSent = false;
            
            if( httpClient == null || method == null )
            {
               return response;
            }
            
            try
            {
               // With a PAC script, the first proxy chosen for the target URL is used unless it is
               // NO_PROXY; only an InetSocketAddress gives a host and port to set.
               if( pac != null )
               {
                  final PacProxySelector proxySelector = new PacProxySelector( pac, 0 );
                  try
                  {
                     Proxy proxy = (Proxy) proxySelector.select( new java.net.URI( targetURL ) ).get( 0 );
                     if( !proxy.equals( Proxy.NO_PROXY ) ) 
                     { 
                        SocketAddress addr = proxy.address();
                        if( addr instanceof InetSocketAddress )
                        {
                           InetSocketAddress httpProxy = (InetSocketAddress) addr;
                           hostConfig.setProxy( httpProxy.getHostName(), httpProxy.getPort() );
                        }
                     }
                  }
                  catch( URISyntaxException ex )
                  {
                     DsmlLogger.logStackTraceOfThrowable( ex );
                  }
               }
               else if( targetURL != null )
               {
                  try
                  {
                     // Set the proxy configuration if available
                     final HttpProxy httpProxy = ProxyLookup.findProxy( targetURL );
                     // With no proxy for the URL, the host configuration's proxy is left as it is.
                     if( httpProxy != null )
                     {
                        // An active proxy is written into the host configuration. An inactive one
                        // is skipped unless the proxyUseDirectIfFailed property, true by default,
                        // is false; then 407 is returned without sending, and handle407 is not
                        // reached because requestSent is still false.
                        if( httpProxy.isActive() )
                        {
                           // log the selected proxy
                           if( DsmlLogger.isLogging() )
                           {
                              DsmlLogger.log( String.format( "Selected proxy %s", httpProxy.toString() ) );
                           }
                           String username = httpProxy.getUsername();
                           String password = httpProxy.getPassword();
                           // Proxy credentials are kept in the field for handle407, which runs
                           // only if the proxy answers 407.
                           if( username != null && password != null )
                           {
                              proxyAuthentication = new PasswordAuthentication( username, password.toCharArray() );
                           }
                           // Should be instance of a HTTP proxy address
                           if( !httpProxy.equals( Proxy.NO_PROXY ) ) 
                           { 
                              SocketAddress addr = httpProxy.address();
                              if( addr instanceof InetSocketAddress )
                              {
                                 InetSocketAddress httpProxyHost = (InetSocketAddress) addr;
                                 hostConfig.setProxy( httpProxyHost.getHostName(), httpProxyHost.getPort() );
                              }
                           }
                        }
                        else if( !(RimPublicProperties.getInstance().getBooleanProperty( "application.handler.http.proxyUseDirectIfFailed", true )) )
                        {
                           // The proxy is not active and a direct connection is not allowed
                           return HttpURLConnection.HTTP_PROXY_AUTH;
                        }
                     }
                  }
                  catch( URISyntaxException ex )
                  {
                     DsmlLogger.logStackTraceOfThrowable( ex );
                  }
                  catch( MalformedURLException ex )
                  {
                     DsmlLogger.logStackTraceOfThrowable( ex );
                  }
               }
               
               // Send the request
               response = httpClient.executeMethod( hostConfig, method, state );
               // Set only once executeMethod returns a status; after an exception it stays false
               // and no authentication retry is tried.
               requestSent = true;
               
               if( response == HttpURLConnection.HTTP_OK )
               {
                  // Reading the body buffers it in the method before the finally block releases
                  // the connection, and executeWithAuth reads those buffered bytes later; after a
                  // 200 the stored server credentials are cleared.
                  method.getResponseBodyAsString();
                  // Clear credentials
                  state.clearCredentials();
               }
            }
            catch( HttpException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
            }
            catch( IOException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
            }
            catch( HttpTransportException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
            }
            finally
            {
               if( method != null )
               {
                  // Released even before a 401 or 407 retry; the handlers execute the same method
                  // object again.
                  method.releaseConnection();
               }
            }
            
            if( requestSent )
            {
               switch( response )
               {
                  case HttpURLConnection.HTTP_OK:
                  {
                     break;
                  }
                  case HttpURLConnection.HTTP_PROXY_AUTH:
                  {
                     // 407 from the proxy: retried with the proxyAuthentication field, without
                     // which handle407 returns 407 at once.
                     response = handle407( httpClient, hostConfig, method, state, auth );
                     break;
                  }
                  case HttpURLConnection.HTTP_UNAUTHORIZED:
                  {
                     // 401 from the server: retried with the server credentials passed in as auth.
                     response = handle401( httpClient, hostConfig, method, state, auth );
                     break;
                  }
                  default:
                  {
                     if( DsmlLogger.isLogging() )
                     {
                        DsmlLogger.log( "executeMethod returned " + response + " return status." );
                     }
                     break;
                  }
               }
            }
            
            return response;
         }
         
         /**
          * Retries the method once with server credentials after a 401 and returns the new status,
          * or 401 when no credentials are found. Credentials come from auth when it is given,
          * otherwise from the HTTP service configuration for the request URL.
          */
         private int handle401( EnhancedHttpClient httpClient, HostConfiguration hostConfig, HttpMethod method, HttpState state, PasswordAuthentication auth )
         {
            // Scheme the client chose from the 401 challenge; it is used both to log in and to
            // label the credentials' scope.
            final AuthScheme authScheme = method.getHostAuthState().getAuthScheme();
            int response = HttpURLConnection.HTTP_UNAUTHORIZED;
            String username = null;
            String password = null;
            
            try
            {
               if( auth != null )
               {
                  username = auth.getUserName();
                  password = String.valueOf( auth.getPassword() );
               }
               else
               {
                  // If Auth is null, username and password are read from configuration with the URL as key
                  //
                  final URI uri = method.getURI();
                  // The URL is rebuilt from scheme, host, port and path only, so the configuration
                  // lookup ignores any query string.
                  final URL url = new URL( uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath() );
                  MDSPropertyConverter props = RimPublicProperties.getInstance().getMDSConfiguration().getConfig(
                           ServiceType.HTTP, url.toString() ).getMDSPropertyConverter();
                  
                  username = props.getProperty( "application.handler.http.username", null );
                  if( username == null )
                  {
                     // username is missing
                     return response;
                  }
                  password = props.getProperty( "application.handler.http.password", null );
                  if( password == null )
                  {
                     // password is missing
                     return response;
                  }
               }
               
               // User name forms: ann@corp gives user ann and domain corp; CORP\ann gives domain
               // CORP and user ann; \ann gives user ann and an empty domain; a plain name keeps an
               // empty domain.
               String domain = "";
               if( username.indexOf( '@' ) != -1 )
               {
                  // Split at '@'; the first part is the user, the second the domain
                  final StringTokenizer st = new StringTokenizer( username, "@" );
                  username = st.nextToken();
                  if( st.hasMoreTokens() )
                  {
                     domain = st.nextToken();
                  }
               }
               else if( username.indexOf( '\\' ) != -1 )
               {
                  // Domain\User Format
                  final StringTokenizer st = new StringTokenizer( username, "\\" );
                  if( username.startsWith( "\\" ) )
                  {
                     domain = "";
                     username = st.nextToken();
                  }
                  else
                  {
                     domain = st.nextToken();
                     if( st.hasMoreTokens() )
                     {
                        username = st.nextToken();
                     }
                  }
               }
               
               if( username == null )
               {
                  return response; // Fail to parse the username
               }
               
               final Subject subject = new Subject();
               // Login fills the subject for the challenge's scheme; a LoginException is logged
               // and the 401 status is returned.
               EnhancedHttpClient.login( subject, authScheme, username, password, domain );
               final Credentials credentials = EnhancedHttpClient.createCredentials( authScheme, subject, method.getURI().getHost(), domain );
               final URI uri = method.getURI();
               // The credentials are scoped to the server host, port, realm and scheme name of the
               // challenge.
               state.setCredentials(
                        new AuthScope( uri.getHost(), uri.getPort(), method.getHostAuthState().getRealm(), authScheme.getSchemeName() ), credentials );
               // A second 401 or any other status goes back to the caller without a further retry.
               response = httpClient.executeMethod( hostConfig, method, state );
               // Get the response or the connection will not be released
               method.getResponseBodyAsString();
               switch( response )
               {
                  // After a 200 the stored server credentials are cleared from the state.
                  case HttpURLConnection.HTTP_OK:
                  {
                     // Clear credentials
                     state.clearCredentials();
                     break;
                  }
                  default:
                  {
                     if( DsmlLogger.isLogging() )
                     {
                        DsmlLogger.log( "handle401 returned " + response + " status." );
                     }
                     break;
                  }
               }
            }
            catch( IOException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
            }
            catch( LoginException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
            }
            finally
            {
               method.releaseConnection();
            }
            
            return response;
         }
         
         /**
          * Retries the method once with the proxy credentials executeRequest captured, returning
          * 407 unchanged when none were captured. A 401 on the retry is passed to handle401, so
          * one request can authenticate first to the proxy and then to the server.
          */
         private int handle407( EnhancedHttpClient httpClient, HostConfiguration hostConfig, HttpMethod method, HttpState state, PasswordAuthentication auth )
         {
            // Try to handle request with authentication credentials
            if( proxyAuthentication == null )
            {
               return HttpURLConnection.HTTP_PROXY_AUTH;
            }
            
            final AuthScheme authScheme = method.getProxyAuthState().getAuthScheme();
            final String username = proxyAuthentication.getUserName();
            final String password = String.valueOf( proxyAuthentication.getPassword() );
            String domain = "";
            // userName receives the parsed name while username keeps the original text; the forms
            // are the same as in handle401.
            String userName = username;
            
            // Split the domain off the user name
            if( username.indexOf( '@' ) != -1 )
            {
               // Split at '@'; the first part is the user, the second the domain
               final StringTokenizer st = new StringTokenizer( username, "@" );
               userName = st.nextToken();
               if( st.hasMoreTokens() )
               {
                  domain = st.nextToken();
               }
            }
            else if( username.indexOf( '\\' ) != -1 )
            {
               // Domain\User Format
               final StringTokenizer st = new StringTokenizer( username, "\\" );
               if( username.startsWith( "\\" ) )
               {
                  domain = "";
                  userName = st.nextToken();
               }
               else
               {
                  domain = st.nextToken();
                  if( st.hasMoreTokens() )
                  {
                     userName = st.nextToken();
                  }
               }
            }

            // Stays 0 if login or sending throws; that value then reaches executeWithAuth as a
            // non-200 status.
            int response = 0;
            
            try
            {
               Subject subject = new Subject();              
               EnhancedHttpClient.login( subject, authScheme, userName, password, domain );
                            
               // Credentials are created for, and scoped to, the proxy host and port held in the
               // host configuration.
               final Credentials proxyCredentials = EnhancedHttpClient.createCredentials( authScheme, subject, hostConfig.getProxyHost(), domain );
               
               state.setProxyCredentials(
                        new AuthScope( hostConfig.getProxyHost(), hostConfig.getProxyPort(), method.getProxyAuthState().getRealm(), authScheme.getSchemeName() ),
                        proxyCredentials );
               
               response = httpClient.executeMethod( hostConfig, method, state );
               // Get the response or the connection will not be released
               method.getResponseBodyAsString();
               switch( response )
               {
                  // After a 200 the proxy credentials are cleared from the state.
                  case HttpURLConnection.HTTP_OK:
                  {
                     // Clear credentials
                     state.clearProxyCredentials();
                     break;
                  }
                  case HttpURLConnection.HTTP_UNAUTHORIZED:
                  {
                     // server responds with authentication 401
                     response = handle401( httpClient, hostConfig, method, state, auth );
                     break;
                  }
                  default:
                  {
                     if( DsmlLogger.isLogging() )
                     {
                        DsmlLogger.log( "handle407 returned " + response + " status." );
                     }
                     break;
                  }
               }
            }
            catch( IOException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
            }
            catch( LoginException ex )
            {
                  DsmlLogger.logStackTraceOfThrowable( ex );
            }
            finally
            {
               method.releaseConnection();
            }
            
            return response;
         }
         
         /**
          * Coverts the LDAP result codes to generic iPlayer result codes.
          * 
          * @param resultCode
          *           the LDAP result code
          * @return the generic error code
          */
         private static int resultCodeToError( int resultCode )
         {
            // Success maps to -1 and each unlisted code, for example no such object (32) or busy
            // (51), to 0; invalid credentials (49) gives 133 and unavailable (52) gives 127.
            int error = 0;
            switch( resultCode )
            {
               case RESULT_SUCCESS:
                  error = -1;
                  break;
               
               case RESULT_TIME_LIMIT_EXCEEDED:
               case RESULT_SIZE_LIMIT_EXCEEDED:
               case RESULT_ADMIN_LIMIT_EXCEEDED:
                  error = 115;
                  break;
               
               case RESULT_AUTH_METHOD_NOT_SUPPORTED:
                  error = 130;
                  break;
               
               case RESULT_STRONG_AUTH_REQUIRED:
               case RESULT_INVALID_CREDENTIALS:
               case RESULT_INSUFFICIENT_ACCESS_RIGHTS:
                  error = 133;
                  break;
               
               case RESULT_UNAVAILABLE:
                  error = 127;
                  break;
               
            }
            
            return error;
         }
         
         /**
          * Rethrows a checked exception without declaring it.
          */
         @SuppressWarnings( "unchecked" )
         private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
         {
            // The cast to T is unchecked and erased, so the original checked exception is thrown
            // unchanged while the call site, where T is inferred as RuntimeException, needs no
            // throws clause; the RuntimeException return type lets callers write throw
            // sneakyThrow(e), although the method never returns.
            throw (T) thrown;
         }

}
