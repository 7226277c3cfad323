package jcifs.smb;

/**
 * Stand-in for the authenticator type of the Kerberos extension of jCIFS, which no registry
 * serves. JcifsFile only names the type when it looks up the SmbFile(String, authenticator)
 * constructor; the jCIFS library on the class path has no such constructor, so that lookup fails
 * and is logged as the code expects when the extension is missing.
 */
public interface SmbExtendedAuthenticator {
}
