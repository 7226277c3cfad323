/*
 * Sends the notifications queued for one device, looked up by its PIN in device storage. While
 * holding a lock on that storage, it passes each stored entry to its own notify command and then
 * removes it from the list. Any failure is wrapped in a CommandException.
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
import net.rim.web.server.service.push.PushMessage2;
import net.rim.web.server.service.push2.PushNotifyCommand;

public class PushStateNotificationCommand implements Command {

    /** The device PIN. **/
    private String pin;

    /** Constructor **/
    public PushStateNotificationCommand(final String pin) {
    	this.pin = pin;
    }

    /**
     * Sends the notifications queued for the device to the ASS.
     * @see net.rim.shared.command.Command#execute()
     * @exception CommandException Sending the message failed in some way.
     * @return a command result
     */
    public CommandResult execute()
    throws CommandException {
        try {
            DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(pin);
            // Entries are appended to this list under a lock on the same storage object, so
            // holding the lock here keeps the list steady while it is iterated.
            synchronized (storage) {
                DeviceStorageRecord record = storage.get("CoverageNotificationList");
                if (record != null) {
                    for (Iterator it = ((List)record.getData()).iterator(); it.hasNext();) {
                        PushMessage2 mi = (PushMessage2)it.next();
                        new PushNotifyCommand(mi).execute();
                        // An entry is removed only after its send returns, so if one send throws,
                        // it and the entries after it stay queued.
                        it.remove();
                    }
                }
            }
        } catch (Exception exception) {
            throw new CommandException(exception);
        }

        return new CommandResult();
    }
}
