/*
 * Extends IOException, so code that catches I/O failures also catches an expired push.
 */
package net.rim.protocol.iplayer.push.errors;

import java.io.IOException;

/**
 * A push that was not delivered before its expiry time.
 */
public class PushExpiredException extends IOException {

    public PushExpiredException(String message) {
        super(message);
    }
}
