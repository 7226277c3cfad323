package net.rim.shared.service.admin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
 * The DeviceMappings class contains a mapping from pin number to deviceInfo
 * consisting of a server url, a blackberry PIN, and a besName
 *
 */
public class DeviceMappings implements java.io.Serializable
{
	// obtained lazily from the AdminStorageFactory
	private AdminStorageInterface adminStorage = null;

	/**
	 * Prefix of "simulator.<pin>" properties whose value is "besName,email"; labels are lowercased
	 * before the match, so the prefix must stay lowercase.
	 */
	private static final String SIM_MAPPING_PROP = "simulator.";

	/**
	 * Prefix of "simulatormds.<besName>" properties whose value is "host:port".
	 */
	private static final String SIM_MDS_PROP = "simulatormds.";

	/**
	 * Cache file name, resolved under the application root path.
	 */
	private static final String MAP_CACHE = "mappingscache.bin";

	/**
	 * Shared by all instances and keyed by exact BES name.
	 */
	private static Hashtable ServerMappings = new Hashtable( );

	/**
	 * No field state is written or restored by serialization, so a deserialized copy has every
	 * table null.
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException
	{

	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{

	}

	/**
	 * Adds a new server mapping to hashtable, for use in refreshing data from database
	 * @param besName
	 * @param mdsServer
	 * @param mdsPort
	 */
	public static void setServerProxy( String besName, String mdsServer, String mdsPort )
	{
		// Replaces any proxy already held for this BES name; a non-numeric port throws
		// NumberFormatException.
		ServerMappings.put( besName, new ServerMapping( besName, mdsServer, Integer.parseInt( mdsPort ) ) );
	}

	private Hashtable simulatorMappings;

	private Hashtable emailPinMapping;

	private Hashtable emailUidMapping;

	private Hashtable pinUidMapping;

	private Map aclData;

