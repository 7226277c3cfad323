/*
 * Holds shared ObjectIdentifier constants, built once when the class loads, and cannot be
 * instantiated. All are built from encoded content bytes except OCSP_ID_OID, which is given in
 * dotted-decimal form.
 */
package net.rim.ippp.asn.stream;

public final class ObjectIds {

	public static final ObjectIdentifier SHA1_OID              = new ObjectIdentifier(new byte[] { 0x2b, 0xe, 0x3, 0x2, 0x1a });
	public static final ObjectIdentifier OCSP_OID                 = new ObjectIdentifier(new byte[] { 0x2b, 0x6, 0x1, 0x5, 0x5, 0x7, 0x30, 0x1});
	/**
	 * These four, and OCSP_CRL_OID and OCSP_SERVICE_LOCATOR_OID below, each add one final byte to
	 * the bytes of OCSP_OID.
	 */
	public static final ObjectIdentifier OCSP_BASIC_OID           = new ObjectIdentifier(new byte[] { 0x2b, 0x6, 0x1, 0x5, 0x5, 0x7, 0x30, 0x1, 0x1});
	public static final ObjectIdentifier OCSP_NONCE_OID           = new ObjectIdentifier(new byte[] { 0x2b, 0x6, 0x1, 0x5, 0x5, 0x7, 0x30, 0x1, 0x2});
	public static final ObjectIdentifier SHA1_WITH_RSA_OID        = new ObjectIdentifier(new byte[] { 0x2a,(byte)0x86,0x48,(byte)0x86,(byte)0xf7,0xd,0x1,0x1,0x5});
	public static final ObjectIdentifier MD5_WITH_RSA_OID         = new ObjectIdentifier(new byte[] { 0x2a,(byte)0x86,0x48,(byte)0x86,(byte)0xf7,0xd,0x1,0x1,0x4});
	public static final ObjectIdentifier OCSP_CRL_OID             = new ObjectIdentifier(new byte[] { 0x2b, 0x6, 0x1, 0x5, 0x5, 0x7, 0x30, 0x1, 0x4});
	public static final ObjectIdentifier OCSP_SERVICE_LOCATOR_OID = new ObjectIdentifier(new byte[] { 0x2b, 0x6, 0x1, 0x5, 0x5, 0x7, 0x30, 0x1, 0x7});

	public static final ObjectIdentifier OCSP_ID_OID                  = new ObjectIdentifier("1.3.6.1.5.5.7.1.1");

	/**
	 * Built from exactly the same bytes as OCSP_OID, but as a separate object.
	 */
	public static final ObjectIdentifier OCSP_ACCESS_METHOD_OID       = new ObjectIdentifier(new byte[] { 0x2b, 0x6, 0x1, 0x5, 0x5, 0x7, 0x30, 0x1 });

	private ObjectIds() {
	}
	
}
