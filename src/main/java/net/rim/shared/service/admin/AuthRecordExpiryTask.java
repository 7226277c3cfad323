/*
 * Ends SecurID sessions for the device storages the Admin timer passes in. For each storage,
 * performTask reads the authentication record, whose data is the Calendar of the last check. It
 * keeps the record only while both the last check plus the inactivity timeout and the record's own
 * expiry time lie after the fixed time given at construction. Otherwise it removes the record and
 * tells it of its expiry.
 */
package net.rim.shared.service.admin;

import java.util.Calendar;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageKey;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageTask;

/**
 * Ends the SecurID sessions of the device storages that the Admin timer passes: a session whose
 * last check lies more than the inactivity timeout before the given time, or whose record has
 * expired, loses its record.
 */
class AuthRecordExpiryTask implements DeviceStorageTask
{
    final AdminTimerThread owner;

    private final int inactiveTimeoutMinutes;

    /**
     * One fixed instant for the whole pass, so every storage is judged against the same time.
     */
    private final Calendar now;

    AuthRecordExpiryTask( AdminTimerThread owner, int inactiveTimeoutMinutes, Calendar now )
    {
        this.owner = owner;
        this.inactiveTimeoutMinutes = inactiveTimeoutMinutes;
        this.now = now;
    }

    @Override
    public void performTask( DeviceStorage storage )
    {
        DeviceStorageRecord record = storage.get( DeviceStorageKey.SECURID_AUTHENTICATION_RECORD, false );
        // A missing record, or one whose data is not a Calendar, is left as it is.
        if( record == null || !(record.getData() instanceof Calendar) )
        {
            return;
        }
        // The stored Calendar is cloned so that adding the timeout does not move the record's own
        // last-check time.
        Calendar lastCheck = (Calendar) ((Calendar) record.getData()).clone();
        lastCheck.add( Calendar.MINUTE, inactiveTimeoutMinutes );
        // Example: last check at 10:00 with a 30-minute timeout gives 10:30; at 10:20, with a
        // later expiry time, the record stays; at 10:40 it is removed.
        if( lastCheck.after( now ) && record.getExpiredTime() > now.getTimeInMillis() )
        {
            return;
        }
        // The record leaves the storage first and is then told of its expiry, with the storage's
        // device id.
        storage.remove( DeviceStorageKey.SECURID_AUTHENTICATION_RECORD );
        record.onExpiredEvent( storage.getDeviceId() );
    }
}
