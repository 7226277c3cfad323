package net.rim.ecmascript.compiler;

import java.util.Vector;

class NodeNary extends Node
{
	/**
	 * Children keep insertion order, which is the order generate emits them; no count is emitted,
	 * so each child's value stays on the stack.
	 */
	protected Vector _children = new Vector();

	/**
	 * Adds a child to the children vector
	 * @param n
	 */
	void addExpr( Node n )
	{
		_children.addElement( n );
	}

	/**
	 * Return each of the children.
	 * @param i
	 * @return
	 */
	Node getChild( int i )
	{
		// Vector throws ArrayIndexOutOfBoundsException for i outside 0 to size minus 1.
		return (Node) _children.elementAt( i );
	}

	/**
	 * Return the size of children.
	 * @return
	 */
	int getNumChildren()
	{
		return _children.size();
	}

	/*****************************************************************************
	**      Description:
	**        Generate Code.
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
		int numChildren = getNumChildren();

		for ( int i = 0; i < numChildren; i++ )
		{
			Node n = getChild( i );

			n.generate( f );
		}
	}
}
