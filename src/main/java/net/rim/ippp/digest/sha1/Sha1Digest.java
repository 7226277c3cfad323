package net.rim.ippp.digest.sha1;

/**
 * Implementation of the Secure Hash 1 algorithm (SHA-1).
 */
public final class Sha1Digest {
  /**
   * Registers of the current state of the digest.
   */
  private int[] state = new int[5];

  /**
   * Length of the message processed so far (in bits).
   */
  private long byteCount = 0;

  /**
   * Holds the 20 result bytes once finish has run. digest() returns this same array, and reset
   * then swaps in a new one, so the caller keeps what it got.
   */
  public byte[] digest;
  /**
   * Set by finish so that digest() does not pad a second time. Cleared by reset.
   */
  public boolean finished;

  /**
   * Default constructor, creates a SHA-1 hash.
   */
  public Sha1Digest() {
	  // Initialize other fields.
	    state = new int[5];
	    byteCount = 0; // Bit count.
	    if (block == null) {
	      block = new int[16];
	    }
	    digest = new byte[20];
	    finished = false;
	    
    // Loads the SHA-1 initial register values and zeroes the bit count and the block offset.
    reset();
  }

  /**
   * Update block with a range of bytes.
   * 
   * @param bytes The bytes.
   * @param offset The offset of the first byte to use.
   * @param length The number of bytes to use.
   */
  public synchronized void updateRange(byte[] bytes, int offset,
      int length) {
    // Bytes go in one at a time. An offset or length past the end of bytes throws
    // ArrayIndexOutOfBoundsException after the earlier bytes have already been absorbed. A length
    // of zero or less adds nothing.
    for(int i = 0; i < length; i++) {
      updateByte(bytes[i+offset]);
    }
  }

  /**
   * Update block with given bytes.
   * 
   * @param bytes The bytes to include.
   */
  public synchronized void updateBytes(byte[] bytes) {
    updateRange(bytes,0,bytes.length);
  }

  // Internal message block.
  private int[] block =
    new int[16];

  // Current offset in message block.
  private int blockOffset;

  /**
   * 32-bit left rotation of value. This method performs: ( (value << bits) |
   * (value >>> (32-bits)) )
   * 
   * @param value Value to rotate left.
   * @param bits Number of bits to rotate left.
   * @return The result of the rotation.
   */
  public final int rotateLeft(int value, int bits) {
    // A bits value of 0 still returns value, because Java uses only the low five bits of a shift
    // count, so value >>> 32 is value itself.
    return ( value << bits ) | ( value >>> (32 - bits) );
  }

  /**
   * Reverses the byte order of a word of the block, in place.
   * 
   * @param i Index of the word in the 16-word block.
   * @return The converted word.
   */
  public final int rotateWord(int i) {
    // Byte swap, needed because updateByte packs bytes low byte first while SHA-1 reads big-endian
    // words. For example, 0x11223344 becomes 0x44332211.
    block[i] =
      ( (rotateLeft(block[i], 24)) & 0xFF00FF00 )
        | ( (rotateLeft(block[i], 8)) & 0x00FF00FF );
    return block[i];
  }

  /**
   * Computes the next word of the message schedule, in place.
   * 
   * @param i Step number.
   * @return The new schedule word.
   */
  public final int expandWord(int i) {
    // The block is a ring of 16 words. Here + binds tighter than &, so the indices i+13, i+8, i+2
    // and i are i-3, i-8, i-14 and i-16 modulo 16. The oldest word is overwritten, so the block no
    // longer holds message bytes after processBlock.
    block[( i & 15 )] =
      rotateLeft(
        block[( i + 13 & 15 )] ^ block[( i + 8 & 15 )]
          ^ block[( i + 2 & 15 )] ^ block[( i & 15 )],
        1);
    return block[( i & 15 )];
  }

  // Steps 0-15: choose function on the byte-swapped block words.
  public final void roundOneRaw(int[] a, int za, int zb, int zc, int zd,
    int ze, int i) {
    // (c ^ d) & b ^ d picks c where b has a 1 and d where b has a 0, since & binds tighter than ^.
    a[ze] +=
      ( (a[zc] ^ a[zd]) & a[zb] ^ a[zd] ) + rotateWord(i) + 0x5A827999
        + rotateLeft(a[za], 5);
    a[zb] = rotateLeft(a[zb], 30);
  }

