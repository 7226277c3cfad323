/*
 * Thread that reads packets from one station's connection and drops each payload into the source
 * directory as a file named after the packet's address. configure must run first: it reads
 * FS.sourceDir and looks up the connection by station key, and then run loops until SessionState
 * reports stopped. Each payload is written under a .temp name and then renamed to its final name.
 * The directory watcher skips names containing .temp, so it only sees complete files.
 */
package net.rim.ippp.session.transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.session.SessionState;
import net.rim.ippp.logging5.LogTags;
import net.rim.ippp.logging5.LogUtil;
import net.rim.ippp.packets2.PacketData;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class OutboundPacketSender extends Thread {
  /**
   * logAttribute
   */
  private PaneLogAttribute logAttribute;

  /**
   * the temp suffix used in file operations.
   */
  private static final String TEMP_SUFFIX = ".temp";
  /**
   * channel
   */
  private ServiceConnection channel;
  /**
   * stationKey
   */
  private String stationKey;
  /**
   * file system location of the data.
   */
  private String directory;
  /**
   * default directory name if none was configured
   */
  private static final String DEFAULT_DIR = "mobitex_simulator";

  public OutboundPacketSender() {
    super();
  }

  public OutboundPacketSender(Runnable target) {
    super(target);
  }

  public OutboundPacketSender(Runnable target, String name) {
    super(target, name);
  }

  public OutboundPacketSender(String name) {
    super(name);
  }

  public OutboundPacketSender(ThreadGroup group, Runnable target) {
    super(group, target);
  }

  public OutboundPacketSender(ThreadGroup group, Runnable target, String name) {
    super(group, target, name);
  }

  public OutboundPacketSender(ThreadGroup group, String name) {
    super(group, name);
  }

  /**
   * @return Returns the channel.
   */
  private ServiceConnection getChannel() {
    return channel;
  }

  /**
   * @return Returns the stationKey.
   */
  private String getStationKey() {
    return stationKey;
  }

  private String getDirectory() {
    return this.directory;
  }

  /**
   * init Thread configuration.
   */
  public void configure(String key) throws Throwable {
    // Must be called before start, because run fetches the reader from the channel on its first
    // step. A key missing from entries leaves the channel null.
    logAttribute = new PaneLogAttribute();
    this.setDirectory(SessionState.getService().getProperties()
        .getProperty("FS.sourceDir", DEFAULT_DIR));

    setStationKey(key);
    setChannel((ServiceConnection) SessionState.getEntries().get(this.getStationKey()));
  }

  /**
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    File temp = null;
    File bin = null;
    FileOutputStream fos = null;
    // The reader is fetched once and reused for every packet of this thread.
    ServiceInputFilter reader = this.getChannel().getReader();
    PacketData data = null;
    int i = 0;
    String fName = null;
    LogUtil.logTagged(this.getName(), LogTags.startedKey);
    while (!SessionState.isStopped()) {

      try {
        // An InterruptedIOException re-sets this thread's interrupt flag. Any other failure is
        // only logged, and the loop continues until stopped.
        data = (PacketData) reader.read();
        if (SessionState.isLogEnabled()) {
          data.logTo(logAttribute);
          LogUtil.logMessage(logAttribute.toString());
          logAttribute.reset();
        }
      } catch (InterruptedIOException e) {
        this.interrupt();
      } catch (Throwable e) {
        LogUtil.logThrowable(e);
      }
      // A null packet skips writing and loops back to another read.
      if (data == null) {
        continue;
      }
      byte[] tempBuf = data.getAddress();
      // The first three address bytes form a big-endian number printed in decimal, for example
      // {0x01, 0xE2, 0x40} gives 65536 + 57856 + 64 = "123456". An address shorter than three
      // bytes throws ArrayIndexOutOfBoundsException here.
      fName = Integer.
          toString(((tempBuf[0] & 0xFF) << 16) + ((tempBuf[1] & 0xFF) << 8) + ((tempBuf[2] & 0xFF) << 0));
      // The temporary name is the unpadded number, ".s", the slot digit and ".temp", for example
      // "123456.s0.temp".
      temp = new File(
          getDirectory() + File.separator + fName + ".s" + i + TEMP_SUFFIX);
      LogUtil.logMessage("Sending packet to " + temp.getName());
      try {
        fos = new FileOutputStream(temp);
        // Only the first payloadLength bytes of the payload buffer are written. On an IOException
        // the packet is logged and skipped, and the slot is not advanced.
        fos.write(data.getPayload(), 0, data.payloadLength().intValue());
        fos.close();
      } catch (IOException e) {
        LogUtil.logThrowable(e);
        continue;
      }
      // Left-pads the number with zeros to eight digits, so "123456" becomes "00123456". A
      // three-byte value is at most 16777215, so it never exceeds eight digits.
      if (fName.length() < 8) {
        for (int lp = (8 - fName.length()); lp > 0; lp--) {
          fName = "0" + fName;
        }
      }
      bin = new File(getDirectory() + File.separator + fName + ".s" + i);
      long totalWait = 0;
      // Waits up to 10 seconds, in 500 ms steps, for an earlier file with the same slot name to be
      // taken away. After that it proceeds anyway.
      while (bin.exists() && totalWait < 10000) {
        try {
          Thread.sleep(500);
          totalWait += 500;
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      // Retries every 50 ms until the rename succeeds. Where File.renameTo cannot replace an
      // existing file, this blocks until the earlier file is gone.
      while (!temp.renameTo(bin)) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      i++;
      // Slots cycle from 0 to 9, so one address has at most ten final names in use, .s0 through
      // .s9.
      i %= 10;
      // Clearing data means the null check at the top of the loop applies only to the packet read
      // in the next iteration.
      data = null;
      // Pauses 500 ms after every second file, that is after slots 1, 3, 5, 7 and 9.
      if (i % 2 == 0) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

    }
    // Reached only once SessionState reports stopped and the loop exits.
    LogUtil.logTagged(this.getName(), LogTags.stoppedKey);
  }

  /**
   * @param channel The channel to set.
   */
  private void setChannel(ServiceConnection channel) {
    this.channel = channel;
  }

  /**
   * @param stationKey The stationKey to set.
   */
  public void setStationKey(String stationKey) {
    this.stationKey = stationKey;
  }

  /**
   * Sets the directory.
   * @param directory new <code>String</code>
   */
  private void setDirectory(String directory) {
    this.directory = directory;
  }
}
