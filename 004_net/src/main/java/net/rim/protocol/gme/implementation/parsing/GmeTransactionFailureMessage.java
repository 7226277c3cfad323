/*
 * A transaction failure message, type code 253, holding a failed transaction identifier, an error
 * code and optional error text. Parsing reads tag-length-value fields in a fixed order: tag 48 for
 * the identifier, tag 48 for the code, then tag 64 for the text if bytes remain. Any malformed
 * field becomes a GmeDeliveryException stamped with this message's addressing and identifiers.
 * writeTo emits the same fields after the type byte, and difference compares two instances field
 * by field.
 */
package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.VarIntCodec;

import torbeto.mirrim.gateway.ByteConverter;

public class GmeTransactionFailureMessage extends GmeMessage {
   protected int errorCode;
   protected int errorTransactionIdentifier;
   /**
    * Raw bytes of the optional tag-64 field; null means absent, and writeTo then leaves the field
    * out.
    */
   protected byte[] errorMessage;

   protected void parseMessageDependantData(DataInputStream stream) throws GmeDeliveryException, IOException {
      String className = "GmeTransactionFailureMessage";
      String methodName = "parseMessageDependantData";
      int tag = stream.read();
      // The length is read before the tag is checked. A wrong tag or a zero length both reject the
      // field.
      int length = VarIntCodec.readVarInt(stream);
      if (tag == 48 && length >= 1) {
         byte[] bytes = readBytes(stream, length);
         this.errorTransactionIdentifier = ByteConverter.bytesToInt(bytes);
         tag = stream.read();
         length = VarIntCodec.readVarInt(stream);
         if (tag == 48 && length >= 1) {
            bytes = readBytes(stream, length);
            this.errorCode = ByteConverter.bytesToInt(bytes);
            // The error message is optional.
            if (stream.available() > 0) {
               tag = stream.read();
               length = VarIntCodec.readVarInt(stream);
               // Once any bytes remain, the third field must be a non-empty tag 64; anything else
               // is an error, not an absent message.
               if (tag == 64 && length >= 1) {
                  this.errorMessage = readBytes(stream, length);
                  return;
               }

               throw new GmeDeliveryException(className, methodName, SharedLogger.getResource("MISSING_OPTIONAL_ERROR_MSG"), this.get_source(), this.get_destination(), this.is_confirm(), this.get_transactionIdentifier(), this.get_contentIdentifier());
            }

         } else {
            throw new GmeDeliveryException(className, methodName, SharedLogger.getResource("MISSING_ERRORCODE"), this.get_source(), this.get_destination(), this.is_confirm(), this.get_transactionIdentifier(), this.get_contentIdentifier());
         }
      } else {
         throw new GmeDeliveryException(className, methodName, SharedLogger.getResource("MISSING_TRANSACTIONID"), this.get_source(), this.get_destination(), this.is_confirm(), this.get_transactionIdentifier(), this.get_contentIdentifier());
      }
   }

   public void execute() {
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      // new String decodes with the platform default charset; with no error text only the label is
      // produced.
      buffer.append("Transaction Failure Message:").append(this.errorMessage != null ? new String(this.errorMessage) : "");
      return buffer.toString();
   }

   public void writeTo(OutputStream stream) throws IOException {
      super.writeTo(stream);
      // Each field goes out as tag, VarIntCodec length, then bytes. For example, errorMessage
      // "abc" adds tag 64, the length 3 and the three bytes.
      stream.write(253);
      stream.write(48);
      byte[] idBytes = ByteConverter.intToBytes(this.errorTransactionIdentifier);
      VarIntCodec.writeVarInt(stream, idBytes.length);
      writeBytes(stream, idBytes);
      stream.write(48);
      byte[] codeBytes = ByteConverter.intToBytes(this.errorCode);
      VarIntCodec.writeVarInt(stream, codeBytes.length);
      writeBytes(stream, codeBytes);
      // Leaving the field out when null matches the parser, which reads no remaining bytes as no
      // message.
      if (this.errorMessage != null) {
         stream.write(64);
         VarIntCodec.writeVarInt(stream, this.errorMessage.length);
         writeBytes(stream, this.errorMessage);
      }

   }

   public int get_errorCode() {
      return this.errorCode;
   }

   public byte[] get_errorMessage() {
      return this.errorMessage;
   }

   public int get_errorTransactionIdentifier() {
      return this.errorTransactionIdentifier;
   }

   public void set_errorCode(int errorCode) {
      this.errorCode = errorCode;
   }

   public void set_errorMessage(byte[] errorMessage) {
      this.errorMessage = errorMessage;
   }

   public void set_errorTransactionIdentifier(int errorTransactionIdentifier) {
      this.errorTransactionIdentifier = errorTransactionIdentifier;
   }

   /**
    * This instance is the expected side and the argument the actual side. The argument must be a
    * GmeTransactionFailureMessage, or the cast throws ClassCastException.
    */
   public String difference(GmeMessage message) {
      String result = super.difference(message);
      GmeTransactionFailureMessage other = (GmeTransactionFailureMessage)message;
      if (other.get_errorCode() != this.errorCode) {
         result = result + "Expected error code is " + this.errorCode + ", actual is " + other.get_errorCode() + ". ";
      }

      // Arrays.equals counts two nulls as equal, so an error text absent on both sides is not
      // reported.
      if (!Arrays.equals(other.get_errorMessage(), this.errorMessage)) {
         result = result + "Expected error message is " + (this.errorMessage != null ? new String(this.errorMessage) : "null") + ", actual is " + (other.get_errorMessage() != null ? new String(other.get_errorMessage()) : "null") + ". ";
      }

      if (other.get_errorTransactionIdentifier() != this.errorTransactionIdentifier) {
         result = result + "Expected error transaction identifier is " + this.errorTransactionIdentifier + ", actual is " + other.get_errorTransactionIdentifier() + ". ";
      }

      return result;
   }

   /**
    * Sets the inherited type code to 253, the same value writeTo writes as a literal; keep them in
    * step.
    */
   public GmeTransactionFailureMessage() {
      super.messageType = 253;
   }
}
