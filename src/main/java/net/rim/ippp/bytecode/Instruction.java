/*
 * Models one bytecode instruction: its byte offset, its opcode, and operands that start as raw
 * integers and are later replaced by object references. resolveOperands turns operand and method
 * into a jump target, a Function from the FunctionPool, a LibraryFunction from LibraryRegistry, or
 * Constants from the ConstantPool, depending on the opcode. computeEncodingSize and writeTo then
 * choose a short, normal or wide form from those references and the current offsets. The two
 * methods use the same size boundaries, so the sizes reported match the bytes written.
 */
package net.rim.ippp.bytecode;

import java.io.IOException;

import net.rim.ippp.binary.BinaryWriter;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

public class Instruction implements BytecodeConstants
{
	// computed fields

	public int offset;
	/**
	 * Opcode 0 encodes to zero bytes. Reset's value of 63 is rejected by writeTo until a listed
	 * opcode is set.
	 */
	public int opcode;

	// before fixup operands

	public int operand;
	/**
	 * For opcode 10 this is the first argument to LibraryRegistry.getFunctionAt and is reported as
	 * the library in the error. For opcode 12 it is the second constant-pool index.
	 */
	public int method;
	/**
	 * Written only for opcode 12, as one byte after the two constant indexes.
	 */
	public int numArgs;

	// constants

	public Constant constant1;
	public Constant constant2;

	// after fixup operands

	public LibraryFunction callMethod; // method in an installed library
	public Instruction dest;  // jump/branch destination
	public Function function; // referenced function
	
	// constructors

	public Instruction()
	{
		super();
		reset();
	}

	public Instruction(int offset, int opcode)
	{
		// Runs reset through the no-argument constructor first, then overwrites offset and opcode.
		this();
	
		this.offset = offset;
		this.opcode = opcode;
	}

	public Instruction(int offset, int opcode, int operand)
	{
		this(offset, opcode);
		this.operand = operand;
	}
	
	public Instruction(int offset, int opcode, int operand, int method)
	{
		this(offset, opcode, operand);
		this.method = method;
	}

	public Instruction(int offset, int opcode, int operand, int method, int numArgs)
	{
		this(offset, opcode, operand, method);
		this.numArgs = numArgs;
	}
	
	public Instruction(int offset, int opcode, Constant constant1)
	{
		this();

		this.offset = offset;
		this.opcode = opcode;
		this.constant1 = constant1;
	}

	public Instruction(int offset, int opcode, Constant constant1, Constant constant2)
	{
		this(offset, opcode, constant1);
		this.constant2 = constant2;
	}

	public Instruction(int offset, int opcode, Constant constant1, Constant constant2, int numArgs)
	{
		this(offset, opcode, constant1, constant2);
		this.numArgs = numArgs;
	}

	public Instruction(int offset, int opcode, Function function)
	{
		this();

		this.offset = offset;
		this.opcode = opcode;
		this.function = function;
	}

	public Instruction(int offset, int opcode, Instruction dest)
	{
		this();

		this.offset = offset;
		this.opcode = opcode;
		this.dest = dest;
	}
	
	public Instruction(int offset, int opcode, LibraryFunction callMethod)
	{
		this();

		this.offset = offset;
		this.opcode = opcode;
		this.callMethod = callMethod;
	}

	// accessors

	public Instruction getTarget()
	{
		return dest;
	}

