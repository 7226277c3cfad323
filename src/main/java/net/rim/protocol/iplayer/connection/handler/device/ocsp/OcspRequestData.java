/*
 * Holds the byte arrays of one OCSP request entry: issuer name hash, issuer key hash, serial
 * number, nonce and extensions, together with the owning builder.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

class OcspRequestData
{
   private final OcspRequestBuilder owner;
   public byte[] issuerNameHash;
   public byte[] issuerKeyHash;
   public byte[] serialNumber;
   public byte[] requestNonce;
   public byte[] requestExtensions;

   /**
    * Arguments map by position: hash3 to issuerNameHash, hash2 to issuerKeyHash and hash to
    * serialNumber; the arrays are stored as passed.
    */
   public OcspRequestData(OcspRequestBuilder owner, byte[] hash3, byte[] hash2, byte[] hash, byte[] nonce, byte[] ext)
   {
      this.owner = owner;
      this.issuerNameHash = hash3;
      this.issuerKeyHash = hash2;
      this.serialNumber = hash;
      this.requestNonce = nonce;
      this.requestExtensions = ext;
   }
}
