/*
 * Turns rows of ARGB pixels into compressed PNG image data. Each writeScanline call packs one row
 * into currentRow through BitWriter at the chosen colour type and depth. It then filters the row
 * against previousRow and appends the filter byte and filtered bytes to rowStream. The two row
 * buffers swap on every call, so the last row becomes the next row's upper neighbour. finish runs
 * once after all rows, compressing the collected bytes with two deflate strategies and writing the
 * shorter result.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Collects filtered PNG scanlines and writes them compressed.
 *
 */
class ScanlineWriter {

  /** Zero padding before each row so filters can read left of the first pixel. */
  private static final int FILTER_PREFIX_SIZE = 4;

  private BitWriter            bitWriter;

  /**
   * bytesPerPixel is the filter's distance to the left neighbour; packed grey and palette rows use
   * 1, because PNG rounds it up to a whole byte.
   */
  private int                  colorType, width, bytesPerPixel;

  private int                  _depth;

  private int                  filterType;

  private byte[]              currentRow, previousRow, filteredRow;

  private int                  rowBytes;

  private ByteArrayOutputStream    rowStream;

  public ScanlineWriter(int colorType, int width, int depth) {

    bitWriter = new BitWriter();

    _depth = depth;
    this.width = width;
    this.colorType = colorType;
    // Palette rows stay unfiltered (type 0); every other colour type uses Paeth (type 4).
    this.filterType = (this.colorType == 3) ? 0 : 4;

    rowStream = new ByteArrayOutputStream();

    switch (colorType) {
      case 0: // No Alpha
      case 3: // Palette
        // Sub-byte depths pack several pixels per byte and round up; e.g. width 10 at 2 bits gives
        // (20+7)/8 = 3 bytes.
        rowBytes = (width * depth + 7) / 8;
        bytesPerPixel = 1;
        break;
      case 2: // RGB Triple
        rowBytes = width * 3;
        bytesPerPixel = 3;
        break;
      case 4: // Grey w/ Alpha
        rowBytes = width * 2;
        bytesPerPixel = 2;
        break;
      case 6: // RGBA Quad
        rowBytes = width * 4;
        bytesPerPixel = 4;
        break;
      default:
        throw new RuntimeException();
    }

    // The four leading zero bytes cover the widest pixel, so index minus bytesPerPixel never goes
    // negative and reads zero left of the first pixel. previousRow starts as all zeros, standing
    // in for the row above the first.
    previousRow = new byte[rowBytes + FILTER_PREFIX_SIZE];
    currentRow = new byte[rowBytes + FILTER_PREFIX_SIZE];
    filteredRow = new byte[rowBytes];
  }

  /**
   * Compares unsigned bytes and returns whichever of left a, up b or upper-left c lies closest to
   * a+b-c, with ties favouring a and then b. For example, a 10, b 20 and c 15 give p 15 and
   * distances 5, 5 and 0, so c is returned.
   */
  private byte paethPredictor(byte a, byte b, byte c) {
    int pa = (a & 0xFF);
    int pb = (b & 0xFF);
    int pc = (c & 0xFF);
    int p = pa + pb - pc;
    pa = Math.abs(p - pa);
    pb = Math.abs(p - pb);
    pc = Math.abs(p - pc);
    if ((pa <= pb) && (pa <= pc)) {
      return a;
    } else if (pb <= pc) {
      return b;
    } else {
      return c;
    }
  }

  private void applyFilter(int filterType) {
    switch (filterType) {
      case 0:
        System.arraycopy(currentRow, FILTER_PREFIX_SIZE, filteredRow, 0, rowBytes);
        break;
      case 1: {
        for (int index = 0; index < rowBytes; ++index) {
          filteredRow[index] = (byte) (currentRow[index + FILTER_PREFIX_SIZE]
              - currentRow[index + FILTER_PREFIX_SIZE - bytesPerPixel]);
        }
      }
        break;
      case 4: {
        for (int index = 0; index < rowBytes; ++index) {
          byte a = currentRow[index + FILTER_PREFIX_SIZE - bytesPerPixel];
          byte b = previousRow[index + FILTER_PREFIX_SIZE];
          byte c = previousRow[index + FILTER_PREFIX_SIZE - bytesPerPixel];
          // Byte subtraction wraps modulo 256, which matches how PNG defines filter differences.
          filteredRow[index] = (byte) (currentRow[index + FILTER_PREFIX_SIZE] - paethPredictor(a, b, c));
        }
      }
        break;
      default:
        throw new RuntimeException();
    }
  }

