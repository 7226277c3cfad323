/*
 * Stubs out KmlPlacemarkListener: every callback overridden here has an empty body, so an instance
 * accepts any sequence of dictionary, layer, map, maplet, path and request events and records
 * nothing. It has no fields, so one instance can serve any number of parses and never needs
 * resetting. A subclass can override only the callbacks it needs and keep these empty ones for the
 * rest. Its overrides match those of NoOpKmlPlacemarkHandler one for one.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.KmlPlacemarkListener;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.IntPairBuffer;

public class NoOpKmlGeometryHandler extends KmlPlacemarkListener {
  @Override
  public void onDictionary(int type, String text) {}

  /**
   * The end callbacks have no state to close, so an unmatched or missing end call causes no error
   * here.
   */
  @Override
  public void endClass() {}

  @Override
  public void endDentry() {}

  @Override
  public void endLayer() {}

  @Override
  public void endLayerDictionary() {}

  @Override
  public void endMap() {}

  @Override
  public void endMaplet() {}

  @Override
  public void endPath() {}

  @Override
  public void endStringsDictionary() {}

  /**
   * Buffer arguments are never read or kept, so the caller keeps ownership and may reuse a buffer
   * as soon as the call returns.
   */
  @Override
  public void onGetDEntries(String name, int value1, int value2, int value3, IntPairBuffer buffer) {}

  @Override
  public void onGetLayerDictionary(String name) {}

  @Override
  public void onGetMapArea(String name, int value1, int value2, int value3, int value4, IntPairBuffer buffer) {}

  @Override
  public void onGetMapletIndex(String name, int value1, int value2) {}

  @Override
  public void onGetStringDictionaries(String name) {}

  @Override
  public void onHwyMarker(String name, IntPairBuffer buf1, IntPairBuffer buf2, IntPairBuffer buf3) {}

  @Override
  public void onPathLabel(String name, int label, int value1, int value2, int value3) {}

  @Override
  public void onPois(IntPairBuffer buf1, IntPairBuffer buf2, IntPairBuffer buf3, IntPairBuffer buf4) {}

  /**
   * The request strings are dropped without being dereferenced, so null values pass without error.
   */
  @Override
  public void onRequest(String id, String requestType, String queryString, String bodyText, int value1, int value2, IntPairBuffer buffer) {}

  @Override
  public void onResponse(int layerId, String returnType) {}

  @Override
  public void onClass(String name) {}

  @Override
  public void onDentry(int value1, int value2, int value3, int value4, int value5) {}

  @Override
  public void onLayer(int layerId, String code, String content, int value1, int value2, int value3, int value4) {}

  @Override
  public void onLayerDictionary(String name, int value) {}

  @Override
  public void onMap(int value1, int value2, int value3, int value4) {}

  @Override
  public void onMaplet(int value1, int value2, int value3, int value4, int value5) {}

  @Override
  public void onPath(IntPairBuffer buf1, int name1, String name2, String name3, String name4, int value1, double value2,
      IntPairBuffer buf2, IntPairBuffer buf3, IntPairBuffer buf4, IntPairBuffer buf5, int value3) {}

  @Override
  public void onStringsDictionary(String name) {}

  @Override
  public void onLayerInfo(int layerId, int id, int name, int address, int phone, int packedPosition, int subtype,
      int iconIndex, int category, int value1, int value2, int value3) {}
}
