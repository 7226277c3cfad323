/*
 * Keeps one shared table that maps authority names to CertRequestTask objects, created lazily by
 * getInstance. Registering under a name replaces any task already there. Lookups fall back to a
 * default task when no name is given.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.util.Hashtable;

public class AuthorityRegistry
{
    private static AuthorityRegistry register;
    private Hashtable entries;

    private AuthorityRegistry()
    {
        entries = new Hashtable();
    }

    public static synchronized AuthorityRegistry getInstance()
    {
        if(register == null)
        {
            register = new AuthorityRegistry();
        }
        return register;
    }

    public synchronized void register(String name, CertRequestTask task)
    {
        if(name == null || task == null)
        {
            throw new IllegalArgumentException();
        }
        entries.put(name, task);
    }

    public synchronized void unregister(String name)
    {
        if(name == null)
        {
            throw new IllegalArgumentException();
        }
        entries.remove(name);
    }

    public CertRequestTask getDefault() 
    {
        if(entries == null || entries.size() == 0)
        {
            return null;
        }

        // The default is whichever key the Hashtable's iterator yields first, which is not tied to
        // the order of registration.
        String def = (String)entries.keySet().iterator().next();
        if(def == null)
        {
            return null;
        }
        return (CertRequestTask)entries.get(def);
    }
    
    public CertRequestTask get(String certAuthority)
    {
        // A null name selects the default; an unknown name returns null.
        if(certAuthority == null)
            return getDefault();
        
        if(entries == null || entries.size() == 0)
        {
            return null;
        }
        
        return (CertRequestTask)entries.get(certAuthority);
    }
    
    public int getSize()
    {
        return entries.size();
    }
}
