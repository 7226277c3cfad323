/*
 * Reads the next pipe object as a GmeDatagram, stores it in the public payload field and returns
 * it; the newly built datagram is overwritten before it is used.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.gme.GmeDatagram;

public class PayloadReader extends ServiceInputFilter {
   public GmeDatagram payload;

   public PayloadReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.payload = new GmeDatagram();
      this.payload = (GmeDatagram)this.getPipe().read();
      return this.payload;
   }
}
