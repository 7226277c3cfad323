package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$25 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$25(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        // Reports script progress as unknown. Always returns true.
        ECMAScript.unknownScriptProgress();
        return Value.TRUE;
    }
}
