/*
 * Pairs an int key with a string value, storing "" in place of null.
 */
package net.rim.device.apps.internal.qm.yahoo;

public class Argument
{
    public int _key;
	public String _value;

	public Argument(int key, String value)
    {
		_key = key;

		_value = value != null ? value : "";
    }

}
