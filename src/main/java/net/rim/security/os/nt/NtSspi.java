package net.rim.security.os.nt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

import javax.security.auth.login.LoginException;

/**
 * Singleton wrapper for native SSPI calls implemented in the NtSys library.
 */
public class NtSspi
{
    private static NtSspi instance = null;
    /**
     * True only if one of the three load attempts below succeeded. Otherwise every native method
     * throws UnsatisfiedLinkError when called.
     */
    private static boolean _libLoaded = false;

    /**
     * Load order is java.library.path first, then user.dir/../../bin, then user.dir/bin. Each
     * failed attempt falls through to the next.
     */
    static
    {
        try
        {
            System.loadLibrary("NtSys");
            _libLoaded = true;
        }
        catch (java.lang.UnsatisfiedLinkError e)
        {
            _libLoaded = false;
        }
        
        if (!_libLoaded)
        {
            try
            {
                // Relative to the working directory. For example, user.dir /app/svc/run resolves
                // to /app/svc/run/../../bin/NtSys.dll.
                String libFilePath = System.getProperty("user.dir") + "/../../bin";
                System.load(libFilePath + "/NtSys.dll");
                _libLoaded = true;
            }
            catch (UnsatisfiedLinkError e)
            {
                _libLoaded = false;
            }
        }
        
        if (!_libLoaded)
        {
            try
            {
                String libFilePath = System.getProperty("user.dir") + "/bin";
                System.load(libFilePath + "/NtSys.dll");
                _libLoaded = true;
            }
            catch (UnsatisfiedLinkError e)
            {
                _libLoaded = false;
            }
        }
    }
    
    private NtSspi()
    {
    }
    
    /**
     * Does not check _libLoaded, so an instance is returned even when no library was loaded.
     */
    public static NtSspi getInstance()
    {
        if (instance == null)
        {
            instance = new NtSspi();
        }
        return instance;
    }
    
    /**
     * Log on user
     */
    public synchronized native void logon(String user, char[] password, String domain);
    
    /**
     * Calls NT SSPI to get credentials for the specified user, domain, and security package
     * @return credentials
     */
    public synchronized native byte[] acquireCredentialHandle(String user, char[] password, 
                String domain, String securityPkgName);
    
    /** 
     * Get the credential handle 
     * @return credentials
     */
    public synchronized native byte[] getCredentialHandle();
    
    /**
     * 
     * Initialize or establish the security context between the client and server
     * @param credentials Credential handle returned by calling AcquireCredentialHandle.
     * @param bytesFromServer Token received from the server.
     * @param bytesToServer Token to send to the server.
     * @param continueNeeded Whether the exchange continues.
     * @param targetName SPN or the well-known name of principal on the server.
     * @return the security token produced
     */
    public synchronized native byte[] initializeSecurityContext(byte[] credentials,  
                byte[] bytesFromServer, byte[] bytesToServer, boolean continueNeeded, String targetName)
                throws LoginException;
    
    /**
     * Store bytes to a file for debugging purpose
     */
    public static void writeToFile(String name, byte[] bytes) 
    {
        FileOutputStream fout = null;
        String nf = name;
        try
        {
            // Replaces any existing file of that name.
            fout = new FileOutputStream(nf);
            fout.write(bytes);
        }
        catch (Exception e)
        {
            // Failures are printed to standard output, not thrown.
            System.out.println(e);
        }
        finally
        {
            if (fout != null)
            {
                try
                {
                    fout.close();
                }
                catch (IOException ioe)
                {                    
                    System.out.println(ioe);
                }
            }
        }
    }
    
    /**
     * Manual test driver that writes the token produced for one host to a file.
     */
    public static void main(String[] args)
    {
      
        NtSspi ntSspi = getInstance();
        byte[] credentials;
        try
        {
            credentials = ntSspi.acquireCredentialHandle("jdoe", "<password>".toCharArray(), "EXAMPLE", "kerberos");        
            byte[] bytesFromServer = new byte[64];
            
            InetAddress addr;
            String host;

            addr = InetAddress.getByName("server.example");
            host = addr.getHostName();
            addr.getCanonicalHostName();
            
            StringTokenizer tok = new StringTokenizer(host, ".");
            // The target name is the first label of the host name, e.g. "server.example" gives
            // "server". An empty name makes nextToken throw, which the catch below prints.
            String secpn = tok.nextToken(); 
            byte[] spnegoBytes = ntSspi.initializeSecurityContext(credentials, bytesFromServer, null, true, secpn);
            
            // Write SPNEGO bytes to a file for debugging purpose
            String tokenString = "tokenFromSSPI.bin";
            writeToFile(tokenString, spnegoBytes);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }
}
