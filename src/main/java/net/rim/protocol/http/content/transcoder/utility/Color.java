/*
 * Pixel helpers on packed ARGB ints: channel extraction, a transparency test and a colour
 * distance. diff coarsens both pixels with choppixel, converts them from RGB to HSV and maps HSV
 * onto a cone, with chroma-scaled hue angle in x and y and value in z. It then returns a power of
 * the Euclidean distance between the two points.
 */
package net.rim.protocol.http.content.transcoder.utility;

class Color
{

  static boolean isTransparent(final int pixel)
  {
    // A pixel counts as opaque only when its top four alpha bits are all set, so alpha 0xF0 to
    // 0xFF is opaque and 0xEF is transparent.
    return !((pixel & 0xF0000000) == 0xF0000000);
  }

  static int alpha(final int pixel)
  {
    return pixel >>> 24;
  }

  static int red(final int pixel)
  {
    return (pixel >>> 16) & 0xFF;
  }

  static int green(final int pixel)
  {
    return (pixel >>> 8) & 0xFF;
  }

  static int blue(final int pixel)
  {
    return pixel & 0x000000FF;
  }

  static double diff(final int pixel, final int otherPixel)
  {
    final XYZ xyz = hsv2xyz(rgb2hsv(choppixel(pixel)));
    final XYZ xyz2 = hsv2xyz(rgb2hsv(choppixel(otherPixel)));
    final double dx = xyz.x - xyz2.x;
    final double dy = xyz.y - xyz2.y;
    final double dz = xyz.z - xyz2.z;
    final double pow = dx * dx + dy * dy + dz * dz;
    // The cube root of the squared distance equals the distance to the power 2/3; for example, a
    // distance of 8 gives 64, then 4.
    return Math.pow(pow, 1.0 / 3);
  }

  static int choppixel(final int pixel)
  {
    // Keeps 4 alpha, 5 red, 6 green and 5 blue bits, so colours that differ only in low bits
    // compare equal; for example, red 0x07 becomes 0.
    return pixel & 0xF0F8FCF8;
  }

  static HSV rgb2hsv(final int pixel)
  {

    final int red = red(pixel);
    final int green = green(pixel);
    final int blue = blue(pixel);
    final int min = Math.min(red, Math.min(green, blue));
    final int max = Math.max(red, Math.max(green, blue));
    final double value = 100 * max / 255.0;
    final double delta = max - min;

    // Saturation and value lie on 0 to 100, and hue is in degrees, 0 to 360. Greys keep hue 0.
    final double saturation = max == 0 ? 0.0 : 100 * delta / max;
    double hue = 0.0;

    if (saturation != 0.0)
    {
      if (red == max)
        hue = 60 * (green - blue) / delta;
      else if (green == max)
        hue = 120.0 + 60 * (blue - red) / delta;
      else
        hue = 240.0 + 60 * (red - green) / delta;

      if (hue < 0.0)
        hue += 360.0;
    }

    final HSV hsv = new HSV();
    hsv.hue = hue;
    hsv.saturation = saturation;
    hsv.value = value;
    return hsv;
  }

  static XYZ hsv2xyz(final HSV hsv)
  {
    final XYZ xyz = new XYZ();
    final double toRadians = Math.toRadians(hsv.hue);
    final double chroma = hsv.saturation * hsv.value / 100;
    xyz.x = chroma * Math.cos(toRadians);
    xyz.y = chroma * Math.sin(toRadians);
    xyz.z = hsv.value;
    return xyz;
  }
}
