package net.rim.ippp.bytecode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;
import net.rim.ippp.binary.CountingWriter;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/** A bytecode file. Also acts as the context for loading and storing a
 * program. */

public class BytecodeFile implements BytecodeConstants {

	public BytecodeFile() {
		init();
	}

	public ConstantPool getConstantPool() {
		return constantPool;
	}

	public FunctionPool getFunctionTable() {
		return functionTable;
	}

	public PragmaPool getSymbolTable() {
		return symbolTable;
	}

	private void init() {
		version = FILE_VERSION;
		constantPool = new ConstantPool();
		symbolTable = new PragmaPool();
		functionTable = new FunctionPool();
	}

	/**
	 * Fills the pools created by the constructor in place rather than replacing them, and returns
	 * this.
	 */
	public BytecodeFile read(InputStream stream) throws IOException {
		BinaryReader reader = new BinaryReader(new DataInputStream(stream), false);
		version = reader.readByte();
		if (version != FILE_VERSION) {
			throw new IOException(TranscoderLogger
					.getResource("FILE_FORMAT_MISTMATCH")
					+ " "
					+ Integer.toString(FILE_VERSION)
					+ " "
					+ TranscoderLogger.getResource("FOUND")
					+ " "
					+ Integer.toString(version));
		}
		// codeSize is only stored here; nothing checks it against the bytes that follow.
		codeSize = reader.readVarInt();

		constantPool.readFrom(reader);
		symbolTable.read(reader, constantPool);
		functionTable.read(reader, constantPool);

		return this;
	}

	public void write(OutputStream stream, PrintStream debugStream)
			throws IOException {

		// First run through discarding the output, to set the value of the
		// codeSize field.
		writeTo(new CountingWriter());

		BinaryWriter writer = null;

		/* Now that we know how long the output will be, write it to the caller's
		 * stream.
		 */
		if (debugStream == null) {
			writer = new BinaryWriter(new DataOutputStream(stream), false);
		} else {
			writer = BinaryWriter.createWriter(new DataOutputStream(stream), false, debugStream);
		}
		writeTo(writer);
	}

	/**
	 * The header's codeSize is the value left by the previous pass, and the body length does not
	 * depend on that field's encoded width because bodyOffset is taken after it. For a 300-byte
	 * body the counting pass sets codeSize to 300, and the real pass writes 300 followed by the
	 * same 300 bytes.
	 */
	public void writeTo(BinaryWriter writer) throws IOException {
		writer.startSection("Bytecode File");
		writer.markStart("Header Info");
		writer.writeByteTagged(version, "versionNumber=", true);
		writer.writeVarIntTagged(codeSize, "codeSize=", true);

		int bodyOffset = writer.getOffset();

		constantPool.writeTo(writer);
		symbolTable.writeTo(writer);
		functionTable.writeTo(writer);

		codeSize = writer.getOffset() - bodyOffset;
		// The writer passed in is closed here, so it cannot be used again after writeTo.
		writer.close();
	}

	/** Format version number. */
	public int version;

	/** Size of the body of the file, not including the version field or this
	 * size field. */
	public int codeSize;

	/**
	 * Created once by init and kept for the object's lifetime; read fills them rather than
	 * swapping them.
	 */
	public ConstantPool constantPool;
	public PragmaPool symbolTable;
	public FunctionPool functionTable;

}
