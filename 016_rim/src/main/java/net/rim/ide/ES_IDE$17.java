package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$17 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$17(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    /**
     * Runs the build clean-all action only if it is enabled. Returns false when it is disabled, or
     * after reporting an IDEError; otherwise returns true.
     */
    public long run() throws ThrownValue
    {
        try
        {
            if ( !_es._ide.enableMenuBuildCleanAll() )
                return Value.FALSE;
            _es._ide.menuBuildCleanAll();
        }
        catch ( IDEError idee )
        {
            _es._ide.error( idee );
            return Value.FALSE;
        }
        return Value.TRUE;
    }
}
