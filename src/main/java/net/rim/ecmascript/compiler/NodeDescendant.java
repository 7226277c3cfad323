package net.rim.ecmascript.compiler;

/**
 * Represents the name of an element in a node expression, e.g. employees.name
 */
class NodeDescendant extends NodeUnary
{
	/**
	 * Identifier pool index from f.addId, taken at construction, so the name is registered even if
	 * no code is ever generated for this node.
	 */
	private int _id;

	/**
	 * Name of the element is added to the identifiers of the function.
	 * @param f
	 * @param lhs
	 * @param name
	 */
	NodeDescendant(Function f, Node lhs, String name )
	{
		super( lhs );

		_id = f.addId( name );
	}

	/*****************************************************************************
	**      Description:
	**        Generate LHS Code 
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
		// Only the operand is emitted; the element name is not pushed and is exposed only through
		// getName.
		_lhs.generate( f );
	}

	/**
	 * The integer returned by the function when the name was added.
	 *
	 * @return _id; the integer returned by the function when the name was
	 * added.
	 */
	int getName()
	{
		return _id;
	}
}
