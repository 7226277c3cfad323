package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$24 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$24(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        // The first two arguments are passed on unchanged to the script progress display, as
        // current and total. Always returns true.
        int x = Value.getIntegerValue(getParm(0));
        int total = Value.getIntegerValue(getParm(1));
        ECMAScript.updateScriptProgress(x, total);
        return Value.TRUE;
    }
}
