package net.rim.ecmascript.runtime;

/**
 * An implementation of the Ecmascript 262 error prototype. 
 */
class ESReferenceErrorPrototype extends ESErrorPrototype
{
	/**
	 * ReferenceError constructor
	 */
	static class Constructor extends ESErrorPrototype.Constructor
	{
		/**
		 * Constructor
		 */
		Constructor()
		{
			// Reads referenceErrorPrototype when constructed, so the prototype must be created
			// first.
			super("ReferenceError", GlobalObject.getInstance().referenceErrorPrototype);
		}
	}

	/**
	 * Constructor
	 */
	ESReferenceErrorPrototype()
	{
		// Chains to errorPrototype, which must already exist.
		super("ReferenceError", GlobalObject.getInstance().errorPrototype);
	}

	/**
	 * Populate the object.
	 */
	void
	populate()
	{
		// Needs referenceErrorConstructor already created.
		populate(GlobalObject.getInstance().referenceErrorConstructor);
	}
}
