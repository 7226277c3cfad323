/*
 * Node of a doubly linked chain holding a string key and an arbitrary value; setNext and
 * setPrevious change only this node's own link, so callers must update the neighbour's opposite
 * link themselves.
 */
package torbeto.mirrim.mir;

import java.io.Serializable;

import torbeto.mirrim.protocol.Linkable;

/**
 * ListNode
 */
public class ListNode implements Linkable, Serializable {
  /**
   * Leaves key, value and both links null; only subclasses and this package can call it.
   */
  protected ListNode() {
  }
  
  public ListNode(String key) {
    this.key= key;
  }
  
  public ListNode(String key, Object value) {
    this.key= key;
    this.value= value;
  }
  
  
  /**
   * Links are typed as Linkable, so neighbours need not be ListNode instances.
   */
  public Linkable getNext() {
    return next;
  }
  
  public String getKey() {
    return key;
  }
  
  public Object getValue() {
    return value;
  }
  
  public Linkable getPrevious() {
    return previous;
  }
  
  public void setNext(Linkable value) {
    next= value;
  }
  
  public void setValue(Object value) {
    this.value= value;
  }
  
  public void setPrevious(Linkable value) {
    previous= value;
  }
  
  @Override
  public String toString() {
    StringBuffer retVal= new StringBuffer();
    // A null key or value appears as null in the text.
    retVal.append("ListNode key [").append(key).append("] value [").append(value).append("]");
    return retVal.toString();
  }
  
  protected Linkable next;
  protected String key;
  protected Object value;
  protected Linkable previous;
}
