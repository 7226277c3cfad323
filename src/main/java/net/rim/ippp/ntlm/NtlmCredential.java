/*
 * Gathers NTLM key material from the JAAS Subject of the calling access-control context: the name
 * of the first UserPrincipal, plus the LM and NT hashes of the first NtlmPrivateCredential.
 * NtlmContext reads the hashes through the two getters as DES key bytes. Lifetime is counted in
 * whole seconds from construction, and dispose zeroes both key arrays in place before dropping
 * them.
 */
package net.rim.ippp.ntlm;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import net.rim.ippp.impl.core.gss.AbstractGssCredential;
import net.rim.ippp.base.core.auth.principal.UserPrincipal;
import net.rim.security.auth.module.ntlm.NtlmPrivateCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmCredential extends AbstractGssCredential {

  private NtlmName name;
  private int lifetime;
  private int initialLifetime;
  private int creationTime;
  private int usage;
  private long expiryHigh;
  private long expiryLow;
  private boolean disposed = false;
  private boolean initiated = false;
  private boolean established = false;

  private boolean ready = false;

  /**
   * The getters return these arrays without copying, so dispose also zeroes the arrays any caller
   * still holds.
   */
  private transient byte[] responseKeyNt;
  private transient byte[] responseKeyLm;

  public NtlmCredential(NtlmName name, int lifetime, int usage)
      throws GSSException {
    // Requires a Subject bound to the current context, for example through Subject.doAs.
    Subject subject = Subject.getSubject(AccessController.getContext());
    String user = null;
    Iterator itr = subject.getPrincipals().iterator();

    // Only the first UserPrincipal found is used, in whatever order the Subject's set iterates.
    while (itr.hasNext())
    {
      Object obj = itr.next();
      if (obj instanceof UserPrincipal)
      {
        user = ((UserPrincipal) obj).getName();
        break;
      }
    }
    itr = subject.getPrivateCredentials().iterator();
    while (itr.hasNext())
    {
      Object obj = itr.next();
      if (obj instanceof NtlmPrivateCredential)
      {
        NtlmPrivateCredential ntlmCred = (NtlmPrivateCredential) obj;
        // Both hashes come from the same private credential.
        responseKeyLm = ntlmCred.getLmHash();
        responseKeyNt = ntlmCred.getNtHash();
        break;
      }
    }
    // This check runs before the name is handled, so a missing hash fails even when a name was
    // given.
    if (responseKeyLm == null || responseKeyNt == null)
    {
      throw new GSSException(GSSException.FAILURE, 0,
                                             "Cannot acquire NTLM credential");
    }

    // With no name given, a UserPrincipal must exist, because NtlmName cannot tokenize a null
    // string.
    if(name == null){
      // No name given: use the user principal of the current subject
      this.name = new NtlmName(user, GSSName.NT_USER_NAME);
    } else {
      this.name = name;
    }
    // Seconds since the epoch, used as the base for getRemainingLifetime.
    creationTime = (int) (System.currentTimeMillis() / 1000L);
    this.usage = usage;
    ready = true;
    this.lifetime = lifetime;
    this.initialLifetime = lifetime;
  }

  /**
   * After this call, the getters return null, and an NtlmContext using this credential fails its
   * next response computation with a GSSException.
   */
  public void dispose() throws GSSException {
    // zeroize and dispose the secret key...
    for (int i = 0; i < responseKeyNt.length; i++)
    {
      responseKeyNt[i] = 0;
    }
    for (int i = 0; i < responseKeyLm.length; i++)
    {
      responseKeyLm[i] = 0;
    }
    responseKeyNt = null;
    responseKeyLm = null;
  }

  public GSSName getName() throws GSSException {
    return this.name;
  }

  public GSSName getName(Oid mech) throws GSSException {
    return null;
  }

  public int getRemainingLifetime() throws GSSException {
    // Example: a lifetime of 3600 with 100 seconds elapsed gives 3500; the value turns negative
    // once the lifetime has passed.
    return (int)(((long)lifetime) -
                 ((System.currentTimeMillis() / 1000L) - creationTime));
  }

  public int getRemainingInitLifetime(Oid mech) throws GSSException {
    return getRemainingLifetime();
  }

  public int getRemainingAcceptLifetime(Oid mech) throws GSSException {
    return getRemainingLifetime();
  }

  public int getUsage() throws GSSException {
    return this.usage;
  }

  public int getUsage(Oid mech) throws GSSException {
    return this.usage;
  }

  public Oid[] getMechs() throws GSSException {
    return null;
  }

  public void add(GSSName name, int initLifetime, int acceptLifetime,
                  Oid mech, int usage) throws GSSException {
  }

  public boolean equals(Object obj) {
    return false;
  }

  public int hashCode() {
    return 0;
  }

  public byte[] getResponseKeyNt() {
    return responseKeyNt;
  }

  public byte[] getResponseKeyLm() {
    return responseKeyLm;
  }

}
