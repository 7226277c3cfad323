/*
 * Subclass of CodTranscoder that adds no members of its own.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public class Transcoder extends CodTranscoder
{
}
