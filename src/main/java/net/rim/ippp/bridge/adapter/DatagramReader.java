/*
 * Reads the next pipe object as a GmeDatagram, keeps it in the public payload field and returns it
 * unchanged.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.gme.GmeDatagram;

public class DatagramReader extends ServiceInputFilter {
   public GmeDatagram payload;

   public DatagramReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.payload = (GmeDatagram)this.getPipe().read();
      return this.payload;
   }
}
