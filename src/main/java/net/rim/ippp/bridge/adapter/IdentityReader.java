/*
 * Returns whatever the pipe yields next, with no cast or conversion, so objects of any type pass
 * through.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;

public class IdentityReader extends ServiceInputFilter {
   public IdentityReader() {
   }

   @Override
   public Object read() throws IOException {
      return this.getPipe().read();
   }
}
