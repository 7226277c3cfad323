package net.rim.protocol.http.content.transcoder.vnd.rim.image;

import net.rim.ippp.image.AbstractImageTranscoder;

/**
 * Concrete implementation of abstract AbstractImageTranscoder class.
 *
 */
public class Transcoder extends AbstractImageTranscoder {
}
