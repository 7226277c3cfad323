package net.rim.ippp.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;

public class PragmaPool implements BytecodeConstants
{
	public Vector pragmas;

	public PragmaPool()
	{
		super();

		pragmas = new Vector();
	}

	public void addPragma( Pragma pragma )
	{
		pragmas.addElement( pragma );
	}

	public int getPragmaCount()
	{
		return pragmas.size();
	}

	public Pragma getPragma( int index )
	{
		return ((Pragma) pragmas.elementAt( index ));
	}

	/**
	 * Read a binary pragma pool from the reader, parsing and returning a
	 * PragmaPool instance.
	 */
	public PragmaPool read( BinaryReader reader, ConstantPool constantPool )
	throws IOException
	{
		Pragma pragma = null;

		// Unlike the one-byte function counts, this count uses the var-short encoding, and writeTo
		// writes it back with writeVarShortTagged.
		int numberOfPragmas = reader.readVarShort();
		for ( int i = 0; i < numberOfPragmas; i++ )
		{
			pragma = new Pragma().readFrom( reader, constantPool );
			pragmas.addElement( pragma );
		}

		return this;
	}

	public void writeTo( BinaryWriter writer )
	throws IOException
	{
		writer.markStart( "Pragma Pool" );

		int numberOfPragmas = pragmas.size();
		writer.writeVarShortTagged(numberOfPragmas, "numberOfPragmas=", true);
		writer.flushLine();

		writer.widen();

		for ( int i = 0; i < numberOfPragmas; i++ )
		{
			writer.label("pragma: ");
			writer.label(Integer.toString(i));
			writer.flushLine();
			
			((Pragma) pragmas.elementAt( i )).writeTo( writer );
			
			writer.flushLine();
		}

		writer.narrow();

		writer.flushLine();
	}
}
