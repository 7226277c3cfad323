/*
 * Lets the user edit the workspace's list of build configuration names in a modal option-pane
 * dialog. show() copies the workspace list into a private Vector that backs the JList. Add and
 * Delete change only that copy and redraw the list through resetList(). OK compares the copy with
 * the workspace list and applies the additions and removals, while Cancel discards the copy. The
 * dialog's position and size are restored before it opens and saved after it closes.
 */
package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

class ConfigEditDialog {
	private JDialog _dlg;
	private boolean _ok;
	private WorkspaceFilesContents _wrk;
	private Vector _configs;
	private JList _configurations;
	private IDE _ide;

	ConfigEditDialog(IDE ide) {
		_ide = ide;
	}

	void resetList(){
		_configurations.setListData(_configs);
	}

	/**
	 * Computes both differences against the current workspace list. For example, old [Debug,
	 * Release] and edited [Debug, Test] give toAdd [Test] and toDel [Release], and names present
	 * in both are left untouched.
	 */
	void ok() {
		_ok = true;
		Vector toDel = new Vector(),
			   toAdd = new Vector();

		Vector oldConfigs = _wrk.getBuildConfigList();
		for (int i = 0; i < oldConfigs.size(); i++)
			if (!_configs.contains(oldConfigs.elementAt(i)))
				toDel.addElement(oldConfigs.elementAt(i));

		for (int i = 0; i < _configs.size(); i++)
			if (!oldConfigs.contains(_configs.elementAt(i)))
				toAdd.addElement(_configs.elementAt(i));

		for (int i = 0; i < toAdd.size(); i++)
			_wrk.addBuildConfig((String)toAdd.elementAt(i));

		for (int i = 0; i < toDel.size(); i++)
			_wrk.removeBuildConfig((String)toDel.elementAt(i));

		_dlg.dispose();
	}

	void cancel() {
		_ok = false;
		_dlg.dispose();
	}

	void add() {

		String config = _ide.ask("QuestionAddConfig", "");
		if (config == null)
			return;

		// A name already in the list is not added again, so add() never creates duplicates.
		if (!_configs.contains(config))
			_configs.addElement(config);

		resetList();
	}

	void del() {
		//Remove the selected configuration
		String config = (String)_configurations.getSelectedValue();
		if (config == null)
			return;

		// Removes every occurrence of the selected name, not just the first.
		while (_configs.contains(config))
			_configs.remove(config);

		resetList();
	}

    void show() {
		_wrk = _ide.findWorkspaceFilesContents();
		Vector oldConfigs = _wrk.getBuildConfigList();
		// Edits go to this copy, so the workspace list changes only when ok() runs.
		_configs = new Vector();
		for (int i = 0; i < oldConfigs.size(); i++)
			_configs.add(oldConfigs.elementAt(i));
		_configurations = new JList(_configs);

		JButton ok = _ide.makeButton("OK");
		ok.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			}
		);

		JButton cancel = _ide.makeButton("Cancel");
		cancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			}
		);

		JButton add = _ide.makeButton("Add");
		add.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					add();
				}
			}
		);


		JButton del = _ide.makeButton("Delete");
		del.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					del();
				}
			}
		);


		Object[] fields = new Object[] {
			new JScrollPane(_configurations)
		};

        JOptionPane pane = new JOptionPane(fields, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                                           new Object[] { ok, cancel, add, del }, ok);

		_dlg = pane.createDialog(_ide.getFrame(), _ide.getResource("TitleConfigEdit"));


		_ide.getWindowManager().restoreDialogLocationAndSize("ConfigEditDialog", _dlg);
		// A dialog made by JOptionPane.createDialog is modal, so show() blocks here until OK or
		// Cancel disposes it, and the geometry saved next is the dialog's final one.
		_dlg.show();
		_ide.getWindowManager().saveDialogLocationAndSize("ConfigEditDialog", _dlg);

		if (!_ok)
			return;


		_ide.getHelp().setID(_dlg,"dialog", "BuildConfiguration");
    }
}
