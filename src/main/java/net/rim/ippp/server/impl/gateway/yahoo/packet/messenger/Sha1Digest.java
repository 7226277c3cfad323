/*
 * Computes a SHA-1 digest over bytes fed one at a time. update packs each byte little-endian into
 * a 16-word block buffer and runs processBlock once 64 bytes are in. processBlock byte-swaps the
 * first 16 words and expands later ones in a rolling 16-word window. It runs 80 rounds over a
 * 5-word work buffer, then adds that buffer back into the state. finish appends the 0x80 byte,
 * zero padding and the 64-bit length, then writes the state big-endian into 20 bytes; digest
 * returns them and resets for reuse.
 */
package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

public final class Sha1Digest

{

    // The five state words defined by FIPS 180-1
    
    private int [] mState = new int[ 5 ];

    // Message length in bits.

    private long mByteCount;
    /**
     * Filled by finish; digest hands out this array and reset replaces it with a new one, so a
     * returned digest is not overwritten by later hashing.
     */
    public byte [] mDigest;
    /**
     * Set by finish and cleared by reset; digest runs finish only while it is false.
     */
    public boolean mHasDigest;
    /**
     * One 64-byte block as 16 words; after processBlock it holds swapped and expanded words, which
     * update clears byte by byte as new input arrives.
     */
    private int [] mW = new int[ 16 ];
    /**
     * Bytes in the current block, 0 to 63 between calls; 56 is where finish places the length.
     */
    private int mBufferSize;
    /**
     * Working copy of the five state words for one block; the round methods index into it instead
     * of shifting five variables.
     */
    public int [] mWorkBuffer = new int[ 5 ];

    public Sha1Digest()

    {

        super();

        mState = new int[ 5 ];
        mByteCount = 0;
        
        if ( mW == null ) {
            mW = new int[ 16 ];
        }

        mDigest = new byte[ 20 ];
        mHasDigest = false;
        // reset loads the initial state and zeroes the counters, so a new object is ready for
        // update.
        reset();

    } // Sha1Digest;

    public synchronized void update( byte [] inBuffer, final int inStart, final int inCount )

    {

        // Feeds bytes one by one through update(byte), so a block boundary can fall anywhere in
        // the range; inStart + inCount must not pass the end of the array.
        for ( int i = 0; i < inCount; ++i ) {
            update( inBuffer[ i + inStart ] );
        }
        
    } // update;
    
    public synchronized void update( byte [] inBuffer )

    {

        update( inBuffer, 0, inBuffer.length );
        
    } // update;
    
    public final int rotateLeft( final int inWord, final int inBits )

    {

        // Java masks shift counts to five bits, so inBits 0 gives w | w and returns the word
        // unchanged.
        return inWord << inBits | inWord >>> 32 - inBits;
    
    } // rotateLeft;
    
    public final int mixWord( final int inWordIndex )

    {

        // Reverses the byte order of the word in place: bytes packed as 0x04030201 (first byte
        // 0x01 in the low position) become 0x01020304, the big-endian word the rounds expect.
        mW[inWordIndex] =
            ( rotateLeft( mW[inWordIndex], 24 ) & ~0xFF00FF )
            | ( rotateLeft( mW[inWordIndex], 8 ) & 0xFF00FF );
        
        return mW[inWordIndex];
        
    } // mixWord;

    public final int expandWord( final int inWordIndex )

    {

        // Computes W[t] = rotl(W[t-3] ^ W[t-8] ^ W[t-14] ^ W[t-16], 1) in a ring of 16: for t = 16
        // it reads slots 13, 8, 2 and 0 and overwrites slot 0, whose old value is no longer
        // needed.
        mW[ ( inWordIndex ) & 0xF ] =
            rotateLeft( mW[ ( inWordIndex + 13 ) & 0xF ]
            ^ mW[ ( inWordIndex + 8 ) & 0xF ] ^ mW[ ( inWordIndex + 2 ) & 0xF ]
            ^ mW[ ( inWordIndex ) & 0xF ], 1 );
    
        return mW[ ( inWordIndex ) & 0xF ];
    
    } // expandWord;

