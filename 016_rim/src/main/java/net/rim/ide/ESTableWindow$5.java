package net.rim.ide;

import java.io.File;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$5 extends HostFunction {

    private final ESTableWindow window;

    ESTableWindow$5(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        String fileName = Value.getStringValue( getParm( 0 ) );
        // A failed save is reported through the IDE and not rethrown. The script gets the window
        // back either way and cannot tell that the save failed.
        try {
            window._tc.saveContents( new File( fileName ) );
        }
        catch( IDEError idee ) {
            ((ESWindow)window)._ide.error( idee );
        }
        return Value.makeObjectValue( window );
    }

}
