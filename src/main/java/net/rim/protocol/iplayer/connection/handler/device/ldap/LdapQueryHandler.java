/*
 * Runs a directory lookup described by an LDAP-style URL and streams the matching attribute values
 * to an already open client stream in a fixed binary frame. runQuery drives everything:
 * parseQueryUrl splits the URL into a key map, the trailing "?" sections become attributes, scope
 * and filter, and either the single named host or every configured default server is searched by
 * searchDirectory, optionally followed by a DsmlSearch. Every search shares one certsFound list,
 * so addUniqueValue can drop repeated certificates or PGP keys and apply one combined limit across
 * all servers. writeAttributes and writeValue fix the per-value byte layout, and mapErrorCode
 * turns JNDI failures into the numeric codes sent back.
 */
package net.rim.protocol.iplayer.connection.handler.device.ldap;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InsufficientResourcesException;
import javax.naming.InterruptedNamingException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.LinkException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.NoInitialContextException;
import javax.naming.NoPermissionException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.dsml.DsmlSearch;
import net.rim.protocol.iplayer.connection.handler.device.ldap.logging.LdapLogger;
import net.rim.shared.service.admin.AdminConfigEntry;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.shared.service.log.LogService;

/**
 * This class contains the means by which the application connects to the LDAP data source
 * and performs the requested query.
 */
public class LdapQueryHandler
{

  /*==============================================================================
   * CONSTANTS
   *============================================================================*/

  /**
   * Error value indicating no error and no result
   */
  public static final int ERR_NO_RESULT = -1;

  /**
   * Error value indicating no error and that the query returned a result
   */
  public static final int ERR_NONE    = 0;

  /********************* LDAP Error Codes ***********************/
  
  /**
   * Error indicating a bad query
   */
  public static final int ERR_BAD_QUERY = 1;

  /* Errors for LDAP naming exceptions.
   */
  public static final int ERR_ATTRIBUTE_IN_USE         = 101;
  public static final int ERR_ATTRIBUTE_MODIFICATION   = 102;
  public static final int ERR_CANNOT_PROCEED           = 103;
  public static final int ERR_COMMUNICATION            = 104;
  public static final int ERR_CONFIGURATION            = 105;
  public static final int ERR_CONTEXT_NOT_EMPTY        = 106;
  public static final int ERR_INSUFFICIENT_RESOURCES   = 107;
  public static final int ERR_INTERRUPTED              = 108;
  public static final int ERR_INVALID_ATTRIBUTE_ID     = 109;
  public static final int ERR_INVALID_ATTRIBUTES       = 110;
  public static final int ERR_INVALID_ATTRIBUTE_VALUE  = 111;
  public static final int ERR_INVALID_NAME             = 112;
  public static final int ERR_INVALID_SEARCH_CONTROLS  = 113;
  public static final int ERR_INVALID_SEARCH_FILTER    = 114;
  public static final int ERR_LIMIT_EXCEEDED           = 115;
  public static final int ERR_LINK                     = 116;
  public static final int ERR_NAME_ALREADY_BOUND       = 117;
  public static final int ERR_NAME_NOT_FOUND           = 118;
  public static final int ERR_SECURITY                 = 119;
  public static final int ERR_NO_INITIAL_CONTEXT       = 120;
  public static final int ERR_NO_SUCH_ATTRIBUTE        = 121;
  public static final int ERR_NOT_CONTEXT              = 122;
  public static final int ERR_OPERATION_NOT_SUPPORTED  = 123;
  public static final int ERR_PARTIAL_RESULT           = 124;
  public static final int ERR_REFERRAL                 = 125;
  public static final int ERR_SCHEMA_VIOLATION         = 126;
  public static final int ERR_SERVICE_UNAVAILABLE      = 127;
  /**
   * Sent by the IOException handler in runQuery, which follows this code with two UTF strings
   * rather than one.
   */
  public static final int ERR_INTERNAL                 = 128;

  /**
   * Codes 129 to 131 come from security exceptions in mapErrorCode; on the DSML path, 129 and 131
   * are replaced by ERR_AUTH_REQUIRED.
   */
  public static final int ERR_AUTHENTICATION         = 129;
  public static final int ERR_AUTH_NOT_SUPPORTED     = 130;
  public static final int ERR_NO_PERMISSION          = 131;

  /**
   * 132 is sent when no host can be queried; 133 is returned only for DSML-path authentication or
   * permission failures; 134 is used when a CommunicationException has an SSLException as its root
   * cause.
   */
  public static final int ERR_NEEDED_DEFAULT_VARIABLES = 132;
  public static final int ERR_AUTH_REQUIRED          = 133;
  public static final int ERR_SSL_COMMUNICATION      = 134;

  /*==============================================================================
   * Key definitions for the query Map
   *============================================================================*/

  /**
   * Key for the host in the query Map
   */
  public static final int KEY_HOST = 0;

  /**
   * Key for the query in the query Map
   */
  public static final int KEY_QUERY = 1;

  /**
   * Key for the filter in the query Map
   */
  public static final int KEY_FILTER = 2;

  /**
   * Key for the scheme in the query Map
   */
  public static final int KEY_SCHEME = 3;

  /**
   * Key for the username in the query Map
   */
  public static final int KEY_USERNAME = 4;

  /**
   * Key for the password in the query Map
   */
  public static final int KEY_PASSWORD = 5;

  /*==============================================================================
   * State values
   *============================================================================*/

  public static final int STATE_NONE = 0;

  public static final int STATE_READY = 1;

  public static final int STATE_RUNNING = 2;

  public static final int STATE_DONE = 3;

  public static final int STATE_FAILED = 4;

