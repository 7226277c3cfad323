package net.rim.ide;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and discards the process output so that the process does not block
 * on a full output buffer.
 */
class ProcessOutputDrainer extends Thread
{
   private final IDE.ProcessHandler processHandler;

   ProcessOutputDrainer(final IDE.ProcessHandler processHandler)
   {
      this.processHandler = processHandler;
   }

   /**
    * Reads only standard output, one byte at a time, until end of stream. An IOException ends the
    * drain quietly.
    */
   public void run() {
      try
      {
         InputStream stream = processHandler._process.getInputStream();

         int value = 0;
         while (-1 != (value = stream.read()))
         {
         }
      }
      catch ( IOException IOX )
      {
         // don't crash!
      }
   }
}
