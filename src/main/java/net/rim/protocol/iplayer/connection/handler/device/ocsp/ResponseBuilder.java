/*
 * Collects the CertID entries from a client request and writes them as a DER-encoded OCSP
 * response. addEntry stores the entries in order. writeTo encodes each entry as a single response
 * and wraps the list in response data. That response data also gets an extensions block with the
 * response-type OID and, if one is set, the request nonce, and the result is nested in two outer
 * sequences. Each nested structure is built in its own in-memory DerOutputStream and then written
 * into its parent as a sequence, so an inner part must be complete before its parent writes it.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.DerOutputStream;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.ObjectIdentifier;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.ContactStore;

/**
 * Class used to build the response when a client request is received.
 */
class ResponseBuilder
{
    /**
     * nonce may be null, in which case writeTo leaves out the response-level nonce extension.
     */
    public ResponseBuilder(byte[] nonce)
    {
        this.nonce = nonce;
    }

    public void addEntry(byte[] requestorName, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber, byte[] nonce)
    {
        CertIdEntry entry = new CertIdEntry(this, requestorName, issuerNameHash,
                                            issuerKeyHash, serialNumber, nonce);
        entries.addElement(entry);
    }

    public void writeTo(OutputStream output) throws IOException
    {
        // A null stream is rejected before any encoding work is done.
        if (output == null)
        {
            throw new IllegalArgumentException();
        }

        // Build ASN.1 DER encoding of the response object.

        DerOutputStream singleResponses = new DerOutputStream();

        // Entries are encoded in the order they were added, one single response per entry.
        Enumeration iter = entries.elements();
        while (iter.hasMoreElements())
        {
            CertIdEntry entry = (CertIdEntry) iter.nextElement();
            encodeEntry(entry, singleResponses);
        }

        DerOutputStream responseData = new DerOutputStream();

        // No producedAt field.

        responseData.writeSequence(singleResponses);

        // Response extensions
        DerOutputStream extensions = new DerOutputStream();

        // Response type is OCSPBasicResponse.
        DerOutputStream responseTypeHolder = new DerOutputStream();
        responseTypeHolder.writeObjectIdentifier(ContactStore.OCSP_BASIC_OID);
        DerOutputStream responseTypeExtension = new DerOutputStream();
        responseTypeExtension.writeSequence(responseTypeHolder);
        addField(extensions, ContactStore.OCSP_RESPONSE_OID, responseTypeExtension.toByteArray());
        if (nonce != null)
        {
            addField(extensions, ContactStore.OCSP_NONCE_OID, nonce);
        }
        // The extensions block always holds the response-type extension, so it is never empty, and
        // the nonce extension comes second when it is present.
        responseData.writeTaggedSequence(extensions, 1, TAG_NONCE_FIELD);

        DerOutputStream response = new DerOutputStream();
        response.writeSequence(responseData);

        // Only the outermost sequence is written to the caller's stream, because every inner part
        // was buffered in memory.
        DerOutputStream output2 = new DerOutputStream(output);
        output2.writeSequence(response);
    }

    /**
     * Encodes one extension as a sequence of the OID followed by the data as an octet string.
     */
    private void addField(DerOutputStream stream, ObjectIdentifier id, byte[] data) throws IOException
    {
        DerOutputStream holder = new DerOutputStream();
        holder.writeObjectIdentifier(id);
        holder.writeOctetString(data);
        stream.writeSequence(holder);
    }

    private void encodeEntry(CertIdEntry entry, DerOutputStream stream) throws IOException
    {
        // Echo the CertID back to the client
        DerOutputStream certId = new DerOutputStream();
        DerOutputStream algorithmHolder = new DerOutputStream();
        // The hash algorithm is always written as SHA-1 with NULL parameters, and SHA-1 is the
        // only algorithm OcspResponse accepts when it parses a single response.
        algorithmHolder.writeObjectIdentifier(ContactStore.SHA1_OID);
        algorithmHolder.writeNull();
        certId.writeSequence(algorithmHolder);
        certId.writeOctetString(entry.issuerNameHash);
        certId.writeOctetString(entry.issuerKeyHash);
        // The serial number is written with writeIntegerBytes, which matches readIntegerBytes on
        // the parsing side, so the bytes that come back compare equal under Arrays.equals.
        certId.writeIntegerBytes(entry.serialNumber);

        DerOutputStream singleResponse = new DerOutputStream();
        singleResponse.writeSequence(certId);

        // Single nonce extension, if required
        if (entry.nonce != null)
        {
            // This is built only for entries that carry a nonce. The nonce bytes go in a sequence
            // after the method OID, and that is nested with the requestor name bytes inside a
            // service-locator extension.
            DerOutputStream nonceHolder = new DerOutputStream();
            nonceHolder.writeObjectIdentifier(ContactStore.OCSP_METHOD_OID);
            DerOutputStream nonceExt = new DerOutputStream();
            nonceExt.writeBytes(entry.nonce);
            nonceHolder.writeSequence(nonceExt);

            DerOutputStream singleExtensions = new DerOutputStream();
            singleExtensions.writeSequence(nonceHolder);

            DerOutputStream requestExtensionHolder = new DerOutputStream();
            requestExtensionHolder.writeBytes(entry.requestorName);
            requestExtensionHolder.writeSequence(singleExtensions);
            DerOutputStream requestExtensionExt = new DerOutputStream();
            requestExtensionExt.writeSequence(requestExtensionHolder);

            DerOutputStream requestExtensions = new DerOutputStream();
            addField(requestExtensions, ContactStore.OCSP_SERVICE_LOCATOR_OID, requestExtensionExt.toByteArray());

            singleResponse.writeTaggedSequence(requestExtensions, 1, 0);
        }

        stream.writeSequence(singleResponse);
    }

    private Vector entries = new Vector();
    private byte[] nonce;

    private static final int TAG_NONCE_FIELD = 2;
    private static final int VERSION = 0;
}
