package net.rim.protocol.iplayer.connection.handler.device.pgp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.frame.ChannelReader;
import net.rim.ippp.frame.LdapLookup;
import net.rim.ippp.frame.ResultCache;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp.PgpArmorDecoder;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp.PgpKeyRecord;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp.logging.PgpLog;
import net.rim.ippp.internal.base.common.core.resources.AppLog;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.ProxyStatusProvider;

/**
 * This class handles Pretty Good Privacy (PGP) request from client and looks for
 * PGP certificates in a LDAP directory from the PGP server.
 *  
 * If a matching certificate is found, its status is written to the result cache.
 */
public class PGPProxyStatusProvider extends ProxyStatusProvider
{

    /**
     * This is the key under which ProxyStatusProvider registers this provider and later finds it.
     */
    private static final long PROVIDER_ID = -5040597249237244723L;

    /**
     * Control data IDs.
     */

    private static final int ATTR_ONE = 1;

    /**
     * These ids select per-channel slots in ChannelReader and ResultCache. ATTR_ONE is used for
     * the request-wide URL list.
     */
    private static final int CERT_ID_ATTRIBUTE = 2;

    private static final int STATUS_DATA_ATTRIBUTE = 3;

    private static final int KEY_DATA_ATTRIBUTE = 4;

    private static final int CERT_DATA_ATTRIBUTE = 5;

    /**
     * addStatus keeps the higher value, so REVOKED (1) outranks GOOD (0), which outranks UNKNOWN
     * (-1).
     */
    public static final int STATUS_UNKNOWN = -1;

    public static final int STATUS_GOOD = 0;

    public static final int STATUS_REVOKED = 1;

    /**
     * LDAP attributes.
     */

    private static final String PGP_KEY_ATTR = "pgpkey";

    private static final String PGP_USER_ID_ATTR = "pgpuserid";

    private static final String PGP_CERT_ID_ATTR = "pgpcertid";

    private static final String PGP_KEY_TYPE_ATTR = "pgpkeytype";

    private static final String PGP_KEY_SIZE_ATTR = "pgpkeysize";

    private static final String PGP_REVOKED_ATTR = "pgprevoked";

    private static final String PGP_DISABLED_ATTR = "pgpdisabled";

    private static final String PGP_KEY_CREATE_TIME_ATTR = "pgpkeycreatetime";

    private static final String PGP_EXPIRE_TIME_ATTR = "pgpexpiretime";

    private static final String PGP_KEY_ID_ATTR = "pgpkeyid";

    /*
     * The attributes required from the LDAP server.
     */
    private static final String[] DEFAULT_ATTRIBUTES = { PGP_REVOKED_ATTR,
        PGP_KEY_CREATE_TIME_ATTR };

    /**
     * The key attribute is requested only when the device sent key data, because it is needed only
     * for the change check.
     */
    private static final String[] FULL_ATTRIBUTES = { PGP_REVOKED_ATTR,
        PGP_KEY_CREATE_TIME_ATTR, PGP_KEY_ATTR };

    /**
     * Stays null if getInstance throws; the constructor still completes so the provider registers.
     */
    private RimPublicProperties properties;

    public PGPProxyStatusProvider()
    {
        super(PROVIDER_ID);
        try {
            this.properties = RimPublicProperties.getInstance();
        } catch (Throwable t) {
            PgpLog.log(AppLog.getResource("EV_PGP_CONF_INSTANCE"));
        }
    }

