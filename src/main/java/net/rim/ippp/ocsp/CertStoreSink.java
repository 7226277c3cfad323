/*
 * Declares the write side of a certificate store: header records keyed by field, per-entry data
 * keyed by entry and field, a per-entry status and a store-wide timeout. CertificateStore
 * implements it together with CertDataSource, and the OCSP checker writes its results through it.
 */
package net.rim.ippp.ocsp;

/**
 * Interface for a data sink (entries + headers) for certificate data,
 * with methods to write status information, header and record data.
 */
public interface CertStoreSink {

    // keys for header/record data
    public static final int KEY_HEADER          = 0;
    /**
     * These keys are used by the checker: KEY_HEADER is read as the stored responder URL list,
     * KEY_RECORD holds cached response data, and KEY_ENTRY supplies the nonce shared by all
     * requests.
     */
    public static final int KEY_RECORD          = 1;
    public static final int KEY_ENTRY           = 2;

    /**
     * CertificateStore.getEntryStatus returns this sentinel when no entry exists for the requested
     * ID.
     */
    public static final int NO_VALUE            = -1;
    
    public static final int MIN_SIZE            = 10;
    public static final int DEFAULT_SIZE        = 20;
    public static final int MAX_SIZE            = 30;
    public static final int LARGE_SIZE          = 40;
    public static final int HUGE_SIZE           = 50;

    /**
     * Add data to be stored in a header or record field.
     */
    public void putRecord(int fieldId, byte[] data);

    /**
     * Add data to be associated with a cert entry.
     */
    public void putEntryData(int entryId, int fieldId, byte[] data);

    /**
     * Add a status to be stored with a cert entry.
     */
    public void putEntryStatus(int entryId, int status);


    /**
     * Get the current store "timeout" value.
     */
    public int getTimeout();
    
    /**
     * Set the certificate store "timeout" value.
     */
    public void setTimeout(int timeout);

}
