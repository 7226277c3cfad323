/*
 * Adapts the Java GSS-API manager to the SecurityMechanism interface for one fixed mechanism OID,
 * so every name, credential and context it makes comes from a single GSSManager bound to mechOid.
 * getContextForInit first asks initable, which accepts every input, and then lets the manager
 * build an initiator context. createCredential fills a null name from the principals of the JAAS
 * Subject bound to the caller's access-control context before asking the manager for a credential.
 * getNames reports null and getServices reports zero.
 */
package net.rim.jgss.krb5;

import java.security.AccessController;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;

import javax.security.auth.Subject;

import net.rim.ippp.core.impl.security.mechanism.SecurityMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class Krb5Mechanism implements SecurityMechanism
{ 

  /**
   * Holds the parsed OID only so the static block can assign it before the final mechOid copies
   * it. Static initializers run in textual order, so the block must stay above mechOid, and a
   * parse failure aborts class loading rather than leaving mechOid null.
   */
  static private Oid initOid;
  static  { try { initOid = new Oid("1.2.840.113554.1.2.2"); }
            catch (GSSException e) { throw new RuntimeException(e.getMessage()); } }
  
  /** Oid representing Kerberos 5 mechanism */
  public static final Oid mechOid = initOid;
  
  /**
   * Each instance keeps the default GSSManager, and every name, credential and context below is
   * made through it with mechOid.
   */
  private GSSManager manager = GSSManager.getInstance();

  /**
   * Constructs Kerberos 5 mechanism
   */
  public Krb5Mechanism() {} 

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#getContextForInit(org.ietf.jgss.GSSName, org.ietf.jgss.GSSCredential, int, short)
   */
  public GSSContext getContextForInit(GSSName peer, GSSCredential credentials, int req_lifetime, short channelBinding) throws GSSException
  {
    // initable always returns true in this class, so this throw is reached only when a subclass
    // overrides it.
    if (!initable(credentials, peer, req_lifetime, channelBinding))
      throw new GSSException(GSSException.DEFECTIVE_TOKEN);
    // peer, mechanism, credential and lifetime go to the manager; channelBinding is not passed on.
    return manager.createContext(peer, mechOid, credentials, req_lifetime);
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
    // A null name stands for the caller's own identity, which is looked up from the Subject below.
    if (name == null)
    {
      /*
       * get a name from subject
       */
      String userName = null;
      // Subject.getSubject returns null when no Subject is bound to the current access-control
      // context; the empty set then leaves userName null.
      Subject subject = Subject.getSubject(AccessController.getContext());
      Set<Principal> principalSet = subject != null ? subject.getPrincipals() : Collections.<Principal>emptySet();
      // Each principal overwrites userName, so with several principals the last one in the set's
      // iteration order wins.
      for (Principal p : principalSet)
        userName = p.getName();
      if (userName != null)
        name = manager.createName(userName, GSSName.NT_USER_NAME, mechOid);
    }
    // If no principal was found, name is still null here and is passed to the manager unchanged.
    return manager.createCredential(name, req_lifetime, mechOid, usage);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#createName(byte[], org.ietf.jgss.Oid)
   */
  public GSSName createName(byte buf[], Oid nameOid) throws GSSException
  {
    // The manager parses buf as a name of type nameOid for mechOid.
    return manager.createName(buf, nameOid, mechOid);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.core.impl.security.mechanism.SecurityMechanism#getNames()
   */
  public Oid[] getNames()
  {
    // Returns null rather than an empty array, so callers must handle null.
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
    // Zero means no optional services are advertised.
    return 0;
  }
}
