/*
 * Makes the UCS transcoder available under this package path, inheriting all of its behavior and
 * adding none.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.ucs;

import net.rim.ippp.ucs.UcsTranscoder;

public class Transcoder extends UcsTranscoder {
}
