/*
 * Converts an ARGB pixel array or an AWT image into PNG bytes, choosing a compact colour type and
 * bit depth that the pixels allow. normalizeImage grabs the pixels and measures their alpha and
 * grey precision. It then tries, in order, plain greyscale, greyscale with one transparent key, a
 * palette, greyscale with alpha, RGB with one key, RGBA and plain RGB. makePNG writes the
 * signature and then the IHDR, optional PLTE and tRNS, IDAT and IEND chunks. Each chunk is built
 * in one shared scratch stream and emitted by writeChunk. ScanlineWriter encodes and compresses
 * the rows, and its finish call must complete before the IDAT chunk is emitted.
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

/**
 * This class is used to convert an image into PNG format.
 */
public class PNGImageConverter {	
    private static final int MODE_BITS_1 = 1;
    private static final int MODE_BITS_2 = 2;
    private static final int MODE_BITS_3 = 3;
	
	/**
	 * Fixed eight-byte signature that begins every PNG file; makePNG writes it before any chunk.
	 */
	private static final byte [] PNG_SIGNATURE = {(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
	/**
	 * Chunk type names are written into the scratch buffer ahead of the chunk data, so writeChunk
	 * includes them in the CRC but subtracts them from the length.
	 */
	private static final byte [] CHUNK_IHDR = {'I', 'H', 'D', 'R'};
	private static final byte [] CHUNK_IDAT = {'I', 'D', 'A', 'T'};
	private static final byte [] CHUNK_IEND = {'I', 'E', 'N', 'D'};
	private static final byte [] CHUNK_PLTE = {'P', 'L', 'T', 'E'};
	private static final byte [] CHUNK_TRNS = {'t', 'R', 'N', 'S'};

	private static final int MAGIC_SEED = 0xF0F8FCF8;
	private static final int ALPHA_NIBBLE_MASK = 0x0f << 28;
		
	/**
	 * @param image image to convert
	 * @param type Colour
	 * @param depth Colour Depth
	 * @param palette palette
	 * @param argb transparent colour
	 * @return the PNG-encoded image data
	 */
    public static byte [] makePNG(int [] image, int width, int height, int type, int depth, Palette palette, int argb){
		
		byte [] zerorow = new byte[width << 2];
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bais);

		// Scratch buffer reused for every chunk: the type name and data collect here, then
		// writeChunk copies them out and resets the buffer.
		MyByteArrayOutputStream tempbuf = new MyByteArrayOutputStream();
		DataOutputStream temps = new DataOutputStream(tempbuf);

		try {
			dos.write(PNG_SIGNATURE, 0, PNG_SIGNATURE.length);
			
			temps.write(CHUNK_IHDR, 0, CHUNK_IHDR.length);
			temps.writeInt(width);
			temps.writeInt(height);
			temps.writeByte(depth);
			temps.writeByte(type);
			// The three zero bytes select deflate compression, adaptive filtering and no
			// interlacing, as the PNG standard defines them.
			temps.writeByte(0);
			temps.writeByte(0);
			temps.writeByte(0);
			
			CRC32 crc32 = new CRC32();
			writeChunk(tempbuf, temps, dos, crc32);
			
			int count, c;
			
			if (palette != null) {

				// write PLTE
				temps.write(CHUNK_PLTE, 0, CHUNK_PLTE.length);
				count = palette._count;
				for (c = 0; c < count; c++) {
					// Each palette entry contributes only its RGB bytes; the alpha byte goes into
					// the separate tRNS chunk.
					int color = palette.colors[c];
					temps.writeByte((color >>> 16) & 0xFF);
					temps.writeByte((color >>> 8) & 0xFF);
					temps.writeByte(color & 0xFF);
				}

				writeChunk(tempbuf, temps, dos, crc32);
				
				// A palette tRNS lists alpha for the first transparentCount entries only; under
				// PNG rules the remaining entries count as opaque.
				count = palette.transparentCount;
				if (count > 0) {
					temps.write(CHUNK_TRNS, 0, CHUNK_TRNS.length);
					for (c = 0; c < count; c++)
						temps.writeByte(palette.colors[c] >>> 24);
					writeChunk(tempbuf, temps, dos, crc32);
				}
										
			}
			
			// -1 means there is no transparent key; any other value is the key that normalizeImage
			// chose.
			if (argb != -1) {

				temps.write(CHUNK_TRNS, 0, CHUNK_TRNS.length);
				// A greyscale key is one 16-bit sample, while an RGB key is three 16-bit samples,
				// one per 8-bit channel; e.g. 0x00336699 gives 0x0033, 0x0066 and 0x0099. Other
				// colour types cannot carry a key here.
				switch (type) {
				case 0:
					temps.writeShort(argb);
					break;
				case 2:
					temps.writeShort((argb >>> 16) & 0xFF);
					temps.writeShort((argb >>> 8) & 0xFF);
					temps.writeShort(argb & 0xFF);
					break;
				default:
					throw new RuntimeException("Internal Image Conversion Error 1");
				}
				writeChunk(tempbuf, temps, dos, crc32);
			}
			
			temps.write(CHUNK_IDAT, 0, CHUNK_IDAT.length);
			ScanlineWriter ws = new ScanlineWriter(type, width, depth);
			
			// The pixel array is row-major, so row i starts at i times width.
			int offset = 0;
			try {
				for (int i=0; i<height; i++) {
					ws.writeScanline(image, offset, palette);
					offset += width;
				}
			} finally {
				// finish runs even if a row throws, so the rows encoded so far are still
				// compressed into temps.
				ws.finish(temps);
			}
						
			writeChunk(tempbuf, temps, dos, crc32);

			temps.write(CHUNK_IEND, 0, CHUNK_IEND.length);
			writeChunk(tempbuf, temps, dos, crc32);

			temps.flush();
			temps.close();

			dos.flush();
			dos.close();
			
			return bais.toByteArray();
			
		} catch (IOException e) {
			// FIXME!! need to handle this error properly
		}
		// Reached only after an IOException; returns whatever bytes had been written by then.
		return bais.toByteArray();
	}

    /**
     * Emits one chunk from the scratch buffer. The length excludes the four-byte type name, while
     * the CRC covers type plus data; e.g. a 17-byte IHDR buffer yields length 13. Flushing temps
     * first puts every byte into tempbuf. Resetting crc32 and tempbuf afterwards leaves both empty
     * for the next chunk.
     */
    private static void writeChunk(MyByteArrayOutputStream tempbuf, DataOutputStream temps,
		DataOutputStream dos, CRC32 crc32) throws IOException {
		temps.flush();
		dos.writeInt(tempbuf.size() - 4);
		dos.write(tempbuf.getData(), 0, tempbuf.size());
		crc32.update(tempbuf.getData(), 0, tempbuf.size());
		dos.writeInt((int) crc32.getValue());
		crc32.reset();
		tempbuf.reset();
	}

	/**
	 * True when the first eight bytes equal the PNG signature; input shorter than eight bytes
	 * returns false before any index is read.
	 */
	private static boolean isPNG(byte[] data) {
		
		byte[] pngsig = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
		
		if (data.length < 8) {
			return false;
		}
		
		for (int cnt = 0; cnt < 8; cnt++) {
			if (data[cnt] != pngsig[cnt]) return false;
		}
		return true;
	}

	/**
	 * True when the first six bytes match either six-byte signature; input under six bytes is
	 * rejected first, so the inner loop cannot overrun.
	 */
	private static boolean isGIF(byte[] data) {
		
		byte[][] gifsigs = {{71, 73, 70, 56, 55, 97}, {71, 73, 70, 56, 57, 97}};
		
		if (data.length < 6) {
			return false;
		}
		
		for (int cnt = 0; cnt < gifsigs.length; cnt++) {
			boolean match = true;
			for (int cnt2 = 0; cnt2 < gifsigs[cnt].length; cnt2++) {
				if (data[cnt2] != gifsigs[cnt][cnt2]) {
					match = false;
					break;
				}
			}
			if (match) return true;
		}
		
		return false;
	}
	
	/**
	 * Takes the green byte as the grey level, which equals red and blue for the greyscale pixels
	 * sent to colour types 0 and 4.
	 */
	static int greyValue(int argb) {
		return (argb >>> 8) & 0xFF;
	}
	
	/**
	 * Returns the number of bits needed to represent an 8-bit value
	 * whose bit pattern repeats, or 0 for 0xFF.
	 *
	 * @param alpha an 8-bit value
	 * @return 0, 1, 2, 4 or 8
	 */
	private static int getSignificantBits(int alpha) {
		// For example, 0x55 has equal nibbles and equal 2-bit pairs, but its two lowest bits
		// differ, so the result is 2. An input of 0xFF returns 0, which leaves aMax at 0 for a
		// fully opaque image.
		if (alpha == 0xFF) return 0;
		else if ((alpha & 0xF) != (alpha >>> 4)) return 8;
		else if ((alpha & 0x3) != ((alpha >>> 2) & 0x3)) return 4;
		else if ((alpha & 0x1) != ((alpha >>> 1) & 0x1)) return 2;
		else return 1;
	}

	/**
	 * Keeps the top 4 alpha bits, 5 red, 6 green and 5 blue bits, and refills the low bits by
	 * repeating the kept ones; e.g. red 0xF8 ORs in 0xE0>>5 = 0x07, giving 0xFF. Pixels for which
	 * Color.alpha returns 0 all map to one value, so they share a palette entry.
	 */
	public static int downsample(int src) {
		if ((Color.alpha(src) == 0)) return 0x00FFFFFF;
		int col = 0x00;
		col |= (src & 0xf0000000);
		col |= (src >>> 4) & 0x0f000000;
		col |= (src & 0x00f80000) | ((src & 0x00e00000) >> 5);
		col |= (src & 0x0000fc00) | ((src & 0x0000c000) >> 6);
		col |= (src & 0x000000f8) | ((src & 0x000000e0) >> 5);
		return col;
	}
	
	/**
	 * Decodes the bytes through the AWT toolkit, whose images load asynchronously;
	 * normalizeImage(Image) then waits for the dimensions to become known.
	 */
	public static byte[] normalizeImage(byte[] data, boolean referencing) {
		Image img = Toolkit.getDefaultToolkit().createImage(data);
		return normalizeImage(img);
	}
	
	/**
	 * Keeps the top s bits of an 8-bit value and repeats them to fill 8 bits; e.g. 0xB4 with s 5
	 * gives v 0x16, then 0x2D6 with c 10, and 0x2D6 >>> 2 = 0xB5.
	 */
	public static int chop(int col, int s) {
		int v = col >>> 8-s;
		int c;
		for (c=s; c<8; c*=2) v |= (v<<c);
		return v >>> (c-8);
	}

	/**
	 * Rewrites each pixel in place at opaque 5-6-5 precision through chop, discarding its alpha.
	 */
	public static void chopBits(int[] data) {
		for (int index=0; index<data.length; index++) {
			int col = data[index];
			data[index] = 0xff << 24 | chop((col >>> 16) & 0xff, 5) << 16 | chop((col >>> 8) & 0xff, 6) << 8 | chop(col & 0xff, 5);
		}
	}

	public static byte[] normalizeImage(Image img) {
		
		// Wait for the image dimensions to become available.
		int reps = 0;
		// getWidth and getHeight return -1 until the size is known, so this polls every 50 ms for
		// roughly five seconds and then throws IllegalArgumentException.
		while ((img.getWidth(null) == -1) || (img.getHeight(null) == -1)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException ignore) {

			}
			if (++reps > 100)
				throw new IllegalArgumentException();
		}

		int width = img.getWidth(null);
		int height = img.getHeight(null);
		int size = width * height;
		int[] image = new int[size];
		// Grabs all pixels as default-model ARGB ints into a row-major array whose scan width
		// equals the image width.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, image, 0, width);

		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			throw new IllegalArgumentException();
		}

