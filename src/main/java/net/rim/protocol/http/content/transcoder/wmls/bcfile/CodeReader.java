/*
 * Decodes the code bytes of a compiled WMLScript function into Instruction objects and hands them
 * to an InstructionSink, one per opcode, in address order. readCode pulls bytes from a
 * BytecodeReader until it has counted codeSize bytes, and tracks each instruction's byte offset in
 * relPos. Packed one-byte forms carry a small operand in their low bits and are expanded to plain
 * opcodes. Wide forms are folded into their narrow opcodes, so the sink never receives a wide
 * opcode. Relative jump offsets are turned into absolute code offsets. The OPCODE_ tables describe
 * opcodes 0x00 to 0x3F by value.
 */
package net.rim.protocol.http.content.transcoder.wmls.bcfile;

import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

import torbeto.mirrim.wmls.BytecodeReader;

/**
 * Implementing Constants only brings those interface values into scope unqualified; every member
 * of this class is static, so it is used without an instance.
 */
public class CodeReader implements Constants
{
    /**
     * Opcode values 0x00 to 0x3F used as instruction codes; each value is also the index into
     * OPERAND_SIZES and OPCODE_NAMES. readCode rejects 0x00 and 0x3D to 0x3F as invalid opcodes.
     */
    public static final int OPCODE_LABEL_       = 0;
    public static final int OPCODE_JUMP_FW      = 0x01;
    public static final int OPCODE_JUMP_FW_W    = 0x02;
    public static final int OPCODE_JUMP_BW      = 0x03;
    public static final int OPCODE_JUMP_BW_W    = 0x04;
    public static final int OPCODE_TJUMP_FW     = 0x05;
    public static final int OPCODE_TJUMP_FW_W   = 0x06;
    public static final int OPCODE_TJUMP_BW     = 0x07;
    public static final int OPCODE_TJUMP_BW_W   = 0x08;
    public static final int OPCODE_CALL         = 0x09;
    public static final int OPCODE_CALL_LIB     = 0x0A;
    public static final int OPCODE_CALL_LIB_W   = 0x0B;
    public static final int OPCODE_CALL_URL     = 0x0C;
    public static final int OPCODE_CALL_URL_W   = 0x0D;
    public static final int OPCODE_LOAD_VAR     = 0x0E;
    public static final int OPCODE_STORE_VAR    = 0x0F;
    public static final int OPCODE_INCR_VAR     = 0x10;
    public static final int OPCODE_DECR_VAR     = 0x11;
    
    public static final int OPCODE_LOAD_CONST   = 0x12;
    public static final int OPCODE_LOAD_CONST_W = 0x13;
    public static final int OPCODE_CONST_0      = 0x14;
    public static final int OPCODE_CONST_1      = 0x15;
    public static final int OPCODE_CONST_M1     = 0x16;
    public static final int OPCODE_CONST_ES     = 0x17;
    public static final int OPCODE_CONST_INVALID= 0x18;
    public static final int OPCODE_CONST_TRUE   = 0x19;
    public static final int OPCODE_CONST_FALSE  = 0x1A;
    public static final int OPCODE_INCR         = 0x1B;
    public static final int OPCODE_DECR         = 0x1C;
    public static final int OPCODE_ADD_ASG      = 0x1D;
    public static final int OPCODE_SUB_ASG      = 0x1E;
    public static final int OPCODE_UMINUS       = 0x1F;
    public static final int OPCODE_ADD          = 0x20;
    public static final int OPCODE_SUB          = 0x21;
    public static final int OPCODE_MUL          = 0x22;
    public static final int OPCODE_DIV          = 0x23;
    public static final int OPCODE_IDIV         = 0x24;
    public static final int OPCODE_REM          = 0x25;
    public static final int OPCODE_B_AND        = 0x26;
    public static final int OPCODE_B_OR         = 0x27;
    public static final int OPCODE_B_XOR        = 0x28;
    public static final int OPCODE_B_NOT        = 0x29;
    public static final int OPCODE_B_LSHIFT     = 0x2A;
    public static final int OPCODE_B_RSHIFT     = 0x2B;
    public static final int OPCODE_B_RSZSHIFT   = 0x2C;
    public static final int OPCODE_EQ           = 0x2D;
    public static final int OPCODE_LE           = 0x2E;
    public static final int OPCODE_LT           = 0x2F;
    public static final int OPCODE_GE           = 0x30;
    public static final int OPCODE_GT           = 0x31;
    public static final int OPCODE_NE           = 0x32;
    public static final int OPCODE_NOT          = 0x33;
    public static final int OPCODE_SCAND        = 0x34;
    public static final int OPCODE_SCOR         = 0x35;
    public static final int OPCODE_TOBOOL       = 0x36;
    public static final int OPCODE_POP          = 0x37;
    public static final int OPCODE_TYPEOF       = 0x38;
    public static final int OPCODE_ISVALID      = 0x39;
    public static final int OPCODE_RETURN       = 0x3A;
    public static final int OPCODE_RETURN_ES    = 0x3B;
    public static final int OPCODE_DEBUG        = 0x3C;
    public static final int OPCODE_UNUSED_3D    = 0x3D;
    public static final int OPCODE_UNUSED_3E    = 0x3E;
    public static final int OPCODE_UNUSED_3F    = 0x3F;

