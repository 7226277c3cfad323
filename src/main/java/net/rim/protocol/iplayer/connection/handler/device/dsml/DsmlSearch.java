/*
 * Runs a directory search against each configured DSML server over SOAP on HTTP and streams each
 * new attribute value to a DataOutputStream. The constructor reads the size limit and the server
 * list. search walks the servers while foundEntries has room, and for each one sendDsml turns the
 * search strings into a DSML batchRequest, posts it through executeRequest and executeWithProxy
 * (which may retry once via handle401 or handle407), and hands a text/xml reply to parseResponse.
 * That method records failing result codes in lastError and writes each value not turned away by
 * LdapQueryHandler.addUniqueValue against the shared foundEntries list. search must run before
 * sendDsml, which uses foundEntries and initialEntryCount set there.
 */
package net.rim.protocol.iplayer.connection.handler.device.dsml;

import java.io.DataOutputStream;
import java.io.IOException;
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
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.handler.device.dsml.log.DsmlLogger;
import net.rim.protocol.iplayer.connection.handler.device.ldap.LdapQueryHandler;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.ProxyUtils;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.admin.AdminConfigEntry;
import net.rim.shared.service.admin.PropertyReader;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.transport.http.PacProxySelector;
import net.rim.utility.transport.http.TransportException;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.utilities.base64.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.lang.StringEscapeUtils;
import net.rim.shared.service.log.LogService;

/**
 * Holds the state of one search: the search strings, the caller's shared entry list, the running
 * size limit, the last LDAP error and any proxy credentials found. Nothing here is synchronized,
 * and sizeLimit, lastError and proxyCredentials carry over between calls on the same object.
 */
public class DsmlSearch
{
  /**
   * Fallback entry cap used when application.handler.dsml.DEFAULT_LIMIT is not configured; the
   * constructor reads the property as a long.
   */
  private static final long DEFAULT_LIMIT = 50;
  
  /**
   * LDAP result codes as carried in a DSML response. Here, success and size-limit-exceeded steer
   * parseResponse, and the codes listed in mapErrorToCode select a non-zero transport code.
   */
  private static final int LDAP_RESULT_SUCCESS = 0;
  
  private static final int LDAP_RESULT_OPERATIONS_ERROR = 1;
  
  private static final int LDAP_RESULT_PROTOCOL_ERROR = 2;
  
  private static final int LDAP_RESULT_TIME_LIMIT_EXCEEDED = 3;
  
  private static final int LDAP_RESULT_SIZE_LIMIT_EXCEEDED = 4;
  
  private static final int LDAP_RESULT_COMPARE_FALSE = 5;
  
  private static final int LDAP_RESULT_COMPARE_TRUE = 6;
  
  private static final int LDAP_RESULT_AUTH_METHOD_NOT_SUPPORTED = 7;
  
  private static final int LDAP_RESULT_STRONG_AUTH_REQUIRED = 8;
  
  private static final int LDAP_RESULT_REFERRAL = 10;
  
  private static final int LDAP_RESULT_ADMIN_LIMIT_EXCEEDED = 11;
  
  private static final int LDAP_RESULT_UNAVAILABLE_CRITICAL_EXTENSION = 12;
  
  private static final int LDAP_RESULT_CONFIDENTIALITY_REQUIRED = 13;
  
  private static final int LDAP_RESULT_SASL_BIND_IN_PROGRESS = 14;
  
  private static final int LDAP_RESULT_NO_SUCH_ATTRIBUTE = 16;
  
  private static final int LDAP_RESULT_UNDEFINED_ATTRIBUTE_TYPE = 17;
  
  private static final int LDAP_RESULT_INAPPROPRIATE_MATCHING = 18;
  
  private static final int LDAP_RESULT_CONSTRAINT_VIOLATION = 19;
  
  private static final int LDAP_RESULT_ATTRIBUTE_OR_VALUE_EXISTS = 20;
  
  private static final int LDAP_RESULT_INVALID_ATTRIBUTE_SYNTAX = 21;
  
  private static final int LDAP_RESULT_NO_SUCH_OBJECT = 32;
  
  private static final int LDAP_RESULT_ALIAS_PROBLEM = 33;
  
  private static final int LDAP_RESULT_INVALID_DN_SYNTAX = 34;
  
  private static final int LDAP_RESULT_ALIAS_DEREFERENCING_PROBLEM = 36;
  
  private static final int LDAP_RESULT_INAPPROPRIATE_AUTHENTICATION = 48;
  
  private static final int LDAP_RESULT_INVALID_CREDENTIALS = 49;
  
  private static final int LDAP_RESULT_INSUFFICIENT_ACCESS_RIGHTS = 50;
  
  private static final int LDAP_RESULT_BUSY = 51;
  
  private static final int LDAP_RESULT_UNAVAILABLE = 52;
  
  private static final int LDAP_RESULT_UNWILLING_TO_PERFORM = 53;
  
  private static final int LDAP_RESULT_LOOP_DETECT = 54;
  
  private static final int LDAP_RESULT_NAMING_VIOLATION = 64;
  
  private static final int LDAP_RESULT_OBJECT_CLASS_VIOLATION = 65;
  
  private static final int LDAP_RESULT_NOT_ALLOWED_ON_NON_LEAF = 66;
  
  private static final int LDAP_RESULT_NOT_ALLOWED_ON_RDN = 67;
  
  private static final int LDAP_RESULT_ENTRY_ALREADY_EXISTS = 68;
  
  private static final int LDAP_RESULT_OBJECT_CLASS_MODS_PROHIBITED = 69;
  
  private static final int LDAP_RESULT_AFFECTS_MULTIPLE_DSAS = 71;
  
  private static final int LDAP_RESULT_OTHER = 80;
  
  /**
   * Alias dereferencing modes exposed to other classes; the request built here always sends
   * derefAliases as neverDerefAliases, whatever these hold.
   */
  public static final int DEREF_NEVER = 0;
  
  public static final int DEREF_IN_SEARCHING = 1;
  
  public static final int DEREF_FINDING_BASE = 2;
  
  public static final int DEREF_ALWAYS = 3;
  
  public static final int DEREF_UNKNOWN = 4;
  
  /**
   * Four search strings by position: 0 is a comma-separated attribute list, 1 the scope word (sub,
   * base or one, in any case), 2 an LDAP filter wrapped in outer parentheses, and 3 extensions,
   * which are only logged.
   */
  private String[] searchParams;
  
  /**
   * Lower-case attribute names, compared with the lower-cased response name. A match only matters
   * when the response name also contains binary; the value is then written hashed under a SHA1-
   * prefixed name.
   */
  private Vector binaryAttributeNames;
  
  /**
   * Entry list supplied by the caller of search and shared with LdapQueryHandler.addUniqueValue,
   * which checks values against it together with sizeLimit. Its growth past initialEntryCount is
   * what gets reported as found.
   */
  private List foundEntries;
  
  /**
   * Size of foundEntries when search began, so that counts and the limit refer only to entries
   * added by this search.
   */
  private int initialEntryCount;
  