    /**
     * The overridden method from {@link ProxyStatusProvider}.
     * 
     * @param requestReader
     *            {@code ChannelReader} A channel reader for PGP request.
     * @param resultCache
     *            {@link ResultCache} A result cached for PGP request.
     * @return 
     * {@code boolean} True if the PGP request is handled.
     */
    @Override
    public boolean processStatusRequest(
        ChannelReader requestReader,
        ResultCache resultCache)
    {

        System.out.println(AppLog.getResource("EV_PGP_START_REQUEST"));
        PgpLog.log(AppLog.getResource("EV_PGP_START_REQUEST"));
        Boolean.valueOf(
            properties.getProperty("application.handler.pgp.logging"))
            .booleanValue();
        // Read URLs from control data
        String[] urls;
        try {
            // If the URL list is malformed, the whole request reports false and nothing is written
            // to the cache.
            urls = decodeURLs(requestReader.getControlData(ATTR_ONE));
        } catch (IOException e) {
            return false;
        }

        // The list of Certificate Statuses
        Hashtable statusTable = new Hashtable();
        // The list of updated certificates
        Hashtable certTable = new Hashtable();
        // certIds and certData are indexed in parallel with channelIds, one certificate per
        // channel.
        int[] channelIds = requestReader.getChannelIds();
        int numIds = channelIds.length;
        byte[][] certIds = new byte[numIds][];
        byte[][] certData = new byte[numIds][];

        // Read certificate ids and key data for each channel
        for (int i = 0; i < numIds; i++) {
            certIds[i] = requestReader.getChannelData(channelIds[i],
                CERT_ID_ATTRIBUTE);
            // May be null when the device sent no key data. The search then fetches only status
            // attributes and no updated certificate can be reported.
            certData[i] = requestReader.getChannelData(channelIds[i],
                KEY_DATA_ATTRIBUTE);
            // start each channel with a status record built from its certificate id
            addStatus(statusTable, channelIds[i], new PgpKeyRecord(certIds[i]));
        }

        int count = urls.length;
        // Every URL is queried for every channel, and results are merged through addStatus. When
        // status and timestamp are equal, the result seen first is kept, so URL order matters only
        // for ties.
        for (int u = 0; u < count; u++) {
            for (int i = 0; i < numIds; i++) {
                LdapLookup ldap = new LdapLookup();
                String[] attributes = certData[i] != null ? FULL_ATTRIBUTES
                    : DEFAULT_ATTRIBUTES;
                // The certificate id is rendered as lowercase hex, e.g. bytes {0x0A, 0xF3} give
                // "(pgpcertid=0af3)".
                String filter = "(" + PGP_CERT_ID_ATTR + "="
                    + convertToString(certIds[i]) + ")";
                NamingEnumeration answer = ldap.search2(
                    urls[u],
                    attributes,
                    filter);
                try {
                    // A null answer means this URL gave nothing for this channel; the seeded
                    // status stands.
                    if (answer != null) {
                        while (answer.hasMore()) {
                            SearchResult sr = (SearchResult) answer.next();
                            // Get certificate status and update status
                            // list if appropriate.
                            PgpKeyRecord certStatus = getPGPStatus(
                                certIds[i],
                                sr);
                            addStatus(statusTable, channelIds[i], certStatus);
                            // Add the updated Certificate to the list of updated certs if
                            // the key data supplied with the request differs
                            if (hasCertificateChanged(certData[i], certStatus)) {
                                // A later changed key overwrites an earlier one for the same
                                // channel, independently of which status addStatus kept.
                                addCertificate(certTable, channelIds[i],
                                    certStatus);
                            }
                        }
                    }
                } catch (NamingException ne) {
                    // The failure affects only this URL and channel pair; the remaining searches
                    // continue.
                    System.out.println("NamingException: " + ne);
                }
            }
        }

        // Add status and updated certificate(s) to result cache
        Enumeration enumeration = statusTable.keys();
        while (enumeration.hasMoreElements()) {
            Integer keyId = null;
            try {
                keyId = (Integer) enumeration.nextElement();
                // Every channel has an entry here because the first loop seeded one per channel.
                byte[] dataBytes = (byte[]) statusTable.get(keyId);
                if (dataBytes != null) {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                        dataBytes);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    // The record layout is the one written by getCertStatus: an int status
                    // followed by a long timestamp.
                    int statusInt = dataStream.readInt();
                    int statusInt2;
                    switch (statusInt) {
                        case STATUS_GOOD:
                            statusInt2 = STATUS_GOOD;
                            break;
                        case STATUS_REVOKED:
                            statusInt2 = STATUS_REVOKED;
                            break;
                        default:
                            // Any other value, including STATUS_UNKNOWN, is reported to the cache
                            // as 2.
                            statusInt2 = 2;
                            break;
                    }
                    resultCache.setStatus(keyId, statusInt2);
                    resultCache.writeSlot(keyId.intValue(),
                        STATUS_DATA_ATTRIBUTE, dataBytes);
                    // This is set once per entry, always to the same limit of 30.
                    resultCache.setMaximumEntries(30);

                    // Add updated certificate (if any)
                    byte[] derBytes = (byte[]) certTable.get(keyId);
                    // Certificate bytes are written only for channels whose key differed from the
                    // device's digest.
                    if (derBytes != null) {
                        resultCache.writeSlot(
                            keyId.intValue(),
                            CERT_DATA_ATTRIBUTE,
                            derBytes);
                    }
                }
            } catch (IOException e) {
            }
        }

