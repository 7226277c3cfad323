package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$15 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$15(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        // Passed through unchanged, so with no selection the script gets whatever getSelectedRow
        // returns.
        return Value.makeIntegerValue( window._tc.getSelectedRow() );
    }

}
