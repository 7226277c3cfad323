package net.rim.ide;

class ProcessWaiter extends Thread
{
   private final Thread ioThread;
   private final IDE.ProcessHandler processHandler;

   ProcessWaiter(final IDE.ProcessHandler processHandler, final Thread ioThread)
   {
      this.processHandler = processHandler;
      this.ioThread = ioThread;
   }

   /**
    * The order matters. The IO thread is interrupted only after the process exits, then joined. If
    * this thread is interrupted first, it returns without joining.
    */
   public void run()
   {
      try
      {
         // Wait for the process to finish.
         processHandler._process.waitFor();

         // Interrupt the thread that may be waiting for IO from the process.
         ioThread.interrupt();

         // Wait for that thread to finish.
         ioThread.join();
      }
      catch ( InterruptedException IX )
      {
         // it's OK to do nothing
      }
   }
}
