/*
 * Runs AdminService2's housekeeping on a background thread until stopped. The thread waits for the
 * initial interval once, then each cycle reloads configuration, checks, saves, compacts and cleans
 * storage, expires device storages, ends idle SecurID sessions and restarts push if needed.
 * Between cycles it waits for the service's cycle length, which is read fresh each time, so a
 * reconfigured interval applies on the next wait. setStopped wakes any wait, so shutdown takes
 * effect without a full cycle delay.
 */
package net.rim.ippp.admin;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
* Executes a timer event every DbCycleTimer minutes
* 
*/
public class AdminTimerThread extends Thread {
    final public AdminService2 adminService;
    private long interval;
    private boolean stopped = false;

    public AdminTimerThread(AdminService2 adminService, long interval) {
        super();

        this.adminService = adminService;
        this.interval = interval;

        setName("AdminTimerTask");
    }

    synchronized
    public void setStopped(boolean arg) {
        stopped = arg;
        // Wakes run from either of its waits so the loop can see the stop flag.
        notifyAll();
    }

    synchronized
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                // Initial delay; stopping during it ends the wait, and the loop is then skipped.
                wait(interval);
            } catch (java.lang.Exception ex) {
            }
        }

        while (!isStopped()) {
            try {

                try {
                    // Failures are ignored so the remaining housekeeping steps still run this
                    // cycle.
                    adminService.isRunning3();
                } catch (java.lang.Exception e) {
                }

                //Only IPPP should do DB checks
                if (!System.getProperty("MDSType").equals("BBIM")) {
                    adminService.isAvailable();
                }
                adminService.purgeExpired();

                //Only IPPP should do compaction and cleanup
                if (!System.getProperty("MDSType").equals("BBIM")) {
                    adminService.compact();
                    adminService.runCleanupTask();
                }

                // Expire outdated device storages.
                DeviceStorage.expireDeviceStorages();

                // Check and see if any SecurID sessions have to be invalidated.
                if (RimPublicProperties.getInstance().getBooleanProperty("SecurID.AuthenticationSupport",
                    false)) {
                    ConcurrentHashMap securIDMap =
                        DeviceStorage.getDeviceStorageRecordsWithKey("SECURID_AUTHENTICATION_RECORD");
                    Calendar currentCal = Calendar.getInstance();
                    int timeout = RimPublicProperties.getInstance().getIntProperty("SecurID.InactivityTimeout", 60);
                    Enumeration enumeration = securIDMap.keys();

                    while (enumeration.hasMoreElements()) {
                        String device = (String) enumeration.nextElement();
                        DeviceStorageRecord deviceStorageRecord = (DeviceStorageRecord) securIDMap.get(device);

                        // The record data is cloned before adding the timeout so the stored
                        // Calendar is not altered. With a 60-minute timeout, a record stamped at
                        // minute 0 is kept at minute 30 but removed at minute 65.
                        Calendar deviceRecordCalendar = (Calendar) ((Calendar) deviceStorageRecord.getData()).clone();
                        deviceRecordCalendar.add(Calendar.MINUTE, timeout);

                        // Keep sessions that are still active and whose record has not expired.
                        if (deviceRecordCalendar.after(currentCal)
                            && deviceStorageRecord.getExpiryDate().after(currentCal.getTime())) {
                            continue;
                        }

                        // Remove the SECURID_AUTHENTICATION_RECORD
                        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(device);
                        if (deviceStorage != null) {
                            deviceStorage.remove("SECURID_AUTHENTICATION_RECORD");
                        }

                        // Expire the record for this device.
                        deviceStorageRecord.expire(device);
                    }
                }

                adminService.restartPushService();

                // The stop flag is rechecked so a stop that arrived during this cycle does not
                // start a new wait.
                if (!isStopped()) {
                    synchronized (this) {
                        try {
                            this.wait(AdminService2.intervalOf(adminService));
                        } catch (java.lang.InterruptedException ex) {
                        }
                    }
                }

            } catch (java.lang.Throwable th) {
                // Any failure is logged and the thread still waits a full cycle, so a step that
                // keeps failing does not spin.
                SharedLogger.log(1, "AdminServiceImpl.run(): " + th.toString());

                if (!isStopped()) {
                    synchronized (this) {
                        try {
                            this.wait(AdminService2.intervalOf(adminService));
                        } catch (java.lang.InterruptedException ex) {
                        }
                    }
                }
            }
        }

    }

}
