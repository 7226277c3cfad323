package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$14 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$14(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    /**
     * Clears the build output first, then refreshes it so the empty state is shown. Always returns
     * true.
     */
    public long run() throws ThrownValue
    {
        _es._ide.getBuildMessages().clearOutput();
        _es._ide.getBuildMessages().updateOutput();
        return Value.TRUE;
    }
}
