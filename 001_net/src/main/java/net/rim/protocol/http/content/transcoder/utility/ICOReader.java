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
 * Reads ICO files through ImageIO. The directory is parsed once, on first use. Each entry is
 * decoded from an uncompressed bitmap into a TYPE_INT_ARGB image. Metadata and image types are
 * reported as null.
 */
public final class ICOReader extends ImageReader {
	/**
	 * One directory entry. loadBitmap overwrites planes and bitCount with the values from the
	 * bitmap header, and a colorCount of 0 is replaced by 1 << bitCount.
	 */
	private static final class IconInfo {
		public int width, height;
		public int colorCount;
		public int planes;
		public int bitCount;
		public int dataSize;
		public int dataOffset;
	}

	private ImageInputStream input;
	private boolean headerRead;
	private int imageCount;
	private IconInfo[] iconInfos;

	public ICOReader(ImageReaderSpi spi) {
		super(spi);
	}

	@Override
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		return null;
	}

	@Override
	public int getNumImages(boolean allowSearch) throws IOException {
		readFile();

		return imageCount;
	}

	@Override
	public IIOMetadata getStreamMetadata() throws IOException {
		return null;
	}

	@Override
	public int getWidth(int imageIndex) throws IOException {
		return getIconInfo(imageIndex).width;
	}

	@Override
	public int getHeight(int imageIndex) throws IOException {
		return getIconInfo(imageIndex).height;
	}

	@Override
	public BufferedImage read(int imageIndex, ImageReadParam param)
			throws IOException {
		return loadBitmap(getIconInfo(imageIndex));
	}

	/**
	 * With no input, iconInfos stays null and any index gives IndexOutOfBoundsException. A null
	 * entry is left behind only when an earlier directory parse failed partway.
	 */
	private IconInfo getIconInfo(int imageIndex) throws IOException {
		readFile();

		if (iconInfos == null || imageIndex < 0
				|| imageIndex >= iconInfos.length)
			throw new IndexOutOfBoundsException("Image index: " + imageIndex);

		if (iconInfos[imageIndex] == null)
			throw new IOException("Incomplete icon directory");

		return iconInfos[imageIndex];
	}

	@Override
	public Iterator getImageTypes(int imageIndex) throws IOException {
		return null;
	}

	@Override
	public void setInput(Object input, boolean seekForwardOnly,
			boolean ignoreMetadata) {
		// Any input that is not an ImageInputStream throws ClassCastException. The seekForwardOnly
		// and ignoreMetadata flags have no effect.
		this.input = (ImageInputStream) input;
		this.headerRead = false;
		this.imageCount = 0;
		this.iconInfos = null;
	}

	private void readFile() throws IOException {
		if (!headerRead && input != null) {
			// loadBitmap resets to this mark, so every dataOffset is counted from the position of
			// the stream here.
			input.mark();

			// All ICO and bitmap header fields are little-endian.
			input.setByteOrder(ByteOrder.LITTLE_ENDIAN);

			// This is set before parsing, so a parse that throws is never retried. Later calls
			// then find null entries.
			headerRead = true;

			short reserved = input.readShort();

			if (reserved != 0)
				throw new IOException("Non zero bytes read in header");

			short type = input.readShort();

			if (type != 1)
				throw new IOException(
						"Not an icon? Possibly a cursor, found type: " + type);

			// readShort is signed, so counts above 32767 come out negative and are rejected below.
			imageCount = input.readShort();

			if (imageCount < 0)
				throw new IOException("Invalid image count: " + imageCount);

			iconInfos = new IconInfo[imageCount];

			for (int i = 0; i < imageCount; ++i) {
				iconInfos[i] = new IconInfo();

				// These are single unsigned bytes (0..255). A stored 0 makes loadBitmap throw,
				// because it needs width and height greater than 0.
				iconInfos[i].width = input.readUnsignedByte();
				iconInfos[i].height = input.readUnsignedByte();
				iconInfos[i].colorCount = input.readUnsignedByte();

				// Reserved byte of the directory entry.
				input.skipBytes(1);

				iconInfos[i].planes = input.readShort();
				iconInfos[i].bitCount = input.readShort();

				// The 40-byte bitmap info header is subtracted from the entry's byte size.
				iconInfos[i].dataSize = input.readInt() - 40;
				iconInfos[i].dataOffset = input.readInt();

				if (iconInfos[i].dataOffset < 0)
					throw new IOException("Invalid data offset: "
							+ iconInfos[i].dataOffset);
			}
		}
	}

	/**
	 * Always seeks from the start mark, so entries can be read in any order and more than once.
	 * Unsupported headers, compression or bit depths throw an IOException with no message.
	 */
	public BufferedImage loadBitmap(IconInfo iconInfo) throws IOException {
		if (iconInfo.dataOffset < 0 || iconInfo.width <= 0
				|| iconInfo.height <= 0) {
			throw new IOException();
		}

		// Reset the input to initial marker
		input.reset();

		// Set a mark
		input.mark();

		// Skip to data
		input.skipBytes(iconInfo.dataOffset);

		// Read the bitmap header size
		int bitMapHeaderSize = input.readInt();
		// Only the 40-byte info header is accepted. The fixed skips below depend on that layout.
		if (bitMapHeaderSize != 40) {
			throw new IOException();
		}

		// Skips the header's width, then its height. Image dimensions come from the directory
		// entry.
		input.skipBytes(4);
		input.skipBytes(4);

		iconInfo.planes = input.readShort();
		iconInfo.bitCount = input.readShort();

		// only uncompressed bitmaps are supported
		int compression = input.readInt();
		if (compression != 0) {
			throw new IOException();
		}

		// not used
		input.skipBytes(4);
		input.skipBytes(4);
		input.skipBytes(4);
		input.skipBytes(4);
		input.skipBytes(4);

		// A colorCount of 0 means a full palette. For example, 8 bits gives 1 << 8 = 256 entries.
		if (iconInfo.colorCount == 0) {
			iconInfo.colorCount = 1 << iconInfo.bitCount;
		}

		// bit count can only be 1/4/8/24/32
		if ((iconInfo.bitCount != 32) && (iconInfo.bitCount != 24)
				&& (iconInfo.bitCount != 8) && (iconInfo.bitCount != 4)
				&& (iconInfo.bitCount != 1)) {
			throw new IOException();
		}

		// calculate the size of the data using the bit depth
		int bytesPerPixel = iconInfo.bitCount / 8;

		// Read the palette
		int[] palette = null;

		int r, g, b, a;

		// The array covers every index the bit depth can address, so pixel indices stay in range.
		// Only colorCount entries are read; the rest stay 0. Each little-endian entry
		// (B,G,R,reserved) becomes reserved<<24|R<<16|G<<8|B, so the reserved byte ends up as
		// alpha.
		if (iconInfo.bitCount <= 8) {
			// the palette covers every index the bit depth can address
			palette = new int[Math.max(iconInfo.colorCount,
					1 << iconInfo.bitCount)];

			for (int i = 0; i < iconInfo.colorCount; i++) {
				palette[i] = input.readInt();
			}
		}

		// calulate the number of padding bytes that the icons use row to row
		// (rows are multiples of 4 bytes)
		double scanRowByteLength = (iconInfo.width * ((double) iconInfo.bitCount) / 8d);

		// Rows are padded to 4 bytes. Width 5 at 4 bits is 2.5 bytes, 3 of which are read; 4 - 2.5
		// = 1.5 truncates to 1 pad byte. Width 3 at 24 bits is 9 bytes plus 3 pad bytes.
		int numberOfPaddingBytes = (int) (4d * Math.ceil(scanRowByteLength / 4d) - scanRowByteLength);

		int[] imageData = new int[iconInfo.height * iconInfo.width];

		// Read the image data
		int index = 0;

		boolean is24bit = iconInfo.bitCount == 24;
		boolean is32bit = iconInfo.bitCount == 32;
		boolean is8bit = iconInfo.bitCount == 8;
		// True only for 1- and 4-bit images.
		boolean isPalette = is8bit ? false : (iconInfo.bitCount < 8);
		// Selects one index from a byte: 4 bits gives 15, 1 bit gives 1.
		int paletteBit = 255 >> (8 - iconInfo.bitCount);
		int workByte = 0;

		for (int y = 0; y < iconInfo.height; y++) {
			workByte = 0;
			// -1 forces a fresh byte at the start of every row, because rows begin byte-aligned.
			int workBit = -1;
			for (int x = 0; x < iconInfo.width; x++) {
				// if 16 colors or less.
				if (isPalette) {
					// need to grab the next byte
					if (workBit < 0) {
						workByte = input.readUnsignedByte();
						// The leftmost pixel sits in the high bits; at 4 bits the first index is
						// bits 7..4.
						workBit = 8 - iconInfo.bitCount;
					}

					// Stored rows run bottom-up, so row y = 0 fills the last image row.
					imageData[(iconInfo.width * (iconInfo.height - y - 1) + x)] = palette[(workByte >> (workBit)) & paletteBit];

					workBit -= iconInfo.bitCount;
				} else if (is8bit) {
					imageData[(iconInfo.width * (iconInfo.height - y - 1) + x)] = palette[input
							.readUnsignedByte()];
				} else {
					// > 256 colors, identify the color
					r = input.readUnsignedByte();
					g = input.readUnsignedByte();
					b = input.readUnsignedByte();

					// 24-bit pixels have no alpha byte and start fully transparent; the mask sets opacity.
					a = 0;

					// apply the original alpha to the pixel only if 32 bit
					if (is32bit) {
						a = input.readUnsignedByte();
					}

					imageData[(iconInfo.width * (iconInfo.height - y - 1) + x)] = (a << 24)
							| (b << 16) | (g << 8) | r;
				}
			}

			input.skipBytes(numberOfPaddingBytes);
		}

		// This is the MaskBits field
		// There is one bit for each pixel
		scanRowByteLength = Math.ceil(iconInfo.width / (double) 8);
		numberOfPaddingBytes = (int) (4 * Math.ceil(scanRowByteLength / 4d) - scanRowByteLength);

		// Read the mask bits
		for (int y = 0; y < iconInfo.height; y++) {
			int maskByte = 0;
			int bit = -1;
			for (int x = 0; x < iconInfo.width; x++) {
				// Read new byte
				if (bit < 0) {
					maskByte = input.readUnsignedByte();
					bit = 7;
				}

				// Mask bit 0 forces full opacity. Mask bit 1 keeps the alpha already set: the
				// palette's reserved byte, the 32-bit alpha, or 0 for 24-bit.
				if (((maskByte >> bit--) & 1) == 0) {
					// Make the pixel completely opaque
					imageData[(iconInfo.width * (iconInfo.height - y - 1) + x)] |= 0xFF000000;
				}
			}

			// Skip padding
			input.skipBytes(numberOfPaddingBytes);
		}

		BufferedImage ret = new BufferedImage(iconInfo.width, iconInfo.height,
				BufferedImage.TYPE_INT_ARGB);

		// Send the pixel data to the image
		ret.setRGB(0, 0, iconInfo.width, iconInfo.height, imageData, 0,
				iconInfo.width);

		return ret;
	}

}
