/*
 * Runs the client side of an NTLM exchange as a GSS context. initSecContext is a three-state
 * machine: it first emits a fixed 32-byte Type 1 message, then takes the server's Type 2 message,
 * pulls out its flags and 8-byte challenge, and answers with a Type 3 message. The LM and NT
 * responses in that reply each come from desEncrypt3, which DES-encrypts the challenge under three
 * keys cut from one of the credential's hashes. createType3Message writes a 64-byte header of
 * little-endian lengths and offsets, followed by the domain, user, host and both responses. The
 * state field must advance in order, and a null input restarts the exchange.
 */
package net.rim.ippp.ntlm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESKeySpec;

import net.rim.ippp.impl.core.gss.GssContextStub;
import net.rim.jgss.ntlm.NtlmMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Provides implementation of a Ntlm Context element
 *
 */
public class NtlmContext extends GssContextStub {
  /**
   * Source of the user name, the domain and both response keys; it is only read on the second
   * initSecContext step.
   */
  private NtlmCredential credential;
  /**
   * 0 before the Type 1 message is sent, 1 while waiting for the Type 2 message, 2 once the Type 3
   * reply is built; any other value also ends in the exception.
   */
  private int state;
  // Ntlm header constants
  private final static short HEADER_LENGTH = 64;
  /**
   * The challenge sits right after the flags, at bytes 24 to 31 of the Type 2 message.
   */
  private final static short CHALLENGE_LENGTH = 8;
  /**
   * A Type 2 message shorter than FLAGS_OFFSET + 4 + CHALLENGE_LENGTH, i.e. 32 bytes, is rejected.
   */
  private final static short FLAGS_OFFSET = 20;
  /**
   * Matches the 24 bytes desEncrypt3 returns; it is written as both the length and the maximum
   * length of each response field, whatever arrays are passed in.
   */
  private final static short RESPONSE_LENGTH = 24;
  /**
   * Chosen when the server's flags carry FLAG_UNICODE and gives two bytes per character; with
   * US-ASCII, String.getBytes turns characters it cannot map into '?'.
   */
  private static final String UNICODE_CHARSET = "UTF-16LE";
  private static final String OEM_CHARSET = "US-ASCII";

  // Unicode bit of the negotiate flags
  private final static int FLAG_UNICODE = 0x00000001;

  /**
   * Constructs a NtlmContext object with given requisite parameters.
   *
   * @param peer the distinguished name of the peer
   * @param cred the NtlmCredential associated with the context
   * @param lifetime the lifetime for the context
   *
   * @see GSSContext
   */
  public NtlmContext(NtlmName peer, NtlmCredential cred, int lifetime) {
    this.credential = cred;
    // Starting in state 0 makes the first initSecContext call produce the Type 1 message.
    state = 0;
  }

  /**
   * This is the same OID that NtlmName.canonicalize accepts.
   */
  public Oid getMech() throws GSSException {
    return NtlmMechanism.mechOid;
  }

  /**
   * Each call advances state by one step, and a null input first resets it to 0, so passing null
   * after a Type 1 message was sent starts over with a fresh Type 1 message instead of parsing.
   */
  public byte[] initSecContext(byte[] input, int offset, int len)
        throws GSSException {
    byte[] outToken = null;

    if(input == null) {
      state = 0;
    }

    switch(state) {
      case 0:
        state = 1;
        // Any non-null input given in state 0 is not read.
        return createType1Message();
      case 1:
        // parseType2Message fills this in place with bytes 24 to 31 of the input.
        byte[] challenge = new byte[8];
        NtlmName name = (NtlmName) credential.getName();
        // The returned flags are the little-endian value; later steps only test FLAG_UNICODE, to
        // pick the charset for the strings.
        int flags = parseType2Message(input, challenge);
        byte[] lmResponse = computeLmResponse(challenge);
        byte[] ntResponse = computeNtResponse(challenge);
        outToken = createType3Message(name.getDomain(), name.getUser(),
                            localHostName, lmResponse, ntResponse, flags);
        // State moves to 2 only after the reply is built, so if parsing or encryption throws, the
        // context stays in state 1 and can take another Type 2 token.
        state = 2;
        return outToken;
      case 2:
      default:
        // A third call without a null reset ends here.
        throw new GSSException(0, 0, "Internal error, Cannot init context." );
    }
  }