	/**
	 *  Private constructor of the singleton. If ACL.Mask is greater than 0 the
	 *  device mappings are first read from the serialized mappings cache file.
	 *  Afterwards the simulator server proxies and simulator mappings are
	 *  taken from the properties.
	 */
	private DeviceMappings( )
	{
		// A failed properties lookup is swallowed here and leaves rimProperties null.
		Properties rimProperties = null;
		try
		{
			rimProperties = RimPublicProperties.getInstance( );
		}
		catch ( Throwable t )
		{
		}

		emailPinMapping = new Hashtable( );
		emailUidMapping = new Hashtable( );
		simulatorMappings = new Hashtable( );
		pinUidMapping = new Hashtable( );
		aclData = Collections.synchronizedMap( new HashMap( ) );

		// If the ACL Mask is used
		if ( Long.parseLong( rimProperties.getProperty( "ACL.Mask", "0" ) ) > 0 )
		{
			ObjectInputStream cacheReader = null;

			try
			{
				// The cache is read only when ACL.Mask is above 0; it holds one Hashtable of
				// MappingRecords as written by refreshPinEmailData.
				cacheReader = new ObjectInputStream( new FileInputStream( IPProxyServiceApplication.getRootPath( ) + MAP_CACHE ) );

					/* Get the mappings and record out of the cache. */
				Hashtable cachedMappings = (Hashtable) cacheReader.readObject( );
				// The lookup tables are filled before the storage refresh, so email and PIN
				// lookups resolve to the cached records.
				updateMappingTables( cachedMappings );

				SharedLogger.log( 4, SharedLogger.getResource( "REFRESH_DEVICE_MAPPINGS" ) + cachedMappings.size( ) );

				/* Bulk refresh the mappings with High Performance Storage. */
				DeviceStorage.refreshDeviceStorages( cachedMappings, "DeviceProperties" );
			}
			// Simply log if the cache was not found, we can still operate.
			catch ( Exception exception )
			{
				// Any failure, including a missing file, is logged at level 3 and startup goes on
				// with empty tables.
				SharedLogger.log( 3, exception.getMessage( ) );
			}
			finally
			{
				if ( cacheReader != null )
				{
					try
					{
						cacheReader.close( );
					}
					catch ( IOException e )
					{
					}
				}
			}
		}

		// Server proxies are loaded in a first pass so the simulator pass below can resolve
		// entries for other BES names.
		for ( java.util.Enumeration enumeration = rimProperties.propertyNames( ); enumeration.hasMoreElements( ); )
		{
			String propertyLabel = (String) enumeration.nextElement( );

			if ( propertyLabel.toLowerCase( ).startsWith( SIM_MDS_PROP ) )
			{
				// The BES name keeps the label's original case, while the host and port are
				// lowercased.
				String besName = (propertyLabel.substring( SIM_MDS_PROP.length( ) ));
				String simMappingEntry = ((String) rimProperties.getProperty( propertyLabel )).toLowerCase( );

				StringTokenizer tokenizer = new StringTokenizer( simMappingEntry, ":" );
				setServerProxy( besName, (String) tokenizer.nextToken( ), (String) tokenizer.nextToken( ) );
			}
		}

		// simulator section
		String besName = RimPublicProperties.getInstance( ).getProperty( "BESName" );

		for ( java.util.Enumeration enumeration = rimProperties.propertyNames( ); enumeration.hasMoreElements( ); )
		{
			String propertyLabel = (String) enumeration.nextElement( );

			if ( propertyLabel.toLowerCase( ).startsWith( SIM_MAPPING_PROP ) )
			{
				// PINs are lowercased to match lookups, which lowercase the address.
				String pin = (propertyLabel.substring( SIM_MAPPING_PROP.length( ) )).toLowerCase( );
				String simDataEntry = (String) rimProperties.getProperty( propertyLabel );

				if ( simDataEntry == null || simDataEntry.length( ) == 0 )
					continue;

				StringTokenizer tokenizer = new StringTokenizer( simDataEntry, "," );
				String simBesName = tokenizer.nextToken( );
				String email = tokenizer.nextToken( ).toLowerCase( );

				MappingRecord mappingRecord = null;
				// A mapping for the local BES gets an empty host and port -1; one for another BES
				// is dropped unless its server proxy is known.
				if ( besName.equalsIgnoreCase( simBesName ) )
					mappingRecord = new MappingRecord( simBesName, "", -1, pin, email, null );
				else
				{
					ServerMapping serverMapping = getServerMapping( simBesName );
					if ( serverMapping != null )
						mappingRecord = new MappingRecord( simBesName, serverMapping.getMDSHost( ), serverMapping.getPort( ), pin, email, null );
				}
				if ( mappingRecord != null )
				{
					simulatorMappings.put( pin, mappingRecord );
					emailPinMapping.put( email, pin );
				}
			}
		}

		/* Add the low performance storage to the object container for contention-less refresh */
		DeviceStorage.refreshDeviceStorages( simulatorMappings, "DeviceProperties" );
	}

	/**
	 * Gets the MappingRecord for the particular email address, PIN or user id
	 *
	 * @param deviceAddress address of user, either an email address or PIN number
	 *
	 * @return MappingRecord containing mapping information
	 */
	public MappingRecord getMapping( String deviceAddress )
	{
		return this.getMapping( deviceAddress, true );
	}

