/*
 * Declares a size query and a validity check for image metadata implementations.
 */
package net.rim.protocol.http.content.transcoder.utility;

public interface ImageMetadata {
	int getSize();
	boolean isValid();
}