    public final void roundCh( final int [] inWorkBuffer, 
                          final int inA, 
                          final int inB, 
                          final int inC, 
                          final int inD, 
                          final int inE,
                          final int inWordIndex )

    {

        // ((c ^ d) & b) ^ d takes c's bit where b has a 1 and d's bit where b has a 0, the same as
        // (b & c) | (~b & d).
        inWorkBuffer[ inE ] += ( ( ( inWorkBuffer[ inC ] ^ inWorkBuffer[ inD ] ) & inWorkBuffer[ inB ] )
            ^ inWorkBuffer[ inD ] ) + mixWord( inWordIndex ) + 0x5A827999
            + rotateLeft( inWorkBuffer[ inA ], 5 );
        
        inWorkBuffer[ inB ] = rotateLeft( inWorkBuffer[ inB ], 30 );
    
    } // roundCh;

    public final void roundChExpanded( final int [] inWorkBuffer, 
                                  final int inA, 
                                  final int inB, 
                                  final int inC, 
                                  final int inD, 
                                  final int inE,
                                  final int inWordIndex )

    {

        // Same as roundCh except that the word comes from expandWord, for rounds 16 to 19 where no
        // raw input word is left.
        inWorkBuffer[ inE ] += ( ( ( inWorkBuffer[ inC ] ^ inWorkBuffer[ inD ] ) & inWorkBuffer[ inB ] )
            ^ inWorkBuffer[ inD ] ) + expandWord( inWordIndex ) + 0x5A827999
            + rotateLeft( inWorkBuffer[ inA ], 5 );
        
        inWorkBuffer[ inB ] = rotateLeft( inWorkBuffer[ inB ], 30 );
    
    } // roundChExpanded;

    public final void roundParity( final int [] inWorkBuffer, 
                              final int inA, 
                              final int inB, 
                              final int inC, 
                              final int inD, 
                              final int inE,
                              final int inWordIndex )

    {

        // Rounds 20 to 39 combine b, c and d with plain XOR.
        inWorkBuffer[ inE ] += ( inWorkBuffer[ inB ] ^ inWorkBuffer[ inC ] ^ inWorkBuffer[ inD ] )
            + expandWord( inWordIndex ) + 0x6ED9EBA1 + rotateLeft( inWorkBuffer[ inA ], 5 );
        
        inWorkBuffer[ inB ] = rotateLeft( inWorkBuffer[ inB ], 30 );
        
    } // roundParity;

    public final void roundMajority( final int [] inWorkBuffer, 
                                final int inA, 
                                final int inB, 
                                final int inC, 
                                final int inD, 
                                final int inE,
                                final int inWordIndex )

    {
    
        // (b | c) & d | (b & c) is 1 wherever at least two of b, c and d are; the constant is
        // subtracted, which under 32-bit wraparound equals adding its two's complement.
        inWorkBuffer[ inE ] += ( ( ( inWorkBuffer[ inB ] | inWorkBuffer[ inC ] ) & inWorkBuffer[ inD ] )
            | ( inWorkBuffer[ inB ] & inWorkBuffer[ inC ] ) ) + expandWord( inWordIndex ) - 0x70E44324
            + rotateLeft( inWorkBuffer[ inA ], 5 );
            
        inWorkBuffer[ inB ] = rotateLeft( inWorkBuffer[ inB ], 30 );
        
    } // roundMajority;

    public final void roundParityFinal( final int [] inWorkBuffer, 
                                   final int inA, 
                                   final int inB, 
                                   final int inC, 
                                   final int inD, 
                                   final int inE,
                                   final int inWordIndex )

    {

        // Rounds 60 to 79 repeat the XOR function with their own constant, again written as a
        // subtraction.
        inWorkBuffer[ inE ] += ( inWorkBuffer[ inB ] ^ inWorkBuffer[ inC ] ^ inWorkBuffer[ inD ] )
            + expandWord( inWordIndex ) - 0x359D3E2A + rotateLeft( inWorkBuffer[ inA ], 5 );
        
        inWorkBuffer[ inB ] = rotateLeft( inWorkBuffer[ inB ], 30 );
    
    } // roundParityFinal;
    
