/*
 * Vector with public wrappers for clearing, trimming and reading the raw element array. Each catch
 * block rethrows the same exception unchanged, so callers see what the Vector call threw.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.util.Vector;

public final class ElementVector extends Vector implements Cloneable {

  public ElementVector(final int initialCapacity) {
    super(initialCapacity);
  }

  public void clearElements() {
    try {
      removeAllElements();
    }
    catch (java.lang.IllegalArgumentException iae) {
      throw iae;          
    }
    catch (java.lang.NullPointerException npe) {
      throw npe;           
    }
        
  }

  public void trimStorage() {
    try {
      trimToSize();
    }
    catch (java.lang.IllegalArgumentException iae) {
      throw iae;          
    }
    catch (java.lang.NullPointerException npe) {
      throw npe;           
    }   
        
  }

  // exposes the backing array of the vector
  public Object[] getElementData() {
    try {
      // Returns the live storage rather than a copy: its length is the capacity, not size(), so
      // entries from size() on may be null, and writes into it change the vector directly.
      return this.elementData;
    }
    catch (java.lang.IllegalArgumentException iae) {
      throw iae;          
    }
    catch (java.lang.NullPointerException npe) {
      throw npe;           
    }    
  }

}
