package net.rim.shared.service.admin;

/**
 * Wrapper for all invalid regular expression exception errors
 */
public class GeneralURLRegExprException extends Exception
{

	/**
	 * Exception that is thrown when an invalid regular expression is entered
	 * 
	 * @param e Original java.util.regex exception that was thrown
	 */
	public GeneralURLRegExprException( Exception e )
	{
		// Keeps the regex exception as the cause.
		super( e );
	}

}
