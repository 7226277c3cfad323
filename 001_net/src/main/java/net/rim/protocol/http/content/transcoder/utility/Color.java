package net.rim.protocol.http.content.transcoder.utility;

/**
 * This class provide static methods for manipulating color values encoded in
 * ARGB8888 color format.
 */
public class Color {
  /**
   * Returns <code>true</code> if the specified pixel is transparent. The given
   * pixel is transparent if the alpha value of the pixel is below a threshold.
   * 
   * @param pixel
   *          The pixel to be inspected.
   * @return <code>true</code> if the pixel is transparent.
   */
  public static boolean isTransparent(int pixel) {
    // Counts as opaque only when all four top alpha bits are set, that is, alpha 240 to 255. Alpha
    // 239 (0xEF) counts as transparent.
    return (pixel & 0xF0000000) != 0xF0000000;
  }

  /**
   * Returns the alpha value of the specified pixel.
   * 
   * @param pixel
   *          The pixel to be inspected.
   * @return The alpha value of the specified pixel.
   */
  public static int alpha(int pixel) {
    // The unsigned shift keeps the result in 0 to 255. A signed shift of 0x80FFFFFF would give
    // -128 instead of 128.
    return pixel >>> 24;
  }

  /**
   * Returns the red component of the specified pixel.
   * 
   * @param pixel
   *          The pixel to be inspected.
   * @return The red component of the specified pixel.
   */
  public static int red(int pixel) {
    // The mask is needed because the shift leaves the alpha bits above red.
    return (pixel >>> 16) & 0x000000FF;
  }

  /**
   * Returns the green component of the specified pixel.
   * 
   * @param pixel
   *          The pixel to be inspected.
   * @return The green component of the specified pixel.
   */
  public static int green(int pixel) {
    return (pixel >>> 8) & 0x000000FF;
  }

  /**
   * Returns the blue component of the specified pixel.
   * 
   * @param pixel
   *          The pixel to be inspected.
   * @return The blue component of the specified pixel.
   */
  public static int blue(int pixel) {
    return pixel & 0x000000FF;
  }

  static class HSV {
    public double hue;
    public double saturation;
    public double value;

    public HSV() {}
  };

  static class XYZ {
    public double xCoord;
    public double yCoord;
    public double zCoord;

    public XYZ() {}
  };

  /**
   * Converts rgb color value to hsv value.
   * 
   * @param rgb
   *          The rgb color value.
   * @return The HSV value that corresponds to the specified rgb value.
   */
  public static HSV rgb2hsv(int rgb) {
    int r = Color.red(rgb), g = Color.green(rgb), b = Color.blue(rgb), min = Math.min(r, Math.min(g, b)), max = Math.max(r, Math
        .max(g, b));
    double h, s, v;
    // Value and saturation are percentages from 0 to 100. Hue is in degrees from 0 up to 360.
    v = 100 * max / 255.0;
    double delta = max - min;
    // max is 0 only for black; the guard avoids dividing by zero.
    s = max != 0 ? 100 * delta / max : 0;
    if (s == 0) {
      h = 0;
    } else {
      if (r == max) {
        // The red sector can go negative. For example, r=255, g=0, b=255 gives -60, which the step
        // below turns into 300.
        h = 60 * (g - b) / delta;
      } else if (g == max) {
        h = 120 + 60 * (b - r) / delta;
      } else {
        h = 240 + 60 * (r - g) / delta;
      }

      if (h < 0) {
        h += 360;
      }
    }
    HSV hsv = new HSV();
    hsv.hue = h;
    hsv.saturation = s;
    hsv.value = v;
    return hsv;
  }

  /**
   * Convert hsv color value to xyz value.
   * 
   * @param hsv
   *          The HSV color value.
   * @return The XYZ value that corresponds to the specified hsv value.
   */
  public static XYZ hsv2xyz(HSV hsv) {
    XYZ xyz = new XYZ();
    double phi = Math.toRadians(hsv.hue);
    // Hue becomes the angle and saturation times value over 100 the radius, so pure red (s=100,
    // v=100) maps to x=100, y=0, z=100.
    double rho = hsv.saturation * hsv.value / 100;
    xyz.xCoord = rho * Math.cos(phi);
    xyz.yCoord = rho * Math.sin(phi);
    xyz.zCoord = hsv.value;
    return xyz;
  }

  // Drops the low bits of each channel before comparison.
  public static int choppixel(int p) {
    // Keeps 4 alpha bits and 5/6/5 bits of red/green/blue. Colours differing only in the dropped
    // bits give diff 0.
    return (p & 0xF0F8FCF8);
  }

  /**
   * Computes the "distance" between two color values. Note that this distance
   * metric does not take into consideration alpha values of colors being
   * compared.
   * 
   * @param p1
   *          The first pixel to be used in the computation.
   * @param p2
   *          The second pixel to be used in the computation.
   * @return The difference between the two specified colors.
   */
  public static double diff(int p1, int p2) {
    // choppixel keeps some alpha bits, but rgb2hsv reads only RGB, so alpha never affects the
    // result.
    XYZ xyz1 = Color.hsv2xyz(Color.rgb2hsv(choppixel(p1))), xyz2 = Color.hsv2xyz(Color.rgb2hsv(choppixel(p2)));
    double dx = xyz1.xCoord - xyz2.xCoord, dy = xyz1.yCoord - xyz2.yCoord, dz = xyz1.zCoord - xyz2.zCoord;
    // This takes the cube root of the squared distance, not the square root, so a distance of 100
    // yields about 21.5. Ordering is kept, but thresholds must be on this scale.
    return Math.pow(dx * dx + dy * dy + dz * dz, 1.0 / 3.0);
  }
}
