/*
 * An input filter that never reads from its pipe and returns null on every call.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;

public class EmptyReader extends ServiceInputFilter {
   public EmptyReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      return null;
   }
}
