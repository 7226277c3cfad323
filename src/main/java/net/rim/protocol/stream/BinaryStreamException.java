/*
 * Checked exception for null input, reading past the end, or oversized fields.
 */
package net.rim.protocol.stream;

public class BinaryStreamException extends Exception { }
