/*
 * Holds a GME packet header as a mutable bean: source and destination byte arrays, an optional
 * guid, a transaction identifier and a version number. The no-argument constructor and reset set
 * version 8 and null arrays. The three-argument constructor does not assign versionNumber or guid.
 */
package net.rim.protocol.gme;

public class GmePacketHeader
{
   protected byte[] source;
   protected byte[] destination;
   protected byte[] guid;
   protected int transactionIdentifier;
   protected int versionNumber;

   public GmePacketHeader()
   {
      versionNumber = 8;
      source = null;
      destination = null;
      guid = null;
   }

   /**
    * versionNumber stays at Java's default of 0 here, not the 8 set by the no-argument
    * constructor, and guid stays null.
    */
   public GmePacketHeader(byte[] source, byte[] destination,
      int transactionIdentifier)
   {
      this.destination = destination;
      this.source = source;
      this.transactionIdentifier = transactionIdentifier;
   }

   public byte[] getSource() throws IllegalArgumentException, NullPointerException
   {
      return source;
   }

   public byte[] getDestination() throws IllegalArgumentException, NullPointerException
   {
      return destination;
   }

   public byte[] getGuid() throws IllegalArgumentException, NullPointerException
   {
      return guid;
   }

   public int getTransactionIdentifier() throws IllegalArgumentException, NullPointerException
   {
      return transactionIdentifier;
   }

   public int getVersionNumber() throws IllegalArgumentException, NullPointerException
   {
      return versionNumber;
   }

   /**
    * guid is not cleared here, so a guid set before reset survives, while version, source,
    * destination and transaction identifier return to their defaults.
    */
   public void reset() throws NullPointerException, IndexOutOfBoundsException
   {
      versionNumber = 8;
      source = null;
      destination = null;
      transactionIdentifier = 0;
   }

   public void setSource(byte[] source) throws NullPointerException, IndexOutOfBoundsException
   {
      this.source = source;
   }

   public void setDestination(byte[] destination) throws NullPointerException, IndexOutOfBoundsException
   {
      this.destination = destination;
   }

   /**
    * The array is stored by reference, so later changes the caller makes to it show through
    * getGuid.
    */
   public void setGuid(byte[] guid) throws NullPointerException, IndexOutOfBoundsException
   {
      this.guid = guid;
   }

   public void setTransactionIdentifier(int id)
      throws NullPointerException, IndexOutOfBoundsException
   {
      transactionIdentifier = id;
   }

   public void setVersionNumber(int versionNumber)
      throws NullPointerException, IndexOutOfBoundsException
   {
      this.versionNumber = versionNumber;
   }
}