  /**
   * Uses the same three-key DES scheme as computeLmResponse, keyed with the NT hash instead of the
   * LM hash.
   */
  public byte[] computeNtResponse(byte[] challenge) throws GSSException{
    byte[] responseKeyNt = credential.getResponseKeyNt();
    return desEncrypt3(responseKeyNt, challenge);
  }

  public byte[] computeLmResponse(byte[] challenge) throws GSSException {
    byte[] responseKeyLm = credential.getResponseKeyLm();
    return desEncrypt3(responseKeyLm, challenge);
  }

  /**
   * Builds 24 bytes by DES-encrypting the challenge (ECB, no padding) three times, under keys made
   * from responseKey bytes 0-6, 7-13 and 14-20, and writes the results to ret at offsets 0, 8 and
   * 16. responseKey must therefore hold at least 21 bytes, and challenge should be one 8-byte
   * block so each result fills exactly one slot; a length that is not a multiple of 8 fails with
   * IllegalBlockSizeException, which is reported as a GSSException.
   */
  private byte[] desEncrypt3(byte[] responseKey,
                             byte[] challenge) throws GSSException {

    try {
      byte[] ret = new byte[24];  // 3 * length of a single DES block

      Cipher desCipher = Cipher.getInstance("DES/ECB/NoPadding");
      DESKeySpec desKey = toDesKeySpec(responseKey);
      SecretKeyFactory desKeyFact = SecretKeyFactory.getInstance("DES");
      desCipher.init(Cipher.ENCRYPT_MODE, desKeyFact.generateSecret(desKey));
      desCipher.doFinal(challenge, 0, challenge.length, ret, 0);

      // Calling init again replaces the key on the same cipher instance; this block goes to
      // ret[8..15].
      desKey = toDesKeySpecAt(responseKey, 7);
      desCipher.init(Cipher.ENCRYPT_MODE, desKeyFact.generateSecret(desKey));
      desCipher.doFinal(challenge ,0,challenge.length, ret, 8);

      desKey = toDesKeySpecAt(responseKey, 14);
      desCipher.init(Cipher.ENCRYPT_MODE, desKeyFact.generateSecret(desKey));
      desCipher.doFinal(challenge ,0,challenge.length, ret, 16);
      return ret;
    } catch (NoSuchAlgorithmException e) {
      throw new GSSException(GSSException.FAILURE, 0, "NoSuchAlgorithmException: " + e.getMessage());
    } catch (NoSuchPaddingException e) {
      throw new GSSException(GSSException.FAILURE, 0, "NoSuchPaddingException: " + e.getMessage());
    } catch (InvalidKeySpecException e) {
      throw new GSSException(GSSException.FAILURE, 0, "InvalidKeySpecException: " + e.getMessage());
    } catch (InvalidKeyException e) {
      throw new GSSException(GSSException.FAILURE, 0, "InvalidKeyException: " + e.getMessage());
    } catch (BadPaddingException e) {
      throw new GSSException(GSSException.FAILURE, 0, "BadPaddingException: " + e.getMessage());
    } catch (IllegalBlockSizeException e) {
      throw new GSSException(GSSException.FAILURE, 0, "IllegalBlockSizeException: " + e.getMessage());
    } catch (ShortBufferException e){
      throw new GSSException(GSSException.FAILURE, 0, "ShortBufferException: " + e.getMessage());
    }catch (NullPointerException e){
      throw new GSSException(GSSException.FAILURE, 0, "NullPointerException: " + e.getMessage());
    }
  }

  /**
   * Builds the key from bytes 0 to 6, the first of desEncrypt3's three slices.
   */
  private DESKeySpec toDesKeySpec(byte[] keyValue) {
    return toDesKeySpecAt(keyValue, 0);

  }

