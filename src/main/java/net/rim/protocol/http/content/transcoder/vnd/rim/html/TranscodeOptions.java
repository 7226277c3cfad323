/*
 * Package-private holder of four mutable fields with no accessors, which package code reads and
 * writes directly.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

final class TranscodeOptions {

    String mimeType;
    String charset;
    int timeout;
    boolean enabled;

}
