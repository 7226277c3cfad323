package net.rim.ide;

import java.awt.Color;
import java.awt.Container;
import java.util.Arrays;

// A window which displays all of the current processes running on the device.
//
class ProcessesContents extends VarContents implements VMConst {

	int _currentProcess;
	int[] _processes;

	public void finalize() throws Throwable {
		super.finalize();
	}

	// Constructor.

	public ProcessesContents(Container frame, IDE ide) {
		super(frame, ide);
	}

	// Retrieve the variable name.

	String getVarName() {
		return _ide.getResource("ProcessesVarName");
	}

	// Refresh the list of processes.

	void updateContents() throws IDEError {
		DebugAPI api = _ide.getDebugAPI();
		// While the target runs the list is left as it was.
		if (!api.isPaused()) {
			return;
		}

		startUpdate();

		// Get the processes.

		_processes = api.getProcesses();

		_currentProcess = api.getProcess(api.getThread());

		// Sort the process objects by address.

		int[] processObjects = new int[_processes.length];
		for (int i = 0; i < _processes.length; ++i) {
			processObjects[i] = api.getProcessObject(_processes[i]);
		}

		// Rows are ordered by process object address, ascending, not by the order the debugger
		// returns.
		int[] unsortedObjects = processObjects.clone();
		Arrays.sort(processObjects);

		// Keep _processes in the same order as the rows.
		int[] sortedProcesses = new int[_processes.length];
		for (int i = 0; i < processObjects.length; ++i) {
			for (int j = 0; j < unsortedObjects.length; ++j) {
				if (unsortedObjects[j] == processObjects[i]) {
					sortedProcesses[i] = _processes[j];
					break;
				}
			}
		}
		_processes = sortedProcesses;

		for (int i = 0; i < processObjects.length; ++i) {
			addRefExpression(true, 0, i, Util.hexRef(processObjects[i]),
					processObjects[i], null);
		}

		// Display the contents.

		setTitle("TitleProcessesUpdate", "" + _processes.length);

		endUpdate();
	}

	// Highlight the current process.

	java.awt.Color getBackground(int row, int col) {
		Color c = super.getBackground(row, col);

		try {
			// If not paused, the IDEError is swallowed and the default color is used.
			_ide.getDebugger().mustBePaused();

			if (_processes == null)
				return c;

			int index = getRootIndex(row);

			if (index < 0)
				return c;

			if (index >= _processes.length)
				return c;

			// Only the first row of a root entry is colored; rows expanded below it keep the
			// default.
			if (row > 0 && getRootIndex(row - 1) == index)
				return c;

			if (_processes[index] == _currentProcess)
				return Color.yellow;

		} catch (IDEError idee) {
		}

		return c;
	}
}
