package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

/**
 * Adds no members of its own; all behaviour comes from WbxmlContentTranscoder.
 */
public class Transcoder extends WbxmlContentTranscoder
{
}
