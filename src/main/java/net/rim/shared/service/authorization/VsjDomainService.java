/*
 * Holds a domain with an optional username, password, GSS-API manager and credential, plus a flag
 * for whether GSS is enabled. The flag is true at construction only when a manager is passed.
 * enableGss can set it later without supplying one. clearCredentials nulls every field but the
 * domain and turns the flag off.
 */
package net.rim.shared.service.authorization;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

public class VsjDomainService {
	private GSSManager gssManager = null;
	private GSSCredential gssCredential = null;
	private String _domain;
	private String username;
	private String password;
	private boolean gssEnabled;
	
	
	public VsjDomainService(String domain, String username, String password, GSSManager manager, GSSCredential credential) {
		this._domain = domain;
		this.username = username;
		this.password = password;
		this.gssManager = manager;
		this.gssCredential = credential;
		// Only the manager decides the flag; a non-null manager with a null credential still
		// counts as enabled.
		if (manager == null) {
			this.gssEnabled = false;
		} else {
			gssEnabled = true;
		}
	}
	
	public VsjDomainService(String domain, String username, String password) {
		this(domain, username, password, null, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param domain the domain
	 */
	public VsjDomainService(String domain) {
		// Domain-only form: no credentials, and GSS is disabled.
		this(domain, null, null, null, null);
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return _domain;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the gssManager
	 */
	public GSSManager getGssManager() {
		return gssManager;
	}

	/**
	 * @return the gssCredential
	 */
	public GSSCredential getGssCredential() {
		return gssCredential;
	}

	/**
	 * @return the gssEnabled
	 */
	public boolean isGssEnabled() {
		return gssEnabled;
	}

	/**
	 * enable gss on domain
	 */
	public void enableGss() {
		// Only the flag changes, so gssManager and gssCredential may still be null after this
		// call.
		this.gssEnabled = true;
	}
	
	/**
	 * Clear credentials and disable gss
	 */
	public void clearCredentials() {
		// The domain is kept, so the object can later be given GSS again through enableGss.
		this.gssEnabled = false;
		this.username = null;
		this.password = null;
		this.gssManager = null;
		this.gssCredential = null;
	}
}
