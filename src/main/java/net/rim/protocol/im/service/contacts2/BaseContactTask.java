package net.rim.protocol.im.service.contacts2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.AbstractServiceRequest;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.service.session.ServiceHandle;
import net.rim.protocol.im.service.session.SyncServiceFault;
import net.rim.protocol.im.service.contacts.ContactError;
import net.rim.shared.service.log.LogService;

/**
 * Base for contact tasks. On certain sync faults it falls back to one full contacts sync.
 */
abstract class BaseContactTask extends AbstractTask implements Runnable, TaskCallback {

	static final Integer LIST_TYPE_TWO = Integer.valueOf(2);
	static final Integer LIST_TYPE_ONE = Integer.valueOf(1);
	/**
	 * Cleared after the first fallback. Each task instance performs at most one full sync, and
	 * later sync faults go to the superclass handler.
	 */
	private boolean fullSyncPending = true;

	BaseContactTask(ImSession session) {
		super(session);
	}

	@Override
	public boolean handleFault(ServiceFault fault) {
		// Check for synchronize fault.  Perform a single attempt at a 'full'
		// sync.  In that case, we invoke our failure callback and
		// perform a full sync.
		boolean handled = false;

		// Only these three faults trigger the fallback. The failure callback fires before the sync
		// starts, and the fault then counts as handled.
		if (fullSyncPending 
				&& (fault == SyncServiceFault.SYNCHRONIZE_FAULT || 
					fault == ContactError.CONTACT_DOES_NOT_EXIST || 
					fault == SyncServiceFault.NOT_SYNCHRONIZED)) {
			// If it's SynchronizeFault, ContactDoesNotExistsFault or NotSynchronizedHeaderFault do a full contacts
			// sync.
			onFailure(fault.getCode(), fault.getNamespace());

			if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
				MspLogger.log(LogService.LEVEL_DEBUG, "BaseContactTask", "Performing full sync in response to SynchronizeFault");
			}
			fullSyncPending = false;
			
			// run() is called directly, so the full sync starts on the current thread before
			// handleFault returns.
			new ContactsSyncTask(getConnection(), false).run();
			handled = true;
		}
		return handled || super.handleFault(fault);
	}

	@Override
	public void onPrerequisiteResult(boolean success) {
		// After the prerequisite succeeds, this task re-runs itself. On failure, it reports an
		// error without sending anything.
		if (success) {
			run();
		} else {
			reportError(new Exception("Pre-requisite task failed"));
		}
	}

	/*
	 * Filters the specified contact collection to create a sublist containing
	 * only the contacts whose list type is LIST_TYPE_ONE.
	 */
	protected List toContactList(List contacts) {
		return collectContacts(contacts, getConnection());
	}

	/*
	 * Filters the specified contact collection to create a sublist containing
	 * only the contacts whose list type is LIST_TYPE_ONE.
	 */
	static List collectContacts(List contacts, ImSession session) {

		List filterList = new ArrayList();
		for (Iterator iter = contacts.iterator(); iter.hasNext();) {
			ServiceHandle wrapper = (ServiceHandle) iter.next();
			for (Iterator i = wrapper.getItems().iterator(); i.hasNext();) {
				AbstractServiceRequest contact = (AbstractServiceRequest) i.next();

				Integer listType = contact.getMinimum();
				if (LIST_TYPE_ONE.equals(listType)) {
					filterList.add(contact.getService());
				}
			}
		}
		return filterList;
	}

	// convenience method
	static ContactUpdateBatch newContactSync(List contacts, ImSession session, boolean isForward) {
		return new ContactUpdateBatch(contacts, session, isForward);
	}
}
