package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

/**
 * Marker type used as an extra parameter to reach a private constructor through a package-visible overload.
 */
class ConstructorMarker {}
