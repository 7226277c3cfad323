/*
 * Script "getOutputPane" wraps the selected output tab as an ESOutputPane so scripts can call
 * clear and print on it, and returns undefined when no tab is selected.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESOutputWindowGetOutputPane extends HostFunction {
	private final ESOutputWindow window;

	ESOutputWindowGetOutputPane( final ESOutputWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		WindowContents ec = window._oc.getSelectedContents();
		// This guard keeps the cast below from running with no selection.
		if ( ec == null ) return Value.UNDEFINED;
		int index = window._oc.getSelectedIndex();
		// A fresh wrapper is made on every call, so two calls return distinct script objects for
		// the same tab.
		return Value.makeObjectValue( new ESOutputWindow.ESOutputPane( window, window._ide, (OutputContentsPane) ec, index ) );
	}

}
