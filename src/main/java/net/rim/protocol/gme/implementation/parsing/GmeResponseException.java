/*
 * A GmeException subtype with the same context fields as GmeDeliveryException: source,
 * destination, confirm flag, transaction identifier and content identifier. It is a separate type,
 * so catch clauses can tell the two apart.
 */
package net.rim.protocol.gme.implementation.parsing;

public class GmeResponseException extends GmeException {
   /**
    * These fields are package-private, so code in this package can read them directly as well as
    * through the accessors.
    */
   int transactionIdentifier;
   byte[] contentIdentifier;
   boolean confirm;
   byte[] destination;
   byte[] source;

   public GmeResponseException(String className, String methodName, String message, byte[] source, byte[] destination, boolean confirm, int transactionIdentifier, byte[] contentIdentifier) {
      super(className, methodName, message);
      // The arrays are kept by reference, not copied, so changes the caller makes afterwards are
      // visible through the getters.
      this.source = source;
      this.destination = destination;
      this.confirm = confirm;
      this.transactionIdentifier = transactionIdentifier;
      this.contentIdentifier = contentIdentifier;
   }

   public byte[] getContentIdentifier() {
      return this.contentIdentifier;
   }

   public byte[] getDestination() {
      return this.destination;
   }

   public byte[] getSource() {
      return this.source;
   }

   public int getTransactionIdentifier() {
      return this.transactionIdentifier;
   }

   public boolean isConfirm() {
      return this.confirm;
   }

   /**
    * The setters let a handler change the carried context after the exception is constructed.
    */
   public void setConfirm(boolean confirm) {
      this.confirm = confirm;
   }

   public void setContentIdentifier(byte[] contentIdentifier) {
      this.contentIdentifier = contentIdentifier;
   }

   public void setDestination(byte[] destination) {
      this.destination = destination;
   }

   public void setSource(byte[] source) {
      this.source = source;
   }

   public void setTransactionIdentifier(int transactionIdentifier) {
      this.transactionIdentifier = transactionIdentifier;
   }
}
