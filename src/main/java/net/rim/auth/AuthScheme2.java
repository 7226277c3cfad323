/*
 * Three fixed scheme instances compared by identity (==); the private constructor keeps others
 * out, and getName and toString return the name.
 */
package net.rim.auth;

public class AuthScheme2 {
    
	public static AuthScheme2 NEGOTIATE = new AuthScheme2("Negotiate");
	public static AuthScheme2 BASIC = new AuthScheme2("Basic");
	public static AuthScheme2 NTLM = new AuthScheme2("NTLM");
	
	private String _name;
	
	private AuthScheme2(String name) {
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	@Override
	public String toString() {
		return _name;
	}
}
