/*
 * Carries the bytes of a fetched or converted image, with its content type and the source width
 * and height. It may also hold a location. The four constructors differ only in whether location
 * and the original flag are given; omitted ones stay null and false. HTTP status, response headers
 * and bit-plane offsets are filled in afterwards through setters.
 */
package net.rim.protocol.http.content.transcoder.utility;

import org.apache.commons.httpclient.HeaderGroup;

/**
 * Represents the result from an image fetch.
 * 
 */
public class ImageResult {
    // whether the data is the original image
    private boolean original = false;
    private byte[] data;
    private String _contentType, _location;

    /**
     * Stored as given, with no range check.
     */
    private int originalWidth,originalHeight;

    /**
     * Zero and null until setStatus is called.
     */
    private int statusCode;
    private String statusLine;
    /**
     * Null until setResponseHeaders is called.
     */
    private HeaderGroup responseHeaders;

    // bit plane offsets of the image
    private int[] bitPlaneOffsets;

    public ImageResult(byte[] data, String contentType, int originalWidth, int originalHeight) {
        this.data = data;
        this._contentType = contentType;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    public ImageResult(byte[] data, String contentType, int originalWidth, int originalHeight, boolean original) {
        this.data = data;
        this._contentType = contentType;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.original = original;
    }
    
    public ImageResult(String location, byte[] data, String contentType, int originalWidth, int originalHeight) {
        this._location = location;
        this.data = data;
        this._contentType = contentType;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }
    
    public ImageResult(String location, byte[] data, String contentType, int originalWidth, int originalHeight, boolean original) {
        this._location = location;
        this.data = data;
        this._contentType = contentType;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.original = original;
    }

    public String getContentType() {
        return _contentType;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show through this object.
     */
    public byte[] getData() {
        return data;
    }

    public String getLocation() {
        return _location;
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
    
    public void setStatus(int status, String statusLine) {
        this.statusCode = status;
        // The line is trimmed before storing, so a null statusLine throws NullPointerException.
        this.statusLine = statusLine.trim();
    }
    public void setLocation(String loc) {
        this._location = loc;
    }

    public void setResponseHeaders(HeaderGroup responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public int[] getBitPlaneOffsets() {
        return bitPlaneOffsets;
    }

    public void setBitPlaneOffsets(int[] bitPlaneOffsets) {
        this.bitPlaneOffsets = bitPlaneOffsets;
    }

    /**
     * True only if one of the two constructors taking the flag was passed true.
     */
    public boolean isOriginal() {
        return original;
    }



}
