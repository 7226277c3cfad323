/*
 * Parse error for a name defined twice. The name is kept as the message, and the kind only shapes
 * the text from describe.
 */
package net.rim.protocol.http.content.transcoder.wmls;

class DuplicateDefinitionException extends WmlParseException {

	private String kind;

	public DuplicateDefinitionException (int line, String kind, String name) {
		super (line, name);
		this.kind = kind;
	}

    @Override
    public String describe () {
		return "Duplicate definition for " + kind + ": '" + message + "'";
	}
}
