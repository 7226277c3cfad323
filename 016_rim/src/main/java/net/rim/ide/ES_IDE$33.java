package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$33 extends HostFunction
{
    private final ES_IDE.ESFile _file;
    
    ES_IDE$33(ES_IDE.ESFile file, String name, String proto)
    {
        super(name, proto);
        this._file = file;
    }
    
    
    public long run() throws ThrownValue
    {
        FileSource fs = _file.getFileSource();
        // Returns the size reported by the file's source as a script integer.
        return Value.makeIntegerValue(fs.getSize());
    }
}
