/*
 * Runs one LDAP search for a device request and streams the result back in a compact binary form.
 * processQuery reads the handler settings and splits an ldap URL into scheme, authority, base path
 * and the ?-separated attributes, scope, filter and extensions. When the URL has no authority it
 * falls back to the configured server, base and credentials, then searches through JNDI. Each
 * attribute value is written as one record through writeValue, optionally deflate-compressed and
 * optionally replaced by its SHA-1 digest, and a final trailer reports truncation and any error,
 * with NamingException subclasses mapped to the numeric codes declared here.
 */
package net.rim.ippp.ldap;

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
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.app.service.gateway.core.server.handler.protocols.ldap.support.LdapLog;

/**
 * Query class which exposes a 'processQuery()' method.
 *
 */
public class LdapQuery {
	/**
	 * Numeric error codes written after the error flag in the response trailer; NOT_SET is sent
	 * when a NamingException matches none of the subclasses tested in processQuery.
	 */
	public static final int NOT_SET 					= -1;
	public static final int BAD_QUERY_SYNTAX 			= 1;
	public static final int ATTRIBUTE_IN_USE 			= 101;
	public static final int ATTRIBUTE_MODIFICATION 		= 102;
	public static final int CANNOT_PROCEED 				= 103;
	public static final int COMMUNICATION 				= 104;
	public static final int CONFIGURATION 				= 105;
	public static final int CONTEXT_NOT_EMPTY 			= 106;
	public static final int INSUFFICIENT_RESOURCES 		= 107;
	public static final int INTERRUPTED_NAMING 			= 108;
	public static final int INVALID_ATTRIBUTE_IDENTIFIER= 109;
	public static final int INVALID_ATTRIBUTES 			= 110;
	public static final int INVALID_ATTRIBUTE_VALUE 	= 111;
	public static final int INVALID_NAME 				= 112;
	public static final int INVALID_SEARCH_CONTROLS 	= 113;
	public static final int INVALID_SEARCH_FILTER 		= 114;
	public static final int LIMIT_EXCEEDED 				= 115;
	public static final int LINK 						= 116;
	public static final int NAME_ALREADY_BOUND 			= 117;
	public static final int NAME_NOT_FOUND 				= 118;
	public static final int NAMING_SECURITY 			= 119;
	public static final int NO_INITIAL_CONTEXT 			= 120;
	public static final int NO_SUCH_ATTRIBUTE 			= 121;
	public static final int NOT_CONTEXT 				= 122;
	public static final int OPERATION_NOT_SUPPORTED 	= 123;
	public static final int PARTIAL_RESULT 				= 124;
	public static final int REFERRAL 					= 125;
	public static final int SCHEMA_VIOLATION 			= 126;
	public static final int SERVICE_UNAVAILABLE 		= 127;
	public static final int INTERNAL_ERROR 				= 128;
	public static final int AUTHENTICATION 				= 129;
	public static final int AUTHENTICATION_NOT_SUPPORTED= 130;
	public static final int NO_PERMISSION 				= 131;
	public static final int MISSING_DEFAULTS 			= 132;
	public static final int DEFAULT_AUTHENTICATION_FAILED= 133;
	public static final int SSL_ERROR 					= 134;
	/**
	 * Keys looked up in RimPublicProperties on every call to processQuery.
	 */
	private static final String DEFAULT_SERVER_PROPERTY = "application.handler.ldap.DEFAULT_SERVER";
	private static final String DEFAULT_PORT_PROPERTY = "application.handler.ldap.DEFAULT_PORT";
	private static final String DEFAULT_QUERY_PROPERTY = "application.handler.ldap.DEFAULT_QUERY";
	private static final String DEFAULT_LIMIT_PROPERTY = "application.handler.ldap.DEFAULT_LIMIT";
	private static final String COMPRESSION_PROPERTY = "application.handler.ldap.COMPRESSION";
	private static final String DEFAULT_USE_SSL_TLS_PROPERTY = "application.handler.ldap.DEFAULT_USE_SSL_TLS";
	private static final String DEFAULT_AUTH_USERNAME_PROPERTY = "application.handler.ldap.DEFAULT_AUTH_USERNAME";
	private static final String DEFAULT_AUTH_PASSWORD_PROPERTY = "application.handler.ldap.DEFAULT_AUTH_PASSWORD";