  /**
   * Maximum total size of foundEntries. search adds initialEntryCount to the configured value, and
   * the result is also sent to the server as the sizeLimit attribute; a configured 50 with 10
   * prior entries becomes 60.
   */
  private long sizeLimit;
  
  /**
   * Stream that receives one flagged record per written attribute value; parseResponse shows the
   * layout.
   */
  private DataOutputStream output;
  
  /**
   * One map per configured server, keyed by Integer: 0 URL, 1 user name, 2 password, 3 base DN.
   * Keys 1 to 3 are always present; key 0 is present only when a URL was configured.
   */
  private List defaultServers;
  
  /**
   * Raw LDAP result code. It is set only by parseResponse, for failures other than
   * size-limit-exceeded, and never reset here, so after a multi-server search it holds the latest
   * such failure or 0.
   */
  private int lastError = 0;
  
  /**
   * Description text the server sent with the failure stored in lastError; null until such a
   * failure arrives.
   */
  private String errorDescription;
  
  /**
   * Proxy user and password taken from the active authenticated proxy profile in executeWithProxy.
   * handle407 cannot retry without it and then returns 407 unchanged. It is kept across requests
   * until a profile with both values replaces it.
   */
  private PasswordAuthentication proxyCredentials;
  
  private static final String HTTPS_SCHEME = "https";
  
  /**
   * Reads the size limit and the server list once, at construction, so later configuration changes
   * do not reach this object. The array, vector and stream passed in are kept by reference.
   */
  public DsmlSearch(String[] searches, Vector binaryAttributeNames, DataOutputStream output)
  {
    this.searchParams = searches;
    this.binaryAttributeNames = binaryAttributeNames;
    this.output = output;
    sizeLimit = RimPublicProperties.getInstance().getMDSConfiguration()
        .getLongProperty("application.handler.dsml.DEFAULT_LIMIT", DEFAULT_LIMIT);
    defaultServers = this.loadDefaultServers();
  }
  
  /**
   * Queries each configured server in order until the servers run out or foundEntries reaches
   * sizeLimit, adding results to the given list and to output. Returns the size-limit flag
   * reported for the last server contacted; failures show through getLastError, not the return
   * value. Each call raises sizeLimit again, so one call per object keeps the cap as described.
   */
  public boolean search(List foundEntries)
  {
    this.foundEntries = foundEntries;
    // A null list counts as empty for the starting count.
    initialEntryCount = (foundEntries == null ? 0 : foundEntries.size());
    // Shift the cap so it counts only new entries: 50 configured plus 10 already held gives 60,
    // leaving room for 50 more.
    sizeLimit += initialEntryCount;
    boolean hitSizeLimitExceeded = false;
    //Send to each dsmlServer
    ListIterator iterator = defaultServers.listIterator();
    // The room check runs only between servers, so one server's reply is never cut off here. With
    // sizeLimit 60 and 60 entries held, 60 - 60 = 0 ends the loop.
    while (iterator.hasNext() && (sizeLimit - (foundEntries == null ? 0 : foundEntries.size())) > 0)
    {
      // Keys are the Integer positions set in loadDefaultServers, boxed from the int literals
      // passed to get.
      Map server = (Map) iterator.next();
      if (DsmlLogger.isLogging())
      {
        DsmlLogger.log(LogHelper.getResource("EV_DSML_SERVER_URL") + (String) server.get(0));
        DsmlLogger.log(LogHelper.getResource("EV_BASE_QUERY") + (String) server.get(3));
        DsmlLogger.log(LogHelper.getResource("EV_ATTRIBUTES") + searchParams[0]);
        DsmlLogger.log(LogHelper.getResource("EV_SCOPE") + searchParams[1]);
        DsmlLogger.log(LogHelper.getResource("EV_SEARCH_FILTER") + searchParams[2]);
        DsmlLogger.log(LogHelper.getResource("EV_EXTENSIONS") + searchParams[3]);
      }
      try
      {
        // Each server overwrites the flag, so the returned value reflects only the last server
        // queried.
        hitSizeLimitExceeded = sendDsml(server);
      }
      catch (Exception e)
      {
        // A failure with one server is logged and the loop moves on to the next; this also catches
        // whatever parseResponse rethrows as an Exception.
        DsmlLogger.logStackTraceOfThrowable(e);
      }
    }
    return hitSizeLimitExceeded;
  }
  
  /**
   * Constructs the SOAP message and sends to a specified server
   */
  public boolean sendDsml(Map server)
  {
    boolean hitSizeLimitExceeded = false;
    // The body embeds this server's base DN and the current sizeLimit, so it is rebuilt for every
    // server.
    String soapBody = this.buildSearchRequest(server);
    String url = (String) server.get(0);
    PostMethod method = new PostMethod(url);
    // DSML over SOAP expects a SOAPAction header naming the batch request; the double quotes are
    // part of the header value.
    method.addRequestHeader("SOAPAction", "\"#batchRequest\"");
    // getBytes uses the platform default charset, and the entity declares text/xml with no charset
    // parameter.
    method.setRequestEntity(new ByteArrayRequestEntity(soapBody.getBytes(), "text/xml"));
    // loadDefaultServers defaults user and password to empty strings, so neither is null for a
    // loaded server.
    PasswordAuthentication authentication = new PasswordAuthentication((String) server.get(1),
        ((String) server.get(2)).toCharArray());
    byte[] data = null;
    // Null means the exchange did not end with 200 or failed with an IOException. In that case
    // nothing is parsed and lastError keeps its earlier value.
    data = this.executeRequest((String) server.get(0), method, authentication);
    if (data != null)
    {
      Header contentTypeHeader = method.getResponseHeader("Content-Type");
      // Only a media type equal to text/xml, ignoring case and surrounding spaces, is parsed;
      // anything else is logged together with the request URL.
      String contentType = ProtocolUtilities.getContentType(contentTypeHeader == null ? null : contentTypeHeader.getValue());
      if (contentType != null && contentType.trim().equalsIgnoreCase("text/xml"))
      {
        hitSizeLimitExceeded = parseResponse(data);
      }
      else
      {
        if (DsmlLogger.isLogging())
        {
          DsmlLogger.log("There was an error searching.");
        }
        try
        {
          if (DsmlLogger.isLogging())
          {
            DsmlLogger.log("URL: " + method.getURI().toString());
          }
        }
        catch (URIException e)
        {
          DsmlLogger.logStackTraceOfThrowable(e);
        }
      }
    }
    // The summary counts everything added since search began, across all servers so far: 10
    // initial entries and 25 now gives 15.
    if (lastError == LDAP_RESULT_SUCCESS)
    {
      int numberOfEntriesFound = foundEntries.size() - initialEntryCount;
      if (numberOfEntriesFound > 0)
      {
        if (DsmlLogger.isLogging())
        {
          DsmlLogger.log(MessageFormat.format(LogHelper.getResource("EV_DSML_ENTRIES_FOUND"),
              new Object[] { new Integer(numberOfEntriesFound) }));
        }
      }
      else
      {
        //No entries found
        if (DsmlLogger.isLogging())
        {
          DsmlLogger.log(LogHelper.getResource("EV_DSML_NO_ENTRIES_FOUND"));
        }
      }
    }
    return hitSizeLimitExceeded;
  }
  
