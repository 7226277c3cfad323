/*
 * Holds one PGP key's binary data with a status, a creation time in milliseconds since the epoch
 * in GMT, and optional trust data. The one-argument constructor sets the status to -1 and stamps
 * the current time. The four-argument constructor parses both values from strings through
 * parseStatus and parseCreationTime. The getters return the stored arrays themselves, so callers
 * share them with the record.
 */
package net.rim.protocol.iplayer.connection.handler.device.pgp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PgpKeyRecord
{
    private int status;
    private long creationTime;
    private byte[] keyData;
    private byte[] trustData;

    public PgpKeyRecord(byte[] keyData)
    {
        // keyData - the PGP key data.
        // Initialize the key status, key creation time and key data.
        if(keyData == null)
        {
            throw new IllegalArgumentException();
        }

        this.keyData = keyData;
        // parseStatus only ever yields 0 or 1, so -1 sets apart records built without a status
        // string.
        this.status = -1;    //0xFFFFFFFF
        this.creationTime = System.currentTimeMillis();
    }

    /**
     * Constructor for PgpKeyRecord.
     * Converts the key creation time and key status to a suitable (internal) format.
     *
     * @param keyData the actual key data.
     * @param status Key status in the form of a String. Example: "0".
     * @param creationTime key creation time, in the form of a String YYYYMMDDHHMMSS.
     * @param trustData key trust data if it exists.
     */
    public PgpKeyRecord(byte[] keyData, String status, String creationTime, byte[] trustData)
    {
        // keyData - the PGP key data.
        // status - String representing the PGP key status.
        // creationTime - String representing the key creation time.
        // Initialize the key status, key creation time and key data.

        if (keyData == null || status == null || creationTime == null)
        {
            throw new IllegalArgumentException();
        }

        this.keyData = keyData;
        this.status = parseStatus(status);
        this.creationTime = parseCreationTime(creationTime);
        // trustData is not checked and may stay null.
        this.trustData = trustData;
    }

    /**
     * Parse the key status.
     * @param status the status string.
     * @return int the key status.
     */
    private int parseStatus(String status)
    {
        // Any integer other than 1 maps to 0, so "1" gives 1 while "0" or "7" give 0; a
        // non-numeric string throws NumberFormatException.
        return Integer.parseInt(status) == 1 ? 1 : 0;
    }

    /**
     * Parse the creation time into a long that represents the number of milliseconds since January 1, 1970 GMT.
     *
     * @param creationTime Creation time in the format YYYYMMDDHHMMSS.
     * @return long, the creation time.
     */
    private long parseCreationTime(String creationTime)
    {
        // The creation time is in the format YYYYMMDDHHMMSS.
        int year = Integer.parseInt(creationTime.substring(0, 4));
        // Fields are read from fixed offsets, so the string needs at least 14 characters or
        // substring throws; "20050315143000" yields 2005, 03, 15, 14, 30, 00.
        int month = Integer.parseInt(creationTime.substring(4, 6));
        int date = Integer.parseInt(creationTime.substring(6, 8));
        int hr = Integer.parseInt(creationTime.substring(8, 10));
        int min = Integer.parseInt(creationTime.substring(10, 12));
        int sec = Integer.parseInt(creationTime.substring(12, 14));

        // A GMT calendar keeps the result independent of the default time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Starting from a fixed instant rather than the current time keeps fields not set below
        // from carrying values from the moment of the call.
        calendar.setTime(new Date(1));
        calendar.set(Calendar.YEAR, year);
        // Calendar months count from 0, so "03" becomes index 2.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR, hr);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);

        return calendar.getTime().getTime();
    }

    /**
     * Retrieve the key data.
     *
     * @return byte[], PGP key in binary format.
     */
    public byte[] getKeyData()
    {
        return keyData;
    }

    /**
     * Retrieve the <code>status</code> of the key.
     *
     * @return int the PGP key status.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Retrieve the creation time for the key.
     *
     * @return long key creation time, the number of milliseconds since January 1, 1970 GMT.
     */
    public long getCreationTime()
    {
        return creationTime;
    }

    /**
     * Retrieve the trust data, if any.
     *
     * @return byte[], the trust data.
     */
    public byte[] getTrustData()
    {
        return trustData;
    }
}