    /**
     * SMALL_PREFIX is the top-three-bit pattern 010, which covers bytes 0x40 to 0x5F; inside that
     * range 0x40 to 0x4F emit STORE_VAR and SHORT_ARG_HIGH_PREFIX, 0x50 to 0x5F, emits LOAD_CONST,
     * each with the low four bits as its index.
     */
    public static final int SMALL_PREFIX           = 0x40;
    public static final int SHORT_ARG_HIGH_PREFIX  = 0x50;
    /**
     * Bytes 0x60 to 0x7F are split on their top five bits: SHORT_LOCAL_BASE 0x60 to 0x67 emits
     * CALL, LOCAL_CALL_BASE 0x68 to 0x6F emits CALL_LIB with one extra operand byte, and
     * SHORT_LOAD_BASE 0x70 to 0x77 emits INCR_VAR, each with the low three bits as its argument.
     */
    public static final int SHORT_LOCAL_BASE       = 0x60;
    public static final int LOCAL_CALL_BASE        = 0x68;
    public static final int SHORT_LOAD_BASE        = 0x70;
    public static final int SHORT_STORE_BASE       = 0x78;

    /**
     * Top-three-bit patterns of bytes 0x80 to 0xFF, each carrying a five-bit operand: 0x80 is a
     * forward jump, 0xA0 a backward jump, 0xC0 a conditional forward jump and 0xE0 a variable
     * load.
     */
    public static final int JUMP_PREFIX   = 0x80;
    public static final int BRANCH_PREFIX = 0xA0;
    public static final int LOAD_PREFIX   = 0xC0;
    public static final int CALL_PREFIX   = 0xE0;

