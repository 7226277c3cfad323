package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$7 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$7(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        try
        {
            // Saves all files with no enable check. Returns false after reporting an IDEError,
            // otherwise true.
            _es._ide.menuFileSaveAll();
        }
        catch ( IDEError idee )
        {
            _es._ide.error( idee );
            return Value.FALSE;
        }
        return Value.TRUE;
    }
}
