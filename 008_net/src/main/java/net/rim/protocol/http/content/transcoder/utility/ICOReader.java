/*
 * Decodes icon-format files through the Image I/O reader API into ARGB BufferedImages. setInput
 * stores the stream, and every query first calls readFile, which parses the directory once, marks
 * the stream start and records each entry's size, bit depth and data offset. read hands the chosen
 * entry to loadBitmap, which resets to that mark, seeks to the entry's bitmap header, decodes the
 * color pixels bottom-up, then applies the 1-bit mask to set opacity. Metadata and image type
 * queries return null.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 *  Provides for reading images stored in the ICO file format.
 *  
 */

public final class ICOReader extends ImageReader {

	/**
	 * Position marked by readFile is the base that loadBitmap resets to before seeking to an
	 * entry's data offset.
	 */
	private ImageInputStream stream;
	/**
	 * Set before the header checks, so a header that fails validation is not parsed again on later
	 * calls.
	 */
	private boolean headerRead;
	private int numImages;
	private ICOReader.IconInfo[] iconInfos;

	public ICOReader(ImageReaderSpi spi) {
		super(spi);
	}

	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		return null;
	}

	/**
	 * The count comes straight from the directory header, so allowSearch has no effect.
	 */
	public int getNumImages(boolean allowSearch) throws IOException {
		this.readFile();
		return numImages;
	}

	public IIOMetadata getStreamMetadata() throws IOException {
		return null;
	}

	public int getWidth(int imageIndex) throws IOException {
		this.readFile();
		return iconInfos[imageIndex].width;
	}

	public int getHeight(int imageIndex) throws IOException {
		this.readFile();
		return iconInfos[imageIndex].height;
	}

	public BufferedImage read(int imageIndex, ImageReadParam param)
			throws IOException {
		this.readFile();
		return this.loadBitmap(iconInfos[imageIndex]);
	}

	public Iterator getImageTypes(int imageIndex) throws IOException {
		return null;
	}
	
	/**
	 * The input is cast directly, so it must be an ImageInputStream; seekForwardOnly and
	 * ignoreMetadata are not kept.
	 */
	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
		stream = (ImageInputStream)input;
	}
	
	private void readFile() throws IOException {
		if (headerRead || stream == null)
			return;

		// Data offsets in the directory count from here, so loadBitmap resets to this mark before
		// skipping forward.
		stream.mark();
		stream.setByteOrder(ByteOrder.LITTLE_ENDIAN);

		headerRead = true;

		// First two bytes have to be zero
		if (stream.readShort() != 0) {
			throw new IOException("Non zero bytes read in header");
		}

		// Next, check the type
		short type = stream.readShort();
		if (type != 1) {
			throw new IOException("Not an icon? Possibly a cursor, found type: " + type);
		}

		// num. of items
		numImages = stream.readUnsignedShort();

		// numImages is read unsigned, so it ranges from 0 to 65535.
		iconInfos = new IconInfo[numImages];

		// now, read in all the icons
		for (int i = 0; i < numImages; i++) {
			// read IconInfo structure
			iconInfos[i] = new IconInfo();

			// Width and height are single unsigned bytes, so a 16x16 icon stores 16 and 16.
			iconInfos[i].width = stream.readUnsignedByte();
			iconInfos[i].height = stream.readUnsignedByte();
			iconInfos[i].colorCount = stream.readUnsignedByte();

			stream.skipBytes(1); // reserved

			iconInfos[i].planes = stream.readShort();
			iconInfos[i].bitsPerPixel = stream.readShort();
			// The 40 subtracted here is the size of the bitmap header that loadBitmap checks for.
			iconInfos[i].dataSize = stream.readInt() - 40;
			iconInfos[i].dataOffset = stream.readInt();
		}

	}

	/**
	 * Decodes one directory entry; readFile must have run so the stream holds a mark at the file
	 * start.
	 */
	public BufferedImage loadBitmap(ICOReader.IconInfo ii)
			throws IOException {

		if (ii.dataOffset < 0) {
			throw new IOException("Invalid image data offset: " + ii.dataOffset);
		}

		// Go back to the start of this data stream
		stream.reset();
		// reset consumes the mark, so it is set again here to let the next loadBitmap call return
		// to the file start.
		stream.mark();
		stream.skipBytes(ii.dataOffset);

		// verify that the size is 40, just in case
		if (stream.readInt() != 40) {
			throw new IOException();
		}

		// skip width since we already have it in icondir
		stream.skipBytes(4);

		// skip height (already have from icondir -- don't bother
		// verifying
		stream.skipBytes(4);

		// read planes again (should be the same as what icondir says
		ii.planes = stream.readShort();

		// read bits per pixel again (ditto)
		ii.bitsPerPixel = stream.readShort();

		// check that the compression field is zero
		if (stream.readInt() != 0) {
			throw new IOException();
		}

		// skip numBytes
		stream.skipBytes(4);

		stream.skipBytes(4); // resXPels
		stream.skipBytes(4); // resYPels
		stream.skipBytes(4); // clrUsed?
		stream.skipBytes(4); // clrImportant?

		// If the number of colors is 0, assume entire palette
		if (ii.colorCount == 0) {
			// Zero means a full palette, for example 16 entries at 4 bits per pixel; the value
			// only matters for depths up to 8, where a palette is read.
			ii.colorCount = 1 << ii.bitsPerPixel;
		}

		/*
		 * Currently, only support 32, 24, 8, 4 and 1-bit icons
		 */
		if ((ii.bitsPerPixel != 32) && (ii.bitsPerPixel != 24)
				&& (ii.bitsPerPixel != 8) && (ii.bitsPerPixel != 4)
				&& (ii.bitsPerPixel != 1)) {
			throw new IOException();
		}

		// number of bytes per pixel
		int numBytes = ii.bitsPerPixel / 8;

		// Now, read in the palette (if there is any)
		int[] palette = null;

		if (ii.bitsPerPixel <= 8) {
			// size the palette so that every pixel value has an entry
			palette = new int[Math.max(ii.colorCount, 1 << ii.bitsPerPixel)];

			for (int i = 0; i < ii.colorCount; i++) {

				// Each entry is read as a little-endian int, so stored bytes B, G, R, 0 become
				// 0x00RRGGBB, with alpha added by the mask pass.
				palette[i] = stream.readInt();

			}
		}

		// figure out how many bytes are padded
		double pad = Math.ceil((ii.width * (double) ii.bitsPerPixel) / 8.0);

		// how many bytes per scanline? (ceil to next mult of 4)

		int bytesPerScanline = (int) (Math.ceil(pad / 4.0) * 4.0);
		// Rows are padded to 4 bytes: width 5 at 24 bits gives pad 15, bytesPerScanline 16 and one
		// skipped byte.
		int bytes = (int) ((bytesPerScanline) - pad);

		// Read in the icon, starting with the bottom-most scan line
		int[] argb = new int[ii.height * ii.width];
		int ptr = 0;

		// Selects one pixel's index from a byte, for example 0xF at 4 bits or 0x1 at 1 bit.
		int maskShift = (1 << ii.bitsPerPixel) - 1;
		// read in all the pixels
		for (int h = 0; h < ii.height; h++) {
			// Starting below zero forces a fresh byte at the start of each row, and pixels are
			// taken from the high bits first: byte 0xAB at 4 bits gives 0xA then 0xB.
			int bitsToRead = -1;
			int data = 0;

			for (int w = 0; w < ii.width; w++) {
				/*
				 * e.g. 32-bit [B][G][R][A] is really [A][R][G][B]
				 */

				if (ii.bitsPerPixel < 8) {
					if (bitsToRead < 0) {
						data = stream.readUnsignedByte();
						bitsToRead = 8 - ii.bitsPerPixel;
					}

					// Rows are stored bottom-up, so h = 0 fills the last row of argb.
					argb[(ii.width * (ii.height - h - 1)) + w] = palette[((data >> bitsToRead) & maskShift)];

					// next "byte" (really just next numBits bits
					bitsToRead -= ii.bitsPerPixel;

				} else if (ii.bitsPerPixel == 8) {
					data = stream.readUnsignedByte();
					argb[(ii.width * (ii.height - h - 1)) + w] = palette[data];

				} else if (ii.bitsPerPixel >= 24) { /* REAL color */
					int b = stream.readUnsignedByte();
					int g = stream.readUnsignedByte();
					int r = stream.readUnsignedByte();

					// 24-bit pixels default to opaque; only 32-bit data carries its own alpha
					// byte.
					int a = 0xff;

					if (ii.bitsPerPixel == 32) {
						a = stream.readUnsignedByte();
					}

					argb[(ii.width * (ii.height - h - 1)) + w] = a << 24
							| r << 16 | g << 8 | b;
				}
			}

			// alignment bytes
			stream.skipBytes(bytes);
		}

		// The mask is 1 bit per pixel with its own padding: width 16 gives pad 2, bytesPerScanline
		// 4 and 2 skipped bytes.
		pad = Math.ceil((double) ii.width / 8.0);
		bytesPerScanline = (int) (Math.ceil(pad / 4.0) * 4.0);
		bytes = (int) ((bytesPerScanline) - pad);

		// read in the bit mask
		for (int h = 0; h < ii.height; h++) {
			int data = 0;

			int shift = -1;
			for (int w = 0; w < ii.width; w++) {
				if (shift < 0) {
					shift = 7;
					data = stream.readUnsignedByte();
				}

				int pixMask = (data >> shift) & 0x1;

				// bit not set means opaque
				if (pixMask == 0) {
					// A clear bit forces full opacity; a set bit keeps the alpha from the color
					// pass.
					argb[ii.width * (ii.height - h - 1) + w] |= 0xFF000000;
				}

				shift--;

			}

			// skip alignment bytes
			stream.skipBytes(bytes);
		}

		// now, we can create the image (yay)
		BufferedImage ni = new BufferedImage(ii.width, ii.height,
				BufferedImage.TYPE_INT_ARGB);

		// Scansize equals width because argb holds rows packed with no padding.
		ni.setRGB(0, 0, ii.width, ii.height, argb, 0, ii.width);

		return ni;
	}

	/**
	 * One directory entry; loadBitmap overwrites planes and bitsPerPixel with the values from the
	 * bitmap header and may replace a zero colorCount.
	 */
	private static class IconInfo {
		int width;
		int height;
		int colorCount;
		int planes;
		int bitsPerPixel;
		int dataSize;
		int dataOffset;
	}
}
