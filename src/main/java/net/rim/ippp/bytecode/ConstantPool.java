package net.rim.ippp.bytecode;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;

/** The constant pool for a program.
 * <p>
 * The constant pool consists of the following components:
 * <dl>
 *     <dt>numberOfConstants</dt>
 *         <dd>The number of constants in the pool.</dd>
 *     <dt>characterSet</dt>
 *         <dd>The character set used to encode the string values
 *             of the constants.</dd>
 * </dl>
 * followed by the constants themselves.
 */
public class ConstantPool implements BytecodeConstants {

	public ConstantPool() {
		init();
	}

	
	/** Assigns the constant its index and registers it. */
	private void addConstant(Constant constant) {
		// Index equals position in the vector, so the third constant added gets index 2; for a
		// repeated key the table entry is overwritten and keeps the latest constant.
		constant.setIndex(constants.size());
		constants.addElement(constant);
		constantsByKey.put(constant.describe(), constant);
	}

	public int getCharacterSet() {
		return characterSet;
	}

	public Constant getConstant(int index) {
		return (Constant) constants.elementAt(index);
	}

	public Constant internConstant(Constant constant) {
		Constant existing = (Constant) constantsByKey.get(constant.describe());
		if (existing != null) {
			return existing;
		}
		addConstant(constant);
		return constant;
	}

	public int getConstantCount() {
		return constants.size();
	}

	private void init() {
		characterSet = CONSTANT_POOL_VERSION;
		constants = new Vector();
		constantsByKey = new Hashtable();
	}

	public ConstantPool readFrom(BinaryReader reader) throws IOException {
		// Appends to whatever the pool already holds, so indices continue from the current size;
		// constants read from the stream are not checked for duplicates.
		int constantCount = reader.readVarShort();
		characterSet = reader.readVarShort();

		for (int i = 0; i < constantCount; ++i) {
			addConstant(new Constant().read(reader));
		}

		return this;
	}

	/** Writes the constant pool's contents to a binary stream. */
	public void writeTo(BinaryWriter writer) throws IOException {

		writer.markStart("Constant Pool");

		int constantCount = constants.size();
		writer.writeVarShortTagged(constantCount, "numberOfConstants=", true);
		writer.writeVarShortTagged(characterSet, "characterSet=", true);
		writer.flushLine();
		writer.widen();

		// Constants go out in index order, so a reader that appends them in turn rebuilds the same
		// indices.
		for (int i = 0; i < constantCount; ++i) {
			((Constant) constants.elementAt(i)).writeTo(writer);
			writer.flushLine();
		}

		writer.narrow();
		writer.flushLine();
	}

	public Hashtable constantsByKey;
	public Vector constants;
	public int characterSet;


}
