/*
 * Stand-in for the exception of the SVG-to-PME converter (an outside tool that is not available).
 */
package net.rim.plazmic.internal.converter;

/**
 * Thrown when content cannot be converted (unchecked: callers such as the KML transcoder catch it
 * around code that does not declare it).
 */
public class ConversionException extends RuntimeException {

    public ConversionException(String message) {
        super(message);
    }
}
