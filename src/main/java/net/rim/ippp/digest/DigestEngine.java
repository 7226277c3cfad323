package net.rim.ippp.digest;

/**
 * Streaming hash over 64-byte blocks with a four-word state, reading and writing words
 * little-endian. Call update any number of times, then digest or finish. finish works on a copy of
 * the state, so with reset false more input can still be added afterwards.
 */
public class DigestEngine {
	//
	//	Constants for internal usage within this class
	//
	public static final int WORK_SIZE = 88;
	public static final int WORD_COUNT = 16;
	public static final int BLOCK_SIZE = 64;
	public static final int STATE_WORDS = 4;

	/// init values for state
	public static final int[] INIT_STATE = {0x67452301, 0xEFCDAB89,
											0x98BADCFE, 0x10325476};

	/// rotate ammounts for round 1 of 3
	public static final byte[] ROUND1_SHIFTS = {3, 7, 11, 19};

	/// index ammounts for round 2 of 3
	public static final byte[] ROUND2_ORDER = {0, 4, 8, 12, 1, 5, 9, 13, 2, 6,
											   10, 14, 3, 7, 11, 15};

	/// constant to add for round 2 of 3
	public static final int ROUND2_ADD = 0x5A827999;

	/// rotate ammounts for round 2 of 3
	public static final byte[] ROUND2_SHIFTS = {3, 5, 9, 13};

