/*
 * Acts as the client side of an NTLM handshake behind a GSS context: the first initSecContext call
 * returns a type 1 negotiate message, and the second parses the server's type 2 challenge and
 * returns a type 3 authenticate message. The state field enforces this order, and a null token
 * restarts it. The type 3 answers are either LMv2 and NTLMv2 HMAC responses over a fresh client
 * nonce, or DES responses keyed from the credential, chosen by a property read once at class load.
 * Small helpers convert between bytes and numbers, because the Data streams are big-endian while
 * the message fields are little-endian.
 */
package net.rim.jgss.ntlm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESKeySpec;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.jgss.GSSContextBase;
import net.rim.security.auth.module.ntlm.NtlmPrivateCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class NtlmInitiatorContext extends GSSContextBase {
   /**
    * Handshake step: 0 before the type 1 message, 1 while waiting for the type 2 challenge, 2 once
    * the type 3 message has been produced.
    */
   private int state;
   private NtlmCredential credential;
   /**
    * Read once when the class loads and defaults to true; when true, initSecContext sends LMv2 and
    * NTLMv2 responses, otherwise the DES-based responses.
    */
   private static final boolean NTLMV2_ENABLED = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.authentication.ntlmv2Enabled", true);
   private static final short TYPE3_HEADER_LENGTH = 64;
   private static final short CHALLENGE_LENGTH = 8;
   /**
    * Byte offsets into the type 2 token: flags at 20, the 8-byte challenge at 24, and the target
    * information length at 40, with its offset field at 44.
    */
   private static final short TYPE2_FLAGS_OFFSET = 20;
   private static final short TYPE2_CHALLENGE_OFFSET = 24;
   private static final short TYPE2_TARGET_INFO_OFFSET = 40;
   private static final String UNICODE_ENCODING = "UTF-16LE";
   private static final String OEM_ENCODING = "US-ASCII";
   /**
    * Low bit of the type 2 flags; when set, the type 3 strings are written as UTF-16LE instead of
    * US-ASCII.
    */
   private static final int NEGOTIATE_UNICODE = 1;
   /**
    * Computed once at class load and sent as the workstation field of each type 3 message; it
    * falls back to localhost if the lookup throws.
    */
   private static String hostname;

   static {
      try {
         hostname = InetAddress.getLocalHost().getHostName();
      } catch (Exception e) {
         hostname = "localhost";
      }

   }

   /**
    * The credential supplies both the name written into the type 3 message and the key material
    * for the responses.
    */
   public NtlmInitiatorContext(NtlmName name, NtlmCredential credential, int lifetime) {
      this.credential = credential;
      this.state = 0;
   }

   @Override
   public Oid getMech() {
      return NtlmMechanism.MECH_OID;
   }

   @Override
   public byte[] initSecContext(byte[] token, int offset, int length) throws GSSException {
      byte[] output = null;
      // A null token restarts the handshake, so the next output is a new type 1 message whatever
      // the previous state was.
      if(token == null) {
         this.state = 0;
      }

      switch(this.state) {
      // In state 0 any token passed in is ignored and a type 1 message is returned.
      case 0:
         this.state = 1;
         output = this.createType1Message();
         break;
      case 1:
         byte[] challenge = new byte[CHALLENGE_LENGTH];
         NtlmName name = (NtlmName)this.credential.getName();
         // Fills challenge with the 8 server challenge bytes and returns the type 2 flags; a token
         // shorter than 32 bytes fails with DEFECTIVE_TOKEN.
         int flags = this.readType2Message(token, challenge);
         byte[] lmResult = null;
         byte[] ntResult = null;
         if(NTLMV2_ENABLED) {
            byte[] targetInfo = this.readTargetInfo(token);
            // One 8-byte client nonce is shared by the LMv2 and NTLMv2 responses of this message.
            Random random = new SecureRandom();
            byte[] clientNonce = new byte[8];
            random.nextBytes(clientNonce);
            lmResult = this.buildLmv2Response(challenge, clientNonce);
            ntResult = this.buildNtlmv2Response(targetInfo, challenge, clientNonce);
         } else {
            lmResult = this.lmResponse(challenge);
            ntResult = this.ntResponse(challenge);
         }

         // Domain and user come from the credential's name, the workstation from the static
         // hostname, and the type 2 flags decide the string encoding.
         output = this.createType3Message(name.getDomain(), name.getPrincipalName(), hostname, lmResult, ntResult, flags);
         // From state 2, a further call with a non-null token throws until a null token resets the
         // context.
         this.state = 2;
         break;
      case 2:
      default:
         throw new GSSException(0, 0, "Internal error, Cannot init context.");
      }

      return output;
   }

   /**
    * The NT hash serves as DES key material, so it must hold at least 21 bytes for desResponse.
    */
   public byte[] ntResponse(byte[] challenge) throws GSSException {
      return this.desResponse(this.credential.getNtHash(), challenge);
   }

   /**
    * Keys the DES response with the credential's session key, which must hold at least 21 bytes.
    */
   public byte[] lmResponse(byte[] challenge) throws GSSException {
      return this.desResponse(this.credential.getSessionKey(), challenge);
   }

   // Encrypts the challenge with three DES keys taken from the 21-byte key material.
   private byte[] desResponse(byte[] keyMaterial, byte[] challenge) throws GSSException {
      // Three 8-byte blocks: bytes 0-7 come from key material bytes 0-6, bytes 8-15 from bytes
      // 7-13, and bytes 16-23 from bytes 14-20.
      byte[] response = new byte[24];

      try {
         // NoPadding requires the input length to be a multiple of 8; the 8-byte challenge gives
         // exactly one block per key.
         Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
         DESKeySpec firstKey = this.createDesKey(keyMaterial);
         // Mode 1 is Cipher.ENCRYPT_MODE; each init replaces the previous key on the same cipher.
         cipher.init(1, SecretKeyFactory.getInstance("DES").generateSecret(firstKey));
         cipher.doFinal(challenge, 0, challenge.length, response, 0);
         DESKeySpec secondKey = this.createDesKey(keyMaterial, 7);
         cipher.init(1, SecretKeyFactory.getInstance("DES").generateSecret(secondKey));
         cipher.doFinal(challenge, 0, challenge.length, response, 8);
         DESKeySpec thirdKey = this.createDesKey(keyMaterial, 14);
         cipher.init(1, SecretKeyFactory.getInstance("DES").generateSecret(thirdKey));
         cipher.doFinal(challenge, 0, challenge.length, response, 16);
         return response;
      } catch (NoSuchAlgorithmException e) {
         throw new GSSException(11, 0, "NoSuchAlgorithmException: " + e.getMessage());
      } catch (NoSuchPaddingException e) {
         throw new GSSException(11, 0, "NoSuchPaddingException: " + e.getMessage());
      } catch (InvalidKeySpecException e) {
         throw new GSSException(11, 0, "InvalidKeySpecException: " + e.getMessage());
      } catch (InvalidKeyException e) {
         throw new GSSException(11, 0, "InvalidKeyException: " + e.getMessage());
      } catch (BadPaddingException e) {
         throw new GSSException(11, 0, "BadPaddingException: " + e.getMessage());
      } catch (IllegalBlockSizeException e) {
         throw new GSSException(11, 0, "IllegalBlockSizeException: " + e.getMessage());
      } catch (ShortBufferException e) {
         throw new GSSException(11, 0, "ShortBufferException: " + e.getMessage());
      } catch (NullPointerException e) {
         throw new GSSException(11, 0, "NullPointerException: " + e.getMessage());
      }
   }

   private DESKeySpec createDesKey(byte[] keyMaterial) {
      return this.createDesKey(keyMaterial, 0);
   }

   // Spreads 7 key bytes over 8 bytes, leaving the low bit of each for parity.
   private DESKeySpec createDesKey(byte[] keyMaterial, int offset) {
      byte[] key = new byte[8];
      // key[1] takes the low bit of byte 0 as its top bit and the top seven bits of byte 1 below
      // it; setOddParity then overwrites bit 0, so each output byte carries seven key bits in bits
      // 7 to 1.
      key[0] = keyMaterial[offset];
      key[1] = (byte)((keyMaterial[offset] & 255) << 7 | (keyMaterial[offset + 1] & 255) >>> 1);
      ++offset;
      key[2] = (byte)((keyMaterial[offset] & 255) << 6 | (keyMaterial[offset + 1] & 255) >>> 2);
      ++offset;
      key[3] = (byte)((keyMaterial[offset] & 255) << 5 | (keyMaterial[offset + 1] & 255) >>> 3);
      ++offset;
      key[4] = (byte)((keyMaterial[offset] & 255) << 4 | (keyMaterial[offset + 1] & 255) >>> 4);
      ++offset;
      key[5] = (byte)((keyMaterial[offset] & 255) << 3 | (keyMaterial[offset + 1] & 255) >>> 5);
      ++offset;
      key[6] = (byte)((keyMaterial[offset] & 255) << 2 | (keyMaterial[offset + 1] & 255) >>> 6);
      ++offset;
      // The offset has advanced by six, so this is the seventh input byte; calls with offsets 0, 7
      // and 14 therefore read 21 bytes in all.
      key[7] = (byte)((keyMaterial[offset] & 255) << 1);
      this.setOddParity(key);

      try {
         return new DESKeySpec(key);
      } catch (InvalidKeyException e) {
         return null;
      }
   }

   private void setOddParity(byte[] key) {
      this.setOddParity(key, 0, key.length);
   }

   // Sets the low bit of each byte so that the byte has odd parity.
   private void setOddParity(byte[] bytes, int offset, int length) {
      // A null array or a range outside it throws IllegalArgumentException; a zero length changes
      // nothing.
      if(bytes != null && offset >= 0 && length >= 0 && offset + length <= bytes.length) {
         while(length > 0) {
            // Forcing bit 0 to 1 first means the folds below measure the parity of the byte with
            // bit 0 set.
            bytes[offset] |= 1;
            // Each fold XORs the value with a shifted copy, so bit 0 of folded1 ends as the XOR of
            // all eight bits; sign extension from >> only reaches higher bits, which the mask
            // ignores.
            byte folded4 = (byte)(bytes[offset] ^ bytes[offset] >> 4);
            byte folded2 = (byte)(folded4 ^ folded4 >> 2);
            byte folded1 = (byte)(folded2 ^ folded2 >> 1);
            // Keeps bit 0 if the count of ones is already odd, otherwise clears it. Example: 0x80
            // becomes 0x81 with two ones, so bit 0 is cleared back to 0x80, which has one.
            bytes[offset] &= (byte)(folded1 | 254);
            --length;
            ++offset;
         }

      } else {
         throw new IllegalArgumentException();
      }
   }

   // NTLMSSP signature followed by message type 1 and the negotiate flags.
   private byte[] createType1Message() {
      // Only the first 16 bytes are set; bytes 16 to 31 stay zero.
      byte[] message = new byte[32];
      message[0] = (byte)(message[0] | 78);
      message[1] = (byte)(message[1] | 84);
      message[2] = (byte)(message[2] | 76);
      message[3] = (byte)(message[3] | 77);
      message[4] = (byte)(message[4] | 83);
      message[5] = (byte)(message[5] | 83);
      message[6] = (byte)(message[6] | 80);
      message[7] = (byte)(message[7] | 0);
      message[8] = (byte)(message[8] | 1);
      message[9] = (byte)(message[9] | 0);
      message[10] = (byte)(message[10] | 0);
      message[11] = (byte)(message[11] | 0);
      // Bytes 12 to 15 are the negotiate flags, least significant byte first.
      message[12] = (byte)(message[12] | 7);
      message[13] = (byte)(message[13] | 130);
      message[14] = (byte)(message[14] | 0);
      message[15] = (byte)(message[15] | 160);
      return message;
   }

   // Copies the server challenge out of the type 2 message and returns its flags.
   private int readType2Message(byte[] token, byte[] challenge) throws GSSException {
      byte[] flagBytes = new byte[4];
      // 32 bytes cover everything up to the end of the challenge at byte 31; target information is
      // checked separately.
      if(token.length < 32) {
         throw new GSSException(10, 0, "Type 2 message too short");
      }

      for(int index = 0; index < 4; ++index) {
         flagBytes[index] = token[index + TYPE2_FLAGS_OFFSET];
      }

      // readInt is big-endian, so reverseEndian restores the little-endian wire value; for bytes
      // 01 00 00 00 readInt gives 0x01000000 and the returned flags are 1.
      int flags = this.bytesToInt(flagBytes);
      System.arraycopy(token, TYPE2_CHALLENGE_OFFSET, challenge, 0, CHALLENGE_LENGTH);
      return this.reverseEndian(flags);
   }

   private byte[] readTargetInfo(byte[] token) throws GSSException {
      // 48 bytes reach past the target information length at 40 and its offset at 44.
      if(token.length < 48) {
         throw new GSSException(10, 0, "Type 2 message has no target information");
      }

      byte[] lengthBytes = new byte[2];
      System.arraycopy(token, TYPE2_TARGET_INFO_OFFSET, lengthBytes, 0, 2);
      short targetInfoLength = this.reverseShort(this.bytesToShort(lengthBytes));
      byte[] offsetBytes = new byte[2];
      // Bytes 42 and 43 hold the maximum length, which is skipped; only the low 16 bits of the
      // offset field at 44 are read.
      System.arraycopy(token, 44, offsetBytes, 0, 2);
      short targetInfoOffset = this.reverseShort(this.bytesToShort(offsetBytes));
      // Masking with 0xFFFF turns the signed shorts into values from 0 to 65535, so large lengths
      // or offsets do not turn negative.
      int infoLength = targetInfoLength & 0xFFFF;
      int infoOffset = targetInfoOffset & 0xFFFF;
      // Subtracting instead of adding keeps the check free of overflow. Example: a 100-byte token
      // with offset 60 allows a length up to 40; length 41 fails.
      if(infoOffset > token.length || infoLength > token.length - infoOffset) {
         throw new GSSException(10, 0, "Type 2 message target information out of range");
      }

      // A zero length yields an empty array, and the NTLMv2 blob then carries no target
      // information.
      byte[] targetInfo = new byte[infoLength];
      System.arraycopy(token, infoOffset, targetInfo, 0, infoLength);
      return targetInfo;
   }

   private byte[] createType3Message(String domain, String user, String host, byte[] lmResult, byte[] ntResult, int flags) throws GSSException {
      int headerLength = TYPE3_HEADER_LENGTH;
      boolean unicode = (flags & NEGOTIATE_UNICODE) != 0;
      byte[] domainBytes;
      byte[] userBytes;
      byte[] hostBytes;

      try {
         // These names match UNICODE_ENCODING and OEM_ENCODING.
         String encoding = unicode?"UTF-16LE":"US-ASCII";
         domainBytes = domain.getBytes(encoding);
         userBytes = user.getBytes(encoding);
         hostBytes = host.getBytes(encoding);
      } catch (UnsupportedEncodingException e) {
         throw new GSSException(11, 0, "UnsuportedEncodingException: " + e.getMessage());
      }

      // The payload order is domain, user, host, LM response, NT response, each starting right
      // after the previous one. Example with Unicode, one-letter domain, user and host and a
      // 24-byte LM response: offsets 64, 66 and 68, LM at 70 and NT at 94.
      int messageLength = headerLength + domainBytes.length + userBytes.length + hostBytes.length + ntResult.length + lmResult.length;
      int domainOffset = headerLength;
      int userOffset = domainOffset + domainBytes.length;
      int hostOffset = userOffset + userBytes.length;
      int lmOffset = hostOffset + hostBytes.length;
      int ntOffset = lmOffset + lmResult.length;
      byte[] message = new byte[messageLength];
      message[0] = 78;
      message[1] = 84;
      message[2] = 76;
      message[3] = 77;
      message[4] = 83;
      message[5] = 83;
      message[6] = 80;
      message[7] = 0;
      message[8] = 3;
      message[11] = 0;
      message[10] = 0;
      message[9] = 0;
      // LM length and maximum length are written as the constant 24, not as lmResult.length.
      message[12] = 24;
      message[13] = 0;
      message[14] = 24;
      message[15] = 0;
      // shortToBytes is big-endian, so index 1 is stored first to make the field little-endian;
      // for offset 70 (0x0046), bytes 16 and 17 become 0x46 and 0x00.
      byte[] lmOffsetBytes = this.shortToBytes((short)lmOffset);
      message[16] = lmOffsetBytes[1];
      message[17] = lmOffsetBytes[0];
      message[19] = 0;
      message[18] = 0;
      // The NT length is taken from ntResult because the NTLMv2 response grows with the target
      // information.
      byte[] ntLengthBytes = this.shortToBytes((short)ntResult.length);
      message[20] = ntLengthBytes[1];
      message[21] = ntLengthBytes[0];
      message[22] = ntLengthBytes[1];
      message[23] = ntLengthBytes[0];
      byte[] ntOffsetBytes = this.shortToBytes((short)ntOffset);
      message[24] = ntOffsetBytes[1];
      message[25] = ntOffsetBytes[0];
      message[27] = 0;
      message[26] = 0;
      byte[] domainLengthBytes = this.shortToBytes((short)domainBytes.length);
      message[28] = domainLengthBytes[1];
      message[29] = domainLengthBytes[0];
      message[30] = domainLengthBytes[1];
      message[31] = domainLengthBytes[0];
      byte[] domainOffsetBytes = this.shortToBytes((short)domainOffset);
      message[32] = domainOffsetBytes[1];
      message[33] = domainOffsetBytes[0];
      message[35] = 0;
      message[34] = 0;
      byte[] userLengthBytes = this.shortToBytes((short)userBytes.length);
      message[36] = userLengthBytes[1];
      message[37] = userLengthBytes[0];
      message[38] = userLengthBytes[1];
      message[39] = userLengthBytes[0];
      byte[] userOffsetBytes = this.shortToBytes((short)userOffset);
      message[40] = userOffsetBytes[1];
      message[41] = userOffsetBytes[0];
      message[43] = 0;
      message[42] = 0;
      byte[] hostLengthBytes = this.shortToBytes((short)hostBytes.length);
      message[44] = hostLengthBytes[1];
      message[45] = hostLengthBytes[0];
      message[46] = hostLengthBytes[1];
      message[47] = hostLengthBytes[0];
      byte[] hostOffsetBytes = this.shortToBytes((short)hostOffset);
      message[48] = hostOffsetBytes[1];
      message[49] = hostOffsetBytes[0];
      // Bytes 52 to 59 form an empty buffer: length and maximum length 0, with its offset set to
      // the full message length.
      message[52] = 0;
      message[51] = 0;
      message[50] = 0;
      message[55] = 0;
      message[54] = 0;
      message[53] = 0;
      // Values above 32767 turn negative in the short cast, but the two bytes written still hold
      // the unsigned 16-bit value.
      byte[] messageLengthBytes = this.shortToBytes((short)messageLength);
      message[56] = messageLengthBytes[1];
      message[57] = messageLengthBytes[0];
      message[59] = 0;
      message[58] = 0;
      // Only this low flag byte depends on the negotiated string encoding; bytes 61 to 63 are the
      // same in both cases.
      if(unicode) {
         message[60] |= 5;
      } else {
         message[60] |= 6;
      }

      message[61] |= 130;
      message[62] |= 128;
      message[63] |= 160;
      // The copies go to the offsets already written into the header, so the two must keep the
      // same order.
      System.arraycopy(domainBytes, 0, message, domainOffset, domainBytes.length);
      System.arraycopy(userBytes, 0, message, userOffset, userBytes.length);
      System.arraycopy(hostBytes, 0, message, hostOffset, hostBytes.length);
      System.arraycopy(lmResult, 0, message, lmOffset, lmResult.length);
      System.arraycopy(ntResult, 0, message, ntOffset, ntResult.length);
      return message;
   }

   public byte[] buildNtlmv2Response(byte[] targetInfo, byte[] challenge, byte[] clientNonce) throws GSSException {
      byte[] response = null;

      try {
         // Blob layout: 4-byte signature, 4 reserved zeros, 8-byte timestamp, 8-byte client nonce,
         // 4 zeros, target information, 4 zeros; with 40 bytes of target information the blob is
         // 72 bytes.
         byte[] blobSignature = new byte[]{1, 1, 0, 0};
         byte[] reserved = new byte[]{0, 0, 0, 0};
         byte[] unknown1 = new byte[]{0, 0, 0, 0};
         byte[] unknown2 = new byte[]{0, 0, 0, 0};
         // Current time as a Windows FILETIME: 100 ns units since 1601-01-01, little-endian.
         long timestamp = System.currentTimeMillis();
         timestamp += 11644473600000L;
         timestamp *= 10000L;
         byte[] timestampBytes = new byte[8];

         // Writes the low byte first, so timestampBytes is little-endian; the (byte)(int) cast
         // keeps only the lowest 8 bits on each pass.
         for(int index = 0; index < 8; ++index) {
            timestampBytes[index] = (byte)((int)timestamp);
            timestamp >>>= 8;
         }

         byte[] blob = new byte[blobSignature.length + reserved.length + timestampBytes.length + clientNonce.length + unknown1.length + targetInfo.length + unknown2.length];
         int offset = 0;
         System.arraycopy(blobSignature, 0, blob, offset, blobSignature.length);
         offset += blobSignature.length;
         System.arraycopy(reserved, 0, blob, offset, reserved.length);
         offset += reserved.length;
         System.arraycopy(timestampBytes, 0, blob, offset, timestampBytes.length);
         offset += timestampBytes.length;
         System.arraycopy(clientNonce, 0, blob, offset, clientNonce.length);
         offset += clientNonce.length;
         System.arraycopy(unknown1, 0, blob, offset, unknown1.length);
         offset += unknown1.length;
         System.arraycopy(targetInfo, 0, blob, offset, targetInfo.length);
         offset += targetInfo.length;
         System.arraycopy(unknown2, 0, blob, offset, unknown2.length);
         // The HMAC covers the server challenge followed by the blob and is keyed with getLmHash;
         // the response is that HMAC with the blob appended.
         response = NtlmPrivateCredential.hmacMd5(this.concat(challenge, blob), this.credential.getLmHash());
         response = this.concat(response, blob);
      } catch (Exception e) {
         throw new GSSException(11, 0, "building NTLMv2 type3 response FAILED - " + e.getMessage());
      }

      return response;
   }

   public byte[] buildLmv2Response(byte[] challenge, byte[] clientNonce) throws GSSException {
      byte[] response = null;

      try {
         // The HMAC covers the challenge followed by the same client nonce and is keyed with
         // getLmHash; the nonce is appended after it.
         response = NtlmPrivateCredential.hmacMd5(this.concat(challenge, clientNonce), this.credential.getLmHash());
         response = this.concat(response, clientNonce);
      } catch (Exception e) {
         throw new GSSException(11, 0, "building LMv2 type3 response FAILED - " + e.getMessage());
      }

      return response;
   }

   private byte[] concat(byte[] first, byte[] second) throws NoSuchAlgorithmException {
      byte[] result = new byte[first.length + second.length];
      int offset = 0;
      System.arraycopy(first, 0, result, offset, first.length);
      offset += first.length;
      System.arraycopy(second, 0, result, offset, second.length);
      return result;
   }

   /**
    * DataOutputStream writes big-endian, so index 0 is the high byte; callers swap the two bytes
    * for the message fields.
    */
   private byte[] shortToBytes(short value) throws GSSException {
      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream(2);
         DataOutputStream dataStream = new DataOutputStream(byteStream);
         dataStream.writeShort(value);
         return byteStream.toByteArray();
      } catch (IOException e) {
         throw new GSSException(11, 0, "internal encoding error");
      }
   }

   /**
    * Reads the first two bytes as a big-endian short; fewer than two bytes throws EOFException,
    * which is reported as FAILURE.
    */
   private short bytesToShort(byte[] bytes) throws GSSException {
      short value = 0;

      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
         DataInputStream dataStream = new DataInputStream(byteStream);
         value = dataStream.readShort();
         dataStream = null;
         byteStream = null;
      } catch (IOException e) {
         throw new GSSException(11, 0, "internal encoding error");
      }

      return value;
   }

   /**
    * Reads the first four bytes as a big-endian int; fewer than four bytes fails the same way.
    */
   private int bytesToInt(byte[] bytes) throws GSSException {
      int value = 0;

      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
         DataInputStream dataStream = new DataInputStream(byteStream);
         value = dataStream.readInt();
         dataStream = null;
         byteStream = null;
      } catch (IOException e) {
         throw new GSSException(11, 0, "internal encoding error");
      }

      return value;
   }

   private int reverseEndian(int value) {
      // Swaps all four bytes: 0x01000000 becomes 0x00000001.
      value = value >>> 24 | (value >>> 16 & 255) << 8 | (value >>> 8 & 255) << 16 | (value & 255) << 24;
      return value;
   }

   private short reverseShort(short value) {
      // Example: bytes 28 00 read as 0x2800 become 0x0028, which is 40.
      return Short.reverseBytes(value);
   }
}
