/*
 * Runs an LDAP URL query through JNDI and streams the results to a client in a compact binary
 * format. runQuery reads defaults from the public properties, splits the URL into scheme,
 * authority, path and the four "?"-separated parts (attributes, scope, filter, extensions), builds
 * the JNDI environment and SearchControls, then searches and writes one record per attribute
 * value, optionally through a deflater. writeValue encodes each value as raw bytes, a SHA-1 digest
 * or a UTF string. Every exit that reaches the client ends the stream with hasOneMore false, the
 * size-limit flag and an error flag, followed by an error code and message when the flag is set.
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
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.ldap2.LdapLog;

public class LdapQueryRunner
{
	/**
	 * The ERR_ codes go out as the int error code of the error trailer: 1 and 132 for checks made
	 * here, 101 to 131 for JNDI exception types, 128 for write failures, and 0 for a
	 * NamingException matching none of them.
	 */
	public static final int ERR_UNSPECIFIED = -1;
	public static final int ERR_BAD_QUERY_SYNTAX = 1;
	public static final int ERR_ATTRIBUTE_IN_USE = 101;
	public static final int ERR_ATTRIBUTE_MODIFICATION = 102;
	public static final int ERR_CANNOT_PROCEED = 103;
	public static final int ERR_COMMUNICATION = 104;
	public static final int ERR_CONFIGURATION = 105;
	public static final int ERR_CONTEXT_NOT_EMPTY = 106;
	public static final int ERR_INSUFFICIENT_RESOURCES = 107;
	public static final int ERR_INTERRUPTED_NAMING = 108;
	public static final int ERR_INVALID_ATTRIBUTE_IDENTIFIER = 109;
	public static final int ERR_INVALID_ATTRIBUTES = 110;
	public static final int ERR_INVALID_ATTRIBUTE_VALUE = 111;
	public static final int ERR_INVALID_NAME = 112;
	public static final int ERR_INVALID_SEARCH_CONTROLS = 113;
	public static final int ERR_INVALID_SEARCH_FILTER = 114;
	public static final int ERR_LIMIT_EXCEEDED = 115;
	public static final int ERR_LINK = 116;
	public static final int ERR_NAME_ALREADY_BOUND = 117;
	public static final int ERR_NAME_NOT_FOUND = 118;
	public static final int ERR_NAMING_SECURITY = 119;
	public static final int ERR_NO_INITIAL_CONTEXT = 120;
	public static final int ERR_NO_SUCH_ATTRIBUTE = 121;
	public static final int ERR_NOT_CONTEXT = 122;
	public static final int ERR_OPERATION_NOT_SUPPORTED = 123;
	public static final int ERR_PARTIAL_RESULT = 124;
	public static final int ERR_REFERRAL = 125;
	public static final int ERR_SCHEMA_VIOLATION = 126;
	public static final int ERR_SERVICE_UNAVAILABLE = 127;
	public static final int ERR_INTERNAL = 128;
	public static final int ERR_AUTHENTICATION = 129;
	public static final int ERR_AUTHENTICATION_NOT_SUPPORTED = 130;
	public static final int ERR_NO_PERMISSION = 131;
	public static final int ERR_NEEDED_DEFAULT_VARIABLES = 132;


	/**
	 * Writes a leading compressed flag, then records of hasOneMore true, firstInEntry,
	 * firstOfAttribute, the attribute id on an attribute's first value, and the value; then the
	 * trailer. attrs holds lowercase attribute ids whose byte[] values are sent as digests. Errors
	 * are reported through out rather than thrown, and out is closed on every path that writes to
	 * it.
	 */
	public static void runQuery( String queryString, String username, String password, Vector attrs, DataOutputStream out )
	{
		// record whether or not the results were cut off by the size limit
		boolean reachedEnd = false;


		// attempt to get a hold of the public configuration properties
		RimPublicProperties properties;
		try
		{
			properties = RimPublicProperties.getInstance();
		}
		catch( Throwable throwable )
		{
			// Without properties nothing is written and out is left open.
			LdapLog.log( 4, LogHelper.getResource( "EV_LDAP_CONF_INSTANCE" ) );
			return;
		}
		
		try
		{
			String defaultHost = properties.getProperty( "application.handler.ldap.DEFAULT_SERVER" );
			String defaultPort = properties.getProperty( "application.handler.ldap.DEFAULT_PORT" );
			String defaultQuery = properties.getProperty( "application.handler.ldap.DEFAULT_QUERY" );
			// The DEFAULT_LIMIT value becomes the search count limit below; an absent COMPRESSION
			// property gives false.
			long tempLong = Long.parseLong( properties.getProperty( "application.handler.ldap.DEFAULT_LIMIT" ));
			boolean useCompression = Boolean.valueOf( properties.getProperty( "application.handler.ldap.COMPRESSION" )).booleanValue();





			// parse the uri
			int colon = queryString.indexOf( "://" );
			int slash = queryString.indexOf( "/", colon + 3 );


			String scheme = new String( queryString.substring( 0, colon ));
			// The scheme is compared case-insensitively; any other scheme returns without writing
			// anything to the client.
			if( !scheme.toLowerCase().equals( "ldap" ) )
			{
				LdapLog.log( LogHelper.getResource( "EV_SCHEME_ERROR" ) +" '"+ scheme +"' "+ LogHelper.getResource( "EV_NOT_HANDLED" ));
				return;
			}
			String authority = new String( queryString.substring( colon + 3, slash ));
			int question = queryString.indexOf( "?", slash );
			if( question < 0 )
			{
				// With no "?" the query part is empty and all four query fields stay null.
				question = queryString.length();
			}
			String path = new String( queryString.substring( slash + 1, question ));
			String query = new String( queryString.substring( question ));
			
			
			// if there is no authority portion of this url, use
			// the default ones instead.
			
			LdapLog.log( LogHelper.getResource( "EV_STARTING_QUERY" ) +" "+ queryString );
			if( authority == null || authority.length() == 0 )
			{
				if( defaultHost == null || defaultHost.length() == 0 ||
						defaultPort == null || defaultPort.length() == 0 )
				{
					LdapLog.log( 4, LogHelper.getResource( "EV_NEEDED_DEFAULT_VARIABLES" ));       
					// This error comes before any data, so the compressed flag is false and the
					// whole trailer is plain.
					out.writeBoolean( false );       //compressed
					out.writeBoolean( false );       //hasOneMore
					out.writeBoolean( false );       //wasSizeLimitReached
					out.writeBoolean( true );        //hasError
					out.writeInt( ERR_NEEDED_DEFAULT_VARIABLES ); //error code
					out.writeUTF( LogHelper.getResource( "EV_NEEDED_DEFAULT_VARIABLES" ));
					out.close();
					return;
				}
				else
				{ 
					LdapLog.log( LogHelper.getResource( "EV_DEFAULT_SERVER" ) +" "+ defaultHost );
					LdapLog.log( "  "+ LogHelper.getResource( "EV_DEFAULT_PORT" ) +" "+ defaultPort);
					// Host and port come only from the defaults; the default query replaces the
					// path only when the URL gave none.
					authority = defaultHost + ":" + defaultPort;
					if( path == null || path.length() == 0 )
					{
						if( defaultQuery == null )
						{
							defaultQuery = "";
						}
						LdapLog.log( " "+ LogHelper.getResource( "EV_DEFAULT_QUERY" ) +" "+ defaultQuery );
						path = defaultQuery;
					}
				}
			}


			// parse the query string
			String [] querySplit = new String[4];
			// i starts at -1 so the first "?" selects slot 0; empty parts leave their slot null.
			// Example: "?cn??(cn=a)" yields attributes "cn", scope null and filter "(cn=a)".
			int i = -1;
			StringTokenizer qsTokens = new StringTokenizer( query, "?", true );
			while( qsTokens.hasMoreTokens() )
			{
				String token = qsTokens.nextToken();
				if( token.equals( "?" ))
				{
					i++;
				}
				else
				{
					querySplit[i] = new String(token);
				}
			}
			LdapLog.log( "    "+ LogHelper.getResource( "EV_SCHEME" ) +": '"+ scheme +"'" );
			LdapLog.log( "      "+ LogHelper.getResource( "EV_AUTH" ) +": '"+ authority +"'" );
			LdapLog.log( "      "+ LogHelper.getResource( "EV_PATH" ) +": '"+ path +"'" );
			LdapLog.log( "     "+ LogHelper.getResource( "EV_QUERY" ) +": '"+ query +"'" );
			LdapLog.log( LogHelper.getResource( "EV_ATTRIBUTES" ) +": '"+ querySplit[0] +"'" );
			LdapLog.log( "     "+ LogHelper.getResource( "EV_SCOPE" ) +": '"+ querySplit[1] +"'" );
			LdapLog.log( "    "+ LogHelper.getResource( "EV_FILTER" ) +": '"+ querySplit[2] +"'" );
			LdapLog.log( LogHelper.getResource( "EV_EXTENSIONS" ) +": '"+ querySplit[3] +"'" );


			// set up our jndi environment
			Hashtable env = new Hashtable();
			env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
			// The provider URL carries the possibly defaulted authority and path; the search below
			// uses "" as its base relative to it.
			env.put( Context.PROVIDER_URL, scheme +"://"+ authority +"/"+ path );

			// Referrals are followed by JNDI instead of being returned.
			env.put( "java.naming.referral", "follow" );

			// set up our search controls
			SearchControls controls = new SearchControls();
			// Passing this limit raises SizeLimitExceededException while enumerating, handled
			// below as a truncated result.
			controls.setCountLimit( tempLong ); 
			if(( querySplit[0] != null ) && ( querySplit[0] != "" ))
			{
				// A comma list such as "cn,mail" becomes {"cn","mail"}; without it all attributes
				// are returned.
				StringTokenizer attrTokens = new StringTokenizer( querySplit[0], "," );
				String [] returningAttrs = new String[attrTokens.countTokens()];
				i = 0;
				while( attrTokens.hasMoreTokens() )
				{
					returningAttrs[i++] = attrTokens.nextToken();
				}
				controls.setReturningAttributes( returningAttrs );
			}
			// Scope "sub", "base" or "one" maps to subtree, object or one-level scope in any case;
			// an unknown word ends with ERR_BAD_QUERY_SYNTAX, and an absent scope means base.
			if(( querySplit[1] != null ) && ( querySplit[1] != "" ))
			{
				if( querySplit[1].equalsIgnoreCase( "sub" ))
				{
					controls.setSearchScope( SearchControls.SUBTREE_SCOPE );
				}
				else if( querySplit[1].equalsIgnoreCase( "base" ))
				{
					controls.setSearchScope( SearchControls.OBJECT_SCOPE );

				}
				else if( querySplit[1].equalsIgnoreCase( "one" ))
				{
					controls.setSearchScope( SearchControls.ONELEVEL_SCOPE );
				}
				else

				{
					LdapLog.log( 4, LogHelper.getResource( "EV_BAD_SCOPE_STATEMENT" ) );
					out.writeBoolean( false );       //compressed
					out.writeBoolean( false );       //hasOneMore
					out.writeBoolean( false );       //wasSizeLimitReached
					out.writeBoolean( true );        //hasError
					out.writeInt( ERR_BAD_QUERY_SYNTAX ); //error code
					out.writeUTF( "Bad query syntax." );
					out.close();
					return;
				}
			}
			else
			{
				controls.setSearchScope( SearchControls.OBJECT_SCOPE );
			}
			String filter = "";
			if(( querySplit[2] != null ) && ( querySplit[2] != "" ))
			{
				filter = querySplit[2];
			}
			else
			{
				// With no filter every entry matches.
				filter = "(objectclass=*)";
			}
			if(( querySplit[3] == null ) || ( querySplit[3] == "" ))
			{
			}
			else
			{
				// dont handle this now
			}
			String [] extensionSplit = new String[0] ;
			if(( querySplit[3] != null ) && ( querySplit[3] != "" ))
			{
				StringTokenizer attrTokens = new StringTokenizer( querySplit[3], "," );
				extensionSplit = new String[attrTokens.countTokens()];
				i = 0;
				while( attrTokens.hasMoreTokens() )
				{
					String token = attrTokens.nextToken();
					extensionSplit[i++] = new String(token);
				}
			}
			// do the search and process it
			LdapLog.log( LogHelper.getResource( "EV_START_QUERY" ));
			NamingEnumeration results = null;
			DeflaterOutputStream deflatedStream = null;
			boolean firstInEntry = true;
			boolean firstOfAttribute = true;
			DataOutputStream relevantOut = null;
			int rowsReturned = 0;
			// tell the client whether the rest of the stream is compressed
			out.writeBoolean( useCompression );
       
			// deflate the outgoing stream if compression is enabled
			if( useCompression )
			{
				LdapLog.log( LogHelper.getResource( "EV_ENABLE_DATASTREAM_COMPRESSION" ));
         
				deflatedStream = new DeflaterOutputStream( out, new Deflater( Deflater.BEST_COMPRESSION ));
       
				relevantOut = new DataOutputStream( deflatedStream );
			}
			else
			{
				LdapLog.log( LogHelper.getResource( "EV_DISABLE_DATASTREAM_COMPRESSION" ));
       
				relevantOut = out;
			}





			// any authentication necessary?
			if( username != null && !username.equals( "" ) &&
					password != null && !password.equals( "" ) )
			{
				env.put( Context.SECURITY_AUTHENTICATION, "simple" );
        
				env.put( Context.SECURITY_PRINCIPAL, username );
				env.put( Context.SECURITY_CREDENTIALS, password );
			}

			// connect to the server and query it
			DirContext ctx = null;
			try
			{
				ctx = new InitialDirContext( env );
        
				results = ctx.search( "", filter, controls );
        
				try
				{
					while( results.hasMore() )
					{
						SearchResult entry = null;
          
						// flush before every row except the first
						if(( rowsReturned != 0 ))
						{
							relevantOut.flush();
            
							if( useCompression )
							{
								deflatedStream.flush();
							}
            
							out.flush();
						}
          
						entry = (SearchResult)results.next();
          
						NamingEnumeration attributes = entry.getAttributes().getAll();
						while( attributes.hasMore() )
						{
							Attribute currentAttribute = (Attribute)attributes.next();
            
							String attrId = currentAttribute.getID();
           
							// if this attribute is in the list of binary attributes
							// check to see if all of its values really are byte[];
							// only then are the values sent as sha1 digests
							NamingEnumeration singleValues = currentAttribute.getAll();
							// The check consumes singleValues; one non-byte[] value clears the
							// flag. Example: a photo attribute listed in attrs whose values are
							// all byte[] is sent as "SHA1-" plus its id, with each value replaced
							// by its digest.
							boolean requiresMunging = attrs.contains( attrId.toLowerCase() );
							while(( requiresMunging ) && ( singleValues.hasMore() ))
							{
								Object tempObject = singleValues.next();
              
								if( tempObject instanceof byte[] )
								{
									continue;
								}
								requiresMunging = false;
							}
							if( requiresMunging )
							{
								attrId = "SHA1-" + attrId;
							}
           
							// A fresh enumeration is needed because the check above used up the
							// first one.
							NamingEnumeration values = currentAttribute.getAll();
							while( values.hasMore() )
							{
								Object obj = values.next();
								relevantOut.writeBoolean( true );   //hasOneMore
								relevantOut.writeBoolean( firstInEntry );
								relevantOut.writeBoolean( firstOfAttribute );
								if( firstOfAttribute )
								{
									relevantOut.writeUTF( attrId );  
								}
								writeValue( obj, relevantOut, requiresMunging );
								firstOfAttribute = false;
								firstInEntry = false;
							}
							// Example: an entry with cn=[a,b] and mail=[m] gives (firstInEntry,
							// firstOfAttribute) pairs (true,true), (false,false), (false,true);
							// only the next entry resets firstInEntry.
							firstOfAttribute = true;
							firstInEntry = false;
						}
						firstOfAttribute = true;
						firstInEntry = true;
						rowsReturned ++;
					}
				}
				catch( SizeLimitExceededException ex )
				{
					// Only enumeration is inside this catch, so rows already sent stay valid and
					// the normal trailer reports the truncation; a limit error thrown by the
					// search call itself goes to the outer catch instead.
					LdapLog.log( "-"+ LogHelper.getResource( "EV_QUERY_RETURNED_TRUNCATING_1" ) +" "+ controls.getCountLimit()
							+" "+ LogHelper.getResource( "EV_QUERY_RETURNED_TRUNCATING_2" ));
					reachedEnd = true;
				}
			}
			catch( NamingException ex )
			{
				// Order matters where JNDI types are subclasses: NoPermissionException and both
				// authentication exceptions are tested before their parent
				// NamingSecurityException. Anything unmatched keeps code 0.
				int errCode = 0;
				if( ex instanceof AttributeInUseException )
				{
					errCode = ERR_ATTRIBUTE_IN_USE;
				}
				else if( ex instanceof AttributeModificationException )
				{
					errCode = ERR_ATTRIBUTE_MODIFICATION;
				}
				else if( ex instanceof CannotProceedException )
				{
					errCode = ERR_CANNOT_PROCEED;
				}
				else if( ex instanceof CommunicationException )
				{
					errCode = ERR_COMMUNICATION;
				}
				else if( ex instanceof ConfigurationException )
				{
					errCode = ERR_CONFIGURATION;
				}
				else if( ex instanceof ContextNotEmptyException )
				{
					errCode = ERR_CONTEXT_NOT_EMPTY;
				}
				else if( ex instanceof InsufficientResourcesException )
				{
					errCode = ERR_INSUFFICIENT_RESOURCES;
				}
				else if( ex instanceof InterruptedNamingException )
				{
					errCode = ERR_INTERRUPTED_NAMING;
				}
				else if( ex instanceof InvalidAttributeIdentifierException )
				{
					errCode = ERR_INVALID_ATTRIBUTE_IDENTIFIER;
				}
				else if( ex instanceof InvalidAttributesException )
				{
					errCode = ERR_INVALID_ATTRIBUTES;
				}
				else if( ex instanceof InvalidAttributeValueException )
				{
					errCode = ERR_INVALID_ATTRIBUTE_VALUE;
				}
				else if( ex instanceof InvalidNameException )
				{
					errCode = ERR_INVALID_NAME;
				}
				else if( ex instanceof InvalidSearchControlsException )
				{
					errCode = ERR_INVALID_SEARCH_CONTROLS;
				}
				else if( ex instanceof InvalidSearchFilterException )
				{
					errCode = ERR_INVALID_SEARCH_FILTER;
				}
				else if( ex instanceof LimitExceededException )
				{
					errCode = ERR_LIMIT_EXCEEDED;
				}
				else if( ex instanceof LinkException )
				{
					errCode = ERR_LINK;
				}
				else if( ex instanceof NameAlreadyBoundException )
				{
					errCode = ERR_NAME_ALREADY_BOUND;
				}
				else if( ex instanceof NameNotFoundException )
				{
					errCode = ERR_NAME_NOT_FOUND;
				}
				else if( ex instanceof AuthenticationException )
				{
					errCode = ERR_AUTHENTICATION;
				}
				else if( ex instanceof AuthenticationNotSupportedException )
				{
					errCode = ERR_AUTHENTICATION_NOT_SUPPORTED;
				}
				else if( ex instanceof NoPermissionException )
				{
					errCode = ERR_NO_PERMISSION;
				}
				else if( ex instanceof NamingSecurityException )
				{
					errCode = ERR_NAMING_SECURITY;
				}
				else if( ex instanceof NoInitialContextException )
				{
					errCode = ERR_NO_INITIAL_CONTEXT;
				}
				else if( ex instanceof NoSuchAttributeException )
				{
					errCode = ERR_NO_SUCH_ATTRIBUTE;
				}
				else if( ex instanceof NotContextException )
				{
					errCode = ERR_NOT_CONTEXT;
				}
				else if( ex instanceof OperationNotSupportedException )
				{
					errCode = ERR_OPERATION_NOT_SUPPORTED;
				}
				else if( ex instanceof PartialResultException )
				{
					errCode = ERR_PARTIAL_RESULT;
				}
				else if( ex instanceof ReferralException )
				{
					errCode = ERR_REFERRAL;
				}
				else if( ex instanceof SchemaViolationException )
				{
					errCode = ERR_SCHEMA_VIOLATION;
				}
				else if( ex instanceof ServiceUnavailableException )
				{
					errCode = ERR_SERVICE_UNAVAILABLE;
				}
     
				LdapLog.log( 4, ex.toString() );
				// The trailer goes through relevantOut, so it is compressed when compression is on
				// and follows any rows already sent; closing it also closes out.
				relevantOut.writeBoolean( false );       //hasOneMore
				relevantOut.writeBoolean( reachedEnd );  //wasSizeLimitReached
				relevantOut.writeBoolean( true );        //hasError
				relevantOut.writeInt( errCode );         //error code
				relevantOut.writeUTF( ex.toString() );
				relevantOut.close();
				return;
			}
			finally
			{
				// Runs on every exit from the search, including the error return, and ignores
				// failures while closing.
				if( results != null )
				{
					try
					{
						results.close();
					}
					catch( NamingException closeEx )
					{
					}
				}
				if( ctx != null )
				{
					try
					{
						ctx.close();
					}
					catch( NamingException closeEx )
					{
					}
				}
			}
			// Write that there are no more elements.
			relevantOut.writeBoolean( false );       //hasOneMore
			// A normal end: no error, with the flag telling whether the count limit cut the
			// results short.
			relevantOut.writeBoolean( reachedEnd );  //wasSizeLimitReached
			relevantOut.writeBoolean( false );       //hasError
			relevantOut.close();
			if( useCompression )
			{
				deflatedStream.close();
			}
			// complete. close and go home.
     
			LdapLog.log( LogHelper.getResource( "EV_QUERY_COMPLETE_SENT_1" ) +" "+ rowsReturned +" "+ LogHelper.getResource( "EV_QUERY_COMPLETE_SENT_2" ) );
			return;
		}
		catch( IOException ex )
		{
			// Written straight to out, outside any compression, with a generic message followed by
			// the exception text; if out itself fails, nothing more can be sent and the method
			// just returns.
			LdapLog.log( 4, LogHelper.getResource( "EV_ERRORS_WRITING_TO_CLIENT" ));
			try
			{
				LdapLog.log( 4, ex.toString() );
				out.writeBoolean( false );       //hasOneMore
				out.writeBoolean( reachedEnd );  //wasSizeLimitReached
				out.writeBoolean( true );        //hasError
				out.writeInt( ERR_INTERNAL );    //error code
				out.writeUTF( "Internal Proxy Provider Error" );
				out.writeUTF( ex.toString() );
				out.close();
				return;
			}
			catch( IOException closeEx )
			{
				return;
			}
		}
	}
	/**
	 * A value goes out as an isByte flag, then either an int length and that many bytes or a UTF
	 * string. Digested values are hashed with "SHA", giving 20 bytes; if that algorithm is
	 * missing, a zero-length array is sent. A value that is not byte[] is cast to String.
	 */
	private static void writeValue( Object obj, DataOutputStream relevantOut, boolean requiresMunging ) throws IOException
	{
		if( requiresMunging )
		{
			byte [] bytes = (byte [])(byte [])obj;
			byte [] result = null;
			try
			{
				MessageDigest d = MessageDigest.getInstance( "SHA" );
				d.update(( byte [] )bytes );
				result = d.digest();  
			}
			catch( NoSuchAlgorithmException ex )
			{
				result = new byte [0] ;
			}
			relevantOut.writeBoolean( true );  //isByte
			relevantOut.writeInt( result.length );     
			relevantOut.write( result );
		}
		else if( obj instanceof byte [])
		{
			byte [] bytes = (byte [])(byte [])obj;
			relevantOut.writeBoolean( true );  //isByte
			relevantOut.writeInt( bytes.length );     
			relevantOut.write( bytes );
		}
		else
		{
			String s = (String)obj;
			relevantOut.writeBoolean( false );  //isByte
			relevantOut.writeUTF( s );
		}
	}
}
