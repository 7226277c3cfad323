/*
 * Directory-entry fields for one icon image; loadBitmap overwrites planes and bitCount, and
 * sometimes colorCount.
 */
package net.rim.protocol.http.content.transcoder.utility;

final class IconInfo
{
  public int width;

  public int height;

  public int colorCount;

  public int planes;

  public int bitCount;

  public int imageDataSize;

  public int dataOffset;
}
