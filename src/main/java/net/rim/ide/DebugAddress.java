/*
 * Identifies a code location as a module number plus an instruction pointer, compared on both,
 * with a hex text form and a live-instance count.
 */
package net.rim.ide;

class DebugAddress {
	
	private int _module;
	private int _ip;
	
    private static ObjectCounter _objectCounter = new ObjectCounter("DebugAddress");

	public void finalize() throws Throwable {
		_objectCounter.count( -1 );
		super.finalize();
    }

	DebugAddress( int module, int ip ) {
		_objectCounter.count(1);
		_module = module;
		_ip = ip;
	}

	public boolean equals(Object other) {
		if ( other == null ) {
			return false;
		}
		DebugAddress a = (DebugAddress)other;
		return ( (a._module == _module) && (a._ip == _ip) );
	}

	/**
	 * A module number of 0 is treated as a null address.
	 */
	boolean isNull() {
		return _module == 0;
	}

	int getModule() {
		return _module;
	}

	int getIP() {
		return _ip;
	}

	public String toString() {
		// For example, module 3 and ip 255 give 3:ff.
		return Integer.toHexString(_module) + ":" + Integer.toHexString(_ip);
	}


}