    public void processBlock()

    {

        // The block works on a copy so the state can be added back at the end.
        mWorkBuffer[ 0 ] = mState[ 0 ];
        mWorkBuffer[ 1 ] = mState[ 1 ];
        mWorkBuffer[ 2 ] = mState[ 2 ];
        mWorkBuffer[ 3 ] = mState[ 3 ];
        mWorkBuffer[ 4 ] = mState[ 4 ];

        // Roundch causes the workbuffer and mw array to be updated
        
        // mixWord updates mw[i] with bit mangled data
        
        roundCh( mWorkBuffer, 0, 1, 2, 3, 4, 0 );
        // Each call rotates the roles: the slot that was E receives the new value and serves as A
        // in the next round, and B is rotated by 30. After five rounds the indices return to 0..4,
        // and after all 80 they line up with mState again.
        roundCh( mWorkBuffer, 4, 0, 1, 2, 3, 1 );
        roundCh( mWorkBuffer, 3, 4, 0, 1, 2, 2 );
        roundCh( mWorkBuffer, 2, 3, 4, 0, 1, 3 );
        roundCh( mWorkBuffer, 1, 2, 3, 4, 0, 4 );
        roundCh( mWorkBuffer, 0, 1, 2, 3, 4, 5 );
        roundCh( mWorkBuffer, 4, 0, 1, 2, 3, 6 );
        roundCh( mWorkBuffer, 3, 4, 0, 1, 2, 7 );
        roundCh( mWorkBuffer, 2, 3, 4, 0, 1, 8 );
        roundCh( mWorkBuffer, 1, 2, 3, 4, 0, 9 );
        roundCh( mWorkBuffer, 0, 1, 2, 3, 4, 10 );
        roundCh( mWorkBuffer, 4, 0, 1, 2, 3, 11 );
        roundCh( mWorkBuffer, 3, 4, 0, 1, 2, 12 );
        roundCh( mWorkBuffer, 2, 3, 4, 0, 1, 13 );
        roundCh( mWorkBuffer, 1, 2, 3, 4, 0, 14 );
        roundCh( mWorkBuffer, 0, 1, 2, 3, 4, 15 );
        // Words 0 to 15 are byte-swapped in order before expandWord starts overwriting slots at t
        // = 16, so each raw word is swapped exactly once and before it feeds the expansion.
        roundChExpanded( mWorkBuffer, 4, 0, 1, 2, 3, 16 );
        roundChExpanded( mWorkBuffer, 3, 4, 0, 1, 2, 17 );
        roundChExpanded( mWorkBuffer, 2, 3, 4, 0, 1, 18 );
        roundChExpanded( mWorkBuffer, 1, 2, 3, 4, 0, 19 );

        // From here on words are only expanded, mixWord is not used again.

        roundParity( mWorkBuffer, 0, 1, 2, 3, 4, 20 );
        roundParity( mWorkBuffer, 4, 0, 1, 2, 3, 21 );
        roundParity( mWorkBuffer, 3, 4, 0, 1, 2, 22 );
        roundParity( mWorkBuffer, 2, 3, 4, 0, 1, 23 );
        roundParity( mWorkBuffer, 1, 2, 3, 4, 0, 24 );
        roundParity( mWorkBuffer, 0, 1, 2, 3, 4, 25 );
        roundParity( mWorkBuffer, 4, 0, 1, 2, 3, 26 );
        roundParity( mWorkBuffer, 3, 4, 0, 1, 2, 27 );
        roundParity( mWorkBuffer, 2, 3, 4, 0, 1, 28 );
        roundParity( mWorkBuffer, 1, 2, 3, 4, 0, 29 );
        roundParity( mWorkBuffer, 0, 1, 2, 3, 4, 30 );
        roundParity( mWorkBuffer, 4, 0, 1, 2, 3, 31 );
        roundParity( mWorkBuffer, 3, 4, 0, 1, 2, 32 );
        roundParity( mWorkBuffer, 2, 3, 4, 0, 1, 33 );
        roundParity( mWorkBuffer, 1, 2, 3, 4, 0, 34 );
        roundParity( mWorkBuffer, 0, 1, 2, 3, 4, 35 );
        roundParity( mWorkBuffer, 4, 0, 1, 2, 3, 36 );
        roundParity( mWorkBuffer, 3, 4, 0, 1, 2, 37 );
        roundParity( mWorkBuffer, 2, 3, 4, 0, 1, 38 );
        roundParity( mWorkBuffer, 1, 2, 3, 4, 0, 39 );

        roundMajority( mWorkBuffer, 0, 1, 2, 3, 4, 40 );
        roundMajority( mWorkBuffer, 4, 0, 1, 2, 3, 41 );
        roundMajority( mWorkBuffer, 3, 4, 0, 1, 2, 42 );
        roundMajority( mWorkBuffer, 2, 3, 4, 0, 1, 43 );
        roundMajority( mWorkBuffer, 1, 2, 3, 4, 0, 44 );
        roundMajority( mWorkBuffer, 0, 1, 2, 3, 4, 45 );
        roundMajority( mWorkBuffer, 4, 0, 1, 2, 3, 46 );
        roundMajority( mWorkBuffer, 3, 4, 0, 1, 2, 47 );
        roundMajority( mWorkBuffer, 2, 3, 4, 0, 1, 48 );
        roundMajority( mWorkBuffer, 1, 2, 3, 4, 0, 49 );
        roundMajority( mWorkBuffer, 0, 1, 2, 3, 4, 50 );
        roundMajority( mWorkBuffer, 4, 0, 1, 2, 3, 51 );
        roundMajority( mWorkBuffer, 3, 4, 0, 1, 2, 52 );
        roundMajority( mWorkBuffer, 2, 3, 4, 0, 1, 53 );
        roundMajority( mWorkBuffer, 1, 2, 3, 4, 0, 54 );
        roundMajority( mWorkBuffer, 0, 1, 2, 3, 4, 55 );
        roundMajority( mWorkBuffer, 4, 0, 1, 2, 3, 56 );
        roundMajority( mWorkBuffer, 3, 4, 0, 1, 2, 57 );
        roundMajority( mWorkBuffer, 2, 3, 4, 0, 1, 58 );
        roundMajority( mWorkBuffer, 1, 2, 3, 4, 0, 59 );

        roundParityFinal( mWorkBuffer, 0, 1, 2, 3, 4, 60 );
        roundParityFinal( mWorkBuffer, 4, 0, 1, 2, 3, 61 );
        roundParityFinal( mWorkBuffer, 3, 4, 0, 1, 2, 62 );
        roundParityFinal( mWorkBuffer, 2, 3, 4, 0, 1, 63 );
        roundParityFinal( mWorkBuffer, 1, 2, 3, 4, 0, 64 );
        roundParityFinal( mWorkBuffer, 0, 1, 2, 3, 4, 65 );
        roundParityFinal( mWorkBuffer, 4, 0, 1, 2, 3, 66 );
        roundParityFinal( mWorkBuffer, 3, 4, 0, 1, 2, 67 );
        roundParityFinal( mWorkBuffer, 2, 3, 4, 0, 1, 68 );
        roundParityFinal( mWorkBuffer, 1, 2, 3, 4, 0, 69 );
        roundParityFinal( mWorkBuffer, 0, 1, 2, 3, 4, 70 );
        roundParityFinal( mWorkBuffer, 4, 0, 1, 2, 3, 71 );
        roundParityFinal( mWorkBuffer, 3, 4, 0, 1, 2, 72 );
        roundParityFinal( mWorkBuffer, 2, 3, 4, 0, 1, 73 );
        roundParityFinal( mWorkBuffer, 1, 2, 3, 4, 0, 74 );
        roundParityFinal( mWorkBuffer, 0, 1, 2, 3, 4, 75 );
        roundParityFinal( mWorkBuffer, 4, 0, 1, 2, 3, 76 );
        roundParityFinal( mWorkBuffer, 3, 4, 0, 1, 2, 77 );
        roundParityFinal( mWorkBuffer, 2, 3, 4, 0, 1, 78 );
        roundParityFinal( mWorkBuffer, 1, 2, 3, 4, 0, 79 );

        // Update the state
        
        mState[ 0 ] += mWorkBuffer[ 0 ];
        // The additions wrap modulo 2^32, as SHA-1 requires.
        mState[ 1 ] += mWorkBuffer[ 1 ];
        mState[ 2 ] += mWorkBuffer[ 2 ];
        mState[ 3 ] += mWorkBuffer[ 3 ];
        mState[ 4 ] += mWorkBuffer[ 4 ];
        
    } // processBlock;

