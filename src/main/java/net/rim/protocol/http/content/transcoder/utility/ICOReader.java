/*
 * A Java Image I/O reader for icon files that decodes uncompressed BMP-style entries into ARGB
 * BufferedImages. setInput stores the stream and clears cached state. Every query calls readFile,
 * which parses the directory once and marks the file start, so that loadBitmap can rewind and seek
 * to each entry's absolute data offset. loadBitmap reads the 40-byte bitmap header, an optional
 * palette and the bottom-up pixel rows; below 32 bits it also reads the 1-bit mask that sets
 * opacity.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public final class ICOReader extends ImageReader
{

  private ImageInputStream input;

  private boolean headerRead;

  private int imageCount;

  private IconInfo[] iconInfos;

  public ICOReader(ImageReaderSpi originatingProvider)
  {
    super(originatingProvider);
  }

  @Override
  public IIOMetadata getImageMetadata(
    @SuppressWarnings("unused") int imageIndex)
  {
    return null;
  }

  @Override
  public int getNumImages(
    @SuppressWarnings("unused") boolean allowSearch) throws IOException
  {
    readFile();
    return imageCount;
  }

  @Override
  public IIOMetadata getStreamMetadata()
  {
    return null;
  }

  @Override
  public int getWidth(int imageIndex) throws IOException
  {
    readFile();
    return iconInfos[imageIndex].width;
  }

  @Override
  public int getHeight(int imageIndex) throws IOException
  {
    readFile();
    return iconInfos[imageIndex].height;
  }

  @Override
  public BufferedImage read(int imageIndex,
    @SuppressWarnings("unused") ImageReadParam param) throws IOException
  {
    readFile();
    return loadBitmap(iconInfos[imageIndex]);
  }

  @Override
  public Iterator getImageTypes(
    @SuppressWarnings("unused") int imageIndex)
  {
    return null;
  }

  @Override
  public void setInput(Object input, 
    @SuppressWarnings("unused") boolean seekForwardOnly,
    @SuppressWarnings("unused") boolean ignoreMetadata)
  {
    // Clearing headerRead makes the next query parse the new stream's directory.
    this.input = (ImageInputStream) input;
    this.headerRead = false;
    this.imageCount = 0;
    this.iconInfos = null;
  }

  private void readFile() throws IOException
  {
    if (headerRead || input == null)
    {
      return;
    }
    input.mark();
    input.setByteOrder(ByteOrder.LITTLE_ENDIAN);
    // Set before validation, so after a failed parse later calls don't retry until setInput is
    // called again.
    headerRead = true;

    if (input.readShort() != 0)
    {
      throw new IOException("Non zero bytes read in header");
    }
    int reserved = input.readShort();
    if (reserved != 1)
    {
      throw new IOException("Not an icon? Possibly a cursor, found type: "
          + reserved);
    }

    // readShort is signed, so a count above 32767 reads as negative and is rejected.
    this.imageCount = input.readShort();
    if (imageCount < 0)
    {
      throw new IOException("Invalid image count: " + imageCount);
    }

    iconInfos = new IconInfo[imageCount];
    for (int ii = 0; ii < imageCount; ii++)
    {
      iconInfos[ii] = new IconInfo();
      iconInfos[ii].width = input.readUnsignedByte();
      iconInfos[ii].height = input.readUnsignedByte();
      iconInfos[ii].colorCount = input.readUnsignedByte();
      // Skips the reserved byte of the 16-byte directory entry.
      input.skipBytes(1);
      iconInfos[ii].planes = input.readShort();
      iconInfos[ii].bitCount = input.readShort();
      // Entry size less the 40-byte header that loadBitmap expects at dataOffset.
      iconInfos[ii].imageDataSize = (input.readInt() - 40);
      iconInfos[ii].dataOffset = input.readInt();
    }
  }

  public BufferedImage loadBitmap(IconInfo info) throws IOException
  {
    // Returns to the file start marked by readFile and marks it again, because reset consumes the
    // mark and a later call must be able to rewind too.
    input.reset();
    input.mark();
    input.skipBytes(info.dataOffset);

    // Only the 40-byte BITMAPINFOHEADER layout is accepted.
    if (input.readInt() != 40)
    {
      throw new IOException();
    }
    // Width and height from the bitmap header are skipped; the directory entry's values size the
    // image.
    input.skipBytes(4);
    input.skipBytes(4);
    info.planes = input.readShort();
    info.bitCount = input.readShort();
    // A non-zero compression field means the data is not uncompressed, so it is rejected.
    if (input.readInt() != 0)
    {
      throw new IOException();
    }
    input.skipBytes(4);
    input.skipBytes(4);
    input.skipBytes(4);
    input.skipBytes(4);
    input.skipBytes(4);

    if (info.bitCount != 32 && info.bitCount != 24 && info.bitCount != 8
        && info.bitCount != 4 && info.bitCount != 1)
    {
      throw new IOException();
    }
    // Zero means a full palette; for example, 4 bits gives 16 entries.
    if (info.colorCount == 0)
    {
      info.colorCount = 1 << info.bitCount;
    }
    int bytesPerPixel = info.bitCount / 8;
    int[] colorPalette = null;
    if (info.bitCount <= 8)
    {
      // Sized to at least 2^bitCount so that any index in the pixel data is in range; entries past
      // colorCount stay 0. Little-endian reads of B, G, R and reserved bytes put the reserved byte
      // in the alpha position.
      colorPalette = new int[Math.max(info.colorCount, 1 << info.bitCount)];
      for (int ii = 0; ii < info.colorCount; ii++)
      {
        colorPalette[ii] = input.readInt();
      }
    }

    // Rows are padded to 4-byte multiples. For example, width 10 at 4 bits is 5 bytes, rounded up
    // to 8, giving 3 bytes of padding.
    double tempPadding = info.width * info.bitCount;
    tempPadding /= 8;
    tempPadding = Math.ceil(tempPadding);
    tempPadding /= 4;
    tempPadding = Math.ceil(tempPadding);
    tempPadding *= 4;

    tempPadding = tempPadding - Math.ceil(info.width * info.bitCount / 8.0);
    int padding = (int) tempPadding;

    // Rows are stored bottom-up, so file row ii is written to image row height - ii - 1.
    int[] pixelData = new int[info.height * info.width];
    int index = 0;
    int bitMask = (1 << info.bitCount) - 1;

    for (int ii = 0; ii < info.height; ii++)
    {
      // Starting at -1 forces a fresh byte at each row start, so leftover bits at a row end are
      // discarded.
      int digitsRead = -1;
      int data = 0;
      int red = 0;
      int green = 0;
      int blue = 0;
      int alpha = 0;

      for (int jj = 0; jj < info.width; jj++)
      {
        if (info.bitCount < 8)
        {
          if (digitsRead < 0)
          {
            data = input.readUnsignedByte();
            // The high bits come first. At 4 bits, the shift goes 4, then 0, then -4, which
            // triggers the next byte.
            digitsRead = 8 - info.bitCount;
          }
          int colorIndex = (data >> digitsRead) & bitMask;
          pixelData[info.width * (info.height - ii - 1) + jj] = colorPalette[colorIndex];
          digitsRead -= info.bitCount;
          continue;
        }
        else if (info.bitCount == 8)
        {
          pixelData[info.width * (info.height - ii - 1) + jj] = colorPalette[input.readUnsignedByte()];
          continue;
        }
        else
        {
          // File order is blue, green, red.
          blue = input.readUnsignedByte();
          green = input.readUnsignedByte();
          red = input.readUnsignedByte();
          // 24-bit pixels start transparent; the mask sets opacity
          alpha = 0;
          if (info.bitCount == 32)
          {
            alpha = input.readUnsignedByte();
          }
          pixelData[info.width * (info.height - ii - 1) + jj] = alpha << 24
              | (red << 16) | (green << 8) | blue;
        }
      }
      input.skipBytes(padding);
    }
    // Non-32-bit images carry a 1-bit-per-pixel mask after the pixels, with rows padded to 4
    // bytes; for example, width 16 uses 2 bytes plus 2 bytes of padding.
    if (info.bitCount < 32)
    {
      double tempPaddingb = Math.ceil((double) info.width / 8);
      int availableBytes = (int) tempPaddingb;
      tempPaddingb /= 4;
      tempPaddingb = Math.ceil(tempPaddingb);
      tempPaddingb *= 4;
      int paddingB = (int) (tempPaddingb - availableBytes);

      for (int ii = 0; ii < info.height; ii++)
      {
        int data = 0;
        int notReadBits = -1;
        for (int jj = 0; jj < info.width; jj++)
        {
          if (notReadBits < 0)
          {
            data = input.readUnsignedByte();
            notReadBits = 7;
          }

          int bit = data >> notReadBits;
          bit = bit & 1;

          // A clear bit means opaque, so alpha is forced to 0xFF. A set bit leaves the alpha
          // already stored.
          if (bit == 0)
          {
            pixelData[info.width * (info.height - ii - 1) + jj] |= 0xFF000000;
          }
          notReadBits--;
        }
        input.skipBytes(paddingB);
      }
    }
    BufferedImage bitmap = new BufferedImage(info.width, info.height,
        BufferedImage.TYPE_INT_ARGB);
    // The scan width equals the image width, because pixelData has no row gaps.
    bitmap.setRGB(0, 0, info.width, info.height, pixelData, 0, info.width);
    return bitmap;
  }
}
