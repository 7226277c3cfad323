/*
 * Holds a result's bytes, its content type and the width and height given at construction, plus a
 * location, status code and response headers that can be set afterwards.
 */
package net.rim.protocol.http.content.transcoder.utility;

import org.apache.commons.httpclient.HeaderGroup;

public class ImageResult {

	private String contentType;
	/**
	 * Stored and returned as the same array reference, so a caller's changes show through getData.
	 */
	private byte[] data;

	/**
	 * Stays null when built with the four-argument constructor, until setLocation is called.
	 */
	private String location;

	private int originalHeight;

	private int originalWidth;

	/**
	 * Zero until setStatusCode is called, since no constructor sets it.
	 */
	private int statusCode;
	
	/**
	 * Null until setResponseHeaders is called, since no constructor takes headers.
	 */
	private HeaderGroup responseHeaders;

	public ImageResult(final byte[] data, final String contentType, final int originalWidth,
			final int originalHeight) {
		this.data = data;
		this.contentType = contentType;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
	}

	public ImageResult(final String pLocation, final byte[] data, final String contentType,
			final int originalWidth, final int originalHeight) {
		location = pLocation;
		this.data = data;
		this.contentType = contentType;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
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

	public void setStatusCode(final int statusCode) {
		this.statusCode = statusCode;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	public void setResponseHeaders(final HeaderGroup responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	
}
