/*
 * Carries one certificate entry of an OcspRequest: the issuer name, issuer key, serial number,
 * nonce and signature. The constructor stores each array as given, along with the owning request,
 * which nothing here reads.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Fields of a single certificate entry in an OCSP request.
 */
class OcspRequestFields
{
  public byte[] issuerName;
  public byte[] issuerKey;
  public byte[] serialNumber;
  public byte[] nonce;
  public byte[] signature;
  private final OcspRequest request;


  public OcspRequestFields(OcspRequest request, byte[] issuerName, byte[] issuerKey, byte[] serialNumber, byte[] nonce, byte[] signature)
  {
      super();

      this.request = request;
      this.issuerName = issuerName;
      this.issuerKey = issuerKey;
      this.serialNumber = serialNumber;
      this.nonce = nonce;
      this.signature = signature;
  }
}
