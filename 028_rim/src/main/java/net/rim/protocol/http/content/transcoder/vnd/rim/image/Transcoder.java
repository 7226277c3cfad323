/*
 * Declares a subclass with no members of its own, so all its behavior comes from BaseTranscoder.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.image;

public class Transcoder extends BaseTranscoder {
}
