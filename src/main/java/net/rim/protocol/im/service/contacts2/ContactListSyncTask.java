package net.rim.protocol.im.service.contacts2;

import java.util.List;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.contacts.MessengerUserContactTarget;
import net.rim.protocol.im.service.contacts.RoleMapUpdate;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.AbstractServiceRequest;

/**
 * Sends a MSP contact list sync request that by default is also reported to the
 * {@link ServerListener}.
 */
public class ContactListSyncTask extends BaseContactTask
{
    private final String passportName;
    
    /**
     * Constructor.
     * 
     * @param passportName
     *            The passport name associated with this contact list.
     * @param imSession
     *            The {@link ImSession} used to send and report the request to.
     */
	public ContactListSyncTask(String passportName, ImSession imSession)
	{
		super(imSession);
		this.passportName = passportName;
	}

    /**
     * Upon execution this method constructs its own MSP request and sends it
     * externally.
     */
    @Override
    public void run()
	{
		// Dormant mode is entered before sending. The finally blocks of handleContactList and
		// onFailure leave it, so every reported response exits it.
		getConnection().enterDormantMode();
		MessengerUserContactTarget request =
			getConnection().getSessionConfig().getConnectionConfig()
					.getGroupFactory();
		request.setPassportName(this.passportName);
		getConnection().getMediaManager().sendAsync(request, this);
	}

    /**
     * Reports the received contact list to the <code>ServerListener</code>.
     * 
     * @param update
     *            The contact update containing the role map.
     */
	public void handleContactList(RoleMapUpdate update)
	{
		try
		{
			AbstractServiceRequest roleMap = update.getRoleMap();
			if (roleMap != null)
			{
				// The "Other Contacts" group, with id "0", is announced before the contact that is
				// placed into it.
				getConnection().getServerListener().onGroupAdded(0,
								SessionConfig.defaultNullC,
								getConnection().getMessageToken(),
								"Other Contacts", "0");
				getConnection()
						.getServerListener()
						.onContactAdded(
								0,
								SessionConfig.defaultNullC,
								getConnection().getMessageToken(),
								roleMap.getName(),
								roleMap.getGroup(),
								roleMap.getTitle() != null ? roleMap.getTitle() : passportName,
								"0", "Other Contacts", 0,
								roleMap.getValueIndex(), null);
				if (roleMap.isReady())
				{
					getConnection().getServerListener().onServiceUpdated(
							roleMap.getService());
				}
								
				if (roleMap.isHidden())
				{
					getConnection().getServerListener().onGroupHidden(0,
							SessionConfig.defaultNullC,
							getConnection().getMessageToken(),
							roleMap.getGroup(), true);
				}
				// The follow-up sync runs on this thread, while dormant mode is still active.
				new ContactsSyncTask(getConnection(), true).run();
			}
			else
			{
				// A missing role map is reported as error 100. onFailure exits dormant mode
				// itself, and the finally block below exits it again.
				onFailure(100, SessionConfig.defaultNullD);
			}

			// Role list items are reported whether or not a role map was present.
			List<AbstractServiceRequest> serviceList = update.getRoleListItems();
			for (AbstractServiceRequest item : serviceList)
			{
				getConnection().getServerListener().onServiceUpdated(
						item.getService());
			}
		}
		catch (CwaException x)
		{
			onError(x);
		}
		finally
		{
			getConnection().exitDormantMode();
		}
	}

    /**
     * Handle the specified error response by reporting it to the
     * <code>ServerListener</code> as a failed contact add.
     * 
     * @param errno
     *            The Error code.
     * @param errmsg
     *            The error message string.
     */
	@Override
	public void onFailure(int errno, String errmsg)
	{
		try
		{
			// The failure is reported as a failed contact add into "Other Contacts", using the
			// passport name as its name.
			getConnection().getServerListener()
					.onContactAdded(errno, errmsg, null, null, null, passportName, "0", "Other Contacts", 0, null, null);
		}
		catch (CwaException x)
		{
			reportError(x);
		}
		finally
		{
			getConnection().exitDormantMode();
		}
	}

    /**
     * Callback result method.
     * 
     * @param result
     *            The response from the original request.
     */
	@Override
	public void onResult(Object result)
	{
		handleContactList((RoleMapUpdate) result);
	}
}
