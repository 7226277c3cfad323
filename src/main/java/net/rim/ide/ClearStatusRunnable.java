/*
 * Clears the window manager's second status line by passing null for both text and color.
 */
package net.rim.ide;

class ClearStatusRunnable implements Runnable
{
   private final IDE.RCSWaiter rcsWaiter;

   ClearStatusRunnable(final IDE.RCSWaiter rcsWaiter)
   {
      this.rcsWaiter = rcsWaiter;
   }

   public void run()
   {
      rcsWaiter.ide._windowManager.setStatus2( null, null );
   }
}
