/*
 * Turns an AWT image, or encoded image bytes, into PNG bytes, picking the smallest color type that
 * still fits the pixels. normalizeImage waits for the image size and grabs ARGB pixels. It then
 * measures how many bits the alpha and grey levels need, and chooses grey, grey with a transparent
 * key, palette, grey plus alpha, RGBA or RGB. makePNG writes the signature and then the IHDR,
 * optional PLTE and tRNS, IDAT and IEND chunks through writeChunk, which shares one chunk buffer
 * and one CRC32 and resets both after each chunk. ScanlineWriter packs each row with BitWriter,
 * filters it against the row above, and compresses all rows together in finish.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * This class offers public static methods to convert images into PNG images.
 */
public class PNGImageConverter
{
    /**
     * Takes bits 8 to 15 (green) as the grey level. normalizeImage picks a grey color type only
     * when red, green and blue are equal in every pixel, so green stands for all three.
     */
    private static int greyValue( int rgb )
    {
        return ( rgb >>> 8 ) & 0xff;
    }

    // Creates a flexible byte array output stream with data accessor.
    static class MyByteArrayOutputStream extends ByteArrayOutputStream
    {

        public MyByteArrayOutputStream()
        {
            super();
        }

        /**
         * Returns the internal buffer itself, which can be longer than the data written so far, so
         * readers must bound it by size() as writeChunk does.
         */
        public byte[] getData()
        {
            return buf;
        }
    }

    // Bits are written at the MSB first; then MSB-1, etc.
    static class BitWriter
    {
        private byte[] data;
        private int byteIndex;
        /**
         * bitOffset is the shift of the next field inside data[byteIndex]; 0 means the current
         * byte is full, so the next write moves on to a new byte.
         */
        private int bitOffset;

        public BitWriter()
        {
        }

        /**
         * The whole array is zeroed, including the prefix bytes before byteOffset, because
         * writeBits only ORs bits in. Starting byteIndex one below byteOffset with bitOffset 0
         * makes the first write land at byteOffset.
         */
        public void reset( byte[] data, int byteOffset )
        {
            this.data = data;

            for ( int i = 0; i < this.data.length; ++i )
            {
                this.data[i] = 0;
            }

            byteIndex = byteOffset - 1;
            bitOffset = 0;
        }
        /**
         * Fills each byte from the high bits down and relies on bits being 1, 2, 4 or 8 so that no
         * field straddles two bytes. With bits 2 the shifts go 6, 4, 2, 0, and then -2 wraps to 6
         * in the next byte; writing 3, 0, 1, 2 yields 0b11000110.
         */
        public void writeBits( int value, int bits )
        {
            bitOffset -= bits;

            if ( bitOffset < 0 )
            {
                bitOffset = ( 8 - bits );
                ++byteIndex;
            }

            data[byteIndex] |= value << bitOffset;
        }
    }

    /**
     * Row buffers begin with this many zero bytes, so the left-neighbour index i - bytesPerPixel
     * stays in range for up to 4 bytes per pixel and reads zero for the first pixel, as the PNG
     * filters expect.
     */
    private static final int PREFIX_LENGTH = 4;

    /**
     * Turns one row of ARGB pixels at a time into PNG sample bytes, filters it, and appends the
     * filter byte plus the row to an in-memory buffer. finish must be called once, after the last
     * row, to compress everything into the IDAT data.
     */
    static class ScanlineWriter
    {
        /**
         * previousLine and currentLine are swapped on each row so the last row stays available to
         * the Paeth filter. previousLine starts all zero, which gives the first row an all-zero
         * row above it.
         */
        private byte[] previousLine, currentLine, filteredLine;
        private int colorType;
        private int width, bitDepth;
        private int bytesPerPixel, rowBytes;
        private int filterType;
        private BitWriter bitWriter;
        private ByteArrayOutputStream scanlineBuffer;

