/*
 * Collects Point objects in the order add is called, together with a start index, an end index and
 * the BbMapWriter passed at construction; the public fields are never checked.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle;

import java.util.Vector;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Point;

class Batch {
  public int startIndex;
  public int endIndex;
  public Vector items;
  final BbMapWriter owner;

  Batch(BbMapWriter writer, int start, int end) {
    this.owner = writer;
    startIndex = start;
    endIndex = end;
    items = new Vector();
  }

  @SuppressWarnings("unchecked")
  public void add(Point point) {
    items.addElement(point);
  }
}
