package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.PlacesServiceEvent;
import com.lotus.sametime.places.PlacesServiceListener;
import com.lotus.sametime.post.PostService;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.listeners.InvitationPostListener;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.service.log.LogService;

/**
 * Session based on LoginService and PlacesService APIs
 *
 */
public class SessionLoginPlace extends SametimeImSession implements PlacesServiceListener {
	/** The Places service */
	protected PlacesService m_placesService;

	protected PostService m_postService;

	/** The listener for posts */
	protected InvitationPostListener m_postListener;

	/** My STUser */
	protected STUser m_user;

	/**
	 * The client application identifier.
	 */
	protected String m_appId;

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
	public SessionLoginPlace(String loginId, String password,
			PacketProcessorThread thread) {
		super(loginId, password, thread);
	}

	@Override
	protected void initServices() {
		super.initServices();
		// Neither lookup is null-checked; both components must be available on session before
		// this runs.
		m_placesService = (PlacesService) session
				.getCompApi("com.lotus.sametime.places.PlacesComp");
		m_placesService.addPlacesServiceListener(this);
		m_postService = (PostService) session
				.getCompApi("com.lotus.sametime.post.PostComp");
		// The same post type is unregistered in cleanup; keep the two values equal.
		m_postService.registerPostType(25);
		m_postListener = new InvitationPostListener(this);
		m_postService.addPostServiceListener(m_postListener);

		// Save client application name
		m_appId = "APP_ID_PLACEHOLDER";
	}

	@Override
	protected void cleanup() {
		// Unlike ChatUiSession, the superclass cleanup runs first, then the places and post
		// listeners are detached and cleared.
		super.cleanup();
		
		if (m_placesService != null) {
			m_placesService.removePlacesServiceListener(this);
			m_placesService = null;
		}

		if (m_postService != null) {
			m_postService.unregisterPostType(25);
			m_postService.removePostServiceListener(m_postListener);
			m_postService = null;
			m_postListener = null;
		}
	}
	
	@Override
	protected MultiChat createChat(String conversationId) {
		return new NWayChat(conversationId, conversationId);
	}

	/**
	 * The sleep happens while holding this session's lock, so other code synchronized on the
	 * session waits for the whole delay.
	 */
	@Override
	protected void initFileTransferSupport() {
		// Load the file transfer component and give it time to start
		synchronized (this) {

			try {
				session.loadComponents(new String[] {
					"com.lotus.sametime.filetransfer.FileTransferComp"
				});
				// The delay, taken from SametimeService, gives the loaded component time to start
				// before file transfers use it.
				Thread.sleep(SametimeService.fileTransferLoadDelay);
			} catch (Exception e) {
				Logger2.log(LogService.LEVEL_INFO, "Exception at SessionLoginPlace.loadFTComponent ");
				Logger2.logStackTraceOfThrowable(LogService.LEVEL_INFO, e);
			} 
		}
	}

	/**
	 * @return the m_postService
	 */
	public PostService getPostService() {
		return m_postService;
	}

	/**
	 * @return the m_placesService
	 */
	public PlacesService getPlacesService() {
		return m_placesService;
	}

	/**
	 * @see com.lotus.sametime.places.PlacesServiceListener#serviceAvailable(com.lotus.sametime.places.PlacesServiceEvent)
	 */
	public void serviceAvailable(PlacesServiceEvent evt) {
		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
		{
			Logger2.log(LogService.LEVEL_ALL, "SessionLoginPlace.serviceAvailable");
		}
	}

	public void serviceUnavailable(PlacesServiceEvent evt) {
		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
		{
			Logger2.log(LogService.LEVEL_ALL, "SessionLoginPlace.serviceUnavailable");
		}
	}

	/**
	 * @return the Application Id that identifies this code to the server.
	 */
	public String getAppId() {
		return m_appId;
	}
}