    public void reset()

    {
        
        // Standard SHA-1 initial hash values.
        mState[ 0 ] = 0x67452301;
        mState[ 1 ] = 0xEFCDAB89;
        mState[ 2 ] = 0x98BADCFE;
        mState[ 3 ] = 0x10325476;
        mState[ 4 ] = 0xC3D2E1F0;

        mByteCount = 0;

        mDigest = new byte[ 20 ];
        
        mHasDigest = false;

        // Zeroing mBufferSize drops any partial block; mW keeps stale words, but update clears
        // each byte before writing it.
        mBufferSize = 0;

    } // reset;

    public synchronized void update( final byte inByte )

    {

        // Bytes are packed little-endian into the words of mW;
        // mixWord swaps them when the block is processed.

        int bitStart = ( 8 * ( mBufferSize & 3 ) );

        // mByteCount counts bits, 8 per byte, which is the length finish encodes.
        mByteCount += 8;

        // Clear out the buffer, remove the bits to be overwritten.
        
        mW[ mBufferSize >> 2 ] &= ~( 0xFF << bitStart );
        
        // Merge inbyte's value with mw[bufferindex].

        mW[ mBufferSize >> 2 ] |= ( inByte & 0xFF ) << bitStart;

        ++mBufferSize;

        // The W buffer is full, so process it and start over.

        if ( mBufferSize == 64 ) {
            // A full block is hashed and the fill index restarts at 0.
            processBlock();
            mBufferSize = 0;
        }

    } // update;

