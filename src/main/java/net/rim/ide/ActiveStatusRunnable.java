/*
 * Runs the IDE's RCS "command active" notice, shown in red on the window manager's second status
 * line.
 */
package net.rim.ide;

import java.awt.Color;

class ActiveStatusRunnable implements Runnable
{
   private final IDE.RCSWaiter rcsWaiter;
   ActiveStatusRunnable(final IDE.RCSWaiter rcsWaiter)
   {
      this.rcsWaiter = rcsWaiter;
   }

   public void run()
   {
      rcsWaiter.ide._windowManager.setStatus2( rcsWaiter.ide.getResource( "InfoRCSCommandActive" ), Color.red );

   }
}
