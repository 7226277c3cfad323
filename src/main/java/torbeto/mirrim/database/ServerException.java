/*
 * Checked exception carrying a message; without one, the message is SERVER ERROR.
 */
package torbeto.mirrim.database;

public class ServerException extends Exception
{
// No fields
	public ServerException(String pctxt)
	{
		super(pctxt);
	}
	public ServerException()
	{
		super("SERVER ERROR");
	}
}
