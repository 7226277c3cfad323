/*
 * Declares a transcoder class that adds nothing to BaseTranscoder's inherited behavior.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.jscriptc;

public class Transcoder extends BaseTranscoder {

}
