/*
 * Script-callable "clear" bound to one output pane: it empties that pane's OutputMessages and
 * returns script true.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESOutputPaneClear extends HostFunction {
	/**
	 * Pane whose _messages this function clears, fixed when the function is built.
	 */
	private final ESOutputWindow.ESOutputPane pane;

	ESOutputPaneClear( final ESOutputWindow.ESOutputPane pane,
		String prototype, String method ) {
		super( prototype, method );
		this.pane = pane;
	}

	public long run() throws ThrownValue {
		pane._messages.clearOutput();
		return Value.TRUE;
	}

}