  // Steps 16-19: choose function on the expanded schedule words.
  public final void roundOneExpanded(int[] a, int za, int zb, int zc,
    int zd, int ze, int i) {
    a[ze] +=
      ( (a[zc] ^ a[zd]) & a[zb] ^ a[zd] ) + expandWord(i) + 0x5A827999
        + rotateLeft(a[za], 5);
    a[zb] = rotateLeft(a[zb], 30);
  }

  // Steps 20-39: parity function.
  public final void roundTwo(int[] a, int za, int zb, int zc, int zd,
    int ze, int i) {
    a[ze] +=
      ( a[zb] ^ a[zc] ^ a[zd] ) + expandWord(i) + 0x6ED9EBA1
        + rotateLeft(a[za], 5);
    a[zb] = rotateLeft(a[zb], 30);
  }

  // Steps 40-59: majority function.
  public final void roundThree(int[] a, int za, int zb, int zc, int zd,
    int ze, int i) {
    // Majority of b, c and d. Subtracting 0x70E44324 equals adding 0x8F1BBCDC modulo 2^32.
    a[ze] +=
      ( ( a[zb] | a[zc] ) & a[zd] | a[zb] & a[zc] ) + expandWord(i)
        - 0x70E44324 + rotateLeft(a[za], 5);
    a[zb] = rotateLeft(a[zb], 30);
  }

  // Steps 60-79: parity function.
  public final void roundFour(int[] a, int za, int zb, int zc, int zd,
    int ze, int i) {
    // Subtracting 0x359D3E2A equals adding 0xCA62C1D6 modulo 2^32.
    a[ze] +=
      ( a[zb] ^ a[zc] ^ a[zd] ) + expandWord(i) - 0x359D3E2A
        + rotateLeft(a[za], 5);
    a[zb] = rotateLeft(a[zb], 30);
  }

  // work block of integer words
  public int[] work =
    new int[5];

