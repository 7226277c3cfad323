/*
 * Script-callable "print" bound to one output pane: it converts its first argument to a string,
 * appends it to the pane's messages, rescans them for error messages, and returns true.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESOutputPanePrint extends HostFunction {
	private final ESOutputWindow.ESOutputPane pane;

	ESOutputPanePrint( final ESOutputWindow.ESOutputPane pane,
		String prototype, String method ) {
		super( prototype, method );
		this.pane = pane;
	}

	public long run() throws ThrownValue {
		String str = Value.getStringValue( getParm( 0 ) );

		pane._messages.print( str );
		// Parsing runs after the print, so the scan covers the text just appended.
		pane._messages.parseErrorMessages();

		return Value.TRUE;
	}

}
