/*
 * Script "getBuild" wraps the output tab that is selected now in a new ESOutputPane, or yields
 * undefined when nothing is selected; its body matches getDebug and getOutputPane.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESOutputWindowGetBuild extends HostFunction {
	private final ESOutputWindow window;

	ESOutputWindowGetBuild( final ESOutputWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		WindowContents pane = window._oc.getSelectedContents();
		// With no selection the script gets undefined, not a pane object.
		if ( pane == null ) return Value.UNDEFINED;
		int index = window._oc.getSelectedIndex();
		// The cast requires the selected tab to hold an OutputContentsPane, or it throws
		// ClassCastException.
		return Value.makeObjectValue( new ESOutputWindow.ESOutputPane( window, window._ide, (OutputContentsPane) pane, index ) );
	}

}
