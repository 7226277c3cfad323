package net.rim.ide;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.ecmascript.runtime.ESArray;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$32 extends HostFunction
{
    private final ES_IDE.ESProject _project;
    
    ES_IDE$32(ES_IDE.ESProject project, String name, String proto) throws ThrownValue
    {
        super(name, proto);
        this._project = project;
    }
    
    public long run() throws ThrownValue
    {    
        HashMap dependencies = new HashMap();
        // Dependencies are collected as map keys, so each project appears only once. Result order
        // follows HashMap iteration and is not stable.
        _project._pn.generateDependencyTree(dependencies);
        ESArray esa = new ESArray();
        for (Iterator i = dependencies.keySet().iterator(); i.hasNext(); )
        {   
            WorkspaceProjectNode p = (WorkspaceProjectNode)i.next();
            // The dependency tree also holds the project itself. It is skipped so that only
            // dependencies are returned.
            if (p.equals(_project._pn))
                continue;
            esa.append(Value.makeObjectValue(new ES_IDE.ESProject(_project._es, p)));
        }
        return Value.makeObjectValue(esa);
    }
}
