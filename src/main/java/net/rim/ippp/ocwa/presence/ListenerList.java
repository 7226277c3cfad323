/*
 * Vector-backed ValueGroup holding the listeners registered under one name, with the inherited key
 * and value both set to that name.
 */
package net.rim.ippp.ocwa.presence;

import java.util.Vector;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

public class ListenerList extends ValueGroup
{
  private Vector items;

  public ListenerList(String key)
  {
    items = new Vector();
    this.key = key;
    value = key;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup#accepts(
   * net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting)
   */
  @Override
  public boolean accepts(BaseSetting setting)
  {
    // Always appends and returns true, so the same listener can be held twice.
    return items.add(setting);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup#rejects(
   * net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting)
   */
  @Override
  public boolean rejects(BaseSetting setting)
  {
    // Removes only the first equal entry and reports whether one was found.
    return items.remove(setting);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup#getItems()
   */
  @Override
  public BaseSetting[] getItems()
  {
    // Returns a fresh array snapshot, empty when no listeners remain.
    return (BaseSetting[])items.toArray(new BaseSetting[0]);
  }
}
