/*
 * Stubs out TagCodec: each overridden callback for documents, folders, styles, placemarks,
 * geometries, points, lines, polygons, rings, notes and views has an empty body. The class has no
 * fields, so nothing is built up between calls, and one instance can take any number of streams in
 * any order. A subclass can override only the callbacks it needs and keep these empty ones for the
 * rest.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.IntPairBuffer;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.TagCodec;

public class NoOpKmlHandler extends TagCodec {
  @Override
  public void onDocumentOpen(String text1, String text2, int value1, int value2, int value3, int value4,
      String text3) {}

  /**
   * Close callbacks do not check that a matching open came first, so unbalanced sequences pass
   * silently.
   */
  @Override
  public void onDocumentClose() {}

  @Override
  public void onFolderOpen(int value) {}

  @Override
  public void onFolderClose() {}

  @Override
  public void onIcon(int value1, String text, int value2, int value3) {}

  @Override
  public void onCell(int value1, int value2, int value3, int value4) {}

  @Override
  public void onText(int value1, int value2, String text) {}

  @Override
  public void onRange(int value1, int value2, int value3, int value4) {}

  @Override
  public void onStyleOpen(int value1, String text1, String text2, int value2, int value3, int value4,
      int value5, int value6, String text3, int value7) {}

  @Override
  public void onStyleClose() {}

  @Override
  public void onTrack(int value1, String text1, String text2, int value2, int value3, int value4,
      String text3, String text4, String text5, String text6, String text7, int value5) {}

  @Override
  public void onPlacemarkOpen(int value1, String text1, String text2, int value2, int value3,
      int value4, int value5, int value6, String text3, int value7) {}

  @Override
  public void onPlacemarkClose() {}

  @Override
  public void onGeometryOpen(int value1, String text1, String text2, int value2, int value3,
      int value4, int value5, int value6, String text3, int value7) {}

  @Override
  public void onGeometryClose() {}

  /**
   * The coordinate buffers and the four bound values are ignored; nothing reads the buffers, so
   * their length and contents are never checked.
   */
  @Override
  public void onBounds(IntPairBuffer longitudes, IntPairBuffer latitudes, int westMu, int northMu,
      int eastMu, int southMu) {}

  @Override
  public void onPoint(int value1, String text1, String text2, int value2, int value3, int value4,
      int value5, String text3, String text4, int value6) {}

  @Override
  public void onLine(int value1, String text1, String text2, int value2, int value3, int value4,
      int value5, String text3, String text4, int value6) {}

  @Override
  public void onPolygon(int value1, String text1, String text2, int value2, int value3, int value4,
      int value5, String text3, String text4, int value6) {}

  /**
   * vertexCount is never compared with the buffer sizes, because neither buffer is read.
   */
  @Override
  public void onLinearRing(int value1, String text1, int vertexCount, IntPairBuffer longitudes,
      IntPairBuffer latitudes, int value2, int value3, int value4, int value5, String text2,
      int value6) {}

  /**
   * The xml string is neither parsed nor stored, so malformed or null text has no effect.
   */
  @Override
  public void onNote(int noteId, String xml) {}

  @Override
  public void onView(int viewId, int widthInPixels, int heightInPixels) {}
}
