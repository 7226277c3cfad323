/*
 * Represents one function's header and instruction list and converts them to and from the bytecode
 * stream. readFrom reads the argument count, local count and byte size, lets Opcodes decode that
 * many bytes of instructions into this function, and then resolves every instruction's operands
 * against the constant and function pools. writeTo first lays out the instructions to assign byte
 * addresses and recompute the size, then writes the header, the size and each instruction.
 * findInstructionAt maps a byte address back to an instruction using the addresses set by reading
 * or by layout.
 */
package net.rim.ippp.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/** A function definition in a bytecode file. */

public class Function implements BytecodeConstants {

	public Function() {
		init();
	}

	public void addInstruction(Instruction instruction) {
		instructions.addElement(instruction);
	}

	/** Assigns byte addresses to a function's instructions, repeatedly
	* computing and storing their addresses until no address changes.
	*
	* @return the function's size in bytes
	*/

	private int layoutInstructions() {
		// A pass repeats whenever any address moved, since computeEncodingSize is then called
		// again with the new addresses in place. With sizes 2, 3 and 1 the addresses become 0, 2
		// and 5 and the result is 6; if the first instruction then encodes as 3 bytes, the next
		// pass moves them to 0, 3 and 6, and one more pass confirms nothing moved.
		int pc;
		boolean changed;
		int count = instructions.size();

		do {
			pc = 0;
			changed = false;
			for (int i = 0; i < count; ++i) {
				Instruction instruction = (Instruction) instructions
						.elementAt(i);
				if (instruction.getAddress() != pc) {
					instruction.setAddress(pc);
					changed = true;
				}
				pc += instruction.computeEncodingSize();
			}
		} while (changed);

		// An empty instruction list returns 0 after a single pass.
		return pc;
	}

	public Instruction findInstructionAt(int address) throws IOException {
		int count = instructions.size();

		// Linear scan for an exact match; an address that falls inside an instruction matches
		// nothing and ends in the IOException below.
		for (int i = 0; i < count; ++i) {
			Instruction instruction = (Instruction) instructions.elementAt(i);
			if (instruction.getAddress() == address) {
				return instruction;
			}
		}

		throw new IOException(TranscoderLogger
				.getResource("NO_INSTRUCTION_FOUND")
				+ " " + Integer.toString(address));
	}

	/** Returns the function's size in bytes. */
	public int getSize() {
		return size;
	}

	/** Returns the function's index in the function table. */
	public int getIndex() {
		return index;
	}

	/** Returns the function's argument count. */
	public int getArgumentCount() {
		return argumentCount;
	}

	/** Returns the function's local variable count. */
	public int getLocalCount() {
		return localCount;
	}

	private void init() {
		index = -1;
		instructions = new Vector();
	}

	/** Read a function from a bytecode file.
	 *
	 * @param reader	Reader for the bytecode file to be accessed
	 * @param constantPool Pool of available constants
	 * @param functionPool Pool of available functions
	 * @return			a function
	 */
	public Function readFrom(BinaryReader reader, ConstantPool constantPool,
			FunctionPool functionPool) throws IOException {

		// Resets index to -1 and drops any earlier instructions, so the index must be set again
		// after reading.
		init();

		// Both counts are single unsigned bytes, 0 to 255.
		argumentCount = reader.readUnsignedByte();
		localCount = reader.readUnsignedByte();
		size = reader.readVarInt();

		Opcodes.readInstructions(reader, size, this);

		int count = instructions.size();

		// Resolution starts only after every instruction is in the list, so resolveOperands, which
		// is handed this function, sees the complete list.
		for (int i = 0; i < count; ++i) {
			((Instruction) instructions.elementAt(i)).resolveOperands(
					constantPool, functionPool, this);
		}

		return this;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setArgumentCount(int argumentCount) {
		this.argumentCount = argumentCount;
	}

	public void setLocalCount(int localCount) {
		this.localCount = localCount;
	}

	/** Writes the function to a binary writer. */
	public void writeTo(BinaryWriter writer) throws IOException {

		writer.label("function: ");
		writer.label(Integer.toString(index));
		writer.writeByteTagged(argumentCount, " numberOfArguments=", true);
		writer.writeByteTagged(localCount, "numberOfLocalVariables=", true);
		writer.flushLine();

		writer.widen();

		// Recompute the size from the instruction layout before writing it.
		size = layoutInstructions();

		writer.writeVarIntTagged(size, "functionSize=", true);
		writer.flushLine();
		// The two widen calls are matched by the two narrow calls at the end.
		writer.widen();

		int count = instructions.size();

		for (int i = 0; i < count; ++i) {
			((Instruction) instructions.elementAt(i)).writeTo(writer);
			writer.flushLine();
		}

		writer.flushLine();
		writer.narrow();
		writer.narrow();
	}

	/**
	 * index is -1 until setIndex is called; argumentCount and localCount are written as single
	 * bytes.
	 */
	public int index;
	public int argumentCount;
	public int localCount;
	public int size;
	public Vector instructions;

}
