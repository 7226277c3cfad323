package net.rim.ecmascript.compiler;

class NodeLocal extends Node
{
	/**
	 * Local slot number used directly as the getlocal operand, not a pool index.
	 */
	protected int _id;

	/**
	* The integer value of this local variable.
	* @param id
	*/
	NodeLocal( int id )
	{
		_id = id;
	}

	/**
	 * We do nothing here.
	 * @param f
	 * @throws CompileError
	 */
	void generateAndDiscard( Function f ) throws CompileError
	{
	}

	/*****************************************************************************
	**      Description:
	**        Generate getlocal call.
	**
	**
	**      Arguments:
	**        f          Represents an ECMAScript function or script
	**
	**      Return:
	**        void
	*****************************************************************************/

	void generate( Function f ) throws CompileError
	{
		// An unused local read emits nothing, since generateAndDiscard is empty.
		f.addCode( OP_getlocal, _id );
	}

	/**
	 * This value represents the integer value of the local variable.
	 *
	 * @return _id; This value represents the integer value of the local
	 * variable.
	 */
	int getId()
	{
		return _id;
	}
}
