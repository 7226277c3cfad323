/*
 * Computes an MD4 digest incrementally. update copies input into a 64-byte buffer and runs
 * processBlock on each full block, which folds it into the four-word chaining state; byteCount
 * keeps the running length. doFinal pads a copy of the buffered tail with a 0x80 marker, zeros and
 * the bit length, then processes one or two final blocks on a copy of the state. It writes the
 * four words out as 16 little-endian bytes. reset restores the initial state and must run before
 * the first update, which the constructor does.
 */
package net.rim.security;

/**
 * MD4 message digest (RFC 1320) with little-endian word encoding.
 */
public class Md4Digest {
   public static final int WORKSPACE_SIZE = 88;
   public static final int STEPS_PER_ROUND = 16;
   public static final int BLOCK_BYTES = 64;
   public static final int STATE_WORDS = 4;
   public static final int[] INITIAL_STATE = new int[]{1732584193, -271733879, -1732584194, 271733878};
   public static final byte[] ROUND1_SHIFTS = new byte[]{3, 7, 11, 19};
   public static final byte[] ROUND2_INDEX = new byte[]{0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15};
   public static final int ROUND2_CONSTANT = 1518500249;
   public static final byte[] ROUND2_SHIFTS = new byte[]{3, 5, 9, 13};
   public static final byte[] ROUND3_INDEX = new byte[]{0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
   public static final int ROUND3_CONSTANT = 1859775393;
   public static final byte[] ROUND3_SHIFTS = new byte[]{3, 9, 11, 15};
   /**
    * Chaining words a, b, c, d: overwritten by reset and updated in place by processBlock.
    */
   private int[] state;
   /**
    * Holds the unprocessed tail; after every update bufferLength is below 64, because each full
    * block is processed at once.
    */
   private byte[] buffer;
   private int bufferLength;
   /**
    * Total bytes passed to update since the last reset; doFinal turns it into the bit length.
    */
   private int byteCount;

   public void reset() {
      System.arraycopy(INITIAL_STATE, 0, this.state, 0, this.state.length);
      this.bufferLength = 0;
      this.byteCount = 0;
   }

   /**
    * The arrays are allocated before reset because reset copies into state.
    */
   public Md4Digest() {
      this.state = new int[STATE_WORDS];
      this.buffer = new byte[BLOCK_BYTES];
      this.reset();
   }

   /**
    * Reads count little-endian words from input, so bytes 01 02 03 04 give 0x04030201; the & 255
    * masks stop negative bytes from sign-extending into the higher bits.
    */
   private static void decodeWords(int count, byte[] input, int[] output) {
      int offset = 0;

      for(int index = 0; index < count; ++index) {
         output[index] = input[offset++] & 255 | (input[offset++] & 255) << 8 | (input[offset++] & 255) << 16 | (input[offset++] & 255) << 24;
      }

   }

   private static int rotateLeft(int value, int bits) {
      // The unsigned shift brings the high bits back in at the bottom; for example, rotating
      // 0x80000001 by 1 gives 0x00000003.
      return value << bits | value >>> 32 - bits;
   }

   /**
    * Bitwise select: each result bit comes from y where x is 1 and from z where x is 0.
    */
   private static int ifFunction(int x, int y, int z) {
      return x & y | ~x & z;
   }

   /**
    * Each result bit is the bit held by at least two of x, y and z.
    */
   private static int majorityFunction(int x, int y, int z) {
      return x & y | x & z | y & z;
   }

   private static int parityFunction(int x, int y, int z) {
      return x ^ y ^ z;
   }

   /**
    * Runs three rounds of 16 steps on one 64-byte block and adds the result into digestState, so
    * callers can pass either the live state or a copy.
    */
   private void processBlock(int[] digestState, byte[] block) {
      int a = digestState[0];
      int b = digestState[1];
      int c = digestState[2];
      int d = digestState[3];
      int[] words = new int[16];
      decodeWords(16, block, words);

      int step;
      int temp;
      // Each step puts the new value into b and moves the other registers down one slot; since 16
      // is a multiple of 4, every register is back in its own slot after a round. Round 1 takes
      // the words in order, and the shift cycles through four values by step & 3.
      for(step = 0; step < STEPS_PER_ROUND; ++step) {
         temp = a + ifFunction(b, c, d) + words[step];
         temp = rotateLeft(temp, ROUND1_SHIFTS[step & 3]);
         a = d;
         d = c;
         c = b;
         b = temp;
      }

      for(step = 0; step < STEPS_PER_ROUND; ++step) {
         // Round 2 takes the words column by column through ROUND2_INDEX and adds a fixed
         // constant.
         temp = a + majorityFunction(b, c, d) + words[ROUND2_INDEX[step]] + ROUND2_CONSTANT;
         temp = rotateLeft(temp, ROUND2_SHIFTS[step & 3]);
         a = d;
         d = c;
         c = b;
         b = temp;
      }

      for(step = 0; step < STEPS_PER_ROUND; ++step) {
         // Round 3 takes the words in ROUND3_INDEX order, with its own constant and shifts.
         temp = a + parityFunction(b, c, d) + words[ROUND3_INDEX[step]] + ROUND3_CONSTANT;
         temp = rotateLeft(temp, ROUND3_SHIFTS[step & 3]);
         a = d;
         d = c;
         c = b;
         b = temp;
      }

      // Adding the block's result into the incoming state, rather than replacing it, chains each
      // block to all the earlier ones.
      digestState[0] += a;
      digestState[1] += b;
      digestState[2] += c;
      digestState[3] += d;
   }

   /**
    * Returns false and changes nothing when input is null, length is negative or the range runs
    * past the array. Example with 10 bytes buffered and length 150: 54 bytes complete the buffer,
    * one 64-byte block goes through the loop, and the last 32 bytes stay buffered.
    */
   public boolean update(byte[] input, int offset, int length) {
      if (input != null && length >= 0 && offset + length <= input.length) {
         this.byteCount += length;
         int space = this.buffer.length - this.bufferLength;
         if (length >= space) {
            if (this.bufferLength > 0) {
               System.arraycopy(input, offset, this.buffer, this.bufferLength, space);
               this.processBlock(this.state, this.buffer);
               this.bufferLength = 0;
               offset += space;
               length -= space;
            }

            // the buffer is empty here, so whole blocks pass through it
            while(length >= this.buffer.length) {
               System.arraycopy(input, offset, this.buffer, 0, this.buffer.length);
               this.processBlock(this.state, this.buffer);
               offset += this.buffer.length;
               length -= this.buffer.length;
            }
         }

         System.arraycopy(input, offset, this.buffer, this.bufferLength, length);
         this.bufferLength += length;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Inverse of decodeWords: writes each word lowest byte first, starting at offset, 4 bytes per
    * word.
    */
   private static void encodeWords(int count, int[] input, byte[] output, int offset) {
      int position = offset;

      for(int index = 0; index < count; ++index) {
         int word = input[index];
         output[position++] = (byte)word;
         output[position++] = (byte)(word >>> 8);
         output[position++] = (byte)(word >>> 16);
         output[position++] = (byte)(word >>> 24);
      }

   }

   /**
    * output needs at least 16 bytes; a shorter array makes encodeWords throw
    * ArrayIndexOutOfBoundsException.
    */
   public boolean digest(byte[] output) {
      return this.doFinal(output, true);
   }

   /**
    * With resetAfter false the instance can keep taking updates and finalise again later over the
    * longer input. Returns false only for a null output.
    */
   public boolean doFinal(byte[] output, boolean resetAfter) {
      if (output == null) {
         return false;
      } else {
         // work on copies so the running state is untouched unless reset
         int[] finalState = new int[STATE_WORDS];
         System.arraycopy(this.state, 0, finalState, 0, this.state.length);
         byte[] block = new byte[BLOCK_BYTES];
         System.arraycopy(this.buffer, 0, block, 0, this.bufferLength);
         int position = this.bufferLength;
         // -128 is the 0x80 padding marker byte, placed right after the data.
         block[position++] = -128;

         int index;
         for(index = position; index < block.length; ++index) {
            block[index] = 0;
         }

         // no room left for the length field: flush this block first
         if (position > block.length - 8) {
            this.processBlock(finalState, block);

            for(index = 0; index < block.length; ++index) {
               block[index] = 0;
            }
         }

         // The bit count goes into the first four of the last eight bytes, little-endian; the
         // other four stay zero from the clearing above.
         int bitCount = this.byteCount << 3;
         encodeWords(1, new int[]{bitCount}, block, block.length - 8);
         this.processBlock(finalState, block);
         encodeWords(STATE_WORDS, finalState, output, 0);
         if (resetAfter) {
            this.reset();
         }

         return true;
      }
   }
}