        // Returns true once the URLs decode, even if every LDAP search failed.
        return true;
    }

    /**
     * The helper method adds the status of a PGP key to the status list.
     * 
     * @param statusTable
     *            A list of status for PGP aliases.
     * @param id
     *            The alias ID of a PGP certificate.
     * @param newStatus
     *            {@link PgpKeyRecord} The status of a PGP key.
     */
    private void addStatus(
        Hashtable statusTable,
        int id,
        PgpKeyRecord newStatus)
    {
        // The merge rule is: a higher status wins, then a later timestamp wins, and on a full tie
        // the stored record is kept.
        Integer key = new Integer(id);
        try {
            byte[] prevBytes = (byte[]) statusTable.get(key);
            if (prevBytes == null) {
                statusTable.put(key, getCertStatus(newStatus));
                return;
            }

            // Compare with the previously stored status
            ByteArrayInputStream bis = new ByteArrayInputStream(prevBytes);
            DataInputStream dis = new DataInputStream(bis);
            // Read in the same order getCertStatus writes: a 4-byte status, then an 8-byte
            // timestamp.
            int prevStatus = dis.readInt();
            long prevTimestamp = dis.readLong();
            int newStat = newStatus.getStatus();

            // Only put new status if it has a higher status value
            if (newStat < prevStatus) {
                return;
            }
            if (newStat > prevStatus) {
                statusTable.put(key, getCertStatus(newStatus));
                return;
            }
            // at this point they should be same, use the timestamp as tiebreaker
            long newTimestamp = newStatus.getTimestamp();
            if (newTimestamp < prevTimestamp) {
                return;
            }
            // Equal timestamps fall through, and the earlier record stays.
            if (newTimestamp > prevTimestamp) {
                statusTable.put(key, getCertStatus(newStatus));
            }
        } catch (IOException e) {
            // An unreadable stored record is replaced rather than compared.
            try {
                // if anything went wrong, just put the new one
                statusTable.put(key, getCertStatus(newStatus));
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * The helper method decodes the URLs from an input array.
     * 
     * @param inArr
     *            An input array.
     * @return
     * {@code String[]} A list of URL encoded.
     * @throws IOException 
     *             when the method failed.
     */
    private String[] decodeURLs(byte[] inArr) throws IOException
    {
        ByteArrayInputStream bis = new ByteArrayInputStream(inArr);
        DataInputStream dis = new DataInputStream(bis);
        int count = dis.readInt();
        // each encoded URL takes at least its two-byte length prefix
        if (count < 0 || count > bis.available() / 2) {
            // Each URL needs at least its 2-byte length prefix, so with 10 bytes left the count
            // may be at most 5. The check throws before the array is allocated.
            throw new IOException("Invalid URL count: " + count);
        }
        String[] inArray = new String[count];
        for (int i = 0; i < count; i++) {
            // readUTF reads a 2-byte length followed by modified UTF-8. Spaces become "%20" before
            // the URL reaches LDAP.
            inArray[i] = handleSpaces(dis.readUTF());
            PgpLog.log("URL[" + i + "]: " + inArray[i]);
        }
        // The configured default URL is appended after the device's URLs. If the property is
        // missing or empty, nothing is added.
        String url = properties.getProperty("application.handler.pgp.DEFAULT_URL");
        url = handleSpaces(url);
        if (url != null && url.length() > 0) {
            PgpLog.log("Default URL: " + url);
            String[] newArray = new String[count + 1];
            System.arraycopy(inArray, 0, newArray, 0, count);
            newArray[count] = url;
            inArray = newArray;
        }
        return inArray;
    }

    /**
     * The helper method converts PGP status into encoded stream.
     * 
     * @param status
     *            {@link PgpKeyRecord} A PGP certificate status.
     * 
     * @return
     * {@code byte[]} The byte array where the PGP status is encoded.
     * 
     * @throws IOException
     *             when the method failed.
     */
    private byte[] getCertStatus(PgpKeyRecord status) throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream dOut = new DataOutputStream(bOut);
        // This fixed 12-byte layout (int status, then long timestamp) is read back by addStatus
        // and processStatusRequest.
        dOut.writeInt(status.getStatus());
        dOut.writeLong(status.getTimestamp());
        // Closing flushes the DataOutputStream, so toByteArray returns all 12 bytes.
        dOut.close();
        bOut.close();
        return bOut.toByteArray();
    }

    /**
     * The helper method retrieves the PGP status from a LDAP search result.
     * 
     * @param certId
     *            A bytearray that has the PGP certificate ID.
     * @param searchResult
     *            {@link SearchResult} The result of searching PGP status. 
     * @return
     * {@link PgpKeyRecord} The PGP status.
     */
    private PgpKeyRecord getPGPStatus(byte[] certId, SearchResult searchResult)
    {
        try {
            Attributes attrs = searchResult.getAttributes();
            Attribute revoked = attrs.get(PGP_REVOKED_ATTR);
            Attribute createTime = attrs.get(PGP_KEY_CREATE_TIME_ATTR);
            Attribute data = attrs.get(PGP_KEY_ATTR);
            if (revoked == null || createTime == null) {
                return new PgpKeyRecord(certId);
            }
            String statusString = (String) revoked.get();
            String timestampString = (String) createTime.get();
            byte[] derData = null;
            if (data != null) {
                String dataString = (String) data.get();
                byte[] dataBytes = dataString.getBytes();
                try {
                    // Bad armor leaves derData null. The record still carries status and
                    // timestamp, and hasCertificateChanged then reports no change.
                    derData = PgpArmorDecoder.decode(dataBytes);
                } catch (IOException e) {
                    // If ASCII Armor was incorrect, an IOException is thrown
                }
            }
            return new PgpKeyRecord(
                certId,
                statusString,
                timestampString,
                derData);
        } catch (NamingException e) {
            System.out.println("NamingException: " + e);
        }

        // A naming failure yields the same id-only record used to seed each channel.
        return new PgpKeyRecord(certId);
    }

    /** Replaces each space in the string with "%20". */
    private static String handleSpaces(String s)
    {
        // A null value passes through so decodeURLs can detect an absent property.
        if (s == null) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        for (;;) {
            int i = s.indexOf(' ');
            if (i == -1) {
                out.append(s);
                break;
            }
            out.append(s.substring(0, i)).append("%20");
            s = s.substring(i + 1);
        }
        return out.toString();
    }

    /**
     * Check to see if the certificate data returned from the LDAP server has
     * been modified
     * 
     * @param original
     *            the SHA digest of the key data supplied with the request
     * @param keyStatus
     *            the PgpKeyRecord containing the de-armored keydata received from the
     *            server
     * @return <code>true</code> if the keydata has changed; <code>false</code>
     *         otherwise
     */
    private boolean hasCertificateChanged(
        byte[] original,
        PgpKeyRecord keyStatus)
    {
        // If the keyStatus does not contain key data or if the device
        // did not originally supply data this certificate has
        // not changed
        byte[] attribute = keyStatus.getAttributes();
        // Without a device-supplied digest or server key bytes there is nothing to compare, so no
        // update is sent.
        if (original == null || attribute == null) {
            return false;
        }
        try {
            // "SHA" is SHA-1, so the device must send the 20-byte SHA-1 digest of the key, not the
            // key itself.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(attribute);
            byte[] data = md.digest();
            if (java.util.Arrays.equals(original, data)) {
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is unavailable, the key is treated as unchanged.
            return false;
        }

        return true;
    }

    /**
     * Add the updated certificate to {@code table} so later these status retrieved
     * from LDAP can be stored in the {@link ResultCache}.
     * 
     * @param table
     *            The input hashtable of certificates.
     * @param id
     *            The alias ID of a certificate.
     * @param keyStatus
     *            {@link PgpKeyRecord} The new status of a certificate.
     */
    private void addCertificate(Hashtable table, int id, PgpKeyRecord keyStatus)
    {
        // The decoded key bytes are stored here, not their digest.
        byte[] data = keyStatus.getAttributes();
        if (data == null) {
            return;
        }
        Integer key = new Integer(id);
        table.put(key, data);
    }

    /**
     * The helper method turns a byte array into a HEX string.
     * 
     * @param data
     *            A byte array.
     * @return
     * {@code String} HEX string of {@code data}.
     */
    private String convertToString(byte[] data)
    {
        StringBuffer result = new StringBuffer();
        int len = data.length;
        for (int i = 0; i < len; i++) {
            // Bytes are sign-extended before the shift; intToHexDigit masks to 4 bits, so 0xF3
            // still yields 'f' then '3'.
            result.append(intToHexDigit(data[i] >>> 4));
            result.append(intToHexDigit(data[i]));
        }
        return result.toString();
    }

    private static char intToHexDigit(int i)
    {
        // Only the low 4 bits are used, and the output is lowercase hex.
        i = i & 0x0f;
        if (i < 10) {
            return (char) (i + '0');
        } else {
            return (char) (i - 10 + 'a');
        }

    }
}
