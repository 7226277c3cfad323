package net.rim.protocol.srp.packet.dataelement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * An SRP datapacket element is a converntional Type-Length-Value element
 * which contains the specific message packet data.
 * This is the base class for the other data elements.  Since there are a variety of
 * possible Datapacket elements (each with it's own Type ID), this class is responsible for
 * creating an instance of the "correct" dataelement, simply by requesting an object
 * based upon the Type.
 */
public abstract class SRPpacketDataElement
{
	/**
	 * Maps a tag byte value (0 to 255) to the element class that parses it.
	 */
	static private Hashtable loadedClasses;

	static
	{
		loadClasses( );
	}

	//////////////////////////////////////////////////////////////////////////
	// INHERETENCE RELATED METHODS
	//////////////////////////////////////////////////////////////////////////
	public abstract byte[] asByteArray();

	/**
	 * Returns a new element for the tag, or null for an unknown tag; callers must check for null.
	 * The tag is masked with 0xFF so it matches the keys.
	 */
	public static SRPpacketDataElement create( byte tag )
	{
		SRPpacketDataElement pde = null;

		try
		{
			// Look up the class wished to be loaded for the data element
			Class c = (Class) loadedClasses.get( new Integer( tag & 0xFF ) );
			if ( c == null )
			{   // not found
				return( null );
			}

			// Create a new instance of this class.
			pde = (SRPpacketDataElement) c.newInstance( );
		}
		catch ( Throwable tException )
		{
			// Any failure to create the instance is reported as null, the same way as an unknown
			// tag.
			pde = null;
		}
		return( pde );
	}

	public abstract byte[] getData();

	public abstract String getName();

	public abstract byte getTag( );

	public abstract boolean isValid( );

	public static void loadClasses( )
	{
		// Keys are the tag characters as ints. Every registered class needs an accessible
		// no-argument constructor, because create uses newInstance.
		loadedClasses = new Hashtable( );

		loadedClasses.put( new Integer( 'I' ), (new SRPpacketDataIntegerElement()).getClass() );
		loadedClasses.put( new Integer( 'S' ), (new SRPpacketDataByteArrayElement()).getClass() );
	}

	public abstract int numberOfBytesRequired( );

	public abstract void setData( byte[] n1 );

	//////////////////////////////////////////////////////////////////////////
	// STREAM RELATED
	//////////////////////////////////////////////////////////////////////////
	public static SRPpacketDataElement create(DataInputStream istream) throws IOException
	{
		byte tag;

		// Reads only the tag byte; the returned element then reads its own length and value.
		tag = istream.readByte( );
		return create( tag );
	}

	public abstract void readFromStream( DataInputStream istream ) throws IOException;

	public abstract void setData( DataInputStream istream ) throws IOException;

	public abstract void writeToStream( DataOutputStream ostream ) throws IOException;
}
