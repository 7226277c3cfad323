package net.rim.ide;

import java.io.File;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$2 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$2(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    /**
     * Opens the path given as the first argument and returns a script object for it.
     */
    public long run() throws ThrownValue
    {
        String arg = Value.getStringValue(getParm(0));
        // When no string can be taken from the argument, null is returned and nothing is opened.
        if (arg == null)
            return Value.NULL;
        
        try
        {
            File file = new File(arg);
            // The suffix check is case-sensitive, so a path ending ".JDW" opens as an ordinary
            // file window.
            if (arg.endsWith(".jdw"))
            {
                _es._ide.workspaceOpen(file);
                return Value.makeObjectValue(_es);
            }
            
            WindowContents wc = _es._ide.getWindowManager().openFile(file);
            // Source windows get the source-specific wrapper; every other window gets the plain
            // one.
            if (wc instanceof SourceContents)
                return Value.makeObjectValue(new ESSourceWindow(_es._ide, wc));
            else
                return Value.makeObjectValue(new ESWindow(_es._ide, wc));
        }
        catch (Throwable t)
        {
            // Any failure, errors included, is printed and turned into null rather than raised to
            // the script.
            t.printStackTrace();
            return Value.NULL;
        }
    }
    
}
