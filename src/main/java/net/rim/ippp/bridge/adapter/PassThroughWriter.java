/*
 * Writes each message to the pipe unchanged, whatever its type.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;

public class PassThroughWriter extends ServiceOutputFilter {
   @Override
   public void write(Object message) throws IOException {
      this.getPipe().write(message);
   }
}