	public Function getFunction()
	{
		return function;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getOpcode()
	{
		return opcode;
	}
	
	// methods

	/**
	 * Computes the number of bytes required to encode this
	 * instruction and returns the result (instruction bytes).
	 */
	public int computeEncodingSize()
	{
		int size = 0;
		int distance = 0;
		int targetAddress = 0;
		
		// Unlisted opcodes fall to default and count as 0 bytes here, while writeTo throws for
		// them.
		switch (opcode)
		{
			case 0:
				size = 0;
				break;

			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
				size = 1;
				break;

			// forward jumps
			case 1:
			case 5:
				
				// A target still at offset -1 has not been placed, so the one-byte form is
				// assumed.
				targetAddress = dest.getOffset();
				if ( targetAddress == -1 )
				{
					size = 1;
				}
				else
				{
					// The distance counts bytes past the end of a one-byte jump, and each longer
					// form subtracts one more byte. Offset 10 and target 100 give 89, which is too
					// far for 32; --distance then makes it 88, which fits under 256, so the size
					// is 2.
					distance = ( targetAddress - offset ) - 1;
			
					if ( distance < 32 )
					{
						size = 1;
					}
					else if ( --distance < 256 )
					{
						size = 2;
					}
					else
					{
						size = 3;
					}
				}
				
				break;

			// backward jumps
			case 3:
			case 7:

				targetAddress = dest.getOffset();
				
				if ( targetAddress == -1 )
				{
					size = 1;
				}
				else
				{
					// The backward distance is measured from this instruction's start with no
					// adjustment. Only opcode 3 has a one-byte form, so opcode 7 takes at least 2
					// bytes even for a distance of 1.
					distance = offset - targetAddress;
					
					if ( ( distance < 32 ) && ( opcode == 3 ) )
					{
						size = 1;
					}
					else if ( distance < 256 )
					{
						size = 2;
					}
					else
					{
						size = 3;
					}
				}

				break;

			case 9:
				
				// Function indexes 0 to 7 fold into the opcode byte itself.
				size = function.getIndex() < 8 ? 1 : 2;
				break;
				
			case 10:
				
				int methodIndex = callMethod.getIndex();
				// A library index above 255 forces the 4-byte wide form whatever the method index
				// is. Otherwise methods 0 to 7 take 2 bytes and the rest take 3.
				if ( callMethod.getLibrary().getIndex() > 0xFF )
				{
					size = 4;
				}
				else if ( methodIndex < 8 )
				{
					size = 2;
				}
				else
				{
					size = 3;
				}
				
				break;

			case 12:
			{
				int constIdx1 = constant1.getIndex();
				int constIdx2 = constant2.getIndex();

				// If either index exceeds 255, both are written as shorts: 1 + 2 + 2 + 1 = 6
				// bytes, otherwise 1 + 1 + 1 + 1 = 4.
				size = (constIdx1 > 0xFF) || (constIdx2 > 0xFF) ? 6 : 4;
				break;
			}
				
			case 15:
				
				size = operand < 16 ? 1 : 2;
				break;
				
			case 16:
			
				size = operand < 8 ? 1 : 2;
				break;	
	
			case 17:
			case 29:
			case 30:

				size = 2;
				break;
				
			case 18:
				int constIdx = constant1.getIndex();
				// Constant indexes below 16 fold into the opcode byte, indexes below 256 take one
				// extra byte, and larger ones take a short.
				if ( constIdx < 0x10 )
				{
					size = 1;
				}
				else if ( constIdx < 0x100 )
				{
					size = 2;
				}
				else
				{
					size = 3;
				}
				break;
			
			case 14:

				size = operand < 0x20 ? 1 : 2;
				break;
				
			default:
				break;
		}

		return size;
	}

	private void reset()
	{
		// An offset of -1 is the unplaced marker that computeEncodingSize tests for on jump
		// targets.
		offset = -1;
		opcode = 63;
	}

	public void resolveOperands( ConstantPool constantPool, FunctionPool functionPool, Function parentFunction )
	throws IOException
	{
		switch (opcode)
		{
			case 1:
			case 3:
			case 5:
			case 7:
				
				// For all four jump opcodes, operand holds the target's offset and is looked up in
				// the enclosing function.
				dest = parentFunction.findInstructionAt( operand );
				break;
				
			case 9:
				
				function = functionPool.getFunction( operand );
				break;
			
			case 10:
				
				callMethod = LibraryRegistry.instance.getFunctionAt( method, operand );
				
				// A missing library function fails the whole resolve, naming operand as the
				// function and method as the library.
				if ( callMethod == null )
				{
					throw new IOException( TranscoderLogger.getResource( "UNDEFINED_FUNCTION" )
							+ " "
							+ Integer.toString( operand )
							+ " "
							+ TranscoderLogger.getResource( "IN_LIBRARY" )
							+ " "
							+ Integer.toString( method ) );
				}

				break;

			case 12:
				
				// Opcode 12 takes two constant-pool indexes, operand first and method second.
				constant1 = constantPool.getConstant( operand );
				constant2 = constantPool.getConstant( method );
				break;
				
			case 18:
				
				constant1 = constantPool.getConstant( operand );
				break;
				
			default:
				break;
		}
	}

	/**
	 * Sets the destination instruction of this instruction.
	 *
	 * @param target the destination instruction
	 */
	public void setTarget(Instruction target)
	{
		dest = target;
	}

	/**
	 * Sets the function destination of this instruction
	 * @param function target function
	 */
	public void setFunction(Function function)
	{
		this.function = function;
	}

	/**
	 * Sets the offset of this instruction.
	 * @param offset the corresponding offset value
	 */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	/**
	 * Sets the opcode of this instruction.
	 *
	 * @param opcode the new opcode
	 */
	public void setOpcode(int opcode)
	{
		this.opcode = opcode;
	}

	public void writeTo(BinaryWriter writer)
	throws IOException
	{
		int fsize = 0;

		// This switch only validates the opcode. Any opcode outside the list, including reset's
		// 63, throws before anything is written.
		switch ( opcode )
		{
			case 0:
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 10:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
				break;

			default:
			
				// bad opcode
				throw new IOException(TranscoderLogger.getResource( "INVALID_OPCODE" )
						+ " "
						+ Integer.toString( opcode )
						+ " "
						+ TranscoderLogger.getResource( "AT_OFFSET" )
						+ " "
						+ Integer.toString( offset ) );

		}

		switch ( opcode )
		{
			case 0:
				// nothing is written
				break;

			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
				
				writer.label(Opcodes.NAMES[opcode]);
				
				// Each of these opcodes is written as just its own byte, after its name label.
				writer.writeByte(opcode);
				break;
				
			// backward jumps
			case 3:
			case 7:
				
				writer.label(Opcodes.NAMES[opcode]);
				
				fsize = 1;
				// jumpOffset is the distance back from this instruction's start, and fsize tracks
				// the bytes emitted so the address dump is taken from the instruction's end. With
				// offset 50 and target 40 the distance is 10: opcode 3 writes the single byte
				// 0xAA, and opcode 7 writes 7 and then 10.
				int jumpOffset = this.offset - dest.getOffset();

				if ( jumpOffset < 32 && opcode == 3 )
				{
					writer.label("_S offset=");		
					writer.writeByte(0xA0 + jumpOffset );
					writer.label(Integer.toString(jumpOffset));
				}
				else if ( jumpOffset < 256 )
				{
					fsize = 2;
					writer.writeByte(opcode);
					writer.writeByteTagged(jumpOffset, " offset=", true);
				}
				else
				{
					fsize = 3;
					writer.label("_W");
					// The wide form uses opcode + 1 followed by a short operand.
					writer.writeByte(opcode + 1);
					writer.writeShortTagged(jumpOffset, " offset=", true);
				}
				
				writer.label(" address=0x");
				
				// displacement relative to the end of this instruction
				writer.dumpAt( -(jumpOffset + fsize), 2 );
				break;

			// forward jumps
			case 1:
			case 5:
	
				writer.label(Opcodes.NAMES[opcode]);

				// Forward offsets are relative to the end of the instruction. The one-byte form is
				// 0x80 + (opcode - 1) * 0x10 + offset, which gives 0x80 to 0x9F for opcode 1 and
				// 0xC0 to 0xDF for opcode 5. Offset 10 and target 20 give 9 and the byte 0x89, and
				// 10 + 1 + 9 lands on 20; the longer forms subtract 1 or 2 more.
				jumpOffset = (dest.getOffset() - offset) - 1;
				
				if ( jumpOffset < 32 )
				{
					writer.label("_S offset=");
					writer.writeByte(0x80 + ((opcode - 1) * 0x10) + jumpOffset);
					writer.label(Integer.toString(jumpOffset));					
				}
				else if ( (jumpOffset-1) < 256 )
				{
					jumpOffset--;
					writer.writeByte(opcode);
					writer.writeByteTagged(jumpOffset, " offset=", true);
				}
				else
				{
					jumpOffset -= 2;
					writer.label("_W");

					writer.writeByte(opcode + 1);
					writer.writeShortTagged(jumpOffset, " offset=", true);
				}

				writer.label(" address=0x");					
				writer.dumpAt( jumpOffset, 2);
				break;
				
			case 9:

				writer.label(Opcodes.NAMES[opcode]);

				int functionIndex = function.getIndex();

				if ( functionIndex < 8 )
				{
					writer.label("_S findex=");
					// Indexes 0 to 7 are folded into the single byte 0x60 + index. Larger indexes
					// use the opcode followed by one index byte.
					writer.writeByte(0x60 + functionIndex);
					writer.label(Integer.toString(functionIndex));					
				}
				else
				{
					writer.writeByte(opcode);
					writer.writeByteTagged(functionIndex, " findex=", true);
				}
				
				break;
				
			case 10:

				writer.label(Opcodes.NAMES[opcode]);

				functionIndex = callMethod.getIndex();
				int libIndex = callMethod.getLibrary().getIndex();

				// The three forms write 4, 2 and 3 bytes, matching computeEncodingSize, and every
				// form ends with the qualified-name label.
				if ( libIndex > 0xFF )
				{
					writer.label("_W");
					writer.writeByte(opcode+1);
					writer.writeByteTagged(functionIndex, " findex=", true);
					writer.writeShortTagged(libIndex, "lindex=", true);
				}
				else if ( functionIndex < 8 )	
				{ 
					writer.label("_S findex=");
					// In the short form the byte is 0x68 + index, and it is still followed by the
					// library index byte.
					writer.writeByte(0x68 + functionIndex);
					writer.label(Integer.toString(functionIndex));

					writer.writeByteTagged(libIndex, " lindex=", true);					
				}
				else
				{
					writer.writeByte(opcode);
					writer.writeByteTagged(functionIndex, " findex=", true);
					writer.writeByteTagged(libIndex, "lindex=", true);
				}
				
				writer.label(callMethod.getQualifiedName());
				break;

			case 12:

				writer.label(Opcodes.NAMES[opcode]);

				int ucindex = constant1.getIndex();
				int ufindex = constant2.getIndex();

				// Both indexes switch to shorts together, and each one is followed by its
				// constant's describe text.
				if ( (ucindex > 0xFF) || (ufindex > 0xFF) )
				{
					writer.label("_W");
					writer.writeByte(opcode+1);

					writer.writeShortTagged(ucindex, " urlindex=", true);	
					writer.label(constant1.describe());

					writer.writeShortTagged(ufindex, " findex=", true);
					writer.label(constant2.describe());
					
					writer.writeByteTagged(numArgs, " args=", true);
				}
				else 
				{
					writer.writeByte(opcode);
					writer.writeByteTagged(ucindex, " urlindex=", true);	
					writer.label(constant1.describe());

					writer.writeByteTagged(ufindex, " findex=", true);
					writer.label(constant2.describe());

					writer.writeByteTagged(numArgs, " args=", true);
				}
				break;
				
			case 15:

				writer.label(Opcodes.NAMES[opcode]);

				// Operands below 16 fold into 0x40 + operand. Opcode 16 uses a limit of 8 with
				// base 0x70, and opcode 14 uses 32 with base 0xE0, matching computeEncodingSize.
				if( operand < 16 )
				{
					writer.label("_S vindex=");
					writer.writeByte(0x40+operand);
					writer.label(Integer.toString(operand));
				}
				else
				{
					writer.writeByte(opcode);
					writer.writeByteTagged(operand, " vindex=", true);
				}

				break;
        
			case 16:
	
				writer.label(Opcodes.NAMES[opcode]);

				if( operand < 8 )
				{
					writer.label("_S vindex=");
					writer.writeByte(0x70+operand);
					writer.label(Integer.toString(operand));
				}
				else
				{
					writer.writeByte(opcode);
					writer.writeByteTagged(operand, " vindex=", true);
				}
				
				break;
				
			case 17:
			case 29:
			case 30:

				writer.label(Opcodes.NAMES[opcode]);

				writer.writeByte(opcode);
				writer.writeByteTagged(operand, " vindex=", true);
				break;

			case 18:
	
				writer.label(Opcodes.NAMES[opcode]);

				// The thresholds 16 and 256 give the 1-, 2- and 3-byte forms that
				// computeEncodingSize reports.
				if ( constant1.getIndex() < 16 )
				{
					writer.label("_S cindex=");
					writer.writeByte(0x50 + constant1.getIndex());
					writer.label(Integer.toString(constant1.getIndex()));
					writer.label(" ");
				}
				else if ( constant1.getIndex() < 256 )
				{
					writer.writeByte(opcode);
					writer.writeByteTagged(constant1.getIndex(), " cindex=", true);	
				}
				else
				{
					writer.label("_W");
					writer.writeByte(opcode+1);
					writer.writeShortTagged(constant1.getIndex(), " cindex=", true);	
				}

				writer.label(constant1.describe());
				break;

			case 14:
				
				writer.label(Opcodes.NAMES[opcode]);

				if ( operand < 0x20 )
				{
					writer.label("_S vindex=");
					writer.writeByte(0xE0+operand);
					writer.label(Integer.toString(operand));
				}
				else
				{
					writer.writeByte(opcode);
					writer.writeByteTagged(operand, " vindex=", true);
				}
				break;
		}
	}
}