  /**
   * Process a 16-word block of data.
   */
  public void processBlock() {
    work[0] = state[0];
    work[1] = state[1];
    work[2] = state[2];
    work[3] = state[3];
    work[4] = state[4];

    // Instead of moving values, each step names the registers through index arguments that shift
    // by one per step. The 80 steps are 16 full cycles of five, so work[0..4] end as a, b, c, d, e
    // again. Step numbers must stay in order, since expandWord rewrites block in place.
    roundOneRaw(work, 0, 1, 2, 3, 4, 0);

    roundOneRaw(work, 4, 0, 1, 2, 3, 1);
    roundOneRaw(work, 3, 4, 0, 1, 2, 2);
    roundOneRaw(work, 2, 3, 4, 0, 1, 3);
    roundOneRaw(work, 1, 2, 3, 4, 0, 4);
    roundOneRaw(work, 0, 1, 2, 3, 4, 5);
    roundOneRaw(work, 4, 0, 1, 2, 3, 6);
    roundOneRaw(work, 3, 4, 0, 1, 2, 7);
    roundOneRaw(work, 2, 3, 4, 0, 1, 8);
    roundOneRaw(work, 1, 2, 3, 4, 0, 9);
    roundOneRaw(work, 0, 1, 2, 3, 4, 10);
    roundOneRaw(work, 4, 0, 1, 2, 3, 11);
    roundOneRaw(work, 3, 4, 0, 1, 2, 12);
    roundOneRaw(work, 2, 3, 4, 0, 1, 13);
    roundOneRaw(work, 1, 2, 3, 4, 0, 14);
    roundOneRaw(work, 0, 1, 2, 3, 4, 15);
    roundOneExpanded(work, 4, 0, 1, 2, 3, 16);
    roundOneExpanded(work, 3, 4, 0, 1, 2, 17);
    roundOneExpanded(work, 2, 3, 4, 0, 1, 18);
    roundOneExpanded(work, 1, 2, 3, 4, 0, 19);
    roundTwo(work, 0, 1, 2, 3, 4, 20);
    roundTwo(work, 4, 0, 1, 2, 3, 21);
    roundTwo(work, 3, 4, 0, 1, 2, 22);
    roundTwo(work, 2, 3, 4, 0, 1, 23);
    roundTwo(work, 1, 2, 3, 4, 0, 24);
    roundTwo(work, 0, 1, 2, 3, 4, 25);
    roundTwo(work, 4, 0, 1, 2, 3, 26);
    roundTwo(work, 3, 4, 0, 1, 2, 27);
    roundTwo(work, 2, 3, 4, 0, 1, 28);
    roundTwo(work, 1, 2, 3, 4, 0, 29);
    roundTwo(work, 0, 1, 2, 3, 4, 30);
    roundTwo(work, 4, 0, 1, 2, 3, 31);
    roundTwo(work, 3, 4, 0, 1, 2, 32);
    roundTwo(work, 2, 3, 4, 0, 1, 33);
    roundTwo(work, 1, 2, 3, 4, 0, 34);
    roundTwo(work, 0, 1, 2, 3, 4, 35);
    roundTwo(work, 4, 0, 1, 2, 3, 36);
    roundTwo(work, 3, 4, 0, 1, 2, 37);
    roundTwo(work, 2, 3, 4, 0, 1, 38);
    roundTwo(work, 1, 2, 3, 4, 0, 39);
    roundThree(work, 0, 1, 2, 3, 4, 40);
    roundThree(work, 4, 0, 1, 2, 3, 41);
    roundThree(work, 3, 4, 0, 1, 2, 42);
    roundThree(work, 2, 3, 4, 0, 1, 43);
    roundThree(work, 1, 2, 3, 4, 0, 44);
    roundThree(work, 0, 1, 2, 3, 4, 45);
    roundThree(work, 4, 0, 1, 2, 3, 46);
    roundThree(work, 3, 4, 0, 1, 2, 47);
    roundThree(work, 2, 3, 4, 0, 1, 48);
    roundThree(work, 1, 2, 3, 4, 0, 49);
    roundThree(work, 0, 1, 2, 3, 4, 50);
    roundThree(work, 4, 0, 1, 2, 3, 51);
    roundThree(work, 3, 4, 0, 1, 2, 52);
    roundThree(work, 2, 3, 4, 0, 1, 53);
    roundThree(work, 1, 2, 3, 4, 0, 54);
    roundThree(work, 0, 1, 2, 3, 4, 55);
    roundThree(work, 4, 0, 1, 2, 3, 56);
    roundThree(work, 3, 4, 0, 1, 2, 57);
    roundThree(work, 2, 3, 4, 0, 1, 58);
    roundThree(work, 1, 2, 3, 4, 0, 59);
    roundFour(work, 0, 1, 2, 3, 4, 60);
    roundFour(work, 4, 0, 1, 2, 3, 61);
    roundFour(work, 3, 4, 0, 1, 2, 62);
    roundFour(work, 2, 3, 4, 0, 1, 63);
    roundFour(work, 1, 2, 3, 4, 0, 64);
    roundFour(work, 0, 1, 2, 3, 4, 65);
    roundFour(work, 4, 0, 1, 2, 3, 66);
    roundFour(work, 3, 4, 0, 1, 2, 67);
    roundFour(work, 2, 3, 4, 0, 1, 68);
    roundFour(work, 1, 2, 3, 4, 0, 69);
    roundFour(work, 0, 1, 2, 3, 4, 70);
    roundFour(work, 4, 0, 1, 2, 3, 71);
    roundFour(work, 3, 4, 0, 1, 2, 72);
    roundFour(work, 2, 3, 4, 0, 1, 73);
    roundFour(work, 1, 2, 3, 4, 0, 74);
    roundFour(work, 0, 1, 2, 3, 4, 75);
    roundFour(work, 4, 0, 1, 2, 3, 76);
    roundFour(work, 3, 4, 0, 1, 2, 77);
    roundFour(work, 2, 3, 4, 0, 1, 78);
    roundFour(work, 1, 2, 3, 4, 0, 79);

    // int addition wraps, which gives the addition modulo 2^32 that the algorithm needs.
    state[0] += work[0];
    state[1] += work[1];
    state[2] += work[2];
    state[3] += work[3];
    state[4] += work[4];
  }

