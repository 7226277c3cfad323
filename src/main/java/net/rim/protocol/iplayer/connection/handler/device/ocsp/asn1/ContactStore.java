/*
 * Holds shared ObjectIdentifier constants for building and parsing OCSP messages, each created
 * once when the class is loaded. The private constructor keeps the class a pure holder of
 * constants, so callers read the fields directly.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

/** Object identifiers used when building and parsing OCSP messages.
 */
public final class ContactStore
{

    public static final ObjectIdentifier SHA1_OID =
            new ObjectIdentifier(new byte[]{43, 14, 3, 2, 26});
    public static final ObjectIdentifier ACCESS_DESCRIPTION_OID =
            new ObjectIdentifier(new byte[]{43, 6, 1, 5, 5, 7, 48, 1});
    public static final ObjectIdentifier OCSP_BASIC_OID =
            new ObjectIdentifier(new byte[]{43, 6, 1, 5, 5, 7, 48, 1, 1});
    public static final ObjectIdentifier OCSP_NONCE_OID =
            new ObjectIdentifier(new byte[]{43, 6, 1, 5, 5, 7, 48, 1, 2});
    /**
     * Negative literals are how Java writes byte values above 127 in a byte array.
     */
    public static final ObjectIdentifier SHA1_WITH_RSA_OID =
            new ObjectIdentifier(
                    new byte[]{42, -122, 72, -122, -9, 13, 1, 1, 5});
    public static final ObjectIdentifier MD5_WITH_RSA_OID =
            new ObjectIdentifier(
                    new byte[]{42, -122, 72, -122, -9, 13, 1, 1, 4});
    public static final ObjectIdentifier OCSP_RESPONSE_OID =
            new ObjectIdentifier(new byte[]{43, 6, 1, 5, 5, 7, 48, 1, 4});
    public static final ObjectIdentifier OCSP_SERVICE_LOCATOR_OID =
            new ObjectIdentifier(new byte[]{43, 6, 1, 5, 5, 7, 48, 1, 7});
    /**
     * This identifier is built from a dotted-decimal string rather than from encoded bytes like
     * the others.
     */
    public static final ObjectIdentifier AUTHORITY_INFO_ACCESS_OID =
            new ObjectIdentifier("1.3.6.1.5.5.7.1.1");

    /**
     * This uses the same byte content as ACCESS_DESCRIPTION_OID, so two constant names refer to
     * equal content.
     */
    public static final ObjectIdentifier OCSP_METHOD_OID =
            new ObjectIdentifier(new byte[]{43, 6, 1, 5, 5, 7, 48, 1});

    private ContactStore()
    {
        // not intended to be instantiated.
    }

}