  /**
   * Default maximum number of entries to return.
   */
  private static final long DEFAULT_LIMIT = 50;

  /**
   * Default setting on whether or not to compress data over the data connection.
   */
  private static final boolean DEFAULT_COMPRESSION = false;

  /*==============================================================================
   * METHODS
   *============================================================================*/

  /**
   * Runs the given LDAP query URL and writes the results to the client.
   * 
   * @param queryUrl the URL to query, in the format scheme://host/basedn?attributes?scope?filter?extensions
   * @param username the username to authenticate with. This username can be empty
   * @param password the password to authenticate with. This password can also be empty
   * @param attributesToHash This Vector contains a list of attributes for which the proxy
   *   should return SHA1 digests for the values instead of the actual values.
   * @param out a data output stream, already open to the client
   */
  public static void runQuery(String queryUrl, String username, String password,
    Vector attributesToHash, DataOutputStream out)
  {
    // Declared outside the try so the IOException handler can still report whether a limit was hit
    // before the write failure.
    boolean limitHit = false;
    try
    {
      boolean usingDsml = false;
      DsmlSearch dsmlSearch = null;

      MDSConfiguration mdsConfig = RimPublicProperties.getInstance().getMDSConfiguration();
      // Caps the combined number of certificates and PGP keys collected across every server
      // queried; it falls back to 50 when the property is not set.
      long limit = mdsConfig.getLongProperty(
        "application.handler.ldap.DEFAULT_LIMIT", DEFAULT_LIMIT);
      // Only a requested setting: it is forced off below when a DSML search is also going to run.
      boolean useDatastreamCompression = mdsConfig.getBooleanProperty(
        "application.handler.ldap.COMPRESSION", DEFAULT_COMPRESSION);

      // Shared by every searchDirectory call and by the DSML search; it holds both certificate
      // bytes and PGP key values, and its size drives the limit checks.
      List certsFound = new ArrayList();
      DeflaterOutputStream deflaterStream = null;

      // The user's credentials are stored only in this map, so they are used only when the URL
      // names its own host, never for the configured default servers.
      Map queryMap = parseQueryUrl(queryUrl, username, password);
      String queryDn = (String)queryMap.get(KEY_FILTER);
      // Slots: 0 attributes, 1 scope, 2 filter, 3 extensions; slots stay null when their section
      // is missing or empty.
      String[] queryParts = new String[4];

      // Separate queryDn based on question marks
      StringTokenizer tokenizer = new StringTokenizer(queryDn, "?", true);
      // Starts at -1 because the filter text always begins with "?". For "?cn,mail?sub?(cn=Smith)"
      // the tokens are ?, cn,mail, ?, sub, ?, (cn=Smith), which give parts[0]="cn,mail",
      // parts[1]="sub" and parts[2]="(cn=Smith)". Adjacent "?" produce no empty token, so "??sub"
      // leaves slot 0 null.
      int index = -1;
      while (tokenizer.hasMoreTokens())
      {
        String token = tokenizer.nextToken();
        if (token.equals("?"))
        {
          index++;
        }
        else
        {
          // Each delimiter has already moved index to the next slot, so this token fills the
          // section that the preceding "?" opened.
          queryParts[index] = new String(token);
        }
      }

      // Validate the scope portion of the query DN
      if (queryParts[1] != null && queryParts[1].length() > 0)
      {
        // An empty or absent scope is accepted here and becomes an object (base) search in
        // searchDirectory.
        if (!queryParts[1].equalsIgnoreCase("sub") &&
          !queryParts[1].equalsIgnoreCase("base") && !queryParts[1].equalsIgnoreCase("one"))
        {
          if (LdapLogger.isLogging())
            LdapLogger.log(LogService.LEVEL_DEBUG,
              LogHelper.getResource("EV_BAD_SCOPE_STATEMENT"));
          // Error frame: compression flag, limit-hit flag, more-data flag, error flag, int code,
          // UTF message. The stream is closed, so no search runs.
          out.writeBoolean(false); // Is compressed?
          out.writeBoolean(false); // was limit hit?
          out.writeBoolean(false); // more data?
          out.writeBoolean(true); // has error?
          out.writeInt(LdapQueryHandler.ERR_BAD_QUERY); // error type
          out.writeUTF("Bad query syntax.");
          out.close();
          return;
        }
      }

      // Check if we should just do a default query
      List hostsToQuery;
      // A URL with an empty host means every configured default server is searched, and a
      // DsmlSearch is prepared over the same query parts and output stream.
      if ((String)queryMap.get(KEY_HOST) == null || ((String)queryMap.get(KEY_HOST)).length() == 0)
      {
        hostsToQuery = getDefaultServers();
        dsmlSearch = new DsmlSearch(queryParts, attributesToHash, out);
        usingDsml = true;
      }
      else
      {
        hostsToQuery = new ArrayList();
        hostsToQuery.add(queryMap);
      }

      // Make sure whatever we're going to query, we can query
      if (!hasDefaultHost(hostsToQuery) && (dsmlSearch == null || !dsmlSearch.hasDefaultServer()))
      {
        // Reached when the first server map has no host and there is no DSML default server
        // either, so there is nothing to search.
        if (LdapLogger.isLogging())
          LdapLogger.log(LogService.LEVEL_DEBUG,
            LogHelper.getResource("EV_NEEDED_DEFAULT_VARIABLES"));
        out.writeBoolean(false); // Is compressed?
        out.writeBoolean(false); // was limit hit?
        out.writeBoolean(false); // more data?
        out.writeBoolean(true); // has error?
        out.writeInt(LdapQueryHandler.ERR_NEEDED_DEFAULT_VARIABLES); // error type
        out.writeUTF(LogHelper.getResource("EV_NEEDED_DEFAULT_VARIABLES"));
        out.close();
        return;
      }

      // Every record and the final trailer go through this stream; it wraps the deflater when
      // compression is on and is out itself otherwise.
      DataOutputStream dataStream = null;

      // Don't allow a compressed LDAP search together with a DSML search
      if (useDatastreamCompression && dsmlSearch != null)
      {
        // The DSML search was built around the raw out stream, so its output would not pass
        // through a compressed dataStream.
        useDatastreamCompression = false;
      }

      /*
       * Write a boolean to the data stream indicating whether compression will be used
       * This must not itself be compressed, so it's done using 'out'
       */
      out.writeBoolean(useDatastreamCompression);

      // If using compression, set up streams for compressed data
      if (useDatastreamCompression)
      {
        if (LdapLogger.isLogging())
          LdapLogger.log(LogHelper.getResource("EV_ENABLE_DATASTREAM_COMPRESSION"));

        // Only bytes written after the compression flag pass through the deflater; the flag itself
        // has already gone out uncompressed so the reader can choose how to decode the rest.
        deflaterStream = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION));
        if (deflaterStream == null)
        {
          throw new IOException("Failed to create DeflaterOutputStream.");
        }

        // a data output stream for writing to the deflater
        dataStream = new DataOutputStream(deflaterStream);
        if (dataStream == null)
        {
          throw new IOException("Failed to create DataOutputStream.");
        }
      }
      else
      {
        // otherwise, we can just write directly to the datastream
        if (LdapLogger.isLogging())
          LdapLogger.log(LogHelper.getResource("EV_DISABLE_DATASTREAM_COMPRESSION"));

        // With no wrapper, closing dataStream later closes out directly.
        dataStream = out;
      }

