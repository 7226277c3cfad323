/*
 * An IOException subtype that adds no fields or constructors.
 */
package net.rim.ippp.util.stream;

import java.io.IOException;

public class StreamIOException extends IOException {
}
