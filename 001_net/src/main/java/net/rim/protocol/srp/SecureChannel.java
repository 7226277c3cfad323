/*
 * Wraps a native secure-channel library behind an integer handle. The constructor opens a channel
 * from a session ID and a server flag, and the two sides swap public keys through getPublicKey and
 * setRemoteKey before encryptData and decryptData pass data through. The library is loaded once in
 * a static block; if every attempt fails, each constructor throws. main builds a client and a
 * server with the same session ID, swaps keys and runs round-trip, replay, tamper and truncation
 * checks, throwing on the first failure.
 */
package net.rim.protocol.srp;

import java.util.Arrays;

public class SecureChannel
{
  /**
   * Zero means no open channel; close calls the native side only for a nonzero handle and then
   * resets it, so a second close does nothing.
   */
  private int handle;
  private static boolean loaded = false;

  // Falls back to loading the native library from the known install locations.
  static
  {
    try
    {
      System.loadLibrary("SecChannel");
      loaded = true;
    } catch (UnsatisfiedLinkError ex) {
      loaded = false;
    }

    // Order tried: the library path by name, then user.dir/../../bin, then user.dir/bin.
    if (!loaded) {
      try {
        String libfile = System.getProperty("user.dir");
        libfile = libfile + "/../../bin";
        System.load(libfile + "/SecChannel.dll");
        loaded = true;
      } catch (UnsatisfiedLinkError ex) {
        loaded = false;
      }
    }
    if (!loaded)
      try {
        String libfile = System.getProperty("user.dir") + "/bin";

        System.load(libfile + "/SecChannel.dll");
        loaded = true;
      } catch (UnsatisfiedLinkError ex) {
        loaded = false;
      }
  }

  public SecureChannel(byte[] sessionID, boolean server)
  {
    if (!loaded) {
      throw new RuntimeException("Cannot load security library");
    }

    this.handle = openChannel(sessionID, server);
  }

  public void close() {
    if (this.handle != 0) closeChannel(this.handle);

    this.handle = 0;
  }

  public byte[] encryptData(byte[] data) {
    return encrypt(this.handle, data);
  }

  public byte[] decryptData(byte[] message) {
    return decrypt(this.handle, message);
  }

  public byte[] getPublicKey() {
    return getLocalPublicKey(this.handle);
  }

  public void setRemoteKey(byte[] key) {
    setRemotePublicKey(this.handle, key);
  }

  /**
   * Native calls are synchronized on the instance, so calls on one channel run one at a time.
   */
  private synchronized native int openChannel(byte[] paramArrayOfByte, boolean paramBoolean);

  private synchronized native byte[] getLocalPublicKey(int paramInt);

  private synchronized native void setRemotePublicKey(int paramInt, byte[] paramArrayOfByte);

  private synchronized native byte[] encrypt(int paramInt, byte[] paramArrayOfByte);

  private synchronized native byte[] decrypt(int paramInt, byte[] paramArrayOfByte);

  private synchronized native void closeChannel(int paramInt);

  private static void verifyRoundTrip(byte[] pt, SecureChannel send, SecureChannel recv)
  {
    if (!Arrays.equals(pt, recv.decryptData(send.encryptData(pt))))
    {
      throw new RuntimeException("Error");
    }

    if (!Arrays.equals(pt, send.decryptData(recv.encryptData(pt))))
      throw new RuntimeException("Error");
  }

  /**
   * Passes only if e2 decrypts once, a second decrypt of e2 throws, and decrypting the earlier e1
   * then throws too.
   */
  private static void verifyRejectsReplay(byte[] pt, SecureChannel send, SecureChannel recv)
  {
    byte[] e1 = send.encryptData(pt);
    byte[] e2 = send.encryptData(pt);

    if (recv.decryptData(e2) == null) {
      throw new RuntimeException("Error");
    }

    try
    {
      recv.decryptData(e2);
    } catch (Exception e) {
      try {
        recv.decryptData(e1);
      } catch (Exception ex) {
        return;
      }
    }
    throw new RuntimeException("Error");
  }

  /**
   * A ciphertext with its first byte changed, and then a fresh one with its last byte changed,
   * must each be rejected with an exception.
   */
  private static void verifyTamperedMessage(byte[] pt, SecureChannel send, SecureChannel recv)
  {
    byte[] e1 = send.encryptData(pt);
    e1[0] = ((byte)(e1[0] + 1));
    try
    {
      recv.decryptData(e1);
    } catch (Exception ex) {
      e1 = send.encryptData(pt);
      e1[(e1.length - 1)] = ((byte)(e1[(e1.length - 1)] + 1));
      try
      {
        recv.decryptData(e1);
      } catch (Exception e) {
        return;
      }
    }
    throw new RuntimeException("Error");
  }

  /**
   * A ciphertext one byte short must be rejected; an empty ciphertext would make new byte[-1]
   * throw NegativeArraySizeException.
   */
  private static void verifyTruncatedMessage(byte[] pt, SecureChannel send, SecureChannel recv)
  {
    byte[] e1 = send.encryptData(pt);
    byte[] trunc = new byte[e1.length - 1];
    System.arraycopy(e1, 0, trunc, 0, e1.length - 1);
    try
    {
      recv.decryptData(trunc);
    }
    catch (Exception ex)
    {
      return;
    }
    throw new RuntimeException("Error");
  }

  private static void runAllChecks(byte[] pt, SecureChannel send, SecureChannel recv) {
    verifyRoundTrip(pt, send, recv);
    verifyRejectsReplay(pt, send, recv);
    verifyTamperedMessage(pt, send, recv);
    verifyTruncatedMessage(pt, send, recv);
  }

  public static void main(String[] args) {
    SecureChannel a = new SecureChannel("hello".getBytes(), false);
    SecureChannel b = new SecureChannel("hello".getBytes(), true);

    // Keys are swapped in both directions before any data is encrypted.
    a.setRemoteKey(b.getPublicKey());
    b.setRemoteKey(a.getPublicKey());

    byte[] pt = "Hello There".getBytes();
    runAllChecks(pt, a, b);
    a.close();
    b.close();
  }
}
