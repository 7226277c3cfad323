/*
 * Pairs an instruction's text with its DebugAddress and prints the address first, for example 3:ff
 * followed by the instruction, while counting live instances.
 */
package net.rim.ide;

class DebugByteCodeLine {
	private DebugAddress _where;
	private String _line;
	
    private static ObjectCounter _objectCounter = new ObjectCounter("DebugByteCodeLine");

	public void finalize() throws Throwable {
		_objectCounter.count( -1 );
		super.finalize();
    }

	DebugByteCodeLine( String line, DebugAddress where ) {
		_objectCounter.count(1);
		_line = line;
		_where = where;
	}

	DebugAddress getWhere() {
		return _where;
	}

	String getInstruction() {
		return _line;
	}

	public String toString() {
		return _where.toString() + " " + _line;
	}
}
