/*
 * Signals refused access with a message naming the path, or with a message the caller provides.
 */
package net.rim.protocol.file.auth;

import net.rim.protocol.file.NetworkPath;

public class UnauthorizedAccessException extends TransferRequest {

    private static final long serialVersionUID = 1L;

    public UnauthorizedAccessException(NetworkPath path) {
        // The message embeds the path's absolute form after the fixed prefix.
        super("Unauthorized access to: " + path.getAbsolutePath());
    }

    public UnauthorizedAccessException(String message) {
        super(message);
    }
}
