package net.rim.http.auth;

import net.rim.cache.Base64Codec;

public class BasicCredentials {
	private static final String BASIC = "Basic";
	private static final String SEPARATOR_COLON = ":";
	private static final String EMPTY = "";
	private static final String BACKSLASH = "\\";
	private static final String DOUBLE_BACKSLASH = "\\\\";

	private String _domain;
	private String username;
    private String password;
	
    public BasicCredentials(String domain, String username, String password) {
		this._domain = domain;
		this.username = username;
		this.password = password;
    }
    
	public BasicCredentials(String authHeader) {
		if (authHeader != null) {
			if (authHeader.length() > BASIC.length()) {
				String encoded = authHeader.substring(BASIC.length()).trim();
				String[] components = new String(Base64Codec.decode(encoded)).split(SEPARATOR_COLON, 2);
			    if (components.length == 2) {
			    	String userPart = components[0].trim();
			    	String passPart = components[1].trim();
			    	
			    	// Regex for a single backslash separating domain and user
			    	components = userPart.split(DOUBLE_BACKSLASH, 2);
					// split always returns at least one element, and one element means there was
					// no backslash, so the domain stays null.
					if( components.length == 1){
						this.username = components[0].trim();
					} else if( components.length > 1 ) {
						this._domain = components[0].trim();
						this.username = components[1].trim();
					}

					this.password = passPart;
	            }
			}
		}
	}
	
	public String getToken() {
		StringBuilder tokenBuilder = new StringBuilder();
		
		if (_domain != null && _domain.length() > 0) {
			// If there is a domain, add it.
			tokenBuilder.append(_domain);
			tokenBuilder.append(BACKSLASH);
		}
		
		tokenBuilder.append(username == null ? EMPTY : username);
		tokenBuilder.append(SEPARATOR_COLON);
		tokenBuilder.append(password == null ? EMPTY : password);
		
		String token = tokenBuilder.toString();
		return BASIC + " " + Base64Codec.encode(token.getBytes());
	}
	
	public String getDomain() {
		return this._domain;
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public String getPassword() {
		return this.password;
	}

}
