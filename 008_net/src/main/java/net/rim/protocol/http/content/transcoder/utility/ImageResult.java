/*
 * Holds the outcome of an image transcoding request: image bytes with their content type and
 * original size, or a redirect location, together with the HTTP status and response headers. The
 * constructors set the data, type and size, while status, location and headers are filled in later
 * through setters and stay null or zero until then. Getters return the stored fields directly with
 * no copying.
 */
package net.rim.protocol.http.content.transcoder.utility;

import org.apache.commons.httpclient.HeaderGroup;

/**
 *  Encapsulates the results returned from image transcoding operations.
 */

public class ImageResult {

	
	/**
     *  The message headers as returned by the server.
     */	
	private HeaderGroup responseHeaders;
	
    /**
     *  The resulting image data which could be null for failed or redirected images.
     */	
    private byte[] data;
    
    
    /**
     *  The mime contentType of the image data.
     */	
    private String contentType;
    
     /**
     *  The height of the image when fetched from the server.
     */
    private int originalHeight;

    
    /**
     *  The width of the image when fetched from the server.
     */
    private int originalWidth;
    
    /**
     *  The location of the resource if it was redirected.
     */
    private String location;
    
    /**
     *  The HTTP status code returned by the server.
     */
    private int statusCode;
    
    /**
     *  The HTTP status line returned by the server for the request.
     */
    private String statusLine;
    
    /**
     *  Create an instance of ImageResult.
     *
     *  @param  data         Image data of the response.
     *  @param  contentType  MIME content type of the response.
     *  @param  originalHeight  Height of the image when fetched from the server.
     *  @param  originalWidth  Width of the image when fetched from the server.
     */
    public ImageResult(byte[] data, String contentType, int originalWidth, int originalHeight) {
    	
    	// Location, status code, status line and headers keep their default values here until a
    	// setter supplies them.
    	this.data = data;
    	this.contentType = contentType;
        // Arguments come width first and then height, in that order.
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }
    
    /**
     *  Create an instance of ImageResult.
     *
     *  @param  location     Location URI.
     *  @param  data         Image data of the response.
     *  @param  contentType  MIME content type of the response.
     *  @param  originalHeight  Height of the image when fetched from the server.
     *  @param  originalWidth  Width of the image when fetched from the server.
     */
    public ImageResult(String location, byte[] data, String contentType, int originalWidth, int originalHeight) {

        // Used for redirected results, where the data may be null and the location carries the new
        // target.
        this.location = location;
    	this.data = data;
    	this.contentType = contentType;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    /**
     *  Retrieve the MIME content type of the response.
     *
     *  @return The MIME content type of the response.
     */
    public String getContentType() {

        return contentType;
    }

    /**
     *  Gets the data that represents the image returned by the request.  
     *
     *  @return The image' data.
     */
    public byte[] getData() {

        // Returns the same array given to the constructor, so changes made by a caller are seen by
        // every other holder.
        return data;
    }

    /**
     *  Gets the redirected location for the image.
     *
     *  @return The image's redirected location.
     */
    public String getLocation() {

        return location;
    }
    
    /**
     *  Gets the original height of the image.
     *
     *  @return The image's height.
     */
    public int getOriginalHeight() {

        return originalHeight;
    }
    
    /**
     *  Gets the original width of the image.
     *
     *  @return The image's width.
     */
    public int getOriginalWidth() {

        return originalWidth;
    }
    
    /**
     *  @return the responseHeaders
     */
    public HeaderGroup getResponseHeaders() {
        // Null until setResponseHeaders is called.
        return responseHeaders;
    }
    
    /**
     *  Gets the HTTP status code returned by the server.
     *
     *  @return The HTTP status code.
     */
    public int getStatusCode() {

        // Zero until setStatus is called.
        return statusCode;
    }
    
    /**
     *  Gets the HTTP status line returned by the server.
     *
     *  @return The HTTP status line.
     */
    public String getStatusLine() {

        // Null until setStatus is called; once set, it has no leading or trailing whitespace.
        return statusLine;
    }

    /**
     *  Sets the status code and status line of the HTTP response.
     *
     *  @param statusCode   The HTTP status code.
     *  @param statusLine   The HTTP status line.
     */
    public void setStatus(int statusCode, String statusLine) {
        this.statusCode = statusCode;
    	// trim is called on statusLine, so it must not be null; surrounding whitespace from the
    	// server is removed before storing.
    	this.statusLine = statusLine.trim();
    }
    
    /**
     *  Sets the location of the image.
     *
     *  @param location   The location of the image.
     */
    public void setLocation(String location) {
  	  // Replaces any location given to the constructor.
  	  this.location = location;
    }
    
    /**
     * @param responseHeaders the responseHeaders to set
     */
    public void setResponseHeaders(HeaderGroup responseHeaders) {
      // Stores the given group itself, so later changes to it show through getResponseHeaders.
      this.responseHeaders = responseHeaders;
    }
}
