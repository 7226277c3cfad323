/*
 * Declares a transcoder type that inherits all behaviour from BaseTranscoder, adding no members.
 */
package net.rim.protocol.http.content.transcoder.wmls;

public class Transcoder extends BaseTranscoder{

}
