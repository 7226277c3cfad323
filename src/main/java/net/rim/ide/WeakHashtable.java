/*
 * Maps strongly held keys to weakly held values, so a value can be garbage collected while it is
 * still in the table. get drops an entry once its value is gone, and elements returns a snapshot
 * of the values still alive.
 */
package net.rim.ide;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////
class WeakHashtable
{
  static class MyWeakReference extends WeakReference
  {
    MyWeakReference(Object o) { super(o); }
    /**
     * Two references are equal only when both referents are still alive and equal, so a cleared
     * reference equals nothing, not even itself.
     */
    public boolean equals(Object o)
    {
      MyWeakReference other = (MyWeakReference)o;
      Object o1 = get();
      Object o2 = other.get();
      if (o1 == null) {return false;}
      if (o2 == null) {return false;}
      return o1.equals(o2);
    }
  }

  private Hashtable _hash = new Hashtable();

  void put(Object key, Object value)
  {
    _hash.put(key,new MyWeakReference(value));
  }

  Object get(Object key)
  {
    Object o = _hash.get(key);
    if (o == null) {return null;}
    MyWeakReference wr = (MyWeakReference)o;
    o = wr.get();
    if (o == null) {_hash.remove(key);}
    return o;
  }

  Enumeration elements()
  {
    Enumeration e = _hash.elements();
    Vector v = new Vector();

    while (e.hasMoreElements()) {
      MyWeakReference wr = (MyWeakReference)e.nextElement();
      Object o = wr.get();
      if (o == null) {continue;}
      v.addElement(o);
    }

    return v.elements();
  }
}
