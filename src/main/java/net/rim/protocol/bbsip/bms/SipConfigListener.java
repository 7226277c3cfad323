/*
 * Looks up a SIP configuration service over RMI, registers itself there as a remote callback, and
 * acts on the user-update notification it receives. The String constructor does the lookup and
 * registration, and the int overloads only turn the port into text and delegate to it.
 * sipUserUpdated builds a provisioning packet and puts it on the queue held by
 * BBSIPLayerSharedData. clean, which finalize also runs, unregisters from the service whenever a
 * lookup result is held.
 */
package net.rim.protocol.bbsip.bms;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.rim.protocol.bbsip.BBSIPLayerSharedData;
import net.rim.protocol.bbsip.packet.BBSIP2ProvPacket;
import net.rim.protocol.bbsip.parsing.BBSIPMessageParser;
import net.rim.shared.SharedLogger;
import net.rim.sipbms.data.SipConnData;
import net.rim.sipbms.data.SipServerData;
import net.rim.sipbms.rmi.ISipConfigData;
import net.rim.sipbms.rmi.ISipConfigListener;
import net.rim.shared.service.log.LogService;

public class SipConfigListener extends UnicastRemoteObject implements
		ISipConfigListener {

	/**
	 * Stays null when the lookup fails; clean checks for this before unregistering.
	 */
	private ISipConfigData sipConfigData = null;

	public SipConfigListener(String bmsHost, int bmsPort) throws RemoteException {
		this(bmsHost, Integer.toString(bmsPort));

	}

	public SipConfigListener(String bmsHost, int bmsPort, boolean isRMIsecured) throws RemoteException {
		this(bmsHost, Integer.toString(bmsPort));
	}

	public SipConfigListener(String bmsHost, String bmsPort)
			throws RemoteException {
		// The UnicastRemoteObject constructor exports this object, so the reference passed to
		// registerListener below is already a live remote object.
		super();
		try {
			sipConfigData = (ISipConfigData) Naming.lookup(
					"rmi://" + bmsHost + ":" + bmsPort + "/"
							+ "SipBMSCallbackService");
			sipConfigData.registerListener(this, false);
			myLog(LogService.LEVEL_DEBUG,
					"SipConfigListener is created for SIP Connector");
		} catch (MalformedURLException murle) {
			murle.printStackTrace();
			myLog(LogService.LEVEL_DEBUG,
					"SipConfigListener-MalformedURLException: "
							+ murle.getMessage());
		} catch (RemoteException re) {
			re.printStackTrace();
			myLog(LogService.LEVEL_DEBUG,
					"SipConfigListener-RemoteException: " + re.getMessage());

		} catch (NotBoundException nbe) {
			nbe.printStackTrace();
			myLog(LogService.LEVEL_DEBUG,
					"SipConfigListener-NotBoundException: " + nbe.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
			myLog(LogService.LEVEL_DEBUG,
					"SipConfigListener-Exception: " + e.getMessage());

		}
	}

	protected void myLog(int level, String text) {
		SharedLogger.log(level, text);

	}

	public void sipConnectorUpdated(SipConnData sipConn) {
	
		return;
	}

	public void sipConnectorAdded(SipConnData c) {
	
		return;
	}

	public void sipServerUpdated(SipServerData sipServer) {
	
		return;
	}

	public void sipServerDeleted(String sipServerName) {
	
		return;
	}

	public void sipServerAdded(SipServerData sipServer) {
	
		return;
	}

	public void sipConnectorDeleted(String sipConnectorName) {
	
		return;
	}

	/**
	 * Queues a provisioning packet for the updated SIP user.
	 * 
	 * @param userId
	 */
	public void sipUserUpdated(int userId) {
		BBSIPMessageParser  provqueue = BBSIPLayerSharedData.getProvqueue();
		// When there is no shared queue, the update is logged and dropped, and nothing retries it.
		if (provqueue == null)
		{
			myLog(LogService.LEVEL_DEBUG, "Callback-sipUserUpdated- No privisioning queue - User ID:" + userId);
			return;
		}
		// For example, userId 42 gives the pin "U42", which is passed to the constructor and set
		// again below.
		String PIN =  "U" + String.valueOf(userId);
		
		// The data is null, so the packet carries no body, only its pin and type 3.
		BBSIP2ProvPacket Prov_packet = new BBSIP2ProvPacket(PIN,null,3);  //set to provision packet type
		if ( Prov_packet == null)
		{
			myLog(LogService.LEVEL_DEBUG, "sipUserUpdated- Allocated BBSIP2ProvPacket failed - User ID:" + userId);
			return;
		}
		Prov_packet.setHexPin(Prov_packet.convertPINinHex());

		Prov_packet.setPIN(PIN);
		provqueue.enqueuePacket(Prov_packet);
		
		myLog(LogService.LEVEL_DEBUG, "Callback-sipUserUpdated- User ID:" + userId);
	
		return;
	}

	public void sipUserDeleted(int sipUserId) {
	
		return;
	}

	public void sipUserAdded(int user) {

		return;
	}

	public void clean() {
		try {
			if (sipConfigData != null)
				sipConfigData.unRegisterListener(this, true);
		} catch (RemoteException e) {
			myLog(LogService.LEVEL_DEBUG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * Runs clean before the superclass finalizer, so a collected listener tries to unregister.
	 */
	@Override
	protected void finalize() throws Throwable {

		clean();
		super.finalize();
	}

}