	/**
	 * Response layout: a compression boolean written uncompressed, then one record per value
	 * (true, new-entry flag, new-attribute flag, attribute id only when the attribute flag is set,
	 * value), then a trailer of false, truncated flag, error flag and, on error, an int code and a
	 * message string. hashedAttributes must hold lower-case names. Naming errors are reported in
	 * the stream, and I/O errors lead to a best-effort error trailer instead of being thrown.
	 */
	public static void processQuery(String uri, String username, String password, Vector hashedAttributes, DataOutputStream out)
	{
		// Declared outside the try so that the I/O error trailer can still report a truncation
		// seen before the write failed.
		boolean isTruncated = false;

		try
		{
			RimPublicProperties p = null;

			try
			{
				// If the properties cannot be loaded, the method returns without writing anything
				// to out.
				p = RimPublicProperties.getInstance();
			}
			catch (Throwable e)
			{
				LdapLog.log(4, ProxyLogger.getResource("EV_LDAP_CONF_INSTANCE"));
				return;
			}

			String defaultServer = p.getProperty(DEFAULT_SERVER_PROPERTY);
			String defaultPort = p.getProperty(DEFAULT_PORT_PROPERTY);
			String defaultQuery = p.getProperty(DEFAULT_QUERY_PROPERTY);
			// DEFAULT_LIMIT must hold a decimal number; it becomes the search count limit.
			long defaultCountLimit = Long.parseLong(p.getProperty(DEFAULT_LIMIT_PROPERTY));
			// new Boolean(String) yields true only for "true" in any case, so a missing
			// COMPRESSION or DEFAULT_USE_SSL_TLS property means false.
			boolean compression = new Boolean(p.getProperty(COMPRESSION_PROPERTY)).booleanValue();
			boolean defaultUseSsl = new Boolean(p.getProperty(DEFAULT_USE_SSL_TLS_PROPERTY)).booleanValue();
			String defaultUsername = p.getProperty(DEFAULT_AUTH_USERNAME_PROPERTY);
			String defaultPassword = p.getProperty(DEFAULT_AUTH_PASSWORD_PROPERTY);
			// Set when the configured server is used, so an authentication or permission failure
			// can be reported as DEFAULT_AUTHENTICATION_FAILED instead of as a device credential
			// error.
			boolean performingDefault = false;

			int colonSlashSlash = uri.indexOf("://");
			int firstSlash = uri.indexOf("/", colonSlashSlash + 3);
			String scheme = new String(uri.substring(0, colonSlashSlash));

			// validate scheme
			if (scheme.toLowerCase().equals("ldap") == false && scheme.toLowerCase().equals("ldaps") == false)
			{
				// The scheme check ignores case; any other scheme closes out with no bytes
				// written, so the client receives an empty response.
				LdapLog.log(ProxyLogger.getResource("EV_SCHEME_ERROR") + " '" + scheme + "' " + ProxyLogger.getResource("EV_NOT_HANDLED"));
				out.close();
				return;
			} // if

			String authority = new String(uri.substring(colonSlashSlash + 3, firstSlash));

			int begin = firstSlash;

			// Without a '?', the path runs to the end of the URI and remaining is empty, which
			// leaves every query field null.
			int end = uri.indexOf("?", begin);
			if (end == -1)
			{
				end = uri.length();
			} // if
			String path = new String(uri.substring(begin + 1, end));
			String remaining = new String(uri.substring(end));

			LdapLog.log(ProxyLogger.getResource("EV_STARTING_QUERY") + " " + uri);

			// create an initialization env for the context factory
			Hashtable env = new Hashtable();
			// Uses the JDK's LDAP provider, and referrals returned by the server are followed
			// automatically.
			env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
			env.put("java.naming.referral", "follow");

			if (authority == null || authority.length() == 0)
			{
				performingDefault = true;

				if (defaultServer == null || defaultServer.length() == 0 || defaultPort == null || defaultPort.length() == 0)
				{
					LdapLog.log(4, ProxyLogger.getResource("EV_NEEDED_DEFAULT_VARIABLES"));
					// Error response sent before compression is chosen: four booleans (not
					// compressed, no entries, not truncated, error), then the code, then the
					// message.
					out.writeBoolean(false); // not compressed
					out.writeBoolean(false); // no more entries
					out.writeBoolean(false); // not truncated
					out.writeBoolean(true); // contains an error
					out.writeInt(MISSING_DEFAULTS);
					out.writeUTF(ProxyLogger.getResource("EV_NEEDED_DEFAULT_VARIABLES"));
					out.close();
					return;
				} // if
				else
				{
					// no server in the query: use the default values from the config file

					LdapLog.log(ProxyLogger.getResource("EV_DEFAULT_SERVER") + " " + defaultServer);
					LdapLog.log("  " + ProxyLogger.getResource("EV_DEFAULT_PORT") + " " + defaultPort);

					// force to ldaps if config file says default connection uses ssl
					if (defaultUseSsl == true)
					{
						// Only the default-server path forces ldaps; an explicit authority keeps
						// the scheme the device sent.
						scheme = "ldaps";
					} // if

					authority = defaultServer + ":" + defaultPort;

					// if the ldap:// format passed by the phone does not contain a base path,
					// retrieve ldap base path from config file

					if (path == null || path.length() == 0)
					{
						// A base path from the device wins; the configured base is used only when
						// the URL path is empty, and a missing one becomes the empty base.
						if (defaultQuery == null)
						{
							defaultQuery = "";
						} // if

						LdapLog.log(" " + ProxyLogger.getResource("EV_DEFAULT_QUERY") + " " + defaultQuery);
						path = defaultQuery;
					} // if

					// Binds with the configured account only when both username and password are
					// non-empty; otherwise the search is anonymous.
					if (defaultUsername != null && defaultUsername.length() > 0 && defaultPassword != null && defaultPassword.length() > 0)
					{
						env.put(Context.SECURITY_AUTHENTICATION, "simple");
						env.put(Context.SECURITY_PRINCIPAL, defaultUsername);
						env.put(Context.SECURITY_CREDENTIALS, defaultPassword);
						LdapLog.log(ProxyLogger.getResource("EV_DEFAULT_AUTHENTICATION"));
					} // if
				} // else
			} // if
			else
			{
				// use credentials from phone
				if (username != null && username.length() > 0 && password != null && password.length() > 0)
				{
					// Device credentials apply only when the URL names a server; with the default
					// server they are ignored, and the empty values from the handler mean an
					// anonymous bind.
					env.put(Context.SECURITY_AUTHENTICATION, "simple");
					env.put(Context.SECURITY_PRINCIPAL, username);
					env.put(Context.SECURITY_CREDENTIALS, password);
					LdapLog.log(ProxyLogger.getResource("EV_DEVICE_AUTHENTICATION"));
				} // if
			} // else

			String[] fields = new String[4];

			// extract attribute, scope, filter, extensions portion
			StringTokenizer st = new StringTokenizer(remaining, "?", true);
			// Each '?' advances field before the text after it is stored, so "?cn??(x)" puts "cn"
			// in fields[0], leaves fields[1] null and puts "(x)" in fields[2]; at most four '?'
			// sections fit in fields.
			int field = -1;
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();

				if (token.equals("?"))
				{
					field++;
				} // if
				else
				{
					fields[field] = new String(token);
				} // else
			} // while

			LdapLog.log("    " + ProxyLogger.getResource("EV_SCHEME") + ": '" + scheme + "'");
			LdapLog.log("      " + ProxyLogger.getResource("EV_AUTH") + ": '" + authority + "'");
			LdapLog.log("      " + ProxyLogger.getResource("EV_PATH") + ": '" + path + "'");
			LdapLog.log("     " + ProxyLogger.getResource("EV_QUERY") + ": '" + remaining + "'");
			LdapLog.log(ProxyLogger.getResource("EV_ATTRIBUTES") + ": '" + fields[0] + "'");
			LdapLog.log("     " + ProxyLogger.getResource("EV_SCOPE") + ": '" + fields[1] + "'");
			LdapLog.log("    " + ProxyLogger.getResource("EV_FILTER") + ": '" + fields[2] + "'");
			LdapLog.log(ProxyLogger.getResource("EV_EXTENSIONS") + ": '" + fields[3] + "'");

			// set the url in the env hashtable
			env.put(Context.PROVIDER_URL, scheme + "://" + authority + "/" + path);

			// create dir context
			SearchControls controls = new SearchControls();
			// The provider URL carries the base path, so the search below uses the empty name
			// relative to it. The configured limit caps the number of entries, and going past it
			// shows up as SizeLimitExceededException while results are read.
			controls.setCountLimit(defaultCountLimit);

			// get and set the attributes (if available)
			if (fields[0] != null && fields[0] != "")
			{
				// Comma-separated names such as "cn,mail" become {"cn", "mail"}; when no list is
				// set the server returns all attributes.
				StringTokenizer tokenizer = new StringTokenizer(fields[0], ",");

				String[] attributes = new String[tokenizer.countTokens()];

				field = 0;
				while (tokenizer.hasMoreTokens())
					attributes[field++] = tokenizer.nextToken();

				controls.setReturningAttributes(attributes);
			} // if

			// set the scope (if available)
			if (fields[1] != null && fields[1] != "")
			{
				// Scope keywords match without regard to case; a missing scope means OBJECT_SCOPE,
				// which returns only the base entry itself.
				if (fields[1].equalsIgnoreCase("sub"))
					controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				else if (fields[1].equalsIgnoreCase("base"))
					controls.setSearchScope(SearchControls.OBJECT_SCOPE);
				else if (fields[1].equalsIgnoreCase("one"))
					controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
				else
				{
					// An unknown scope is answered with the uncompressed error layout and
					// BAD_QUERY_SYNTAX.
					LdapLog.log(4, ProxyLogger.getResource("EV_BAD_SCOPE_STATEMENT"));
					out.writeBoolean(false); // not compressed
					out.writeBoolean(false); // no more entries
					out.writeBoolean(false); // not truncated
					out.writeBoolean(true); // contains an error
					out.writeInt(BAD_QUERY_SYNTAX); // bad query
					out.writeUTF("Bad query syntax.");
					out.close();
					return;
				} // else
			} // if
			else
				controls.setSearchScope(SearchControls.OBJECT_SCOPE);

			// set the filter (use a generic filter if not specified)
			String name = "";
			String filter = "";

			// Without a filter, every entry in scope matches, since every entry has an
			// objectclass.
			if (fields[2] != null && fields[2] != "")
				filter = fields[2];
			else
				filter = "(objectclass=*)";

			if (fields[3] != null && fields[3] != "") ;

			// set the extensions (if available)
			String[] extensions = new String[0];

			if (fields[3] != null && fields[3] != "")
			{
				st = new StringTokenizer(fields[3], ",");
				extensions = new String[st.countTokens()];

				field = 0;
				while (st.hasMoreTokens())
				{
					String token = st.nextToken();
					extensions[field++] = new String(token);
				} // while
			} // if

			LdapLog.log(ProxyLogger.getResource("EV_START_QUERY"));

			InitialDirContext context = null;
			NamingEnumeration results = null;
			NamingException exception = null;
			int entryCount = 0;
			// Both flags start true, so the first value record of the response opens a new entry
			// and a new attribute.
			boolean closeAttributeFlag = true;
			boolean closeEntryFlag = true;
			DeflaterOutputStream deflaterOut = null;

			// tell the phone if compression will be used or not
			out.writeBoolean(compression);

			// turn on compression on the data output stream if configured
			DataOutputStream o;

			// The compression flag was written raw on out and is the only part never compressed;
			// everything after it goes through o.
			if (compression)
			{
				LdapLog.log(ProxyLogger.getResource("EV_ENABLE_DATASTREAM_COMPRESSION"));
				deflaterOut = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION));
				o = new DataOutputStream(deflaterOut);
			} // if
			else
			{
				LdapLog.log(ProxyLogger.getResource("EV_DISABLE_DATASTREAM_COMPRESSION"));
				o = out;
			} // else

			try
			{
				// Connecting, binding and searching all happen here. Any NamingException from
				// them, or from reading results other than a size limit, is turned into an error
				// trailer below.
				context = new InitialDirContext(env);
				results = context.search(name, filter, controls);

				try
				{
					while (results.hasMore())
					{
						SearchResult item = null;

						// From the second entry on, the previous entry's records are flushed
						// through o, the deflater and out before the next result is fetched.
						if (entryCount > 0)
						{
							o.flush();

							// push the previous entry out to the client
							if (compression)
							{
								deflaterOut.flush();
							} // if
							out.flush();
						} // if

						item = (SearchResult)results.next();
						NamingEnumeration attributes = item.getAttributes().getAll();
						boolean hashed = false;

						while (attributes.hasMore())
						{
							Attribute a = (Attribute)attributes.next();
							String id = a.getID();
							NamingEnumeration values = a.getAll();

							// Names in hashedAttributes are lower-case, so the id is lowered
							// before lookup. The attribute is hashed only if every value is a byte
							// array, and a single string value turns hashing off for all its
							// values.
							hashed = hashedAttributes.contains(id.toLowerCase());
							if (hashed)
							{
								// hash only if every value is binary
								while (values.hasMore())
								{
									Object value = values.next();

									if (!(value instanceof byte[]))
									{
										hashed = false;
										break;
									} // if
								} // while
							} // if

							if (hashed)
							{
								// Example: a binary attribute "jpegPhoto" listed in the request is
								// sent as "SHA1-jpegPhoto", and each of its values is a digest
								// instead of the raw bytes.
								id = "SHA1-" + id;
							} // if

							// The binary check used up the enumeration, so it is fetched again to
							// write every value.
							values = a.getAll();
							while (values.hasMore())
							{
								Object value = values.next();
								// Each value record begins with true, meaning a record follows;
								// the trailer's leading false ends the list.
								o.writeBoolean(true);
								o.writeBoolean(closeEntryFlag);
								o.writeBoolean(closeAttributeFlag);

								if (closeAttributeFlag == true)
								{
									o.writeUTF(id);
								} // if

								writeValue(value, o, hashed);

								// Example: an entry with cn=[a] then mail=[x,y] writes
								// (true,true,true,"cn",a), (true,false,true,"mail",x),
								// (true,false,false,y). Only the first value of an entry carries
								// the entry flag, and only the first value of an attribute carries
								// its id.
								closeAttributeFlag = false;
								closeEntryFlag = false;
							} // while

							// The next attribute of the same entry starts with its id but without
							// the entry flag; an attribute with no values writes no record.
							closeAttributeFlag = true;
							closeEntryFlag = false;
						} // while

						// Reset so that the first value of the next entry opens a new entry.
						closeAttributeFlag = true;
						closeEntryFlag = true;
						entryCount++;
					} // while
				} // try
				catch (SizeLimitExceededException e)
				{
					// A size limit is not an error: entries already written stay, and the normal
					// trailer is sent with the truncated flag set.
					LdapLog.log("-" + ProxyLogger.getResource("EV_QUERY_RETURNED_TRUNCATING_1") + " " + controls.getCountLimit()
							+ " " + ProxyLogger.getResource("EV_QUERY_RETURNED_TRUNCATING_2"));
					isTruncated = true;
				} // try-catch
			} // try
			catch (NamingException e)
			{
				exception = e;
				// NOT_SET remains when none of the tested subclasses match.
				int error_code = NOT_SET;

				// Order matters where types are related. AuthenticationException,
				// NoPermissionException and AuthenticationNotSupportedException all extend
				// NamingSecurityException, so they are tested before it, and a
				// SizeLimitExceededException thrown by the search call itself maps to
				// LIMIT_EXCEEDED because it extends LimitExceededException.
				if (exception instanceof AttributeInUseException)
				{
					error_code = ATTRIBUTE_IN_USE;
				} // if
				else if (exception instanceof AttributeModificationException)
				{
					error_code = ATTRIBUTE_MODIFICATION;
				} // if
				else if (exception instanceof CannotProceedException)
				{
					error_code = CANNOT_PROCEED;
				} // if
				else if (exception instanceof ConfigurationException)
				{
					error_code = CONFIGURATION;
				} // if
				else if (exception instanceof ContextNotEmptyException)
				{
					error_code = CONTEXT_NOT_EMPTY;
				} // if
				else if (exception instanceof InsufficientResourcesException)
				{
					error_code = INSUFFICIENT_RESOURCES;
				} // if
				else if (exception instanceof InterruptedNamingException)
				{
					error_code = INTERRUPTED_NAMING;
				} // if
				else if (exception instanceof InvalidAttributeIdentifierException)
				{
					error_code = INVALID_ATTRIBUTE_IDENTIFIER;
				} // if
				else if (exception instanceof InvalidAttributesException)
				{
					error_code = INVALID_ATTRIBUTES;
				} // if
				else if (exception instanceof InvalidAttributeValueException)
				{
					error_code = INVALID_ATTRIBUTE_VALUE;
				} // if
				else if (exception instanceof InvalidNameException)
				{
					error_code = INVALID_NAME;
				} // if
				else if (exception instanceof InvalidSearchControlsException)
				{
					error_code = INVALID_SEARCH_CONTROLS;
				} // if
				else if (exception instanceof InvalidSearchFilterException)
				{
					error_code = INVALID_SEARCH_FILTER;
				} // if
				else if (exception instanceof LimitExceededException)
				{
					error_code = LIMIT_EXCEEDED;
				} // if
				else if (exception instanceof LinkException)
				{
					error_code = LINK;
				} // if
				else if (exception instanceof NameAlreadyBoundException)
				{
					error_code = NAME_ALREADY_BOUND;
				} // if
				else if (exception instanceof NameNotFoundException)
				{
					error_code = NAME_NOT_FOUND;
				} // if
				else if (exception instanceof NoInitialContextException)
				{
					error_code = NO_INITIAL_CONTEXT;
				} // if
				else if (exception instanceof NoSuchAttributeException)
				{
					error_code = NO_SUCH_ATTRIBUTE;
				} // if
				else if (exception instanceof NotContextException)
				{
					error_code = NOT_CONTEXT;
				} // if
				else if (exception instanceof OperationNotSupportedException)
				{
					error_code = OPERATION_NOT_SUPPORTED;
				} // if
				else if (exception instanceof PartialResultException)
				{
					error_code = PARTIAL_RESULT;
				} // if
				else if (exception instanceof ReferralException)
				{
					error_code = REFERRAL;
				} // if
				else if (exception instanceof SchemaViolationException)
				{
					error_code = SCHEMA_VIOLATION;
				} // if
				else if (exception instanceof ServiceUnavailableException)
				{
					error_code = SERVICE_UNAVAILABLE;
				} // if
				else if (exception instanceof AuthenticationException)
				{
					// if credentials specified were of the default type, send a DEFAULT authentication,
					// otherwise send a normal authentication

					if (performingDefault == true)
					{
						// A failure with the configured account is reported apart from one with
						// the device's own credentials.
						error_code = DEFAULT_AUTHENTICATION_FAILED;
					} // if
					else
					{
						error_code = AUTHENTICATION;
					} // else
				} // if
				else if (exception instanceof NoPermissionException)
				{
					// if credentials specified were of the default type, send a DEFAULT authentication,
					// otherwise send a normal authentication

					if (performingDefault == true)
					{
						error_code = DEFAULT_AUTHENTICATION_FAILED;
					} // if
					else
					{
						error_code = NO_PERMISSION;
					} // else
				} // else if
				else if (exception instanceof CommunicationException)
				{
					// determine if communication exception is SSL related or generic (non-ssl)

					Throwable t = exception.getRootCause();
					// The root cause separates TLS failures, such as handshake or certificate
					// errors on ldaps, from other connection errors.
					if (t instanceof SSLException)
					{
						error_code = SSL_ERROR;
					} // if
					else
					{
						error_code = COMMUNICATION;
					} // else

				} // else if
				else if (exception instanceof AuthenticationNotSupportedException)
				{
					error_code = AUTHENTICATION_NOT_SUPPORTED;
				} // if
				else if (exception instanceof NamingSecurityException)
				{
					error_code = NAMING_SECURITY;
				} // if

				// send exception to user
				LdapLog.log(4, exception.toString());

				// This trailer goes through o, so with compression on it is deflated like the
				// entries and may follow entries already sent; it leaves out the compression
				// boolean, which was already written.
				o.writeBoolean(false); // no more entries
				o.writeBoolean(isTruncated); // was truncated, maybe
				o.writeBoolean(true); // contains an error
				o.writeInt(error_code);
				o.writeUTF(exception.toString());
				o.close();
				return;
			} // try-catch
			finally
			{
				// The finally block runs on both the success path and the error-return path; close
				// failures are ignored so that they do not interrupt the response.
				try
				{
					if (results != null)
					{
						results.close();
					} // if
				} // try
				catch (NamingException e)
				{
				} // try-catch

				try
				{
					if (context != null)
					{
						context.close();
					} // if
				} // try
				catch (NamingException e)
				{
				} // try-catch
			} // finally

			// Success trailer: no more records, the truncation flag, and no error.
			o.writeBoolean(false); // no more entries
			o.writeBoolean(isTruncated); // was truncated, maybe
			o.writeBoolean(false); // no error
			// Closing o finishes the deflate stream when one is used and closes out, so the later
			// deflaterOut.close has nothing left to write.
			o.close();

			if (compression)
			{
				deflaterOut.close();
			} // if

			// entryCount counts whole entries, including those that had no values.
			LdapLog.log(ProxyLogger.getResource("EV_QUERY_COMPLETE_SENT_1") + " " + entryCount + " " +
					ProxyLogger.getResource("EV_QUERY_COMPLETE_SENT_2"));
		} // try
		catch (IOException e)
		{
			// Any write failure falls back to an uncompressed error trailer written straight to
			// out, with INTERNAL_ERROR, a fixed message and the exception text; if that also
			// fails, nothing more is done.
			LdapLog.log(4, ProxyLogger.getResource("EV_ERRORS_WRITING_TO_CLIENT"));

			try
			{
				LdapLog.log(4, e.toString());
				out.writeBoolean(false); // no more entries
				out.writeBoolean(isTruncated); // was truncated, maybe
				out.writeBoolean(true); // contains an error
				out.writeInt(INTERNAL_ERROR); // internal error
				out.writeUTF("Internal Proxy Provider Error");
				out.writeUTF(e.toString());
				out.close();
				return;
			} // try
			catch (IOException g)
			{
			} // try-catch
		} // try-catch
	}

	/**
	 * Writes one value as a binary flag, then either an int length plus the bytes or a modified
	 * UTF-8 string. With hashed set, the value must be a byte array and its 20-byte SHA-1 digest
	 * is sent instead; a value that is neither a byte array nor hashed is cast to String.
	 */
	private static void writeValue(Object value, DataOutputStream out, boolean hashed) throws IOException
	{
		if (hashed)
		{
			byte[] buffer = (byte[])value;

			// do SHA1 hashing
			MessageDigest d = null;
			try
			{
				// The standard "SHA" algorithm name selects SHA-1, and a new digest is created for
				// each value so no state carries over between values.
				d = MessageDigest.getInstance("SHA");
				d.update(buffer);
				buffer = d.digest();
			} // try

			catch (NoSuchAlgorithmException e)
			{
				// If the algorithm is unavailable, the value is sent as a zero-length binary
				// record instead of failing the whole query.
				buffer = new byte[0];
			} // try-catch

			out.writeBoolean(true);
			out.writeInt(buffer.length);
			out.write(buffer);
		} // if
		else if (value instanceof byte[])
		{
			byte[] buffer = (byte[])value;

			out.writeBoolean(true);
			out.writeInt(buffer.length);
			out.write(buffer);
		} // if
		else
		{
			String data = (String)value;
			out.writeBoolean(false);
			out.writeUTF(data);
		} // else
	} // writeValue()
}
