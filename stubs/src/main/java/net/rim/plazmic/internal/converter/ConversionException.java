/*
 * Stand-in for the exception of the SVG-to-PME converter (an outside tool that is not available).
 */
package net.rim.plazmic.internal.converter;

/**
 * Thrown when content cannot be converted.
 */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }
}
