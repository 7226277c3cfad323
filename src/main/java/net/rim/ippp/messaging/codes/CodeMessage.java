/*
 * Pairs an integer code with a message, storing an empty string when no message is given.
 */
package net.rim.ippp.messaging.codes;

public class CodeMessage {
    public int code;

    public String message;

    public CodeMessage(final int n, final String s) {
        this.code = n;
        String message;
        if (s == null) {
            message = "";
        } else {
            message = s;
        }
        this.message = message;
    }
}
