/*
 * Sends every coverage notification stored for one device and empties the stored list as it goes.
 * The device's storage object is used as the lock, so no other code synchronising on it can read
 * or change the list during dispatch. Each notification is sent through a
 * CoverageNotificationSender and then removed from the list. If a send throws, the rest of the
 * list, including the failing notification, stays for a later run. Any non-command exception is
 * wrapped in CommandException.
 */
package net.rim.web.server.service.push.command;

import java.util.Iterator;
import java.util.List;

import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.server.service.push.CoverageNotification;

/**
 * This class dispatches the coverage notifications stored for a device by invoking the CoverageNotificationSender. 
 */
public class CoverageNotificationDispatchCommand implements Command 
{
    /**
     * Identifies whose DeviceStorage holds the "CoverageNotificationList" record.
     */
    private String deviceIdentifier;
    
    /**
     * Constructor
     * 
     * @param deviceIdentifier the device identifier
     */
    public CoverageNotificationDispatchCommand(String deviceIdentifier)
    {
        this.deviceIdentifier = deviceIdentifier;
    }
    
    // see net.rim.shared.command.Command
    public CommandResult execute() throws CommandException 
    {
        try
        {
            // If no storage exists for the identifier, synchronizing on null throws
            // NullPointerException, which the catch below wraps in CommandException.
            DeviceStorageInterface ds = DeviceStorage.getDeviceStorageFor(deviceIdentifier);
            // Lock the device storage so the list of notifications is not accessed while it is being updated. 
            synchronized(ds)
            {
                // get the list of coverage notifications
                DeviceStorageRecord notificationList = ds.get("CoverageNotificationList");
                // send coverage notifications
                if(notificationList != null)
                {
                    CoverageNotification notification;
                    // The record's data must be a List of CoverageNotification, or the casts throw
                    // ClassCastException, which is also wrapped.
                    Iterator iterator = ((List)notificationList.getData()).iterator();
                    while(iterator.hasNext())
                    {
                        notification = (CoverageNotification)iterator.next();
                        CoverageNotificationSender notificationSender = new CoverageNotificationSender(notification);
                        notificationSender.execute();
                        // Removal happens only after execute returns normally. For example, with
                        // three notifications where the second throws, the first is removed and
                        // the second and third remain in the list.
                        iterator.remove();
                    }
                }
            }
        }
        catch(CommandException ce)
        {
            // CommandException is rethrown as-is so that it is not wrapped a second time by the
            // generic catch below.
            throw ce;
        }
        catch(Exception e)
        {
            throw new CommandException(e);
        }
        // An empty result is returned when the list is absent and when every notification was
        // sent.
        return new CommandResult();
    }
}
