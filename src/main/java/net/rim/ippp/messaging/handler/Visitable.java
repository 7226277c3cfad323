package net.rim.ippp.messaging.handler;

/**
 * DESCRIPTION Parent class for visitors
 *
 */
public class Visitable
{
	/**
	 * Constructor
	 */
	public Visitable()
	{
		// Carries no state; subclasses such as VisitorHolder add what a visit needs.
		super();
	}
}
