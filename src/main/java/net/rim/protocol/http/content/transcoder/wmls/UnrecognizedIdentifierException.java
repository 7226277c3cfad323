/*
 * Error for an identifier that was not found; describe joins the identifier, kept as the message,
 * with the kind the caller passed in.
 */
package net.rim.protocol.http.content.transcoder.wmls;

class UnrecognizedIdentifierException extends WmlParseException {

	private String kind;
	
	public UnrecognizedIdentifierException (int ln, String t, String msg) {
		super (ln, msg);
		kind=t;
	}


    @Override
    public String describe () {
		return (new StringBuffer().append("identifier: ").append(message).append(" not recognized as a ").append(kind)).toString();
	}
}