  /**
   * Reset Digest object to its initial state.
   */
  public void reset() {
    // Initialize reg variables:
    state[0] = 0x67452301;
    state[1] = 0xEFCDAB89;
    state[2] = 0x98BADCFE;
    state[3] = 0x10325476;
    state[4] = 0xC3D2E1F0;
    /* Reset the bit count & block offset. */
    byteCount = 0; // Bit count.
    // A new array rather than clearing the old one, so an array already returned by digest() is
    // not overwritten.
    digest = new byte[20];
    finished = false;
   
    // Old block words are left in place, because updateByte clears each byte position before
    // writing it.
    blockOffset = 0; // Restart new block.
  }

  /**
   * Update Message Block with one more byte, processing the block if it is
   * full.
   * 
   * @param x The new byte.
   */
  public synchronized void updateByte(byte x) {
    // Bytes are packed low byte first within each word. For example, offset 6 goes to block[1] at
    // shift 16.
    int shift =
      8 * ( blockOffset & 3 );
    // Padding bytes from finish also pass through here and raise this count.
    byteCount += 8;

    // The slot still holds data from the previous block or its schedule words, so it must be
    // cleared before the OR.
    block[blockOffset >> 2] &=
      ~( 255 << shift );
    block[blockOffset >> 2] |=
      ( x & 255 ) << shift;

    blockOffset++;

    // 64 bytes fill the 16-word block.
    if( blockOffset == 64 ) {
      processBlock();
      blockOffset = 0;
    }
  }

  /**
   * Finish the SHA1 hash. Pad with the bit 1 and zeroes, and then append the
   * number of bits.
   */
  public void finish() {
    // The length is captured before padding, because the padding bytes go through updateByte and
    // would raise byteCount. It is written most significant byte first.
    byte[] bits = new byte[8];

    for( int i = 0; i < 8; ++i ) {
      bits[i] =
        (byte)( ( byteCount >>> ( ( 7 - i ) * 8 ) ) & 255L );

    }

    /* Append a 1 bit. */
    updateByte( (byte)0x80 );

    /* Append 0 bits until end of block. */
    while( blockOffset != 56 ) {
      // If 0x80 was written at offset 56 or later, this runs past the end of the block, processes
      // it, and stops at 56 in a new block. For example, with 60 message bytes, 3 zeros fill the
      // block and then 56 more follow.
      updateByte( (byte)0 );
    }

    /* Append the eight bytes of the bit count. */
    updateBytes( bits );

    /*
     * Extract the hash from the 5 state registers.
     */
    for( int i = 0; i < 20; ++i ) {
      // Big-endian output: byte i comes from state[i >> 2], top byte first. For example, i = 5
      // reads state[1] shifted right by 16.
      digest[i] =
        (byte)( ( state[i >> 2] >> ( ( 3 - ( i & 3 ) ) * 8 ) ) & 0xFF );

    }

    finished = true;
  }

  /**
   * Get name of algorithm.
   * 
   * @return The algorithm name ("SHA1").
   */
  public String getAlgorithmName() {
    return "SHA1";
  }

  /**
   * Return the value of the Digest, either using an existing digest to do a
   * Digest with, or finishing the Digest off.
   * 
   * @return The Digest.
   */
  public byte[] digest() {
    // If finish was already called directly, its result is returned without padding again.
    if( !finished ) {
      finish();
    }

    byte[] retval =
      digest;

    // After this the object is ready for a new message. The returned array stays the caller's,
    // since reset allocates a new one.
    reset();
    return retval;

  }

  /**
   * Set the bit count of the digest object.
   * 
   * @param val The new value of byteCount.
   */
  public void setByteCount(int val) {
    // val is a count in bits, which is what finish appends. A negative int sign-extends into the
    // long.
    byteCount = val;
  }
  
}
