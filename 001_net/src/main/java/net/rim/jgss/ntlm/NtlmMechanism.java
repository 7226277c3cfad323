/*
 * Binds the SecurityMechanism interface to the NtlmName, NtlmCredential and NtlmContext classes,
 * identified by a fixed OID parsed at class load. Names come from createName and credentials from
 * createCredential. getContextForInit requires an NtlmCredential and casts peer to NtlmName.
 * Unlike its Pwd and Nego counterparts, createCredential returns null instead of throwing when the
 * credential constructor fails, so callers must check for null.
 */
package net.rim.jgss.ntlm;

import net.rim.ippp.core.impl.security.mechanism.SecurityMechanism;
import net.rim.ippp.ntlm.NtlmContext;
import net.rim.ippp.ntlm.NtlmCredential;
import net.rim.ippp.ntlm.NtlmName;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmMechanism implements SecurityMechanism
{
  /**
   * The static block fills this holder before the final mechOid copies it, so the block must stay
   * above mechOid.
   */
  static private Oid initOid;

  static
  {
    try 
    { 
      initOid = new Oid("1.3.6.1.4.1.311.2.2.10"); 
    }
    catch (GSSException e)
    { 
      // A malformed OID aborts class initialization instead of leaving mechOid null.
      throw new RuntimeException(e.getMessage()); 
    } 
  }

  /** Oid representing NTLM Security Support Provider */
  public static final Oid mechOid = initOid;
  
  /**
   * This is the value getServices reports: no optional services.
   */
  public static final short servicesNone = 0;
  
  public NtlmMechanism()
  {
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#getContextForInit(org.ietf.jgss.GSSName, org.ietf.jgss.GSSCredential, int, short)
   */
  public GSSContext getContextForInit(GSSName peer, GSSCredential credentials, int req_lifetime, short channelBinding) throws GSSException
  {
    // initable always returns true here, so this throw fires only when a subclass overrides it.
    if (!initable(credentials, peer, req_lifetime, channelBinding))
      throw new GSSException(GSSException.DEFECTIVE_TOKEN);
    if (!(peer instanceof NtlmName))
    {
    }
    // Only credentials built by createCredential pass; the peer cast below relies on the caller
    // passing an NtlmName or null.
    if (!(credentials instanceof NtlmCredential))
      throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
    return new NtlmContext((NtlmName) peer, (NtlmCredential) credentials, req_lifetime);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#initable(org.ietf.jgss.GSSCredential, org.ietf.jgss.GSSName, int, short)
   */
  public boolean initable(GSSCredential myCred, GSSName peer, int req_lifetime, short channelBinding)
  {
    return true;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#createCredential(org.ietf.jgss.GSSName, int, int)
   */
  public GSSCredential createCredential(GSSName name, int req_lifetime, int usage) throws GSSException
  {
    NtlmName conName;
    // A null name is kept as null; a name of another class fails here with BAD_NAME, and that
    // exception still reaches the caller.
    if (name == null)
      conName = null;
    else if (name instanceof NtlmName)
      conName = (NtlmName) name;
    else
      throw new GSSException(GSSException.BAD_NAME, 0, "must be a container name implementation");
    // A GSSException from the NtlmCredential constructor is swallowed and turned into a null
    // result.
    try
    {
      return new NtlmCredential(conName, req_lifetime, usage);
    }
    catch(GSSException e)
    {
      return null;
    }
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#createName(byte[], org.ietf.jgss.Oid)
   */
  public GSSName createName(byte buf[], Oid nameOid) throws GSSException
  {
    // buf and nameOid go to NtlmName unchanged.
    return new NtlmName(buf, nameOid);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#getNames()
   */
  public Oid[] getNames()
  {
    return null;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#getMech()
   */
  public Oid getMech()
  {
    return mechOid;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#getServices()
   */
  public short getServices()
  {
    return servicesNone;
  }
}
