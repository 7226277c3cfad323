package net.rim.ippp.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;

/**
 * Implements the function pool of the bytecode format. This
 * class is responsible for parsing the function pool from a
 * reader and dumping it to a writer.
 */
public class FunctionPool implements BytecodeConstants
{
	public FunctionNameTable functionNames;
	public Vector functions;

	public FunctionPool()
	{
		super();

		init();
	}

	public void addFunction( Function function )
	{
		// A function's index is its position in the pool. Opcode 9 encodes this index, using its
		// short form for 0-7.
		function.setIndex( functions.size() );
		functions.addElement( function );
	}

	public Function getFunction( int index )
	{
		return ((Function) functions.elementAt( index ));
	}

	public FunctionNameTable getFunctionNames()
	{
		return functionNames;
	}
	
	public int getFunctionCount()
	{
		return functions.size();
	}

	// private methods
	
	private void init()
	{
		functions = new Vector();
		functionNames = new FunctionNameTable();
	}
	
	// public methods

	/**
	 * Read a binary function object pool from the reader, parsing
	 * the contents and returning a FunctionPool instance.
	 */
	public FunctionPool read( BinaryReader reader, ConstantPool constantPool )
		throws IOException
	{
		Function function = null;
		
		// Binary order is count byte, name table, then functions, and writeTo keeps that order.
		// One unsigned byte limits the count to 255.
		int numberOfFunctions = reader.readUnsignedByte();
		
		functionNames.read( reader );
		
		for ( int i = 0; i < numberOfFunctions; i++ )
		{
			function = new Function().readFrom( reader, constantPool, this );
			addFunction( function );
		}
		
		// Names are linked only after every function has been added, so a name can refer to any
		// function in the pool.
		functionNames.link( this );

		return this;
	}

	/**
	 * Write a binary function pool to the writer.
	 */
	public void writeTo( BinaryWriter writer )
		throws IOException
	{
		writer.markStart( "Function Pool" );
	
		int numberOfFunctions = functions.size();
		writer.writeByteTagged( numberOfFunctions, "numberOfFunctions=", true );
		writer.flushLine();

		writer.widen();

		functionNames.writeTo( writer );

		writer.narrow();
		writer.label( "Functions" );		
		writer.flushLine();
		
		writer.widen();
		
		for ( int i = 0; i < numberOfFunctions; i++ )
		{
			((Function) functions.elementAt( i )).writeTo( writer );
			writer.flushLine();
		}

		writer.narrow();
		
		writer.flushLine();
	}
}