      // Used to track certain error cases
      int errCode = ERR_NO_RESULT;
      // errCode stays at ERR_NO_RESULT (-1) until a search fails; any failure sets a code of 0 or
      // more plus a description, and the last failure seen wins even if a later host succeeds.
      String errDesc = null;

      // Loop through the list of servers and query each one
      ListIterator iter = hostsToQuery.listIterator();
      // Stops early once the shared list holds limit entries. With a limit of 50 and 50 values
      // already collected, the remaining servers are skipped.
      while (iter.hasNext() && (limit - certsFound.size() > 0))
      {
        Map map = (Map)iter.next();

        if (LdapLogger.isLogging())
        {
          LdapLogger.log(LogHelper.getResource("EV_SCHEME") + (String)map.get(KEY_SCHEME));
          LdapLogger.log(LogHelper.getResource("EV_AUTH") + (String)map.get(KEY_HOST));
          LdapLogger.log(LogHelper.getResource("EV_BASE_QUERY") + (String)map.get(KEY_QUERY));
          LdapLogger.log(LogHelper.getResource("EV_ATTRIBUTES") + queryParts[0]);
          LdapLogger.log(LogHelper.getResource("EV_SCOPE") + queryParts[1]);
          LdapLogger.log(LogHelper.getResource("EV_SEARCH_FILTER") + queryParts[2]);
          LdapLogger.log(LogHelper.getResource("EV_EXTENSIONS") + queryParts[3]);
        }

        try
        {
          // Each call writes its own records to dataStream and returns whether the server reported
          // a size limit; only the latest server's flag is kept.
          limitHit = searchDirectory(map, queryParts, limit, certsFound, usingDsml,
            useDatastreamCompression, attributesToHash, dataStream, deflaterStream);
        }
        catch (NamingException ne)
        {
          // A naming failure on one host is recorded but does not stop the loop, so the remaining
          // servers are still searched.
          errCode = mapErrorCode(ne, usingDsml);
          errDesc = ne.toString();

          if (LdapLogger.isLogging())
            LdapLogger.log(LogService.LEVEL_DEBUG, errDesc);
        }
      }

      if (LdapLogger.isLogging())
      {
        LdapLogger.log(MessageFormat.format(LogHelper.getResource("EV_LDAP_ENTRIES_FOUND"), 
          new Integer[] {new Integer(certsFound.size())}));
      }

      // Check if we should try doing a DSML-SOAP search as well
      if (dsmlSearch != null && dsmlSearch.hasDefaultServer())
      {
        try
        {
          // Uses the same certsFound list, so the LDAP results count toward the DSML search; its
          // return value replaces the limit flag from the LDAP loop.
          limitHit = dsmlSearch.search(certsFound);
          if (!limitHit)
          {
            errCode = dsmlSearch.getLastError();
            errDesc = dsmlSearch.getErrorDescription();
          }
        }
        catch (Exception e)
        {
          // Any exception from the DSML search leaves code 0 with a non-null description, which
          // the check below still sends as an error frame with code 0.
          errCode = ERR_NONE;
          errDesc = e.toString();
        }
      }

      // If either the master or slave servers had an error, return that
      if (errCode > ERR_NO_RESULT && errDesc != null)
      {
        // This first false sits where a reader expects the has-attribute flag of another value, so
        // it ends the record sequence; the limit flag, error flag, code and description follow.
        dataStream.writeBoolean(false); // is compressed
        dataStream.writeBoolean(limitHit);
        dataStream.writeBoolean(true); // has error
        dataStream.writeInt(errCode); // error type
        dataStream.writeUTF(errDesc);
        dataStream.close();
        return;
      }

      // Otherwise, no error encountered
      dataStream.writeBoolean(false); // Is compressed?
      // A success trailer has only the end-of-records false, the limit flag and a false error
      // flag, with no code or text.
      dataStream.writeBoolean(limitHit);
      dataStream.writeBoolean(false); // has error?
      dataStream.close();
      
