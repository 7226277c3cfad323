package net.rim.jgss.pwd;

import java.util.StringTokenizer;

import net.rim.jgss.GSSNameBase;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class implements the GSSName interface to create PWD dependant names,
 * from a given String name.
 * 
 */
public class PwdName extends GSSNameBase
{

	/** 
	 * Name string representing the user
	 */
	private String fullName;
	/**
	 * Filled by the constructor; domain is "" whenever no split took place.
	 */
	private String name;
	private String domain;
	/** 
	 * Nametype to interpret the given name.
	 */
	Oid type;
	/** 
	 * Mechanism specific for the given name.
	 */
	Oid mech;

	/** 
	 * Create PwdName object with name and mechanism specific
	 * name type.
	 * For mechanism 1.3.6.1.4.1.88888.1.2 the name is kept as given.
	 * Other names in the format &quot;username@domain&quot; are converted
	 * to the format &quot;domain\\username&quot;
	 *
	 * @param Name - user name string
	 * @param nameType - nametype.
	 * @param mech - Mechaism Type. Currently nullable
	 *
	 */
	public PwdName( String Name, Oid nameType, Oid mech )
	{
		// Oid.toString gives the dotted form, so this compares the Oid by its string value; a null
		// mech always takes the split branch.
		if( mech != null && mech.toString().equals( "1.3.6.1.4.1.88888.1.2" ))
		{
			this.domain ="";
			this.name = Name;
			this.fullName = Name;
		}
		else
		{
	
			// StringTokenizer skips empty tokens, so "@CORP" gives name "CORP" with domain "", and
			// anything after a second '@' is dropped; an empty Name makes nextToken throw.
			StringTokenizer tokenizer = new StringTokenizer( Name, "@" );
			this.name = tokenizer.nextToken();
			if( tokenizer.hasMoreTokens() )
			{
				this.domain = tokenizer.nextToken();
				this.fullName = this.domain + "\\" + this.name;
			}
			else
			{
				this.domain = "";
				this.fullName = this.name;
			}
		}
		this.type = nameType;
		this.mech = mech;

	}

	public PwdName( String name, Oid nameType )
	{
		this( name, nameType, null );
	}

	/**
	 * Returns a mechanism Name object from the specified byte array and type.
	 * 
	 * @param name
	 *            name as byte[]
	 * @param type
	 *            nametype.
	 */
	public PwdName( byte[] name, Oid type )
	{
		// Passes a null mech, so byte-array names always go through the "user@domain" split; the
		// bytes are decoded with the platform default charset.
		this( new String( name ), type, null );
	}

	/** 
	 * Call this method to get PWD mechanism only names.
	 *
	 * @param mech mechanism oid
	 * @exception GSSException if mech can't implement the name or encounters
	 * problems in processing it.
	 */
	public GSSName canonicalize( Oid mech ) throws GSSException
	{
		// Returns this object unchanged for the PWD mechanism Oid, and throws BAD_MECH for null or
		// any other Oid.
		if( mech != null && mech.equals( PwdMechanism.oid ) )
		{
			return this;
		}
		else
			throw new GSSException( GSSException.BAD_MECH );
	}

	String getNameString()
	{
		// Returns a new String equal to the user part; this throws NullPointerException if the
		// name was built from null under the kept-whole branch.
		return new String( this.name );
	}

	String getFullName()
	{
		// This is the value PwdContext writes before the ':' in its token.
		return  this.fullName;
	}

}
