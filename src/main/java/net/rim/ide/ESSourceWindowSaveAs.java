/*
 * Script "saveAs" saves the source contents to a file whose path is the first script argument
 * converted to a string.
 */
package net.rim.ide;

import java.io.File;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESSourceWindowSaveAs extends HostFunction {
	private final ESSourceWindow window;

	ESSourceWindowSaveAs( final ESSourceWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		String name = Value.getStringValue( getParm( 0 ) );
		try {
			// An IDEError is reported through the IDE, and the window is still returned, so the
			// script sees the same result whether the save worked or not.
			window._sc.saveAs(new File(name));
		} catch (IDEError idee) {
			window._ide.error( idee );
		}
		return Value.makeObjectValue(window);
	}

}
