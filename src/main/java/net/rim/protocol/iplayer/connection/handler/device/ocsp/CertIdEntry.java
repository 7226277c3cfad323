/*
 * Holds the identifiers of one requested certificate (issuer name hash, issuer key hash and serial
 * number), plus the requestor name and an optional nonce, so that ResponseBuilder can echo them
 * back in its encoded response.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Class used to build the response when a client request is received.
 */
class CertIdEntry
{
    public CertIdEntry(ResponseBuilder result, byte[] requestorName, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber, byte[] nonce)
    {
        owner = result;
        this.requestorName = requestorName;
        this.issuerNameHash = issuerNameHash;
        this.issuerKeyHash = issuerKeyHash;
        this.serialNumber = serialNumber;
        this.nonce = nonce;
    }

    public byte[] requestorName;
    public byte[] issuerNameHash;
    public byte[] issuerKeyHash;
    public byte[] serialNumber;
    public byte[] nonce;
    /**
     * Set by ResponseBuilder.addEntry to the builder that keeps this entry in its list.
     */
    final ResponseBuilder owner;
}