    /**
     * Number of operand bytes that follow each unpacked opcode, indexed by opcode value. The
     * entries agree with the amounts readCode adds to relPos for the same opcodes; for example
     * 0x0D has 5, made of a word, a word and a byte.
     */
    public static final int[] OPERAND_SIZES = 
    {
        /* 0x00 -  0 */ 0,
        /* 0x01 -  1 */ 1,
        /* 0x02 -  2 */ 2,
        /* 0x03 -  3 */ 1,
        /* 0x04 -  4 */ 2,
        /* 0x05 -  5 */ 1,
        /* 0x06 -  6 */ 2,
        /* 0x07 -  7 */ 1,
        /* 0x08 -  8 */ 2,
        /* 0x09 -  9 */ 1,
        /* 0x0A - 10 */ 2,
        /* 0x0B - 11 */ 3,
        /* 0x0C - 12 */ 3,
        /* 0x0D - 13 */ 5,
        /* 0x0E - 14 */ 1,
        /* 0x0F - 15 */ 1,
        /* 0x10 - 16 */ 1,
        /* 0x11 - 17 */ 1,
        /* 0x12 - 18 */ 1,
        /* 0x13 - 19 */ 2,
        /* 0x14 - 20 */ 0,
        /* 0x15 - 21 */ 0,
        /* 0x16 - 22 */ 0,
        /* 0x17 - 23 */ 0,
        /* 0x18 - 24 */ 0,
        /* 0x19 - 25 */ 0,
        /* 0x1A - 26 */ 0,
        /* 0x1B - 27 */ 0,
        /* 0x1C - 28 */ 0,
        /* 0x1D - 29 */ 1,
        /* 0x1E - 30 */ 1,
        /* 0x1F - 31 */ 0,
        /* 0x20 - 32 */ 0,
        /* 0x21 - 33 */ 0,
        /* 0x22 - 34 */ 0,
        /* 0x23 - 35 */ 0,
        /* 0x24 - 36 */ 0,
        /* 0x25 - 37 */ 0,
        /* 0x26 - 38 */ 0,
        /* 0x27 - 39 */ 0,
        /* 0x28 - 40 */ 0,
        /* 0x29 - 41 */ 0,
        /* 0x2A - 42 */ 0,
        /* 0x2B - 43 */ 0,
        /* 0x2C - 44 */ 0,
        /* 0x2D - 45 */ 0,
        /* 0x2E - 46 */ 0,
        /* 0x2F - 47 */ 0,
        /* 0x30 - 48 */ 0,
        /* 0x31 - 49 */ 0,
        /* 0x32 - 50 */ 0,
        /* 0x33 - 51 */ 0,
        /* 0x34 - 52 */ 0,
        /* 0x35 - 53 */ 0,
        /* 0x36 - 54 */ 0,
        /* 0x37 - 55 */ 0,
        /* 0x38 - 56 */ 0,
        /* 0x39 - 57 */ 0,
        /* 0x3A - 58 */ 0,
        /* 0x3B - 59 */ 0,
        /* 0x3C - 60 */ 0,
        /* 0x3D - 61 */ 0,
        /* 0x3E - 62 */ 0,
        /* 0x3F - 63 */ 0
    };

