/*
 * Holds hue in degrees, plus saturation and value on 0 to 100 scales.
 */
package net.rim.protocol.http.content.transcoder.utility;

class HSV
{
  double hue;
  double saturation;
  double value;
}
