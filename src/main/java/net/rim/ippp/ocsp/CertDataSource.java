package net.rim.ippp.ocsp;

/**
 * Interface for a data source (entries + headers) for certificate data.
 */
public interface CertDataSource {

    /**
     * Return the header record data for the given field.
     */    
    public byte[] getRecord(int index);

    /**
     * Return a set of entry IDs.
     */
    public int[] getEntryIds();
    
    /**
     * Return one of the fields in a certificate entry.
     */
    public byte[] getEntryData(int entryId, int fieldId);

}
