/*
 * Exposes the IDE's output window to scripts as "output" and registers five host functions on its
 * OutputContents. The nested ESOutputPane wraps one OutputContentsPane and binds "clear" and
 * "print" to the OutputMessages that the IDE holds for that pane's tab index. The getter functions
 * build a new pane wrapper for the selected tab on each call.
 */
package net.rim.ide;

/**
 * JavaScript wrapper for OutputContents. An Output Window contains a
 * TabbedPane of OutputContentsPanes.
 */
public class ESOutputWindow extends ESTabbedWindow {
	IDE _ide;
	OutputContents _oc;

	public ESOutputWindow( IDE ide, OutputContents oc ) {
		super( ide, oc );
		// This replaces the "tabbed" name set by the ESTabbedWindow constructor, and it must come
		// before the registrations below, which take NAME as their prototype.
		NAME = "output"; //$NON-NLS-1$
		_ide = ide;
		_oc = oc;
		addHostFunction( new ESOutputWindowUpdate( this, NAME, "update" ) ); //$NON-NLS-1$
		addHostFunction( new ESOutputWindowGetBuild( this, NAME, "getBuild" ) ); //$NON-NLS-1$
		addHostFunction( new ESOutputWindowGetDebug( this, NAME, "getDebug" ) ); //$NON-NLS-1$
		addHostFunction( new ESOutputWindowGetOutputPane( this, NAME, "getOutputPane" ) ); //$NON-NLS-1$
		addHostFunction( new ESOutputWindowGetTabCount( this, NAME, "getTabCount" ) ); //$NON-NLS-1$
	}

	static class ESOutputPane extends ESEditorWindow {
		IDE _ide;
		OutputContentsPane _op;
		OutputContents _ec;
		OutputMessages _messages;
		private final ESOutputWindow outputWindow;

		ESOutputPane( ESOutputWindow outputWindow, IDE ide, OutputContentsPane op,
					  int index ) {
			super( ide, op );
			this.outputWindow = outputWindow;
			_ide = ide;
			_op = op;
			// Messages are looked up by tab index rather than taken from op, so clear and print
			// act on whatever OutputMessages the IDE holds at that index.
			_messages = _ide.getOutputMessages( index );
			addHostFunction( new ESOutputPaneClear( this, NAME, "clear" ) ); //$NON-NLS-1$
			addHostFunction( new ESOutputPanePrint( this, NAME, "print" ) ); //$NON-NLS-1$
		}
	}

}
