/*
 * Answers certificate revocation queries from a status source by checking each certificate against
 * X.509 CRLs and reporting good, revoked or unknown to a listener. processStatusRequest decodes
 * the CRL URLs and per-certificate fields, then takes CRLs from the shared CrlCache or fetches
 * them over HTTP or LDAP. It matches each CRL's issuer to each certificate's issuer DN, verifies
 * the CRL signature with keys sent in the request or with an issuer certificate found in
 * CertificateCache or over LDAP, and looks up the serial number. Results for one certificate from
 * several CRLs are merged in a Hashtable so the most severe, then freshest, status wins, and they
 * are then encoded for the listener. Two configuration flags, read once in the constructor, decide
 * which part of the request's URL list is used.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.security.auth.x500.X500Principal;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlLogger;
import net.rim.protocol.iplayer.connection.handler.device.ldap.LdapQueryHandler;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.ProxyStatusProvider;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.AsnException;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.DerDecoder;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.StatusSource;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.StatusListener2;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.LdapLookup;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.AdminConfigEntry;
import net.rim.shared.service.admin.ProtocolType;

import java.util.Base64;

public class CRLProxyStatusProvider extends ProxyStatusProvider
{
    /**
     * Passed to the superclass constructor as this provider's identifier.
     */
    private static final long serialId = -2255283056435802812L;

    /**
     * Data item numbers used with the status source: the URL, allow-unverified and URL-count items
     * are read as global data; serial, DN, legacy DN and authority key are read per certificate
     * key; the cert field carries the encoded result back to the listener.
     */
    private static final int urlsField        = 1;
    private static final int serialField      = 2;
    private static final int certField        = 3;
    private static final int legacyDnField    = 4;
    private static final int authorityKeyField= 5;
    private static final int allowUnverifiedField = 6;
    private static final int dnField          = 7;
    private static final int urlCountField    = 8;

    /**
     * Ordered so that a larger value is more severe; addStatus relies on UNKNOWN < STATUS_GOOD <
     * STATUS_REVOKED when merging results from several CRLs.
     */
    public static final int UNKNOWN = -1;
    public static final int STATUS_GOOD = 0;
    public static final int STATUS_REVOKED = 1;

    /**
     * LDAP attribute names; getAttribute checks them in the order CRL, binary CRL, authority
     * revocation list, binary authority list, CA certificate, binary CA certificate.
     */
    private static final String CRL_ATTR              = "certificaterevocationlist";
    private static final String CRL_ATTR_BINARY       = "certificaterevocationlist;binary";
    private static final String AUTHORITY_CRL_ATTR    = "authorityrevocationlist";
    private static final String AUTHORITY_CRL_ATTR_BINARY = "authorityrevocationlist;binary";
    private static final String CA_CERT_ATTR          = "cacertificate";
    private static final String CA_CERT_ATTR_BINARY   = "cacertificate;binary";
    /**
     * Attributes requested when fetching CRLs over LDAP.
     */
    private static final String [] CRL_ATTRIBUTES = {
        CRL_ATTR,
        CRL_ATTR_BINARY,
        AUTHORITY_CRL_ATTR,
        AUTHORITY_CRL_ATTR_BINARY
    };

    /**
     * Attributes requested when searching LDAP for an issuer certificate to verify a CRL.
     */
    private static final String [] CA_CERT_ATTRIBUTES = {
        CA_CERT_ATTR,
        CA_CERT_ATTR_BINARY
    };


    /**
     * LDAP search filter that matches every entry under the searched URL.
     */
    private static final String ALL_OBJECTS_FILTER = "(objectclass=*)";

    //known collection of DN attribute prefixes used when comparing RFC2253 names
    private static final String[] DN_PREFIXES = {"CN=", "C=", "L=", "ST=", "O=", "OU=", "DC="};

    /**
     * Whether the URLs at the front of the request list, as many as the leading int of the
     * URL-count item gives, are used; see decodeURLs.
     */
    private boolean useCertResponders = true;
    /**
     * Whether the request URLs after that leading group are used.
     */
    private boolean useDeviceResponders = false;

    public CRLProxyStatusProvider()
    {
        super(serialId);

        // Any failure while reading configuration, including an unavailable configuration object,
        // leaves the field defaults in place and is only logged.
        try
        {
            MDSConfiguration config = RimPublicProperties.getInstance().getMDSConfiguration();

            //use of certificate responders, default true
            useCertResponders = config.getBooleanProperty("application.handler.crl.USE_CERT_RESPONDERS", true);
            //use of device responders, default false
            useDeviceResponders = config.getBooleanProperty("application.handler.crl.USE_DEVICE_RESPONDERS", false);
        }
        catch (Throwable e)
        {
            CrlLogger.log(LogHelper.getResource("EV_CRL_CONF_INSTANCE"));
        }
    }

    /**
     * Returns false only when the URL data cannot be decoded; otherwise every CRL from every URL
     * is applied to every requested key, and true is returned even when nothing ends up reported.
     */
    @Override
    public boolean processStatusRequest(StatusSource source, StatusListener2 listener)
    {
        CrlLogger.log(LogHelper.getResource("EV_CRL_STARTING_REQUEST"));

        String[] urls = null;
        boolean allowUnverifiedCRL = false;

        try
        {
            // The URL-count item is passed as the split data whose leading int divides the URL
            // list; a malformed or truncated stream throws IOException and ends the request with
            // no statuses.
            urls = decodeURLs(source.getGlobalData(urlsField), source.getGlobalData(urlCountField));
            //determine whether unverifiable CRLs may be used in certificate revocation checks
            byte[] allowUnverifiedData = source.getGlobalData(allowUnverifiedField);

            // Only a one-byte item holding exactly 1 turns the option on; a missing item, a longer
            // item or any other byte value leaves it off.
            if (allowUnverifiedData != null && allowUnverifiedData.length == 1 && allowUnverifiedData [0] == 1)
                allowUnverifiedCRL = true;
        }
        catch (IOException e)
        {
            return false;
        }

        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_ALLOW_UNVERIFIED_CRLS"),
                Boolean.toString(allowUnverifiedCRL)));

        //cached status values for cert keys
        Hashtable certStatus = new Hashtable();
 
        //obtain a crlcache instance for use
        CrlCache cache = CrlCache.getInstance();

        //store statuses for a certificate from multiple URLs, arrays ready for comparison
        int[] certKeys = source.getStatusKeys();
        int keyCount = certKeys.length;

        // Per-key fields are read once up front so the URL and CRL loops below reuse them; any of
        // them may be null when the source has no such item.
        byte[] incomingSerials[] = new byte[keyCount][];
        byte[] incomingDNs[] = new byte[keyCount][];
        byte[] incomingAuthorityKeys[] = new byte[keyCount][];
        byte[] incomingLegacyDNs[] = new byte[keyCount][];
        for (int i=0; i < keyCount; i++)
        {
            incomingSerials[i] = source.getDataItem(certKeys[i], serialField);
            incomingDNs[i]     = source.getDataItem(certKeys[i], dnField);
            incomingAuthorityKeys[i] = source.getDataItem(certKeys[i], authorityKeyField);
            incomingLegacyDNs[i]= source.getDataItem(certKeys[i], legacyDnField);
        }

        //for each url to check, process the cached crls or fetch new crls and process
        int urlCount = urls.length;
        // Each URL contributes every CRL it yields, and the statuses from all of them are merged
        // per key by addStatus.
        for (int i=0; i < urlCount; i++)
        {
            //array of crls we should examine from this url
            X509CRL[] crls = cache.getCrls(urls[i]);

            //fetch and store crls not in the cache
            if (crls == null)
            {
                // A failed fetch returns null and is not stored, so that URL contributes no CRLs
                // to this request.
                CrlBundle bundle = fetchCRLs(urls[i]);

                if (bundle != null)
                {
                    // fetchCRLsLDAP returns a bundle even when it found no CRL, so an empty bundle
                    // can be stored here too.
                    cache.store(urls[i], bundle);
                    crls = bundle.getCRLs();
                }
            }

            //compare serial numbers with serials on the wire
            int crlCount = (crls == null) ? 0 : crls.length;
            for (int j=0; j < crlCount; j++)
            {
                X509CRL crl = crls[j];
                // The issuer is read once per CRL and compared against every key below.
                X500Principal crlIssuer = crl.getIssuerX500Principal();

                for (int n=0; n < keyCount; n++)
                {
                    boolean match = false;

                    //match the certificate's issuer DN against the CRL issuer
                    {
                        // A binary issuer DN takes precedence: it is parsed as DER into an
                        // X500Principal and compared by X500Principal.equals, which compares
                        // canonical forms.
                        if (incomingDNs[n] != null)
                        {
                            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_COMPARING_DNS"),
                                    Integer.toString(certKeys[n]), urls[i]));

                            X500Principal n500 = new X500Principal(incomingDNs[n]);
                            match = n500.equals(crlIssuer);
                        }
                        //use the legacy DN if there is one
                        else if (incomingLegacyDNs[n] != null)
                        {
                            // The legacy DN is a string; both sides are normalised to RFC 2253 and
                            // compared component by component without regard to the order of the
                            // known attribute types. A key with neither DN never matches and ends
                            // up UNKNOWN for this CRL.
                            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_COMPARING_DNS_LEGACY"),
                                    Integer.toString(certKeys[n]), urls[i]));

                            String crllegacy = crlIssuer.getName("RFC2253");
                            String legacyDn = new String(incomingLegacyDNs[n]);
                            match = principalEqualsRFC2253(crllegacy, new X500Principal(legacyDn).getName("RFC2253"));
                        }
                    }

                    if (match)
                    {
                        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_DNS_MATCH"),
                                Integer.toString(certKeys[n]), urls[i]));

                        //verify the CRL's signature with the handheld's keys or the issuer's key
                        boolean verifiedCRL = false;

                        // Keys sent with the certificate are tried first; without them the issuer
                        // certificate is sought in CertificateCache and then over LDAP.
                        // Verification runs for each key and CRL pair, so a CRL shared by several
                        // keys is verified once per key.
                        if (incomingAuthorityKeys[n] != null)
                            verifiedCRL = verifyCRL(urls[i], crl, incomingAuthorityKeys[n]);
                        else
                            verifiedCRL = fetchIssuerAndVerifyCRL(urls[i], crl, crlIssuer);

                        //if the CRL could not be verified and we are not allowing unverified CRLs, the status is unknown
                        if (!verifiedCRL && !allowUnverifiedCRL)
                        {
                            // When unverifiable CRLs are not allowed, this CRL yields UNKNOWN for
                            // the key and its entries are not consulted.
                            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CERTIFICATE_UNKNOWN"),
                                    Integer.toString(certKeys[n]), urls[i]));

                            addStatus(certStatus, certKeys[n], UNKNOWN, urls[i], crl, null, verifiedCRL);

                            continue;
                        }

                        // The serial bytes are read as an unsigned big-endian magnitude, so {0x80}
                        // and {0x00, 0x80} both give 128 rather than a negative number.
                        X509CRLEntry entry = crl.getRevokedCertificate(new BigInteger(1, incomingSerials[n]));

                        // A listed serial means revoked; absence from a matched CRL means good,
                        // and validated records whether the CRL signature was checked.
                        if (entry != null)
                        {
                            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CERTIFICATE_REVOKED"),
                                    Integer.toString(certKeys[n]), urls[i]));
                        
                            addStatus(certStatus, certKeys[n], STATUS_REVOKED, urls[i], crl, entry, verifiedCRL);
                        }
                        else
                        {
                            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CERTIFICATE_GOOD"),
                                    Integer.toString(certKeys[n]), urls[i]));
                        
                            addStatus(certStatus, certKeys[n], STATUS_GOOD, urls[i], crl, entry, verifiedCRL);
                        }
                    }
                    else
                    {
                        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_DNS_DO_NOT_MATCH"),
                                Integer.toString(certKeys[n]), urls[i]));
                        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CERTIFICATE_UNKNOWN"),
                                Integer.toString(certKeys[n]), urls[i]));
                    
                        // A CRL from another issuer still records UNKNOWN, which addStatus lets
                        // any GOOD or REVOKED from a matching CRL override.
                        addStatus(certStatus, certKeys[n], UNKNOWN, urls[i], crl, null, false);
                    }
                }
            }
        }

        // Keys get this fallback only when there are no URLs at all; when URLs exist but none
        // yields a CRL, no entry is created and the listener hears nothing for those keys.
        if (urlCount == 0)
        {
            for (int i = 0; i < keyCount; i++)
            {
                CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_NO_SERVERS_AVAILABLE"),
                        Integer.toString(certKeys[i])));

                addStatusUnknown(certStatus, certKeys[i]);
            }
        }

        //for each certStatus, encode an array type of data (see RevocationStatus.toArray)
        for (Enumeration e = certStatus.keys(); e.hasMoreElements();)
        {
            Integer certKey = (Integer)e.nextElement();
            RevocationStatus status = (RevocationStatus)certStatus.get(certKey);
            // A key whose status encodes to null is skipped, so the listener gets neither a status
            // nor data for it.
            byte[] certData = status.toArray();
            int overallStatus;

            if (certData != null)
            {
                //map the revocation status to the listener's status code
                switch(status.getStatus())
                {
                    // Listener codes are 0 for good, 1 for revoked and 2 for UNKNOWN or any other
                    // value.
                    case STATUS_GOOD:
                        overallStatus = 0;
                        break;
                    case STATUS_REVOKED:
                        overallStatus = 1;
                        break;
                    default:
                        overallStatus = 2;
                        break;
                }

                listener.onStatus(certKey, overallStatus);
                listener.onDataItem(certKey, certField, certData);
                // Priority 20 marks a result whose CRL signature was verified and 40 one that was
                // not; it is set after each key's status and data are sent.
                listener.setPriority(status.isValidated() ? 20 : 40);
            }
        }

        return true;
    }

    /**
     * Determine whether or not two RFC 2253 certificate subject and/or issuer
     * names are equal. Components of the known attribute types are compared
     * regardless of their order, so that
     * CN=foo,DC=bar,O=foo, and DC=bar,CN=foo,O=foo are considered equal, but not
     * DC=bar,CN=baz,O=foo, and CN=bar,DC=baz,O=foo.
     *
     * @param dn1 A valid RFC2253-formatted distinguished name to match with dn2
     * @param dn2 A valid RFC2253-formatted distinguished name to match with dn1
     * @return True if the dns are determined to be equal, false if not
     */
    private boolean principalEqualsRFC2253(String dn1, String dn2)
    {
        // For each prefix in DN_PREFIXES, every dn1 component of that type is collected, then each
        // dn2 component of that type must remove one equal entry, and anything left over means a
        // mismatch. Types not listed are never compared and values are matched as exact strings.
        // Example: dn1 CN=a,O=x,O=y and dn2 O=y,CN=a,O=x empty the vector on both passes and
        // match; with dn2 CN=a,O=x the O pass leaves O=y and returns false.
        int dn1len = dn1.length();
        int dn2len = dn2.length();
        int dnprefixlen = DN_PREFIXES.length;
        Vector components = new Vector();

        //inner loop over each prefix item to extract
        for (int i = 0; i < dnprefixlen; i++)
        {
            //find all dn1 components of the currenttype
            String type = DN_PREFIXES[i];
            int pos, end;

            // Each found component runs up to its ending comma, and the next search starts at that
            // comma; repeated components are all kept, so their counts must match as well.
            for (pos = 0; pos < dn1len; pos = end)
            {
                pos = dn1.indexOf(type, pos);
                if (pos == -1)
                    break;
                end = findAttributeValueEnd(dn1, pos);
                components.addElement(dn1.substring(pos, end));
            }

            //find all dn2 components of current type and look for some match in dn1
            for (pos = 0; pos < dn2len; pos = end)
            {
                pos = dn2.indexOf(type, pos);
                if (pos == -1)
                    break;
                end = findAttributeValueEnd(dn2, pos);
                String substr = dn2.substring(pos, end);

                // removeElement drops a single occurrence, so two equal components in dn2 need two
                // in dn1.
                if (!components.contains(substr))
                    return false;
                else
                    components.removeElement(substr);
            }

            // Whenever the loop continues the vector is empty again, so nothing carries over to
            // the next prefix.
            if (components.size() > 0)
                return false;
        }

        return true;
    }

    //returns the index of the unescaped, unquoted comma ending the attribute value, or the string length
    private int findAttributeValueEnd(String str, int pos)
    {
      // Scans from pos, skipping the character after a backslash and ignoring commas between
      // double quotes. Example: for CN=a\,b,O=x from 0, the escaped comma at index 5 is skipped
      // and 7 is returned, giving the component CN=a\,b.
      boolean escaped = false;
      boolean quoted = false;
      int len = str.length();

        for (int i = pos; i < len; i += 1)
        {
            if (escaped)
            {
                escaped = false;
                continue;
            }

            char ch = str.charAt(i);
            if (ch == '\\')
            {
                escaped = true;
            }
            else if (ch == '"')
            {
                // Quotes toggle, so a comma inside a quoted value such as O="x,y" does not end it;
                // an escaped quote is consumed by the branch above and does not toggle.
                quoted = !quoted;
            }
            else if (ch == ',' && !quoted)
            {
                return i;
            }
        }

        return len;
    }

    /**
     * Reads a key list laid out as a big-endian int count followed, for each key, by an int byte
     * length and that many bytes of an X.509-encoded public key. A truncated stream makes the
     * whole method return null.
     */
    private PublicKey[] getPublicKeys(byte[] keyData)
    {
        if (keyData == null)
            throw new IllegalArgumentException();

        try
        {
            ByteArrayInputStream inBytes = new ByteArrayInputStream(keyData);
            DataInputStream in = new DataInputStream(inBytes);
            int keyCount = in.readInt();
            PublicKey[] publicKeys = new PublicKey[keyCount];

            for (int i = 0; i < keyCount; i++)
            {
                byte[] bytes = new byte[in.readInt()];   //length-prefixed
                in.readFully(bytes);

                //we accept DSA and RSA keys, in the X509 format

                try
                {
                    // Each key is tried as RSA first and then as DSA; a key neither factory
                    // accepts leaves a null slot in the returned array.
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    publicKeys[i] = keyFactory.generatePublic(keySpec);
                    if (publicKeys[i] != null)
                        continue;
                }
                catch (InvalidKeySpecException e) {}
                catch (NoSuchAlgorithmException e) {}

                try
                {
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
                    KeyFactory keyFactory = KeyFactory.getInstance("DSA");
                    publicKeys[i] = keyFactory.generatePublic(keySpec);
                    if (publicKeys[i] != null)
                        continue;
                }
                catch (InvalidKeySpecException e) {}
                catch (NoSuchAlgorithmException e) {}
            }

            return publicKeys;
        }
        catch (IOException ioe)
        {
            return null;
        }
    }

    /**
     * Tries each key sent with the request and succeeds on the first one that verifies the CRL; a
     * null crl or keyData throws IllegalArgumentException, and an undecodable key list gives
     * false.
     */
    private boolean verifyCRL(String url, X509CRL crl, byte[] keyData)
    {
        if (crl == null || keyData == null)
            throw new IllegalArgumentException();

        PublicKey[] publicKeys = getPublicKeys(keyData);

        if (publicKeys != null)
        {
            for (int i = 0; i < publicKeys.length; i += 1)
            {
                if (verifyCRL(url, crl, publicKeys[i]))
                {
                    CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_VERIFIED_CRL_WITH_HANDHELD_KEY"), url));
                    return true;
                }
            }

            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_HANDHELD_KEY"), url));
        }

        return false;
    }

    /**
     * Any checked failure from verify, whether a wrong key, an unsupported signature algorithm or
     * a bad signature, is reported as false.
     */
    private boolean verifyCRL(String url, X509CRL crl, PublicKey publicKey)
    {
        try
        {
            crl.verify(publicKey);
            return true;
        }
        catch (InvalidKeyException e) {}
        catch (NoSuchProviderException e) {}
        catch (SignatureException e) {}
        catch (CRLException e) {}
        catch (NoSuchAlgorithmException e) {}

        return false;
    }

    /**
     * Timestamps are epoch milliseconds, and nextUpdate is 0 when the CRL has none. entry must be
     * non-null when status is STATUS_REVOKED, since its revocation date is read.
     */
    private RevocationStatus getCertStatus(int status, X509CRL crl,
            X509CRLEntry entry, boolean validated) throws java.io.IOException
    {
        long thisUpdate = crl.getThisUpdate().getTime();
        long nextUpdate = (crl.getNextUpdate() != null) ? crl.getNextUpdate().getTime() : 0;
        long revocationTime = 0;
        int revocationReason = 0;

        if (status == STATUS_REVOKED)
        {
            revocationTime = entry.getRevocationDate().getTime();

            if (entry.hasExtensions())
            {
                //reason code extension
                byte[] data = entry.getExtensionValue("2.5.29.21");
                DerDecoder ext, reason;

                if ((data != null) && (data.length > 0))
                {
                    try
                    {
                        ext = new DerDecoder(data);
                        reason = new DerDecoder(ext.readOctetStream());
                        revocationReason = reason.readEnumerated();
                    }
                    catch (AsnException ae) {} //just set revocationReason to 0
                }
            }
        }

        return new RevocationStatus(status, thisUpdate, nextUpdate,
                revocationTime, revocationReason, validated);
    }

    //add or replace the status for a certificate key using data from the CRL
    private void addStatus(Hashtable certStatus, int certKey, int status, String url, X509CRL crl, X509CRLEntry entry, boolean validated)
    {
        // The first status for a key is stored; later ones replace it only if more severe or, at
        // equal severity, from a CRL with a newer thisUpdate. Example: GOOD then REVOKED keeps
        // REVOKED, GOOD then UNKNOWN keeps GOOD, and two GOODs keep the one from the later-issued
        // CRL. url is used only for logging.
        Integer keyInt = new Integer(certKey);

        try
        {
            RevocationStatus oldStatus = (RevocationStatus)certStatus.get(keyInt);

            //if no status yet, add directly
            if (oldStatus == null)
            {
                certStatus.put(keyInt, getCertStatus(status, crl, entry, validated));
                CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_USING_STATUS"),
                        Integer.toString(certKey), url));
                return;
            }

            int oldCertState = oldStatus.getStatus();
            long oldUpdateDate = oldStatus.getThisUpdate();

            //if new status is lower than the old status, keep the old one
            if (status < oldCertState)
            {
                CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_NOT_USING_STATUS"),
                        Integer.toString(certKey), url));
                return;
            }
            else if (status > oldCertState)
            {
                certStatus.put(keyInt, getCertStatus(status, crl, entry, validated));
                CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_USING_STATUS"),
                        Integer.toString(certKey), url));
                return;
            }
            else if (crl.getThisUpdate().getTime() > oldUpdateDate)
            {
                //same status;prefer to use the latest thisUpdate
                certStatus.put(keyInt, getCertStatus(status, crl, entry, validated));
                CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_USING_STATUS"),
                        Integer.toString(certKey), url));
                return;
            }
            
            //otherwise..keep the old status
            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_NOT_USING_STATUS"),
                    Integer.toString(certKey), url));
        }
        catch (IOException ioe)
        {
            // If building a new status throws IOException, storing it is attempted once more
            // without comparison, and a second failure leaves the map unchanged.
            try
            {
                certStatus.put(keyInt, getCertStatus(status, crl, entry, validated));
            }
            catch (IOException ioe2) {}
        }
    }

    /**
     * Stores UNKNOWN stamped with the current time, with no update or revocation data, and never
     * overwrites an existing entry.
     */
    private void addStatusUnknown(Hashtable certStatus, int certKey)
    {
        Integer keyInt = new Integer(certKey);

        if ((RevocationStatus)certStatus.get(keyInt) == null)
        {
            certStatus.put(keyInt,
                new RevocationStatus(UNKNOWN,
                    System.currentTimeMillis(), 0, 0, 0, false));
        }
    }

    /**
     * encodedUrls holds a big-endian int count followed by that many DataInput UTF strings;
     * certResponders, when used, begins with an int giving the size of the leading URL group. The
     * result is the selected part of the list with spaces encoded, followed by configured default
     * CRL URLs, with duplicates removed.
     */
    private String [] decodeURLs(byte[] encodedUrls, byte[] certResponders)
        throws IOException
    {
        // URLS
        String [] urls = null;
        int crlPos = 0;
        int urlCount = 0, authorityCount = 0;

        //if neither of these accepted, empty array of urls
        if (!useCertResponders && !useDeviceResponders)
        {
            // With both groups disabled no request URLs are read, and only the configured defaults
            // remain.
            urls = new String[0];
        }
        else
        {
            //certResponders may be null, if so all urls are used
            boolean splitUrls = (certResponders != null) &&
                                    (!useCertResponders || !useDeviceResponders);
            ByteArrayInputStream certResponderIn = null;
            DataInputStream authorityIn1 = null;

            //only parse through it if absolutely necessary
            if (splitUrls)
            {
                // The split count is read only when exactly one group is enabled and split data is
                // present; with both groups enabled, or with no split data, every request URL is
                // used.
                certResponderIn = new ByteArrayInputStream(certResponders);
                authorityIn1 = new DataInputStream(certResponderIn);
                authorityCount = authorityIn1.readInt();
                authorityIn1.close();
                certResponderIn.close();
            }

            ByteArrayInputStream urlsIn = new ByteArrayInputStream(encodedUrls);
            DataInputStream urlsIn1 = new DataInputStream(urlsIn);
            int overallUrlCount = urlsIn1.readInt();
            int urlPos = 0, urlLimit = overallUrlCount;

            if (splitUrls)
            {
                // Example: with 5 URLs and a split count of 2, the leading group alone reads and
                // keeps URLs 0 and 1 (urlLimit 2); the rest alone reads all 5 and keeps 2, 3 and 4
                // (urlPos 2, urlCount 3), which crlPos packs from index 0.
                if (useCertResponders && !useDeviceResponders)
                {
                    urlCount = authorityCount;
                    urlLimit = authorityCount;
                }
                else if (!useCertResponders && useDeviceResponders)
                {
                    urlCount = overallUrlCount - authorityCount;
                    urlPos = authorityCount;
                }
            }
            else
            {
                urlCount = overallUrlCount;
            }

            urls = new String[urlCount];
            // URLs before urlPos are still read, because readUTF must step through the stream in
            // order to reach later ones.
            for (int i = 0; i < urlLimit; i++)
            {
                String url = handleSpaces(urlsIn1.readUTF());

                if (i >= urlPos)
                {
                    urls[crlPos] = url;
                    CrlLogger.log("URL[" + crlPos + "]: " + urls[crlPos++]);
                }
            }

            urlsIn1.close();
            urlsIn.close();
        }
    
        //append any configured default servers to the urls array
        ArrayList urlList = new ArrayList();
        // Each CRL configuration entry contributes its DEFAULT_URL property value, appended after
        // the request URLs.
        List list = RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ProtocolType.CRL);

        if (list != null)
        {
            for (Iterator it = list.iterator(); it.hasNext();)
                urlList.add(((AdminConfigEntry) it.next()).getPropertyValue("application.handler.crl.DEFAULT_URL"));
        }

        //ensure the url array is at least big enough to hold all these items
        if (urlCount > 0)
        {
            // Only the first urlCount slots of urls are copied; when none were kept the defaults
            // alone form the list.
            String[] tmp = new String[urlCount + urlList.size()];
            System.arraycopy(urls, 0, tmp, 0, urlCount);
            System.arraycopy(urlList.toArray(new String[urlList.size()]), 0, tmp, urlCount, urlList.size());
            urls = tmp;
        }
        else
        {
            urls = (String[])urlList.toArray(new String[urlList.size()]);
        }
        // removeDuplicates may reorder the list, so the order URLs are tried in can differ from
        // the request order.
        urls = removeDuplicates(urls);

        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_TRIMMED_LIST"),
                Integer.toString(urls.length)));
        return urls;
    }

    /**
     * A Hashtable keyed by URL drops exact duplicates; when any are dropped, the result comes from
     * the table's enumeration, whose order is not the input order. A list with no duplicates is
     * returned unchanged.
     */
    private String[] removeDuplicates(String[] urls)
    {
        if (urls == null || urls.length <= 1)
            return urls;

        Hashtable uniqueUrls = new Hashtable();

        //duplicate keys will only be put in once
        int origSize = urls.length;
        for (int i = 0; i < origSize; i++)
            uniqueUrls.put(urls[i], urls[i]);

        int crlCount = uniqueUrls.size();
        //short-circuit the rest if we never reduced size of array
        if (crlCount == origSize)
            return urls;

        String[] trimmedUrls = new String[crlCount];
        int j = 0;
        for (Enumeration e = uniqueUrls.elements(); e.hasMoreElements();)
        {
            trimmedUrls[j++] = (String)e.nextElement();
        }

        return trimmedUrls;
    }

    /**
     * Returns the first present attribute in priority order, so an entry holding both a CRL and a
     * CA certificate yields the CRL; only attributes the search actually returned can be found.
     */
    private Attribute getAttribute(Attributes attrsAll)
    {
        Attribute attr;

        //look for CRL attr first
        if ((attr = attrsAll.get(CRL_ATTR)) != null)
            return attr;
        //look for binary version of CRL attr instead
        else if ((attr = attrsAll.get(CRL_ATTR_BINARY)) != null)
            return attr;
        //see if we can find an authority revocation list to use instead
        else if ((attr = attrsAll.get(AUTHORITY_CRL_ATTR)) != null)
            return attr;
        else if ((attr = attrsAll.get(AUTHORITY_CRL_ATTR_BINARY)) != null)
            return attr;
        //look for ca cert attr next
        else if ((attr = attrsAll.get(CA_CERT_ATTR)) != null)
            return attr;
        //look for binary version of ca cert attr instead
        else if ((attr = attrsAll.get(CA_CERT_ATTR_BINARY)) != null)
            return attr;

        return null;
    }

    //replace space characters with %20
    private static String handleSpaces(String url)
    {
        // Each space is encoded separately and everything else passes through, so a b  c becomes
        // a%20b%20%20c.
        if (url == null)
            return null;

        StringBuilder sb = new StringBuilder();
        while (true)
        {
            int pos = url.indexOf(' ');
            if (pos == -1)
            {
                sb.append(url);
                break;
            }
            sb.append(url.substring(0, pos));
            sb.append("%20");
            url = url.substring(pos + 1);
        }

        return sb.toString();
    }

    /**
     * Dispatches by URL prefix, ignoring case; any exception or error while fetching is logged and
     * gives null, so one bad URL does not abort the request.
     */
    private CrlBundle fetchCRLs(String url)
    {
        CrlBundle bundle = null;

        try
        {
            if (isHTTP(url))
                bundle = fetchCRLsHTTP(url);
            else if (isLDAP(url))
                bundle = fetchCRLsLDAP(url);
            else
                CrlLogger.log(LogHelper.getResource("EV_CRL_PROTOCOL_UNSUPPORTED") +
                        "--> " + url);
        }
        catch (Throwable t)
        {
            CrlLogger.logStackTraceOfThrowable(t);
        }

        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_FETCHED_CRLS"),
                Integer.toString((bundle == null) ? 0 : bundle.getCRLs().length), url));

        return bundle;
    }

    private boolean isHTTP(String url)
    {
        // A prefix test, so https URLs are handled as HTTP as well.
        return url.toLowerCase().startsWith("http");
    }

    private boolean isLDAP(String url)
    {
        // A prefix test, so ldaps URLs are routed to LDAP as well.
        return url.toLowerCase().startsWith("ldap");
    }

    private CrlBundle fetchCRLsHTTP(String url)
        throws CRLException, CertificateException, IOException
    {
        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_FETCHING_HTTP"), url));

        HttpFetcher httpFetcher = new HttpFetcher(null, null);

        Object[] response = httpFetcher.loadRawUrl(url, false);
        byte[] rawData = null;

        // The third element of the fetcher's response is taken as the body; a null or shorter
        // response gives no CRL.
        if (response != null && response.length > 2)
        {
            rawData = (byte[]) response[2];
        }

        if (rawData == null)
        {
            return null;
        }

        //handle PEM and DER encoding
        CertificateFactory certFactory = CertificateFactory.getInstance("X509");
        CRL crl = null;
        // The size kept in the bundle is the downloaded length, before any Base64 decoding.
        int crlLength = rawData.length;

        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);

        // The body is parsed directly first; if that fails it is read as MIME Base64, which
        // tolerates line breaks, decoded and parsed again, and a second failure propagates to
        // fetchCRLs.
        try
        {
            crl = certFactory.generateCRL(bais);
        }
        catch (CRLException crle)
        {
            ByteArrayInputStream bais2 = new ByteArrayInputStream(rawData);
            //fall back to decoding the Base64/DER
            Base64.Decoder decoder = Base64.getMimeDecoder();
            byte[] decoded = decoder.wrap(bais2).readAllBytes();

            crl = certFactory.generateCRL(new ByteArrayInputStream(decoded));
        }

        // Only an X.509 CRL is kept, so an HTTP URL yields at most one CRL.
        if (crl instanceof X509CRL)
        {
            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_RECEIVED_HTTP"), url));
            X509CRL[] crls = {(X509CRL)crl};

            return new CrlBundle(crls, crlLength);
        }

        return null;
    }

    //fetch CRLs from an LDAP url
    private CrlBundle fetchCRLsLDAP(String url)
        throws CRLException, CertificateException, NamingException
    {
        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_FETCHING_LDAP"), url));

        // Each search result contributes at most one CRL, the first value of its highest-priority
        // attribute. crlLength sums the bytes of every value parsed, including any that are not
        // X.509 CRLs. A null search gives null; a search with no usable results gives an empty
        // bundle.
        Vector crls = new Vector();

        int crlLength = 0;
        NamingEnumeration results =
                new LdapLookup().ldapSearch(CrlLogger.getName(),
                                            url,
                                            CRL_ATTRIBUTES,
                                            ALL_OBJECTS_FILTER);

        if (results == null)
            return null;

        while (results.hasMore())
        {
            SearchResult result = (SearchResult)results.next();
            Attributes attrsAll = result.getAttributes();
            Attribute attr = getAttribute(attrsAll);

            if (attr != null)
            {
                // A value that fails to parse throws CRLException out of this method, dropping the
                // CRLs already gathered from earlier results of this URL.
                byte[] value = (byte[])attr.get();
                CertificateFactory cf = CertificateFactory.getInstance("X509");

                crlLength += value.length;
                CRL crl = cf.generateCRL(new ByteArrayInputStream(value));

                if (crl instanceof X509CRL)
                {
                    CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_RECEIVED_LDAP"), url));
                    crls.addElement(crl);
                }
            }
        }

        X509CRL[] x509Crls = (X509CRL[])crls.toArray(new X509CRL[0]);

        return new CrlBundle(x509Crls, crlLength);
    }

    /**
     * Returns true once a CA certificate's public key verifies the CRL. CertificateCache is
     * consulted first by issuer principal; otherwise LDAP servers are searched for CA certificate
     * attributes and every value of every result is tried.
     */
    private boolean fetchIssuerAndVerifyCRL(String url, X509CRL crl, X500Principal crlIssuer)
    {
        if (url == null || crl == null)
            throw new IllegalArgumentException();

        //first try the cache approach
        CertificateCache certCache = CertificateCache.getInstance();
        X509Certificate cachedCert = certCache.findCertificate(crlIssuer);

        if (cachedCert != null)
        {
            if (verifyCRL(url, crl, cachedCert.getPublicKey()))
            {
                CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_VERIFIED_CRL_WITH_CACHED_KEY"), url));
                return true;
            }

            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_CACHED_KEY"), url));
        }

        //try to fetch the issuer
        String[] urlsToSearch = null;

        //if the CRL came from ldap, search the same server
        if (url.startsWith("ldap://"))
        {
            int index = url.indexOf("?");
            urlsToSearch = new String[1];
            urlsToSearch[0] = url.substring(0, index + 1);
        }
        //search from global defaults
        else {
            List list = LdapQueryHandler.getDefaultServers();
            if (list != null && list.size() > 0) {
                urlsToSearch = new String[list.size()];
                int ix = 0;
                for (ListIterator iter = list.listIterator(); iter.hasNext();) {
                    Map ldapEntry = (Map)iter.next();
                    urlsToSearch[ix++] = (String)ldapEntry.get(Integer.valueOf(3)) + "://"
                            + (String)ldapEntry.get(Integer.valueOf(0)) + "/"
                            + (String)ldapEntry.get(Integer.valueOf(1)) + "?";
                }
            }
        }

        if (urlsToSearch == null)
        {
            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CANNOT_FETCH_ISSUER_CERT"),
                    url));
            return false;
        }

        for (int i = 0; i < urlsToSearch.length; i += 1)
        {
            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_FETCHING_ISSUER"),
                    urlsToSearch[i]));

            NamingEnumeration results =
                    new LdapLookup().ldapSearch(CrlLogger.getName(),
                                                urlsToSearch[i],
                                                CA_CERT_ATTRIBUTES,
                                                ALL_OBJECTS_FILTER);

            if (results == null)
                return false;

            try
            {
                while (results.hasMore())
                {
                    SearchResult result = (SearchResult)results.next();
                    Attributes attrsAll = result.getAttributes();
                    Attribute attr = getAttribute(attrsAll);
    
                    if (attr == null)
                        continue;
    
                    //enumerate all cert ca attributes we found also
                    int valueCount = attr.size();
                    // Every value of the attribute is tried, not just the first, until one
                    // verifies the CRL.
                    for (int j = 0; j < valueCount; j += 1)
                    {
                        byte[] value = (byte[]) attr.get(j);
                        X509Certificate caCert = null;
    
                        try
                        {
                            CertificateFactory cf = CertificateFactory.getInstance("X509");
                            if (cf == null)
                            {
                                CrlLogger.log(LogHelper.getResource("EV_CRL_FACTORY_AVAILABLE"));
                                return false;
                            }
    
                            caCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(value));
                        }
                        catch (CertificateException ce)
                        {
                            // A value that cannot be parsed as a certificate is skipped and the
                            // next value is tried.
                            continue;
                        }
    
                        if (verifyCRL(url, crl, caCert.getPublicKey()))
                        {
                            CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_VERIFIED_CRL_WITH_FETCHED_KEY"), url));
                            // Caching the verifying certificate lets later CRLs from the same
                            // issuer verify without an LDAP search.
                            certCache.addCertificate(caCert);
                            return true;
                        }
                    }
                }
            }
            catch (NamingException ne)
            {
                // A naming error while reading one server's results is logged and the next server
                // is tried.
                CrlLogger.log(LogHelper.getResource("EV_CRL_FETCH_VERIFY_NAMING_EXCEPTION") + ne);
            }
        }

        CrlLogger.log(MessageFormat.format(LogHelper.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_FETCHED_KEY"), url));
        return false;
    }
}
