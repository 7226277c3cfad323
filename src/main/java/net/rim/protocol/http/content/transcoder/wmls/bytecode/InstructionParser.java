/*
 * Defines the opcode numbers, short-form base values, per-opcode operand counts and names, and
 * decode, which turns one function's raw code bytes into Instruction objects appended to that
 * Function. Short and wide encodings are normalized to the base opcode, so each Instruction
 * carries one opcode whatever form it was read from, and Instruction.getSize and dump later choose
 * the form again. Jump operands are converted to absolute byte offsets of their targets, which
 * Instruction.resolve maps to instructions. Decoding errors are raised as IOException and rethrown
 * unchecked.
 */
package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;

/**
 * InstructionParser class for parsing the opcodes of the bytecode
 */
 
public class InstructionParser implements BytecodeConstants
{

	/** Opcode definition */
	
  	public static final int OP_LABEL				= 0x00;
  
  	/**
  	 * Each long jump opcode is followed by its wide variant at opcode + 1; Instruction.dump writes
  	 * opcode + 1 for the wide form.
  	 */
  	public static final int OP_JUMP_FW				= 0x01;
  	public static final int OP_JUMP_FW_W 			= 0x02;
  	public static final int OP_JUMP_BW 				= 0x03;
  	public static final int OP_JUMP_BW_W 			= 0x04;
  	public static final int OP_TJUMP_FW 			= 0x05;
  	public static final int OP_TJUMP_FW_W 			= 0x06;
  	public static final int OP_TJUMP_BW 			= 0x07;
  	public static final int OP_TJUMP_BW_W 			= 0x08;
  	/**
  	 * OP_CALL_LIB_W and OP_CALL_URL_W likewise sit at the base opcode + 1.
  	 */
  	public static final int OP_CALL 				= 0x09;
  	public static final int OP_CALL_LIB 			= 0x0a;
  	public static final int OP_CALL_LIB_W 			= 0x0b;	
  	public static final int OP_CALL_URL 			= 0x0c;
  	public static final int OP_CALL_URL_W 			= 0x0d;
  	public static final int OP_LOAD_VAR 			= 0x0e;
  	public static final int OP_STORE_VAR 			= 0x0f;

  	public static final int OP_INCR_VAR				= 0x10;
  	public static final int OP_DECR_VAR				= 0x11;
  
  	/**
  	 * OP_LOAD_CONST_W is OP_LOAD_CONST + 1, which dump relies on.
  	 */
  	public static final int OP_LOAD_CONST 			= 0x12;
  	public static final int OP_LOAD_CONST_W 		= 0x13;
  	public static final int OP_CONST_0 				= 0x14;
  	public static final int OP_CONST_1 				= 0x15;
  	public static final int OP_CONST_M1 			= 0x16;
  	public static final int OP_CONST_ES 			= 0x17;
  	public static final int OP_CONST_INVALID 		= 0x18;
  	public static final int OP_CONST_TRUE 			= 0x19;
  	public static final int OP_CONST_FALSE 			= 0x1a;
  	public static final int OP_INCR 				= 0x1b;
  	public static final int OP_DECR 				= 0x1c;
  	public static final int OP_ADD_ASG 				= 0x1d;
  	public static final int OP_SUB_ASG 				= 0x1e;
  	public static final int OP_UMINUS 				= 0x1f;
  	public static final int OP_ADD					= 0x20;
  	public static final int OP_SUB 					= 0x21;	
  	public static final int OP_MUL 					= 0x22;
  	public static final int OP_DIV 					= 0x23;
  	public static final int OP_IDIV 				= 0x24;
  	public static final int OP_REM 					= 0x25;
  	public static final int OP_B_AND				= 0x26;
  	public static final int OP_B_OR 				= 0x27;
  	public static final int OP_B_XOR 				= 0x28;
  	public static final int OP_B_NOT 				= 0x29;
  	public static final int OP_B_LSHIFT			 	= 0x2a;
  	public static final int OP_B_RSHIFT 			= 0x2b;
  	public static final int OP_B_RSZSHIFT 			= 0x2c;
  	public static final int OP_EQ 					= 0x2d;
  	public static final int OP_LE					= 0x2e;
  	public static final int OP_LT 					= 0x2f;
  	public static final int OP_GE 					= 0x30;
  	public static final int OP_GT 					= 0x31;
  	public static final int OP_NE 					= 0x32;
  	public static final int OP_NOT					= 0x33;
  	public static final int OP_SCAND				= 0x34;
  	public static final int OP_SCOR 				= 0x35;
  	public static final int OP_TOBOOL				= 0x36;
  	public static final int OP_POP 					= 0x37;
  	public static final int OP_TYPEOF 				= 0x38;
  	public static final int OP_ISVALID 				= 0x39;
  	public static final int OP_RETURN 				= 0x3a;
  	public static final int OP_RETURN_ES 			= 0x3b;
  	public static final int OP_DEBUG 				= 0x3c;
  	/**
  	 * decode has no case for 0x3d to 0x40; Instruction.init uses 0x3f as its placeholder opcode.
  	 */
  	public static final int OP_UNUSED_3D 			= 0x3d;
  	public static final int OP_UNUSED_3E 			= 0x3e;
  	public static final int OP_UNUSED_3F 			= 0x3f;
  	public static final int OP_UNUSED_40 			= 0x40;
  	
