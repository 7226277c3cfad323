/*
 * Represents one decoded bytecode instruction: its opcode, its byte offset in the function, the
 * raw integer operands the decoder stores and, once resolve runs, object references to constants,
 * a called function, a library function or a jump target. InstructionParser.decode builds these
 * with numeric operands, and resolve swaps those numbers for references taken from the constant
 * pool, the function pool, the library table and the containing Function. getSize and dump then
 * both choose the shortest encoding from the current indices and offsets, so the two switch
 * statements must pick the same form for each case. Jump sizes depend on other instructions'
 * offsets, so offsets must be settled before sizes or dumps of jumps are trusted.
 */
package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import static net.rim.protocol.http.content.transcoder.wmls.bytecode.InstructionParser.*;

import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
 * Instruction class for representing bytecode
 */
 
public class Instruction implements BytecodeConstants
{
	/**
	* The underlying opcode
	*/
	protected int opcode;

	/**
	* The first operand for the underlying opcode
	*/
	protected int firstOperand;

	/**
	* The second operand for the underlying opcode
	*/
	protected int secondOperand;

	/**
	* Third operand for the underlying opcode
	*/
	protected int thirdOperand;

	/**
	* Constant expressed by this instruction
	*/
	protected ConstantEntry constant;

	/**
	* Second constant expressed by this instruction
	*/
	protected ConstantEntry secondConstant;

	/**
	* Function block which this instruction corresponds to
	*/
	protected Function block;

	/**
	* Library function referred by this instruction
	*/
	protected LibraryFunction libraryFunction;

	/**
	* Instruction referred by this instruction
	*/
	protected Instruction target;


	/** Offset */
	protected int _offset;

	/**
	 * Every other constructor chains here first, so _offset starts at -1 and opcode at
	 * OP_UNUSED_3F until they are overwritten.
	 */
	public Instruction()
	{
		init();
	}

	/**
	 * Used by the decoder for operand-free opcodes; the numeric operand fields stay 0.
	 */
	public Instruction(int offset, int opcode)
	{
		this();
		this._offset = offset;
		this.opcode = opcode;
	}

	/**
	 * For jumps the decoder passes the absolute byte offset of the target here, not the encoded
	 * distance; for variable, call and constant opcodes it passes the raw index.
	 */
	public Instruction(int offset, int opcode, int operand)
	{
		this(offset, opcode);
		this.firstOperand = operand;
	}

	/**
	 * For OP_CALL_LIB, char1 is the function index and char2 the library index, the order resolve
	 * reads them in.
	 */
	public Instruction(int offset, int opcode, int char1, int char2)
	{
		this(offset, opcode, char1);
		this.secondOperand = char2;
	}

	/**
	 * For OP_CALL_URL the three values are the URL constant index, the function-name constant
	 * index and the argument count.
	 */
	public Instruction(int offset, int opcode, int char1, int char2, int operand)
	{
		this(offset, opcode, char1, char2);
		this.thirdOperand = operand;
	}

	/**
	 * This and the following constructors set references directly and leave the numeric operands
	 * at 0.
	 */
	public Instruction(int offset, int opcode, ConstantEntry constant)
	{
		this();
		this._offset = offset;
		this.opcode = opcode;
		this.constant = constant;
	}

	public Instruction(int offset, int opcode, ConstantEntry constant1, ConstantEntry constant2)
	{
		this(offset, opcode, constant1);
		this.secondConstant = constant2;
	}

	public Instruction(int offset, int opcode, ConstantEntry constant1, ConstantEntry constant2, int operand)
	{
		this(offset, opcode, constant1, constant2);
		this.thirdOperand = operand;
	}

	public Instruction(int offset, int opcode, Function block)
	{
		this();
		this._offset = offset;
		this.opcode = opcode;
		this.block = block;
	}

	/**
	 * getSize and dump read the target's offset to measure the jump distance.
	 */
	public Instruction(int offset, int opcode, Instruction target)
	{
		this();
		this._offset = offset;
		this.opcode = opcode;
		this.target = target;
	}

	public Instruction(int offset, int opcode, LibraryFunction libraryFunction)
	{
		this();
		this._offset = offset;
		this.opcode = opcode;
		this.libraryFunction = libraryFunction;
	}

	/**
	 * Get the target of the instruction
	 */
	public Instruction getTarget()
	{
		return target;
	}

	/**
	 * Get the block of the instruction
	 */	
	public Function getBlock()
	{
		return block;
	}

	/**
	 * Get the offset of the instruction
	 */	
	public int getOffset()
	{
		return _offset;
	}