      if (useDatastreamCompression)
      {
        // Closing dataStream has already closed the deflater it wraps, so this second close only
        // repeats the shutdown.
        deflaterStream.close();
      }
      return;
    }
    catch (IOException ioe)
    {
      /*
       * A catch-all for exceptions thrown during write operations.
       */
      if (LdapLogger.isLogging())
        LdapLogger.log(LogService.LEVEL_DEBUG,
          LogHelper.getResource("EV_ERRORS_WRITING_TO_CLIENT"));

      try
      {
        if (LdapLogger.isLogging())
          LdapLogger.log(LogService.LEVEL_DEBUG, ioe.toString());

        // Written straight to out, not dataStream, so it bypasses the deflater even when
        // compression was on; the frame carries ERR_INTERNAL and two UTF strings.
        out.writeBoolean(false); // is compressed
        out.writeBoolean(limitHit);
        out.writeBoolean(true); // has error?
        out.writeInt(LdapQueryHandler.ERR_INTERNAL); // error type
        out.writeUTF("Internal Proxy Provider Error");
        out.writeUTF(ioe.toString());
        out.close();
        return;
      }
      catch (IOException ioe2)
      {
        // Failed writing to stream. Just fail.
        return;
      }
    }
  }

  /**
   * Given a server, query and search scope, search the directory and write the results
   * found. This method will modify the certsFound list.
   * 
   * @param map a Map containing server information
   * @param queryParts a String[] containing the query attributes, scope and filter
   * @param numLimit the maximum number of entries to query
   * @param certsFound a List containing the results found so far
   * @param remoteSearch a boolean indicating whether this is a DSML search
   * @param compress boolean indicating whether to do datastream compression
   * @param attributesToHash This Vector contains a list of attributes for which the proxy
   *   should return SHA1 digests for the values instead of the actual values.
   * @param dataStream a DataOutputStream to write to
   * @param deflaterStream if using compression, the deflater stream to write to
   * @return true if the limit has been hit, and we shouldn't continue searching
   */
  public static boolean searchDirectory(Map map, String[] queryParts, long numLimit,
      List certsFound, boolean remoteSearch, boolean compress, Vector attributesToHash,
      DataOutputStream dataStream, DeflaterOutputStream deflaterStream)
      throws IOException, NamingException
  {
    // Stays false unless the server ends the search with SizeLimitExceededException.
    boolean limitHit = false;
    // Set to -1 here and never read again in this method.
    int recordsInThisPacket = -1;
    
    Hashtable env = new Hashtable();
    // Uses the JDK's LDAP provider and follows referrals, so entries on referred servers are
    // searched as part of the same call.
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.REFERRAL, "follow");
    
    String scheme = (String) map.get(KEY_SCHEME);
    String username = (String) map.get(KEY_USERNAME);
    String password = (String) map.get(KEY_PASSWORD);
    String host = (String) map.get(KEY_HOST);
    String query = (String) map.get(KEY_QUERY);

    // Handle the empty hostname case
    if (host == null || host.length() <= 0)
    {
      // Default server entries with no configured host are skipped without error, leaving the
      // shared list unchanged.
      return limitHit;
    }

    // If the user and password are available, set them in the context
    if (username != null && username.length() > 0 &&
        password != null && password.length() > 0)
    {
      // Simple bind is used only when both values are non-empty; otherwise the context connects
      // without credentials.
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, username);
      env.put(Context.SECURITY_CREDENTIALS, password);
    }

    // Set the provider URL
    env.put(Context.PROVIDER_URL, (scheme + "://" + host + "/" + query));

    // Pick attributes and limits to send back to the server
    SearchControls cons = new SearchControls();
    // Passes the full limit rather than the number still free, so the server may return more
    // entries than the shared list can accept; those are skipped below.
    cons.setCountLimit(numLimit);

    if (queryParts[0] != null && queryParts[0].length() > 0)
    {
      // Parse out the attributes
      StringTokenizer tok = new StringTokenizer(queryParts[0], ",");
      // A list such as "cn,mail,userCertificate;binary" gives three returned attribute names; an
      // absent list leaves JNDI's default of returning all attributes.
      String[] attrArray = new String[tok.countTokens()];

      // and put them into a string array
      int i = 0;
      while (tok.hasMoreTokens())
      {
        attrArray[i++] = tok.nextToken();
      }
      cons.setReturningAttributes(attrArray);
    }

    if (queryParts[1] != null && queryParts[1].length() > 0)
    {
      if (queryParts[1].equalsIgnoreCase("sub"))
      {
        cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
      }
      else if (queryParts[1].equalsIgnoreCase("base"))
      {
        cons.setSearchScope(SearchControls.OBJECT_SCOPE);
      }
      else if (queryParts[1].equalsIgnoreCase("one"))
      {
        cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
      }
    }
    else
    {
      // With no scope given, only the base entry named in the URL is read.
      cons.setSearchScope(SearchControls.OBJECT_SCOPE);
    }

    // Set up the filter and base context for the search
    String filter = "";
    // An empty name means the search starts at the base DN already in the provider URL.
    String baseContext = "";

    // Without a filter, every object under the chosen scope matches.
    if (queryParts[2] != null && queryParts[2].length() > 0)
    {
      filter = queryParts[2];
    }
    else
    {
      // No limiting search filter was supplied, use default
      filter = "(objectclass=*)";
    }

    if (LdapLogger.isLogging())
      LdapLogger.log(LogHelper.getResource("EV_START_QUERY"));

    // Execute the search and store the results in an enumeration
    NamingEnumeration allResults = null;
    int recordNum = 0;
    DirContext ctx = null;

    // The finally block closes the context on every path, including a naming failure, which still
    // propagates to runQuery.
    try
    {
      // Create the initial context
      ctx = new InitialDirContext(env);

      // Search for objects using given Filter and SearchControls
      allResults = ctx.search(baseContext, filter, cons);

      // Iterate through all results - one at a time
      NamingEnumeration currentResult = null;
      while (allResults.hasMore())
      {
        // Pushes the previous entry's bytes (through the deflater when compressing) before the
        // next result is read from the server.
        if (recordNum > 0)
        {
          dataStream.flush();
          if (compress)
          {
            deflaterStream.flush();
          }
          dataStream.flush();
        }
        SearchResult sr = (SearchResult) allResults.next();
        Attributes attributes = sr.getAttributes();
        currentResult = attributes.getAll();
        // Entries that arrive after the shared list is full are read but not written, and do not
        // count toward recordNum.
        if (certsFound.size() < numLimit)
        {
          writeAttributes(currentResult, dataStream, attributesToHash, certsFound, numLimit);
          recordNum++;
        }
      }
    }
    catch(SizeLimitExceededException sle)
    {
      // The count limit was reached on the server side; entries written before it stay in the
      // output and runQuery reports the flag.
      limitHit = true;
    }
    finally
    {
      if (ctx != null)
      {
        // Closed whether the search completed, hit the limit or threw.
        ctx.close();
      }
    }
    
    return limitHit;
  }

  /**
   * Given the attributes found, serialize them to the given dataStream, skipping
   * duplicate certificates and keys.
   * 
   * @param attributes a NamingEnumeration containing the Attributes to write out
   * @param dataStream the DataOutputStream to write out the attributes to
   * @param attributesToHash This Vector contains a list of attributes for which the proxy
   *   should return SHA1 digests for the values instead of the actual values.
   * @param certsFound the list used to keep track of found certificates
   * @param limit the limit of number of keys to find
   */
  private static void writeAttributes(NamingEnumeration attributes, DataOutputStream dataStream,
      Vector attributesToHash, List certsFound, long limit) throws IOException, NamingException
  {
    // Both flags are local, so firstRecord is true only for the first value written by this call
    // (one entry), and firstAtt for the first value written under each attribute.
    boolean firstRecord = true;
    boolean firstAtt = true;

    // Write out each attribute in the enumeration, attempting to collect
    // certificates whereever possible

    while (attributes.hasMore())
    {
      Attribute attribute = (Attribute) attributes.next();
      String id = attribute.getID();
      NamingEnumeration valueIter = attribute.getAll();

      // The lookup uses the lowercase ID, so attributesToHash must hold lowercase names to match.
      boolean hash = attributesToHash.contains(id.toLowerCase());
      if (hash)
      {
        // Hash the attribute only if all values are byte arrays
        while (valueIter.hasMore())
        {
          // This pass consumes the enumeration, which is why getAll is called again before
          // writing.
          if (!(valueIter.next() instanceof byte[]))
          {
            // Okay, it's not a byte[], so
            // we're not going to hash this one at all
            hash = false;
            break;
          }
        }
      }

      // only write the attribute name once
      String name;
      if (hash)
      {
        // A hashed attribute is sent under a "SHA1-" prefixed name so the reader can tell digests
        // from raw values.
        name = "SHA1-" + id;
      }
      else
      {
        name = id;
      }

      // A fresh enumeration is needed because the hash check above may already have read through
      // the values.
      valueIter = attribute.getAll();
      while (valueIter.hasMore())
      {
        Object valObj = valueIter.next();
        // Duplicates and values over the limit are skipped, but only for certificate and PGP
        // attributes; other attributes are always written.
        boolean stop = addUniqueValue(id, valObj, certsFound, limit);
        if (stop)
        {
          continue;
        }

        // now write valid bytes
        dataStream.writeBoolean(true); // has attribute
        // Per value layout: true, first-value-of-entry flag, first-value-of-attribute flag, the
        // attribute name only when that flag is set, then the value from writeValue.
        dataStream.writeBoolean(firstRecord);
        dataStream.writeBoolean(firstAtt);

        if (firstAtt)
        {
          // If every value of an attribute was skipped as a duplicate, nothing, not even the name,
          // is written for it.
          dataStream.writeUTF(name);
        }

        // When hash is true every value of this attribute is known to be a byte array, as the
        // check above required.
        writeValue(valObj, dataStream, hash);

        if (LdapLogger.isLogging())
        {
          LdapLogger.log("Attribute Name: " + name);
          if (valObj instanceof byte[])
          {
            LdapLogger.log("Attribute Value: array[ " + ((byte[])valObj).length + " ]");
          }
          else if (name.contains("pgpKey"))
          {
            LdapLogger.log("Attribute Value: array[ " + ((String)valObj).length() + " ]");
          }
          else
          {
            LdapLogger.log("Attribute Value: " + valObj);
          }
        }
        // Cleared only after a value is actually written, so skipped duplicates never consume the
        // first flags.
        firstAtt = false;
        firstRecord = false;
      }
      // The next attribute's first written value will carry its name again.
      firstAtt = true; // reset
    }
  }

  /** 
   * Helper method to add unique certificates and pgp keys to the list of unique
   * certificates or pgp keys
   * @param attrName the name of the attribute to add
   * @param attrVal the value to compare with the ones already found
   * @param certsFound the list of certificates found
   * @param limit the number of certificates and pgp keys at which to stop adding
   * @return true if the value should be skipped
   */
  public static boolean addUniqueValue(String attrName, Object attrVal, List certsFound,
    long limit)
  {
    // A null name or value is treated as ordinary data and written, never skipped.
    if (attrName == null || attrVal == null)
      return false;
    boolean checkAttrCert = false;
    boolean checkAttrPgp = false;

    // Substring tests, so names such as "userCertificate;binary" or any ID containing "pgpKey" are
    // tracked; everything else returns false straight away.
    if (attrName.contains("userCertificate;binary"))
    {
      checkAttrCert = true;
    }
    else if (attrName.contains("pgpCertID") || attrName.contains("pgpKey"))
    {
      checkAttrPgp = true;
    }

    if (!checkAttrCert && !checkAttrPgp)
    {
      return false;
    }

    // Check that we haven't reached the maximum limit
    if (certsFound.size() >= limit)
    {
      // Once the shared list holds limit values, every further certificate or PGP value is
      // skipped, whether or not it is new.
      if (LdapLogger.isLogging())
      {
        if (checkAttrCert)
        {
          LdapLogger.log(LogHelper.getResource("EV_LDAP_REACHED_MAXIMUM_CERTIFICATES"));
        }
        else if (checkAttrPgp)
        {
          LdapLogger.log(LogHelper.getResource("EV_LDAP_REACHED_MAXIMUM_PGP_KEYS"));
        }
      }
      return true;
    }

    boolean includeAttr = true;

    // Compare the value to the ones we already have
    if (checkAttrCert)
    {
      byte[] certBytes = null;
      if (attrVal instanceof byte[])
      {
        // Certificates are compared by content; a String value is first turned into bytes with the
        // platform default charset.
        certBytes = (byte[])attrVal;
      }
      else
      {
        // Otherwise assume it's a String
        certBytes = ((String)attrVal).getBytes();
      }

      Iterator certsIterator = certsFound.iterator();
      while (certsIterator.hasNext())
      {
        // The list may also hold pgp keys, which are not byte arrays
        Object certFound = certsIterator.next();
        // Arrays.equals compares contents, so an identical certificate returned by a second server
        // or entry is dropped. Entries of other types in the list are passed over.
        if (certFound instanceof byte[] && Arrays.equals(certBytes, (byte[]) certFound))
        {
          if (LdapLogger.isLogging())
          {
            LdapLogger.log(LogHelper.getResource("EV_LDAP_DUPLICATE_CERTIFICATE"));
          }
          includeAttr = false;
          break;
        }
      }
    }
    else if (checkAttrPgp)
    {
      Iterator keysIterator = certsFound.iterator();
      while (keysIterator.hasNext())
      {
        Object pgpFound = keysIterator.next();
        // PGP values are compared with equals, so two Strings with the same characters count as
        // duplicates.
        if (attrVal.equals(pgpFound))
        {
          if (LdapLogger.isLogging())
          {
            LdapLogger.log(LogHelper.getResource("EV_LDAP_DUPLICATE_PGP_KEY"));
          }
          includeAttr = false;
          break;
        }
      }
    }

    if (includeAttr)
    {
      // The accepted value is stored as given, so a String certificate is kept as a String, not as
      // the converted bytes.
      certsFound.add(attrVal);
    }

    // The result is inverted: true means the caller must skip this value.
    return !includeAttr;
  }

  /**
   * Writes the value to the data stream.
   * If hash is set, the SHA digest of the byte array value is written.
   * Otherwise a byte array value is written as is, and any other value
   * is written as a string.
   * 
   * @param valObj The Object to write in the output data stream
   * @param dataStream The DataOutputStream where the value should be written in
   * @param hash Is this value hashed?
   */
  public static void writeValue(Object valObj, DataOutputStream dataStream, boolean hash)
    throws IOException
  {
    // write the value
    if (hash)
    {
      // Callers set hash only when every value of the attribute is a byte array, so this cast
      // holds for them.
      byte[] valueBytes = (byte[])valObj;
      byte[] hashedBytes = null;
      try
      {
        // "SHA" selects SHA-1, giving a 20-byte digest that is sent in place of the raw value.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(valueBytes);
        hashedBytes = md.digest();
      }
      catch (NoSuchAlgorithmException impossible)
      {
        // If the algorithm is missing, a zero-length digest is sent so the frame layout stays
        // intact.
        hashedBytes = new byte[0]; // write an empty digest
      }

      // The leading true marks a length-prefixed byte block, the same shape as an unhashed binary
      // value.
      dataStream.writeBoolean(true);
      dataStream.writeInt(hashedBytes.length);
      dataStream.write(hashedBytes);
    }
    else if (valObj instanceof byte[])
    {
      byte[] array = (byte[])valObj;
      // Binary value: true, int length, then the bytes.
      dataStream.writeBoolean(true);
      dataStream.writeInt(array.length);
      dataStream.write(array);
    }
    else
    {
      String sValueObj = (String)valObj;
      // Non-binary value: false, then modified UTF-8 text via writeUTF, which limits the encoded
      // string to 65535 bytes.
      dataStream.writeBoolean(false);
      dataStream.writeUTF(sValueObj);
    }
  }

  /**
   * Given the query URL, parse out the scheme, host, query/basedn and the rest of the
   * query, and place them in a Map.
   * 
   * @param url - String representation of the URL to be parsed
   * @param username - the username associated with the specified server
   * @param password - the password associated with the specified server
   * @return a Map containing the relevant information contained in the URL
   */
  private static Map parseQueryUrl(String url, String username, String password)
  {
    // Parse out the relevant information
    int endOfScheme = url.indexOf("://");
    int startOfQuery = url.indexOf("/", endOfScheme + 3);
    String scheme = new String(url.substring(0, endOfScheme));
    String host = new String(url.substring(endOfScheme + 3, startOfQuery));
    // A URL without attributes, scope or filter has no '?', which is the same as an empty one
    if (url.indexOf("?", startOfQuery) == -1)
    {
      // After this the filter is at least "?", so runQuery's tokenizer always sees a leading
      // delimiter.
      url = url + "?";
    }
    String query = new String(url.substring(startOfQuery + 1, url.indexOf("?", startOfQuery)));
    // The filter keeps its leading "?", which runQuery relies on to start filling its part slots
    // at index 0.
    String filter = new String(url.substring(url.indexOf("?", startOfQuery)));

    Map map = new HashMap();

    // Place into a Map
    if (host != null && host.length() > 0)
    {
      // Empty values are left out of the map rather than stored as "", so lookups for them return
      // null; an empty host is what sends runQuery to the default servers.
      map.put(new Integer(KEY_HOST), host);
    }
    if (query != null && query.length() > 0)
    {
      map.put(new Integer(KEY_QUERY), query);
    }
    if (filter != null && filter.length() > 0)
    {
      map.put(new Integer(KEY_FILTER), filter);
    }
    
    // The scheme is always stored, even if empty, because searchDirectory puts it directly into
    // the provider URL.
    map.put(new Integer(KEY_SCHEME), scheme);

    if (username != null && username.length() > 0)
    {
      map.put(new Integer(KEY_USERNAME), username);
    }

    if (password != null && password.length() > 0)
    {
      map.put(new Integer(KEY_PASSWORD), password);
    }

    if (LdapLogger.isLogging())
    {
      LdapLogger.log(LogHelper.getResource("EV_STARTING_QUERY") + " " + url);
    }
    
    return map;
  }

  /**
   * Get the list of all default servers to be queried
   *
   * @return a list of all servers that need to be queried for certificates
   */
  public static List getDefaultServers()
  {
    // Each configured LDAP entry becomes one map in the same key layout that parseQueryUrl
    // produces, so searchDirectory treats both alike.
    List listOfMaps = new ArrayList();

    // A null config list yields an empty result, which hasDefaultHost then rejects.
    List allConfigs = RimPublicProperties.getInstance()
      .getMDSConfiguration().getConfig(ProtocolType.LDAP);

    if (allConfigs != null)
    {
      if (LdapLogger.isLogging())
      {
        LdapLogger.log(LogHelper.getResource("EV_NUMBER_OF_DEFAULT_SERVERS") + allConfigs.size());
      }

      ListIterator allConfigsIter = allConfigs.listIterator();
      while (allConfigsIter.hasNext())
      {
        AdminConfigEntry config = (AdminConfigEntry)allConfigsIter.next();
        Map map = new HashMap();

        String host = config.getPropertyValue("application.handler.ldap.DEFAULT_SERVER");
        if (host != null && host.length() > 0)
        {
          String port = config.getPropertyValue("application.handler.ldap.DEFAULT_PORT");
          if (port != null && port.length() > 0)
          {
            // A configured port is appended as "host:port", for example "ldap.example:636";
            // without one, the provider's default port for the scheme applies.
            host = host + ":" + port;
          }
          map.put(new Integer(KEY_HOST), host);
        }
        
        String basedn = config.getPropertyValue("application.handler.ldap.DEFAULT_QUERY");
        if (basedn != null && basedn.length() > 0)
        {
          // Spaces in the base DN become %20 because the value is placed inside the provider URL.
          basedn = encodeBlanks(basedn);
          map.put(new Integer(KEY_QUERY), basedn);
        }
        else 
        {
          // Put an empty String in so it won't be null
          map.put(new Integer(KEY_QUERY), "");
        }
        
        String authDN = config.getPropertyValue("application.handler.ldap.DEFAULT_AUTH_USERNAME");
        if (authDN != null && authDN.length() > 0)
        {
          map.put(new Integer(KEY_USERNAME), authDN);
        }
        else
        {
          // Put an empty String in so it won't be null
          map.put(new Integer(KEY_USERNAME), "");
        }
        
        String authPassword = config.getPropertyValue("application.handler.ldap.DEFAULT_AUTH_PASSWORD");
        if (authPassword != null && authPassword.length() > 0)
        {
          map.put(new Integer(KEY_PASSWORD), authPassword);
        }
        else
        {
          // Put an empty String in so it won't be null
          map.put(new Integer(KEY_PASSWORD), "");
        }
        
        boolean isSSL = config.getMDSPropertyConverter().getBooleanProperty(
          "application.handler.ldap.DEFAULT_USE_SSL_TLS", false);
        
        // The SSL setting only picks the URL scheme, and an SSL failure later surfaces as
        // ERR_SSL_COMMUNICATION through mapErrorCode.
        String scheme = isSSL ? "ldaps" : "ldap";
        map.put(new Integer(KEY_SCHEME), scheme);
        
        listOfMaps.add(map);
      }
    }
    
    return listOfMaps;
  }

  /**
   * Helper method to check if the first entry of the list has a host
   *
   * @param hostsToQuery a List of {@link Map}s
   * @return true if the list of hostsToQuery contains a default host
   */
  private static boolean hasDefaultHost(List hostsToQuery)
  {
    // Only the first map is inspected, so a list whose first default server lacks a host fails
    // this check even if later entries have one.
    if (hostsToQuery == null || hostsToQuery.size() == 0)
      return false;
    Map map = (Map)hostsToQuery.get(0);
    if (map == null)
      return false;
    String server = (String)map.get(KEY_HOST);
    if (server == null || server.length() == 0)
      return false;
    return true;
  }

  /**
   * Given an exception, return one of the error types as indicated above
   *
   * @param e the exception to map to an error code
   * @param isDsml a boolean indicating whether this exception stemmed from a DSML query, which
   * is a slightly different error code path
   *
   * @return the error code associated with the type of exception throw
   **/
  private static int mapErrorCode(NamingException e, boolean isDsml)
  {
    // The checks run from the more specific exception types to the broader ones; moving a broader
    // check earlier would hide the codes of its subclasses.
    if (e instanceof AttributeInUseException)
    {
      return ERR_ATTRIBUTE_IN_USE;
    }

    if (e instanceof AttributeModificationException)
    {
      return ERR_ATTRIBUTE_MODIFICATION;
    }

    if (e instanceof CannotProceedException)
    {
      return ERR_CANNOT_PROCEED;
    }

    if (e instanceof ConfigurationException)
    {
      return ERR_CONFIGURATION;
    }

    if (e instanceof ContextNotEmptyException)
    {
      return ERR_CONTEXT_NOT_EMPTY;
    }

    if (e instanceof InsufficientResourcesException)
    {
      return ERR_INSUFFICIENT_RESOURCES;
    }

    if (e instanceof InterruptedNamingException)
    {
      return ERR_INTERRUPTED;
    }

    if (e instanceof InvalidAttributeIdentifierException)
    {
      return ERR_INVALID_ATTRIBUTE_ID;
    }

    if (e instanceof InvalidAttributesException)
    {
      return ERR_INVALID_ATTRIBUTES;
    }

    if (e instanceof InvalidAttributeValueException)
    {
      return ERR_INVALID_ATTRIBUTE_VALUE;
    }

    if (e instanceof InvalidNameException)
    {
      return ERR_INVALID_NAME;
    }

    if (e instanceof InvalidSearchControlsException)
    {
      return ERR_INVALID_SEARCH_CONTROLS;
    }

    if (e instanceof InvalidSearchFilterException)
    {
      return ERR_INVALID_SEARCH_FILTER;
    }

    // SizeLimitExceededException, a subclass, is caught inside searchDirectory and never reaches
    // here; other limit failures map to this code.
    if (e instanceof LimitExceededException)
    {
      return ERR_LIMIT_EXCEEDED;
    }

    if (e instanceof LinkException)
    {
      return ERR_LINK;
    }

    if (e instanceof NameAlreadyBoundException)
    {
      return ERR_NAME_ALREADY_BOUND;
    }

    if (e instanceof NameNotFoundException)
    {
      return ERR_NAME_NOT_FOUND;
    }

    if (e instanceof NoInitialContextException)
    {
      return ERR_NO_INITIAL_CONTEXT;
    }

    if (e instanceof NoSuchAttributeException)
    {
      return ERR_NO_SUCH_ATTRIBUTE;
    }

    if (e instanceof NotContextException)
    {
      return ERR_NOT_CONTEXT;
    }

    if (e instanceof OperationNotSupportedException)
    {
      return ERR_OPERATION_NOT_SUPPORTED;
    }

    if (e instanceof PartialResultException)
    {
      return ERR_PARTIAL_RESULT;
    }

    if (e instanceof ReferralException)
    {
      return ERR_REFERRAL;
    }

    if (e instanceof SchemaViolationException)
    {
      return ERR_SCHEMA_VIOLATION;
    }

    if (e instanceof ServiceUnavailableException)
    {
      return ERR_SERVICE_UNAVAILABLE;
    }

    // DSML searches report authentication and permission failures as ERR_AUTH_REQUIRED
    if (e instanceof AuthenticationException)
    {
      // On the DSML path, a failed bind is reported as needing authentication rather than as a
      // generic authentication error.
      if (isDsml)
      {
        return ERR_AUTH_REQUIRED;
      }

      return ERR_AUTHENTICATION;
    }

    if (e instanceof NoPermissionException)
    {
      if (isDsml)
      {
        return ERR_AUTH_REQUIRED;
      }

      return ERR_NO_PERMISSION;
    }
    else if (e instanceof CommunicationException)
    {
      // An SSL handshake or certificate failure is reported with its own code so the client can
      // tell it apart from a plain network error.
      if (e.getRootCause() instanceof SSLException)
      {
        return ERR_SSL_COMMUNICATION;
      }

      return ERR_COMMUNICATION;
    }

    // Checked before NamingSecurityException, which it extends
    if (e instanceof AuthenticationNotSupportedException)
    {
      // This subclass of NamingSecurityException must be tested before the general security check
      // below, or it would get ERR_SECURITY.
      return ERR_AUTH_NOT_SUPPORTED;
    }

    if (e instanceof NamingSecurityException)
    {
      return ERR_SECURITY;
    }

    // Unmatched exceptions return 0; since that exceeds ERR_NO_RESULT, runQuery still sends them
    // as errors carrying code 0.
    return ERR_NONE;
  }

  /**
   * @param input String whose blank characters must be encoded with %20
   * Replaces all blank characters with %20.
   * @return the encoded string.
   *
   */
  public static String encodeBlanks(String input)
  {
    // Empty input or input with no space is returned unchanged without building a new string.
    int length = input.length();
    if (length == 0)
    {
      return input;
    }
    
    int idx = input.indexOf(' ');
    
    if (idx == -1)
    {
      return input;
    }

    // Sized for growth, since each space adds two characters; for example, "ou=Sales Dept" becomes
    // "ou=Sales%20Dept".
    StringBuilder output = new StringBuilder(length * 2);
    
    // Text before the first space is copied in one step, and the loop starts at that space.
    output.append(input, 0, idx);
    
    for (int i = idx;i < length;i++)
    {
      char c = input.charAt(i);
      if (c == ' ')
      {
        output.append('%');
        output.append('2');
        output.append('0');
      }
      else
      {
        output.append(c);
      }
    }
    
    return output.toString();
  }
}
