/*
 * Refers to a function of the program by index and name. readFrom stores the index byte in
 * nameSize and decodes the UTF-8 name, and resolve must then be called once the function pool is
 * filled to turn that index into a Function. writeTo takes the index from the resolved function,
 * so function has to be set before writing.
 */
package net.rim.ippp.bytecode;

import java.io.IOException;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;

/** A reference to a function, by index and name. */

public class NamedFunctionRef implements BytecodeConstants {

	/** Create an uninitialized function reference. */
	public NamedFunctionRef() {
		setDefaults();
	}

	/** Create a function reference. */
	public NamedFunctionRef(Function function, String name) {
		setDefaults();
		this.function = function;
		this.name = name;
	}
	
	public int getFunctionIndex() {
		return function.getIndex();
	}

	public String getName() {
		return name;
	}

	private void setDefaults() {
		nameSize = DEFAULT_NAME_SIZE;
	}

	public NamedFunctionRef readFrom(BinaryReader reader)
			throws IOException {
		// Stream layout is an index byte, a name length byte, then that many UTF-8 bytes; a
		// function at index 2 named foo reads as 2, 3 and the three name bytes.
		nameSize = reader.readUnsignedByte();
		byte[] bytes = new byte[reader.readUnsignedByte()];
		reader.readBytes(bytes);
		name = new String(bytes, "UTF-8");

		return this;
	}

	public void resolve(FunctionPool functionPool) {
		// writeTo later writes function.getIndex() rather than nameSize, so a function whose index
		// changed is written with its new index.
		function = functionPool.getFunction(nameSize);
	}

	public void writeTo(BinaryWriter writer) throws IOException {
		byte[] bytes = name.getBytes("UTF-8");
		writer.writeByteTagged(function.getIndex(), " functionIndex=", true);
		writer.writeByteTagged(bytes.length, "functionNameSize=", true);

		writer.label(name);
		writer.flushLine();
		writer.widen();
		writer.writeBytes(bytes);
		writer.flushLine();
		writer.narrow();
	}

	/** The referenced function's index as read from the stream; used to look
	 * the function up in the function pool.
	 */
	public int nameSize;
	public Function function;
	public String name;

}
