package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import net.rim.ippp.asn.stream.Asn1Exception;

/**
 * Thrown when an encoding does not hold the ASN.1 structure that is read.
 */
public class AsnException extends Asn1Exception {
}
