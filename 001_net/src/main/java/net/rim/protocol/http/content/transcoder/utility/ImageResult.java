/*
 * Carries an image's encoded bytes and content type together with the width and height passed in
 * as original, plus an optional location, HTTP status, response headers and bit-plane offsets. The
 * constructors fix the bytes, type and dimensions, and some also set the location or the original
 * flag. Status, headers and offsets stay zero or null until their setters run.
 */
package net.rim.protocol.http.content.transcoder.utility;

import org.apache.commons.httpclient.HeaderGroup;

public class ImageResult {

	private byte[] data;
	private String contentType;
	private int originalWidth;
	private int originalHeight;
	private String location;
	private String statusLine;
	private int statusCode;
	private HeaderGroup responseHeaders;
	private int[] bitPlaneOffsets;
	/**
	 * False unless a constructor taking the flag sets it; no setter changes it afterwards.
	 */
	private boolean original = false;

	public ImageResult(byte[] data, String contentType, int originalWidth,
			int originalHeight) {
		super();
		this.data = data;
		this.contentType = contentType;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
	}

	public ImageResult(byte[] data, String contentType, int originalWidth,
			int originalHeight, boolean original) {
		super();
		this.data = data;
		this.contentType = contentType;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.original = original;
	}

	/**
	 * Sets the same fields as the first constructor and also the location; original stays false.
	 */
	public ImageResult(String location, byte[] data, String contentType,
			int originalWidth, int originalHeight) {
		super();
		this.location = location;
		this.data = data;
		this.contentType = contentType;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
	}

	public ImageResult(String location, byte[] data, String contentType,
			int originalWidth, int originalHeight, boolean original) {
		super();
		this.location = location;
		this.data = data;
		this.contentType = contentType;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.original = original;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}

	public String getLocation() {
		return location;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	public HeaderGroup getResponseHeaders() {
		return responseHeaders;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusLine() {
		return statusLine;
	}

	/**
	 * Throws NullPointerException on a null statusLine because of trim(); a value such as " OK "
	 * is stored as "OK".
	 */
	public void setStatus(int code, String statusLine) {
		this.statusCode = code;
		this.statusLine = statusLine.trim();
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setResponseHeaders(HeaderGroup responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public int[] getBitPlaneOffsets() {
		return bitPlaneOffsets;
	}

	/**
	 * Stores the given array itself, so later changes by the caller show through
	 * getBitPlaneOffsets().
	 */
	public void setBitPlaneOffsets(int[] bitPlaneOffsets) {
		this.bitPlaneOffsets = bitPlaneOffsets;
	}

	public boolean isOriginal() {
		return original;
	}

}
