/*
 * Helpers for colors packed as ints, with alpha in the top byte, then red, green and blue. diff
 * compares two colors in four steps. It masks off low channel bits with choppixel, converts each
 * color to HSV with rgb2hsv (hue in degrees, saturation and value 0 to 100), maps that onto a cone
 * with hsv2xyz, and measures how far apart the two points are.
 */
package net.rim.protocol.http.content.transcoder.utility;

public class Color
{
  public static class HSV
  {
    public double hue;
    public double saturation;
    public double value;
  }

  public static class XYZ
  {
    public double  x;
    public double  y;
    public double  z;
  }
  
  public static boolean isTransparent(int col)
  {
    // Any color whose top four alpha bits are not all set counts as transparent, so 0xEFFFFFFF is
    // transparent and 0xF0000000 is not.
    return (((col) & 0xF0000000) != 0xF0000000);
  }
  
  public static int alpha(int col)
  {
    // The unsigned shift gives 0..255 without a mask, where a signed shift would give negatives
    // for alpha above 127.
    return ((col >>> 24));
  }
  
  
  public static int red(int col)
  {
    return ((col >>> 16) & 0xff);
  }
  public static int green(int col)
  {
    return ((col >>> 8) & 0xff);
  }
  public static int blue(int col)
  {
    return (col & 0xff);
  }
  

  public static HSV rgb2hsv(int c)
  {
      double hue, saturation, value;
      int r = red(c), g = green(c), b = blue(c);

      // Despite the names, cmax holds the smallest channel and cmin the largest.
      int cmax = Math.min(r, Math.min(g, b));
      int cmin = Math.max(r, Math.max(g, b));

      value = cmin * 100.0 / 255.0;
      int diff = cmin - cmax;
      // Example, pure red 0xFFFF0000: largest 255, smallest 0, so value 100, diff 255 and
      // saturation 100. Red is the largest, so hue = 60*(0-0)/255 = 0.
      saturation = (cmin == 0) ? 0.0 : (100.0 * diff) / cmin;

      if (saturation == 0)
          hue = 0.0;
      else
      {
          if (r == cmin)
              hue = 60.0 * (g - b) / diff;
          else if (g == cmin)
              hue = 120 + (60.0 * (b - r) / diff);
          else
              hue = 240 + 60.0 * (r - g) / diff;
          if (hue < 0)
              hue = hue + 360;
      }
      
      HSV hsv = new HSV();
      hsv.hue = hue;
      hsv.saturation = saturation;
      hsv.value = value;
      return hsv;
  }
  
  public static XYZ hsv2xyz(HSV hsv)
  {
      XYZ xyz = new XYZ();
      double radius = Math.toRadians(hsv.hue);
      // The radius shrinks to zero for grey (saturation 0) and for black (value 0), so those lie
      // on the axis. Pure red gives radius 100, x 100, y 0 and z 100.
      double r = (hsv.saturation * hsv.value) / 100.0;
      xyz.x = r * Math.cos(radius);
      xyz.y = r * Math.sin(radius);
      xyz.z = hsv.value;
      return xyz;
  }
  
  public static int choppixel(int col)
  {
      // Keeps the top 4 alpha, 5 red, 6 green and 5 blue bits, so colors that differ only in the
      // dropped low bits compare as identical.
      return ( (col) & 0xF0F8FCF8 );
  }
  
  public static double diff(int col1, int col2)
  {
      HSV hsv1, hsv2;
      XYZ xyz1, xyz2;
      
      col1 = choppixel(col1);
      hsv1 = rgb2hsv(col1);
      xyz1 = hsv2xyz(hsv1);
      
      col2 = choppixel(col2);
      hsv2 = rgb2hsv(col2);
      xyz2 = hsv2xyz(hsv2);
      
      double x = xyz1.x - xyz2.x;
      double y = xyz1.y - xyz2.y;
      double z = xyz1.z - xyz2.z;
      // The sum of squared differences is raised to the power 1/3, and identical inputs give 0.
      double diff = Math.pow( (x*x) + (y*y) + (z*z), (1.0/3.0));
      return diff;
  }

  
}
