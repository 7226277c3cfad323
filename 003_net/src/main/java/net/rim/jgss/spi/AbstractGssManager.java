/*
 * Extends GSSManager by giving every abstract method a body that does nothing. Lookup and factory
 * methods return null, provider-registration methods return at once, and containsProvider answers
 * false. It also adds an inert index-and-priority API over GSSMechanism objects. A subclass must
 * override each method it relies on, because any method left alone returns null or silently
 * ignores the call instead of throwing, so callers see null results instead of errors.
 */
package net.rim.jgss.spi;

import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public abstract class AbstractGssManager extends GSSManager {

	/**
	 * Returns null, not an empty array, until overridden.
	 */
	public GSSMechanism[] getMechanisms() {
		return null;
	}
	public GSSMechanism getMechanism(int index) {
		return null;
	}
	/**
	 * Discards the mechanism and the priority; nothing is stored, so getMechanism and
	 * getMechanisms still return null afterwards.
	 */
	public void addMechanism(GSSMechanism mechImpl, int priority) {
	}
	
	public Oid[] getMechs() {
		return null;
	}
	public Oid[] getNamesForMech(Oid mech) throws GSSException {
		return null;
	}
	public Oid[] getMechsForName(Oid nameType) {
		return null;
	}
	/**
	 * Each createName overload returns null whatever the input, so a caller cannot tell an
	 * unsupported name type from any other case.
	 */
	public GSSName createName(String nameStr, Oid nameType) throws GSSException {
		return null;
	}
	public GSSName createName(byte[] name, Oid nameType) throws GSSException {
		return null;
	}
	public GSSName createName(String nameStr, Oid nameType, Oid mech) throws GSSException {
		return null;
	}
	public GSSName createName(byte[] name, Oid nameType, Oid mech) throws GSSException {
		return null;
	}
	public GSSCredential createCredential(int usage) throws GSSException {
		return null;
	}
	public GSSCredential createCredential(GSSName aName, int lifetime, Oid mech, int usage) throws GSSException {
		return null;
	}
	public GSSCredential createCredential(GSSName aName, int lifetime, Oid[] mechs, int usage) throws GSSException {
		return null;
	}
	/**
	 * The context factories return null too, which means the failure shows up later as a
	 * NullPointerException at the first use rather than here.
	 */
	public GSSContext createContext(GSSName peer, Oid mech, GSSCredential myInitCred, int lifetime) throws GSSException {
		return null;
	}
	public GSSContext createContext(GSSCredential myAcceptCred) throws GSSException {
		return null;
	}
	public GSSContext createContext(byte[] exportedContext) throws GSSException {
		return null;
	}
	/**
	 * The provider methods accept any arguments and record nothing.
	 */
	public void addProviderAtFront(Provider p, Oid mech) throws GSSException {
		return;
	}
	public void addProviderAtEnd(Provider p, Oid mech) throws GSSException {
		return;
	}
	public void setProvider(Oid mech, Provider p) throws GSSException {
		return;
	}
	/**
	 * Always false, because no provider is ever kept.
	 */
	public boolean containsProvider(Provider p) {
		return false;
	}
}
