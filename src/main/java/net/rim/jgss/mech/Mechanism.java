package net.rim.jgss.mech;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * <p/>
 * This class represents a GSS security mechanism
 */

public interface Mechanism {

  /**
   * Each constant is a distinct single bit, so several can be OR'd into one services value:
   * SERVICE_BIT_1 | SERVICE_BIT_3 is 0x0005.
   */
  short SERVICE_BIT_1 = 0x0001;
  short SERVICE_BIT_2 = 0x0002;
  short SERVICE_BIT_3 = 0x0004;
  short SERVICE_BIT_4 = 0x0008;
  short SERVICE_BIT_5 = 0x0010;
  short SERVICE_BIT_6 = 0x0020;
  /**
   * The highest defined bit; a short still has room for more flags above 0x0040.
   */
  short SERVICE_BIT_7 = 0x0040;


  /**
   * Returns a GSSContext that is ready to be initialized
   *
   * @param target   name of the target
   * @param deleg    credential to use
   * @param lifetime lifetime to request
   * @param services determines which services are requested
   */
  GSSContext getContextForInit(GSSName target, GSSCredential deleg, int lifetime, short services) throws GSSException;

  /**
   * Determines if the mechanism is able to initialize a context with the specified parameters
   *
   * @param deleg    credential to use
   * @param target   name of the target
   * @param lifetime lifetime to request
   * @param services determines which services are requested
   */
  boolean initable(GSSCredential deleg, GSSName target, int lifetime, short services);

  /**
   * Returns a credential based on the specified parameters
   *
   * @param name     name of the principal to acquire credentials
   * @param lifetime lifetime to request
   * @param usage    usage mode (initiate only, accept only, or both)
   */
  GSSCredential createCredential(GSSName name, int lifetime, int usage) throws GSSException;

  /**
   * Imports a GSSName from a byte array
   *
   * @param nameBytes byte array representing the name
   * @param nameType  the name type
   */
  GSSName createName(byte[] nameBytes, Oid nameType) throws GSSException;

  /**
   * Returns the names supported by this mechanism
   *
   * @return supported names
   */
  Oid[] getNames();

  /**
   * Returns the mechanism OID
   */
  Oid getMech();

  /**
   * Returns the services supported by this mechanism
   */
  short getServices();
}