        public ScanlineWriter( int colorType, int width, int bitDepth )
        {
            bitWriter = new BitWriter();

            this.bitDepth = bitDepth;
            this.width = width;
            this.colorType = colorType;

            // Palette images use filter 0 (none); every other color type uses filter 4 (Paeth).
            filterType = ( this.colorType == 3 ) ? 0 : 4;

            scanlineBuffer = new ByteArrayOutputStream();

            switch ( colorType )
            {
                case 0:
                case 3:
                    // Sub-byte depths pack several pixels per byte and round up: width 10 at 2
                    // bits gives (20 + 7) / 8 = 3 bytes. bytesPerPixel stays 1 because PNG filters
                    // compare with the byte to the left when a pixel is smaller than a byte.
                    rowBytes = ( width * bitDepth + 7 ) / 8;
                    bytesPerPixel = 1;
                    break;

                case 2:
                    rowBytes = width * 3;
                    bytesPerPixel = 3;
                    break;

                case 4:
                    rowBytes = width * 2;
                    bytesPerPixel = 2;
                    break;

                case 6:
                    rowBytes = width * 4;
                    bytesPerPixel = 4;
                    break;

                // Only PNG color types 0, 2, 3, 4 and 6 have a layout here; any other value
                // throws.
                default:
                    throw new RuntimeException();
            }

            previousLine = new byte[rowBytes + PREFIX_LENGTH];
            currentLine = new byte[rowBytes + PREFIX_LENGTH];
            filteredLine = new byte[rowBytes];
        }

        /**
         * PNG Paeth predictor: from left a, above b and upper-left c, it picks whichever is
         * closest to a + b - c, with ties going to a, then b. The bytes are masked to 0..255 first
         * so their sign does not skew the distances. Example: a=10, b=20, c=15 gives p=15 and
         * distances 5, 5, 0, so c is chosen.
         */
        private byte paethPredictor( byte a, byte b, byte c )
        {
            int ai = a;
            int bi = b;
            int ci = c;
            ai &= 0xff;
            bi &= 0xff;
            ci &= 0xff;
            int p = ai + bi - ci;
            int pa = Math.abs( p - ai );
            int pb = Math.abs( p - bi );
            int pc = Math.abs( p - ci );

            return ( pa <= pb && pa <= pc ) ? a : ( pb <= pc ) ? b : c;
        }

        /**
         * Differences wrap modulo 256 through the byte cast, which a PNG decoder undoes by adding
         * the predictor back.
         */
        private void applyFilter( int type )
        {
            switch ( type )
            {
                case 0:
                    System.arraycopy( currentLine, PREFIX_LENGTH, filteredLine, 0, rowBytes );
                    break;
                case 1:
                    for ( int i = 0; i < rowBytes; ++i )
                    {
                        filteredLine[i] = (byte) ( currentLine[i + PREFIX_LENGTH] - currentLine[i + PREFIX_LENGTH - bytesPerPixel] );
                    }
                    break;
                case 4:
                    for ( int i = 0; i < rowBytes; ++i )
                    {
                        filteredLine[i] = (byte) ( currentLine[i + PREFIX_LENGTH] - paethPredictor( currentLine[i + PREFIX_LENGTH
                                - bytesPerPixel], previousLine[i + PREFIX_LENGTH],
                                previousLine[i + PREFIX_LENGTH - bytesPerPixel] ) );
                    }
                    break;
                default:
                    throw new RuntimeException();
            }
        }

