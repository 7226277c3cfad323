/*
 * Holds a name of the form user[@domain], split once at construction into the user and domain that
 * NtlmContext writes into its Type 3 message.
 */
package net.rim.ippp.ntlm;

import java.util.StringTokenizer;

import net.rim.ippp.impl.core.gss.AbstractGssName;
import net.rim.jgss.ntlm.NtlmMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmName extends AbstractGssName {
  private String rawName;
  private String user;
  private String domain;
  private Oid nameType;
  private Oid mechanism;

  public String getDomain() {
    return domain;
  }

  public String getUser() {
    return user;
  }


  public NtlmName(String name, Oid nameType, Oid mechanism) {
    super();
    rawName = name;

    // name has the form user[@domain]
    StringTokenizer st = new StringTokenizer(rawName, "@");
    // Example: "svc@CORP" yields user "svc" and domain "CORP". A name without @ gets an empty
    // domain, an empty name throws NoSuchElementException, and text after a second @ is dropped.
    user = st.nextToken();
    if(st.hasMoreTokens()){
      domain = st.nextToken();
    } else {
      domain = "";
    }
    this.nameType = nameType;
    this.mechanism = mechanism;
  }

  public NtlmName(String name, Oid nameType) {
    this(name, nameType, null);
  }

  public NtlmName(byte[] name, Oid nameType) {
    // The bytes are decoded with the platform default charset.
    this(new String(name), nameType);
  }

  public GSSName canonicalize(Oid mech) throws GSSException {
    if (mech == null || ! mech.equals(NtlmMechanism.mechOid)) {
      throw new GSSException(GSSException.BAD_MECH);
    }
    return this;
  }
}