    /**
     * Display name for each opcode, indexed by opcode value, in the same order as the OPCODE_
     * constants above, so OPCODE_NAMES[OPCODE_ADD] is "_ADD".
     */
    public static final String[] OPCODE_NAMES = 
    {
        /* 0x00 -  0 */ "_LABEL",
        /* 0x01 -  1 */ "_JUMP_FW",             
        /* 0x02 -  2 */ "_JUMP_FW_W",
        /* 0x03 -  3 */ "_JUMP_BW",
        /* 0x04 -  4 */ "_JUMP_BW_W",
        /* 0x05 -  5 */ "_TJUMP_FW",
        /* 0x06 -  6 */ "_TJUMP_FW_W",
        /* 0x07 -  7 */ "_TJUMP_BW",
        /* 0x08 -  8 */ "_TJUMP_BW_W",
        /* 0x09 -  9 */ "_CALL",
        /* 0x0A - 10 */ "_CALL_LIB",
        /* 0x0B - 11 */ "_CALL_LIB_W",
        /* 0x0C - 12 */ "_CALL_URL",
        /* 0x0D - 13 */ "_CALL_URL_W",
        /* 0x0E - 14 */ "_LOAD_VAR",
        /* 0x0F - 15 */ "_STORE_VAR",
        /* 0x10 - 16 */ "_INCR_VAR",
        /* 0x11 - 17 */ "_DECR_VAR",
        /* 0x12 - 18 */ "_LOAD_CONST",
        /* 0x13 - 19 */ "_LOAD_CONST_W",
        /* 0x14 - 20 */ "_CONST_0",
        /* 0x15 - 21 */ "_CONST_1",
        /* 0x16 - 22 */ "_CONST_M1",
        /* 0x17 - 23 */ "_CONST_ES",
        /* 0x18 - 24 */ "_CONST_INVALID",
        /* 0x19 - 25 */ "_CONST_TRUE",
        /* 0x1A - 26 */ "_CONST_FALSE",
        /* 0x1B - 27 */ "_INCR",
        /* 0x1C - 28 */ "_DECR",
        /* 0x1D - 29 */ "_ADD_ASG",
        /* 0x1E - 30 */ "_SUB_ASG",
        /* 0x1F - 31 */ "_UMINUS",
        /* 0x20 - 32 */ "_ADD",
        /* 0x21 - 33 */ "_SUB",
        /* 0x22 - 34 */ "_MUL",
        /* 0x23 - 35 */ "_DIV",
        /* 0x24 - 36 */ "_IDIV",
        /* 0x25 - 37 */ "_REM",
        /* 0x26 - 38 */ "_B_AND",
        /* 0x27 - 39 */ "_B_OR",
        /* 0x28 - 40 */ "_B_XOR",
        /* 0x29 - 41 */ "_B_NOT",
        /* 0x2A - 42 */ "_B_LSHIFT",
        /* 0x2B - 43 */ "_B_RSHIFT",
        /* 0x2C - 44 */ "_B_RSZSHIFT",
        /* 0x2D - 45 */ "_EQ",
        /* 0x2E - 46 */ "_LE",
        /* 0x2F - 47 */ "_LT",
        /* 0x30 - 48 */ "_GE",
        /* 0x31 - 49 */ "_GT",
        /* 0x32 - 50 */ "_NE",
        /* 0x33 - 51 */ "_NOT",
        /* 0x34 - 52 */ "_SCAND",
        /* 0x35 - 53 */ "_SCOR",
        /* 0x36 - 54 */ "_TOBOOL",
        /* 0x37 - 55 */ "_POP",
        /* 0x38 - 56 */ "_TYPEOF",
        /* 0x39 - 57 */ "_ISVALID",
        /* 0x3A - 58 */ "_RETURN",
        /* 0x3B - 59 */ "_RETURN_ES",
        /* 0x3C - 60 */ "_DEBUG",
        /* 0x3D - 61 */ "_UNUSED_3D",
        /* 0x3E - 62 */ "_UNUSED_3E",
        /* 0x3F - 63 */ "_UNUSED_3F"
    };