  /**
   * Returns the result code of the last search performed by this search object.
   */
  public int getLastError()
  {
    // Returns the mapped transport code, not the raw LDAP result; when no failure was recorded,
    // the raw 0 maps to -1.
    return mapErrorToCode(lastError);
  }
  
  /**
   * Returns the error description generated by this search object.
   */
  public String getErrorDescription()
  {
    return errorDescription;
  }
  
  /**
   * Parses the DSML response and writes the new attribute values to the output stream.
   * 
   * @return <code>true</code> if the server reported that the size limit was exceeded.
   */
  private boolean parseResponse(byte[] data)
  {
    try
    {
      boolean hitSizeLimitExceeded = false;
      
      // The parser receives this object as well as the raw bytes; the result code, description and
      // entries are read from it below.
      DsmlResponseParser parser = new DsmlResponseParser(this, data);
      //parse result code
      if (parser.getResultCode() != LDAP_RESULT_SUCCESS)
      {
        // Size-limit-exceeded is reported only through the return value. It leaves lastError
        // untouched, and the partial entries are still written.
        if (parser.getResultCode() == LDAP_RESULT_SIZE_LIMIT_EXCEEDED)
        {
          hitSizeLimitExceeded = true;
        }
        else
        {
          lastError = parser.getResultCode();
          errorDescription = parser.getDescription();
          if (DsmlLogger.isLogging())
          {
            DsmlLogger.log(LogService.LEVEL_DEBUG, "Result code: " + lastError + ". Result Description: "
                + errorDescription);
          }
        }
      }
      // Output layout for each written value: true (a record follows), first (a new entry starts),
      // entryDelimiter (a new attribute starts), the attribute name only when entryDelimiter is
      // true, then the value from writeValue. An entry cn=[a,b], mail=[c] writes
      // true,true,true,cn,a then true,false,false,b then true,false,true,mail,c.
      if (parser.hasEntries())
      {
        // Both flags are cleared only after a value is actually written. If the first values are
        // skipped as duplicates, the next written value still carries the entry and attribute
        // headers.
        boolean first = true;
        boolean entryDelimiter = true;
        List entries = parser.getEntries();
        //Each entry maps the attribute name to a List(attribute values)
        Iterator iterator = entries.iterator();
        while (iterator.hasNext())
        {
          Map entry = (Map) iterator.next();
          Set e = entry.entrySet();
          Iterator mapIterator = e.iterator();
          while (mapIterator.hasNext())
          {
            Map.Entry mapEntry = (Map.Entry) mapIterator.next();
            String attributeName = (String) mapEntry.getKey();
            boolean hashValue = false;
            // Hashing needs two tests: the lower-cased name must be in binaryAttributeNames, and
            // the name must contain the literal, case-sensitive text binary. A listed name like
            // foo;binary qualifies; a listed foo does not.
            if (binaryAttributeNames.contains(attributeName.toLowerCase()))
            {
              if (attributeName.contains("binary"))
              {
                hashValue = true;
              }
              else
              {
                hashValue = false;
              }
            }
            if (hashValue)
            {
              // The prefixed name still contains binary, so its values take the Base64 branch
              // below.
              attributeName = "SHA1-" + attributeName;
            }
            //iterate over each value in the list
            List values = (List) mapEntry.getValue();
            for (Iterator valIterator = values.iterator(); valIterator.hasNext();)
            {
              //check for binary values
              Object attributeValue = valIterator.next();
              // Names containing binary carry Base64 text in the DSML reply; it is decoded so that
              // the raw bytes are checked and written.
              if (attributeName.contains("binary"))
              {
                byte[] decodedBytes = Base64.decode(((String) attributeValue).toCharArray());
                // When addUniqueValue returns true the value is not written, and the flags stay
                // set for the next value.
                if (LdapQueryHandler.addUniqueValue(attributeName, decodedBytes, foundEntries, sizeLimit))
                {
                  continue;
                }
                //send it over
                output.writeBoolean(true);
                output.writeBoolean(first); //entry start delimiter
                output.writeBoolean(entryDelimiter); //attribute start delimiter
                if (entryDelimiter)
                {
                  output.writeUTF(attributeName); //attribute name
                }
                // hashValue is passed on with the bytes; it is true only for names that were given
                // the SHA1- prefix.
                LdapQueryHandler.writeValue(decodedBytes, output, hashValue);
                if (DsmlLogger.isLogging())
                {
                  DsmlLogger.log("Attribute Name: " + attributeName);
                  DsmlLogger.log("Attribute Value: array[ " + decodedBytes.length + " ]");
                }
              }
              else
              {
                String ret = (String) attributeValue;
                // Same duplicate check as for binary values, here on the plain string.
                if (LdapQueryHandler.addUniqueValue(attributeName, ret, foundEntries, sizeLimit))
                {
                  continue;
                }
                //send it over
                output.writeBoolean(true);
                output.writeBoolean(first); //entry start delimiter
                output.writeBoolean(entryDelimiter); //attribute start delimiter
                if (entryDelimiter)
                {
                  output.writeUTF(attributeName); //attribute name
                }
                LdapQueryHandler.writeValue(ret, output, hashValue);
                if (DsmlLogger.isLogging())
                {
                  DsmlLogger.log("Attribute Name: " + attributeName);
                  //Don't dump pgpKey attribute value
                  if (attributeName.contains("pgpKey"))
                  {
                    DsmlLogger.log("Attribute Value: array[ " + ret.length() + " ]");
                  }
                  else
                  {
                    DsmlLogger.log("Attribute Value: " + ret);
                  }
                }
              }
              first = false; //next value will be secondary
              entryDelimiter = false;
            }
            // The next attribute of the same entry starts with its name again.
            entryDelimiter = true;
          }
          first = true; //the next value starts a new entry
        }
      }
      return hitSizeLimitExceeded;
    }
    catch (Throwable t)
    {
      // Errors propagate unchecked to the caller
      throw sneakyThrow(t);
    }
  }
  
