/*
 * Records one coverage entry: a source line, its starting instruction pointer, a covered flag, and
 * the class and method it belongs to. The constructors and finalize keep a live-instance count
 * through an ObjectCounter.
 */
package net.rim.ide;

import java.io.PrintStream;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugMethod;

class CoverageLineData {
	DebugClassType _cls;
	DebugMethod _method;

    int _ip;
    int _line;
	boolean _covered;

    private static ObjectCounter _objectCounter = new ObjectCounter("CoverageLineData");

	public void finalize() throws Throwable {
		_objectCounter.count( -1 );
		super.finalize();
    }

	/**
	 * Used for the shared search probe in CoverageSummaryData, which only needs an IP.
	 */
	CoverageLineData() {
		_objectCounter.count(1);
	}

    CoverageLineData( DebugClassType cls, DebugMethod method, int line, int ip ) {
		_objectCounter.count(1);
		_cls = cls;
        _method = method;
        _line = line;
        _ip = ip;
        _covered = false;
    }

    void setIP( int ip ) {
        _ip = ip;
    }

    int getIP() {
        return _ip;
    }

    boolean getIsCovered() {
        return _covered;
    }

    void setIsCovered() {
        _covered = true;
    }

    /**
     * Writes, for example, <line number=12 covered=1/>, indented four spaces per level.
     */
    void dump( PrintStream out, int indent ) {
   		String blanks = Util.blanks( indent*4 );
   		out.print( blanks );
		out.print( "<line number=" );
		out.print( _line );
		out.print( " covered=" );
		out.print( _covered ? "1" : "0" );
		out.println("/>");
    }
}
