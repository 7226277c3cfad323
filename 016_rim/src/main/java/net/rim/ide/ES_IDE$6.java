package net.rim.ide;

import java.util.Vector;

import net.rim.ecmascript.runtime.ESArray;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$6 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$6(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        Vector v = _es._ide.getProjects();
        ESArray esa;
        
        // With no project vector, null is returned instead of an empty array.
        if (v == null)
            return Value.NULL;
        
        esa = new ESArray();
        for (int i = 0;i < v.size();i++)
        {
            // A project that fails to wrap is dropped silently. The array may therefore be shorter
            // than the project count.
            try
            {
                WorkspaceProjectNode pn = (WorkspaceProjectNode)v.elementAt(i);
                
                /* This project might be invalid */
                esa.append(Value.makeObjectValue(new ES_IDE.ESProject(_es, pn)));
            }
            catch (Throwable t)
            {
                ;
            }
        }
        
        return Value.makeObjectValue(esa);
    }
}
