package net.rim.protocol.http.content.transcoder.wmls.bcfile;

import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

import torbeto.mirrim.wmls.BytecodeWriter;

/**
 * A single WMLScript bytecode instruction.
 */
public class Instruction implements Constants {

	/**
	 * Only opcode 12 reads argCount, and encode() always writes it as a one-byte index.
	 */
	protected int argCount;

	protected FunctionRef libFunction;
	/**
	 * For opcode 12 this holds the name constant's index until resolve() looks it up. For opcode
	 * 10 it selects the library.
	 */
	protected int libraryIndex;
	/**
	 * Before resolve() this holds the raw operand: a target instruction index for jumps 1, 3, 5
	 * and 7, a constant index for 12 and 18, a function index for 9, and a function index within
	 * the library for 10. Opcodes 14 to 17, 29 and 30 use it directly as the variable index.
	 */
	protected int localIndex;
	protected ConstantPoolEntry nameConstant;
	/**
	 * A value of -1 means no position has been assigned yet. See initDefaults().
	 */
	protected int offset;
	protected int opcode;
	protected Instruction target;
	/**
	 * Opcode 18 also keeps its string constant here, so sizing and encoding read this field for
	 * both 12 and 18.
	 */
	protected ConstantPoolEntry urlConstant;
	protected InstructionSink valueRef;

