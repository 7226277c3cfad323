/*
 * Exposes CodTranscoder's behaviour under the name Transcoder, adding nothing.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public class Transcoder extends CodTranscoder {
}