	/**
	 * Get the opcode of the instruction
	 */	
	public int getOpcode()
	{
		return opcode;
	}
	
	/**
	 * Get the size of the instruction
	 */
	public int getSize()
	{
		// The result is the encoded byte count; a label takes no bytes.
		int size = 0;

		switch (opcode)
		{
			case OP_LABEL:
				size = 0;
				break;

			// Operand-free opcodes encode as the single opcode byte.
			case OP_ADD:
			case OP_SUB:
			case OP_MUL:
			case OP_DIV:
			case OP_IDIV:
			case OP_REM:
			case OP_B_AND:
			case OP_B_OR:
			case OP_B_XOR:
			case OP_B_NOT:
			case OP_B_LSHIFT:
			case OP_B_RSHIFT:
			case OP_B_RSZSHIFT:
			case OP_UMINUS:
			case OP_LT:
			case OP_LE:
			case OP_GT:
			case OP_GE:
			case OP_EQ:
			case OP_NE:
			case OP_NOT:
			case OP_TOBOOL:
			case OP_RETURN:
			case OP_RETURN_ES:
			case OP_TYPEOF:
			case OP_ISVALID:
			case OP_SCAND:
			case OP_SCOR:
			case OP_DEBUG:
			case OP_POP:
			case OP_CONST_INVALID:
			case OP_CONST_TRUE:
			case OP_CONST_FALSE:
			case OP_CONST_ES:
			case OP_CONST_0:
			case OP_CONST_1:
			case OP_CONST_M1:
			case OP_DECR:
			case OP_INCR:
				size = 1;
				break;

			// One opcode byte plus one variable-index byte; these have no short form.
			case OP_ADD_ASG:
			case OP_SUB_ASG:
			case OP_DECR_VAR:

				size = 2;
				break;

			// Narrow form is opcode, two index bytes and an argument byte (4); if either constant
			// index exceeds 255 the wide form uses two 16-bit indices (6). Both constants must be
			// set by resolve first.
			case OP_CALL_URL:
				int urlIndex = constant.getIndex();
				int urlIndex2 = secondConstant.getIndex();

				if(urlIndex > 255 || urlIndex2 > 255)
					size = 6;
				else
					size = 4;
					
				break;

			// Library index is tested first, so a library index above 255 forces the wide form
			// (opcode, findex byte, lindex short = 4) even for a small function index; otherwise
			// findex below 8 fits the 0x68 short byte plus an lindex byte (2).
			case OP_CALL_LIB:
				int functionIndex = libraryFunction.getIndex();
				int libraryIndex = libraryFunction.getLibrary().getIndex();
				
				if(libraryIndex > 255)
					size = 4;
				else if(functionIndex < 0x08)
					size = 2;
				else
					size = 3;

				break;

			// Function indices 0 to 7 fit in the low three bits of the 0x60 short byte.
			case OP_CALL:

				if(block.getIndex() < 8)
					size = 1;
				else
					size = 2;

				break;

			// The 0xE0 short form holds five index bits, so variable 31 takes 1 byte and variable
			// 32 takes 2.
			case OP_LOAD_VAR:
				if(firstOperand < 0x20 )
					size = 1;
				else
					size = 2;
				break;

			// The 0x40 store short form holds only four index bits, so 16 is the cutoff.
			case OP_STORE_VAR:

				if(firstOperand < 0x10)
					size = 1;
				else
					size = 2;

				break;

			// The 0x70 short form holds three index bits.
			case OP_INCR_VAR:
				if(firstOperand < 0x08)
					size = 1;
				else
					size = 2;
 
				break;

			// For example index 15 takes 1 byte (0x5F), 200 takes 2 bytes and 300 takes 3 bytes in
			// the OP_LOAD_CONST_W form.
			case OP_LOAD_CONST:
				int cIndex = constant.getIndex();
				if(cIndex < 16)
					size = 1;
				else if(cIndex < 256)
					size = 2;
				else
					size = 3;
				break;


			case OP_JUMP_FW:
			case OP_TJUMP_FW:
				// A target offset of -1, the init default, means no offset is assigned yet, and
				// the jump is counted as the one-byte form.
				int offset = target.getOffset();
				if (offset == -1)
				{
					size = 1;
				}
				else
				{
					// Distance is measured from the byte after a one-byte jump; a longer form adds
					// operand bytes, hence the extra -1 below. For a jump at 5 to 40, instrSize is
					// 34, 33 is under 256, so 2 bytes, and 5 + 2 + 33 = 40.
					int instrSize = offset - (_offset + 1);
					if (instrSize < 32)
					{
						// Can use short form
						size = 1;
					}
					else if (instrSize-1 < 256)
					{
						size = 2;
					}
					else
					{
						size = 3;
					}
				}
				break;

			case OP_JUMP_BW:
			case OP_TJUMP_BW:
				// Backward distance is measured from the jump's own start, so it does not change
				// with the form's length.
				offset = target.getOffset();
				if (offset == -1)
				{
					size = 1;
				}
				else
				{
					int instrSize = _offset - offset;
					// Only the unconditional backward jump has a one-byte form; a conditional
					// backward jump takes at least 2 bytes.
					if (instrSize < 32 && opcode == OP_JUMP_BW)
					{
						// Can use short form
						size = 1;
					}
					else if (instrSize < 256)
					{
						size = 2;
					}
					else
					{
						size = 3;
					}
				}
				break;

			default:

				break;
		}// end of switch

		// Opcodes not listed, such as the _W variants, report 0.
		return size;
	}

