package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.chatui.ChatUI;
import com.lotus.sametime.chatui.ChatUIComp;
import com.lotus.sametime.chatui.invitation.InvitationManager;

import net.rim.protocol.im.service.sametime.listeners.MeetingInvitationListener;
import net.rim.protocol.im.threads.PacketProcessorThread;

/**
 * Session based on ChatUIService API
 */
public class ChatUiSession extends SametimeImSession {
	/** The ChatUI service */
	protected ChatUI m_chatUI;

	/**
	 * Constructor
	 * 
	 * @param loginId
	 *            the login id
	 * @param password
	 *            the password
	 * @param thread
	 *            the packet processor thread
	 */
	public ChatUiSession(String loginId, String password, PacketProcessorThread thread) {
		super(loginId, password, thread);
	}

	/**
	 * @return the m_chatUI
	 */
	public ChatUI getChatUi() {
		return m_chatUI;
	}

	@Override
	protected void initServices()
	{
		super.initServices();

		// Constructing the component is done only for its effect on session; the instance is
		// dropped. If it throws, the lookup below still runs, and a null result skips all ChatUI
		// setup.
		try {
			@SuppressWarnings("unused")
            ChatUIComp impl = new ChatUIComp(session);
		}
		catch (Exception ex) {
			// ignore failure
		}
		MeetingInvitationListener invitationListener = new MeetingInvitationListener(this);
		// Null here leaves m_chatUI null, so getChatUi returns null and no chat factory or
		// invitation listener is installed.
		m_chatUI = (ChatUI)session.getCompApi("com.lotus.sametime.chatui.ChatUIComp");
		if (m_chatUI != null)
		{
			// The casts to ChatUIComp below assume the looked-up component is that class.
			m_chatUI.setChatFactory(new MultiChatFactory(this, session));
			m_chatUI.setBeepOnMessage(false);
			m_chatUI.setBlinkOnMessage(false);
			m_chatUI.setCascadingDirection(0);
			m_chatUI.setToFrontOnMessage(false);
			((ChatUIComp)m_chatUI).setSaveTranscriptMode(false);
			InvitationManager im = ((ChatUIComp)m_chatUI).getInvitationManager();
			if (im != null)
			{
				im.setListener(invitationListener);
			}
		}
	}

	@Override
	protected void cleanup()
	{
		// Cleared before super.cleanup so getChatUi returns null from teardown onward.
		m_chatUI = null;

		super.cleanup();
	}

	@Override
	protected MultiChat createChat(String conversationId)
	{
		// The same string is passed as both constructor arguments.
		return new MultiChatSession(conversationId, conversationId);
	}

	@Override
	protected void initFileTransferSupport()
	{
		// No file transfer support for this session type
	}
}