  /**
   * This will create a DSML 2 search request based on the search string.
   */
  private String buildSearchRequest(Map dsmlServer)
  {
    // Builds the whole SOAP envelope as text: one batchRequest holding a single searchRequest,
    // processed sequentially and stopping on error.
    StringBuilder request = new StringBuilder();
    //<soap-env:Envelope
    request.append("<soap-env:Envelope");
    request.append(" xmlns:soap-env=" + '"' + "http://schemas.xmlsoap.org/soap/envelope/" + '"');
    request.append(" xmlns:xsi=" + '"' + "http://www.w3.org/2001/XMLSchema-instance" + '"');
    request.append(" xmlns:xsd=" + '"' + "http://www.w3.org/2001/XMLSchema" + '"');
    request.append(" xmlns:soapenc=" + '"' + "http://schemas.xmlsoap.org/soap/encoding/" + '"' + '>');
    request.append(" <soap-env:Body>");
    //<batchRequest
    request.append("<batchRequest onError=" + '"' + "exit" + '"');
    request.append(" processing=" + '"' + "sequential" + '"');
    request.append(" xmlns=" + '"' + "urn:oasis:names:tc:DSML:2:0:core\"");
    request.append(" xmlns:xsd=" + '"' + "http://www.w3.org/2001/XMLSchema\"");
    request.append(" xmlns:xsi=" + '"' + "http://www.w3.org/2001/XMLSchema-instance\"");
    request.append(" responseOrder=" + '"' + "sequential" + '"' + '>');
    //<searchRequest
    request.append("<searchRequest dn=" + '"' + (String) dsmlServer.get(3) + '"'); //base query
    // Scope words map to DSML values: sub to wholeSubtree, base to baseObject, one to singleLevel.
    // A non-empty word other than these adds no scope attribute, and a null scope falls back to
    // baseObject.
    if ((searchParams[1] != null) && (searchParams[1] != ""))
    {
      if (searchParams[1].equalsIgnoreCase("sub"))
      {
        request.append(" scope=" + '"' + "wholeSubtree" + '"');
      }
      else if (searchParams[1].equalsIgnoreCase("base"))
      {
        request.append(" scope=" + '"' + "baseObject" + '"');
      }
      else if (searchParams[1].equalsIgnoreCase("one"))
      {
        request.append(" scope=" + '"' + "singleLevel" + '"');
      }
    }
    else
    {
      request.append(" scope=\"" + "baseObject" + '"');
    }
    // Aliases are never dereferenced and the time limit 0 is sent as given. The size limit sent is
    // the shifted value from search, for example 60 with 10 prior entries.
    request.append(" derefAliases=\"" + "neverDerefAliases" + '"');
    request.append(" sizeLimit=\"" + sizeLimit + '"');
    request.append(" timeLimit=\"" + "0" + '"');
    request.append(" typesOnly=\"" + "false" + '"' + '>');
    request.append("<filter>");
    // Without a filter, the request matches every entry through a presence test on objectClass.
    if ((searchParams[2] != null) && (searchParams[2] != ""))
    {
      //append the filter expression
      appendFilter(searchParams[2], request);
    }
    else
    {
      request.append("<present name=" + '"' + "objectClass" + '"' + "/>");
    }
    request.append("</filter>");
    if ((searchParams[0] != null) && (searchParams[0] != ""))
    {
      //Append attributes to search for
      request.append("<attributes>");
      // Attribute names are split on commas only, so spaces around a name are kept; each name is
      // XML-escaped before insertion.
      StringTokenizer attributes = new StringTokenizer(searchParams[0], ",");
      while (attributes.hasMoreTokens())
      {
        request.append("<attribute name=" + '"' + StringEscapeUtils.escapeXml(attributes.nextToken()) + '"' + "/>");
      }
      request.append("</attributes>");
    }
    request.append("</searchRequest>");
    request.append("</batchRequest>");
    request.append("</soap-env:Body>");
    request.append("</soap-env:Envelope>");
    
    if (DsmlLogger.isLogging())
    {
      //Dump DSML
      DsmlLogger.log("DSML request: " + request);
    }
    return request.toString();
  }
  
  /**
   * Parses the search string and append the LDAP filter to the buffer.
   * <p> It creates a tree with AND, OR, and NOT above a filter item.
   * 
   * @param filter
   *          LDAP filter search expression.
   * @param request
   *          StringBuilder to append the filter to.
   */
  private void appendFilter(String filter, StringBuilder request)
  {
    // Drops the first and last characters, which must be the outer parentheses: (&(cn=a*)(sn=b))
    // becomes &(cn=a*)(sn=b). The filter must be at least two characters long for substring to
    // succeed.
    parseFilterExpression(filter.substring(1, filter.length() - 1), request);
  }
  
  /**
   * Process the LDAP filter item specified in the string expression Appends the corresponding DSML filter item to the
   * buffer.
   */
  private String parseFilterExpression(String filterExpr, StringBuilder request)
  {
    // Recursive descent that appends DSML for the leading item and returns the text it did not
    // consume. Each closing parenthesis ends one group and hands the rest back to the enclosing
    // call.
    if ((filterExpr == null) || (filterExpr.length() == 0))
    {
      return filterExpr;
    }
    // An opening parenthesis starts a nested item; the remainder from the nested call becomes this
    // call's result.
    if ((filterExpr.length() != 0) && (filterExpr.charAt(0) == '('))
    {
      filterExpr = parseFilterExpression(filterExpr.substring(1), request);
    }
    else if ((filterExpr.length() != 0) && (filterExpr.charAt(0) == ')'))
    {
      // A closing parenthesis ends the current group; the text after it goes back to the enclosing
      // operator, which continues with its next sibling.
      return filterExpr.substring(1, filterExpr.length());
    }
    else if ((filterExpr.length() != 0) && (filterExpr.charAt(0) == '&'))
    {
      filterExpr = parseAndFilter(filterExpr.substring(1, filterExpr.length()), request);
    }
    else if ((filterExpr.length() != 0) && (filterExpr.charAt(0) == '|'))
    {
      filterExpr = parseOrFilter(filterExpr.substring(1, filterExpr.length()), request);
    }
    else if ((filterExpr.length() != 0) && (filterExpr.charAt(0) == '!'))
    {
      filterExpr = parseNotFilter(filterExpr.substring(1, filterExpr.length()), request);
    }
    else
    {
      // A plain item runs up to its first ')'; the text before the first '=' is the attribute
      // name. Text with no '=' appends nothing and is returned unchanged.
      int equalSign = filterExpr.indexOf('=');
      if (equalSign > -1)
      {
        String attributeName = filterExpr.substring(0, equalSign);
        appendFilterItem(attributeName, filterExpr, request);
        // Skip past this item's ')' and, if a sibling '(' follows, parse it now. Siblings inside
        // one group are chained by recursion: cn=a)(sn=b) handles cn, then sn.
        filterExpr = filterExpr.substring(filterExpr.indexOf(')') + 1);
        if ((filterExpr.length() != 0) && (filterExpr.charAt(0) == '('))
        {
          filterExpr = parseFilterExpression(filterExpr.substring(1), request);
        }
      }
    }
    return filterExpr;
  }
  
  /**
   * Process the LDAP AND filter item specified in the string expression Appends the corresponding DSML and filter item
   * to the buffer.
   */
  private String parseAndFilter(String filterExpr, StringBuilder request)
  {
    // Receives the text after '&', starting at its '(' (which substring(1) skips). For
    // |(&(a=1)(b=2))(c=3), the and-call consumes a=1 and b=2 and gets )(c=3) back.
    request.append("<and>");
    String filterExpr1 = parseFilterExpression(filterExpr.substring(1, filterExpr.length()), request);
    request.append("</and>");
    // A leading ')' closes this and-group, and anything after it belongs to the enclosing group.
    // In the example, c=3 is appended after </and> but still inside <or>, giving <or><and>a
    // b</and>c</or>.
    if ((filterExpr1.length() != 0) && (filterExpr1.charAt(0) == ')'))
    {
      filterExpr1 = parseFilterExpression(filterExpr1.substring(1), request);
    }
    return filterExpr1;
  }
  
