/*
 * Picks the PayloadCodec for a host from a packet's header bytes or from what is already known
 * about it. Hosts whose header asked for anything but the plain codec are remembered, lowercased,
 * in a static set. Keyed Encrypted instances live in per-user device storage under "encryptedCE",
 * and each lookup pushes their expiry forward. removeHost clears both the stored record and the
 * set entry.
 */
package net.rim.ippp.proxy.core.messaging.packet.codec;

import java.util.Calendar;
import java.util.HashSet;

import net.rim.protocol.gme.compressionencryption.CENative;
import net.rim.protocol.gme.compressionencryption.Encrypted;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

public class CodecRegistry
{
  private static HashSet<String> encryptedHosts = new HashSet();
  private static PlainCodec plainCodec = new PlainCodec();

  private static NativeCodec nativeCodec = new NativeCodec();

  public CodecRegistry()
  {
  }

  public static PayloadCodec codecFromHeader(byte[] header, byte[] idData)
  {
    if (idData[0] == 0)
    {
      String userId = new String(header).toLowerCase();
      if ((idData[1] == 0) && (idData[2] == 0) && (idData[3] == 0))
        return plainCodec;

      if ((idData[1] == 0) && (idData[2] == 0) && (idData[3] == 16))
      {
        encryptedHosts.add(userId);
        return nativeCodec;
      }
      // The host is recorded before the storage lookup, so codecForHost(host, false) answers
      // nativeCodec for it even when this call returns null.
      encryptedHosts.add(userId);

      String id = Encrypted.versionFromHeader(idData);

      DeviceStorageRecord dsr = DeviceStorage.getDeviceStorageFor(userId).get("encryptedCE");

      if (dsr != null)
      {
        Calendar cal = Calendar.getInstance();

        // Extends the record's expiry by 1500 minutes
        cal.add(12, 1500);

        dsr.setExpiryDate(cal.getTime());

        Encrypted enc = (Encrypted)dsr.getData();

        // The stored instance is returned only when its version matches the one read from the
        // header, yet the record's expiry is pushed forward even when it does not match.
        if ((enc != null) && (enc.getVersion().equals(id)))
        {
          return enc;
        }
      }
    }
    return null;
  }

  public static PayloadCodec codecForHost(String host, boolean needKey)
  {
    String dsiKeyStore = "encryptedCE";

    String userId = host.toLowerCase();
    // Without a key the answer rests only on the set: a host seen with a non-plain header gets
    // nativeCodec, and any other host gets plainCodec.
    if (!needKey)
    {
      if (encryptedHosts.contains(userId))
        return nativeCodec;
      return plainCodec;
    }
    DeviceStorageRecord dsr = DeviceStorage.getDeviceStorageFor(userId).get(dsiKeyStore);

    if (dsr != null)
    {
      Calendar cal = Calendar.getInstance();

      // Extends the record's expiry by 1500 minutes
      cal.add(12, 1500);

      dsr.setExpiryDate(cal.getTime());

      Encrypted enc = (Encrypted)dsr.getData();

      return enc;
    }
    return null;
  }

  public static void removeHost(byte[] header)
  {
    String dsiKeyStore = "encryptedCE";
    String userId = new String(header).toLowerCase();
    DeviceStorage ds = DeviceStorage.getDeviceStorageFor(userId);

    DeviceStorageRecord dsr = ds.get(dsiKeyStore);
    if (dsr != null)
    {
      ds.remove(dsr);
    }

    encryptedHosts.remove(userId);
  }

  static
  {
    CENative.touch();
  }
}
