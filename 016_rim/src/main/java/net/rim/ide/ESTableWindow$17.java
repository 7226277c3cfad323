package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$17 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$17(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        int row = Value.getIntegerValue( getParm( 0 ) );
        try {
            // Unlike the other row actions, an IDEError here is only reported to the IDE, and the
            // script always gets true.
            window._tc.iconClick( row );
        }
        catch( IDEError idee ) {
            ((ESWindow)window)._ide.error( idee );
        }
        return Value.TRUE;
    }

}
