package net.rim.ide;

import java.io.File;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$28 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$28(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        // Returns rcsRevert's boolean result for the path given as the first argument.
        String file = Value.getStringValue(getParm(0));
        return Value.makeBooleanValue(_es._ide.rcsRevert(new File(file)));
    }
}