	/**
	* Gets the MappingRecord for the particular email address, PIN or user id
	*
	* @param deviceAddress address of user, either an email address or PIN number
	 * @param useCache 
	*
	* @return MappingRecord containing mapping information
	*/
	public MappingRecord getMapping( String deviceAddress, boolean useCache )
	{
		// An address with '@' is an email, one starting with "u" a user id, anything else a PIN;
		// email and user id are lowercased, the PIN keeps the caller's case.
		if ( deviceAddress == null )
			return null;

		String address = deviceAddress.toLowerCase( );

		String uid = null;
		if ( address.indexOf( '@' ) != -1 )
		{
			String pin = (String) emailPinMapping.get( address );
			// An unknown email returns null without touching device storage.
			if ( pin == null )
				return null;
			uid = (String) pinUidMapping.get( pin );
			// A PIN with no user id is itself the storage key.
			if ( uid == null )
				uid = pin;
		}
		else if ( address.startsWith( "u" ) )
		{
			uid = address;
		}
		else
		{
			uid = (String) pinUidMapping.get( deviceAddress );
			if ( uid == null )
				uid = deviceAddress;
		}

		// Device storage is keyed by user id, or by PIN when there is none.
		DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageForWithoutLookup( uid );

		if ( deviceStorage != null )
		{
			DeviceStorageRecord record = deviceStorage.get( "DeviceProperties", useCache );
			if ( record != null )
				return (MappingRecord) record.getData( );
		}

		return null;
	}

	/**
	 * Gets the email address for the particular PIN number
	 *
	 * @return String containing the email address
	 */
	public String getEmail( String pin )
	{
		return getEmail( pin, true );
	}

	public String getEmail( String pin, boolean useCache )
	{
		MappingRecord mappingRecord = getMapping( pin.toLowerCase( ), useCache );
		if ( mappingRecord != null )
			return mappingRecord.getEmail( );
		else
			return null;
	}

	/**
	 * Gets PIN Number corresponsing to Email Address of user
	 *
	 * @param emailAddress Email Address of the user
	 *
	 * @return String containing PIN Number
	 */
	public String getPin( String emailAddress )
	{
		return getPin( emailAddress, true );
	}

	public String getPin( String emailAddress, boolean useCache )
	{
		MappingRecord mappingRecord = getMapping( emailAddress.toLowerCase( ), useCache );
		if ( mappingRecord != null )
			return mappingRecord.getPIN( );
		else
			return null;
	}

	/**
	 * Gets UserId associated with the email address or PIN specified
	 *
	 * @param deviceAddress the email address or PIN.
	 *
	 * @return String containing the UserId
	 */
	public String getUserId( String deviceAddress )
	{
		return getUserId( deviceAddress, true );
	}

	public String getUserId( String deviceAddress, boolean useCache )
	{
		MappingRecord mappingRecord = getMapping( deviceAddress.toLowerCase( ), useCache );
		if ( mappingRecord != null )
			return mappingRecord.getUserId( );
		else
			return null;
	}

	private static DeviceMappings instance;

	/**
	 * Lazily creates the single instance; synchronized so only one constructor run happens.
	 */
	public synchronized static DeviceMappings getInstance( )
	{
		if ( instance == null )
			instance = new DeviceMappings( );
		return instance;
	}

	/**
	 * Refreshes all PIN to email addresses from database
	 * and saves them to the mappings cache file.
	 *
	 * @return the number of mappings read from the database
	 */
	public int refreshPinEmailData( )
	{
		// Counts database records only, not simulator entries; stays 0 when storage is unavailable
		// or the refresh fails.
		int cacheCount = 0; // The number of records in the cache.
		ObjectOutputStream cacheWriter = null;
		try
		{
			/* Delegate the refresh to the class responsible for the type of db storage. */
			if ( adminStorage == null )
				adminStorage = AdminStorageFactory.getInstance( ).getStorage( );

			if ( adminStorage == null )
				return 0;

			Hashtable pinMap = adminStorage.refreshPinEmailData( ServerMappings );

			/* Save the list of mappings in case the db is unavailable later. */
			if ( pinMap != null )
			{
				// The cache is written before simulator mappings are merged, so it holds only
				// database records; a write failure is logged and the table refresh goes on.
				try
				{
					cacheWriter = new ObjectOutputStream( new FileOutputStream( IPProxyServiceApplication.getRootPath( ) + MAP_CACHE ) );
					cacheWriter.writeObject( pinMap );
					cacheWriter.flush( );
				}
				catch ( IOException ioe ) // The cache file could not be written.
				{
					SharedLogger.log( 4, "Ignoring error cannot save mappingcache file: " + ioe.getMessage( ) );
				}

				cacheCount = pinMap.size( );

				/* Bulk refresh the information of known devices and of all bound devices. */
				pinMap.putAll( simulatorMappings );
				updateMappingTables( pinMap );

				/* Bulk refresh the mappings with High Performance Storage. */
				DeviceStorage.refreshDeviceStorages( pinMap, "DeviceProperties" );
				GroupMappings.getInstance( ).refresh( pinMap.values( ) );
			}
		}
		catch ( Exception exception )
		{
			SharedLogger.log( 4, exception.getMessage( ) );
		}
		finally
		{
			if ( cacheWriter != null )
			{
				try
				{
					cacheWriter.close( );
				}
				catch ( IOException ioe )
				{/* Close Failed, no error handling needed. */
				}
			}
		}

		return cacheCount;
	}

