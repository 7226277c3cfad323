/*
 * Switches the LaunchWindow between a 175-pixel and a 500-pixel height and relabels the advanced
 * button to show which way the next click goes. It then flips the advanced state.
 */
package net.rim.launchwindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdvancedToggleListener implements ActionListener {
	final LaunchWindow frame;
	
	AdvancedToggleListener(LaunchWindow frame){
		this.frame = frame;
	}
	
    public void actionPerformed(ActionEvent e) {
		if (frame.isAdvanced()) {
			frame.setSize(frame.getWidth(), 175);
			frame.getAdvancedButton().setText("Advanced >>");
		} else {
			frame.setSize(frame.getWidth(), 500);
			frame.getAdvancedButton().setText("Advanced <<");
		}
	// Must come after the branch, since the branch reads the state from before the toggle.
	frame.setAdvancedVisible(!frame.isAdvanced());
		}
}
