package net.rim.protocol.http.content.transcoder.utility;

/**
 * Objects implementing this interface provide image data. This provider model
 * separates the ImageTransformer & decoderchain from the sources of images.
 */
public interface ImageDataSource {

    /**
     * Determines if there is any more data located at the source from which an
     * original image is being obtained.
     * 
     * @return <code>true</code> if there is more data to be extracted from
     *         the source, or <code>false</code> if there is no more data
     *         located at the image source.
     */
    abstract boolean hasMoreData();

    /**
     * Assuming data is available, read the next byte.
     * 
     * @return The next byte, zero extended to an <code>int</code>.
     */
    abstract int readByte();
}
