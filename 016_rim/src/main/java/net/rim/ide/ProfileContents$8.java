package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfileContents$8 implements ActionListener {
	private final ProfileContents.OptionsDialog dialog;

	ProfileContents$8(final ProfileContents.OptionsDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			dialog.this$0._ide.getDebugger().mustBePaused();

			// Removing and reinserting entry 0 disturbs the selection, so it is saved here and
			// restored afterwards.
			int selection = dialog._comboSort.getSelectedIndex();

			// Replace the first sort entry with the name of the selected profile type.
			dialog._comboSortModel.removeElementAt(0);
			dialog._comboSortModel.insertElementAt(
					dialog.this$0._profileNames[dialog._comboProfileWhat
							.getSelectedIndex()], 0);
			dialog._comboSort.setSelectedIndex(selection);
		} catch (IDEError idee) {
			dialog.this$0._ide.error(idee);
		}
	}
}
