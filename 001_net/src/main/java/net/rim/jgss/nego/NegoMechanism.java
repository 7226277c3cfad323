/*
 * Implements SecurityMechanism over the container's own NegoName, NegoCredential and NegoContext
 * classes instead of a GSSManager. Names must come from createName and credentials from
 * createCredential, because getContextForInit and createCredential accept only those concrete
 * classes and throw GSSException for anything else. initable accepts every input, getNtSspi and
 * getNames return null, and getServices returns zero.
 */
package net.rim.jgss.nego;

import net.rim.ippp.core.impl.security.nego.NegoContext;
import net.rim.ippp.core.impl.security.nego.NegoName;
import net.rim.ippp.core.impl.security.nego.NegoCredential;
import net.rim.ippp.core.impl.security.mechanism.SecurityMechanism;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NegoMechanism implements SecurityMechanism
{
  /**
   * The static block fills this holder before the final mechOid copies it. Static initializers run
   * in textual order, so the block must stay above mechOid.
   */
  static private Oid initOid;

  static
  {
    try 
    { 
      initOid = new Oid("1.3.6.1.4.1.88888.1.3"); 
    }
    catch (GSSException e) 
    { 
      // mechOid stays null if the OID cannot be parsed
    } 
  }

  /** Oid representing Negotiate Security Support Provider */
  public static final Oid mechOid = initOid;
  
  public NegoMechanism()
  {
  }
  
  /**
   * Always returns null; no NtSspi is created or cached here.
   */
  public static NtSspi getNtSspi()
  {
    return null;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#getContextForInit(org.ietf.jgss.GSSName, org.ietf.jgss.GSSCredential, int, short)
   */
  public GSSContext getContextForInit(GSSName peer, GSSCredential credentials, int req_lifetime, short channelBinding) throws GSSException
  {
    // initable always returns true here, so this throw fires only when a subclass overrides it.
    if (!initable(credentials, peer, req_lifetime, channelBinding))
      throw new GSSException(GSSException.DEFECTIVE_TOKEN);
    // Only the credential's class is checked; the cast below relies on peer already being a
    // NegoName or null.
    if (!(credentials instanceof NegoCredential))
      throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
    return new NegoContext((NegoName) peer, (NegoCredential) credentials, req_lifetime);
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
    NegoName conName;
    // A null name stays null and reaches NegoCredential as is; any name not made by createName is
    // rejected with BAD_NAME.
    if (name == null)
      conName = null;
    else if (name instanceof NegoName)
      conName = (NegoName) name;
    else
      throw new GSSException(GSSException.BAD_NAME, 0, "must be a container name implementation");
    // Errors from the NegoCredential constructor propagate unchanged to the caller.
    return new NegoCredential(conName, req_lifetime, usage);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#createName(byte[], org.ietf.jgss.Oid)
   */
  public GSSName createName(byte buf[], Oid nameOid) throws GSSException
  {
    // buf and nameOid go to NegoName as given, with no mechanism OID attached.
    return new NegoName(buf, nameOid);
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
    return 0;
  }
}
