/*
 * Holder of a source line, a name and the Instruction that mentions that name. Its fields are set
 * once in the constructor and only read afterwards.
 */
package net.rim.protocol.http.content.transcoder.wmls;

import net.rim.protocol.http.content.transcoder.wmls.bytecode.Instruction;

class ForwardReference {
	private int line;
	private String _name;
	private Instruction instruction;

	public ForwardReference (int ln, String nm, Instruction i) {
		line = ln;
		_name = nm;
		instruction = i;
	}
	
	public Instruction getInstruction () {
		return instruction;
	}

	public int getLine () {
		return line;
	}
	
	public String getName () {
		return _name;
	}
}
