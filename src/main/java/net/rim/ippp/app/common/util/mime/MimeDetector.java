package net.rim.ippp.app.common.util.mime;

import org.apache.tomcat.util.http.MimeMap;

public class MimeDetector {

	private static MimeMap MIME_MAP = new MimeMap();

	// Define magic numbers in hex as bytes.
	private static final byte[] GIF87_MAGIC = { 0x47, 0x49, 0x46, 0x38, 0x37, 0x61 };
	private static final byte[] GIF89_MAGIC = { 0x47, 0x49, 0x46, 0x38, 0x39, 0x61 };
	private static final byte[] JPEG_MAGIC = { (byte)0xFF, (byte)0xD8, (byte)0xFF };
	private static final byte[] PNG_MAGIC = { (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
	private static final byte[] BMP_MAGIC = { 0x42, 0x4D };
	private static final byte[] TIFF_LE_MAGIC = { 0x49, 0x49, 0x2A };
	private static final byte[] TIFF_BE_MAGIC = { 0x4D, 0x4D, 0x2A };
	private static final byte[] PDF_MAGIC = { 0x25, 0x50, 0x44, 0x46, 0x2D };

	static {
		// Add supported custom extensions here.
		MIME_MAP.addContentType("png", "image/png");
	}

	public static String getContentType(String extension) {
		return MIME_MAP.getContentTypeFor(extension);
	}

	/**
	 * Compare the data buffer to the supplied magic number.
	 * 
	 * @param magic -
	 *            the magic number (as a byte array)
	 * @param buffer -
	 *            the data buffer
	 * @return true, if the data buffer begins with the bytes that make up the magic number
	 */
	private static boolean matchesMagic(byte[] magic, byte[] buffer) {
		// Reads magic.length bytes of buffer with no bounds check, so the caller must supply at
		// least that many bytes.
		for (int i = 0; i < magic.length; i++) {
			if (magic[i] != buffer[i])
				return false;
		}
		return true;
	}

	/**
	 * Detect the mime type based on magic bytes.
	 * 
	 * @param buffer -
	 *            read-only byte buffer, containing more than 8 bytes of data
	 * @return the matching mime type, if found; null otherwise
	 */
	public static String detectContentType(byte[] buffer) {
		String ret = null;
		// Requiring more than 8 bytes makes every signature fit, since PNG is the longest at 8. A
		// buffer of exactly 8 bytes returns null even when it holds a full PNG header.
		if (buffer != null && buffer.length > 8) {
			if (matchesMagic(GIF87_MAGIC, buffer) || matchesMagic(GIF89_MAGIC, buffer)) {
				ret = "image/gif";
			}
			else if (matchesMagic(PNG_MAGIC, buffer)) {
				ret = "image/png";
			}
			else if (matchesMagic(JPEG_MAGIC, buffer)) {
				ret = "image/jpeg";
			}
			else if (matchesMagic(BMP_MAGIC, buffer)) {
				ret = "image/bmp";
			}
			else if (matchesMagic(TIFF_LE_MAGIC, buffer)) {
				ret = "image/tiff";
			}
			else if (matchesMagic(TIFF_BE_MAGIC, buffer)) {
				ret = "image/tiff";
			}
			else if (matchesMagic(PDF_MAGIC, buffer)) {
				ret = "application/pdf";
			}
		}
		return ret;
	}
}
