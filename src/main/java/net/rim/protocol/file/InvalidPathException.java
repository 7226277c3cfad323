/*
 * Unchecked IllegalArgumentException whose message joins reason and input. Reason "bad" with input
 * "x" gives "bad: x", and a null input gives just "bad".
 */
package net.rim.protocol.file;

/**
 * A path string could not be turned into a NetworkPath.
 */
public class InvalidPathException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * @param input the path string, may be null
     * @param reason why the path is invalid
     */
    public InvalidPathException(String input, String reason) {
        super(input == null ? reason : reason + ": " + input);
    }
}
