/*
 * Mutable holder of image header fields that can be built only through the package constructor
 * taking an AccessMarker.
 */
package net.rim.protocol.http.content.transcoder.utility;

final class ImageHeaderInfo {
	public int bitCount;
	public int colorCount;
	public int height;
	public int imageSize;
	public int planes;
	public int reserved;
	public int width;

	private ImageHeaderInfo() {
	}

	ImageHeaderInfo(final AccessMarker marker) {
		this();
	}
}
