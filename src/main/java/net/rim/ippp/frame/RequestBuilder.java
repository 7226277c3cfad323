/*
 * Builds a DER-encoded OCSP request for the certificates added through addEntry and writes it in
 * one call to write. Each entry becomes a CertID: a SHA-1 algorithm identifier, the issuer name
 * hash, the issuer key hash and the serial number. An entry that has a locator also gets a
 * service-locator extension. Every request carries an acceptable-response-types extension, plus a
 * nonce extension when a nonce was given. Each structure is built in its own DerWriter and then
 * wrapped by its parent, from the inside out. The request carries no signature.
 */
package net.rim.ippp.frame;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.ippp.asn.stream.DerWriter;
import net.rim.ippp.asn.stream.ObjectIdentifier;
import net.rim.ippp.asn.stream.ObjectIds;

public class RequestBuilder {
    private Vector entries = new Vector();
    /**
     * The nonce. When it is null, the nonce extension is left out.
     */
    private byte[] payload;

    private static final int FORMAT_VERSION = 2;
    private static final int FIELD_NONE = 0;

    private static class RequestEntry {
        public byte[] location;
        public byte[] issuerNameHash;
        public byte[] issuerKeyHash;
        public byte[] serialNumber;
        public byte[] locator;          // optional

        RequestEntry(byte[] location,
                     byte[] issuerNameHash, byte[] issuerKeyHash,
                     byte[] serialNumber,
                     byte[] locator)
        {
            this.location = location;
            this.issuerNameHash = issuerNameHash;
            this.issuerKeyHash = issuerKeyHash;
            this.serialNumber = serialNumber;
            this.locator = locator;
        }
    }

    /**
     * The arrays are stored as given and encoded only when write runs. The entries keep the order
     * in which they were added.
     */
    public void addEntry(
            byte[] location, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber, byte[] locator)
    {
        RequestEntry entry = new RequestEntry(location, issuerNameHash, issuerKeyHash, serialNumber, locator);
        entries.addElement(entry);
    }

    public RequestBuilder(byte nonce[]) {
        this.payload = nonce;
    }

    /**
     * Builds the request list, then the extensions, then wraps them as the TBS request and finally
     * as the outer request. Only the last step writes to out, so nothing reaches the stream until
     * the whole encoding has been built.
     */
    public void write(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException();
        }

        DerWriter requestListSequence = new DerWriter();
        Enumeration en = entries.elements();
        while (en.hasMoreElements()) {
            writeEntry((RequestEntry) en.nextElement(), requestListSequence);
        }
        DerWriter tbsRequestSequence = new DerWriter();
        tbsRequestSequence.writeSequence(requestListSequence);

        // Build requestExtensions.
        DerWriter extensionsSequence = new DerWriter();

        // Add the accepted response types extension.
        //
        // The accepted response types extension specifies our willingness to
        // accept the OCSP-supported basic response type.
        DerWriter OIDSequence = new DerWriter();
        OIDSequence.writeOid(ObjectIds.OCSP_BASIC_OID);
        DerWriter acceptableResponsesSequence = new DerWriter();
        acceptableResponsesSequence.writeSequence(OIDSequence);
        // This extension is always added, so the extensions block written below is never empty.
        writeField(extensionsSequence, ObjectIds.OCSP_CRL_OID, acceptableResponsesSequence.getBytes());

        // Add the Nonce extension
        if (payload != null) {
            writeField(extensionsSequence, ObjectIds.OCSP_NONCE_OID, payload);
        }
        // The extensions sit after the request list in the same TBS sequence. The extra arguments
        // set the tagging that DerWriter applies to this field.
        tbsRequestSequence.writeSequence(extensionsSequence, 1, 2);

        // Write out OCSPRequest.
        // There's no signature on our request.
        DerWriter requestSequence = new DerWriter();
        requestSequence.writeSequence(tbsRequestSequence);
        // The outer sequence goes straight to the caller's stream, with no buffering here.
        new DerWriter(out).writeSequence(requestSequence);
    }

    /**
     * Shapes one extension as a sequence of the OID followed by the value as an octet string, with
     * no critical flag.
     */
    private void writeField(DerWriter seq, ObjectIdentifier oid, byte[] value) throws IOException {
        DerWriter derw = new DerWriter();
        derw.writeOid(oid);
        derw.writeOctetString(value);
        seq.writeSequence(derw);
    }

    private void writeEntry(RequestEntry entry, DerWriter writer) throws IOException {
        DerWriter sequence = new DerWriter();

        DerWriter algorithmSequence = new DerWriter();
        algorithmSequence.writeOid(ObjectIds.SHA1_OID);
        algorithmSequence.writeNull();
        sequence.writeSequence(algorithmSequence);
        sequence.writeOctetString(entry.issuerNameHash);
        sequence.writeOctetString(entry.issuerKeyHash);
        // The serial bytes go to writeInteger as they are.
        sequence.writeInteger(entry.serialNumber);
        DerWriter requestSequence = new DerWriter();
        requestSequence.writeSequence(sequence);

        // The location bytes are used only here. Both location and locator are copied in raw with
        // writeBytes, with no encoding added around them.
        if(entry.locator!=null) {
            DerWriter authDescs = new DerWriter();
            authDescs.writeOid(ObjectIds.OCSP_OID);
            DerWriter uri = new DerWriter();
            uri.writeBytes(entry.locator);
            authDescs.writeSequence(uri);
            DerWriter authInfoAccess = new DerWriter();
            
            authInfoAccess.writeSequence(authDescs);
            DerWriter loc = new DerWriter();
            loc.writeBytes(entry.location);
       
            loc.writeSequence(authInfoAccess);
            DerWriter loc1 = new DerWriter();
            loc1.writeSequence(loc);
            
            DerWriter f2 = new DerWriter();
            writeField(f2, ObjectIds.OCSP_SERVICE_LOCATOR_OID, loc1.getBytes());
            // The service-locator extension is attached to this single request, after its CertID.
            requestSequence.writeSequence(f2,  1, FIELD_NONE);
        }
                
        writer.writeSequence(requestSequence);
    }
}
