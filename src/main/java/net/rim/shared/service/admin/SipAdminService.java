/*
 * An admin service for SIP that stubs out the connection, command, PIN data, proxy mapping, ACL
 * and reset steps. It picks a backend path from bbsip.BMSMode, which defaults to 1. In BMS mode it
 * skips property updates and startup, and sends configuration and SAM data through
 * MdsSipConfigUpdater. Otherwise configuration goes through MdsConfigDatabase and forwarding is
 * refused.
 */
package net.rim.shared.service.admin;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.bbsip.config.SamXml;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.CommandData;

public class SipAdminService extends AdminService2 {
	private boolean bmsMode = false;


	SipAdminService() {
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public CommandData buildCommand(MDSConfiguration config) {
		return null;
	}

	@Override
	int refreshPinEmailData() {
		return 0;
	}

	@Override
	void refreshProxyMappings() {
		return;
	}

	@Override
	void refreshAcls() {
		return;
	}

	void onMdsReset() {
		return;
	}


	@Override
	protected void onConfigure() {
		super.onConfigure();
		try {
			RimPublicProperties config = RimPublicProperties.getInstance();
			// Read once at configure time for onPropertiesUpdated and doStart. removeConfig and
			// forwardMessage read it again, so later property changes affect only those two.
			this.bmsMode =
			 (config.getIntProperty("bbsip.BMSMode",
				1) == 1);
			if(bmsMode) {
				SharedLogger.log(LogService.LEVEL_DEBUG,
				 "AdminSIPServiceImpl::init - BMSMode is 1; Use RMI to access DB");
			}
			else {
				SharedLogger.log(LogService.LEVEL_DEBUG,
				 "AdminSIPServiceImpl::init() - BMSMode is zero;Use JDBC to access DB");
			}
		}
		catch(Throwable t) {
			// On failure the stack trace is printed and bmsMode keeps its earlier value, which
			// starts as false.
			t.printStackTrace();
		}
	}


	@Override
	protected void onPropertiesUpdated() {
		if(bmsMode) { // Do nothing if BMS is in use.
			return;
		}
		super.onPropertiesUpdated();
	}


	@Override
	protected void doStart() {
		if(bmsMode) { // Do nothing if BMS is in use.
			return;
		}
		super.doStart();
	}


	@Override
	public boolean removeConfig(MDSConfiguration config) {
		this.bmsMode =
		 (RimPublicProperties.getInstance()
			.getIntProperty("bbsip.BMSMode", 1) == 1);
		AdminBackend task = getAdminTask();
		if(task == null) {
			return false;
		}
		boolean revisionNumberUpdated = false;
		// The cast must match the backend's real type for the current mode. A mismatch throws
		// ClassCastException, which is caught below, and the method returns false.
		try {
			if(bmsMode) {
				((MdsSipConfigUpdater) task).updateSipUserConfig(config);
			}
			else {
				((MdsConfigDatabase) task).loadUserServerConfiguration(config);
			}
			SharedLogger.log(LogService.LEVEL_DEBUG, "updateSIPUserServerConfiguration");
			// Set only when the chosen update returns without an exception.
			revisionNumberUpdated = true;
		}
		catch(Exception e) {
			SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
		}
		return revisionNumberUpdated;
	}


	public boolean forwardMessage(SamXml samObject, String MDAAddr) {
		boolean messageforwarded = false;
		this.bmsMode =
		 (RimPublicProperties.getInstance()
			.getIntProperty("bbsip.BMSMode", 1) == 1);
		AdminBackend task = getAdminTask();
		// Forwarding happens only in BMS mode with a backend present, and otherwise returns false
		// without a call.
		if(task == null || !bmsMode) {
			return false;
		}
		else {
			messageforwarded = (((MdsSipConfigUpdater) task)).updateSipUserData(samObject, MDAAddr);
			return messageforwarded;
		}
	}


}
