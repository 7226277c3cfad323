package net.rim.protocol.http.content.transcoder.vnd.rim.image;

/**
 * Transcoder for Blackberry Image Type - "vnd.rim/image"
 * Transcoding done by BaseTranscoder
 */
public class Transcoder extends BaseTranscoder {}
