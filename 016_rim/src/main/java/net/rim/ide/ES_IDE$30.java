package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$30 extends HostFunction
{
    private final ES_IDE.ESProject _project;
    
    ES_IDE$30(ES_IDE.ESProject project, String name, String proto)
    {
        super(name, proto);
        this._project = project;
    }
    
    public long run() throws ThrownValue
    {
        // Returns the bound project's display name as a script string.
        return Value.makeStringValue(_project._pn.getDisplayName());
    }
}