	/* Updates all mapping tables. */
	private void updateMappingTables( Hashtable pinMap )
	{
		// Tables are rebuilt from scratch. Hashtable rejects nulls, so each record needs a
		// non-null PIN; records without user id get no user id entry, and records without
		// email only get a PIN entry.
		emailPinMapping.clear( );
		emailUidMapping.clear( );
		pinUidMapping.clear( );
		Enumeration all = pinMap.keys( );
		while ( all.hasMoreElements( ) )
		{
			MappingRecord record = (MappingRecord) pinMap.get( all.nextElement( ) );
			String email = record.getEmail( );
			String pin = record.getPIN( );
			String uid = record.getUserId( );
			if ( email != null )
			{
				if ( uid != null )
					emailUidMapping.put( email, uid );
				emailPinMapping.put( email, pin );
			}
			if ( uid != null )
				pinUidMapping.put( pin, uid );
		}

	}

	/**
	 * Refreshes a single mapping record from the admin storage into the mapping tables.
	 * 
	 * @return The refreshed record object.
	 */
	public MappingRecord refreshPinEmailData( String deviceAddress )
	{
		MappingRecord mRecord = null;

		try
		{
			/* Delegate the refresh to the class responsible for the type of db storage. */
			if ( adminStorage == null )
				adminStorage = AdminStorageFactory.getInstance( ).getStorage( );

			if ( adminStorage == null )
				return null;

			mRecord = adminStorage.refreshPinEmailData( ServerMappings, deviceAddress );

			/* Save the new improved mappings. */
			if ( mRecord != null )
			{
				// Entries are added without clearing, so entries for a previous email of the
				// device remain.
				emailPinMapping.put( mRecord.getEmail( ), mRecord.getPIN( ) );
				emailUidMapping.put( mRecord.getEmail( ), mRecord.getUserId( ) );
				pinUidMapping.put( mRecord.getPIN( ), mRecord.getUserId( ) );
			}
		}
		catch ( Exception ex )
		{
			SharedLogger.log( 4, ex.getMessage( ) );
		}
		return mRecord;
	}

	/**
	 * @return Mapping information related to mdsServerName, besName etc
	 */
	public ServerMapping getServerMapping( String besName )
	{
		// Returns null for a BES name without a server proxy.
		return (ServerMapping) ServerMappings.get( besName );
	}

	/**
	 * Replaces all access control data with the data from the admin storage.
	 */
	public void refreshAccessControlData( )
	{
		/* Delegate the refresh to the class responsible for the type of db storage. */
		if ( adminStorage == null )
		{
			adminStorage = AdminStorageFactory.getInstance( ).getStorage( );
			if ( adminStorage == null )
				return;
		}

		try
		{
			// The synchronized map locks on itself, so readers never see the empty state between
			// clear and putAll.
			synchronized ( aclData )
			{
				aclData.clear( );
				aclData.putAll( adminStorage.refreshAccessControlData( ) );
			}
		}
		catch ( Exception exception )
		{
			SharedLogger.log( 4, exception.getMessage( ) );
		}
	}