  // Spreads 7 key bytes starting at start over 8 DES key bytes
  private DESKeySpec toDesKeySpecAt(byte[] keyValue, int start) {
    // Each output byte holds 7 key bits in its top positions, and bit 0 is left for the parity
    // step. Byte i (1 to 6) joins the low i bits of input byte i-1, shifted up by 8-i, with the
    // top 8-i bits of input byte i. Example: input bytes 0xFF then 0x00 give keyBytes[1] = 0x80,
    // and parity leaves it as 0x80.
    byte[] keyBytes = new byte[8];

    keyBytes[0] = (byte)( keyValue[start]);
    keyBytes[1] = (byte)((keyValue[start] & 0xFF) << 7 | ((keyValue[start + 1] & 0xFF) >>> 1));
    // Advancing start makes each following line read the next adjacent pair of input bytes.
    start++;
    keyBytes[2] = (byte)((keyValue[start] & 0xFF) << 6 | ((keyValue[start + 1] & 0xFF) >>> 2));
    start++;
    keyBytes[3] = (byte)((keyValue[start] & 0xFF) << 5 | ((keyValue[start + 1] & 0xFF) >>> 3));
    start++;
    keyBytes[4] = (byte)((keyValue[start] & 0xFF) << 4 | ((keyValue[start + 1] & 0xFF) >>> 4));
    start++;
    keyBytes[5] = (byte)((keyValue[start] & 0xFF) << 3 | ((keyValue[start + 1] & 0xFF) >>> 5));
    start++;
    keyBytes[6] = (byte)((keyValue[start] & 0xFF) << 2 | ((keyValue[start + 1] & 0xFF) >>> 6));
    start++;
    // These are the low 7 bits of the seventh input byte, read at the original start + 6.
    keyBytes[7] = (byte)((keyValue[start] & 0xFF) << 1);
    // Bit 0 of each byte is the DES parity bit and carries none of the 56 key bits.
    setOddParity(keyBytes);
    try {
      return new DESKeySpec(keyBytes);
    } catch (InvalidKeyException e) {
      // cannot happen, the key is always 8 bytes long
      return null;
    }
  }

  private void setOddParity(byte[] bytes) {
    setOddParityRange(bytes, 0, bytes.length);
  }

  /**
   * A null array or a range outside the array throws IllegalArgumentException, and a count of 0
   * changes nothing.
   */
  private void setOddParityRange(byte[] bytes, int start, int count) {
    if (bytes == null || start < 0 || count < 0 || start + count > bytes.length)
    {
      throw new IllegalArgumentException();
    }
    // Afterwards each byte in the range has an odd number of set bits. Example: 0x80 becomes 0x81
    // after the OR; that has two set bits, so bit 0 is cleared again, giving 0x80. 0x00 becomes
    // 0x01 and stays that way.
    while (count > 0)
    {
      // ensure the least significant bit of each byte in [start, start + count)
      // is 1 and the others are preserved
      bytes[start] |= 1;
      // calculate the parity of the byte
      byte oddBits = (byte)(bytes[start] ^ (bytes[start] >> 4));
      // Sign extension from >> on negative bytes only reaches the high bits. Bit 0 ends up as the
      // XOR of all eight bits, so it is 0 exactly when the upper seven bits already have odd
      // parity.
      oddBits = (byte)(oddBits ^ (oddBits >> 2));
      oddBits = (byte)(oddBits ^ (oddBits >> 1));
      // set the least significant bit according to the parity of 7 MSB's
      bytes[start] &= (byte)(oddBits | 0xFE);
      --count;
      ++start;
    }
  }

  // We do not support Anonymous flags, Key Exchange or Sign flags
  private byte[] createType1Message() {
    // The array starts zeroed, so each |= acts as a plain store, and bytes 16 to 31 stay zero.
    byte[] ret = new byte[32];

    ret[0] |= 0x4e;
    ret[1] |= 0x54;
    ret[2] |= 0x4c;
    ret[3] |= 0x4d; //Signature NTLM
    ret[4] |= 0x53;
    ret[5] |= 0x53;
    ret[6] |= 0x50;
    ret[7] |= 0x00;
    // Message type 1, stored as a little-endian 32-bit value.
    ret[8] |= 0x01;
    ret[9] |= 0x00;
    ret[10] |= 0x00;
    ret[11] |= 0x00; //Type1Marker
    // These flags are a little-endian 32-bit constant and depend on neither the credential nor any
    // input.
    ret[12] |= 0x07;
    ret[13] |= 0x82;
    ret[14] |= 0x00;
    ret[15] |= 0xa0; // Flags

    return ret;
  }

  private int parseType2Message(byte[] msg, byte[] challenge) throws GSSException {
    // The check covers exactly the flags and the challenge; nothing past byte 31 is read.
    if (msg == null || msg.length < FLAGS_OFFSET + 4 + CHALLENGE_LENGTH) {
      throw new GSSException(GSSException.DEFECTIVE_TOKEN, 0,
                             "Type 2 message too short");
    }
    // the flags are stored little-endian at offset 20
    byte flagBuf[] = new byte[4];
    for (int i = 0; i < 4; i++) {
      flagBuf[i] = msg[FLAGS_OFFSET+i];
    }
    // decodeInt reads big-endian, so swapBytes below turns the value back into the little-endian
    // one. Example: bytes 01 02 00 00 decode to 0x01020000 and come back as 0x00000201, whose bit
    // 0 is FLAG_UNICODE.
    int flags = decodeInt(flagBuf);

    // the challenge follows the flags
    System.arraycopy(msg, 24, challenge, 0, CHALLENGE_LENGTH);
    return swapBytes(flags);
  }

