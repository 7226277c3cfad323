/*
 * Returns the next pipe object cast to GmeDatagram; the datagram built first is replaced right
 * away by the one read.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.gme.GmeDatagram;

public class PayloadPassthrough extends ServiceInputFilter {
   @Override
   public Object read() throws IOException {
      GmeDatagram datagram = new GmeDatagram();
      datagram = (GmeDatagram)this.getPipe().read();
      return datagram;
   }
}
