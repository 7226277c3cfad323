package net.rim.protocol.iplayer.connection.handler.device.ldap;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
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

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.ldap.logging.LdapHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * This class will process LDAP client requests.
 */
public class LDAPRequest
{
    /** The LDAP Query completed successfully */
    public static final int     LDAP_SUCCESS                     = -1;
    /**
     * The query has terminated early because syntax within the scope field was
     * incorrect.
     */
    public static final int     LDAP_ERROR_InvalidScopeSyntax    = 1;
    /**
     * javax.naming.directory.AttributeInUseException - This exception is thrown
     * when an operation attempts to add an attribute that already exists.
     */
    public static final int     LDAP_ERROR_AttributeInUseException                 = 101;
    /**
     * javax.naming.directory.AttributeModificationException - An exception
     * indicating that a modification of Attribute values has failed. The
     * resolved (remaining) name indicates the upto where the modification of
     * attribute values proceeded. In addition to this resolved name (see
     * NamingException.getRemainingName()) and root cause, the exception can
     * include a list of modifications that were not executed successfully.
     */
    public static final int     LDAP_ERROR_AttributeModificationException          = 102;
    /**
     * javax.naming.CannotProceedException - This exception is thrown when an
     * attempt to perform an operation in a federated naming system cannot be
     * completed because the process has reached a point in processing where it
     * does not know how to proceed. It is the context where processing has
     * stopped that throws this exception. The context upon which the operation
     * was invoked (that is, the context that is throwing the exception) provides
     * only its own WorkingName and AlternativeName to be placed in the
     * exception. If this is not the end of the name in the operation argument,
     * then the exception is wrapped (CannotProceedException is a subclass of
     * NamingException) and the remainder of the operation argument is placed in
     * the exception.
     * 
     * The thrower also provides further resolution information, in the form of a
     * resolvedObj (for example, a context in the case of contexts that have the
     * same name syntax) for re-trying the operation at the "resolved" context.
     */
    public static final int     LDAP_ERROR_CannotProceedException                  = 103;
    /**
     * javax.naming.CommunicationException - This exception is thrown when it
     * cannot connect to the specified directory server.
     */
    public static final int     LDAP_ERROR_CommunicationException                  = 104;
    /**
     * javax.naming.ConfigurationException - This exception is thrown when
     * there is a configuration problem.
     */
    public static final int     LDAP_ERROR_ConfigurationException                  = 105;
    /**
     * javax.naming.ContextNotEmptyException - An exception that is thrown when
     * trying to destroy a context that is not empty. The context must be empty
     * for it to be destroyed.
     */
    public static final int     LDAP_ERROR_ContextNotEmptyException                = 106;
    /**
     * javax.naming.InsufficientResourcesException - This exception is thrown
     * when a server does not have sufficient resources (for example, memory,
     * connections) with which to fulfill a client's request.
     */
    public static final int     LDAP_ERROR_InsufficientResourcesException          = 107;
    /**
     * javax.naming.InterruptedNamingException - This exception is thrown by a
     * method in a service provider member class when the operation required
     * communication with servers (in order to complete), but could not proceed
     * because the operation was interrupted by another method calling its
     * Thread.interrupt() method.
     * 
     */
    public static final int     LDAP_ERROR_InterruptedNamingException              = 108;
    /**
     * javax.naming.directory.InvalidAttributeIdentifierException - An exception
     * thrown when adding or modifying an attribute in a directory with an
     * identifier that is invalid or inappropriate for that directory.
     */
    public static final int     LDAP_ERROR_InvalidAttributeIdentifierException     = 109;
    /**
     * javax.naming.directory.InvalidAttributesException - This exception is
     * thrown when an attempt to add an incomplete or otherwise invalid set of
     * Attributes is made.
     */
    public static final int     LDAP_ERROR_InvalidAttributesException              = 110;
    /**
     * javax.naming.directory.InvalidAttributeValueException - An exception
     * thrown when adding or modifying an attribute and its value does not match
     * the attribute's definition in the directory.
     */
    public static final int     LDAP_ERROR_InvalidAttributeValueException          = 111;
    /**
     * javax.naming.InvalidNameException - This exception is thrown when the
     * name being passed in is not a valid name for the operation.
     */
    public static final int     LDAP_ERROR_InvalidNameException                    = 112;
    /**
     * javax.naming.directory.InvalidSearchControlsException - This exception is
     * thrown when an attempt to search using invalid SearchControls is made.
     */
    public static final int     LDAP_ERROR_InvalidSearchControlsException          = 113;
    /**
     * javax.naming.directory.InvalidSearchFilterException -
     *
     * 
     * This exception is thrown when an attempt is made to use to a search
     * filter that is invalid.
     */
    public static final int     LDAP_ERROR_InvalidSearchFilterException            = 114;
    /**
     * javax.naming.LimitExceededException - An exception thrown when trying to
     * return more entries or bytes than allowed by a service.
     */
    public static final int     LDAP_ERROR_LimitExceededException                  = 115;
    /**
     * javax.naming.LinkException - This exception is thrown when a link in the
     * face of an operation has been encountered and all the information
     * necessary to continue the operation is not available. In addition to the
     * naming exception, it contains information about the link.
     */
    public static final int     LDAP_ERROR_LinkException                           = 116;
    /**
     * javax.naming.NameAlreadyBoundException - This exception is thrown by
     * methods to indicate that a binding cannot be added because the name is
     * already bound to another object.
     */
    public static final int     LDAP_ERROR_NameAlreadyBoundException               = 117;
    /**
     * javax.naming.NameNotFoundException - This exception is thrown by operation
     * methods in the middle of a multi-component name when any of the
     * intermediate contexts do not exist. This exception captures the name
     * resolved so far and the remaining name, as well as the object to which
     * the resolution was successful. Either the bind() or rebind() method of
     * Context should be used to rectify the situation.
     */
    public static final int     LDAP_ERROR_NameNotFoundException                   = 118;
    /**
     * javax.naming.NamingSecurityException - This exception is the superclass
     * of exceptions thrown because of security issues, such as an illegal
     * attempt to bind to a Context.
     */
    public static final int     LDAP_ERROR_NamingSecurityException                 = 119;
    /**
     * javax.naming.NoInitialContextException - This exception is thrown when no
     * initial context implementation can be created. The policy of how
     * InitialContext and subclasses locate and create the initial context
     * object is described in the documentation of the InitialContext class.
     */
    public static final int     LDAP_ERROR_NoInitialContextException               = 120;
    /**
     * javax.naming.directory.NoSuchAttributeException - For a get() if the
     * attribute is not present; for a modifyAttributes() when attempting to
     * remove or replace a non existent attribute.
     */
    public static final int     LDAP_ERROR_NoSuchAttributeException                = 121;
    /**
     * javax.naming.NotContextException - This exception is thrown when an
     * operation is being performed on an object that is bound to a name in the
     * namespace, but the object is not a context. That is, the given name
     * exists, but does not name a context.
     */
    public static final int     LDAP_ERROR_NotContextException                      = 122;
    /**
     * javax.naming.OperationNotSupportedException - This exception is thrown
     * when an attempt is made to perform an unsupported operation.
     */
    public static final int     LDAP_ERROR_OperationNotSupportedException           = 123;
    /**
     * javax.naming.PartialResultException - This NamingException indicates that
     * the result being returned is only a partial result. Partial results are
     * returned when a JNDI method call returns before it has completed fully.
     * "Chasing" referrals during an LDAP operation can cause this exception to
     * be thrown.
     */
    public static final int     LDAP_ERROR_PartialResultException                  = 124;
    /**
     * javax.naming.ReferralException -
     * 
     * This abstract class is used to describe errors encountered while
     * processing referrals. Its extension, LdapReferralException, represents
     * the various LDAP error responses described in RFC 2251. These exceptions
     * provide the methods to both return the error specific information
     * (deduced from the error code) and any relevant information about the
     * referral: the referral (or target name) of the referral and receive the
     * next JNDI context/DirContext from which the operation should be
     * restarted.getReferralInfo() Returns the referral information that is
     * needed to process the referralgetReferralContext() -
     * 
     * This abstract method is used to fetch the successor context at which the
     * operation should be continued. Implementations of this code are
     * responsible for contacting and binding into this context in order to
     * continue the operation.
     */
    public static final int     LDAP_ERROR_ReferralException                       = 125;
    /**
     * javax.naming.directory.SchemaViolationException - This exception is thrown
     * when an operation would violate the schema.
     */
    public static final int     LDAP_ERROR_SchemaViolationException                = 126;
    /**
     * javax.naming.ServiceUnavailableException - This exception is thrown when
     * a service is not available or cannot be reached.
     */
    public static final int     LDAP_ERROR_ServiceUnavailableException             = 127;
    public static final int     LDAP_ERROR_InternalProxyProviderError              = 128;
    public static final int     LDAP_ERROR_AuthenticationException                 = 129;
    public static final int     LDAP_ERROR_AuthenticationNotSupportedException     = 130;
    public static final int     LDAP_ERROR_NoPermissionException                   = 131;
    public static final int     LDAP_ERROR_NoDefaultServerInformation              = 132;

