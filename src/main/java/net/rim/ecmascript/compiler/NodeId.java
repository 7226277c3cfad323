package net.rim.ecmascript.compiler;

/**
 * Represents an Identifier.
 */
class NodeId extends Node
{
	/**
	 * Identifier pool index. An unused read emits nothing, because generateAndDiscard is empty.
	 */
	protected int _id;

	/**
	 * This value is the value of the identifier that is added to the value
	 * pool.
	 * @param id
	 */
	NodeId( int id )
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
	**        Generate LHS Code id operation.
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
		f.addCode( OP_getname, _id );
	}

	/**
	 * This value represents the position of the identifier in the value pool.
	 *
	 * @return _id; This value represents the position of the identifier in the
	 * value pool.
	 */
	int getName()
	{
		return _id;
	}

	/*****************************************************************************
	**      Description:
	**        Returns the value of the identifier.
	**
	**
	**      Arguments:
	**        f          Represents an ECMAScript function or script
	**
	**      Return:
	**        _id		the integer value of the identifier
	*****************************************************************************/

	int getNameOrArguments( Function f )
	{
		// f is ignored and the same index as getName is returned; prefix, postfix and typeof use
		// this for the read and getName for the write.
		return _id;
	}
}
