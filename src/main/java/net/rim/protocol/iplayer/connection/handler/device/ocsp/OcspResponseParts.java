/*
 * Holds the parts of an OCSP response: to-be-signed data, signature bytes, certificate bytes and
 * response status, along with the parser passed in.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

class OcspResponseParts
{
   private final OcspResponseParser parent;
   public byte[] tbsResponseData;
   public byte[] signatureBytes;
   public byte[] certificateBytes;
   public int responseStatus;

   /**
    * tbsResponseBytes is stored in tbsResponseData; the arrays are kept as passed.
    */
   public OcspResponseParts(OcspResponseParser parent, byte[] tbsResponseBytes, byte[] signatureBytes,
            byte[] certificateBytes, int responseStatus)
   {
      this.parent = parent;
      this.tbsResponseData = tbsResponseBytes;
      this.signatureBytes = signatureBytes;
      this.certificateBytes = certificateBytes;
      this.responseStatus = responseStatus;
   }
}