    public static void doRequest(String query, String id, String password, Vector binaryTypes, DataOutputStream d)
    {
        boolean sizeExceeded = false;

        try
        {
            // Read configuration from properties file.
            RimPublicProperties props;

            try
            {
                props = RimPublicProperties.getInstance();
            }
            catch (Throwable t)
            {
                // Obtaining the properties instance failed.
                // We'll just abandon this connection; since we don't know
                // if compression was enabled, anything written would mess
                // up the data stream.
                LdapHandlerLogger.log(LogService.LEVEL_DEBUG, LogHelper.getResource("EV_LDAP_CONF_INSTANCE"));
                return;
            }

            String propertiesDefaultServerSetting = props.getProperty("application.handler.ldap.DEFAULT_SERVER");
            String propertiesDefaultPortSetting = props.getProperty("application.handler.ldap.DEFAULT_PORT");
            String propertiesDefaultQuerySetting = props.getProperty("application.handler.ldap.DEFAULT_QUERY");
            String propertiesDefaultLimitSetting = props.getProperty("application.handler.ldap.DEFAULT_LIMIT");
            String propertiesCompressionSetting = props.getProperty("application.handler.ldap.COMPRESSION");

            long defaultLimit = Long.parseLong(propertiesDefaultLimitSetting);
            Boolean defaultCompression = Boolean.valueOf(propertiesCompressionSetting);

            // parse out scheme, host and path from the URL
            int x = query.indexOf("://"); // Find index of colon.
            int y = query.indexOf("/", x + 3); // Find index of first slash
                                                // after
                                                // the colon.
            String scheme = new String(query.substring(0, x)); // Scheme is before
                                                               // colon.
            // Check to see if the scheme is one we're capable of handling.
            if (!scheme.toLowerCase().equals("ldap"))
            {
                LdapHandlerLogger.log(LogHelper.getResource("EV_SCHEME_ERROR") + " '" + scheme + "' " + LogHelper.getResource("EV_NOT_HANDLED"));
                return;
            }
            String auth = new String(query.substring(x + 3, y)); // Host name
                                                                 // follows
                                                                 // colon.
            int q = query.indexOf("?", y);
            if (q < 0)
            {
                q = query.length();
            }
            String query_path = new String(query.substring(y + 1, q));
            String query_query = new String(query.substring(q));
            LdapHandlerLogger.log(LogHelper.getResource("EV_STARTING_QUERY") + " " + query);

            // If there is not auth portion of LDAP URL then check for default values
            // and
            // possibly proceed
            if (auth == null || auth.length() == 0)
            {
                if (propertiesDefaultServerSetting == null || propertiesDefaultServerSetting.length() == 0 || propertiesDefaultPortSetting == null || propertiesDefaultPortSetting.length() == 0)
                {
                    LdapHandlerLogger.log(LogService.LEVEL_DEBUG, LogHelper.getResource("EV_NEEDED_DEFAULT_VARIABLES"));
                    d.writeBoolean(false); // Not compressed
                    d.writeBoolean(false); // not truncated
                    d.writeBoolean(false); // not last LDAP entry
                    d.writeBoolean(true); // error message follows.
                    d.writeInt(LDAP_ERROR_NoDefaultServerInformation);
                    d.writeUTF(LogHelper.getResource("EV_NEEDED_DEFAULT_VARIABLES"));
                    d.close();
                    return;
                }

                LdapHandlerLogger.log(LogHelper.getResource("EV_DEFAULT_SERVER") + " " + propertiesDefaultServerSetting);
                LdapHandlerLogger.log("  " + LogHelper.getResource("EV_DEFAULT_PORT") + " " + propertiesDefaultPortSetting);

                auth = propertiesDefaultServerSetting + ":" + propertiesDefaultPortSetting;

                // if there is no path in LDAP URL check for default value
                if (query_path == null || query_path.length() == 0)
                {
                    if (propertiesDefaultQuerySetting == null)
                    {
                        // Make there is something in the query versus a null
                        // query
                        propertiesDefaultQuerySetting = "";
                    }
                    LdapHandlerLogger.log(" " + LogHelper.getResource("EV_DEFAULT_QUERY") + " " + propertiesDefaultQuerySetting);
                    query_path = propertiesDefaultQuerySetting;
                }
            }

            String[] queryDetails = new String[4];
            StringTokenizer st = new StringTokenizer(query_query, "?", true);
            int counter = -1;
            while (st.hasMoreTokens())
            {
                String str = st.nextToken();
                // Detect question mark ('?') and increment our
                // array...
                if (str.equals("?"))
                {
                    counter++;
                    continue;
                }
                queryDetails[counter] = new String(str);
            }

            LdapHandlerLogger.log("    " + LogHelper.getResource("EV_SCHEME") + ": '" + scheme + "'");
            LdapHandlerLogger.log("      " + LogHelper.getResource("EV_AUTH") + ": '" + auth + "'");
            LdapHandlerLogger.log("      " + LogHelper.getResource("EV_PATH") + ": '" + query_path + "'");
            LdapHandlerLogger.log("     " + LogHelper.getResource("EV_QUERY") + ": '" + query_query + "'");
            LdapHandlerLogger.log(LogHelper.getResource("EV_ATTRIBUTES") + ": '" + queryDetails[0] + "'");
            LdapHandlerLogger.log("     " + LogHelper.getResource("EV_SCOPE") + ": '" + queryDetails[1] + "'");
            LdapHandlerLogger.log("    " + LogHelper.getResource("EV_FILTER") + ": '" + queryDetails[2] + "'");
            LdapHandlerLogger.log(LogHelper.getResource("EV_EXTENSIONS") + ": '" + queryDetails[3] + "'");

            java.util.Hashtable env = new java.util.Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, scheme + "://" + auth + "/" + query_path);
            env.put("java.naming.referral", "follow"); // Always follow referrals.

            // Define the attributes to search for
            SearchControls ctls = new SearchControls();
            ctls.setCountLimit(defaultLimit);

            // Set up array of attributes to search for
            if (queryDetails[0] != null && queryDetails[0] != "")
            {
                StringTokenizer tokens = new StringTokenizer(queryDetails[0], ",");
                String[] attrsIDs = new String[tokens.countTokens()];
                for (counter = 0; tokens.hasMoreTokens(); counter++)
                {
                    attrsIDs[counter] = tokens.nextToken();
                }
                ctls.setReturningAttributes(attrsIDs);
            }

            // Set scope, defaults to base.
            if (queryDetails[1] == null || queryDetails[1] == "")
            {
                ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
            }
            else if (queryDetails[1].equalsIgnoreCase("sub"))
            {
                ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            }
            else if (queryDetails[1].equalsIgnoreCase("base"))
            {
                ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
            }
            else if (queryDetails[1].equalsIgnoreCase("one"))
            {
                ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            }
            else
            {
                LdapHandlerLogger.log(LogService.LEVEL_DEBUG, LogHelper.getResource("EV_BAD_SCOPE_STATEMENT"));
                d.writeBoolean(false); // Not compressed
                d.writeBoolean(false); // not truncated
                d.writeBoolean(false); // not last LDAP entry
                d.writeBoolean(true); // error message follows.
                d.writeInt(LDAP_ERROR_InvalidScopeSyntax);
                d.writeUTF("Bad query syntax.");
                d.close();
                return;
            }

            // Set search filter, defaults to Conditional (any object search).
            String filter;
            if (queryDetails[2] == null || queryDetails[2] == "")
            {
                filter = "(objectclass=*)";
            }
            else
            {
                filter = queryDetails[2];
            }

            // Extensions are parsed but not used in the search.
            if (queryDetails[3] == null || queryDetails[3] == "")
            {
            }
            else
            {
            }

            String[] extensions = new String[0];

            if (queryDetails[3] != null && queryDetails[3] != "")
            {
                StringTokenizer tokens = new StringTokenizer(query_query, ",");
                extensions = new String[tokens.countTokens()];
                int extensionCount = 0;
                while (tokens.hasMoreTokens())
                {
                    String queryExtension = tokens.nextToken();
                    extensions[extensionCount++] = new String(queryExtension);
                }
            }

            LdapHandlerLogger.log(LogHelper.getResource("EV_START_QUERY"));

            DirContext dc = null;
            NamingEnumeration results = null;
            boolean first_the_attr = true; // We're not on a record, so first is
                                           // true.
            boolean first_the_entry = true; // We're not on a record, so first is
                                            // true.
            int records_written = 0;

            DeflaterOutputStream dos = null;

            // Write out whether the datastream is compressed or not.
            d.writeBoolean(defaultCompression.booleanValue());

            DataOutputStream out;
            if (defaultCompression.booleanValue())
            {
                // The specified setting has compression enabled. The compression
                // level is
                // 9 -- maximum compression.
                LdapHandlerLogger.log(LogHelper.getResource("EV_ENABLE_DATASTREAM_COMPRESSION"));
                Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
                dos = new DeflaterOutputStream(d, compressor);
                out = new DataOutputStream(dos); // set up a new data output
                                                 // stream for the data
                                                 // stream.
            }
            else
            {
                // The specified setting has compression disabled.
                LdapHandlerLogger.log(LogHelper.getResource("EV_DISABLE_DATASTREAM_COMPRESSION"));
                out = d;
            }

            if (id != null && !id.equals("") && password != null && !password.equals(""))
            {
                // use the simple security authentication
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
                env.put(Context.SECURITY_PRINCIPAL, id);
                env.put(Context.SECURITY_CREDENTIALS, password);
            }

            try
            {
                dc = new InitialDirContext(env);
                results = dc.search("", filter, ctls);

                try // This catch is for the handling of SizeLimitExceeded
                    // when there are more returns than the configured
                    // limit with use of enum.hasMore().
                {
                    while (results.hasMore()) 
                    {
                        // Flush all data thus far submitted to client so the
                        // client can read objects in a timely manner. For
                        // example,
                        // if the client wants only specific attributes, they
                        // don't
                        // need to wait for every object to be completely
                        // transmitted
                        // before being able to display those limited attributes
                        if (records_written > 0) // Do not do something on
                                                 // first loop
                                                 // iteration
                        {
                            out.flush();
                            if (defaultCompression.booleanValue())
                            {
                                dos.flush();
                            }
                            d.flush();
                        }

                        NamingEnumeration namingEnumerationTemp = ((SearchResult) results.next()).getAttributes().getAll();
                        while (namingEnumerationTemp.hasMore())
                        {
                            Attribute attribute = (Attribute) (namingEnumerationTemp.next());
                            String attributeName = attribute.getID();
                            NamingEnumeration namingEnumeration = attribute.getAll();

                            // The following is a special condition to hash values.
                            // Since values can
                            // take on multiple types, we're first going to see if
                            // the attribute should
                            // be hashed, if so, we will need to hash all of the
                            // attributes for that
                            // entry, regardless of type.
                            boolean hashIt = binaryTypes.contains(attributeName.toLowerCase());
                            if (hashIt)
                            {
                                while (namingEnumeration.hasMore())
                                {
                                    Object o = namingEnumeration.next();
                                    if (!(o instanceof byte[]))
                                    {
                                        // If *any* of the types are not byte[], then
                                        // we are not hashing this entry.
                                        hashIt = false;
                                        break;
                                    }
                                }
                            }

                            if (hashIt)
                            {
                                attributeName = "SHA1-" + attributeName;
                            }

                            namingEnumeration = attribute.getAll();
                            while (namingEnumeration.hasMore())
                            {
                                Object value = namingEnumeration.next();

                                // Write a 1 to indicate there's an Attribute or
                                // the value proceeding.
                                out.writeBoolean(true);

                                // write if this is the first entry, and first
                                // attribute
                                // for the entry
                                out.writeBoolean(first_the_entry);
                                out.writeBoolean(first_the_attr);

                                // write the attribute name
                                if (first_the_attr)
                                {
                                    out.writeUTF(attributeName);
                                }

                                // writes a boolean depending on the object value.
                                writeAttributeValue(value, out, hashIt);

                                // we can reset the first attribute now.
                                first_the_attr = false;
                                first_the_entry = false;
                            }
                            first_the_attr = true;
                            first_the_entry = false;
                        }
                        first_the_attr = true;
                        first_the_entry = true;
                        records_written++;
                    }
                }
                catch (SizeLimitExceededException e)
                {
                    // thrown when you try to access more records than the
                    // count limit in an enumeration
                    LdapHandlerLogger.log("-" + LogHelper.getResource("EV_QUERY_RETURNED_TRUNCATING_1") + " " + ctls.getCountLimit() + " " + LogHelper.getResource("EV_QUERY_RETURNED_TRUNCATING_2"));
                    // Notate that this query is truncated and write it out when
                    // everything has been sent.
                    sizeExceeded = true;
                }
            }
            catch (NamingException e)
            {
                int error = 0;
                // Protocol type naming exceptions...
                if (e instanceof AttributeInUseException)
                {
                    error = LDAP_ERROR_AttributeInUseException;
                }
                else if (e instanceof AttributeModificationException)
                {
                    error = LDAP_ERROR_AttributeModificationException;
                }
                else if (e instanceof CannotProceedException)
                {
                    error = LDAP_ERROR_CannotProceedException;
                }
                else if (e instanceof CommunicationException)
                {
                    error = LDAP_ERROR_CommunicationException;
                }
                else if (e instanceof ConfigurationException)
                {
                    error = LDAP_ERROR_ConfigurationException;
                }
                else if (e instanceof ContextNotEmptyException)
                {
                    error = LDAP_ERROR_ContextNotEmptyException;
                }
                else if (e instanceof InsufficientResourcesException)
                {
                    error = LDAP_ERROR_InsufficientResourcesException;
                }
                else if (e instanceof InterruptedNamingException)
                {
                    error = LDAP_ERROR_InterruptedNamingException;
                }
                else if (e instanceof InvalidAttributeIdentifierException)
                {
                    error = LDAP_ERROR_InvalidAttributeIdentifierException;
                }
                else if (e instanceof InvalidAttributesException)
                {
                    error = LDAP_ERROR_InvalidAttributesException;
                }
                else if (e instanceof InvalidAttributeValueException)
                {
                    error = LDAP_ERROR_InvalidAttributeValueException;
                }
                else if (e instanceof InvalidNameException)
                {
                    error = LDAP_ERROR_InvalidNameException;
                }
                else if (e instanceof InvalidSearchControlsException)
                {
                    error = LDAP_ERROR_InvalidSearchControlsException;
                }
                else if (e instanceof InvalidSearchFilterException)
                {
                    error = LDAP_ERROR_InvalidSearchFilterException;
                }
                else if (e instanceof LimitExceededException)
                {
                    error = LDAP_ERROR_LimitExceededException;
                }
                else if (e instanceof LinkException)
                {
                    error = LDAP_ERROR_LinkException;
                }
                else if (e instanceof NameAlreadyBoundException)
                {
                    error = LDAP_ERROR_NameAlreadyBoundException;
                }
                else if (e instanceof NameNotFoundException)
                {
                    error = LDAP_ERROR_NameNotFoundException;
                }
                else if (e instanceof AuthenticationException)
                {
                    error = LDAP_ERROR_AuthenticationException;
                }
                else if (e instanceof AuthenticationNotSupportedException)
                {
                    error = LDAP_ERROR_AuthenticationNotSupportedException;
                }
                else if (e instanceof NoPermissionException)
                {
                    error = LDAP_ERROR_NoPermissionException;
                }
                else if (e instanceof NamingSecurityException)
                {
                    error = LDAP_ERROR_NamingSecurityException;
                }
                else if (e instanceof NoInitialContextException)
                {
                    error = LDAP_ERROR_NoInitialContextException;
                }
                else if (e instanceof NoSuchAttributeException)
                {
                    error = LDAP_ERROR_NoSuchAttributeException;
                }
                else if (e instanceof NotContextException)
                {
                    error = LDAP_ERROR_NotContextException;
                }
                else if (e instanceof OperationNotSupportedException)
                {
                    error = LDAP_ERROR_OperationNotSupportedException;
                }
                else if (e instanceof PartialResultException)
                {
                    error = LDAP_ERROR_PartialResultException;
                }
                else if (e instanceof ReferralException)
                {
                    error = LDAP_ERROR_ReferralException;
                }
                else if (e instanceof SchemaViolationException)
                {
                    error = LDAP_ERROR_SchemaViolationException;
                }
                else if (e instanceof ServiceUnavailableException)
                {
                    error = LDAP_ERROR_ServiceUnavailableException;
                }

                LdapHandlerLogger.log(LogService.LEVEL_DEBUG, e.toString());

                out.writeBoolean(false); // no more records will follow from the
                                         // nodes to process.
                out.writeBoolean(sizeExceeded);
                out.writeBoolean(true); // error message follows.
                out.writeInt(error);
                out.writeUTF(e.toString());
                // If the compression is on, we must -- close it properly.
                out.close();
                return;
            }
            finally
            {
                try
                {
                    if (results != null)
                    {
                        results.close();
                    }
                    if (dc != null)
                    {
                        dc.close();
                    }
                }
                catch (NamingException closeException)
                {
                }
            }

            out.writeBoolean(false); // no more records will follow from the
                                     // nodes to process.
            out.writeBoolean(sizeExceeded);
            out.writeBoolean(false); // no error message follows.

            // flush against the data;
            // this has to come before the compression is closed...
            out.close();

            // If the compression is on, we must -- close it properly.
            if (defaultCompression.booleanValue())
            {
                dos.close();
            }

            LdapHandlerLogger.log(LogHelper.getResource("EV_QUERY_COMPLETE_SENT_1") + " " + records_written + " " + LogHelper.getResource("EV_QUERY_COMPLETE_SENT_2"));
        }
        catch (IOException e)
        {
            LdapHandlerLogger.log(LogService.LEVEL_DEBUG, LogHelper.getResource("EV_ERRORS_WRITING_TO_CLIENT"));
            try
            {
                LdapHandlerLogger.log(LogService.LEVEL_DEBUG, e.toString());

                d.writeBoolean(false); // no more records will follow from the
                                       // nodes to process.
                d.writeBoolean(sizeExceeded);
                d.writeBoolean(true); // error message follows.
                d.writeInt(LDAP_ERROR_InternalProxyProviderError);
                d.writeUTF("Internal Proxy Provider Error");
                d.writeUTF(e.toString());
                d.close();
            }
            catch (IOException io)
            {
                return;
            }
        }
    }

    private static void writeAttributeValue(Object value, DataOutputStream out, boolean needToHash) throws IOException
    {
        // performs writing of the object to the output stream.
        if (needToHash)
        {
            byte[] newValue;
            byte[] passedInValue = (byte[]) value;

            try
            {
                // Create SHA digest and add the passed in value to it.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(passedInValue);
                newValue = md.digest();
            }
            catch (NoSuchAlgorithmException ae)
            {
                newValue = new byte[0];
            }

            out.writeBoolean(true); // byte value follows
            out.writeInt(newValue.length); // write the length of the value
            out.write(newValue); // write the attribute value
        }
        else
        {
            if (value instanceof byte[])
            {
                byte[] data = (byte[]) value;
                out.writeBoolean(true); // byte value follows
                out.writeInt(data.length); // write the length of the data
                out.write(data); // write the attribute data
            }
            else
            {
                String data = (String) value;
                out.writeBoolean(false); // is written as a string
                out.writeUTF(data); // write the attribute value
            }
        }
    }
}
