/*
 * Mutable holder of response details, a Long timestamp and a sequence number, tied to the
 * OcspRequestor given at construction.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

class ResponseRecord
{
   public ResponseExtension details;
   public Long timestamp;
   public int sequence;
   private final OcspRequestor parent;

   private ResponseRecord(OcspRequestor parent)
   {
      this.parent = parent;
   }

   ResponseRecord(OcspRequestor parent, OcspReserved reserved)
   {
      this(parent);
   }
}
