package net.rim.protocol.http.content.transcoder.utility;

import org.apache.commons.httpclient.HeaderGroup;

/**
 * A result object containing an image stream using an <code>byte[]</code>
 * array, its content encoding type (such as "image/gif"), and the image size
 * (width and height).
 *
 */
public class ImageResult {
    /**
     * Null unless it is given to the five-argument constructor or set later through setLocation.
     */
    private String location;
    /**
     * The image, as a <code>byte[]</code> array.
     */
    private byte[] data;

    /**
     * The image's content type (such as "image/gif").
     */
    private String contentType;

    /**
     * The original image width, in pixels.
     */
    private int originalWidth;

    /**
     * The original image height, in pixels.
     */
    private int originalHeight;

    /*
     * Response headers
     */
    private HeaderGroup responseHeaders;

    /**
     * Create a new <code>ImageResult</code>.
     *
     * @param data
     *            the image data
     * @param contentType
     *            the MIME content type
     * @param originalWidth
     *            the original image width in pixels
     * @param originalHeight
     *            the original image height in pixels
     */
    public ImageResult(byte[] data, String contentType, int originalWidth,
            int originalHeight) {
        // The data array is kept by reference and is not copied. Width, height and content type
        // are stored without any checks.
        super();
        this.data = data;
        this.contentType = contentType;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    /*
     * Create a new ImageResult with its location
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

    /**
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @return the originalWidth
     */
    public int getOriginalWidth() {
        return originalWidth;
    }

    /**
     * @return the originalHeight
     */
    public int getOriginalHeight() {
        return originalHeight;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Set response headers.
     * 
     * @param hg
     *            The response headers.
     */
    public void setResponseHeaders(HeaderGroup hg) {
        this.responseHeaders = hg;
    }

    /**
     * Retrieve response headers
     */
    public HeaderGroup getResponseHeaders() {
        return responseHeaders;
    }
}
