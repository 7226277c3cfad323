/*
 * Script "getDebug" returns a new ESOutputPane for the output tab selected at call time, or
 * undefined when no tab is selected; it picks no tab by itself.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESOutputWindowGetDebug extends HostFunction {
	private final ESOutputWindow window;

	ESOutputWindowGetDebug( final ESOutputWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		WindowContents ec = window._oc.getSelectedContents();
		// With no selected contents there is nothing to wrap, so undefined is returned.
		if ( ec == null ) return Value.UNDEFINED;
		int index = window._oc.getSelectedIndex();
		// The index read just above ties the wrapper to the IDE's OutputMessages for the same tab.
		return Value.makeObjectValue( new ESOutputWindow.ESOutputPane( window, window._ide, (OutputContentsPane) ec, index ) );
	}

}
