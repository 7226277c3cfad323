package net.rim.protocol.http.content.transcoder.html;

/**
 * An enumeration of size limits for inlined objects and responses.
 */
enum SizeLimit {

	INLINED_IMAGE_LIMIT(7),
	INLINED_SCRIPT_LIMIT(2),
	INLINED_STYLESHEET_LIMIT(1),
	RESPONSE_SIZE_LIMIT(1024);

	int limit;
	
	/**
	 * Needs the exact constant name; any other key throws IllegalArgumentException, and null
	 * throws NullPointerException.
	 */
	public static SizeLimit fromName(String key) {
		return Enum.valueOf(SizeLimit.class, key);
	}
	
	private SizeLimit(int limit){
    	this.limit = limit;
    }
}