  // We do not support Anonymous flags, Key Exchange or Sign flags
  private byte[] createType3Message(String domain, String userName, String localHost,
                                    byte[] lmAnswer, byte[] ntAnswer, int flags) throws GSSException {
    // The payload starts right after the 64-byte header.
    int headerLength = HEADER_LENGTH;
    byte[] domainBytes = null;
    byte[] userBytes = null;
    byte[] localHostBytes = null;
    byte[] buf         = null;

    // Only this bit of the server's flags shapes the reply; the flags written at bytes 60 to 63
    // are otherwise fixed.
    boolean unicodeFlag = ((flags & FLAG_UNICODE) != 0) ? true : false;

    try{
      // Determine the charset based on unicode flag, and encode accordingly
      String charsetName = (unicodeFlag ? UNICODE_CHARSET : OEM_CHARSET);
      domainBytes = domain.getBytes(charsetName);
      userBytes = userName.getBytes(charsetName);
      localHostBytes = localHost.getBytes(charsetName);
    } catch(UnsupportedEncodingException e) {
      throw new GSSException(GSSException.FAILURE,
                         0, "UnsuportedEncodingException: " + e.getMessage());
    }

    // The payload order is domain, user, host, LM, NT, and the offsets below add up in that order.
    // Example with Unicode, domain "D", user "ab", host "h" and two 24-byte responses: domain at
    // 64, user at 66, host at 70, LM at 72, NT at 96, for 120 bytes in all.
    int bufLen  = domainBytes.length + userBytes.length + localHostBytes.length
                + ntAnswer.length + lmAnswer.length;

    int bufSize = headerLength + bufLen;

    int offset  = headerLength;
    int domainOffset   = offset;
    offset += domainBytes.length;

    int userOffset     = offset;
    offset += userBytes.length;

    int hostOffset     = offset;
    offset += localHostBytes.length;

    int lmOffset       = offset;
    offset += lmAnswer.length;

    int ntOffset       = offset;

    buf = new byte[bufSize];

    // set up storage arrays
    byte[] sizeBuf3 = null;

    // now put everything in the buffer
    // put the header on
    buf[0] = (byte) 'N';
    buf[1] = (byte) 'T';
    buf[2] = (byte) 'L';
    buf[3] = (byte) 'M';
    buf[4] = (byte) 'S';
    buf[5] = (byte) 'S';
    buf[6] = (byte) 'P';
    buf[7] = (byte) 0;
    buf[8] = (byte) 3; //indicates what type of message this is
    buf[9] = (byte) 0;
    buf[10] = (byte) 0;
    buf[11] = (byte) 0;

    // put the LM response length and offset
    sizeBuf3 = encodeShort((short)lmOffset);
    // Each field is a length, a maximum length and a 32-bit offset; for both responses, the two
    // lengths are RESPONSE_LENGTH.
    buf[12] = (byte)RESPONSE_LENGTH;
    buf[13] = 0;
    buf[14] = (byte)RESPONSE_LENGTH;
    buf[15] = 0;
    buf[16] = (byte)sizeBuf3[1];
    buf[17] = (byte)sizeBuf3[0];
    buf[18] = 0;
    buf[19] = 0;

    sizeBuf3 = null;

    // put the NT response length and offset
    buf[20] = (byte)RESPONSE_LENGTH;
    buf[21] = 0;
    buf[22] = (byte)RESPONSE_LENGTH;
    buf[23] = 0;

    sizeBuf3 = encodeShort((short)ntOffset);

    buf[24] = (byte)sizeBuf3[1];
    buf[25] = (byte)sizeBuf3[0];
    buf[26] = 0;
    buf[27] = 0;

    sizeBuf3 = null;
    // String fields repeat their byte count as both the length and the maximum length.
    sizeBuf3 = encodeShort((short)domainBytes.length);
    buf[28] = (byte) sizeBuf3[1];
    buf[29] = (byte) sizeBuf3[0];
    buf[30] = (byte) sizeBuf3[1];
    buf[31] = (byte) sizeBuf3[0];

    sizeBuf3 = null;
    sizeBuf3 = encodeShort((short)domainOffset);
    buf[32] = (byte)sizeBuf3[1];
    buf[33] = (byte)sizeBuf3[0];
    buf[34] = 0;
    buf[35] = 0;

    sizeBuf3 = null;
    sizeBuf3 = encodeShort((short)userBytes.length);
    buf[36] = (byte)sizeBuf3[1];
    buf[37] = (byte)sizeBuf3[0];
    buf[38] = (byte)sizeBuf3[1];
    buf[39] = (byte)sizeBuf3[0];

    sizeBuf3 = null;
    sizeBuf3 = encodeShort((short)userOffset);
    buf[40] = (byte)sizeBuf3[1];
    buf[41] = (byte)sizeBuf3[0];
    buf[42] = 0;
    buf[43] = 0;

    sizeBuf3 = null;
    sizeBuf3 = encodeShort((short)localHostBytes.length);
    buf[44] = (byte)sizeBuf3[1];
    buf[45] = (byte)sizeBuf3[0];
    buf[46] = (byte)sizeBuf3[1];
    buf[47] = (byte)sizeBuf3[0];

    sizeBuf3 = null;
    sizeBuf3 = encodeShort((short)hostOffset);
    buf[48] = (byte)sizeBuf3[1];
    buf[49] = (byte)sizeBuf3[0];
    buf[50] = 0;
    buf[51] = 0;
    // Bytes 52 to 59 form one more field with zero lengths, and its offset points at the end of
    // the message (bufSize).
    buf[52] = 0;
    buf[53] = 0;
    buf[54] = 0;
    buf[55] = 0;

    sizeBuf3 = null;
    sizeBuf3 = encodeShort((short)bufSize);
    buf[56] = (byte)sizeBuf3[1];
    buf[57] = (byte)sizeBuf3[0];
    buf[58] = 0;
    buf[59] = 0;

    sizeBuf3 = null;

    // Set flags field
    if (unicodeFlag) {
      buf[60] |= 0x05; // Unicode, request target
    } else {
      buf[60] |= 0x06; // OEM, request target
    }
    buf[61] |= 0x82; // NTLM, always sign
    buf[62] |= 0x80; // target info
    buf[63] |= 0xa0; // 128 bit and 56 bit keys


    // The copies follow the same order as the offsets computed above, so they fill the buffer
    // exactly to bufSize.
    System.arraycopy(domainBytes, 0, buf, domainOffset, domainBytes.length);
    System.arraycopy(userBytes, 0, buf, userOffset, userBytes.length);
    System.arraycopy(localHostBytes, 0, buf, hostOffset, localHostBytes.length);
    System.arraycopy(lmAnswer, 0, buf, lmOffset, lmAnswer.length);
    System.arraycopy(ntAnswer, 0, buf, ntOffset, ntAnswer.length);
    return buf;
  }