	/**
	 * Refreshes the access control data of a single device address from the admin storage.
	 */
	public void refreshAccessControlData( String deviceAddress )
	{
		String address = deviceAddress.toLowerCase( );

		/* Delegate the refresh to the class responsible for the type of db storage. */
		if ( adminStorage == null )
		{
			adminStorage = AdminStorageFactory.getInstance( ).getStorage( );
			if ( adminStorage == null )
				return;
		}

		try
		{
			// Entries are keyed by lowercased address.
			aclData.put( address, adminStorage.refreshAccessControlData( address ) );
		}
		catch ( Exception exception )
		{
			SharedLogger.log( 4, exception.getMessage( ) );
		}
	}

	/**
	 * Returns the access control data of a device address, refreshing it if it is not known yet.
	 */
	public List getAccessControlData( String deviceAddress )
	{
		String address = deviceAddress.toLowerCase( );
		List retValue = (List) aclData.get( address );
		// A miss triggers one refresh; the result can still be null.
		if ( retValue == null )
		{
			refreshAccessControlData( address );
			retValue = (List) aclData.get( address );
		}
		return retValue;
	}

	/**
	 * This should be called by the controller whenever it recieves an IncomingMapping from a
	 * BB... that is to say a reply from an outboundpush.  This it is to add mapping information
	 * that has yet to be added into the db table into the hashtable and so that IPProxyService
	 * may find this device.
	 * @param pinToAdd
	 * @param emailToAdd
	 */
	public void addTemporaryMapping( String pinToAdd, String emailToAdd )
	{
		String serverName = null;

		pinToAdd = pinToAdd.toLowerCase( );
		emailToAdd = emailToAdd.toLowerCase( );

		// Kept in simulatorMappings so a full refresh merges it back after clearing the lookup
		// tables.
		MappingRecord newMapRecord = new MappingRecord( "temporaryRecord", "", -1, pinToAdd, emailToAdd, null );

		simulatorMappings.put( pinToAdd, newMapRecord );

		emailPinMapping.put( emailToAdd, pinToAdd );
	}

	public String getTemporaryPin( String mdsName )
	{
		mdsName = mdsName.toLowerCase( );
		// The argument is an email-style address, lowercased to match the table keys.
		String pinToReturn = ((String) emailPinMapping.get( mdsName ));

		//If this device is not in the mapping table
		if ( pinToReturn == null )
			//If we think that the pin number of this device is a decimal pin
			if ( Character.isDigit( mdsName.charAt( 0 ) ) )
			{
				// Expects an '@' after the decimal digits. Hex is padded to five digits after the
				// "2f0" prefix: 123456 gives hex "1e240", so "2f01e240"; 4096 gives "1000", so
				// "2f001000".
				int end = mdsName.indexOf( '@' );
				String hex = Integer.toString( Integer.parseInt( mdsName.substring( 0, end ) ), 16 );

				String zeros = "2f0";
				for ( int i = hex.length( ); i < 5; i++ )
					zeros = zeros + '0';

				pinToReturn = (zeros + hex).toLowerCase( );
			}
			//else we return null;
			else
				pinToReturn = null;

		return pinToReturn;
	}

	/**
	 * This should be called by the controller whenever it recieves an IncomingMapping from a
	 * BB... that is to say a reply from an outboundpush.  It will return the emailaddress
	 * of the device given the pin.
	 * @param pin
	 */
	public String getTemporaryEmail( String pin )
	{
		pin = pin.toLowerCase( );

		// Only simulator and temporary mappings are consulted, not database records.
		MappingRecord mappingRecord = ((MappingRecord) simulatorMappings.get( pin ));
		String email = null;
		if ( mappingRecord != null )
			email = mappingRecord.getEmail( );

		return email;
	}

}