        /**
         * Reads width pixels starting at dataOffset. palette is consulted only for color type 3.
         */
        public void writeScanline( int[] data, int dataOffset, Palette palette ) throws IOException
        {
            byte[] swapArray = previousLine;
            previousLine = currentLine;
            currentLine = swapArray;

            // The recycled buffer still holds the row before last, so it must be cleared before
            // BitWriter ORs the new samples in.
            bitWriter.reset( currentLine, PREFIX_LENGTH );

            switch ( colorType )
            {
                case 0:
                    for ( int i = 0; i < width; ++i )
                    {
                        int rgb = data[dataOffset + i];
                        int grey = greyValue( rgb );

                        // Keeps the top bitDepth bits of the grey level: 0xAA at depth 2 gives
                        // 0xAA >> 6 = 2.
                        bitWriter.writeBits( grey >> ( 8 - bitDepth ), bitDepth );
                    }
                    break;

                case 2:
                    for ( int i = 0; i < width; ++i )
                    {
                        int rgb = data[dataOffset + i];

                        bitWriter.writeBits( ( rgb >> 16 ) & 0xff, 8 );
                        bitWriter.writeBits( ( rgb >> 8 ) & 0xff, 8 );
                        bitWriter.writeBits( ( rgb >> 0 ) & 0xff, 8 );
                    }
                    break;

                case 3:
                    for ( int i = 0; i < width; ++i )
                    {
                        int rgb = data[dataOffset + i];
                        // Pixels are downsampled the same way as when normalizeImage built the
                        // palette, so the lookup finds the matching entry.
                        rgb = PNGImageConverter.downsample( rgb );
                        int colorIndex = palette.get( rgb );

                        bitWriter.writeBits( colorIndex, bitDepth );
                    }
                    break;

                case 4:
                    for ( int i = 0; i < width; ++i )
                    {
                        int rgb = data[dataOffset + i];
                        int grey = greyValue( rgb );
                        int alpha = ( rgb >>> 24 );

                        bitWriter.writeBits( grey, 8 );
                        bitWriter.writeBits( alpha, 8 );
                    }
                    break;

                case 6:
                    for ( int i = 0; i < width; ++i )
                    {
                        int rgb = data[dataOffset + i];

                        bitWriter.writeBits( ( rgb >>> 16 ) & 0xff, 8 );
                        bitWriter.writeBits( ( rgb >>> 8 ) & 0xff, 8 );
                        bitWriter.writeBits( ( rgb >>> 0 ) & 0xff, 8 );
                        bitWriter.writeBits( ( rgb >>> 24 ) & 0xff, 8 );
                    }
                    break;
            }

            applyFilter( filterType );

            // In the PNG data stream each scanline is its filter type byte followed by rowBytes
            // filtered bytes.
            scanlineBuffer.write( filterType );
            scanlineBuffer.write( filteredLine, 0, rowBytes );
        }

        /**
         * Compresses the buffered scanlines twice at best compression, once with the default
         * strategy and once with FILTERED, and writes the shorter zlib stream to out. When the
         * lengths are equal, the FILTERED result is used. All rows stay in memory until this call.
         */
        public void finish( DataOutputStream out ) throws IOException
        {
            scanlineBuffer.close();
            byte[] inputData = scanlineBuffer.toByteArray();

            ByteArrayOutputStream outputStream1 = new ByteArrayOutputStream();

            Deflater compressor1 = new Deflater( Deflater.BEST_COMPRESSION );
            DeflaterOutputStream deflaterStream1 = new DeflaterOutputStream( outputStream1, compressor1 );

            deflaterStream1.write( inputData );
            deflaterStream1.close();

            compressor1.finish();
            compressor1.end();

            byte[] output1 = outputStream1.toByteArray();

            ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();

            Deflater compressor2 = new Deflater( Deflater.BEST_COMPRESSION );
            compressor2.setStrategy( Deflater.FILTERED );
            DeflaterOutputStream deflaterStream2 = new DeflaterOutputStream( outputStream2, compressor2 );

            deflaterStream2.write( inputData );
            deflaterStream2.close();

            compressor2.finish();
            compressor2.end();

            byte[] output2 = outputStream2.toByteArray();

            if ( output1.length < output2.length )
                out.write( output1 );
            else
                out.write( output2 );
        }
    }

    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;

    public PNGImageConverter()
    {
    }

    private static final byte[] PNG_SIGNATURE = new byte[] { (byte) 137, (byte) 80, (byte) 78, (byte) 71,
            (byte) 13, (byte) 10, (byte) 26, (byte) 10,};
    /**
     * Each chunk's buffer starts with its four-byte type tag; writeChunk counts the tag in the CRC
     * but not in the length.
     */
    private static final byte[] IHDR_TYPE = new byte[] { (byte) 73, (byte) 72, (byte) 68, (byte) 82, };
    private static final byte[] IDAT_TYPE = new byte[] { (byte) 73, (byte) 68, (byte) 65, (byte) 84, };
    private static final byte[] IEND_TYPE = new byte[] { (byte) 73, (byte) 69, (byte) 78, (byte) 68,};
    private static final byte[] PLTE_TYPE = new byte[] { (byte) 80, (byte) 76, (byte) 84, (byte) 69, };
    private static final byte[] TRNS_TYPE = new byte[] { (byte) 116, (byte) 82, (byte) 78, (byte) 83, };