  /**
   * Process the LDAP OR filter item specified in the string expression Appends the corresponding DSML OR filter item to
   * the buffer.
   */
  private String parseOrFilter(String filterExpr, StringBuilder request)
  {
    // Same pattern as parseAndFilter with an or element: the child list starts after the '(' that
    // follows '|'.
    request.append("<or>");
    String filterExpr1 = parseFilterExpression(filterExpr.substring(1, filterExpr.length()), request);
    request.append("</or>");
    // A leftover ')' closes the or-group, and parsing continues with the enclosing group's next
    // sibling.
    if ((filterExpr1.length() != 0) && (filterExpr1.charAt(0) == ')'))
    {
      filterExpr1 = parseFilterExpression(filterExpr1.substring(1), request);
    }
    return filterExpr1;
  }
  
  /**
   * Process the LDAP NOT filter item specified in the string expression Appends the corresponding DSML NOT filter item
   * to the buffer.
   */
  private String parseNotFilter(String filterExpr, StringBuilder request)
  {
    // Same pattern for '!': the child after its '(' is wrapped in a not element.
    request.append("<not>");
    String filterExpr1 = parseFilterExpression(filterExpr.substring(1, filterExpr.length()), request);
    request.append("</not>");
    // A leftover ')' closes the not-group; what follows belongs to the enclosing group.
    if ((filterExpr1.length() != 0) && (filterExpr1.charAt(0) == ')'))
    {
      filterExpr1 = parseFilterExpression(filterExpr1.substring(1), request);
    }
    return filterExpr1;
  }
  
  /**
   * Process the LDAP filter item specified in the string expression Determines if the substring search or equality
   * match.
   */
  private void appendFilterItem(String attributeName, String filterExpr, StringBuilder request)
  {
    // The value runs from just after name= up to the first ')' or to the end: for name cn in
    // cn=smi*)(sn=b), the value is smi*.
    int end = filterExpr.indexOf(')');
    String attributeValue = filterExpr.substring(attributeName.length() + 1, (end == -1) ? filterExpr.length() : end);
    int len = attributeValue.length();
    // Only the name is escaped here; each branch escapes the value through escapeFilterValue.
    attributeName = StringEscapeUtils.escapeXml(attributeName);
    // A value of * or ** alone becomes a presence test.
    if (((len == 1) && (attributeValue.charAt(0) == '*'))
        || ((len == 2) && (attributeValue.charAt(0) == '*') && (attributeValue.charAt(1) == '*')))
    {
      request.append("<present name=" + '"' + attributeName + '"' + " />");
    }
    //search for up to last two * (this would be dn would end with two *)
    else if ((len > 1) && (attributeValue.charAt(0) != '*') && (attributeValue.charAt(len - 2) != '*')
             && (attributeValue.charAt(len - 1) == '*'))
    {
      // A single trailing star and no leading star: smi* becomes initial smi, and a* becomes
      // initial a.
      request.append("<substrings name=" + '"' + attributeName + '"' + '>');
      request.append("<initial>" + escapeFilterValue(attributeValue.substring(0, len - 1)) + "</initial>");
      request.append("</substrings>");
    }
    else if ((len > 1) && (attributeValue.charAt(0) != '*') && (attributeValue.charAt(len - 2) == '*')
             && (attributeValue.charAt(len - 1) == '*'))
    {
      // Two trailing stars and no leading star: smi** becomes initial smi.
      request.append("<substrings name=" + '"' + attributeName + '"' + '>');
      request.append("<initial>" + escapeFilterValue(attributeValue.substring(0, len - 2)) + "</initial>");
      request.append("</substrings>");
    }
    else if ((len > 1) && (attributeValue.charAt(0) == '*') && (attributeValue.charAt(len - 2) != '*')
             && (attributeValue.charAt(len - 1) != '*'))
    {
      // A leading star only: *son becomes final son.
      request.append("<substrings name=" + '"' + attributeName + '"' + '>');
      request.append("<final>" + escapeFilterValue(attributeValue.substring(1, len)) + "</final>");
      request.append("</substrings>");
    }
    else if ((len > 1) && (attributeValue.charAt(0) == '*') && (attributeValue.charAt(len - 2) != '*')
             && (attributeValue.charAt(len - 1) == '*'))
    {
      // A star at each end: *mit* becomes any mit.
      request.append("<substrings name=" + '"' + attributeName + '"' + '>');
      request.append("<any>" + escapeFilterValue(attributeValue.substring(1, len - 1)) + "</any>");
      request.append("</substrings>");
    }
    else if ((len > 1) && (attributeValue.charAt(0) == '*') && (attributeValue.charAt(len - 2) == '*')
             && (attributeValue.charAt(len - 1) == '*'))
    {
      // A leading star and two trailing stars: *mit** becomes any mit.
      request.append("<substrings name=" + '"' + attributeName + '"' + '>');
      request.append("<any>" + escapeFilterValue(attributeValue.substring(1, len - 2)) + "</any>");
      request.append("</substrings>");
    }
    else
    {
      //equality match
      request.append("<equalityMatch name=" + '"' + attributeName + '"' + '>');
      // Everything else is an equality match. A star in the middle, as in a*b, is sent as a
      // literal character of the value.
      request.append("<value>" + escapeFilterValue(attributeValue) + "</value>");
      request.append("</equalityMatch>");
    }
  }
  
  /**
   * Convert the filter value with escaped special characters.
   */
  private String escapeFilterValue(String value)
  {
    // Null and empty values are returned unchanged.
    if ((value != null) && (value.length() > 0))
    {
      // XML escaping runs first and leaves backslashes alone, so the lower-case LDAP hex escapes
      // below are still found and become XML numeric character references: a\2ab becomes a&#42;b.
      // Upper-case forms such as \2A are not matched.
      value = StringEscapeUtils.escapeXml(value);
      value = value.replace("\\28", "&#40;");
      value = value.replace("\\29", "&#41;");
      value = value.replace("\\2a", "&#42;");
      value = value.replace("\\3f", "&#63;");
      value = value.replace("\\5c", "&#92;");
    }
    return value;
  }
  