  public void writeScanline(int[] image, int offset, Palette palette) {
    // Swapping rather than copying makes the row just written the new previousRow; the older
    // buffer is cleared by reset and reused.
    byte temp[] = previousRow;
    previousRow = currentRow;
    currentRow = temp;
    // BitWriter starts one byte before the prefix ends, so its first write advances to the first
    // pixel byte.
    bitWriter.reset(currentRow, FILTER_PREFIX_SIZE);

    switch (colorType) {
      case 0: // No Alpha.
        for (int index = 0; index < width; index++) {
          int argb = image[offset + index];
          int grey = PNGImageConverter.greyValue(argb);
          // Keeps the top _depth bits of the grey level; e.g. depth 2 maps 0xC0 to 3.
          grey = grey >> (8 - _depth);
          bitWriter.writeBits(grey, _depth);
        }
        break;
      case 2: // RGB Triple.
        for (int index = 0; index < width; index++) {
          int pixel = image[offset + index];
          int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = (pixel) & 0xFF;
          bitWriter.writeBits(r, 8);
          bitWriter.writeBits(g, 8);
          bitWriter.writeBits(b, 8);
        }
        break;
      case 3: // Palette.
        for (int index = 0; index < width; index++) {
          // Pixels are downsampled exactly as when the palette was built, so each lookup uses the
          // same key the colour was added under.
          int entry = palette.get(PNGImageConverter.downsample(image[offset + index]));
          bitWriter.writeBits(entry, _depth);
        }
        break;
      case 4: // Grey w/ Alpha.
        for (int index = 0; index < width; index++) {
          int argb = image[offset + index];
          int grey = PNGImageConverter.greyValue(argb);
          int alpha = argb >>> 24;
          bitWriter.writeBits(grey, 8);
          bitWriter.writeBits(alpha, 8);
        }
        break;
      case 6: // RGBA Quad.
        for (int index = 0; index < width; index++) {
          int pixel = image[offset + index];
          int r = (pixel >>> 16) & 0xFF, g = (pixel >>> 8) & 0xFF, b = (pixel) & 0xFF, a = (pixel >>> 24) & 0xFF;
          bitWriter.writeBits(r, 8);
          bitWriter.writeBits(g, 8);
          bitWriter.writeBits(b, 8);
          bitWriter.writeBits(a, 8);
        }
        break;
    }

    applyFilter(filterType);
    // Each row in the stream is its filter type byte followed by rowBytes filtered bytes.
    rowStream.write(filterType);
    rowStream.write(filteredRow, 0, rowBytes);
  }

  /**
   * Call this once, after the last row, since rowStream keeps all rows and is never cleared.
   */
  public void finish(DataOutputStream dataOutputStream) throws IOException {
    rowStream.close();
    byte raw[] = rowStream.toByteArray();
    ByteArrayOutputStream bufferA = new ByteArrayOutputStream();
    // Compresses the same bytes twice at best compression, first with the default strategy and
    // then with FILTERED, and keeps the shorter zlib stream; a tie picks the FILTERED result.
    Deflater deflaterA = new Deflater(Deflater.BEST_COMPRESSION);
    DeflaterOutputStream streamA = new DeflaterOutputStream(bufferA, deflaterA);
    streamA.write(raw);
    streamA.close();
    deflaterA.finish();
    // end frees the deflater's native memory, which DeflaterOutputStream.close does not release
    // for a caller-supplied Deflater.
    deflaterA.end();
    byte aData[] = bufferA.toByteArray();
    ByteArrayOutputStream bufferB = new ByteArrayOutputStream();
    Deflater deflaterB = new Deflater(Deflater.BEST_COMPRESSION);
    deflaterB.setStrategy(Deflater.FILTERED);
    DeflaterOutputStream streamB = new DeflaterOutputStream(bufferB, deflaterB);
    streamB.write(raw);
    streamB.close();
    deflaterB.finish();
    deflaterB.end();
    byte bData[] = bufferB.toByteArray();
    if (aData.length < bData.length) {
      dataOutputStream.write(aData);
    } else {
      dataOutputStream.write(bData);
    }
  }
}