    private static final int DOWNSAMPLE_MASK = 0xf0f8fcf8;
    private static final int ALPHA_HIGH_MASK = 0xF0000000;

    /**
     * data holds height rows of width ARGB pixels, one row after another. transparentKey -1 means
     * no key; otherwise it is a grey sample for color type 0 or an RGB value for type 2, and a key
     * with any other color type throws. An IOException ends writing, and the bytes written up to
     * that point are returned.
     */
    public static byte[] makePNG( int[] data, int width, int height, int colorType, int bitDepth,
            Palette palette, int transparentKey )
    {
        byte[] buffer = new byte[width << 2];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( outputStream );

        MyByteArrayOutputStream chunkBuffer = new MyByteArrayOutputStream();
        DataOutputStream chunkOut = new DataOutputStream( chunkBuffer );

        try
        {
            out.write( PNG_SIGNATURE, 0, PNG_SIGNATURE.length );

            // IHDR holds width and height as big-endian 4-byte ints, then bit depth, color type
            // and three zero method bytes.
            chunkOut.write( IHDR_TYPE, 0, IHDR_TYPE.length );
            chunkOut.writeInt( width );
            chunkOut.writeInt( height );
            chunkOut.writeByte( bitDepth );
            chunkOut.writeByte( colorType );
            chunkOut.writeByte( 0); // compression method
            chunkOut.writeByte( 0); // filter method
            chunkOut.writeByte( 0); // interlace method

            CRC32 crc = new CRC32();

            // One CRC32 object serves every chunk; writeChunk resets it after use.
            writeChunk( chunkBuffer, chunkOut, out, crc );

            if ( palette != null )
            {
                chunkOut.write( PLTE_TYPE, 0, PLTE_TYPE.length );

                int length = palette.size;

                for ( int i = 0; i < length; ++i )
                {
                    int rgb = palette.colors[i];

                    chunkOut.writeByte( ( rgb >>> 16 ) & 0xff );
                    chunkOut.writeByte( ( rgb >>> 8 ) & 0xff );
                    chunkOut.writeByte( ( rgb ) & 0xff );
                }

                writeChunk( chunkBuffer, chunkOut, out, crc );

                // Palette sorts transparent colors before opaque ones, so the first
                // transparentCount entries are exactly those that need an alpha in tRNS. PNG
                // treats the entries after them as opaque.
                length = palette.transparentCount;

                if ( length > 0 )
                {
                    chunkOut.write( TRNS_TYPE, 0, TRNS_TYPE.length );

                    for ( int i = 0; i < length; ++i )
                    {
                        int alpha = ( palette.colors[i] >>> 24 );

                        chunkOut.writeByte( alpha );
                    }

                    writeChunk( chunkBuffer, chunkOut, out, crc );
                }
            }

            if ( transparentKey != -1 )
            {
                chunkOut.write( TRNS_TYPE, 0, TRNS_TYPE.length );
                switch ( colorType )
                {
                    case 0:
                        // The grey key is written as a 16-bit sample already scaled to the image's
                        // bit depth by normalizeImage.
                        chunkOut.writeShort( transparentKey );
                        break;
                    case 2:
                        // Each RGB component of the key becomes its own 16-bit value.
                        chunkOut.writeShort( ( transparentKey >>> 16 ) & 0xff );
                        chunkOut.writeShort( ( transparentKey >>> 8 ) & 0xff );
                        chunkOut.writeShort( transparentKey & 0xff );
                        break;
                    default:
                        throw new RuntimeException( "Internal Image Conversion Error 1" );
                }

                writeChunk( chunkBuffer, chunkOut, out, crc );
            }

            chunkOut.write( IDAT_TYPE, 0, IDAT_TYPE.length );

            ScanlineWriter writer = new ScanlineWriter( colorType, width, bitDepth );

            // The finally block runs finish even if a row throws, so compressed data for the rows
            // written so far still ends up in the IDAT chunk.
            try
            {
                int dataIndex = 0;

                for ( int i = 0; i < height; ++i )
                {
                    writer.writeScanline( data, dataIndex, palette );
                    // Rows are contiguous with a stride of width, which matches the scansize
                    // normalizeImage gives PixelGrabber.
                    dataIndex += width;
                }
            }
            finally
            {
                writer.finish( chunkOut );
            }

            writeChunk( chunkBuffer, chunkOut, out, crc );

            chunkOut.write( IEND_TYPE, 0, IEND_TYPE.length );
            writeChunk( chunkBuffer, chunkOut, out, crc );

            chunkOut.flush();
            chunkOut.close();

            out.flush();
            out.close();
        }
        catch ( IOException e )
        {

        }

        return outputStream.toByteArray();
    }