  	/** Short opcode extension */
  	
  	public static final int SHORT_CINDEX_BASE		= 0x50;		// 0101bbbb; Constant index base
	/**
	 * In these forms the high bits choose the form and the low bits carry the index: 0x60 + findex
	 * 0 to 7 calls a local function.
	 */
	public static final int SHORT_FINDEX_BASE		= 0x60;		// 01100bbb; Function index base
	/**
	 * 01101bbb, a short library call; it shares the 011 prefix with the function and variable
	 * forms and is told apart by the top five bits.
	 */
	public static final int SHORT_LFINDEX_BASE		= 0x68;
	public static final int SHORT_VINDEX_BASE		= 0x70;		// 01110bbb; Variable index base
  	public static final int SHORT_UNUSED_BASE		= 0x78;		// 01111bbb; Unused index base
 
 	/** Short opcode definition (Instruction can be encoded in 1 byte) */
 	
	public static final int JUMP_SHORT_BASE			= 0x80;		// 100bbbbb
  	/**
  	 * Only the unconditional backward jump has a short form.
  	 */
  	public static final int JUMP_SHORT_BW_BASE		= 0xa0;		// 101bbbbb
  	/**
  	 * decode reads 110bbbbb as OP_TJUMP_FW with a five-bit distance.
  	 */
  	public static final int SHORT_CALL_BASE			= 0xc0;		// 110bbbbb
  	/**
  	 * 111bbbbb loads variable 0 to 31.
  	 */
  	public static final int SHORT_LOAD_BASE			= 0xe0;		// 111bbbbb
  
	/** The number of operand bytes of each opcode  */
	
	public static final int OPERAND_COUNTS[] = 
	{
  		0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 3, 3, 5, 1, 1, 1, 1, 1, 2, 0, 0, 0, 
  		0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
  		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
 	};

	/** The name of each opcode  */

	public static final String OPCODE_NAMES[] = 
	{
		"_LABEL",
		"_JUMP_FW",
		"_JUMP_FW_W",
		"_JUMP_BW",
		"_JUMP_BW_W",
		"_TJUMP_FW",
		"_TJUMP_FW_W",
		"_TJUMP_BW",
		"_TJUMP_BW_W",
		"_CALL",
		"_CALL_LIB",
		"_CALL_LIB_W",
		"_CALL_URL",
		"_CALL_URL_W",
		"_LOAD_VAR",
		"_STORE_VAR",
		"_INCR_VAR",
		"_DECR_VAR",
		"_LOAD_CONST",
		"_LOAD_CONST_W",
		"_CONST_0",
		"_CONST_1",
		"_CONST_M1",
		"_CONST_ES",
		"_CONST_INVALID",
		"_CONST_TRUE",
		"_CONST_FALSE",
		"_INCR",
		"_DECR",
		"_ADD_ASG",
		"_SUB_ASG",
		"_UMINUS",
		"_ADD",
		"_SUB",    
		"_MUL",
		"_DIV",
		"_IDIV",
		"_REM",
		"_B_AND",
		"_B_OR",
		"_B_XOR",
		"_B_NOT",
		"_B_LSHIFT",
		"_B_RSHIFT",
		"_B_RSZSHIFT",
		"_EQ",
		"_LE",
		"_LT",
		"_GE",
		"_GT",
		"_NE",
		"_NOT",
		"_SCAND",
		"_SCOR",
		"_TOBOOL",
		"_POP",
		"_TYPEOF",
		"_ISVALID",
		"_RETURN",
		"_RETURN_ES",
		"_DEBUG",
		"_UNUSED_3D",
		"_UNUSED_3E",
		"_UNUSED_3F"
	};

