package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$1 extends HostFunction {
   
    private final ESTableWindow window;

    ESTableWindow$1(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    /**
     * Returns a fixed type string, which differs from the NAME the functions are registered under.
     */
    public long run() throws ThrownValue {
        return Value.makeStringValue( "tablewindow" );
    }
}
