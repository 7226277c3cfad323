/*
 * PushException subtype that only forwards its message to the parent constructor.
 */
package torbeto.mirrim.protocol;

@SuppressWarnings("serial")
public class MirNamedException extends PushException
{
	public MirNamedException(String message)
	{
		super(message);
	}
}