	/**
	 * Decode function
	 * @param dataReader The bytecode reader
	 * @param length The length of the bytecode of the specific function
	 * @param function The specific function which contains corresponding bytecode
	 */
	public static void decode(DataReader dataReader, int length, Function function)
	{
		try
		{
			// offset is the byte position of the current opcode within this function's code.
			int offset = 0;
			int operand = 0;
			int opcode = 0;
			
			byte opaByte = 0;
			// i counts bytes consumed; each case adds its operand byte count to i so the next
			// iteration reads the next opcode and the loop stops after length bytes.
			for (int i = 0; i < length; i++) 
			{
				offset = i;
				opcode = 0;
				opaByte = dataReader.readByte();

				// Top bit set: bits 7 to 5 select the form and bits 4 to 0 are the operand. For
				// 0x85 at offset 10, the form is 0x80 with operand 5, a forward jump to 16.
				if ((opaByte & 0x80) == 0x80) 
				{
					// short opcode
					operand = (opaByte & 0x1f);
					opcode = opaByte & 0xe0;
					
					switch (opcode) 
					{
						case JUMP_SHORT_BASE:
							// Short forward distances count from the byte after the one-byte jump.
							function.addInstruction(new Instruction(offset, OP_JUMP_FW, offset + 1 + operand));
							break;
							
						case JUMP_SHORT_BW_BASE:
							// Backward distances count from the jump's own offset.
							function.addInstruction(new Instruction(offset, OP_JUMP_BW, offset - operand));
							break;
						
						case SHORT_CALL_BASE:
							function.addInstruction(new Instruction(offset, OP_TJUMP_FW, offset + 1 + operand));
							break;
							
						case SHORT_LOAD_BASE:
							function.addInstruction(new Instruction(offset, OP_LOAD_VAR, operand));
							break;

						default:
							throw new IOException(TranscoderLogger.getResource("INVALID_OPCODE") + " "+ Integer.toString(opcode & 0xe0) + " " + TranscoderLogger.getResource("AT_OFFSET") + " " + Integer.toString(i));
					}// end of switch
				} else if ((opaByte & 0xe0) == 0x40) 
				{
					// Pattern 010xxxxx: bit 4 picks store (0x40) or constant load (0x50), and the
					// low four bits are the index; 0x53 loads constant 3.
					operand = opaByte & 0x0f;
					opcode = opaByte & 0xf0;
					switch (opcode) 
					{
						case 0x40:
							function.addInstruction(new Instruction(offset, OP_STORE_VAR, operand));
							break;
						
						case SHORT_CINDEX_BASE:
							function.addInstruction(new Instruction(offset, OP_LOAD_CONST, operand));
							break;
						
						default:
							throw new IOException(TranscoderLogger.getResource("INVALID_OPCODE") + " "+ Integer.toString(opcode & 0xf0) + " " + TranscoderLogger.getResource("AT_OFFSET") + " " + Integer.toString(i));
					}// end of switch
				} else if ((opaByte & 0xe0) == SHORT_FINDEX_BASE) 
				{
					// Pattern 011xxxxx: the top five bits pick the form and the low three bits are
					// the index; 0x6A is a library call with function index 2 followed by a
					// library index byte.
					operand = opaByte & 0x07;
					opcode = opaByte & 0xf8;
					
					switch (opcode) 
					{
						case SHORT_FINDEX_BASE:
							function.addInstruction(new Instruction(offset, OP_CALL, operand));
							break;
							
						case SHORT_LFINDEX_BASE:
							// The extra library index byte is counted in i before being read.
							i++;
							function.addInstruction(new Instruction(offset, OP_CALL_LIB, operand, dataReader.readByte()));
							break;
							
						case SHORT_VINDEX_BASE:
							function.addInstruction(new Instruction(offset, OP_INCR_VAR, operand));
							break;

						default:
							throw new IOException(TranscoderLogger.getResource("INVALID_OPCODE") + " "+ Integer.toString(opcode & 0xf8) + " " + TranscoderLogger.getResource("AT_OFFSET") + " " + Integer.toString(i));
					}// end of switch
				} else 
				{
					// Only bytes 0x00 to 0x3f reach here; any not listed, including 0x00 and 0x3d
					// to 0x3f, falls to default and throws.
					switch (opaByte) 
					{
						// opcode: 1 byte/ operand: none
						case OP_CONST_0:
						case OP_CONST_1:
						case OP_CONST_M1:
						case OP_CONST_ES:
						case OP_CONST_INVALID:
						case OP_CONST_TRUE:
						case OP_CONST_FALSE:
						case OP_INCR:
						case OP_DECR:
						case OP_UMINUS:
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
						case OP_EQ:
						case OP_LE:
						case OP_LT:
						case OP_GE:
						case OP_GT:
						case OP_NE:
						case OP_NOT:
						case OP_SCAND:
						case OP_SCOR:
						case OP_TOBOOL:
						case OP_POP:
						case OP_TYPEOF:
						case OP_ISVALID:
						case OP_RETURN:
						case OP_RETURN_ES:
						case OP_DEBUG:
							// Stored with its own opcode and no operands.
							function.addInstruction(new Instruction(offset, opaByte));
							break;

						// opcode: 1 byte/ operand: 2 bytes
						case OP_JUMP_FW_W:
							// Wide distances count from the byte after the three-byte instruction
							// and are stored as the base opcode with an absolute target; at 100
							// with distance 300 the target is 403.
							i += 2;
							function.addInstruction(new Instruction(offset, OP_JUMP_FW, offset + 3 + dataReader.readShort()));
							break;

						case OP_JUMP_BW_W:
							i += 2;
							// Backward wide distance counts from the jump's start.
							function.addInstruction(new Instruction(offset, OP_JUMP_BW, offset - dataReader.readShort()));
							break;

						case OP_TJUMP_FW_W:
							i += 2;
							function.addInstruction(new Instruction(offset, OP_TJUMP_FW, offset + 3 + dataReader.readShort()));
							break;

						case OP_TJUMP_BW_W:
							i += 2;
							function.addInstruction(new Instruction(offset, OP_TJUMP_BW, offset - dataReader.readShort()));
							break;
						
						case OP_CALL_LIB_W:
							i += 3;
							// Function index byte, then library index short; stored as OP_CALL_LIB
							// and re-widened in dump when the library index exceeds 255.
							function.addInstruction(new Instruction(offset, OP_CALL_LIB, dataReader.readByte(), dataReader.readShort()));
							break;
						
						case OP_LOAD_CONST_W:
							i += 2;
							// Stored as OP_LOAD_CONST; dump restores the wide form when the index
							// exceeds 255.
							function.addInstruction(new Instruction(offset, OP_LOAD_CONST, dataReader.readShort()));
							break;

						// opcode: 1 bytes/ operand: 1 byte
						case OP_JUMP_FW:
						case OP_TJUMP_FW: 
							i++;
							// One-byte distance counts from the byte after the two-byte jump; at 5
							// with byte 33 the target is 40.
							function.addInstruction(new Instruction(offset, opaByte, offset + 2 + dataReader.readUnsignedByte()));
							break;

						case OP_JUMP_BW:
						case OP_TJUMP_BW:
							i++;
							function.addInstruction(new Instruction(offset, opaByte, offset - dataReader.readUnsignedByte()));
							break;

						case OP_CALL:
						case OP_LOAD_CONST:

							i++;
							// The unsigned byte is a function-pool or constant-pool index,
							// resolved later by Instruction.resolve.
							function.addInstruction(new Instruction(offset, opaByte, dataReader.readUnsignedByte()));
							break;
						
						case OP_LOAD_VAR:
						case OP_STORE_VAR:
						case OP_INCR_VAR:
						case OP_DECR_VAR:
						case OP_ADD_ASG:
						case OP_SUB_ASG:
							i++;
							// One variable-index byte follows the opcode.
							function.addInstruction(new Instruction(offset, opaByte, dataReader.readByte()));
							break;
						
						case OP_CALL_LIB:
							i += 2;
							// Function index byte then library index byte, the order resolve
							// expects.
							function.addInstruction(new Instruction(offset, opaByte, dataReader.readByte(), dataReader.readByte()));
							break;

						case OP_CALL_URL:
							i += 3;
							// URL constant index, function-name constant index, then argument
							// count.
							function.addInstruction(new Instruction(offset, opaByte, dataReader.readByte(), dataReader.readByte(), dataReader.readByte()));
							break;
						
						case OP_CALL_URL_W:
							// Five operand bytes in all: two shorts and a byte.
							i += 5;
							// Stored as OP_CALL_URL; dump restores the wide form when either index
							// exceeds 255.
							function.addInstruction(new Instruction(offset, OP_CALL_URL, dataReader.readShort(), dataReader.readShort(), dataReader.readByte()));
							break;


						default:
							// The message reports i, the loop position at the failing opcode.
							throw new IOException(TranscoderLogger.getResource("INVALID_OPCODE") + " "+ Integer.toString(opaByte) + " " + TranscoderLogger.getResource("AT_OFFSET") + " " + Integer.toString(i));
					}// end of switch
				} // end of if

			} // end of for
		}
		catch (Throwable thrown)
		{
			// Checked exceptions, such as the IOExceptions above, leave decode unchanged but
			// undeclared.
			throw sneakyThrow(thrown);
		}

	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the original throwable propagates as is.
		throw (T) thrown;
	}
		
	
}
