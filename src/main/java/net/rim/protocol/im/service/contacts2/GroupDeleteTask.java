package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.contacts.ContactDeleteResult;
import net.rim.protocol.im.service.contacts.ContactIdSetter;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;

/**
 * Sends a MSP GroupDelete request that by default is also reported to the
 * {@link ServerListener}.
 */
public class GroupDeleteTask extends BaseContactTask implements
		TaskCallback
{
    private final String groupName;
    /**
     * When true, a failed prerequisite is passed to the base class as success, so the delete is
     * still sent.
     */
    private final boolean retainOnFailure;

    /**
     * Constructor.
     * 
     * @param groupName
     *            The name of the group to delete.
     * @param imSession
     *            The {@link ImSession} used to send and report the request to.
     */
    public GroupDeleteTask(String groupName, ImSession imSession)
	{
		// Standard request: a failed prerequisite is passed on unchanged.
		this(groupName, imSession, false);
	}

    /**
     * Constructor.
     * 
     * @param groupName
     *            The name of the group to delete.
     * @param imSession
     *            The {@link ImSession} used to send and report the request to.
     * @param retainOnFailure
     *            Specify <code>true</code> if this request should be executed
     *            even when its prerequisite failed. Specify
     *            <code>false</code> if this is a standard request.
     */
    public GroupDeleteTask(String groupName, ImSession imSession, boolean retainOnFailure)
	{
		super(imSession);
		this.groupName = groupName;
		this.retainOnFailure = retainOnFailure;
	}

    @Override
    public void run()
	{
		// The group name travels as the contact id of a ContactIdSetter. This task is the
		// callback, so the response comes back through onResult.
		ContactIdSetter request =
			getConnection().getSessionConfig().getConnectionConfig()
					.getRosterFactory();
		request.setContactId(groupName);
		getConnection().getMediaManager().sendTracked(request, this);
	}

	/**
	 * Report result back to the session listener.
	 * 
	 * @param result
	 *            An instance of the response received from the server.
	 */
	public void handleResponse(ContactDeleteResult result)
	{
		try
		{
			// Success is reported with code 0 and the session's current message token. The content
			// of the result is not read.
			getConnection().getServerListener().onGroupDelete(0,
					SessionConfig.defaultNullC,
					getConnection().getMessageToken(), this.groupName, null,
					null);
		}
		catch (CwaException x)
		{
			// A listener failure on the success path goes to handleFault. On the error path it
			// goes to reportError instead.
			onError(x);
		}
	}

    /**
     * Handle the specified error response by notifying the
     * <code>ServerListener</code>; a failure to do so is reported.
     * 
     * @param errcode
     *            The error code.
     * @param description
     *            The error description.
     */
	@Override
	public void onFailure(int errcode, String description)
	{
		try
		{
			// No message token is passed when reporting an error.
			getConnection().getServerListener().onGroupDelete(errcode,
					description, null, this.groupName, null, null);
		}
		catch (CwaException x)
		{
			reportError(x);
		}
	}

	@Override
	public void onPrerequisiteResult(boolean success)
	{
		// a failed prerequisite is ignored when retainOnFailure is set
		super.onPrerequisiteResult(success || retainOnFailure);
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
		// The cast assumes the request sent in run is answered with a ContactDeleteResult. Any other
		// type throws ClassCastException.
		handleResponse((ContactDeleteResult) result);
	}
}
