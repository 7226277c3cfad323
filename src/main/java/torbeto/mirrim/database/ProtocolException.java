/*
 * Checked exception whose four constructors pass message and cause straight to Exception.
 */
package torbeto.mirrim.database;

public class ProtocolException extends Exception
{

	public ProtocolException()
	{
		
	}
	
	public ProtocolException( String msg )
	{
		super( msg );	
	}

	public ProtocolException( String msg, Throwable t )
	{
		super( msg, t );	
	}

	public ProtocolException( Throwable t )
	{
		super( t );	
	}

}
