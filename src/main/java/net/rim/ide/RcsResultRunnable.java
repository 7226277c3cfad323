/*
 * Reports a failed RCS command. A checkout failure goes to the IDE's checkout handler with the
 * file and its read-write flag; any other failure shows an error naming the command. Files are
 * then checked for staleness.
 */
package net.rim.ide;

class RcsResultRunnable implements Runnable
{
   private final IDE.RCSWaiter rcsWaiter;

   RcsResultRunnable(final IDE.RCSWaiter rcsWaiter)
   {
      this.rcsWaiter = rcsWaiter;
   }

   public void run()
   {
      // The focus pushed here is popped in finally, so it is restored even if reporting throws.
      rcsWaiter.ide._windowManager.pushFocus();

      try
      {
         if ( rcsWaiter._isCheckout )
         {
            rcsWaiter.ide.rcsOnCheckoutFailed( rcsWaiter._f, rcsWaiter._wasReadWrite );
         }
         else
         {
            rcsWaiter.ide.error( "ErrorRCSCommandFailed", rcsWaiter._cmd );
         }

         rcsWaiter.ide.checkForStaleFiles();
      }
      finally
      {
         // Match the push.
         rcsWaiter.ide._windowManager.popFocus();
      }
   }
}
