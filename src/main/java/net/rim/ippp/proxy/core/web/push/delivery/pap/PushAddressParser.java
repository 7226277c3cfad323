package net.rim.ippp.proxy.core.web.push.delivery.pap;

import net.rim.ippp.core.engine.services.protocol.push.request.error.PushRejectedException;

/**
 * This class is a utility that validates and extracts the push address encoded in an OTA
 * push request.  The push address is obfuscated so this class enables behaviors to determine
 * the real push address.
 * Specifically, this class accepts the unparsed destination address from an OTA PAP
 * message and indicates whether the address is valid and the push address it represents.
 */

public class PushAddressParser
{
	private String rawAddress;
	private String pushAddress = null;
	
	private static final String PUSH_PREFIX = "WAPPUSH=";
	private static final String USER_SUFFIX = "/TYPE=USER";
	private static final String DOMAIN_SUFFIX = "@mds.example";
	private static final String SAFE_CHARS = "+-._%";
	
	public PushAddressParser(String rawAddress) throws PushRejectedException
	{
		this.rawAddress = rawAddress;
		parseAddress();
	}

	/*
	 * This method takes the MDS obfuscated push address and un-obfuscates it to show
	 * the original push address without the port.
	 */
	 
	private void parseAddress() throws PushRejectedException
	{
		// Any exception here, such as a null or empty address or a bad escape, leaves pushAddress
		// null and ends as PushRejectedException.
		try
		{
			String psuh = rawAddress;
			String origAddress = null;
			
			if( psuh.endsWith( DOMAIN_SUFFIX ) == true )
			{
				// Because endsWith already matched, lastIndexOf strips only the final suffix. For
				// example "/WAPPUSH=a%2Eb:7874/TYPE=USER/@mds.example" becomes
				// "/WAPPUSH=a%2Eb:7874/TYPE=USER/".
				origAddress = psuh.substring( 0, psuh.lastIndexOf( DOMAIN_SUFFIX ) );

				// The address may or may not have slashes in front and back, eg "/WAPPUSH=.../TYPE=USER/"
				if( origAddress.charAt( 0 ) == '/' && origAddress.charAt( origAddress.length() - 1 ) == '/' )
				{
					origAddress = origAddress.substring( 1, origAddress.length() - 1 );
				}
				
				if( origAddress.startsWith( PUSH_PREFIX ) == true && origAddress.endsWith( USER_SUFFIX ) ==  true )
				{
					origAddress = origAddress.substring( PUSH_PREFIX.length(), origAddress.lastIndexOf( USER_SUFFIX ) );
					
					// The following function decodes any escaped chars in the address
					origAddress = decodeEscapes( origAddress );
					
					// This runs after decoding, so an escaped colon also counts as the port
					// separator. Only the text from the last colon on is dropped, so "a.b:7874"
					// becomes "a.b".
					int nPort = origAddress.lastIndexOf( ':' );
					if( nPort != -1 )
					{
						origAddress = origAddress.substring( 0, nPort ); //strip out the port number
					}
					
					pushAddress = origAddress;
				}
			}
		}
		catch( Exception exc )
		{
			//just absorb the exception and fail below when pushAddress is null
		}
		
		if( pushAddress == null )
		{
			throw new PushRejectedException();
		}
	}

	private String decodeEscapes( String str ) throws Exception
	{
		StringBuffer out = new StringBuffer( "" );

		for( int i = 0; i < str.length(); ++i)
		{
			char ch = str.charAt( i );

			if( Character.isLetterOrDigit( ch ) || SAFE_CHARS.indexOf( ch ) != -1 )
			{
				if( ch == '%' )
				{
					// decode two hex digits as a single character
					String hex2 = str.substring( i + 1, i + 3 );
					out.append( (char) Integer.parseInt( hex2, 16 ) );
					i += 2;
				}
				else
				{
					out.append( ch );
				}
			}
			else
			{
				//invalid char
				throw new Exception();
			}
		}

		return out.toString();
	}

	public String getPushAddress()
	{
		return pushAddress;
	}

}
