/*
 * Adds nothing to EmptyHolder; it declares only a public no-argument constructor.
 */
package torbeto.mirrim.database;

public class DefaultLogger2 extends EmptyHolder
{
// No fields
	public DefaultLogger2()
	{
		super();
	}
}
