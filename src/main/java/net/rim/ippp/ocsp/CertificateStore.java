/*
 * Holds one certificate store in memory: a timestamp, a header of record fields and a table of
 * CertEntry objects keyed by entry ID. It serves as both the readable source and the writable sink
 * for the OCSP checker. An entry is created on demand the first time data or a status is written
 * for its ID. writeTo and readFrom share one stream layout (timestamp, header, a one-byte entry
 * count, then each entry), so both must change together. The timeout is kept only in memory and is
 * not part of that layout.
 */
package net.rim.ippp.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A set of certificate data, including header, etc.
 */
public class CertificateStore implements CertDataSource, CertStoreSink {

    private StoreReader reader;
    private long timestamp;
    private CertStoreHeader header;
    /**
     * Maps an Integer entry ID to its CertEntry; a later entry with the same ID replaces the
     * earlier one.
     */
    private Hashtable entries;

    private int timeout;
    
    /**
     * The reader is passed to the header and to every CertEntry this store creates.
     */
    public CertificateStore(long timestamp, StoreReader reader) {
        this.timestamp = timestamp;
        this.reader = reader;
        this.header = new CertStoreHeader(reader);
        this.entries = new Hashtable();
    }

    public CertificateStore(StoreReader reader) {
        // A timestamp of -1 is used until readFrom replaces it.
        this(-1, reader);
    }

    public void addEntry(CertEntry entry) {
        // The table stores a new CertEntry built with this store's reader and filled by copyFrom,
        // not the caller's object, and keys it by the ID the new entry reports.
        CertEntry newEntry = new CertEntry(reader);
        newEntry.copyFrom(entry);
        entries.put(new Integer(newEntry.getId()), newEntry);
    }
    
    public void putEntryData(int entryId, int fieldId, byte[] data) {
        Integer entryKey = new Integer(entryId);
        CertEntry certEntry = (CertEntry)(entries.get(entryKey));
        // A missing entry is created here, so writing data for an unknown ID still records it.
        if (certEntry == null) {
            certEntry = new CertEntry(entryId, reader);
            entries.put(entryKey, certEntry);
        }
        certEntry.putData(fieldId, data);
    }

    public void setHeader(CertStoreHeader newHeader) {
        // Copies into the existing header rather than replacing it, so a reference obtained
        // earlier from getHeader keeps pointing at the store's header.
        this.header.copyFrom(newHeader);
    }

    public void putRecord(int fieldId, byte[] data) {
        this.header.putField(fieldId, data);
    }

    /**
     * Return the entry matching 'entryId'.
     */
    public CertEntry getEntry(int entryId) {
        return (CertEntry)entries.get(new Integer(entryId));
    }
    
    public byte[] getEntryData(int entryId, int fieldId) {
        Integer entryKey = new Integer(entryId);
        CertEntry certEntry = (CertEntry)(entries.get(entryKey));
        if (certEntry != null) {
            return certEntry.getData(fieldId);
        }
        // Returns null when no entry exists for entryId.
        return null;
    }

    public int[] getEntryIds() {
        // The IDs come out in the Hashtable's enumeration order, which is neither sorted nor
        // insertion order.
        int[] entryIds = new int[entries.size()];
        Enumeration keys = entries.keys();
        int i = 0;
        while(keys.hasMoreElements()) {
            entryIds[i++] = ((Integer)(keys.nextElement())).intValue();
        }
        return entryIds;
    }

    public int getEntryStatus(int indexId) {
        Integer entryKey = new Integer(indexId);
        CertEntry certEntry = (CertEntry)(entries.get(entryKey));
        if(certEntry != null) {
            return certEntry.getStatus();
        } else {
            return CertStoreSink.NO_VALUE;
        }
    }

    public CertStoreHeader getHeader() {
        return this.header;
    }

    public byte[] getRecord(int fieldId) {
        return this.header.getField(fieldId);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void writeTo(DataOutputStream output)
        throws IOException {
        if (output == null) {
            throw new IllegalArgumentException();
        }

        output.writeLong(this.timestamp);
        this.header.writeTo(output);

        // The count is narrowed to one byte and readFrom reads it back as unsigned, so this layout
        // carries 0 to 255 entries.
        output.writeByte((byte)this.entries.size());

        Enumeration certEntries = this.entries.elements();
        while (certEntries.hasMoreElements()) {
           CertEntry temp = (CertEntry)certEntries.nextElement();
           temp.writeTo(output);
        }
    }

    public void putEntryStatus(int indexId, int status) {
        Integer entryKey = new Integer(indexId);
        CertEntry certEntry = (CertEntry)(entries.get(entryKey));
        if (certEntry == null) {
            certEntry = new CertEntry(indexId, reader);
            entries.put(entryKey, certEntry);
        }
        certEntry.setStatus(status);
    }           

    public void readFrom(DataInputStream input)
        throws IOException {
        if (input == null) {
            throw new IllegalArgumentException();
        }

        this.timestamp = input.readLong();
        this.header.readFrom(input);

        CertEntry newCert;
        // Masking with 0xFF turns the signed byte into 0 to 255 to match writeTo's count; a stored
        // 200 reads back as 200, not -56.
        int numCerts = input.readByte()  & 0xFF;
        // Entries read are added to the existing table without clearing it, so IDs already present
        // are replaced and all others are kept.
        while (numCerts-- > 0) { 
            newCert = new CertEntry(this.reader);
            newCert.readFrom(input);
            addEntry(newCert);
        }
    }

    public int getTimeout() {
        return timeout;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
}