    public void finish()

    {
        // The length is captured before padding, because the padding update calls below also add 8
        // per byte to mByteCount.
        byte [] initBytes = new byte [8] ;

        for ( int i = 0 ; i < 8 ; ++i ) {
            // Big-endian: i = 7 takes the low byte, so for a 3-byte message mByteCount is 24,
            // bytes 0 to 6 are 0 and byte 7 is 0x18.
            initBytes[i] = (byte) ((mByteCount >>> (7-i)*8) & 0xFF );
        }

        // Now update the buffer with the suffix

        update( (byte) 0x80 );

        // Zeros until 56 of 64 bytes are used; if the 0x80 byte leaves the block past 56, e.g. a
        // 60-byte message reaching 61, the zeros fill and process that block first and then fill a
        // second one to 56.
        while ( mBufferSize != 56 )

            update( (byte)0 );

        // The eight length bytes bring the count to 64 and trigger the last processBlock.
        update( initBytes );

        // Byte i is byte (i & 3) of word i >> 2, counted from the high end; for i = 5 it is
        // mState[1] >> 16.
        for ( int i = 0; i < 20; ++i )

            mDigest[ i ] =

                ( byte ) ( mState[ i >> 2 ] >> ( 3 - ( i & 3 ) ) * 8 & 0xff );

            // Finally, mark the digest as done so digest() does not finish again.

            mHasDigest = true;

    } // finish;

    public String getAlgorithm()

    {

        return "SHA1";

    } // getAlgorithm;
    
    public byte [] digest()

    {

        // A prior explicit finish is not repeated.
        if ( !mHasDigest )

            finish();

        byte [] result = mDigest;

        // reset allocates a new mDigest, so result keeps the finished bytes while the object
        // starts a new message.
        reset();

        return result;

    } // digest;
    
    public void setByteCount( final int inByteCount )

    {

        // Stored as is into the bit counter that update advances by 8 per byte, so finish encodes
        // this value as the message length.
        mByteCount = inByteCount;

    } // setByteCount;
    
} // Sha1Digest;
