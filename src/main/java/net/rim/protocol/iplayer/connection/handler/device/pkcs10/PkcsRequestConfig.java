/*
 * Holds one enrollment profile: fields decoded from a TLV byte array that arrives with the
 * request, plus admin credentials, CA domain and CA email read from public properties. The
 * byte-array constructor resets every field, stores the request id, parses the TLV, and then reads
 * the properties, which fill fields the TLV never sets. After construction the object is only read
 * through getters. The host already includes ":port" whenever a positive port was present.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.formatting.TLEUtilities;

/**
 * Defines data needed by PKCS10 handlers.
 */
public class PkcsRequestConfig
{
	/**
	 * The handler key for admin username
	 */
	private static final String PROP_ADMIN_USERNAME =
		"application.handler.pkcs10.adminusername";

	/**
	 * The handler key for admin password
	 */
	private static final String PROP_ADMIN_PASSWORD =
		"application.handler.pkcs10.adminpassword";

	/**
	 * The handler key for CA domain
	 */
	private static final String PROP_CA_DOMAIN =
		"application.handler.pkcs10.cadomain";

	/**
	 * The handler key for CA email address
	 */
	private static final String PROP_CA_EMAIL =
		"application.handler.pkcs10.caemailaddress";

	/**
	 * The profile name
	 */
	private String profileName;
	
	/**
	 * The handler type
	 */
	private int type;
	
	/**
	 * The CA host
	 */
	private String host;	
	
	/**
	 * The CA port (-1 means not specified)
	 */
	private int _port;
	
	/**
	 * Generic flags value.
	 */
	private int flags; 	
	
	/**
	 * The certificate name (or specification).
	 */
	private String certificateName;
	
	/**
	 * The certificate share secret
	 */
	private String certificateSecret;
	
	/**
	 * The unique request ID
	 */
	private int requestId;
	
	
	
	/**
	 * The username for admin access to the certificate server,
	 * if required by the handler.
	 */
	private String adminUsername;

	/**
	 * The password for admin access to the certificate server,
	 * if required by the handler.
	 */
	private String adminPassword;

	/**
	 * The domain name of the certificate server,
	 * if required by the handler.
	 */
	private String _domain;

	/**
	 * The CA email address,
	 * if required by the handler.
	 */
	private String caEmailAddress;
	
	/**
	 * Arbitrary data defined by the handler.
	 */
	private String tag;	
	

	/**
	 * Default constructor.
	 */
	public PkcsRequestConfig()
	{
		// Leaves every field at its default: null strings, type 0, and -1 for port, flags and
		// request id.
		initialize();
	}

	/**
	 * Constructor.
	 * 
	 * @param info		The protocol defined connection information.
	 * @param requestId The request for the specified configuration.
	 * @throws IOException if there was an error parsing the bit values 
	 */
	public PkcsRequestConfig(final byte[] info, final int requestId)
		throws IOException
	{
		// Reset first so that fields absent from the TLV keep their defaults.
		initialize();
		
		this.requestId = requestId;
		parseTlv(info);
		
		// admin username / password and CA email address (if configured)
		final RimPublicProperties publicProperties =
			RimPublicProperties.getInstance();
		
		// These come only from properties, never from the TLV, so their order relative to parseTlv
		// does not matter.
		adminUsername = publicProperties.getProperty(PROP_ADMIN_USERNAME);
		adminPassword = publicProperties.getProperty(PROP_ADMIN_PASSWORD);
		_domain = publicProperties.getProperty(PROP_CA_DOMAIN);
		caEmailAddress = publicProperties.getProperty(PROP_CA_EMAIL);		
	}
	
	/**
	 * Initializes the member variables.
	 */
	private void initialize()
	{
		profileName = null;
		type = 0;
		host = null;
		// -1 means no port was sent; users such as authenticateHost treat any value that is not
		// positive as unset.
		_port = -1;
		flags = -1;
		certificateName = null;
		certificateSecret = null;
		
		requestId = -1;		
		adminUsername = null;
		adminPassword = null;
		_domain = null;
		caEmailAddress = null;
		tag = null;		
	}
	
	/**
	 * Returns the admin username
	 * 
	 * @return the admin username
	 */
	public String getAdminUsername()
	{
		return adminUsername;
	}
	
	/**
	 * Returns the admin password
	 * 
	 * @return the admin password
	 */
	public String getAdminPassword()
	{
		return adminPassword;
	}	
	
	/**
	 * Returns the CA domain
	 * 
	 * @return the CA domain
	 */
	public String getCaDomain()
	{
		return _domain;
	}	
	
	/**
	 * Returns the profile name
	 * 
	 * @return The profile name
	 */
	public String getProfileName()
	{
		return profileName;
	}

	/**
	 * Returns the host
	 * 
	 * @return The host
	 */
	public String getHost()
	{
		// When a positive port was parsed, this value already ends in ":port".
		return host;
	}	
	
	/**
	 * Returns the port
	 *
	 * @return The port
	 */
	public int getPort()
	{
		// Returns the raw port even though it may already be appended to the host.
		return _port;
	}

