/*
 * Holds one public string constant, DatagramStatus, in an otherwise empty class.
 */
package torbeto.mirrim.database;

public class DatagramStatusNames
{
	public static final String datagramStatusName = "DatagramStatus";
	public DatagramStatusNames()
	{
		super();
	}
}
