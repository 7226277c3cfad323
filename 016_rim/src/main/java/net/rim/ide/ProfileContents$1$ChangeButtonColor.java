package net.rim.ide;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;

class ProfileContents$1$ChangeButtonColor implements ActionListener {
	private final ProfileContents.OptionsDialog dialog;

	ProfileContents$1$ChangeButtonColor(final ProfileContents.OptionsDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Fails with an error and shows no chooser unless the debugger is paused.
			dialog.this$0._ide.getDebugger().mustBePaused();
			JButton button = (JButton) e.getSource();
			Color c = JColorChooser.showDialog(dialog.this$0._frame,
					dialog.this$0._ide.getResource("OptionsPickColor"), button
							.getBackground());
			// showDialog returns null on cancel, which keeps the old color.
			if (c != null)
				button.setBackground(c);
		} catch (IDEError idee) {
			dialog.this$0._ide.error(idee);
		}
	}
}
