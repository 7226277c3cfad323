/*
 * Declares a transcoder type that adds nothing to BaseTranscoder.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.ucs;

/**
 * With no members, all behavior is inherited as is.
 */
public class Transcoder extends BaseTranscoder {
}
