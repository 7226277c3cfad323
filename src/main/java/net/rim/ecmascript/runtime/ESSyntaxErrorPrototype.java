package net.rim.ecmascript.runtime;

/**
 * An implementation of the Ecmascript 262 error prototype. 
 */
class ESSyntaxErrorPrototype extends ESErrorPrototype
{
	/**
	 * SyntaxError constructor
	 */
	static class Constructor extends ESErrorPrototype.Constructor
	{
		/**
		 * Constructor
		 */
		Constructor()
		{
			// Reads syntaxErrorPrototype when constructed, so the prototype must be created first.
			super("SyntaxError", GlobalObject.getInstance().syntaxErrorPrototype);
		}
	}

	/**
	 * Constructor
	 */
	ESSyntaxErrorPrototype()
	{
		// Chains to errorPrototype, which must already exist.
		super("SyntaxError", GlobalObject.getInstance().errorPrototype);
	}

	/**
	 * Populate the object.
	 */
	void
	populate()
	{
		// Needs syntaxErrorConstructor already created.
		populate(GlobalObject.getInstance().syntaxErrorConstructor);
	}
}
