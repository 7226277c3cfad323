/*
 * Registers ICOReader with Java Image I/O for the ico suffix and three icon MIME types.
 * canDecodeInput peeks at the first two little-endian shorts and accepts reserved 0 followed by
 * type 1. It restores the stream's byte order and position afterwards, so the next reader sees the
 * stream unchanged.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public final class ICOImageReaderSpi extends ImageReaderSpi
{
  private final static String[] FILE_SUFFIXES = { "ico", "ICO" };

  private final static String[] MIME_TYPES = { "image/x-ico", "image/x-icon",
      "image/vnd.microsoft.icon" };

  public ICOImageReaderSpi()
  {
    // The reader class name string must match ICOReader's package and class name.
    super("Example Vendor", "0.1", FILE_SUFFIXES, FILE_SUFFIXES,
      MIME_TYPES, "net.rim.protocol.http.content.transcoder.utility.ICOReader",
      STANDARD_INPUT_TYPE, null, false, null, null, null, null, false, null, null,
      null, null);
  }

  @Override
  public Class[] getInputTypes()
  {
    return STANDARD_INPUT_TYPE;
  }

  @Override
  public boolean canDecodeInput(Object source) throws IOException
  {
    ImageInputStream iis = (ImageInputStream) source;
    boolean decodeNow = false;
    // mark and reset bracket the probe; without them, the four header bytes would be consumed
    // before any reader got the stream.
    iis.mark();
    ByteOrder old = iis.getByteOrder();
    iis.setByteOrder(ByteOrder.LITTLE_ENDIAN);
    
    // Short-circuits: if the first short is not 0, the second is never read.
    if (iis.readShort() == 0 && iis.readShort() == 1)
    {
      decodeNow = true;
    }
    iis.setByteOrder(old);
    iis.reset();
    return decodeNow;
  }

  @Override
  public ImageReader createReaderInstance(Object source)
  {
    return new ICOReader(this);
  }

  @Override
  public String getDescription(Locale arg0)
  {
    return "ICO Reader";
  }
}
