/*
 * Reads the next object from the pipe and hands it on unchanged as a GmeEnvelope; any other type
 * makes the cast throw ClassCastException.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.server.core.protocol.gme.GmeEnvelope;

public class ByteRecordReader extends ServiceInputFilter {
   private GmeEnvelope byteRecord;

   public ByteRecordReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.byteRecord = (GmeEnvelope)this.getPipe().read();
      return this.byteRecord;
   }
}
