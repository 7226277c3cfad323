/*
 * Unchecked IllegalArgumentException that carries no message of its own.
 */
package net.rim.protocol.file;

/**
 * A path was handed to a connection of another file provider.
 */
public class ProviderMismatchException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;
}
