/*
 * Lets a DOM NodeList be used in for-each loops; it is its own iterator and its index never
 * resets, so each instance can be walked only once.
 */
package net.rim.protocol.im.service.soap.message;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NodeListIterator implements Iterable, Iterator {
   public NodeListIterator(NodeList list) {
      this.nodeList = list;
   }

   @Override
   public boolean hasNext() {
      return this.index < this.nodeList.getLength();
   }

   @Override
   public Node next() {
      // Past the end, NodeList.item returns null rather than throwing.
      return this.nodeList.item(this.index++);
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException();
   }

   @Override
   public Iterator iterator() {
      return this;
   }

   private final NodeList nodeList;
   private int index;
}
