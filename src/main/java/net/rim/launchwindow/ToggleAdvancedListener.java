/*
 * A button listener that switches the launch window between a height of 175 and a height of 500,
 * keeping the current width.
 */
package net.rim.launchwindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleAdvancedListener implements ActionListener {
   final LaunchWindow launchWindow;

   ToggleAdvancedListener(LaunchWindow launchWindow) {
      this.launchWindow = launchWindow;
   }

   public void actionPerformed(ActionEvent event) {
      // When access$400 returns true, the window shrinks and the access$200 label reads "Advanced
      // >>"; otherwise it grows and the label reads "Advanced <<".
      if(LaunchWindow.access$400(this.launchWindow)) {
         this.launchWindow.setSize(this.launchWindow.getWidth(), 175);
         LaunchWindow.access$200(this.launchWindow).setText("Advanced >>");
      } else {
         this.launchWindow.setSize(this.launchWindow.getWidth(), 500);
         LaunchWindow.access$200(this.launchWindow).setText("Advanced <<");
      }

      // The negation of the flag read from access$400 is passed to access$500.
      LaunchWindow.access$500(this.launchWindow, !LaunchWindow.access$400(this.launchWindow));
   }
}
