/*
 * Empty marker type, passed to ImageHeaderInfo's package constructor.
 */
package net.rim.protocol.http.content.transcoder.utility;

class AccessMarker {
}