	/**
	 * Creates a new Instruction with all default vaues.
	 */
	public Instruction() {
		// Every constructor chains through here, so any offset left unset stays -1 and any opcode
		// left unset stays 63.
		initDefaults();
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode value of the instruction
	 */
	public Instruction(final int offset, final int opcode) {
		this();
		this.offset = offset;
		this.opcode = opcode;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param localIndex an int representing the localVariableIndex for the instruction
	 */
	public Instruction(final int offset, final int opcode, final int localIndex) {
		this(offset, opcode);
		this.localIndex = localIndex;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param localIndex an int representing the local variable index
	 * @param libraryIndex an int representing the library index of the instruction
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final int localIndex,
		final int libraryIndex) {
		this(offset, opcode, localIndex);
		this.libraryIndex = libraryIndex;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param localIndex an int representing the local variable index
	 * @param libraryIndex an int representing the library index
	 * @param argCount an int representing the number of arguments passed to the instruction
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final int localIndex,
		final int libraryIndex,
		final int argCount) {
		this(offset, opcode, localIndex, libraryIndex);
		this.argCount = argCount;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param urlConstant the URL constant reference
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final ConstantPoolEntry urlConstant) {
		this();
		this.offset = offset;
		this.opcode = opcode;
		this.urlConstant = urlConstant;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param urlConstant the URL constant reference
	 * @param nameConstant the function name constant reference
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final ConstantPoolEntry urlConstant,
		final ConstantPoolEntry nameConstant) {
		this(offset, opcode, urlConstant);
		this.nameConstant = nameConstant;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param urlConstant the URL constant reference
	 * @param nameConstant the function name constant reference
	 * @param argCount an int representing the number of arguments passed to the instruction
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final ConstantPoolEntry urlConstant,
		final ConstantPoolEntry nameConstant,
		final int argCount) {
		this(offset, opcode, urlConstant, nameConstant);
		this.argCount = argCount;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param valueRef an InstructionSink representing the value to push onto the stack
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final InstructionSink valueRef) {
		this();
		this.offset = offset;
		this.opcode = opcode;
		this.valueRef = valueRef;
	}

	/**
	 * Creates a new Instruction with the given values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param target the Instruction to transfer execution to
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final Instruction target) {
		this();
		this.offset = offset;
		this.opcode = opcode;
		this.target = target;
	}

	/**
	 * Creates a new Instruction with the given offset, opcode and libFunction values initialized.
	 * @param offset an int representing the offset of the instruction
	 * @param opcode an int representing the opcode for the instruction
	 * @param libFunction the FunctionRef value of the function to call
	 */
	public Instruction(
		final int offset,
		final int opcode,
		final FunctionRef libFunction) {
		this();
		this.offset = offset;
		this.opcode = opcode;
		this.libFunction = libFunction;
	}

	/**
	 * Returns the target Instruction for this Instruction.
	 * @return the Instruction to transfer execution to, for jumps and function calls.
	 */
	public Instruction getTarget() {
		try {
			return target;
		} catch (final IllegalArgumentException iae) {
			throw iae;
		} catch (final NullPointerException npe) {
			throw npe;
		}
	}

	/**
	 * Returns the value to be placed on the stack, for a Push instruction.
	 * @return the InstructionSink value for Push instructions.
	 */
	public InstructionSink getValueRef() {
		try {
			return valueRef;
		} catch (final IllegalArgumentException iae) {
			throw iae;
		} catch (final NullPointerException npe) {
			throw npe;
		}
	}

	/**
	 * Returns the value representing the byte offset within the function to the instruction.
	 * @return an int representing the offset of the instruction
	 */
	public int getOffset() {
		try {
			return offset;
		} catch (final IllegalArgumentException iae) {
			throw iae;
		} catch (final NullPointerException npe) {
			throw npe;
		}
	}

	/**
	 * Returns the value representing the the opcode value of the instruction.
	 * @return an int representing the opcode
	 */
	public int getOpcode() {
		try {
			return opcode;
		} catch (final IllegalArgumentException iae) {
			throw iae;
		} catch (final NullPointerException npe) {
			throw npe;
		}
	}

	/**
	 * Returns the number of bytes required to encode the instruction in Bytecode.
	 * @return an int representing the number of bytes required to encode the instruction
	 */
	public int getEncodedSize() {
		// For every opcode this must give the number of bytes encode() writes: 0 for opcode 0 and
		// for unlisted opcodes, otherwise 1 to 6. Jumps need a target, and opcodes 9, 10, 12 and
		// 18 need resolve() to have run, or the field read here is null.
		try {
			int encodedSize = 0;
			int distance = 0;
			switch (opcode) {
				/**
				 * Opcode 0 is counted as zero bytes.
				 */
				case 0:
					encodedSize = 0;
					break;

				/**
				 * Forward jumps: the size depends on the distance to the target
				 */
				case 1 :
					case 5 :
						// A target with no offset yet counts as the one-byte form, so a jump's
						// size can grow once offsets are assigned.
						final int targetOffset = this.target.getOffset();
						if (targetOffset == -1) {
							/* We haven't calculated the offset yet... */
							encodedSize = 1;
							break;
						}
						// Distance is counted from the end of the one-byte form, which holds 0 to
						// 31. Example: offset 10 and target 40 give 29, so one byte.
						distance = targetOffset - this.offset - 1;
						if (distance < ((1 << 5))) {
							encodedSize = 1;
							break;
						}
						// The two-byte form ends one byte later, so the distance drops by one
						// before the 0 to 255 test. Example: offset 10 and target 45 give 34, then
						// 33, so two bytes. Anything larger takes three bytes.
						distance--;
						if (distance < ((1 << 8))) {
							encodedSize = 2;
							break;
						}
						encodedSize = 3;
						break;

					case	3:
					case	7:
						final int tmpTargetOffset = this.target.getOffset();
						if (tmpTargetOffset == -1) {
							/* We haven't calculated the offset yet... */
							encodedSize = 1;
							break;
						}
						// Backward distance is measured from the start of this instruction, so it
						// does not depend on the form chosen. Only opcode 3 has a one-byte form;
						// opcode 7 always takes at least two bytes.
						distance = this.offset - tmpTargetOffset;
						if ((distance < ((1 << 5))) && (this.opcode == 3)) {
							encodedSize = 1;
							break;
						}
						if (distance < ((1 << 8))) {
							encodedSize = 2;
							break;
						}
						encodedSize = 3;
						break;

				/**
				 * Push functions take 1 or 2 bytes
				 */
				case 9 :
					// Function indexes 0 to 7 fit the one-byte form.
					if (valueRef.getIndex() < 8) {
						encodedSize = 1;
						break;
					}
					encodedSize = 2;
					break;

				/* Library call */
				case 10 :
					final int functionIndex = libFunction.getIndex();
					// A library count over 255 forces the four-byte form whatever the function
					// index is.
					if (libFunction.getLibrary().getCount() > 255) {
						encodedSize = 4;
						break;
					}
					if (functionIndex < 8) {
						encodedSize = 2;
						break;
					}
					encodedSize = 3;
					break;

				/* Call by URL and function name */
				case 12 :
					final int urlIndex = urlConstant.getIndex();
					final int nameIndex = nameConstant.getIndex();
					// The opcode plus two one-byte indexes plus the argument count makes 4 bytes.
					// If either index exceeds 255, both indexes go wide, giving 6.
					if (urlIndex <= 255 && nameIndex <= 255) {
						encodedSize = 4;
						break;
					}
					encodedSize = 6;
					break;

				case 14 :
					// Short forms hold a variable index below 32 for opcode 14, below 16 for 15
					// and below 8 for 16, matching encode().
					if (localIndex < (1 << 5)) {
						encodedSize = 1;
						break;
					}
					encodedSize = 2;
					break;

				case 15 :
					if (localIndex < (1 << 4)) {
						encodedSize = 1;
						break;
					}
					encodedSize = 2;
					break;

				case 16 :
					if (localIndex < (1 << 3)) {
						encodedSize = 1;
						break;
					}
					encodedSize = 2;
					break;

				case 17 :
				case 29 :
				case 30 :
					// Always the opcode byte plus a one-byte variable index.
					encodedSize = 2;
					break;

				/* A string push can be an _S, normal or _W operation */
				case 18 :
					final int stringIndex = urlConstant.getIndex();
					// Constant indexes 0 to 15 fit one byte, indexes up to 255 take two, and
					// larger ones take three.
					if (stringIndex < (1 << 4)) {
						encodedSize = 1;
					}
					/* Normal String Operation */
					else if (stringIndex < (1 << 8)) {
						encodedSize = 2;
					} else {
						/* _W Normal String Operation */
						encodedSize = 3;
					}
					break;

				/**
				 * Normal Opcodes (1 Byte in length)
				 */
				case 20 :
				case 21 :
				case 22 :
				case 23 :
				case 24 :
				case 25 :
				case 26 :
				case 27 :
				case 28 :
				case 31 :
				case 32 :
				case 33 :
				case 34 :
				case 35 :
				case 36 :
				case 37 :
				case 38 :
				case 39 :
				case 40 :
				case 41 :
				case 42 :
				case 43 :
				case 44 :
				case 45 :
				case 46 :
				case 47 :
				case 48 :
				case 49 :
				case 50 :
				case 51 :
				case 52 :
				case 53 :
				case 54 :
				case 55 :
				case 56 :
				case 57 :
				case 58 :
				case 59 :
				case 60 :
					encodedSize = 1;
					break;

				/* Invalid opcode! */
				default :
					break;
			}
			return encodedSize;
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	/**
	 * Sets the initial default values for the Instruction.
	 */
	private void initDefaults() {
		try {
			// An offset of -1 marks an instruction with no position yet; a jump to it is sized as
			// one byte. Opcode 63 sizes to 0 bytes and makes encode() throw, so an instruction
			// whose opcode was never set cannot be written.
			this.offset = -1;
			/* 63 is not a valid opcode */
			this.opcode = 63;
		} catch (final NullPointerException npe) {
			throw npe;
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	/**
	 * Resolves the references to any pragma or instruction references.
	 * @param pragmas a PragmaSection containing all of the pragmas used
	 * @param functions a FunctionSection containing all of the functions
	 * @param instructions an InstructionSink containing all of the instructions
	 * @throws IOException when a library function is undefined
	 */
	public void resolve(
		final PragmaSection pragmas,
		final FunctionSection functions,
		final InstructionSink instructions)
		throws IOException {
		// Replaces the raw indexes stored at construction with the objects they name. Sizing and
		// encoding read those objects, so this must run before either.
		try {
			switch (opcode) {
				case 1 :
				case 3 :
				case 5 :
				case 7 :
					target = instructions.getInstruction(localIndex);
					break;

				case 18 :
					// The string constant goes into urlConstant, the field that encode() reads for
					// opcode 18.
					urlConstant = pragmas.getConstant(localIndex);
					break;

				case 9 :
					valueRef = functions.getFunction(localIndex);
					break;

				case 12 :
					urlConstant = pragmas.getConstant(localIndex);
					// Here libraryIndex is used as the constant index of the function name.
					nameConstant = pragmas.getConstant(libraryIndex);
					break;

				case 10 :
					// The lookup takes the library index and then the function index. A missing
					// function fails the whole resolve with an IOException that names both.
					libFunction = StandardLibraries.instance.findFunction(libraryIndex, localIndex);
					if (libFunction == null) {
						throw new IOException(TranscoderLogger.getResource("UNDEFINED_FUNCTION")
							+ " " + Integer.toString(localIndex) + " " + TranscoderLogger.getResource(
								"IN_LIBRARY")
							+ " " + Integer.toString(libraryIndex));
					}
					break;
				default :
					break;
			}
		} catch (final IllegalArgumentException iae) {
			throw iae;
		} catch (final NullPointerException npe) {
			throw npe;
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	/**
	 * Sets the target of the instruction, for branches/invocations.
	 * @param target an Instruction containing the target instruction
	 */
	public void setTarget(final Instruction target) {
		try {
			this.target = target;
		} catch (final NullPointerException npe) {
			throw npe;
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	/**
	 * Sets the value to be pushed onto the stack, for Push instructions.
	 * @param valueRef an InstructionSink containing the value to be pushed onto the stack
	 */
	public void setValueRef(final InstructionSink valueRef) {
		try {
			this.valueRef = valueRef;
		} catch (final NullPointerException npe) {
			throw npe;
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	/**
	 * Sets the number of bytes from the start of the function to this insturction.
	 * @param offset an int representing the number of bytes from the start of the function to this instruction
	 */
	public void setOffset(final int offset) {
		try {
			this.offset = offset;
		} catch (final NullPointerException npe) {
			throw npe;
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	/**
	 * Sets the opcode value for this instruction.
	 * @param opcode an int specifying the opcode
	 */
	public void setOpcode(final int opcode) {
		try {
			this.opcode = opcode;
		} catch (final NullPointerException npe) {
			throw npe;
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	/**
	 * Encodes a given instruction.
	 * @param writer a BytecodeWriter that will be used to write the bytecode data
	 * @throws IOException when the opcode is invalid.
	 */
	public void encode(final BytecodeWriter writer) throws IOException {
		try {
			int reference = 0;
			int encodedSize = 0;
			int distance = 0;
			switch (opcode) {
				/* Opcode 0 writes nothing */
				case 0 :
					break;

				/**
				 * Opcodes that we can encode as a 1 byte value
				 */
				case 20 :
				case 21 :
				case 22 :
				case 23 :
				case 24 :
				case 25 :
				case 26 :
				case 27 :
				case 28 :
				case 31 :
				case 32 :
				case 33 :
				case 34 :
				case 35 :
				case 36 :
				case 37 :
				case 38 :
				case 39 :
				case 40 :
				case 41 :
				case 42 :
				case 43 :
				case 44 :
				case 45 :
				case 46 :
				case 47 :
				case 48 :
				case 49 :
				case 50 :
				case 51 :
				case 52 :
				case 53 :
				case 54 :
				case 55 :
				case 56 :
				case 57 :
				case 58 :
				case 59 :
				case 60 : {
						writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
						writer.writeByte(opcode);
						break;
					}

				/* Encode a forward jump. */
				case 1 :
					case 5 :
								writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
								distance = target.getOffset() - offset - 1;
								if (distance < ((1 << 5))) {
									writer.writeString("_S offset=");
									// The short form packs the distance into the opcode byte: the
									// base is 128 for opcode 1 and 192 for opcode 5. Example:
									// opcode 5 with distance 10 writes 202.
									writer.writeByte(128 + (opcode - 1) * 16 + distance);
									writer.writeString(Integer.toString(distance));
								} else if ((--distance) < ((1 << 8))) {
									writer.writeByte(opcode);
									writer.writeIndex(distance, " offset=", true);
								} else {
									// The three-byte form ends one more byte further on, so the
									// distance drops again. The wide variant is written as opcode
									// + 1.
									distance--;
									writer.writeString("_W");
									writer.writeByte(opcode + 1);
									writer.writeWideIndex(distance, " offset=", true);
								}
								writer.writeString(" address=0x");
								writer.writeHex(distance, 2);
								break;

				/* Encode a backward jump. */
				case 3 :
					case 7 :
						writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
						encodedSize = 1;
						distance = offset - target.getOffset();
						if ((distance < ((1 << 5))) && (opcode == 3)) {
							writer.writeString("_S offset=");
							// Example: offset 40 and target 30 give distance 10 and byte 170, and
							// the address shown is then -11.
							writer.writeByte(160 + distance);
							writer.writeString(Integer.toString(distance));
						} else if (distance < ((1 << 8))) {
							encodedSize = 2;
							writer.writeByte(opcode);
							writer.writeIndex(distance, " offset=", true);
						} else {
							encodedSize = 3;
							writer.writeString("_W");
							writer.writeByte(opcode + 1);
							writer.writeWideIndex(distance, " offset=", true);
						}
						writer.writeString(" address=0x");
						/* The address is shown relative to the end of this instruction */
						writer.writeHex(-(distance + encodedSize), 2);
						break;

				case 14 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					if (localIndex < (1 << 5)) {
						writer.writeString("_S vindex=");
						// The short form adds the index to a base: 224 here, 64 for opcode 15 and
						// 112 for opcode 16. Example: index 5 writes 229.
						writer.writeByte(224 + localIndex);
						writer.writeString(Integer.toString(localIndex));
						break;
					}
					writer.writeByte(opcode);
					writer.writeIndex(localIndex, " vindex=", true);
					break;

				case 15 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					if (localIndex < (1 << 4)) {
						writer.writeString("_S vindex=");
						writer.writeByte(64 + localIndex);
						writer.writeString(Integer.toString(localIndex));
						break;
					}
					writer.writeByte(opcode);
					writer.writeIndex(localIndex, " vindex=", true);
					break;

				case 16 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					if (localIndex < (1 << 3)) {
						writer.writeString("_S vindex=");
						writer.writeByte(112 + localIndex);
						writer.writeString(Integer.toString(localIndex));
						break;
					}
					writer.writeByte(opcode);
					writer.writeIndex(localIndex, " vindex=", true);
					break;

				case 17 :
				case 29 :
				case 30 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					writer.writeByte(opcode);
					writer.writeIndex(localIndex, " vindex=", true);
					break;

				/**
				 * Push functions
				 */
				case 9 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					reference = valueRef.getIndex();
					if (reference < (1 << 3)) {
						writer.writeString("_S findex=");
						// Example: function index 3 writes 99.
						writer.writeByte(96 + reference);
						writer.writeString(Integer.toString(reference));
						break;
					}
					writer.writeByte(opcode);
					writer.writeIndex(reference, " findex=", true);
					break;

				/* Static String Pool */
				case 18 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					reference = urlConstant.getIndex();
					if (reference < (1 << 4)) {
						/*
						 * Index fits in the short form.
						 */
						writer.writeString("_S cindex=");
						// Example: constant index 7 writes 87. The constant's text follows in
						// every form.
						writer.writeByte(80 + reference);
						writer.writeString(Integer.toString(reference));
						writer.writeString(" ");
					} else if (reference < (1 << 8)) {
						writer.writeByte(opcode);
						writer.writeIndex(reference, " cindex=", true);
					} else {
						writer.writeString("_W");
						writer.writeByte(opcode + 1);
						writer.writeWideIndex(reference, " cindex=", true);
					}
					writer.writeString(urlConstant.getText());
					break;

				/* Call a Library function. */
				case 10 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					reference = libFunction.getIndex();
					// The form chosen here must match getEncodedSize(), which tests the same
					// getCount() > 255 and index < 8.
					int library = libFunction.getLibrary().getCount();
					if (library > 255) {
						writer.writeString("_W");
						// The wide form writes opcode 11 with a one-byte function index and a wide
						// library value.
						writer.writeByte(11);
						writer.writeIndex(reference, " findex=", true);
						writer.writeWideIndex(library, "lindex=", true);
					} else if (reference < (1 << 3)) {
						writer.writeString("_S findex=");
						// Example: function index 3 writes 107, followed by a one-byte library
						// value.
						writer.writeByte(104 + reference);
						writer.writeString(Integer.toString(reference));
						writer.writeIndex(library, " lindex=", true);
					} else {
						writer.writeByte(opcode);
						writer.writeIndex(reference, " findex=", true);
						writer.writeIndex(library, "lindex=", true);
					}
					writer.writeString(libFunction.getQualifiedName());
					break;

				/* Call a function by URL and name */
				case 12 :
					writer.writeString(CodeReader.OPCODE_NAMES[opcode]);
					int urlindex = urlConstant.getIndex();
					int findex = nameConstant.getIndex();
					// Both indexes go wide together under opcode 13. The argument count stays one
					// byte in both forms.
					if ((urlindex > 255) || (findex > 255)) {
						writer.writeString("_W");
						writer.writeByte(13);
						writer.writeWideIndex(urlindex, " urlindex=", true);
						writer.writeString(urlConstant.getText());
						writer.writeWideIndex(findex, " findex=", true);
						writer.writeString(nameConstant.getText());
						writer.writeIndex(argCount, " args=", true);
					} else {
						/* Encode the byte code instruction */
						writer.writeByte(opcode);
						writer.writeIndex(urlindex, " urlindex=", true);
						writer.writeString(urlConstant.getText());
						writer.writeIndex(findex, " findex=", true);
						writer.writeString(nameConstant.getText());
						writer.writeIndex(argCount, " args=", true);

					}
					break;

				/**
				 * We recieved an invalid opcode! Throw an exception
				 */
				default :
					// Opcode 63 from initDefaults(), like any other unlisted opcode, ends here
					// with both the opcode and the offset in the message.
					throw new IOException(TranscoderLogger.getResource("INVALID_OPCODE")
						+ " " + Integer.toString(opcode) + " "
						+ TranscoderLogger.getResource(
							"AT_OFFSET")
						+ " " + Integer.toString(offset));
			}
		} catch (final IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}
}
