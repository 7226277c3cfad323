package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$6 extends HostFunction {

    private final ESTableWindow window;

    ESTableWindow$6(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        // Read from the table on every call; nothing is cached here.
        return Value.makeIntegerValue( window._tc.getRowCount() );
    }

}
