package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$13 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$13(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        try {
            // Acts on whatever is selected, so the selection must be set first. An IDEError is
            // reported and returns false instead of true.
            window._tc.doubleClick();
        }
        catch( IDEError idee ) {
            ((ESWindow)window)._ide.error( idee );
            return Value.FALSE;
        }
        return Value.TRUE;
    }

}