  /**
   * Loads server config.
   */
  public List loadDefaultServers()
  {
    // Builds a fresh list on each call. The constructor stores the result in defaultServers, and
    // later calls do not change that field.
    List dsmlServers = new ArrayList();
    // Null means there is no DSML configuration: the list stays empty, and a search then contacts
    // no server.
    List serverConfigs = RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ProtocolType.DSML);
    if (serverConfigs != null)
    {
      // Process each server
      ListIterator iterator = serverConfigs.listIterator();
      while (iterator.hasNext())
      {
        AdminConfigEntry entry = (AdminConfigEntry) iterator.next();
        Map server = new HashMap();
        // The URL is stored under key 0 only when it is non-empty, so a server without one yields
        // null there; the other keys fall back to empty strings.
        String temp = entry.getPropertyValue("application.handler.dsml.DEFAULT_SERVER");
        if ((temp != null) && (temp.length() > 0))
        {
          server.put(0, temp);
        }
        temp = entry.getPropertyValue("application.handler.dsml.BASE_QUERY");
        if ((temp != null) && (temp.length() > 0))
        {
          server.put(3, temp);
        }
        else
        {
          server.put(3, "");
        }
        temp = entry.getPropertyValue("application.handler.dsml.DEFAULT_AUTH_USERNAME");
        if ((temp != null) && (temp.length() > 0))
        {
          server.put(1, temp);
        }
        else
        {
          server.put(1, "");
        }
        temp = entry.getPropertyValue("application.handler.dsml.DEFAULT_AUTH_PASSWORD");
        if ((temp != null) && (temp.length() > 0))
        {
          server.put(2, temp);
        }
        else
        {
          server.put(2, "");
        }
        // dsmlServers has a list of maps of server configuration.
        dsmlServers.add(server);
      }
    }
    if (DsmlLogger.isLogging())
    {
      DsmlLogger.log(LogHelper.getResource("EV_DSML_NUMBER_OF_DEFAULT_SERVERS") + dsmlServers.size());
    }
    return dsmlServers;
  }
  
  /**
   * Used to see if the configuration has a default server enabled.
   */
  public boolean hasDefaultServer()
  {
    // Checks only the first configured server: true when its map exists and has a non-empty URL,
    // false for an empty or missing list.
    if ((defaultServers != null) && (defaultServers.size() != 0))
    {
      Map dsmlServer = (Map) defaultServers.get(0);
      if (dsmlServer == null)
      {
        return false;
      }
      String defaultUrl = (String) dsmlServer.get(0);
      if ((defaultUrl == null) || (defaultUrl.length() == 0))
      {
        return false;
      }
    }
    else
    {
      return false;
    }
    return true;
  }
  
  /**
   * Executes the HTTP method against the server designated by its URI and handles the authentication status codes
   * returned by the server or the proxy.
   * 
   * @param httpurl
   *          HTTP URL to be accessed, used for the proxy lookup.
   * 
   * @param httpMethod
   *          The preselected HTTP Method and this object will contain a valid URI.
   * 
   * @param authorizationInfo
   *          Credentials used when the server requires authentication.
   * 
   * @return array of bytes from the HTTP return stream, or <code>null</code> on failure.
   */
  private byte[] executeRequest(String httpurl, HttpMethod httpMethod, PasswordAuthentication authorizationInfo)
  {
    // Returns null for a null method, for any final status other than 200 after the authentication
    // retries, and for a malformed challenge or an IOException.
    if (httpMethod == null)
    {
      return null;
    }
    byte[] returnBody = null;
    int status = -1;
    // The host configuration, state and parameters of this client object are changed below, so the
    // settings made here live on the client itself.
    EnhancedHttpClient h = IPLayerRegistry.getHttpClient(true);
    HostConfiguration hostConfiguration = null;
    HttpState httpInitialState = null;
    HttpClientParams params = null;
    Object schemePriorityParam = null;
    Protocol protocol = null;
    try
    {
      URI uri = httpMethod.getURI();
      String scheme = uri.getScheme();
      // A URL without a scheme cannot select an HttpClient Protocol; the IOException is caught
      // below and yields null.
      if (scheme == null)
      {
        throw new IOException("Missing scheme in the URL.");
      }
      protocol = Protocol.getProtocol(scheme);
      AuthScope scope = new AuthScope(uri.getHost(), uri.getPort());
      // Points the client's own host configuration at the target host, port and protocol. The same
      // object is then passed on and may also receive a proxy.
      h.getHostConfiguration().setHost(scope.getHost(), uri.getPort(), protocol);
      hostConfiguration = h.getHostConfiguration();
      httpInitialState = h.getState();
      // Clear the authentication scheme priority for this request; it is
      // restored afterwards.
      synchronized (h)
      {
        // The priority is saved and cleared while holding the client's lock, and the finally block
        // restores it under the same lock. Clearing it leaves the challenge handling to handle401
        // and handle407.
        params = h.getParams();
        if (params != null)
        {
          schemePriorityParam = params.getParameter("http.auth.scheme-priority");
          // All authentication handling will be done internally.
          params.setParameter("http.auth.scheme-priority", null);
        }
      }
      // No PAC URL is passed, so executeWithProxy always takes the proxy profile configured for
      // the URL.
      status = executeWithProxy(httpurl, null, hostConfiguration, h, httpMethod, httpInitialState,
          authorizationInfo);
      switch (status)
      {
        case HttpStatus.SC_OK:
          // executeWithProxy or a retry handler has already read the body, so this returns the
          // buffered bytes even though the connection was released.
          returnBody = httpMethod.getResponseBody();
          break;
        default:
          if (DsmlLogger.isLogging())
          {
            DsmlLogger.log("Retry authentication status");
          }
          break;
      }
    }
    catch (MalformedChallengeException e)
    {
      DsmlLogger.logStackTraceOfThrowable(e);
      return null;
    }
    catch (IOException e)
    {
      DsmlLogger.logStackTraceOfThrowable(e);
      return null;
    }
    finally
    {
      // Restore previous authentication scheme priority, if it was set.
      if ((params != null) && (schemePriorityParam != null))
      {
        // Only a non-null earlier value is written back; if there was none, the parameter stays
        // null.
        synchronized (h)
        {
          params.setParameter("http.auth.scheme-priority", schemePriorityParam);
          h.setParams(params);
        }
      }
      // Runs on every exit, including the returns inside the catch blocks, even though the helpers
      // release the connection as well.
      httpMethod.releaseConnection();
    }
    return returnBody;
  }
  
  /**
   * Executes the method through a proxy, if one is found. The proxy is taken from the PAC file when a PAC URL is given,
   * otherwise from the proxy configuration for the URL.
   * 
   * @param httpurl
   *          URL to be accessed.
   * @param pacurl
   *          URL of the PAC file, or <code>null</code>.
   * @param hostConfiguration
   *          HttpHost configuration.
   * @param h
   *          HttpClient used to send the request.
   * @param httpMethod
   *          HttpClient method.
   * @param httpInitialState
   *          HttpState to be used with the executed method.
   * @param authorizationInfo
   *          Credentials used when the server requires authentication.
   * @return the final HTTP status code, or 0 if the method could not be executed.
   **/
  private int executeWithProxy(String httpurl, String pacurl, HostConfiguration hostConfiguration,
      EnhancedHttpClient h, HttpMethod httpMethod, HttpState httpInitialState, PasswordAuthentication authorizationInfo)
  {
    // Stays 0 if the client or method is null, or if executeMethod throws before producing a
    // status.
    int status = 0;
    boolean executed = false; // The method was executed
    if ((h == null) || (httpMethod == null))
    {
      return status;
    }
    try
    {
      PacProxySelector psel;
      if (pacurl != null)
      {
        // With a PAC URL, the first proxy the selector lists for the target is used; a proxy whose
        // address is not an InetSocketAddress is ignored.
        psel = new PacProxySelector(pacurl, 0);
        try
        {
          Proxy proxy = psel.select(new java.net.URI(httpurl)).get(0);
          if (proxy.equals(Proxy.NO_PROXY))
          {
            // No proxy
          }
          else
          {
            // Found proxy in PAC file.
            SocketAddress sa = proxy.address();
            if (sa instanceof InetSocketAddress)
            {
              InetSocketAddress inetsa = (InetSocketAddress) sa;
              hostConfiguration.setProxy(inetsa.getHostName(), inetsa.getPort());
            }
          }
        }
        catch (URISyntaxException e)
        {
          DsmlLogger.logStackTraceOfThrowable(e);
        }
      }
      else if (httpurl != null)
      {
        try
        {
          // Without a PAC URL, the proxy profile is looked up for the target URL; a null profile
          // means a direct connection.
          AuthenticatedProxy proxyProfile = ProxyUtils.findAuthenticatedProxy(httpurl);
          if (proxyProfile != null)
          {
            if (proxyProfile.isActive())
            {
              if (DsmlLogger.isLogging())
              {
                DsmlLogger.log(String.format("Selected proxy %s", proxyProfile.toString())); //$NON-NLS-1$
              }
              // Found proxy
              String user = proxyProfile.getUsername();
              String password = proxyProfile.getPassword();
              // Credentials are stored only when both user and password are present; otherwise an
              // earlier value in proxyCredentials remains.
              if ((user != null) && (password != null))
              {
                proxyCredentials = new PasswordAuthentication(user, password.toCharArray());
              }
              if (proxyProfile.equals(Proxy.NO_PROXY))
              {
                // No proxy
              }
              else
              {
                SocketAddress sa = proxyProfile.address();
                if (sa instanceof InetSocketAddress)
                {
                  InetSocketAddress inetsa = (InetSocketAddress) sa;
                  hostConfiguration.setProxy(inetsa.getHostName(), inetsa.getPort());
                }
              }
            }
            else
            {
              // Proxy detection failed
              if (!RimPublicProperties.getInstance()
                  .getBooleanProperty("application.handler.http.proxyUseDirectIfFailed", true))
              {
                // With proxyUseDirectIfFailed set to false, an inactive profile ends the attempt
                // with 407 and sends nothing. The default, true, falls through to a direct
                // connection. The finally block still releases the method.
                return HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED;
              }
            }
          }
        }
        catch (MalformedURLException e)
        {
          DsmlLogger.logStackTraceOfThrowable(e);
        }
      }
      // The request goes out with the client's state object, which is also where the handlers
      // later place credentials.
      status = h.executeMethod(hostConfiguration, httpMethod, httpInitialState);
      executed = true;
      if (status == HttpStatus.SC_OK)
      {
        // Read response now to avoid data transfer after the
        // connection is released.
        // Clear any former credentials if any.
        httpMethod.getResponseBodyAsString();
        httpInitialState.clearCredentials();
      }
    }
    catch (HttpException e)
    {
      DsmlLogger.logStackTraceOfThrowable(e);
    }
    catch (IOException e)
    {
      DsmlLogger.logStackTraceOfThrowable(e);
    }
    catch (TransportException t)
    {
      DsmlLogger.logStackTraceOfThrowable(t);
    }
    finally
    {
      if (httpMethod != null)
      {
        httpMethod.releaseConnection();
      }
    }
    // Only a completed exchange is dispatched: 401 goes to handle401, 407 to handle407, and the
    // handler's status replaces this one. Other codes are returned as received.
    if (executed)
    {
      switch (status)
      {
        // Authentication
        case HttpStatus.SC_OK:
          break;
        case HttpStatus.SC_UNAUTHORIZED:
          status = handle401(h, hostConfiguration, httpMethod, httpInitialState, authorizationInfo);
          break;
        case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
          status = handle407(h, hostConfiguration, httpMethod, httpInitialState, authorizationInfo);
          break;
        default:
          if (DsmlLogger.isLogging())
          {
            DsmlLogger.log("executeMethod returned " + status + " return status.");
          }
          break;
      }
    }
    return status;
  }
  
  /**
   * Handles "401 Unauthorized" response.
   * 
   * @param h
   *          HttpClient to be used to send retries.
   * @param hostConfiguration
   *          HttpHost configuration
   * @param httpMethod
   *          HttpMethod which was executed.
   * @param httpInitialState
   *          HttpState to be used with executed method.
   * @param authorizationInfo
   *          Authentication information exposed to the application.
   * 
   * @return the HTTP status code of the retried request.
   */
  private int handle401(EnhancedHttpClient h, HostConfiguration hostConfiguration, HttpMethod httpMethod,
      HttpState httpInitialState, PasswordAuthentication authorizationInfo)
  {
    String password = null;
    String username = null;
    // The scheme chosen from the server's challenge on the first attempt; the retry authenticates
    // with that same scheme.
    AuthScheme doAuthScheme = httpMethod.getHostAuthState().getAuthScheme();
    URI uri;
    // Starts as 401 so that missing credentials return the original status unchanged.
    int status = HttpStatus.SC_UNAUTHORIZED;
    try
    {
      String domain = null;
      // Credentials from the caller take precedence. Otherwise the HTTP handler's configured user
      // name and password for this URL are read, and 401 is returned if either is unset.
      if (authorizationInfo != null)
      {
        username = authorizationInfo.getUserName();
        password = String.valueOf(authorizationInfo.getPassword());
      }
      else
      {
        // Construct URL.
        uri = httpMethod.getURI();
        // The configuration lookup key is built from scheme, host, port and path only, so a query
        // string does not affect which settings apply.
        URL url = new URL(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath());
        PropertyReader reader = RimPublicProperties.getInstance().getMDSConfiguration()
            .getConfig(ProtocolType.HTTP, url.toString()).getMDSPropertyConverter();
        username = reader.getProperty("application.handler.http.username", null);
        if (username == null)
        {
          // Username is not set.
          return status;
        }
        password = reader.getProperty("application.handler.http.password", null);
        if (password == null)
        {
          // Password is not set.
          return status;
        }
      }
      // Split the account into user and domain: bob@corp gives bob and corp, corp\bob gives corp
      // and bob, \bob gives an empty domain and bob, and a plain bob or bob@ gives an empty
      // domain.
      if (username.indexOf('@') != -1)
      {
        // The username appears to be in the user@domain format.
        StringTokenizer st = new StringTokenizer(username, "@"); //$NON-NLS-1$
        username = st.nextToken();
        domain = ""; //$NON-NLS-1$
        if (st.hasMoreTokens())
        {
          // Take the domain.
          domain = st.nextToken();
        }
      }
      else if (username.indexOf('\\') != -1)
      {
        // The username appears to be in the domain\\user format.
        StringTokenizer st = new StringTokenizer(username, "\\"); //$NON-NLS-1$
        if (username.startsWith("\\"))
        {
          // Domain is empty
          domain = "";
          // Override the username.
          username = st.nextToken();
        }
        else
        {
          domain = st.nextToken();
          if (st.hasMoreTokens())
          {
            // Override the username.
            username = st.nextToken();
          }
        }
      }
      else
      {
        domain = ""; //$NON-NLS-1$
      }
      if (username == null)
      {
        return status;
      }
      // The Subject collects what authenticate produces for the challenged scheme, and
      // createCredentials turns it into HttpClient credentials for this host and domain.
      Subject subject = new Subject();
      // Obtain the subject credentials for the challenged authentication scheme
      EnhancedHttpClient.authenticate(subject, doAuthScheme, username, password, domain);
      Credentials credentials = EnhancedHttpClient.createCredentials(doAuthScheme, subject,
          httpMethod.getURI().getHost(), domain);
      // Credentials are scoped to the host, port, realm and scheme of the challenge, so HttpClient
      // offers them only for a matching challenge.
      uri = httpMethod.getURI();
      // Retry with the credentials, use the predefined authentication scheme
      httpInitialState.setCredentials(new AuthScope(uri.getHost(), uri.getPort(), httpMethod.getHostAuthState()
          .getRealm(), doAuthScheme.getSchemeName()), credentials);
      // One retry only: a second 401, or any other status, is returned to the caller as is.
      status = h.executeMethod(hostConfiguration, httpMethod, httpInitialState);
      // Consume response body.
      httpMethod.getResponseBodyAsString();
      switch (status)
      {
        case HttpStatus.SC_OK:
          // Authentication was successful, clear former credentials
          httpInitialState.clearCredentials();
          break;
        default:
          if (DsmlLogger.isLogging())
          {
            DsmlLogger.log("handle401 returned " + status + " status.");
          }
          break;
      }
    }
    catch (IOException e)
    {
      // After an IOException or LoginException the result is still 401, or the retry's status if
      // the retry had already returned.
      DsmlLogger.logStackTraceOfThrowable(e);
    }
    catch (LoginException e)
    {
      DsmlLogger.logStackTraceOfThrowable(e);
    }
    finally
    {
      httpMethod.releaseConnection();
    }
    return status;
  }
  
  /**
   * Handles "407 Proxy Authentication Required" response.
   * 
   * @param h
   *          HttpClient to be used to send retries.
   * @param hostConfiguration
   *          HttpHost configuration
   * @param httpMethod
   *          HttpMethod which was executed.
   * @param httpInitialState
   *          HttpState to be used with executed method.
   * @param authorizationInfo
   *          Authentication information exposed to the application.
   * @return the HTTP status code of the retried request.
   */
  private int handle407(EnhancedHttpClient h, HostConfiguration hostConfiguration, HttpMethod httpMethod,
      HttpState httpInitialState, PasswordAuthentication authorizationInfo)
  {
    AuthScheme doAuthScheme;
    // Without proxy credentials from the profile lookup there is nothing to retry with, so the 407
    // is returned.
    if (proxyCredentials == null)
    {
      return HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED;
    }
    doAuthScheme = httpMethod.getProxyAuthState().getAuthScheme();
    String username = proxyCredentials.getUserName();
    String password = String.valueOf(proxyCredentials.getPassword());
    String domain = null;
    // Same user and domain split as in handle401.
    if (username.indexOf('@') != -1)
    {
      // The username appears to be in the user@domain format
      StringTokenizer st = new StringTokenizer(username, "@");
      username = st.nextToken();
      domain = "";
      if (st.hasMoreTokens())
      {
        // Take the domain
        domain = st.nextToken();
      }
    }
    else if (username.indexOf('\\') != -1)
    {
      // The username appears to be in the domain\\user format
      StringTokenizer st = new StringTokenizer(username, "\\");
      if (username.startsWith("\\"))
      {
        // Domain is empty
        domain = "";
        // Override the username
        username = st.nextToken();
      }
      else
      {
        domain = st.nextToken();
        if (st.hasMoreTokens())
        {
          // Override the username
          username = st.nextToken();
        }
      }
    }
    else
    {
      domain = "";
    }
    // Stays 0 if authentication or the retry throws.
    int status = 0; // No status code.
    try
    {
      Subject subject = new Subject();
      // Use authenticate() helper method to obtain subject credentials
      EnhancedHttpClient.authenticate(subject, doAuthScheme, username, password, domain);
      // Credentials are built for the proxy host and are scoped below to the proxy host, port,
      // realm and scheme.
      Credentials credentials = EnhancedHttpClient.createCredentials(doAuthScheme, subject,
          hostConfiguration.getProxyHost(), domain);
      // Retry with the credentials.
      httpInitialState.setProxyCredentials(
          new AuthScope(hostConfiguration.getProxyHost(), hostConfiguration.getProxyPort(), httpMethod
              .getProxyAuthState().getRealm(), doAuthScheme.getSchemeName()), credentials);
      // If the proxy now accepts but the server answers 401, that challenge is handled next with
      // the caller's credentials.
      status = h.executeMethod(hostConfiguration, httpMethod, httpInitialState);
      // Analyze the status again.
      // Consume response body.
      httpMethod.getResponseBodyAsString();
      switch (status)
      {
        // Authentication
        case HttpStatus.SC_OK:
          // Authentication was successful, clear proxy credentials
          httpInitialState.clearProxyCredentials();
          break;
        case HttpStatus.SC_UNAUTHORIZED:
          status = handle401(h, hostConfiguration, httpMethod, httpInitialState, authorizationInfo);
          break;
        default:
          if (DsmlLogger.isLogging())
          {
            DsmlLogger.log("handle407 returned " + status + " status.");
          }
          break;
      }
    }
    catch (IOException e)
    {
      DsmlLogger.logStackTraceOfThrowable(e);
    }
    catch (LoginException e)
    {
      DsmlLogger.logStackTraceOfThrowable(e);
    }
    finally
    {
      httpMethod.releaseConnection();
    }
    return status;
  }
  
  /**
   * Maps an LDAP result code to a transport error code.
   */
  private static int mapErrorToCode(int dsmlError)
  {
    // Success maps to -1. The grouped limit, authentication and availability codes map to the
    // values shown, and every other code, including protocol and naming errors, maps to 0.
    switch (dsmlError)
    {
      case LDAP_RESULT_SUCCESS:
        return -1;
      case LDAP_RESULT_TIME_LIMIT_EXCEEDED:
      case LDAP_RESULT_SIZE_LIMIT_EXCEEDED:
      case LDAP_RESULT_ADMIN_LIMIT_EXCEEDED:
        return 115;
      case LDAP_RESULT_AUTH_METHOD_NOT_SUPPORTED:
        return 130;
      case LDAP_RESULT_STRONG_AUTH_REQUIRED:
      case LDAP_RESULT_INVALID_CREDENTIALS:
      case LDAP_RESULT_INSUFFICIENT_ACCESS_RIGHTS:
        return 133;
      case LDAP_RESULT_UNAVAILABLE:
        return 127;
    }
    return 0;
  }
  
  /**
   * Throws the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // T is inferred as an unchecked type at the call site and the cast is erased at runtime, so
    // the original throwable, checked or not, is thrown unchanged. The declared return type only
    // lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