	/** Initialize the members */
	private void init()
	{
		// -1 marks an instruction whose offset is not assigned yet; getSize checks for it on jump
		// targets.
		_offset = -1;
		// OP_UNUSED_3F is the placeholder opcode; dump has no case for it and throws.
		opcode = OP_UNUSED_3F;
	}

	/**
	 * Resolve connection between this object with other object
	 * @param constantPool constant pool
	 * @param functionPool function pool
	 * @param function The function containing this instruction
	 */
	public void resolve(ConstantPool constantPool, FunctionPool functionPool, Function function)
	{
		// Replaces numeric operands with references; getSize and dump dereference these fields for
		// calls, constant loads and jumps, so this must run first for instructions built by the
		// decoder.
		try
		{
			switch (opcode)
			{
				// Targets
				case OP_JUMP_BW:	
				case OP_JUMP_FW:	
				case OP_TJUMP_FW:	
				case OP_TJUMP_BW:
					// firstOperand holds the absolute target byte offset the decoder computed,
					// passed to the containing function's lookup.
					target = function.getInstructionAt(firstOperand);
					break;

				// Block & Library Function
				case OP_CALL:	
					this.block = functionPool.getFunctionAt(firstOperand);
					break;

				case OP_CALL_LIB:
					// Library index comes from secondOperand and function index from firstOperand;
					// the lookup takes library first.
					this.libraryFunction = StandardLibraries.DEFAULT.getFunctionAt(secondOperand, firstOperand);
				
					// A missing library function is reported as an IOException, which the catch
					// below rethrows unchanged.
					if(this.libraryFunction == null)
						throw new IOException(TranscoderLogger.getResource("UNDEFINED_FUNCTION") + " " + Integer.toString(firstOperand) + " " + TranscoderLogger.getResource("IN_LIBRARY") + " " + Integer.toString(secondOperand));
					break;

				// Constants
				case OP_CALL_URL:
					// First index is the URL constant, second the function-name constant.
					this.constant = constantPool.getConstant(firstOperand);
					this.secondConstant = constantPool.getConstant(secondOperand);
					break;

				case OP_LOAD_CONST:
					this.constant = constantPool.getConstant(firstOperand);
					break;
				default:
					break;
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows the original throwable unchanged without a checked-exception declaration;
			// this throw statement never completes.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Set the instruction which is the target of this instruction
	 * @param target The target
	 */
	public void setTarget(Instruction target)
	{
		this.target = target;		
	}

	/**
	 * Set the function which is the target of this instruction
	 * @param block The function
	 */
	public void setBlock(Function block)
	{
		this.block = block;
	}

	/**
	 * Set the offset of the instruction
	 * @param offset The offset of the instruction
	 */
	public void setOffset(int offset)
	{
		// Jumps that target this instruction derive their size and encoded distance from this
		// value.
		this._offset = offset;
	}

	/**
	 * Set the opcode of the instruction
	 * @param opcode The opcode of the instruction
	 */
	public void setOpcode(int opcode)
	{
		this.opcode = opcode;
	}

	/**
	 * Dump the content of the function to DataWriter
	 * @param writer The writer containing this block's data
	 */	
	public void dump(DataWriter writer)
	{
		// Each case must write the same number of bytes that getSize reports for the same state.
		try
		{
			int size = 0;

			switch (opcode)
			{
				case OP_LABEL:
				{
					break;
				}
				case OP_ADD:
				case OP_SUB:
				case OP_MUL:
				case OP_DIV:
				case OP_IDIV:
				case OP_REM:
				case OP_B_AND:
				case OP_B_OR:
				case OP_B_XOR:
				case OP_B_NOT:
				case OP_B_LSHIFT:
				case OP_B_RSHIFT:
				case OP_B_RSZSHIFT:
				case OP_UMINUS:
				case OP_LT:
				case OP_LE:
				case OP_GT:
				case OP_GE:
				case OP_EQ:
				case OP_NE:
				case OP_NOT:
				case OP_TOBOOL:
				case OP_RETURN:
				case OP_RETURN_ES:
				case OP_TYPEOF:
				case OP_ISVALID:
				case OP_SCAND:
				case OP_SCOR:
				case OP_DEBUG:
				case OP_POP:
				case OP_CONST_INVALID:
				case OP_CONST_TRUE:
				case OP_CONST_FALSE:
				case OP_CONST_ES:
				case OP_CONST_0:
				case OP_CONST_1:
				case OP_CONST_M1:
				case OP_DECR:
				case OP_INCR:
				{
					// Writes the opcode's name as a label, then the single opcode byte.
					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
					writer.writeByte(opcode);
					break;
				}
				case OP_TJUMP_FW:
				case OP_JUMP_FW:
				{
					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
				
					// Distance from the byte after a one-byte jump, as in getSize.
					int number = target.getOffset() - _offset - 1;
					if (number < 32)
					{
						// 100bbbbb (jump) or 110bbbbb (conditional jump)
						writer.label("_S offset=");
						// OP_JUMP_FW (1) gives 0x80 + number and OP_TJUMP_FW (5) gives 0x80 + 64 =
						// 0xC0 + number, the two five-bit short forms.
						writer.writeByte(JUMP_SHORT_BASE + ((opcode - 1)*16) + number);
						writer.label(Integer.toString(number));
					}
					else if(--number < 256)
					{
						// number was decremented once so it counts from the end of the two-byte
						// form, matching the decoder's offset + 2.
						writer.writeByte(opcode);
						writer.writeOptionalByte(number, " offset=", true);
					}
					else
					{
						// Decremented again for the three-byte form; opcode + 1 is the _W variant,
						// matching the decoder's offset + 3.
						number--;
						writer.label("_W");
						writer.writeByte((opcode + 1));
						writer.writeOptionalShort(number, " offset=", true);
					}

					writer.label(" address=0x");
					writer.noteOffset(number, 2);
					break;
				}
				case OP_TJUMP_BW:
				case OP_JUMP_BW:
				{
					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
					
					int byteCount = 1;
					// Backward distance from the jump's own start, the same value the decoder
					// subtracts, so no per-form adjustment is needed.
					int number = _offset - target.getOffset();
					if (number < 32 && opcode == OP_JUMP_BW)
					{
						// 101bbbbb
						writer.label("_S offset=");
						writer.writeByte(JUMP_SHORT_BW_BASE + number);
						writer.label(Integer.toString(number));
					}
					else if(number < 256)
					{
						byteCount = 2;
						writer.writeByte(opcode);
						writer.writeOptionalByte(number, " offset=", true);
					}
					else
					{
						byteCount = 3;
						writer.label("_W");
						writer.writeByte((opcode + 1));
						writer.writeOptionalShort(number, " offset=", true);
					}
					writer.label(" address=0x");
					// byteCount tracks the chosen form's length and is added to the distance
					// before negating.
					writer.noteOffset(-(number + byteCount), 2);
					break;
				}
				case OP_CALL:

					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
				
					// block must be set by resolve or setBlock before dumping.
					int index = block.getIndex();
				
					if(index < 8)
					{
						writer.label("_S findex=");
						writer.writeByte(SHORT_FINDEX_BASE + index);
						writer.label(Integer.toString(index));
					}
					else
					{
						writer.writeByte(opcode);
						writer.writeOptionalByte(index, " findex=", true);
					}

					break;

				case OP_CALL_LIB:

					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
				
					index = libraryFunction.getIndex();
					int libraryIndex = libraryFunction.getLibrary().getIndex();
				
					if(libraryIndex > 255)
					{
						writer.label("_W");
						// Wide order is findex byte then lindex short, matching the decoder's
						// readByte then readShort.
						writer.writeByte(OP_CALL_LIB_W);
						writer.writeOptionalByte(index, " findex=", true);
						writer.writeOptionalShort(libraryIndex, "lindex=", true);
					}
					else if(index < 8)
					{
						writer.label("_S findex=");
						// Short form is 0x68 + findex, followed by the library index byte.
						writer.writeByte(SHORT_LFINDEX_BASE + index);
						writer.label(Integer.toString(index));

						writer.writeOptionalByte(libraryIndex, " lindex=", true);
					}
					else
					{
						writer.writeByte(opcode);
						writer.writeOptionalByte(index, " findex=", true);
						writer.writeOptionalByte(libraryIndex, "lindex=", true);
					}
					
					writer.label(libraryFunction.getFullName());

					break;

				case OP_CALL_URL:

					writer.label(InstructionParser.OPCODE_NAMES[opcode]);

					int urlIndex = constant.getIndex();
					int urlIndex2 = secondConstant.getIndex();

					// If either index exceeds 255 both are written as shorts; the argument count
					// stays one byte.
					if(urlIndex > 255 || urlIndex2 > 255)
					{
						writer.label("_W");
						writer.writeByte(OP_CALL_URL_W);
						writer.writeOptionalShort(urlIndex, " urlindex=", true);

						writer.label(constant.getId());
						writer.writeOptionalShort(urlIndex2, " findex=", true);
						writer.label(secondConstant.getId());

						writer.writeOptionalByte(thirdOperand, " args=", true);
					}
					else
					{
						writer.writeByte(opcode);
						writer.writeOptionalByte(urlIndex, " urlindex=", true);
						writer.label(constant.getId());

						writer.writeOptionalByte(urlIndex2, " findex=", true);
						writer.label(secondConstant.getId());

						writer.writeOptionalByte(thirdOperand, " args=", true);
					}

					break;

				case OP_LOAD_VAR:

					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
					if(firstOperand < 0x20)
					{
						// Short format
						writer.label("_S vindex=");
						writer.writeByte(SHORT_LOAD_BASE + firstOperand);
						writer.label(Integer.toString(firstOperand));
					}
					else
					{
						writer.writeByte(opcode);
						writer.writeOptionalByte(firstOperand, " vindex=", true);
					}
						
					break;

				case OP_STORE_VAR:

					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
					if(firstOperand < 0x10)
					{
						// Short format
						writer.label("_S vindex=");
						// 0x40 is the store short base, matching the decoder's 0x40 case.
						writer.writeByte(0x40 + firstOperand);
						writer.label(Integer.toString(firstOperand));
					}
					else
					{
						writer.writeByte(opcode);
						writer.writeOptionalByte(firstOperand, " vindex=", true);
					}
						
					break;

				case OP_INCR_VAR:

					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
					if(firstOperand < 0x08)
					{
						// Short format
						writer.label("_S vindex=");
						// SHORT_VINDEX_BASE + index gives 0x70 to 0x77.
						writer.writeByte(SHORT_VINDEX_BASE + firstOperand);
						writer.label(Integer.toString(firstOperand));
					}
					else
					{
						writer.writeByte(opcode);
						writer.writeOptionalByte(firstOperand, " vindex=", true);
					}
						
					break;

				case OP_DECR_VAR:
				case OP_ADD_ASG:
				case OP_SUB_ASG:
				
					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
					// These always use the two-byte form.
					writer.writeByte(opcode);
					writer.writeOptionalByte(firstOperand, " vindex=", true);

					break;


				case OP_LOAD_CONST:

					writer.label(InstructionParser.OPCODE_NAMES[opcode]);
				
					int cIndex = constant.getIndex();

					if(cIndex < 16)
					{
						writer.label("_S cindex=");
						// SHORT_CINDEX_BASE + index gives 0x50 to 0x5F.
						writer.writeByte(SHORT_CINDEX_BASE + cIndex);
						writer.label(Integer.toString(cIndex));

						writer.label(" ");
					}
					else if(cIndex < 256)
					{
						writer.writeByte(opcode);
						writer.writeOptionalByte(cIndex, " cindex=", true);
					}
					else
					{
						writer.label("_W");
						// opcode + 1 is OP_LOAD_CONST_W, with a 16-bit index.
						writer.writeByte((opcode + 1));
						writer.writeOptionalShort(cIndex, " cindex=", true);
					}

					writer.label(constant.getId());
						
					break;


				default:
					// Any opcode without a case, including the init placeholder and the _W
					// opcodes, ends the dump with an IOException rethrown unchecked.
					throw new IOException(TranscoderLogger.getResource("INVALID_OPCODE") + " "+ Integer.toString(opcode) + " " + TranscoderLogger.getResource("AT_OFFSET") + " " + Integer.toString(_offset));
			}// end of switch
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the throwable escapes as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