		// An aborted grab leaves the pixels incomplete, so it fails the same way as a timeout.
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			throw new IllegalArgumentException();
		}

		int depth;

		// aMax holds the widest alpha precision found, and stays 0 when every pixel is fully
		// opaque.
		int aMax = 0;
		for (int c = 0; c < size; c++) {
			depth = getSignificantBits(image[c] >>> 24);
			if (depth > aMax) aMax = depth;
		}

		boolean greyscale = true;

		// greyMax starts at 1 because a level of 0xFF yields 0, and PNG has no zero bit depth.
		int greyMax = 1;

		for (int c = 0; c < size; c++) {
			int argb = image[c];
			int r = (argb >>> 16) & 0xFF;
			int g = (argb >>> 8) & 0xFF;
			int b = (argb) & 0xFF;
			// One coloured pixel ends the scan; greyMax is then partial, but only the greyscale
			// branches read it.
			if ((r != g) || (g != b)) {
				greyscale = false;
				break;
			}
			depth = getSignificantBits(greyValue(argb));
			if (depth > greyMax) greyMax = depth;
		}

		int trans;

		if (greyscale) {

			if (aMax == 0) {
				// Color mode 0, no alpha
				return makePNG(image, width, height, 0, greyMax, null, -1);
			}
			if (aMax == 1) {
				// Color mode 0 - greyscale + transparent
				trans = -1;
				// Finds the grey level, truncated to greyMax bits, shared by all fully transparent
				// pixels; two different levels rule out a single key.
				for (int i = 0; i < size; i++) {
					if (image[i] >>> 24 == 0) {
						int t = greyValue(image[i]) >>> 8 - greyMax;
						if (trans == -1) trans = t;
						else if (t != trans) {
							trans = -1;
							break;
						}
					}
				}
				if (trans != -1) {
					// The key is also rejected if any visible pixel has the same truncated level,
					// since that pixel would be drawn transparent.
					for (int i = 0; i < size; i++) {
						int argb = image[i];
						if ((greyValue(argb) >>> 8 - greyMax == trans) && (argb >>> 24 != 0)) {
							trans = -1;
							break;
						}
					}
				}
				if (trans != -1) {
					return makePNG(image, width, height, 0, greyMax, null, trans);
				}
			}
		}

		// Try a palette of at most 256 downsampled colours.
		Palette palette = new Palette();

		// Fills the palette with downsampled pixels and abandons the palette as soon as add
		// reports false.
		for (int i = 0; i < size; i++) {
			if (!palette.add(downsample(image[i]))) {
				palette = null;
				break;
			}
		}

		if (palette != null) {
			// Uses the smallest palette index width that fits the colour count; e.g. 3 colours
			// need 2 bits and 17 need 8.
			int bits = 8;
			if (palette._count <= 2) bits = 1;
			else if (palette._count <= 4) bits = 2;
			else if (palette._count <= 16) bits = 4;
			return makePNG(image, width, height, 3, bits, palette, -1);
		}

		if (greyscale) {
			// Color mode 4, greyscale plus alpha
			return makePNG(image, width, height, 4, 8, null, -1);
		}

		// Color modes 2 or 6.  Alpha channel
		if (aMax > 0 && aMax == 1) {
			// Color mode 2, RGB plus transparent
			trans = -1;
			for (int i = 0; i < size; i++) {
				if ((image[i] >>> 24 > 0) && (trans != -1) && ((image[i] & 0x00FFFFFF) != trans)) {
					trans = -1;
					break;
				}
			}
			if (trans != -1) {
				for (int i = 0; i < size; i++) {
					int argb = image[i];
					if (((argb & 0x00FFFFFF) == trans) && (argb >>> 24 != 0)) {
						trans = -1;
						break;
					}
				}
			}
			if (trans != -1) {
				return makePNG(image, width, height, 2, 8, null, trans);
			}
		}
		if (aMax > 0) {
			// Color mode 6, RGB plus alpha
			return makePNG(image, width, height, 6, 8, null, -1);
		}
		// Reached only by opaque colour images whose downsampled colours did not fit a palette.
		return makePNG(image, width, height, 2, 8, null, -1);
	} //end normalizeImage method

	/**
	 * A byte array stream whose buffer can be read without a copy.
	 */
	private static class MyByteArrayOutputStream extends ByteArrayOutputStream
	{
		/**
		 * Exposes the live internal buffer, which is valid only up to size(); writeChunk reads it
		 * that way to avoid a copy.
		 */
		public byte[] getData() { return buf; }
	}
} //end PNGImageConverter class
