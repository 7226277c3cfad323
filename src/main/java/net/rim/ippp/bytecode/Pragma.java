package net.rim.ippp.bytecode;

import java.io.IOException;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/** A pragma, consisting of a pragma value, along with auxiliary information
 * that is value dependent. */

public class Pragma implements BytecodeConstants {

	/** Create an uninitialized pragma. */
	public Pragma() {
		init();
	}

	/** Create a pragma with a single operand. */
	public Pragma(ConstantPool constantPool, int pragmaType, String op1) {
		init();
		this.pragmaType = pragmaType;
		firstOperand = constantPool.internConstant(new Constant(
				PRAGMA_TYPE_DEFAULT, op1));
	}

	/** Create a pragma with two operands. */
	public Pragma(ConstantPool constantPool, int pragmaType, String op1,
			String op2) {
		// Chaining through the one-operand constructor interns the first operand before the
		// second, so in an empty pool distinct operands get indices 0 and 1.
		this(constantPool, pragmaType, op1);
		secondOperand = constantPool.internConstant(new Constant(
				PRAGMA_TYPE_DEFAULT, op2));
	}

	/** Create a pragma with three operands. */
	public Pragma(ConstantPool constantPool, int pragmaType, String op1,
			String op2, String op3) {
		this(constantPool, pragmaType, op1, op2);
		thirdOperand = constantPool.internConstant(new Constant(
				PRAGMA_TYPE_DEFAULT, op3));
	}


	public int getPragmaType() {
		return pragmaType;
	}

	private void init() {
		pragmaType = PRAGMA_TYPE_DEFAULT;
	}
	public Pragma readFrom(BinaryReader reader, ConstantPool constantPool)
			throws IOException {
		pragmaType = reader.readUnsignedByte();
		// The type byte sets the operand count: 0 and 1 take one, 2 takes two, 3 takes three; any
		// other value, 4 included, throws IOException.
		switch (pragmaType) {
		case PRAGMA_ACCESS_DOMAIN:
			firstOperand = readConstant(reader, constantPool);
			break;
		case PRAGMA_ACCESS_PATH:
			firstOperand = readConstant(reader, constantPool);
			break;
		case PRAGMA_USER_AGENT_PROPERTY:
			firstOperand = readConstant(reader, constantPool);
			secondOperand = readConstant(reader, constantPool);
			break;
		case PRAGMA_USER_AGENT_PROPERTY_AND_SCHEME:
			firstOperand = readConstant(reader, constantPool);
			secondOperand = readConstant(reader, constantPool);
			thirdOperand = readConstant(reader, constantPool);
			break;
		default:
			throw new IOException(
					TranscoderLogger.getResource("ILLEGAL_PRAGMA")
							+ " " + Integer.toString(pragmaType));
		}
		return this;
	}

	/** Reads a constant index and returns the constant it refers to. */
	private static Constant readConstant(BinaryReader reader,
			ConstantPool constantPool) throws IOException {
		// Rejects indices outside 0 to getConstantCount()-1, such as index 5 in a pool of five
		// constants, before Vector.elementAt would throw.
		int constantIndex = reader.readVarShort();
		if (constantIndex < 0
				|| constantIndex >= constantPool.getConstantCount()) {
			throw new IOException("Constant index out of range: "
					+ Integer.toString(constantIndex));
		}
		return constantPool.getConstant(constantIndex);
	}
	public int pragmaType;
	/**
	 * Operands that the type does not use stay null, and writeTo reads only those its type needs.
	 */
	public Constant firstOperand;
	public Constant secondOperand;
	public Constant thirdOperand;
	public void writeTo(BinaryWriter writer) throws IOException {
		writer.label("Pragma Value");

		writer.writeByteTagged(pragmaType, "pragmaType=", true);

		// Each operand is written as its pool index followed by its describe() text as a label;
		// that index is the one assigned by the pool that interned it.
		switch (pragmaType) {
		case PRAGMA_ACCESS_DOMAIN:
			writer.label("(AccessDomain)");
			writer.writeVarShortTagged(firstOperand.getIndex(), " cindex=",
					true);
			writer.label(firstOperand.describe());

			break;
		case PRAGMA_ACCESS_PATH:
			writer.label("(AccessPath)");
			writer.writeVarShortTagged(firstOperand.getIndex(), " cindex=",
					true);
			writer.label(firstOperand.describe());
			break;
		case PRAGMA_USER_AGENT_PROPERTY:
			writer.label("(UserAgentProperty)");
			writer.writeVarShortTagged(firstOperand.getIndex(), " cindex=",
					true);
			writer.label(firstOperand.describe());
			writer.writeVarShortTagged(secondOperand.getIndex(), " cindex=",
					true);
			writer.label(secondOperand.describe());
			break;
		case PRAGMA_USER_AGENT_PROPERTY_AND_SCHEME:
			writer.label("(UserAgentPropertyandScheme)");
			writer.writeVarShortTagged(firstOperand.getIndex(), " cindex=",
					true);
			writer.label(firstOperand.describe());
			writer.writeVarShortTagged(secondOperand.getIndex(), " cindex=",
					true);
			writer.label(secondOperand.describe());
			writer.writeVarShortTagged(thirdOperand.getIndex(), " cindex=",
					true);
			writer.label(thirdOperand.describe());
			break;
		default:
			throw new IOException(
					TranscoderLogger.getResource("ILLEGAL_PRAGMA")
							+ " " + Integer.toString(pragmaType));

		}
		writer.flushLine();
	}
}
