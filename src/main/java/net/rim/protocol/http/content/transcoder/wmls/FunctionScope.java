/*
 * Holds one function's state while it is compiled. Locals are kept both in declaration order and
 * by name, and each local's index is its position in that order. Parameters are declared first,
 * then closeParameters fixes the count at the number of locals so far, so later declarations
 * become ordinary locals. The Function receiving generated code is created with the scope, and the
 * finished flag is only ever set by markFinished.
 */
package net.rim.protocol.http.content.transcoder.wmls;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.Function;

/**
* Represents a function in the compiler: its local variables,
			* parameter count and generated code.
			*/
class FunctionScope {
					
    private int line;
    private String _name;
    private Vector locals;
    private Hashtable localsByName;
    private Function code;
    private int paramCount;
    private boolean finished;
						
    public FunctionScope (int ln, String nam) {
        line = ln;
        _name = nam;
        locals = new Vector ();
        localsByName = new Hashtable ();
        code = new Function ();
    }
								
    public LocalVariable declareLocal (int ln, String name) throws WmlParseException {
        LocalVariable ret;
        // Parameters and locals share one namespace, so redeclaring either throws before anything
        // is added, and existing indexes are left as they were.
        if (localsByName.get (name) != null) {
            throw new DuplicateDefinitionException (ln, TranscoderLogger.getResource ("LOCAL_VARIABLE"), name);
        } else {
            // The index is read from the size before adding, so locals are numbered 0, 1, 2 and so
            // on. For example, with parameters a and b followed by local c, they get indexes 0, 1
            // and 2, and calling closeParameters after b gives paramCount 2.
            ret = new LocalVariable (ln, name, this, locals.size ());
            locals.addElement (ret);
            localsByName.put (name, ret);
            return ret;
        }
    }
								
    public void closeParameters () {
        paramCount = locals.size ();
    }
								
									
    public LocalVariable findLocal (String name) {
        return (LocalVariable)localsByName.get (name);
    }
									
    public Function getCode () {
        return code;
    }
									
    public LocalVariable getLocal (int i) {
        return (LocalVariable)locals.elementAt (i);
    }
									
    public String getName () {
        return _name;
    }
									
    public int getParamCount () {
        return paramCount;
    }
									
    public int getNumberOfLocals () {
        return locals.size ();
    }
										
    public boolean isFinished () {
        return finished;
    }
										
    public void markFinished () {
        finished = true;
    }
}
