/*
 * A parser contract: parse a sheet from text or bytes, or one declaration, then read back the
 * source and the nodes by index.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface StyleSheetParser {

    /**
     * Both capacities equal 11 (0x0B).
     */
    public static final int DEFAULT_CAPACITY = 0x0B;
	public static final int MAX_CAPACITY     = 0x0B;
	
    void parseStyleSheet( String content );
    void parseStyleSheetBytes( byte[] rul );
    void parseStyleDeclaration( String str );
    String getSource();
	
	int getNodeType( int index );
	int getNodeLength( int index );
	
	StringSlice getNodeAt( int index );
	String getNodeName( int index );
}
