/*
 * Turns each incoming IM connector request into a call on the per-device session callback of the
 * IM service chosen by the request's service id. Each handler follows the same steps. It looks up
 * the service through IMServiceFactory and keeps it in the inherited imService field. It logs the
 * request under its numeric message code with the buffer length. It then fetches the session
 * callback keyed by the lower-layer id and the device identification string. A logged-in session
 * gets its last device access time stamped and the request forwarded, while a session that exists
 * but is not logged in is torn down. Login instead replaces any live session and answers the
 * device itself when no callback is available. getUserId parses an account record from a buffer to
 * pull out the sign-in name.
 */
package net.rim.device.apps.internal.qm.proxy;

import java.io.EOFException;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.service.IMServiceFactory;
import net.rim.protocol.im.service.IMSessionCallback;

/**
 * Implements the IM connector protocol message processing.  Forwards received requests to the 
 * session callback of the matching IM service 
 */
class IMProtocolImpl extends ServerProxyProtocol
{

	/**
	 * Login ends any logged-in session for this device, looks the callback up again and forwards
	 * the login to it. If no callback is available at either lookup, the device is answered
	 * directly through onLoginResponse with the service's login response code, or with
	 * STATUS_INTERNAL_SERVER_ERROR when that code is 0.
	 */
	@Override
	void onLoginRequest(int serviceID, String deviceIdString, String cookie, String preferredName,
		String serverHost, String proxyHost, int proxyPort, String reserved, String serverUniqueName)
	{
		try
		{
			// The service goes into the shared imService field and replaces whatever the previous
			// request stored there, so the field always reflects the latest request handled.
			imService = IMServiceFactory.getService(serviceID);

			// The first log argument is the protocol message code as text: 1 for login here, and
			// every handler passes its own code (3 logout, 4 keep-alive, 7 add group, and so on).
			log(String.valueOf(1), "onLoginRequest", dataBuffer.getLength(), "INCOMING");
			
			// Callbacks are looked up by lower-layer id and the deviceIdentificationString field,
			// not by the deviceIdString argument; a null result is handled as "no session".
			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);
			
			if (callback != null)
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				// A device that logs in again while its session is still logged in has that
				// session logged out first, with an empty cookie.
				if (callback.isLoggedIn())
				{
					callback.onLogout("");
					// An interrupt during the pause is swallowed and the login carries on.
					try
					{
						// Short pause after logging out the existing session
						Thread.sleep(100);
					}
					catch (InterruptedException interrupted)
					{
					}
				}
				
				// Need to recheck to ensure that callback was not destroyed due to logout
				callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

				// A callback that survives the logout, or one that was never logged in, receives
				// the login request.
				if (callback != null)
				{
					// Every argument except reserved is passed on, in the same order.
					callback.onLoginRequest(serviceID, deviceIdString, cookie, preferredName, serverHost, proxyHost, proxyPort, serverUniqueName);
				}
				else
				{
					// Example: if getLoginResponse returns 102 (STATUS_INVALID_CREDENTIALS), the
					// device receives 102; if it returns 0, the device receives 300 instead. A
					// success code is never sent without a callback.
					int response = imService.getLoginResponse();
					if (response != 0 && response != 0)
					{
						onLoginResponse(response, null, preferredName, null);
					}
					else
					{
						onLoginResponse(ProxyResponses.STATUS_INTERNAL_SERVER_ERROR, null, preferredName, null);
					}
				}
			}
			else
			{
				// Same code mapping as the branch above, except a non-zero code is reported with
				// an empty string rather than null as the second argument.
				int response = imService.getLoginResponse();
				if (response != 0 && response != 0)
				{
					onLoginResponse(response, "", preferredName, null);
				}
				else
				{
					onLoginResponse(ProxyResponses.STATUS_INTERNAL_SERVER_ERROR, null, preferredName, null);
				}
			}
		}
		catch (ServerException e)
		{
			// The exception is logged and not rethrown, so the request ends without any further
			// reply from this handler.
			logException(e, "onLoginRequest");
		}
	}

	/**
	 * Logout forwards the device's cookie to a logged-in session after stamping its access time.
	 */
	@Override
	void onLogout(int serviceID, String cookie)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			// An unknown service id is logged with its own message and the request is dropped
			// before any callback lookup.
			if (imService == null)
			{
				log(String.valueOf(3), "onLogout", dataBuffer.getLength(), "ServiceID not found: INCOMING");
				return;
			}

			log(String.valueOf(3), "onLogout", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);
			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onLogout(cookie);
			}
			else
			{
				// A session that exists but is not logged in is only removed; its logout is not
				// called and the device gets no server-logout notice.
				if (callback != null)
				{
					imService.removeSession(getDeviceIdentificationString());
				}
			}			
		}
		catch (ServerException e)
		{
			logException(e, "onLogout");
		}
	}

	/**
	 * Keep-alive passes straight to a logged-in session's onKeepAlive and, unlike the other
	 * request handlers, does not stamp the last device access time.
	 */
	@Override
	void onKeepAlive(int serviceID)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(4), "onKeepAlive", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);				
			if (callback != null && callback.isLoggedIn())
			{
				callback.onKeepAlive();
			}
			else
			{
				// A stale session is torn down in a fixed order: the callback's logout with an
				// empty cookie, then a server-logout notice to the device, then removal of the
				// device's session. Each non-login handler except logout repeats these three
				// steps.
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");
					imService.removeSession(getDeviceIdentificationString());						
				}
			}
		}
		catch (ServerException e)
		{
			// Failures are logged with an empty label, whereas the login, logout and message
			// handlers name themselves.
			logException(e, "");
		}

	}

	/**
	 * Add-group is logged as code 7 and forwards only the group name; the stale-session branch
	 * matches onKeepAlive.
	 */
	@Override
	void onAddGroupRequest(int serviceID, String groupName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(7), "onAddGroupRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);
			
			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onAddGroupRequest(groupName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");
					imService.removeSession(getDeviceIdentificationString());	
				}				
			}			
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	
	/**
	 * Remove-group is code 9 and passes the group name with the server unique name so the session
	 * can identify the group.
	 */
	@Override
	void onRemoveGroupRequest(int serviceID, String groupName, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(9), "onRemoveGroupRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);
			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onRemoveGroupRequest(groupName, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	/**
	 * Rename-group is code 11; the new name comes first and the old name second, in the same order
	 * the callback receives them.
	 */
	@Override
	void onRenameGroupRequest(int serviceID, String groupName, String oldGroupName, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(11), "onRenameGroupRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);
			
			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onRenameGroupRequest(groupName, oldGroupName, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");  
					imService.removeSession(getDeviceIdentificationString());
				}				
			}			
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	/**
	 * Add-contact is code 13 and passes the contact id, display name, target group and server
	 * unique name unchanged.
	 */
	@Override
	void onAddContactRequest(int serviceID, String contactID, String preferredName,
		String groupName, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(13), "onAddContactRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onAddContactRequest(contactID, preferredName, groupName,
					serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");  
					imService.removeSession(getDeviceIdentificationString());
				}				
			}			
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	/**
	 * Move-contact is logged as code 32 and hands both the source and destination group names to
	 * the session.
	 */
	@Override
	void onMoveContactRequest(int serviceID, String contactId, String preferredName,
		String fromGroupName, String toGroupName, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);
			log(String.valueOf(32), "onMoveContactRequest", dataBuffer.getLength(), "INCOMING");
			
			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onMoveContactRequest(contactId, preferredName, fromGroupName, toGroupName, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");  
					imService.removeSession(getDeviceIdentificationString());
				}				
			}			
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}
	
	/**
	 * Code 16 carries the device's answer to a contact request, with isAccepted passed through as
	 * given.
	 */
	@Override
	void onAcceptContactResponse(int serviceID, String contactID, boolean isAccepted,
		String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(16), "onAcceptContactResponse", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onAcceptContactResponse(contactID, isAccepted, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");  
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	/**
	 * Remove-contact is code 17 and names the group the contact is removed from.
	 */
	@Override
	void onRemoveContactRequest(int serviceID, String contactID, String groupName,
		String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(17), "onRemoveContactRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onRemoveContactRequest(contactID, groupName, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}				
			}			
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	/**
	 * Rename-contact is code 19 and carries only the contact id and its new display name.
	 */
	@Override
	void onRenameContactRequest(int serviceID, String contactID, String preferredName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(19), "onRenameContactRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onRenameContactRequest(contactID, preferredName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");  
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	/**
	 * Code 21 both blocks and unblocks, depending on isBlocked.
	 */
	@Override
	void onBlockContactRequest(int serviceID, String contactID, boolean isBlocked)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(21), "onBlockContactRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onBlockContactRequest(contactID, isBlocked);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "");
		}
	}

	/**
	 * Presence change is code 23; statusID and statusMessage go to the session together with the
	 * sendToAll flag.
	 */
	@Override
	void onSetPresence(int serviceID, boolean sendToAll, int statusID, String statusMessage)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(23), "onSetPresence", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onSetPresence(sendToAll, statusID, statusMessage);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "onSetPresence");
		}
	}

	/**
	 * Typing notices are code 25 and forward the on/off flag for one contact.
	 */
	@Override
	void onTyping(int serviceID, String contactID, boolean isTyping, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(25), "onTyping", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onTyping(contactID, isTyping, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "onTyping");
		}
	}

	/**
	 * A single-recipient message is code 26; the content type and recipient are forwarded with the
	 * text.
	 */
	@Override
	void onMessage(int serviceID, String smileID, String contentType, String to,
		String message, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(26), "onMessage", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onMessage(smileID, contentType, to, message, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "onMessage");
		}
	}
		
	/**
	 * Code 36 sends one message to every recipient in the to array through a single callback call.
	 */
	@Override
	void onMultiMessage(int serviceID, String smileID, String contentType, String[] to,
			String message, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(36), "onMultiMessage", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onMultiMessage(smileID, contentType, to, message, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "onMessage");
		}
	}

	/**
	 * Conversation invites are code 27 and pass the whole array of invitee ids at once.
	 */
	@Override
	void onInviteParticipantRequest(int serviceID, String[] smileIds, String contentType,
		String groupId, String message, String serverUniqueName)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(27), "onInviteParticipantRequest", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onInviteParticipantRequest(smileIds, contentType, groupId,
					message, serverUniqueName);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout(""); 
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "onInviteParticipantRequest");
		}
	}

	/**
	 * Code 30 answers an invitation; the accepted flag and optional message go to the session with
	 * the ids.
	 */
	@Override
	void onAcceptInvitationResponse(int serviceID, String[] ids, String serverUniqueName,
		boolean accepted, String message)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(30), "onAcceptInvitationResponse", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onAcceptInvitationResponse(ids, serverUniqueName, accepted, message);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "onAcceptInvitationResponse");
		}
	}

	/**
	 * Leaving a conversation is code 31 and forwards the ids with the group id.
	 */
	@Override
	void onLeaveConversation(int serviceID, String[] ids, String serverUniqueName, String groupId)
	{
		try
		{
			imService = IMServiceFactory.getService(serviceID);

			log(String.valueOf(31), "onLeaveConversation", dataBuffer.getLength(), "INCOMING");

			IMSessionCallback callback = imService.getSessionCallback(getLowerLayerId(), deviceIdentificationString, processor);

			if (callback != null && callback.isLoggedIn())
			{
				callback.setLastDeviceAccess(System.currentTimeMillis());
				callback.onLeaveConversation(ids, serverUniqueName, groupId);
			}
			else
			{
				if (callback != null)
				{
					callback.onLogout("");
					onServerLogout("");
					imService.removeSession(getDeviceIdentificationString());
				}
			}
		}
		catch (ServerException e)
		{
			logException(e, "onLeaveConversation");
		}
	}

	/**
	 * Retrieves the user sign-in name from the account object in the input parameter
	 * @param dataBuffer The Data Buffer storing the account information
	 * @return The signin name shown by the client, an empty string if the buffer holds no account
	 * @throws EOFException if a buffer error occurs
	 */
	@Override
	String getUserId(DataBuffer dataBuffer) throws EOFException
	{
		// Stays empty unless a record of type 1 is parsed.
		String userId = "";
		// A record starts with a one-byte type code, followed by a compressed int giving the
		// length of its body.
		byte code = dataBuffer.readByte();

		int dataLength = dataBuffer.readCompressedInt();
		// dataEnd is the absolute end of the record body; for example, a position of 10 after
		// reading the length and a length of 40 gives 50. Each field reader receives it as a
		// bound.
		int dataEnd = dataBuffer.getPosition() + dataLength;

		// Only type 1 is parsed; any other code returns "" and leaves the buffer just after the
		// length, with the body unread.
		switch (code)
		{
		case 1:
			// Every account field is read in order; only the user id is kept
			readint(dataBuffer, dataEnd, 0);
			readString(dataBuffer, dataEnd, 1);	
			readString(dataBuffer, dataEnd, 2);
			// The field at index 3 is the value the method returns.
			userId = readString(dataBuffer, dataEnd, 3);
			readString(dataBuffer, dataEnd, 4);
			readString(dataBuffer, dataEnd, 5);
			readint(dataBuffer, dataEnd, 6);
			readString(dataBuffer, dataEnd, 7);
			readString(dataBuffer, dataEnd, 8);
			break;			
		}

		return userId;
	}
}
