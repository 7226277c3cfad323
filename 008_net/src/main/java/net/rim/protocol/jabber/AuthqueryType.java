/*
 * Declares get and set pairs for four string properties: username, password, digest and resource.
 * The interface holds no state; implementations keep the values.
 */
package net.rim.protocol.jabber;

public interface AuthqueryType {
    public String getUsername();

    public void setUsername(String username);

    public String getPassword();

    public void setPassword(String password);

    public String getDigest();

    public void setDigest(String digest);

    public String getResource();

    public void setResource(String resource);

}
