package net.rim.shared.service.admin;

import org.apache.commons.lang.ObjectUtils;

/**
 * DeviceMapping contains information necessary to send a message from an mds server to a Blackberry,
 * it consists of a BES server name, an email address, and a PIN
 */
public class DeviceMapping implements Comparable
{

	/** The minimum threshold for parsing DecimalPINs */
	private final int MIN_DEC_PIN = 100000;

	/** The maximum threshold for parsing DecimalPINs */
	private final int MAX_DEC_PIN = 16777216;

	/** The email address of the mapped PIN */
	private String email_;

	/** A PIN that is mapped to an email address */
	private long pin_;

	/** The name of the BESServer for this particular mapping. */
	private String besServerName_;

	public DeviceMapping()
	{
	}

	/**
	 * Creates a new DeviceMapping
	 *
	 * @param besServerName the initial besServerName attribute
	 * @param email the initial email attribute
	 * @param pin the initial pin attribute
	 */
	public DeviceMapping( final String besServerName, final String email, final long pin )
	{
		besServerName_ = besServerName;
		email_ = email;
		pin_ = pin;
	}

	/**
	 * Returns the deviceEmail address
	 *
	 * @return deviceEmail;
	 */
	public String getEmail( )
	{
		return email_;
	}

	/**
	 * Sets the email_ field
	 *
	 * @param email new email value
	 */
	public void setEmail( final String email )
	{
		email_ = email;
	}

	/**
	 * Returns the pin_ number
	 *
	 * @return devicePin
	 */
	public long getPIN( )
	{
		return pin_;
	}

	/**
	 * Returns the pin_ number in string in either DECIMAL or HEX format
	 *
	 * @return devicePin
	 */
	public String getPINString( )
	{
		// Decimal form is used only for PINs from 100000 to 16777216, bounds included; any other
		// PIN is hex, e.g. 2000000 gives "2000000" and 50000 gives "c350".
		if ( pin_ >= MIN_DEC_PIN && pin_ <= MAX_DEC_PIN )
			return Long.toString( pin_ );
		else
			return Long.toHexString( pin_ );
	}

	/**
	 * Sets the pin_ field
	 *
	 * @param pin new pin value
	 */
	public void setPIN( final long pin )
	{
		pin_ = pin;
	}

	/**
	 * Returns the besServerName
	 *
	 * @return besServerName
	 */
	public String getServerName( )
	{
		return besServerName_;
	}

	/**
	 * Sets the besServerName_ field
	 *
	 * @param besServerName new besServerName value
	 */
	public void setServerName( final String besServerName )
	{
		besServerName_ = besServerName;
	}

	/**
	 * Returns an <CODE>int</CODE> representing the order of this object.
	 *
	 * @param obj  The comparison object.
	 * @return int representing the order of this object.
	 */
	public int compareTo( final Object obj )
	{
		// Throws ClassCastException if obj is not a DeviceMapping.
		final DeviceMapping otherMappingRecord = (DeviceMapping) obj;
		int compareResult;

		// Orders by server name, then email, then PIN; a null field sorts before a non-null one.
		compareResult = ObjectUtils.compare( besServerName_, otherMappingRecord.getServerName( ) );
		if ( compareResult != 0 )
			return compareResult;

		compareResult = ObjectUtils.compare( email_, otherMappingRecord.getEmail( ) );
		if ( compareResult != 0 )
			return compareResult;

		if ( pin_ < otherMappingRecord.getPIN( ) )
			return -1;
		else if ( pin_ > otherMappingRecord.getPIN( ) )
			return 1;

		return 0;
	}

	/**
	 * Returns true if the value of the object is equal to that of this object.
	 *
	 * @param obj  The comparison object.
	 * @return  true if the objects are equal, false otherwise.
	 */
	public boolean equals( final Object obj )
	{
		if ( obj == this )
			return true;
		if ( !(obj instanceof DeviceMapping) )
			return false;
		final DeviceMapping otherMappingRecord = (DeviceMapping) obj;

		// Uses the same three fields as hashCode, so equal mappings hash alike.
		return (besServerName_ == null ? otherMappingRecord.getServerName( ) == null : besServerName_.equals( otherMappingRecord.getServerName( ) )) && (email_ == null ? otherMappingRecord.getEmail( ) == null : email_.equals( otherMappingRecord.getEmail( ) )) && pin_ == otherMappingRecord.getPIN( );
	}

	/**
	 * Returns a <CODE>String</CODE> representation of this DeviceMapping.
	 *
	 * @return String representation of this DeviceMapping
	 */
	public String toString()
	{
		final StringBuffer sb = new StringBuffer( );

		if ( besServerName_ != null )
			sb.append( besServerName_ );
		sb.append( ":" );
		if ( email_ != null )
			sb.append( email_ );
		sb.append( ":" );
		sb.append( new String( Long.toHexString( pin_ ) ).toUpperCase( ) );

		return sb.toString( );
	}

	/**
	 * Returns a hash code for the object.
	 *
	 * @return int hash code value
	 */
	public int hashCode( )
	{
		int ret = 17;

		ret = 37 * ret + (besServerName_ != null ? besServerName_.hashCode( ) : 0);
		ret = 37 * ret + (email_ != null ? email_.hashCode( ) : 0);
		// Folds both 32-bit halves of the PIN into the hash.
		ret = 37 * ret + (int) (pin_ ^ (pin_ >>> 32));

		return ret;
	}
}
