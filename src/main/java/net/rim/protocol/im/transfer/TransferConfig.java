package net.rim.protocol.im.transfer;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.utility.mime.MimeTypes;

/**
 * The TransferConfig type is a centralized location for getting configuration values used by the file transfer code.
 */
public class TransferConfig
{
  /**
   * Packet size is in bytes. Window and advance sizes count packets.
   */
  private static final int DEFAULT_PACKET_SIZE = 32768;
  private static final int DEFAULT_WINDOW_SIZE = 5;
  private static final int DEFAULT_ADVANCE_SIZE = 2;
  private static final int DEFAULT_INACTIVITY_TIMEOUT = 300000; // 5 minutes
  
  private static final int UNLIMITED = Integer.MAX_VALUE;
 
  private static final String DEFAULT_PREFIX = "imxfer";
  
  private static final String DEFAULT_SUFFIX = null;
  
  /**
   * The shared instance reads properties once, at class initialization. The public constructor
   * makes independent snapshots.
   */
  private static final TransferConfig INSTANCE = new TransferConfig();
  
  private int packetSize;

  private int windowSize;

  private int advanceSize;

  private int timeout;
  
  private int maxSize;
  
  private String prefix;
  
  private String suffix;
  
  public static TransferConfig getInstance()
  {
    return INSTANCE;
  }
  
  public TransferConfig()
  {
    load();
  }

  public int getPacketSize()
  {
    return packetSize;
  }

  public int getWindowSize()
  {
    return windowSize;
  }
  
  public int getWindowBytes()
  {
    // With the defaults, 5 × 32768 = 163840 bytes.
    return windowSize * packetSize;
  }
  
  public int getAdvanceSize()
  {
    return advanceSize;
  }

  public int getAdvanceBytes()
  {
    // With the defaults, 2 × 32768 = 65536 bytes.
    return advanceSize * packetSize;
  }
  
  /**
   * @return the period of inactivity on a file transfer before it is considered to have timed out.
   */
  public int getTimeout()
  {
    return timeout;
  }
  
  /**
   * @return the maximum number of bytes allowed for the given mime type.
   */
  public long getMaxBytes(String mimeType, boolean truncatable)
  {
    // The send limit is in kilobytes and is converted to bytes here.
    return toBytes(MimeTypes.getSendLimit(mimeType, truncatable));
  }
  
  /**
   * @return the maximum size.
   */
  public int getMaxSize()
  {
    return maxSize;
  }

  /**
   * @return the configured prefix
   */
  public String getPrefix()
  {
    return prefix;
  }

  /**
   * @return the configured suffix
   */
  public String getSuffix()
  {
    return suffix;
  }

  public void load()
  {
    // Only packet, window, advance and timeout values come from properties. Max size, prefix and
    // suffix are always reset to fixed values. Calling load again rereads the properties.
    RimPublicProperties props = RimPublicProperties.getInstance();
    packetSize = props.getIntProperty("improxy.filetransfer.packetsize", DEFAULT_PACKET_SIZE);
    windowSize = props.getIntProperty("improxy.filetransfer.windowsize", DEFAULT_WINDOW_SIZE);
    advanceSize = props.getIntProperty("improxy.filetransfer.advancesize", DEFAULT_ADVANCE_SIZE);
    timeout = props.getIntProperty("improxy.filetransfer.timeout", DEFAULT_INACTIVITY_TIMEOUT);
    maxSize = UNLIMITED;
    prefix = DEFAULT_PREFIX;
    suffix = DEFAULT_SUFFIX;
  }

  private static long toBytes(long kb)
  {
    long rval = kb * 1024;
    // A negative product, from overflow or negative input, saturates to Long.MAX_VALUE. For
    // example, 10 KB gives 10240.
    if (rval < 0) rval = Long.MAX_VALUE;
    return rval;
  }
}
