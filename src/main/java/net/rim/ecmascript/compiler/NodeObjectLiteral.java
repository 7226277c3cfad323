package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.IntVector;

class NodeObjectLiteral extends NodeNary
{
	/**
	 * Parallel to the children: entry i is the name index for child i, so calling addExpr directly
	 * would misalign them.
	 */
	private IntVector _properties = new IntVector();

	/*****************************************************************************
	**      Description:
	**        Add a property to the object literal.
	**
	**		   Stores the offset of the name in the value pool in the
	**		   _properties IntVector.
	**
	**      Arguments:
	**        f          Represents an ECMAScript function or script
	**		 name		String for storing in the value pool
	**		 expr		Next node (going down in the parse tree)
	**
	**      Return:
	**        void
	*****************************************************************************/

	void addProperty( Function f, String name, Node expr )
	{
		addExpr( expr );
		_properties.addElement( f.addId( name ) );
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

		f.addCode( OP_pushnew );

		for ( int i = 0; i < numChildren; i++ )
		{
			Node n = getChild( i );

			// A null child is skipped, but its name entry still counts, so the indices stay
			// aligned.
			if ( n != null )
			{
				// dup keeps the new object beneath each value so that it survives putfield and is
				// the literal's result.
				f.addCode( OP_dup );
				n.generate( f );
				f.addCode( OP_putfield, ( _properties.elementAt( i ) ) );
			}
		}
	}
}
