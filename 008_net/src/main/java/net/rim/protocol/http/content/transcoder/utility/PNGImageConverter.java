/*
 * Encodes an array of ARGB pixels as a PNG byte array, and picks the most compact PNG color type
 * for a decoded AWT image. normalizeImage waits for the image size and grabs its pixels. It then
 * measures how much alpha and grey precision the pixels need. From that it tries greyscale, a
 * palette of downsampled colors, grey with alpha and truecolor, with RGBA as the last resort, and
 * hands the chosen type and depth to makePNG. makePNG writes the signature, IHDR, optional PLTE
 * and tRNS, one IDAT and IEND. Each chunk is staged in one shared buffer that writeChunk frames
 * with a length and CRC. A local Util class packs, filters and deflates the scanlines.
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

public class PNGImageConverter
{
    private static final int GREYSCALE_MODE = 1;
    /**
     * TRUECOLOR_MODE and INDEXED_MODE go straight into the IHDR color type byte, so their values
     * must stay the PNG codes 2 and 3; the greyscale paths pass the literal 0 instead.
     */
    private static final int TRUECOLOR_MODE = 2;
    private static final int INDEXED_MODE   = 3;

    private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a };
    private static final byte[] IHDR_CHUNK_TYPE = { 0x49, 0x48, 0x44, 0x52 }; // "IHDR"
    private static final byte[] IDAT_CHUNK_TYPE = { 0x49, 0x44, 0x41, 0x54 }; // "IDAT"
    private static final byte[] IEND_CHUNK_TYPE = { 0x49, 0x45, 0x4e, 0x44 }; // "IEND"
    private static final byte[] PLTE_CHUNK_TYPE = { 0x50, 0x4c, 0x54, 0x45 }; // "PLTE"
    private static final byte[] TRNS_CHUNK_TYPE = { 0x74, 0x52, 0x4e, 0x53 }; // "tRNS"

    private static final int HIGH_NIBBLE_MASK = 0xf0f8fcf8;
    private static final int ALPHA_MASK = 0xf0000000;

    /**
     * Returns the middle (green) byte, e.g. 0xff808080 gives 0x80. Greyscale color types are only
     * chosen when every pixel has r == g == b, so this one byte stands for all three channels.
     */
    private static int greyValue(int rgb)
        { return ((rgb >>> 8) & 0xff); }

    /**
     * Expects input in row-major order holding at least w*h ARGB pixels. pngColorType and
     * pngBitDepth are written into IHDR unchanged and must be a legal PNG pair. A non-null palette
     * adds PLTE and possibly tRNS. A transparent value other than -1 adds a color-key tRNS, which
     * is only allowed for types 0 and 2. If an IOException occurs, the bytes written so far are
     * returned.
     */
    public static byte[] makePNG(int[] input, int w, int h, int pngColorType, int pngBitDepth, Palette palette, int transparent)
    {
        int[] rgbInput = input;

        byte[] pixelRow = new byte[4 * w];

        // baos collects the finished file; every chunk reaches it only through writeChunk.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream  bitDis = new DataOutputStream(baos);

        // cbaos holds one chunk at a time, its 4-byte type followed by its data. Its subclass
        // exposes the internal buffer so writeChunk can write and CRC it without a copy.
        MyByteArrayOutputStream cbaos = new MyByteArrayOutputStream();
        DataOutputStream chunkDos = new DataOutputStream(cbaos);


        try {
            bitDis.write(PNG_SIGNATURE, 0, PNG_SIGNATURE.length);

            // IHDR data is 13 bytes: width, height, depth, color type and three method bytes.
            chunkDos.write(IHDR_CHUNK_TYPE, 0, IHDR_CHUNK_TYPE.length);

            chunkDos.writeInt(w);
            chunkDos.writeInt(h);
            chunkDos.writeByte(pngBitDepth);
            chunkDos.writeByte(pngColorType);
            chunkDos.writeByte(0); // compression method: deflate
            chunkDos.writeByte(0); // filter method: adaptive
            chunkDos.writeByte(0); // no interlace

            // One CRC32 serves every chunk; writeChunk resets it after each use.
            CRC32 crc = new CRC32();

            writeChunk(cbaos, chunkDos, bitDis, crc);

            // PLTE gets 3 bytes per entry with alpha dropped, in palette index order, so the
            // indices that writeScanline emits line up with these entries.
            if (palette != null) {
                chunkDos.write(PLTE_CHUNK_TYPE, 0, PLTE_CHUNK_TYPE.length);

                int colorCount = palette.colorCount;
                for (int i = 0; i < colorCount; ++i) {
                    int color = palette.colors[i];
                    chunkDos.writeByte((color >>> 16) & 0xff);
                    chunkDos.writeByte((color >>> 8) & 0xff);
                    chunkDos.writeByte(color & 0xff);
                }

                writeChunk(cbaos, chunkDos, bitDis, crc);

                // tRNS takes the alpha byte of the first transparentCount palette entries; PNG
                // treats entries beyond the tRNS length as fully opaque.
                int transparentCount = palette.transparentCount;
                if (transparentCount > 0) {
                    chunkDos.write(TRNS_CHUNK_TYPE, 0, TRNS_CHUNK_TYPE.length);

                    for (int i = 0; i < transparentCount; ++i)
                        chunkDos.writeByte((palette.colors[i] >>>24));

                    writeChunk(cbaos, chunkDos, bitDis, crc);
                }
            }

            // Each sample is written as a 16-bit value. For grey it is the sample already reduced
            // to the bit depth; for truecolor it is 0xRRGGBB split up, e.g. 0x336699 becomes
            // 0x0033, 0x0066, 0x0099.
            if (transparent != -1) {
                chunkDos.write(TRNS_CHUNK_TYPE, 0, TRNS_CHUNK_TYPE.length);

                switch (pngColorType) {
                    case 0: // GREYSCALE
                        chunkDos.writeShort(transparent);
                        break;
                    case 2: // TRUECOLOR
                        chunkDos.writeShort((transparent >>> 16) & 0xff);
                        chunkDos.writeShort((transparent >>> 8) & 0xff);
                        chunkDos.writeShort(transparent & 0xff);
                        break;
                    default:
                        throw new RuntimeException("Internal Image Conversion Error 1");
                }

                writeChunk(cbaos, chunkDos, bitDis, crc);
            }

            // Only the IDAT type is written here; Util.finish appends the compressed data into the
            // same chunk buffer before writeChunk frames it.
            chunkDos.write(IDAT_CHUNK_TYPE, 0, IDAT_CHUNK_TYPE.length);

            // Keeps the per-row state. Both row buffers carry PREFIX_BYTES leading zero bytes (4,
            // the largest bytesPerPixel), so the filters can read the left neighbour of the first
            // pixel without bounds checks and see zero, as PNG requires.
            class Util
            {
                private static final int PREFIX_BYTES = 4;

                private int colorType;
                private int width;
                private int bitDepth;
                private int bytesPerPixel;
                private int rowBytes;
                private byte[] previousRow;
                private byte[] currentRow;
                private byte[] filteredRow;
                private int filterType;
                /**
                 * Packs values most-significant-bit first. Each value must fit in its bit count,
                 * because writeBits ORs it into place unmasked.
                 */
                private BitWriter bitWriter = new BitWriter() {
                    private byte[] buffer;
                    private int byteIndex;
                    private int bitShift;
                    @Override
                    public void reset(byte[] buffer, int startIndex) {
                        this.buffer = buffer;
                        int x;
                        // Zeroing is required because writeBits ORs into bytes; it also keeps the
                        // prefix bytes zero for the filters.
                        for (x = 0; x < buffer.length; ++x)
                            buffer[x] = 0;
                        // Starting one byte before startIndex with bitShift 0 makes the first
                        // write move onto startIndex.
                        byteIndex = startIndex - 1;
                        bitShift = 0;
                    }
                    @Override
                    public void writeBits(int value, int bits) {
                        // Trace at depth 2: the first write gives bitShift -2, which becomes 6 at
                        // byte 4. The next writes use shifts 4, 2 and 0, and the fifth starts byte
                        // 5. At depth 8 every write starts a new byte.
                        bitShift -= bits;
                        if (bitShift < 0) {
                            bitShift = 8 - bits;
                            ++byteIndex;
                        }
                        buffer[byteIndex] |= value << bitShift;
                    }
                };
                private ByteArrayOutputStream rowStream;

                {
                    colorType = pngColorType;
                    bitDepth = pngBitDepth;
                    width = w; // image width
                    // Indexed rows are left unfiltered (type 0); every other type uses Paeth (type
                    // 4) on every row.
                    filterType = (colorType == INDEXED_MODE) ? 0 : 4;
                    rowStream = new ByteArrayOutputStream();
                    switch (pngColorType) {
                        case 0: // GREYSCALE
                        case INDEXED_MODE:
                            // Sub-byte depths round up to whole bytes, e.g. w=5 at depth 2 gives
                            // (10+7)/8 = 2. PNG filters treat such pixels as 1 byte wide.
                            rowBytes = (w * pngBitDepth + 7) / 8;
                            bytesPerPixel = 1;
                            break;
                        case 2: // TRUECOLOR
                            rowBytes = w * 3;
                            bytesPerPixel = 3;
                            break;
                        case 4:
                            rowBytes = w * 2;
                            bytesPerPixel = 2;
                            break;
                        case 6: // RGBA
                            rowBytes = w * 4;
                            bytesPerPixel = 4;
                            break;
                        default:
                            throw new RuntimeException();
                    }

                    previousRow = new byte[rowBytes + PREFIX_BYTES];
                    currentRow = new byte[rowBytes + PREFIX_BYTES];
                    filteredRow = new byte[rowBytes];
                }

                /**
                 * The PNG Paeth predictor on unsigned bytes, with ties going to a, then b.
                 * Example: a=10, b=20, c=15 gives p=15 and distances 5, 5 and 0, so c is returned.
                 */
                private byte paethPredictor(byte ba, byte bb, byte bc)
                {
                    int a = ba & 0xff;
                    int b = bb & 0xff;
                    int c = bc & 0xff;
                    int p = a + b - c;
                    int pa = Math.abs(p - a);
                    int pb = Math.abs(p - b);
                    int pc = Math.abs(p - c);
                    if (pa <= pb && pa <= pc)
                        return ba;
                    else if (pb <= pc)
                        return bb;
                    else
                        return bc;
                }

                /**
                 * For the first scanline, previousRow is a freshly allocated array of zeros, which
                 * matches PNG's rule that the row above the image is zero.
                 */
                private void applyFilter(int filterType)
                {
                    int x;
                    switch (filterType) {
                        case 0: // NONE
                            System.arraycopy(currentRow, PREFIX_BYTES, filteredRow, 0, rowBytes);
                            break;
                        case 1: // SUB
                            for (x = 0; x < rowBytes; ++x)
                                filteredRow[x] = (byte)(currentRow[x + PREFIX_BYTES] - currentRow[x + PREFIX_BYTES - bytesPerPixel]);
                            break;
                        case 4: // PAETH
                            for (x = 0; x < rowBytes; ++x)
                                filteredRow[x] = (byte)(currentRow[x + PREFIX_BYTES] - paethPredictor(currentRow[x + PREFIX_BYTES - bytesPerPixel], previousRow[x + PREFIX_BYTES], previousRow[x + PREFIX_BYTES - bytesPerPixel]));
                            break;
                        default:
                            throw new RuntimeException();
                    }
                }

                public void writeScanline(int[] rgbRow, int start, Palette palette) throws IOException
                {
                    // The swap makes the row just written the new previousRow without copying. The
                    // old previous buffer is then cleared by reset and reused.
                    byte[] tmpRow = previousRow;
                    previousRow = currentRow;
                    currentRow = tmpRow;

                    bitWriter.reset(currentRow, PREFIX_BYTES);

                    switch (colorType) {
                        case 0: // GREYSCALE
                            int x;
                            for (x = 0; x < width; ++x) {
                                int grey = greyValue(rgbRow[start + x]);
                                // Shifts the grey byte down to bitDepth. Example: 0xAA at depth 2
                                // gives 2 (binary 10), and a decoder that scales by bit
                                // replication restores 0xAA. getSignificantBits picked the depth
                                // so that this round trip holds.
                                bitWriter.writeBits(grey >> (8 - bitDepth), bitDepth);
                            }
                            break;
                        case TRUECOLOR_MODE:
                            for (x = 0; x < width; ++x) {
                                int color = rgbRow[start + x];
                                bitWriter.writeBits((color >> 16) & 0xff, 8);
                                bitWriter.writeBits((color >> 8) & 0xff, 8);
                                bitWriter.writeBits(color & 0xff, 8);
                            }
                            break;
                        case INDEXED_MODE:
                            for (x = 0; x < width; ++x) {
                                // The pixel is downsampled exactly as it was when the palette was
                                // built, so the same key is looked up.
                                int downsample = downsample(rgbRow[start + x]);
                                int index = palette.get(downsample);
                                bitWriter.writeBits(index, bitDepth);
                            }
                            break;
                        case 4: // GREYSCALE with ALPHA CHANNEL
                            for (x = 0; x < width; ++x) {
                                int grey = greyValue(rgbRow[start + x]);
                                int alpha = rgbRow[start + x] >>> 24;
                                bitWriter.writeBits(grey, 8);
                                bitWriter.writeBits(alpha, 8);
                            }
                            break;
                        case 6: // TRUECOLOR with ALPHA CHANNEL
                            for (x = 0; x < width; ++x) {
                                int color = rgbRow[start + x];
                                bitWriter.writeBits((color >>> 16) & 0xff, 8);
                                bitWriter.writeBits((color >>> 8) & 0xff, 8);
                                bitWriter.writeBits(color & 0xff, 8);
                                bitWriter.writeBits((color >>> 24) & 0xff, 8);
                            }
                            break;
                    }

                    // The filter type byte precedes each filtered row, as PNG scanlines require.
                    applyFilter(filterType);

                    rowStream.write(filterType);
                    rowStream.write(filteredRow, 0, rowBytes);
                }

                /**
                 * Compresses all rows twice at best compression, once with the default strategy
                 * and once with FILTERED, and keeps the smaller result. The whole image is held in
                 * memory and goes out as a single IDAT.
                 */
                public void finish(DataOutputStream dos) throws IOException
                {
                    rowStream.close();
                    byte[] data = rowStream.toByteArray();

                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                    Deflater deflater1 = new Deflater(Deflater.BEST_COMPRESSION);
                    DeflaterOutputStream dos1 = new DeflaterOutputStream(baos1, deflater1);
                    dos1.write(data);
                    dos1.close();
                    deflater1.finish();
                    // end() frees the deflater's native memory; DeflaterOutputStream.close does
                    // not do this for a deflater that was passed in.
                    deflater1.end();
                    byte[] data1 = baos1.toByteArray();

                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    Deflater deflater2 = new Deflater(Deflater.BEST_COMPRESSION);
                    deflater2.setStrategy(Deflater.FILTERED);
                    DeflaterOutputStream dos2 = new DeflaterOutputStream(baos2, deflater2);
                    dos2.write(data);
                    dos2.close();
                    deflater2.finish();
                    deflater2.end();
                    byte[] data2 = baos2.toByteArray();

                    byte[] idatData = (data1.length < data2.length) ? data1 : data2;

                    dos.write(idatData);
                }
            };

            Util util = new Util();
            // finish runs even when a scanline throws, and the exception still propagates
            // afterwards.
            try {
            int start = 0;
            for (int yi = 0; yi < h; ++yi) {
                util.writeScanline(rgbInput, start, palette);
                start += w;
            }
            } finally {
            util.finish(chunkDos);
            }

            // Frames the IDAT chunk, which holds the type plus the compressed data from finish.
            writeChunk(cbaos, chunkDos, bitDis, crc);

            // IEND has no data, so writeChunk gives it length 0.
            chunkDos.write(IEND_CHUNK_TYPE, 0, IEND_CHUNK_TYPE.length);

            writeChunk(cbaos, chunkDos, bitDis, crc);

            chunkDos.flush();
            chunkDos.close();
            bitDis.flush();
            bitDis.close();

        } catch (IOException ioe) {
            return baos.toByteArray();
        }

        return baos.toByteArray();
    }

    /**
     * The caller must already have written the chunk type and data to chunkDos. The length
     * excludes the 4 type bytes, but the CRC covers them, as PNG requires. For IHDR the buffer
     * holds 17 bytes, so the length is 13. Both the buffer and the CRC are reset so the next chunk
     * starts empty.
     */
    private static void writeChunk(MyByteArrayOutputStream cbaos, DataOutputStream chunkDos, DataOutputStream bitDis, CRC32 crc) throws IOException
    {
        chunkDos.flush();
        bitDis.writeInt(cbaos.size() - 4);
        bitDis.write(cbaos.getData(), 0, cbaos.size());
        crc.update(cbaos.getData(), 0, cbaos.size());
        bitDis.writeInt((int) crc.getValue());
        crc.reset();
        cbaos.reset();
    }

    private static class MyByteArrayOutputStream extends ByteArrayOutputStream
    {
        /**
         * Returns the live internal array; only the first size() bytes are meaningful.
         */
        public byte[] getData() { return buf; }
    }
    private interface BitWriter
    {
        void reset(byte[] buf, int startIndex);
        void writeBits(int bits, int bitCount);
    }

    private static boolean isPNG(byte[] data)
    {
    	byte[] PNG_SIGNATURE = new byte[] { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a };
        if (data.length < PNG_SIGNATURE.length)
            return false;

        for (int i = 0; i < PNG_SIGNATURE.length; ++i) {
            if (data[i] != PNG_SIGNATURE[i])
                return false;
        }

        return true;
    }

    private static boolean isGIF(byte[] data)
    {
    	byte[][] GIF_SIGNATURES = new byte[][] { { 71, 73, 70, 56, 55, 97 }, { 71, 73, 70, 56, 57, 97 } };
        if (data.length < 6)
            return false;

        for (int s = 0; s < GIF_SIGNATURES.length; ++s) {
            boolean eq = true;
            for (int i = 0; i < GIF_SIGNATURES[s].length; ++i) {
                if (data[i] != GIF_SIGNATURES[s][i]) {
                    eq = false;
                    break;
                }
            }

            if (eq)
                return true;
        }

        return false;
    }

    /**
     * Finds the smallest depth from which bit replication rebuilds the byte. It returns 8 if the
     * two nibbles differ, then 4, 2 or 1 as the halves keep matching. Examples: 0x80 gives 8, 0x55
     * gives 2 and 0x00 gives 1. The value 0xff gives 0, so a fully opaque alpha needs no bits.
     */
    private static int getSignificantBits(int input)
    {
        if (input == 0xff)
            return 0;
        else if ((input & 0x0f) != (input >>> 4))
            return 8;
        else if ((input & 0x03) != ((input >>> 2) & 0x03))
            return 4;
        else if ((input & 0x01) != ((input >>> 1) & 0x01))
            return 2;
        else
            return 1;
    }

    /**
     * Pixels whose Color.alpha value is 0 all map to one constant, so they share a single palette
     * entry. Other pixels keep 4 alpha bits and 5, 6 and 5 bits of red, green and blue, each
     * refilled by replicating its top bits. For example, red 0x13 becomes 0x10 and alpha 0x7f
     * becomes 0x77.
     */
    public static int downsample(int input)
    {
    	if (Color.alpha(input) == 0) {
    		return (0x00ffffff);
    	}
        return  (input & 0xf0000000) |
                ((input >>> 4) & 0x0f000000) |
                (((input & 0xe00000) >> 5) | (input & 0x00f80000)) |
                (((input & 0xc000) >> 6) | (input & 0x0000fc00)) |
                (((input & 0x00e0) >> 5) | (input & 0x000000f8));
    }

    /**
     * Decodes the given image bytes and converts the image to PNG.
     * 
     * @param  data     the original image bytes
     * @param  keepSize not used
     * @return the PNG image bytes
     */
    public static byte[] normalizeImage(byte[] data, boolean keepSize)
    {
        // Toolkit creates the image lazily, which is why the overload called here polls for its
        // dimensions.
        Image image = Toolkit.getDefaultToolkit().createImage(data);

        return normalizeImage(image);
    }
    /**
     * Cuts an 8-bit value to bits bits, then widens it again by replication. Example with bits=5:
     * 0x13 becomes 2, then 0x42 after one replication, and 0x42 >>> 2 = 0x10. With 0xff the result
     * stays 0xff.
     */
    public static int chop(int input, int bits)
    {
        input >>>= (8 - bits);
        for (; bits < 8; bits *= 2)
            input |= (input << bits);
        return (input >>> (bits - 8));
    }
    /**
     * Works in place: alpha becomes 0xff and the channels become 5-6-5 precision via chop.
     */
    public static void chopBits(int[] rgb)
    {
        for (int i = 0; i < rgb.length; ++i) {
            int c = rgb[i];
            rgb[i] = (0xff << 24) | (chop((c >>> 16) & 0xff, 5) << 16) | (chop((c >>> 8) & 0xff, 6) << 8) | (chop(c & 0xff, 5));
        }
    }
    /**
     * Converts the given image to PNG, choosing the most compact color type.
     *
     * @param image     the Image instance
     * @return the PNG image bytes
     */
    public static byte[] normalizeImage(Image image)
    {
        // Poll until the image dimensions are known, sleeping between attempts
    	int count = 0;
    	// There are at most 101 attempts with a 50 ms sleep after each failed one, about five
    	// seconds, before IllegalArgumentException is thrown.
    	do {
            if (image.getWidth(null) != -1 && image.getHeight(null) != -1) {
    
                    int w = image.getWidth(null);
                    int h = image.getHeight(null);
                    int[] rgb = new int[w * h];
                    int i;
    
                    // Fills rgb row-major with scan width w, in the default ARGB layout that the
                    // rest of this method reads.
                    PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, w, h, rgb, 0, w);
    
                    try {
                        pixelGrabber.grabPixels();
                    } catch (InterruptedException ie) {
                        throw new IllegalArgumentException();
                    }
    
                    // An aborted grab means the pixel data is unusable, and this is reported the
                    // same way as an interrupt.
                    if ((pixelGrabber.getStatus() & ImageObserver.ABORT) != 0) {
                        throw new IllegalArgumentException();
                    }
    
                    // An alphaBits of 0 means every pixel is opaque. A value of 1 means alpha is
                    // only ever 0 or 255. Anything higher means partial transparency.
                    int alphaBits = 0;
                    for (i = 0; i < rgb.length; ++i) {
                            int a = rgb[i] >>> 24;
                            int bits = getSignificantBits(a);
                            if (bits > alphaBits)
                                alphaBits = bits;
                    }
                    // Determine if we can use GREYSCALE_MODE mode.
                    boolean grey = true;
                    // Starts at 1 because that is PNG's minimum depth, and a pure-white grey value
                    // yields 0 bits.
                    int greyBits = 1;
                    for (i = 0; i < rgb.length; ++i) {
                        int c = rgb[i];
                        int r = (c >>> 16) & 0xff;
                        int g = (c >> 8) & 0xff;
                        int b = c & 0xff;
                        if (r != g || g != b) {
                            grey = false;
                            break;
                        } else {
                            int bits = getSignificantBits(greyValue(c));
                            if (bits > greyBits)
                                greyBits = bits;
                        }
                    }
    
                    // If we can use GREYSCALE_MODE mode, do so immediately.
                    if (grey) {
                        switch (alphaBits) {
                            case 0: // No transparent pixels - GREYSCALE_MODE mode.
                                return makePNG(rgb, w, h, 0, greyBits, null, -1);
                            case 1: // Fully transparent pixels - GREYSCALE_MODE mode with transparency.
                                // A color key is used only if every fully transparent pixel has
                                // the same reduced grey sample. If not, the break falls through to
                                // the palette attempt.
                                int transparent = -1;
                                for (i = 0; i < rgb.length; ++i) {
                                    if (rgb[i] >>> 24 != 0) {
                                        continue;
                                    }
                                    // Compares samples at greyBits precision, the same values that
                                    // writeScanline will emit.
                                    int g = greyValue(rgb[i]) >>> (8 - greyBits);
                                    if (transparent == -1) {
                                        transparent = g;
                                    } else if (g != transparent) {
                                        transparent = -1;
                                        break;
                                    }
                                }
                                // The key is rejected if any visible pixel shares it, since a
                                // decoder would make that pixel transparent too.
                                if (transparent != -1) {
                                    for (i = 0; i < rgb.length; ++i) {
                                       int color = rgb[i];
                                       if (greyValue(color) >>> (8 - greyBits) == transparent &&
                                           color >>> 24 != 0) {
                                           transparent = -1;
                                           break;
                                       }
                                    }
                                }
                                if (transparent != -1)
                                    return makePNG(rgb, w, h, 0, greyBits, null, transparent);
                                break;
                            default: // The general case.
                                break;
                        }
                    }
    
                    // Build a palette from the downsampled colors.
                    Palette palette = new Palette();
                    // A false return from add abandons indexed mode and moves on to the later
                    // options.
                    boolean usePalette = true;
                    for (i = 0; i < rgb.length; ++i) {
                            if (!palette.add(downsample(rgb[i]))) {
                                usePalette = false;
                                break;
                            }
                    }
    
                    // If we can use INDEXED_MODE mode, do so immediately.
                    if (usePalette) {
                        // Compute the number of bits needed to translate an index from the
                        // palette, into a position in the palette data of the PNG, that is
                        // the number of bits to write.
                        int bits = 8;
                        // The depth is the smallest that can hold every index, e.g. 3 colors give
                        // 2 bits and 17 or more give 8.
                        if (palette.colorCount <= 2)
                            bits = 1;
                        else if (palette.colorCount <= 4)
                            bits = 2;
                        else if (palette.colorCount <= 16)
                            bits = 4;
                        return makePNG(rgb, w, h, INDEXED_MODE, bits, palette, -1);
                    }
    
                    // Reached when the image is grey but cannot use a palette or a plain or keyed
                    // greyscale encoding.
                    if (grey) {
                        // Use GREYSCALE_MODE mode with an alpha channel.
                        return makePNG(rgb, w, h, 4, 8, null, -1);
                    }
    
                    switch (alphaBits) {
                    case 0: // No transparent pixels - TRUECOLOR_MODE mode.
                        return makePNG(rgb, w, h, TRUECOLOR_MODE, 8, null, -1);
                    case 1: // Fully transparent pixels - TRUECOLOR_MODE mode with transparency.
                        int transparent = -1;
                        for (i = 0; i < rgb.length; ++i) {
                            if (rgb[i] >>> 24 > 0) {
                                if (transparent == -1)
                                    continue;
                            } else if ((rgb[i] & 0xffffff) == transparent) {
                                continue;
                            }
                            transparent = -1;
                            break;
                        }
                        if (transparent != -1) {
                            for (i = 0; i < rgb.length; ++i) {
                                int color = rgb[i];
                                if ((color & 0xffffff) == transparent &&
                                    color >>> 24 != 0) {
                                    transparent = -1;
                                    break;
                                }
                            }
                        }
                        if (transparent != -1)
                            return makePNG(rgb, w, h, TRUECOLOR_MODE, 8, null, transparent);
                        break;
                    default: // The general case.
                        break;
                    }
    
                    // Reached when alpha is partial or no usable key was found; the image is
                    // written as 8-bit RGBA.
                    return makePNG(rgb, w, h, 6, 8, null, -1);
            }
            try {
            	Thread.sleep(50);
            } catch (InterruptedException e) {}
    	} while (++count <= 100);
        throw new IllegalArgumentException();
    }
}