    /**
     * Emits the buffered chunk as its length, then type plus data, then the CRC. The length leaves
     * out the 4-byte type tag, while the CRC covers tag and data, as PNG requires. The flush
     * pushes all pending bytes into chunkBuffer before it is read. The resets leave the buffer and
     * CRC empty, so chunks must be built one at a time.
     */
    private static void writeChunk( MyByteArrayOutputStream chunkBuffer, DataOutputStream chunkOut,
            DataOutputStream out, CRC32 crc ) throws IOException
    {
        chunkOut.flush();

        out.writeInt( chunkBuffer.size() - 4 );
        out.write( chunkBuffer.getData(), 0, chunkBuffer.size() );
        crc.update( chunkBuffer.getData(), 0, chunkBuffer.size() );
        out.writeInt( (int) crc.getValue() );

        crc.reset();

        chunkBuffer.reset();
    }

    /**
     * Returns true only when data has at least 8 bytes and they equal this table byte for byte.
     */
    private static boolean isPNG( byte[] data ) {
        byte[] pngIdentifier = new byte[] {
            (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A
        };

        if(data.length < 8) {
            return false;
        } else {
            for(int i = 0; i < 8; i++) {
                if(data[i] != pngIdentifier[i]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Compares the first six bytes with each header table; arrays shorter than 6 bytes are
     * rejected before any indexing.
     */
    private static boolean isGIF( byte[] data ) {
        byte[][] gifIdentifiers = new byte[][] {
            { (byte) 0x47, (byte) 0x49, (byte) 0x46, (byte) 0x38, (byte) 0x37, (byte) 0x61 }, // 'GIF87a'
            { (byte) 0x47, (byte) 0x49, (byte) 0x46, (byte) 0x38, (byte) 0x39, (byte) 0x61 }  // 'GIF89a'
        };

        if(data.length < 6) {
            return false;
        }

        for(int i = 0; i < gifIdentifiers.length; i++) {
            boolean identifierMatches = true;

            for(int j = 0; j < gifIdentifiers[i].length; j++) {
                if(data[j] != gifIdentifiers[i][j]) {
                    identifierMatches = false;
                    break;
                }
            }

            if(identifierMatches) {
                return true; // This might be a GIF
            }
        }

        return false; // This is not a GIF
    }

    /**
     * Returns the fewest bits whose repeated pattern reproduces the byte exactly, with 0xff as a
     * special 0. Examples: 0x00 gives 1, 0x55 gives 2 (01 repeated), 0x11 gives 4, and 0x12 gives
     * 8. For alpha, 0 therefore means opaque, and 1 means fully transparent.
     */
    private static int getSignificantBits( int componentValue )
    {
        int bits;

        if ( componentValue == 0xff )
        {
            bits = 0;
        }
        else if ( ( componentValue & 0xf ) != ( componentValue >>> 4 ) )
        {
            bits = 8;
        }
        else if ( ( componentValue & 3 ) != ( ( componentValue >>> 2 ) & 3 ) )
        {
            bits = 4;
        }
        else if ( ( componentValue & 1 ) != ( ( componentValue >>> 1 ) & 1 ) )
        {
            bits = 2;
        }
        else
        {
            bits = 1;
        }

        return bits;
    }

    /**
     * When Color.alpha reports zero, it returns 0xffffff, so all fully transparent pixels collapse
     * to one color. Otherwise alpha keeps its top 4 bits, red and blue their top 5, and green its
     * top 6, each refilled in its low bits from its high bits. Example: 0xFF123456 becomes
     * 0xFF103452.
     */
    public static int downsample( int rgb )
    {
        if ( Color.alpha( rgb ) == 0 )
        {
            return 0xffffff;
        }
        else
        {
            return rgb & 0xf0000000 | rgb >>> 4 & 0x0f000000 | ( rgb & 0xf80000 | ( rgb & 0xe00000 ) >> 5 )
                    | ( rgb & 0xfc00 | ( rgb & 0xc000 ) >> 6 ) | ( rgb & 0xf8 | ( rgb & 0xe0 ) >> 5 );
        }
    }

    /**
     * Toolkit may decode the bytes into the Image asynchronously; the Image overload waits for its
     * size.
     */
    public static byte[] normalizeImage( byte[] data, boolean strict )
    {
        Image image = Toolkit.getDefaultToolkit().createImage( data );

        return normalizeImage( image );
    }

    /**
     * Keeps the top bits bits of an 8-bit value and repeats them to refill 8 bits. Example
     * chop(0xC8, 5): 0xC8 >>> 3 = 0b11001, doubled to 0b1100111001, then shifted right by 2 gives
     * 0xCE.
     */
    public static int chop( int value, int bits )
    {
        value >>>= ( 8 - bits );

        int offset;
        for ( offset = bits; offset < 8; offset *= 2 )
        {
            value |= ( value << offset );
        }

        value >>>= ( offset - 8 );

        return value;
    }

    /**
     * Rewrites each pixel in place as opaque, with red and blue cut to 5 bits and green to 6
     * through chop.
     */
    public static void chopBits( int[] data )
    {
        for ( int i = 0; i < data.length; ++i )
        {
            int value = data[i];

            value = ( 0xff << 24 ) | ( chop( ( ( value >>> 16 ) & 0xff ), 5 ) << 16 )
                    | ( chop( ( ( value >>> 8 ) & 0xff ), 6 ) << 8 ) | ( chop( ( value & 0xff ), 5 ) << 0 );

            data[i] = value;
        }
    }

    public static byte[] normalizeImage( Image inputImage )
    {
        int width;
        int height;

        int retries = 0;

        // getWidth and getHeight return -1 until the size is known. The loop polls every 50 ms for
        // up to 101 tries, about five seconds, and then gives up with IllegalArgumentException.
        do
        {
            width = inputImage.getWidth( null );
            height = inputImage.getHeight( null );

            if ( width != -1 && height != -1 )
            {
                break;
            }

            try
            {
                Thread.sleep( 50 );
            }
            catch ( InterruptedException exception )
            {
                // ignore
            }
        } while ( ++retries <= 100 );

        if ( width == -1 || height == -1 )
        {
            throw new IllegalArgumentException();
        }

        int length = width * height;
        int[] data = new int[length];

        // Scansize width places pixel (x, y) at y * width + x as ARGB in the default color model.
        PixelGrabber pixelGrabber = new PixelGrabber( inputImage, 0, 0, width, height, data, 0, width );

        try
        {
            pixelGrabber.grabPixels();
        }
        catch ( InterruptedException e )
        {
            throw new IllegalArgumentException();
        }

        if ( ( pixelGrabber.getStatus() & ImageObserver.ABORT ) != 0 )
        {
            throw new IllegalArgumentException();
        }

        // alphaMode becomes the most significant bits any alpha needs: 0 when all pixels are
        // opaque, 1 when every alpha is 0 or 255 and at least one is 0.
        int alphaMode = 0;

        for ( int i = 0; i < length; ++i )
        {
            int rgb = data[i];

            rgb = ( rgb >>> 24 );

            int alphaBits = getSignificantBits( rgb );

            if ( alphaBits > alphaMode )
            {
                alphaMode = alphaBits;
            }
        }

        boolean isGrey = true;
        // Starts at 1 because white yields 0 bits but a grey PNG needs at least one bit. The loop
        // stops at the first pixel that is not grey.
        int greyMode = 1;

        for ( int i = 0; i < length; ++i )
        {
            int rgb = data[i];
            int red = ( rgb >>> 16 ) & 0xff;
            int green = ( rgb >>> 8 ) & 0xff;
            int blue = ( rgb >>> 0 ) & 0xff;

            isGrey = ( red == green && green == blue );

            if ( !isGrey )
            {
                break;
            }

            int grey = greyValue( rgb );
            int greyBits = getSignificantBits( grey );

            if ( greyBits > greyMode )
            {
                greyMode = greyBits;
            }
        }

        if ( isGrey )
        {
            if ( alphaMode == 0 )
            {
                // Opaque grey at greyMode depth; greyMode can only be 1, 2, 4 or 8, all legal grey
                // depths.
                return makePNG( data, width, height, 0, greyMode, null, -1 );
            }

            // With binary alpha, the key works only if every transparent pixel has the same grey
            // level at greyMode depth.
            if ( alphaMode == 1 )
            {
                int transparentGrey = -1;

                for ( int i = 0; i < length; ++i )
                {
                    int rgb = data[i];

                    if ( ( rgb >>> 24 ) == 0 )
                    {
                        int grey = greyValue( data[i] ) >>> ( 8 - greyMode );

                        if ( transparentGrey == -1 )
                        {
                            transparentGrey = grey;
                        }
                        else if ( grey != transparentGrey )
                        {
                            transparentGrey = -1;
                            break;
                        }
                    }
                }

                // The key is also rejected if an opaque pixel has that level, since a decoder
                // would make that pixel transparent too.
                if ( transparentGrey != -1 )
                {
                    for ( int i = 0; i < length; ++i )
                    {
                        int rgb = data[i];

                        int grey = greyValue( rgb ) >>> ( 8 - greyMode );

                        if ( grey == transparentGrey && ( rgb >>> 24 ) != 0 )
                        {
                            transparentGrey = -1;
                            break;
                        }
                    }
                }

                if ( transparentGrey != -1 )
                {
                    return makePNG( data, width, height, 0, greyMode, null, transparentGrey );
                }
            }
        }

        // Collects downsampled colors; the palette is dropped at the first color that would be the
        // 257th distinct one.
        Palette palette = new Palette();

        for ( int i = 0; i < length; ++i )
        {
            if ( !palette.add( PNGImageConverter.downsample( data[i] ) ) )
            {
                palette = null;
                break;
            }
        }

        if ( palette != null )
        {
            // Depth follows the palette size: 2 colors need 1 bit, 3 or 4 need 2, 5 to 16 need 4,
            // and more need 8.
            int bitDepth = 8;

            if ( palette.size <= 2 )
            {
                bitDepth = 1;
            }
            else if ( palette.size <= 4 )
            {
                bitDepth = 2;
            }
            else if ( palette.size <= 16 )
            {
                bitDepth = 4;
            }

            return makePNG( data, width, height, 3, bitDepth, palette, -1 );
        }

        // Grey images whose alpha could not be expressed by a key, and that had too many colors
        // for a palette, are stored as 8-bit grey plus alpha.
        if ( isGrey )
        {
            return makePNG( data, width, height, 4, 8, null, -1 );
        }

        // not grayscale, and has too many colors

        if ( alphaMode > 0 )
        {
            if ( alphaMode == 1 )
            {
                int transparentColor = -1;

                for ( int i = 0; i < length; ++i )
                {
                    int rgb = data[i];
                    int alpha = rgb >>> 24;

                    if ( alpha > 0 && transparentColor != -1 && ( rgb & 0x00FFFFFF ) != transparentColor )
                    {
                        transparentColor = -1;
                        break;
                    }
                }

                if ( transparentColor != -1 )
                {
                    for ( int i = 0; i < length; ++i )
                    {
                        int rgb = data[i] & 0xFFFFFF;

                        if ( rgb == transparentColor && ( data[i] >>> 24 ) != 0 )
                        {
                            transparentColor = -1;
                            break;
                        }
                    }
                }

                if ( transparentColor != -1 )
                {
                    return makePNG( data, width, height, 2, 8, null, transparentColor );
                }
            }

            // 8-bit RGBA keeps every alpha level.
            return makePNG( data, width, height, 6, 8, null, -1 );
        }

        // Opaque colors with more than 256 distinct downsampled values are stored as 8-bit RGB.
        return makePNG( data, width, height, 2, 8, null, -1 );
    }
}
