/*
 * Three entry points run an opcode with long and int register arrays and a method number,
 * returning a long, an int or nothing.
 */
package net.rim.ecmascript.runtime;

interface ESThunkInterface
{
	public long
	runDWord(String opCode, int[] longRegs, int[] intRegs, int method) throws Exception;
	
	public int
    runWord(String opCode, int[] longRegs, int[] intRegs, int method) throws Exception;

	public void
	runVoid(String opCode, int[] longRegs, int[] intRegs, int method) throws Exception;
}