	/**
	 * Returns the handler type
	 * 
	 * @return The handler type
	 */
	public int getType()
	{
		return type;
	}	

	/**
	 * Returns the certificate name (or specification).
	 * 
	 * @return The certificate name.
	 */
	public String getCertificateName()
	{
		return certificateName;
	}	

	/**
	 * Returns the certificate secret.
	 * 
	 * @return The secret used to protect access to the certificate.
	 */
	public String getCertificateSecret()
	{
		return certificateSecret;
	}

	/**
	 * Returns the flags.
	 * 
	 * @return The flags.
	 */
	public int getFlags()
	{
		return flags;
	}

	/**
	 * Returns the unique request ID.
	 * 
	 * @return The requets ID.
	 */
	public int getRequestId()
	{
		return requestId;
	}	
	
	/**
	 * Returns the CA email address (if defined)
	 * 
	 * @return the CA email address
	 */
	public String getCaEmailAddress()
	{
		return caEmailAddress;
	}	
	
	/**
	 * Returns the tag
	 * 
	 * @return the tag
	 */
	public String getTag()
	{
		return tag;
	}	
	
	
	

	/**
	 * Parses the TLV data.
	 * 
	 * @param data The TLV data.
	 * @throws IOException if there was an error parsing the bit values
	 */
	private void parseTlv(final byte[] data)
		throws IOException
	{
		int fieldLength;
		// Counts the bytes left. Each record is one id byte, a compressed-int length, then that
		// many value bytes.
		int dataLength = data.length;
		byte fieldId;
		final ByteArrayInputStream decodeStream = new ByteArrayInputStream(data);
		final DataInputStream decodeDStream =  new DataInputStream(decodeStream);

		if (decodeDStream == null)
		{
			return;
		}

		// Every string field is decoded as US-ASCII.
		String charset = new String("US-ASCII");
		
		while (dataLength > 0)
		{
			fieldId = decodeDStream.readByte();
			
			// An id of 1 that is the only remaining byte ends the data; because 1 is also the
			// profile-name id, the check needs dataLength == 1.
			if (fieldId == 1 && dataLength == 1)
			{
				/* is last tlv */
				break;
			}
			
			// The length is read for every id before the switch so that unknown ids can still be
			// skipped.
			fieldLength = TLEUtilities.readCompressedInt(decodeDStream);

			switch (fieldId)
			{
				case 1:

					profileName =
						TLEUtilities.readString(decodeDStream, fieldLength, charset);

					break;

				case 3:

					// Integer fields are read with their encoded width taken from the record
					// length.
					type = TLEUtilities.readSizedInt(decodeDStream, fieldLength);
					
					break;

				case 4:
					
					host = TLEUtilities.readString(decodeDStream, fieldLength, charset);
					
					break;
					
				case 5:
					
					_port = TLEUtilities.readSizedInt(decodeDStream, fieldLength);
					
					break;
					
				case 6:

					certificateName =
						TLEUtilities.readString(decodeDStream, fieldLength, charset);
					
					break;
					
				case 7:

					certificateSecret =
						TLEUtilities.readString(decodeDStream, fieldLength, charset);
									
					break;
					
				case 8:
					
					flags = TLEUtilities.readSizedInt(decodeDStream, fieldLength);
					
					break;	
					
				case 15:

					tag =
						TLEUtilities.readString(decodeDStream, fieldLength, charset);
									
					break;									

				// Ids not listed here are skipped by their length, so parsing continues at the
				// next record.
				default:

					// skip over the data
					decodeDStream.skipBytes(fieldLength);

					break;
			}
			
			// Subtracts value bytes, length-encoding bytes and the id byte; for example, a 9-byte
			// value whose length encodes in one byte removes 9 + 1 + 1 = 11. Reading past the real
			// end throws EOFException to the caller.
			dataLength -= fieldLength + MoreEncoding.getCompressedInt(fieldLength).length + 1;
		}
		
		// combine the host / port into 1 string
		if (host != null && host.length() > 0 && _port > 0)
		{
			// For example, host "ca" with port 443 becomes "ca:443"; an empty host or a port that
			// is not positive is left unchanged.
			host += ":" + _port;
		}
	}
	
	/**
	 * Test method
	 * 
	 * @throws IOException if there was an error parsing the bit values
	 */
	public void test()
		throws IOException
	{
		// Parses a fixed byte sample into this instance, overwriting only the fields whose ids the
		// sample contains; nothing is checked or returned.
		byte[] testData = new byte[] {1,13,112,114,111,102,105,108,101,73,
										68,78,97,109,101,10,1,1,11,8,98,97,
										97,100,102,111,111,100,12,6,102,
										111,111,98,97,114,13,9,116,104,
										101,102,105,108,116,101,114,14,
										1,0,15,2,4,0,2,1,1,3,1,1,4,1,4,
										5,4,49,50,51,52,6,2,26,-123,7,
										5,104,101,108,108,111,8,5,106,
										101,108,108,111,9,7,97,115,100,
										102,103,104,106,1};
		parseTlv(testData);
	}
}
