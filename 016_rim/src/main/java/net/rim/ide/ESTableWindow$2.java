package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$2 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$2(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue
    {
      int row = Value.getIntegerValue( getParm( 0 ) );
      int col = Value.getIntegerValue( getParm( 1 ) );
      // Negative indices are clamped to zero, but indices past the end go to moveTo unchanged. For
      // example, gotoXY(-3, 2) moves to row 0, column 2.
      if( row < 0 ) row = 0;
      if( col < 0 ) col = 0;
      window._tc.moveTo( row, col );
      return Value.TRUE;
    }
}
