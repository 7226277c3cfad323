package net.rim.ippp.frame;

/**
 * Destination for OCSP results.
 */
public interface ResultCache {

    /** First slot of a status entry. */
    public static final int SLOT_ISSUER_NAME = 0;

    /** Second slot of a status entry. */
    public static final int SLOT_ISSUER_KEY = 1;

    /** Third slot of a status entry. */
    public static final int SLOT_SERIAL = 2;

    /** Illegal slot value. */
    public static final int SLOT_NONE = -1;

    /** Entry limit of 10. */
    public static final int LIMIT_10 = 10;

    /** Entry limit of 20. */
    public static final int LIMIT_20 = 20;

    /** Entry limit of 30. */
    public static final int LIMIT_30 = 30;

    /** Entry limit of 40. */
    public static final int LIMIT_40 = 40;

    /** Entry limit of 50. */
    public static final int LIMIT_50 = 50;

    /**
     * Writes generic data for later storage.
     *
     * @param type
     *            Type code that should be associated with the given data blob.
     * @param data
     *            Non-parsed data to write.
     */
    public void writeBlob(int type, byte[] data);

    /**
     * Writes an entry slot for later storage.
     *
     * @param index
     *            Absolute index that the slot should be recorded at.
     * @param slot
     *            Slot code for the data to change.
     * @param data
     *            Data to write to the slot.
     */
    public void writeSlot(int index, int slot, byte[] data);

    /**
     * Writes an entry status for later storage.
     *
     * @param index
     *            Absolute index that the status should be recorded at.
     * @param status
     *            Status code to attach.
     */
    public void setStatus(int index, int status);

    /**
     * Retrieve the current limit on how many entries are allowed.
     *
     * @return Maximum number of entries to store.
     */
    public int getMaximumEntries();

    /**
     * Adjusts the limit on how many entries are allowed.
     *
     * @param limit
     *            Maximum number of entries to store.
     */
    public void setMaximumEntries(int limit);
}
