/*
 * Packs bit fields into a byte array from the high bit of each byte downward, starting at a chosen
 * index.
 */
package net.rim.protocol.http.content.transcoder.utility;

class BitWriter {
    private byte[] buffer;
    private int byteIndex;
    private int bitIndex;

    public BitWriter() {
    }

    public void reset( byte[] buf, int startIndex ) {
        this.buffer = buf;
        for( int i = 0; i < buffer.length; i++ ) {
            buffer[i] = 0;
        }
        this.byteIndex = startIndex - 1;
        this.bitIndex = 0;
    }

    public void writeBits( int bits, int numBits ) {
        bitIndex -= numBits;
        if( bitIndex < 0 ) {
            // A new byte is started here, so after reset, writeBits(1, 1) lands at shift 7 and
            // gives 0x80.
            bitIndex = 8 - numBits;
            byteIndex++;
        }

        buffer[byteIndex] |= bits << bitIndex;
    }
}