  /**
   * Returns two bytes, high byte first, through DataOutputStream.writeShort; the in-memory stream
   * does not raise the declared IOException.
   */
  private byte[] encodeShort(short val) throws GSSException{
    try {
      short smallVal = val;
      ByteArrayOutputStream baos = new ByteArrayOutputStream(2);
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeShort(smallVal);
      return baos.toByteArray();
    } catch (IOException ioe) {
      throw new GSSException(GSSException.FAILURE, 0 , "internal encoding error");
    }

  }

  /**
   * Reads the first 4 bytes as a big-endian int; fewer than 4 bytes ends in EOFException, which is
   * rethrown as a GSSException.
   */
  private int decodeInt(byte[] buf) throws GSSException{
    try {
      ByteArrayInputStream baos = new ByteArrayInputStream(buf);
      DataInputStream dis = new DataInputStream(baos);
      int returnInt = dis.readInt();
      baos = null;
      dis = null;
      return returnInt;
    } catch (IOException ioe) {
      throw new GSSException(GSSException.FAILURE, 0, "internal encoding error");
    }
  }

  // reverses the byte order of i
  private int swapBytes(int i)
  {
    // Example: 0x11223344 becomes 0x44332211; using >>> keeps the top byte from sign-extending.
    return ((i >>> 24)) |
           ((i >>> 16) & 0xFF) << 8  |
           ((i >>> 8) & 0xFF) << 16 |
           ((i  & 0xFF)) << 24;
  }

  /**
   * Declared before the static block, so "localhost" is assigned first and only replaced if the
   * lookup succeeds. The name is resolved once per class load and goes into the host field of
   * every Type 3 message.
   */
  private static String localHostName = "localhost";
  static {
    try {
      localHostName = InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      // keep "localhost"
    }
  }
}