	/// index ammounts for round 3 of 3
	public static final byte[] ROUND3_ORDER = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9,
											   5, 13, 3, 11, 7, 15};

	/// constant to add for round 3 of 3
	public static final int ROUND3_ADD = 0x6ED9EBA1;

	/// rotate ammounts for round 3 of 3
	public static final byte[] ROUND3_SHIFTS = {3, 9, 11, 15};

	//
	//	Instance variables
	//

	 /// The internal state of the hash algorithm
	 private int[] state = new int[STATE_WORDS];

	 /// The buffer which is accumulating the current block of input
	 private byte[] buffer = new byte[BLOCK_SIZE];
	 /// The length in bytes of the buffer that is currently full
	 private int bufferUsed = 0;

	 /// The total length in bytes of all input to this algorithm since it was intialized
	 private int byteCount = 0;

	/**
	 * Resets the hash function (not the hashed data) to its original state.
	 */
	 public void reset()
	 {
		// Old bytes stay in buffer, but a bufferUsed of zero means they are never read again.
		System.arraycopy(INIT_STATE, 0, state, 0, state.length);
		bufferUsed = 0;
		byteCount = 0;
	 }

	/**
	 * Default constructor. Creates an instance of the digest engine where nothing
	 * has been hashed.
	 */
	public DigestEngine()
	{
		reset();
	}

	/**
	 * Decode an array of unsigned bytes into an array of words
	 * @param	length	length of the original array buf[] or the current length of words[]
	 * @param	bytes	source array of unsigned bytes
	 * @param	words	resulting array of words
	 */
	private static void decodeWords(int length, byte[] bytes, int[] words)
	{
		int bufIndex = 0;
		// Reads 4 * length bytes from index 0, so bytes must hold at least that many. Example:
		// bytes 01 02 03 04 give the word 0x04030201.
		for (int i=0; i<length; i++)
		{
			int word = bytes[bufIndex++] & 0xFF;
			word |= (bytes[bufIndex++] & 0xFF) << 8;
			word |= (bytes[bufIndex++] & 0xFF) << 16;
			word |= (bytes[bufIndex++] & 0xFF) << 24;
			words[i] = word;
		}
	}

	/// calculate left-rotate of word by small ammount
	private static int rotateLeft(int word, int ammount)
	{
		// Meant for ammount 1..31; the shifts used here are 3 to 19.
		return (word << ammount) | (word >>> (32 - ammount));
	}

	/// "choice" nonlinear function
	private static int choose(int x, int y, int z)
	{
		return ((x & y) | ((~x) & z));
	}

	/// "majority" nonlinear function
	private static int majority(int x, int y, int z)
	{
		return ((x & y) | (x & z) | (y & z));
	}

	/// "parity" function
	private static int parity(int x, int y, int z)
	{
		return (x ^ y ^ z);
	}

	/**
	 * Process a given block of data, incorporating it into and returning the new
	 * state.
	 * @param chain The current state of the hash function
	 * @param block The block of data to be hashed.
	 */
	private void processBlock(int[] chain, byte[] block)
	{
		// initialize local variables to current state
		int va = chain[0];
		int vb = chain[1];
		int vc = chain[2];
		int vd = chain[3];

		// decode information in buffer into Little-Endian format
		int[] x = new int[WORD_COUNT];
		decodeWords(WORD_COUNT, block, x);

		// Each step writes a new value into one register, then rotates the names so the next step
		// updates a different one. Round 1 takes the words in order 0..15 and cycles the four
		// shifts by i & 3.
		for (int i=0; i<WORD_COUNT; i++)
		{
			int temp = rotateLeft(va + choose(vb, vc, vd) + x[i], ROUND1_SHIFTS[i & 3]);
			va = vd;
			vd = vc;
			vc = vb;
			vb = temp;
		}

		for (int i=0; i<WORD_COUNT; i++)
		{
			// ROUND2_ORDER walks the 16 words column by column, as 0, 4, 8, 12, then 1, 5, 9, 13.
			int temp = rotateLeft(va + majority(vb, vc, vd) + x[ROUND2_ORDER[i]] + ROUND2_ADD, ROUND2_SHIFTS[i & 3]);
			va = vd;
			vd = vc;
			vc = vb;
			vb = temp;
		}

		for (int i=0; i<WORD_COUNT; i++)
		{
			int temp = rotateLeft(va + parity(vb, vc, vd) + x[ROUND3_ORDER[i]] + ROUND3_ADD, ROUND3_SHIFTS[i & 3]);
			va = vd;
			vd = vc;
			vc = vb;
			vb = temp;
		}
		// Adds the round result into the incoming state, modulo 2^32, so each block depends on
		// every earlier one.
		chain[0] += va;
		chain[1] += vb;
		chain[2] += vc;
		chain[3] += vd;
	}

	/**
	 * Add the given range of bytes into and through the hash function.
	 *
	 * @param	stream		Contains the bytes to hash
	 * @param	offset		The index of the first byte to hash
	 * @param	length		The number of bytes to be used.
	 * @return		true if successful, false if not
	 */
	public boolean update(byte[] stream, int offset, int length)
	{
		// On a false return the state, buffer and counters are unchanged.
		if (stream == null ||
			length < 0 ||
			(offset + length > stream.length))
		{
			return false;
		}
		// Counts every accepted byte, including those still waiting in buffer.
		byteCount += length;

		// space left in the buffer
		int displ = buffer.length - bufferUsed;
		// Example: with 10 bytes buffered and 100 added, 54 bytes complete the buffer and it is
		// hashed. The remaining 46 bytes are then buffered.
		if (length >= displ)
		{
			// finish filling buffer, then process
			if (bufferUsed > 0)
			{
				System.arraycopy(stream, offset, buffer, bufferUsed, displ);
				processBlock(state, buffer);
				bufferUsed = 0;
				offset += displ;
				length -= displ;
			}

			// go through entire stream and process 64-byte chunks
			while (length >= buffer.length)
			{
				// Full blocks are copied through buffer because processBlock reads from index 0.
				System.arraycopy(stream, offset, buffer, 0, buffer.length);
				processBlock(state, buffer);
				offset += buffer.length;
				length -= buffer.length;
			}
		}

		// pick up remaining data in stream and fill buffer
		System.arraycopy(stream, offset, buffer, bufferUsed, length);
		// bufferUsed always ends below 64 here, so a full block is never left waiting. A length of
		// 0 adds nothing.
		bufferUsed += length;
		return true;
	}

	/**
	 * Encode an array of words into an array of unsigned bytes
	 * @param	length	length of the current array words[] or the needed length of buf[]
	 * @param	words	source array of words
	 * @param	bytes	resulting array of unsigned bytes
	 * @param	offset	offset of where to start in @p bytes
	 */
	private static void encodeWords(int length, int[] words, byte[] bytes, int offset)
	{
		int bufIndex = offset;
		// Writes 4 * length bytes starting at offset, low byte first.
		for (int i=0; i<length; i++)
		{
			int word = words[i];
			bytes[bufIndex++] = (byte)word;
			bytes[bufIndex++] = (byte)(word >>> 8);
			bytes[bufIndex++] = (byte)(word >>> 16);
			bytes[bufIndex++] = (byte)(word >>> 24);
		}
	}

	/**
	 * Finish the hash function and return the resulting digest, then reset
	 * the object.
	 * @param	digest		An array of memory to contain the digest
	 * @return	true if successful, false if not
	 */
	public boolean digest(byte[] digest)
	{
		return finish(digest, true);
	}

	/**
	 * Finish the hash function and return the resulting digest. The array must
	 * hold at least 16 bytes.
	 *
	 * @param	digestOut	An array of memory to contain the digest
	 * @param	reset		If true, the object is reset so that it can be used again.
	 * @return	true if successful, false if not
	 */
	public boolean finish (byte[] digestOut, boolean reset)
	{
		if (digestOut == null)
		{
			return false;
		}
		// Padding is hashed into a copy, so this object's state, buffer and count stay usable when
		// reset is false.
		int[] digestState = new int[state.length];
		System.arraycopy(state, 0, digestState, 0, state.length);

		// add padding
		byte[] paddingBuf = new byte[BLOCK_SIZE];
		System.arraycopy(buffer, 0, paddingBuf, 0, bufferUsed);

		int bufIndex = bufferUsed;
		// A single 0x80 byte marks the end of the data. bufferUsed is at most 63, so it always
		// fits.
		paddingBuf[bufIndex++] = (byte)0x80;
		for (int i=bufIndex; i<paddingBuf.length; i++)
		{
			paddingBuf[i] = 0;
		}
		// The last 8 bytes hold the length. If the marker ends past index 56, this block is hashed
		// as it is and the length goes into a fresh zeroed block. Example: 56 buffered bytes give
		// two final blocks, while 55 give one.
		if (bufIndex > paddingBuf.length - 8)
		{
			processBlock(digestState, paddingBuf);
			for (int i=0; i<paddingBuf.length; i++)
			{
				paddingBuf[i] = 0;
			}
		}

		// put in length (little-endian, at end of padding)
		int[] sizeWord = new int[1];
		// Bit count modulo 2^32, for example 3 bytes give 24. Only the low four length bytes are
		// written; the upper four stay zero.
		sizeWord[0] = byteCount << 3;	// in bits
		int pos = paddingBuf.length - 8;
		encodeWords(1, sizeWord, paddingBuf, pos);
		processBlock(digestState, paddingBuf);

		// digestOut needs 16 bytes. A shorter array throws ArrayIndexOutOfBoundsException instead
		// of returning false.
		encodeWords(STATE_WORDS, digestState, digestOut, 0);
		if (reset)
		{
			reset();
		}
		return true;
	}
}
