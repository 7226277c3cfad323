package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Marker type used by the package-visible CacheEntry constructor.
 */
class OcspHelper
{

}
