/*
 * An output filter that discards every message written to it without touching its pipe.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;

public class NullSink extends ServiceOutputFilter {
   public NullSink() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
   }
}
