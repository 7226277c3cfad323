package torbeto.mirrim.gateway;

/**
 * This class stores two messages. The first is for the exception itself, while
 * the second message adds more information about the exception.
 */
public class DetailedException extends Exception {

	private String detail = null;

	/**
	 * Constructor for the DetailedException.
	 * 
	 * @param message
	 *            the exception message.
	 * @param detail
	 *            the detail message.
	 */
	public DetailedException(String message, String detail) {
		super(message);
		this.detail = detail;
	}

	/**
	 * Returns the detail message.
	 * 
	 * @return a String containing the detail message.
	 */
	public String getDetail() {
		return detail;
	}


}
