/*
 * Cone coordinates from Color.hsv2xyz: x and y come from chroma and hue angle, and z is the value.
 */
package net.rim.protocol.http.content.transcoder.utility;

class XYZ
{
  double x;
  double y;
  double z;
}
