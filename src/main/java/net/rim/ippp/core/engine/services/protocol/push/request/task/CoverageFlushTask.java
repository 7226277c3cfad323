package net.rim.ippp.core.engine.services.protocol.push.request.task;

import java.util.Iterator;
import java.util.List;

import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.PushException;
import net.rim.ippp.core.engine.common.task.PushHandler;
import net.rim.ippp.proxy.core.server.broker.mds.push.MessageRecord;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
 * Task to notify all items in the CoverageNotificationList. This is used for expedited push messages that have been
 * targetted to "unavailable" devices.
 */
public class CoverageFlushTask implements PushHandler
{
	private String storageName;

	public CoverageFlushTask(String storageName)
	{
		this.storageName = storageName;
	}

	public PushCancelResult execute() throws PushException
	{
		try
		{
			// PushNotifier.buildRequest adds to this list while holding a lock on its storage
			// object, so a flush on the same object cannot interleave with an add.
			DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(storageName);
			synchronized (storage) // lock across flush and handling of covered or uncovered notifications
			{ // prepare device notifications
				DeviceStorageRecord record = storage.get("CoverageNotificationList");
				if (record != null)
				{
					// The stored list is edited in place through its iterator.
					Iterator i = ((List) record.getData()).iterator();
					while (i.hasNext()) // send out device coverage notifications
					{
						MessageRecord r = (MessageRecord) i.next();
						// A record is removed only after its notifier returns. If one throws, it
						// and the later records stay queued for the next flush.
						new PushNotifier(r).execute();
						// remove the notified push request from the list
						i.remove();
					} // end-while
				}
			}
		}
		catch (PushException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new PushException(e);
		}

		return new PushCancelResult();
	} // end-execute
}
