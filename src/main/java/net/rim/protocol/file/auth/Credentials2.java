package net.rim.protocol.file.auth;

/**
 * Holds a domain, username and password; equality compares all three null-safely, while the hash
 * and the text form use only domain and username.
 */
public class Credentials2 {

    /**
     * Network domain
     */
    private final String _domain;

    /**
     * Network username
     */
    private final String username;

    /**
     * Network password
     */
    private final transient String password;

    public Credentials2( String domain, String username, String password ) {
        _domain = domain;
        this.username = username;
        this.password = password;
    }

    public String getDomain() {
        return _domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals( Object obj ) {
        if( !( obj instanceof Credentials2 ) ) {
            return false;
        }
        Credentials2 credentials = ( Credentials2 ) obj;
        // Each field is compared null-safely, so two instances with all fields null are equal.
        return ( _domain == null ? credentials._domain == null : _domain.equals( credentials._domain ) )
                && ( username == null ? credentials.username == null : username.equals( credentials.username ) )
                && ( password == null ? credentials.password == null : password.equals( credentials.password ) );
    }

    @Override
    public int hashCode() {
        // The password is left out of the hash; equal objects still hash alike because equals also
        // requires domain and username to match.
        return ( _domain != null ? _domain.hashCode() : 0 ) + 7 * ( username != null ? username.hashCode() : 0 )
                ;
    }

    @Override
    public String toString() {
        // Example: domain "CORP" and user "alice" give "alice@CORP"; a null or empty domain gives
        // the username alone. The password is never included.
        if( _domain != null && _domain.length() > 0 ) {
            return username + "@" + _domain;
        }
        return username;
    }
}
