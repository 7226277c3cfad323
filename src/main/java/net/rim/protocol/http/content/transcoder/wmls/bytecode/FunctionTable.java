package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
 * Function Table which is an array of 
 * {@link net.rim.protocol.http.content.transcoder.wmls.bytecode.FunctionEntry FunctionEntry}
 */
 
public class FunctionTable implements BytecodeConstants
{
	/**
	* Vector of {@link net.rim.protocol.http.content.transcoder.wmls.bytecode.FunctionEntry FunctionEntry} that
	* will make up the FunctionTable.
	*/
	protected Vector functions;

	public FunctionTable()
	{
		init();
	}

	/**
	 * Add an new function entry to the table
	 * @param func The {@link net.rim.protocol.http.content.transcoder.wmls.bytecode.Function Function} that this 
	 * 				entry represents
	 * @param name The name of this entry
	 */
	public void addFunction(Function func, String name)
	{
		// Entries keep insertion order, and an entry's position is the index getFunction and dump
		// use.
		functions.addElement(new FunctionEntry(func, name));
	}
	
	/**
	 * Return the FunctionEntry which has function index 
	 * @param index The index of function entry
	 * @return The function entry which has function index
	 */
	public FunctionEntry getFunction(int index)
	{
		// There is no range check here; an index outside 0 to size - 1 throws
		// ArrayIndexOutOfBoundsException from Vector.elementAt.
		return (FunctionEntry)functions.elementAt(index);
	}

	/**
	 * Get the count of function entry
	 * @return The count of function entry
	 */
	public int getFunctionCount()
	{
		return functions.size();
	}

	/**
	 * Initialize the function table
	 */
	private void init()
	{
		functions = new Vector();
	}

	/**
	 * Read the function table entry from reader
	 * @param reader The reader containing the function table to be read
	 * @return This function table
	 */
	public FunctionTable read(DataReader reader) throws IOException
	{
		// The count is one unsigned byte, so 0 to 255 entries, and a count of 0 reads nothing.
		// Entries are appended to any already present.
		int number = reader.readUnsignedByte();
		FunctionEntry function;
		for(int i = 0; i < number; i++)
		{
			function = new FunctionEntry().read(reader);
			functions.addElement(function);
		}

		return this;
	}

	/**
	 * Resolve the connection of each FunctionEntry in the FunctionTable
	 * @param functionPool Collection of functions
	 */
	public void resolve(FunctionPool functionPool)
	{
		int size = functions.size();
		
		// Each entry is linked to the pool in table order.
		for(int i = 0; i < size; i++)
		{
			((FunctionEntry)functions.elementAt(i)).link(functionPool);
		}
	}

	public void dump(DataWriter writer) throws IOException
	{
		writer.flushLine();
		writer.label("Function Name Table");
		writer.flushLine();
		
		int size = functions.size();
		// The count is written as one byte, as read expects it.
		writer.writeOptionalByte(size , "numberOfFunctionNames=",true);
		writer.flushLine();
		
		writer.indent();
		for(int i = 0; i < size; i++)
		{
			writer.label("functionName: ");
			writer.label(Integer.toString(i));
			((FunctionEntry)functions.elementAt(i)).write(writer);
			writer.flushLine();
		}
		
		writer.unindent();
		writer.flushLine();
	}
}
