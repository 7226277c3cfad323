/*
 * Keeps an ordered list of NamedFunctionRef entries, each pairing a Function with a name. read()
 * takes a one-byte count and parses that many entries, and link() then has each entry resolve
 * itself against a FunctionPool. writeTo() emits the count and the entries in the same order.
 * FunctionPool.read calls read before it parses its functions and calls link only after all of
 * them are added.
 */
package net.rim.ippp.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;

public class FunctionNameTable implements BytecodeConstants
{
	public Vector names;

	public FunctionNameTable()
	{
		super();
		init();
	}

	public void addName( Function function, String name )
	{
		names.addElement( new NamedFunctionRef( function, name ) );
	}

	public NamedFunctionRef getName( int index )
	{
		return ((NamedFunctionRef) names.elementAt( index ));
	}

	public int getNameCount()
	{
		return names.size();
	}

	// private methods

	private void init()
	{
		names = new Vector();
	}

	// public methods
	
	/**
	 * Read a binary function name table from the reader.
	 */
	public FunctionNameTable read( BinaryReader reader )
		throws IOException
	{
		// The count is an unsigned byte. Parsed entries are appended after any names already added
		// with addName.
		int numberOfFunctions = reader.readUnsignedByte();
		
		for ( int i = 0; i < numberOfFunctions; i++ )
		{
			NamedFunctionRef ref = new NamedFunctionRef().readFrom( reader );
			names.addElement( ref );
		}
		
		return this;
	}
	
	public void link( FunctionPool functionPool )
	{
		int numberOfNames = names.size();
		
		for ( int i = 0; i < numberOfNames; i++ )
		{
			((NamedFunctionRef) names.elementAt( i )).resolve( functionPool );
		}
	}

	/**
	 * Write a binary function name table to the writer.
	 */
	public void writeTo( BinaryWriter writer )
		throws IOException
	{
		writer.flushLine();
		writer.label( "Function Name Table" );
		writer.flushLine();

		int numberOfNames = names.size();
		// Written as a single byte, matching the unsigned byte that read expects.
		writer.writeByteTagged( numberOfNames, "numberOfFunctionNames=", true );
		writer.flushLine();
		
		writer.widen();

		for ( int i = 0; i < numberOfNames; i++ )
		{
			writer.label("functionName: ");
			writer.label(Integer.toString(i));
		
			((NamedFunctionRef) names.elementAt( i )).writeTo( writer );
			writer.flushLine();
		}

		writer.narrow();

		writer.flushLine();
	}
}