    /**
     * Reads instructions from xi, which must be positioned at the first code byte, and adds each
     * one to instructions in the order it appears. A codeSize of zero or less reads nothing. The
     * loop checks relPos only before each opcode, so a final instruction whose operands run past
     * codeSize is still read whole and leaves xi after it. Any byte pattern without a case raises
     * IOException naming the masked value and the offset.
     */
    public static void readCode( BytecodeReader xi, int codeSize,
            InstructionSink instructions ) throws IOException
    {
        // relPos is the offset of the byte just consumed, counted from the start of this code
        // block. Each case adds its operand byte count, and the relPos++ at the end of the loop
        // counts the opcode byte, so each pass ends with relPos at the next instruction. A case
        // that reads operands without adding their size would shift every later address and jump
        // target.
        int relPos = 0;
        while( relPos < codeSize )
        {
            // Saved before any operand is read, because relPos moves inside the cases; it becomes
            // the Instruction address and the base for backward jump targets.
            int codeAddress = relPos;
            int arg1        = 0; 
            int arg2        = 0; 
            // Held as a signed byte, so values 0x80 to 0xFF are negative. The masks below still
            // work, because sign extension only sets bits above 0xFF.
            byte packedOpcode      = xi.readByte();

            // Bytes 0x80 to 0xFF: the top three bits pick the operation and the low five bits are
            // the operand, 0 to 31. For example 0x85 at offset 10 gives arg1 5 and becomes JUMP_FW
            // to 10+1+5 = 16.
            if( (packedOpcode & JUMP_PREFIX) == JUMP_PREFIX  )
            {
                // then check the opcode
                //----------------------
                arg1 = packedOpcode & 0x1F;

                switch( packedOpcode & 0xE0 )
                {
                    case JUMP_PREFIX:   // jump forward
                        // The packed form is one byte long, so codeAddress+1 is where the next
                        // instruction starts, and the offset counts from there.
                        instructions.add( new Instruction( codeAddress, OPCODE_JUMP_FW, codeAddress+1+arg1 ) );
                        break;
                    case BRANCH_PREFIX: // jump backward
                        // Backward targets count from the jump's own offset, so 0xA3 at offset 20
                        // targets 20-3 = 17.
                        instructions.add( new Instruction( codeAddress, OPCODE_JUMP_BW, codeAddress-arg1 ) );
                        break;
                    case LOAD_PREFIX:   // conditional jump forward
                        instructions.add( new Instruction( codeAddress, OPCODE_TJUMP_FW, codeAddress+1+arg1 ) );
                        break;
                    case CALL_PREFIX:   // load variable
                        instructions.add( new Instruction( codeAddress, OPCODE_LOAD_VAR, arg1 ) );
                        break;
                    default:
                        throw new IOException(    TranscoderLogger.getResource("INVALID_OPCODE")
                                                + " " + Integer.toString( packedOpcode & 0xE0 )
                                                + " " + TranscoderLogger.getResource("AT_OFFSET")
                                                + " " + Integer.toString( relPos ) );
                }
            }
            else if( (packedOpcode & 0xE0) == SMALL_PREFIX  )
            {
                // Only bytes 0x40 to 0x5F reach this branch, so & 0xF0 is either 0x40 or 0x50. The
                // low four bits give an index from 0 to 15: 0x53 loads constant 3, and 0x42 stores
                // to variable 2.
                arg1 = packedOpcode & 0xF;

                switch( packedOpcode & 0xF0 )
                {
                    case SHORT_ARG_HIGH_PREFIX:
                        instructions.add( new Instruction( codeAddress, OPCODE_LOAD_CONST, arg1 ) );
                        break;
                    case SMALL_PREFIX:
                        instructions.add( new Instruction( codeAddress, OPCODE_STORE_VAR, arg1 ) );
                        break;
                    default:
                        throw new IOException(    TranscoderLogger.getResource("INVALID_OPCODE")
                                                + " " + Integer.toString( packedOpcode & 0xF0 )
                                                + " " + TranscoderLogger.getResource("AT_OFFSET")
                                                + " " + Integer.toString( relPos ) );
                }
            }
            else if( (packedOpcode & SHORT_LOCAL_BASE) == SHORT_LOCAL_BASE )
            {
                // Only bytes 0x60 to 0x7F reach this branch, because the first test took every
                // byte with bit 7 set. & 0xF8 keeps the top five bits, and bytes 0x78 to 0x7F fall
                // to the default and are rejected.
                arg1 = packedOpcode & 0x7; // 3-bit argument

                switch( packedOpcode & 0xF8 )
                {
                    case SHORT_LOAD_BASE : // increment variable
                        instructions.add( new Instruction( codeAddress, OPCODE_INCR_VAR, arg1 ) );
                        break;
                    case SHORT_LOCAL_BASE  : // call
                        instructions.add( new Instruction( codeAddress, OPCODE_CALL, arg1 ) );
                        break;
                    case LOCAL_CALL_BASE : // library call
                        // This packed form has one operand byte after the opcode, so relPos counts
                        // it here. For example the bytes 0x6A 0x04 give CALL_LIB with arg1 2 and
                        // arg2 4.
                        relPos += 1;
                        arg2 = xi.readByte();
                        instructions.add( new Instruction( codeAddress, OPCODE_CALL_LIB, arg1, arg2 ) );
                        break;
                    default:
                        throw new IOException(    TranscoderLogger.getResource("INVALID_OPCODE")
                                                + " " + Integer.toString( packedOpcode & 0xF8 )
                                                + " " + TranscoderLogger.getResource("AT_OFFSET")
                                                + " " + Integer.toString( relPos ) );
                }
            }
            else
            {
                // Only bytes 0x00 to 0x3F get here, so switching on the signed byte matches the
                // opcode constants directly.
                switch( packedOpcode )
                {
                    case OPCODE_JUMP_FW:     // 1
                    case OPCODE_TJUMP_FW:    // 5
                        // & 0xFF makes the offset unsigned, 0 to 255.
                        arg1 = xi.readByte() & 0xFF;
                        relPos += 1;
                        // relPos now points at the operand byte, so relPos+1 is the start of the
                        // next instruction. For example JUMP_FW with operand 0x20 at offset 4
                        // targets 5+1+32 = 38.
                        instructions.add( new Instruction( codeAddress, packedOpcode, relPos+1+arg1 ) );
                        break;

                    case OPCODE_JUMP_FW_W:   // 2
                        // Two operand bytes are counted for the word, so afterwards relPos+1 is
                        // again the next instruction and the target lies codeAddress+3 plus the
                        // operand.
                        relPos += 2;
                        arg1 = xi.readWord();
                        instructions.add( new Instruction( codeAddress, OPCODE_JUMP_FW, relPos+1+arg1 ) );
                        break;

                    case OPCODE_JUMP_BW:     // 3
                    case OPCODE_TJUMP_BW:    // 7
                        arg1 = xi.readByte() & 0xFF;
                        relPos += 1;
                        // Backward jumps subtract from codeAddress, not from the next instruction:
                        // JUMP_BW with operand 7 at offset 20 targets 13.
                        instructions.add( new Instruction( codeAddress, packedOpcode, codeAddress-arg1 ) );
                        break;

                    case OPCODE_JUMP_BW_W:   // 4
                        relPos += 2;
                        arg1 = xi.readWord();
                        // The wide backward jump is reported as JUMP_BW, with the same
                        // codeAddress-based target rule as the narrow form.
                        instructions.add( new Instruction( codeAddress, OPCODE_JUMP_BW, codeAddress-arg1 ) );
                        break;

                    case OPCODE_TJUMP_FW_W:  // 6
                        relPos += 2;
                        arg1 = xi.readWord();
                        // Reported as TJUMP_FW; the target uses the same next-instruction base as
                        // the one-byte form.
                        instructions.add( new Instruction( codeAddress, OPCODE_TJUMP_FW, relPos+1+arg1 ) );
                        break;

                    case OPCODE_TJUMP_BW_W:  // 8
                        relPos += 2;
                        arg1 = xi.readWord();
                        // Reported as TJUMP_BW; the target subtracts from codeAddress just as the
                        // narrow form does.
                        instructions.add( new Instruction( codeAddress, OPCODE_TJUMP_BW, codeAddress-arg1 ) );
                        break;

                    case OPCODE_CALL:        // 9
                        relPos += 1;
                        arg1 = xi.readByte();
                        instructions.add( new Instruction( codeAddress, packedOpcode, arg1 ) );
                        break;

                    case OPCODE_CALL_LIB:    // 10
                        // Both operand bytes are counted before they are read, and arg1 and arg2
                        // keep the order they have in the stream.
                        relPos += 2;
                        arg1 = xi.readByte();
                        arg2 = xi.readByte();
                        instructions.add( new Instruction( codeAddress, packedOpcode, arg1, arg2 ) );
                        break;

                    case OPCODE_CALL_LIB_W:  // 11
                        // Three operand bytes, one byte and then a word. The result is reported as
                        // CALL_LIB, so the sink handles both widths the same way.
                        relPos += 3;
                        arg1 = xi.readByte();
                        arg2 = xi.readWord();
                        instructions.add( new Instruction( codeAddress, OPCODE_CALL_LIB, arg1, arg2 ) );
                        break;

                    case OPCODE_CALL_URL:    // 12
                        // Three one-byte operands, passed through as the three Instruction
                        // arguments.
                        relPos += 3;
                        arg1 = xi.readByte();
                        arg2 = xi.readByte();
                        int arg3 = xi.readByte();
                        instructions.add( new Instruction( codeAddress, packedOpcode, arg1, arg2, arg3 ) );
                        break;

                    // This form has five operand bytes (word, word, byte) and is emitted as
                    // OPCODE_CALL_URL.
                    case OPCODE_CALL_URL_W:  // 13
                        relPos += 5;
                        arg1 = xi.readWord();
                        arg2 = xi.readWord();
                        int arg3w = xi.readByte();
                        instructions.add( new Instruction( codeAddress, OPCODE_CALL_URL, arg1, arg2, arg3w ) );
                        break;

                    case OPCODE_LOAD_VAR:    // 14
                    case OPCODE_STORE_VAR:   // 15
                    case OPCODE_INCR_VAR:    // 16
                    case OPCODE_DECR_VAR:    // 17
                        // Each of these four opcodes takes one operand byte and keeps its own
                        // opcode.
                        relPos += 1;
                        arg1 = xi.readByte();
                        instructions.add( new Instruction( codeAddress, packedOpcode, arg1 ) );
                        break;

                    case OPCODE_LOAD_CONST:  // 18
                        relPos += 1;
                        // Masked to 0 to 255, so constant indexes above 127 stay positive.
                        arg1 = xi.readByte() & 0xFF;
                        instructions.add( new Instruction( codeAddress, packedOpcode, arg1 ) );
                        break;

                    case OPCODE_LOAD_CONST_W: // 19
                        relPos += 2;
                        arg1 = xi.readWord();
                        // Reported as LOAD_CONST, carrying the full word index.
                        instructions.add( new Instruction( codeAddress, OPCODE_LOAD_CONST, arg1 ) );
                        break;

                    case OPCODE_CONST_0:
                    case OPCODE_CONST_1:
                    case OPCODE_CONST_M1:
                    case OPCODE_CONST_ES:
                    case OPCODE_CONST_INVALID:
                    case OPCODE_CONST_TRUE:
                    case OPCODE_CONST_FALSE:
                    case 27:
                    case 28:
                    case 31:
                    case OPCODE_ADD:
                    case OPCODE_SUB:
                    case OPCODE_MUL:
                    case OPCODE_DIV:
                    case OPCODE_IDIV:
                    case OPCODE_REM:
                    case OPCODE_B_AND:
                    case OPCODE_B_OR:
                    case OPCODE_B_XOR:
                    case OPCODE_B_NOT:
                    case OPCODE_B_LSHIFT:
                    case OPCODE_B_RSHIFT:
                    case OPCODE_B_RSZSHIFT:
                    case OPCODE_EQ:
                    case OPCODE_LE:
                    case OPCODE_LT:
                    case OPCODE_GE:
                    case OPCODE_GT:
                    case OPCODE_NE:
                    case OPCODE_NOT:
                    case OPCODE_SCAND:
                    case OPCODE_SCOR:
                    case OPCODE_TOBOOL:
                    case OPCODE_POP:
                    case OPCODE_TYPEOF:
                    case OPCODE_ISVALID:
                    case OPCODE_RETURN:
                    case OPCODE_RETURN_ES:
                    case OPCODE_DEBUG:
                        // These opcodes have no operand bytes, so only the final relPos++ moves
                        // past them.
                        instructions.add( new Instruction( codeAddress, packedOpcode ) );
                        break;

                    case OPCODE_ADD_ASG:
                    case OPCODE_SUB_ASG:
                        // ADD_ASG and SUB_ASG each take one operand byte.
                        relPos += 1;
                        arg1 = xi.readByte();
                        instructions.add( new Instruction( codeAddress, packedOpcode, arg1 ) );
                        break;

                    default:
                        // No operand has been consumed on this path, so relPos still equals
                        // codeAddress and the message reports the opcode's own offset.
                        throw new IOException(    TranscoderLogger.getResource("INVALID_OPCODE")
                                                + " " + Integer.toString( packedOpcode )
                                                + " " + TranscoderLogger.getResource("AT_OFFSET")
                                                + " " + Integer.toString( relPos ) );
                }
            } // switch
            // Counts the opcode byte itself. Every branch above either reaches this line or
            // throws.
            relPos++;

        } // while relPos codeSize
    } // void readCode


}
