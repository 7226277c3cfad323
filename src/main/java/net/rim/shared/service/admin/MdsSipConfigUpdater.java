/*
 * Copies this server's SIP connector record and a selected SIP user record from a BMS into
 * MDSConfiguration properties, and writes the local host name, build version and SAM-supplied user
 * settings back to the BMS. Every BMS call goes through sipConfigClient, which ensureSipClient
 * creates lazily along with a BMS callback listener. Any remote or other failure sets the client
 * to null so the next call rebuilds it. The static firstRun flag lets the first complete
 * fillMdsConfiguration pass publish the MDS name and pin the SRP address. Most AdminBackend
 * methods are empty or return null.
 */
package net.rim.shared.service.admin;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.bbsip.BBSIPLayerSharedData;
import net.rim.protocol.bbsip.bms.SipConfigListener;
import net.rim.protocol.bbsip.config.AppConfig;
import net.rim.protocol.bbsip.config.Application2;
import net.rim.protocol.bbsip.config.SamXml;
import net.rim.protocol.bbsip.config.UcpConfig;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException2;
import net.rim.sipbms.data.SipConnData;
import net.rim.sipbms.data.SipUserData;
import net.rim.sipbms.rmi.SipConfigDataClient;
import net.rim.shared.service.log.LogService;

public class MdsSipConfigUpdater implements AdminBackend {
	/**
	 * Created by ensureSipClient and set to null after any failed BMS call, so the next operation
	 * reconnects and registers a new listener.
	 */
	protected SipConfigDataClient sipConfigClient = null;
	/**
	 * Set to true by fillMdsConfiguration when the BMS record has no machine name. loadProperties
	 * acts only when it is true, and nothing in this class sets it back to false.
	 */
	private boolean usingLocalHostName = false;
	/**
	 * Holds at most one listener per instance, because registerBmsListener cleans and drops the
	 * old one before it creates another.
	 */
	protected SipConfigListener bmsListener = null;
	/**
	 * Static, so all instances share it, and each constructor call resets it to true so the
	 * first-run steps in fillMdsConfiguration run again.
	 */
	private static boolean firstRun = true;

	MdsSipConfigUpdater() {
		firstRun = true;
		sipConfigClient = null;
		bmsListener = null;
	}

	/**
	 * Returns 0 at once when a client already exists, without reading properties or registering
	 * again. Otherwise it builds a client and returns registerBmsListener's code, discarding the
	 * new client when that code is nonzero. Every caller treats any nonzero result as "BMS
	 * unavailable".
	 */
	private int ensureSipClient() {
		int result = 0;
		if (sipConfigClient == null) {
			RimPublicProperties props = RimPublicProperties.getInstance();
			String bmsIpAddr = props
					.getProperty("bbsip.BMSMachineName");
			int bmsPort = props.getIntProperty(
					"bbsip.BMSPort", 1099);
			// The host comes from bbsip.BMSMachineName and the port from bbsip.BMSPort, with 1099
			// as the default.
			sipConfigClient = new SipConfigDataClient(bmsIpAddr, bmsPort);
			if (sipConfigClient == null) {
				myLog(LogService.LEVEL_DEBUG,
						"acquireSipObjClient failed to instantiate a SipObjectsClient with host:"
								+ bmsIpAddr + " and Port:" + bmsPort);
				result = 9;
			}
			// In modes other than 1, registration returns 0 without creating a listener, so the
			// client is kept.
			result = registerBmsListener();
			if (result != 0) {
				sipConfigClient = null;
			}
		}
		return result;
	}

	/**
	 * Returns 0 when BMSMode is not 1 (no listener is made) or when the RMI listener is created.
	 * Returns 6 when creating the listener throws.
	 */
	protected int registerBmsListener() {
		int result = 0;
		RimPublicProperties props = RimPublicProperties.getInstance();
		int bmsMode = props.getIntProperty(
				"bbsip.BMSMode", 1);
		String bmsHost = props
				.getProperty("bbsip.BMSMachineName");
		// Read as a string here because SipConfigListener takes the port as text; the default
		// matches the int default used in ensureSipClient.
		String bmsPort = props
				.getProperty("bbsip.BMSPort", "1099");
		// The old listener is cleaned even when the mode check below then returns, so switching
		// away from mode 1 leaves bmsListener null.
		if (bmsListener != null) {
			bmsListener.clean();
			bmsListener = null;
		}
		if (bmsMode != 1) {
			myLog(LogService.LEVEL_DEBUG,
					"regCallBackFromBMS-BMSMode is not 1, use JDBC to access DB");
			return result;
		}

		myLog(LogService.LEVEL_DEBUG,
				"regCallBackFromBMS-BMSMode is 1, use RMI to access DB");
		// This installs a process-wide RMI security manager before the listener is built, and it
		// replaces the current manager on every mode-1 registration.
		System.setSecurityManager(new RMISecurityManager());
		try {
			bmsListener = new SipConfigListener(bmsHost, bmsPort);
			myLog(LogService.LEVEL_DEBUG, "Created BMSlistener to BMS Host:"
					+ bmsHost + " BMS Port:" + bmsPort);
		} catch (RemoteException re1) {
			myLog(LogService.LEVEL_DEBUG,
					"Created BMSlistener failed BMS Host:" + bmsHost
							+ " BMS Port:" + bmsPort);
			re1.printStackTrace();
			myLog(LogService.LEVEL_DEBUG, "regCallBackFromBMS-RemoteException:"
					+ re1.getMessage());
			bmsListener = null;
			result = 6;
		} catch (Exception e) {
			myLog(LogService.LEVEL_DEBUG, "regCallBackFromBMS-Exception:"
					+ e.getMessage());
			bmsListener = null;
			result = 6;
		}
		// Reached after both success and failure in mode 1. The mode-other-than-1 path returns
		// before this line and never calls setBMSnotify.
		BBSIPLayerSharedData.setBMSnotify();
		return result;
	}

	/**
	 * All logging in this class passes through here to SharedLogger at the given level.
	 */
	protected void myLog(int level, String s) {
		SharedLogger.log(level, s);
	}

	/**
	 * This backend reports no configured servers.
	 */
	@Override
	public String[] getConfiguredServers(Properties properties) {
		return null;
	}

	/**
	 * Returns false only when fillMdsConfiguration throws ServiceException2. A missing client or
	 * connector is handled inside it by writing DBConnectionStatus "0", so those cases still
	 * return true.
	 */
	@Override
	public synchronized boolean checkConfiguration(
			MDSConfiguration mdsconfiguration) {
		try {
			fillMdsConfiguration(mdsconfiguration);
			return true;
		} catch (ServiceException2 serviceexception) {
			return false;
		}
	}

	@Override
	public synchronized String describeConfiguration(
			MDSConfiguration mdsconfiguration) {
		return null;
	}

	/**
	 * A failed write is logged and swallowed, so one rejected key does not stop the keys after it.
	 */
	private void setConfigValue(MDSConfiguration mdsconfig, String tag,
			String value, boolean updatecache) {
		try {
			mdsconfig.setPropertyValue(tag, value, updatecache);
		} catch (MDSConfigurationException e) {
			myLog(LogService.LEVEL_DEBUG, "set " + tag + " failed. " + e.getMessage());

		}
	}

	/**
	 * Writes null for the tag, with the same log-and-continue handling as setConfigValue.
	 */
	private void clearConfigValue(MDSConfiguration mdsconfig, String tag,
			boolean updatecache) {
		try {
			mdsconfig.setPropertyValue(tag, null, updatecache);
		} catch (MDSConfigurationException e) {
			myLog(LogService.LEVEL_DEBUG, "Nuke " + tag + " to null failed. "
					+ e.getMessage());

		}
	}

	/**
	 * Reads MDSName from the configuration and returns the first BMS connector whose server name
	 * matches it. The comparison uses String.matches, so MDSName acts as a regular expression over
	 * the whole name: for example, "MDS1" matches "MDS1" but not "MDS10". Returns null when there
	 * is no name, no list, no match or any exception.
	 */
	private SipConnData findSipConnector(MDSConfiguration mdsconfig) {
		SipConnData sipConnData = null;
		String mdsName = null;
		try {
			ConfigItem item = mdsconfig
					.getMDSProperty("MDSName");
			mdsName = item.getValue();
			if (mdsName == null) {
				myLog(LogService.LEVEL_DEBUG,
						"getASipConnBySeverName-Server name is null");
				return null;
			}
			// The caller must have run ensureSipClient first, because this dereferences
			// sipConfigClient directly.
			Vector v = sipConfigClient.getSipConnectorsList();
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					SipConnData data = (SipConnData) v.elementAt(i);
					if (data != null) {
						String severName = data.getServerName();
						if (severName != null && severName.matches(mdsName)) {
							sipConnData = data;
							return sipConnData;
						}
					} else {
						myLog(LogService.LEVEL_DEBUG,
								"getASipConnBySeverName- element at:" + i
										+ " is null");
					}
				}
			} else {
				myLog(LogService.LEVEL_DEBUG,
						"getASipConnBySeverName-getSipConnectorsList returns null");
			}
		} catch (RemoteException re1) {
			myLog(LogService.LEVEL_DEBUG,
					"getASipConnBySeverName-RMI Connection is disconnected:"
							+ re1.getMessage());
			// Dropping the client makes the next ensureSipClient reconnect; the method then falls
			// through and returns null.
			sipConfigClient = null;
		} catch (Exception e) {
			myLog(LogService.LEVEL_DEBUG,
					"getASipConnBySeverName-RMI Connection is down:"
							+ e.getMessage());
			sipConfigClient = null;
		}
		return sipConnData;
	}

	/**
	 * Order matters: get a client, find this server's connector, mark DBConnectionStatus "1", then
	 * copy each field. Numeric fields are written only when they are above 0, and strings only
	 * when they are non-null, so missing BMS values leave the existing configuration entries as
	 * they are.
	 */
	private void fillMdsConfiguration(MDSConfiguration mdsconfiguration)
			throws ServiceException2 {
		String currentHost = null;
		String mdsName = null;
		if (ensureSipClient() != 0) {
			myLog(LogService.LEVEL_DEBUG,
					"updateMDSConfiguration-acquireSipObjClient() failed, returned");
			// Status "0" records that the BMS could not be reached. The method returns normally,
			// so the caller still sees success.
			setConfigValue(mdsconfiguration,
					"bbsip.DBConnectionStatus", "0",
					true);
			return;
		}
		SipConnData connData = findSipConnector(mdsconfiguration);
		if (connData == null) {
			myLog(LogService.LEVEL_DEBUG,
					"updateMDSConfiguration- getSipConnectorByServerName() failed");
			setConfigValue(mdsconfiguration,
					"bbsip.DBConnectionStatus", "0",
					true);
			return;
		}
		setConfigValue(mdsconfiguration,
				"bbsip.DBConnectionStatus", "1", true);
		// Per-SRP keys have the form "MSRP.<SRP uid>.<name>"; for example, uid "S1" gives
		// "MSRP.S1.BESName".
		if (connData.getBESServerName() != null) {
			setConfigValue(
					mdsconfiguration,
					"MSRP." + connData.getSRPuId() + "."
							+ "BESName", connData.getBESServerName(),
					true);
		}
		if (connData.getSRPAuthentication() != null) {
			// substring(4) strips the "SRP." prefix: "SRP.AuthenticationString" becomes
			// "AuthenticationString", which gives the key "MSRP.<uid>.AuthenticationString". The
			// same is done for Port and InetAddress below.
			String tag = "SRP.AuthenticationString"
					.substring(4);
			setConfigValue(mdsconfiguration,
					"MSRP." + connData.getSRPuId() + "." + tag,
					connData.getSRPAuthentication(), true);
		}
		if (connData.getSRPPort() > 0) {
			String tag = "SRP.Port".substring(4);
			setConfigValue(mdsconfiguration,
					"MSRP." + connData.getSRPuId() + "." + tag, String
							.valueOf(connData.getSRPPort()), true);
		}
		if (connData.getSRPInetAddress() != null) {
			String tag = "SRP.InetAddress".substring(4);
			setConfigValue(mdsconfiguration,
					"MSRP." + connData.getSRPuId() + "." + tag, connData
							.getSRPInetAddress(), true);
		}
		// The plain SRP.UID key records which SRP uid the per-SRP keys above were written under.
		if (connData.getSRPuId() != null) {
			String activeSRPuId = connData.getSRPuId();
			setConfigValue(mdsconfiguration, "SRP.UID",
					activeSRPuId, true);
		}
		if (connData.getBESId() > 0) {
			setConfigValue(mdsconfiguration, "MSRP." + connData.getSRPuId()
					+ "." + "BesID", String.valueOf(connData.getBESId()), true);
		}
		if (connData.getSipConnId() > 0) {
			setConfigValue(mdsconfiguration,
					"bbsip.Id", String.valueOf(connData
							.getSipConnId()), true);
		}
		if (connData.getVersion() != null) {
			setConfigValue(mdsconfiguration,
					"bbsip.Version", connData
							.getVersion(), true);
		}

		if (connData.getSipConnDisplayName() != null) {
			setConfigValue(mdsconfiguration,
					"bbsip.DisplayName", connData
							.getSipConnDisplayName(), true);
		}
		// An empty machine name is treated like null. In that case the local host name goes into
		// CurrentHostName instead of bbsip.MachineName, and usingLocalHostName makes
		// loadProperties later push the local names to the BMS.
		if ((currentHost = connData.getMachineName()) != null
				&& currentHost.length() > 0) {
			setConfigValue(mdsconfiguration,
					"bbsip.MachineName", connData
							.getMachineName(), true);
		} else {
			usingLocalHostName = true;
			try {
				currentHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException uhe1) {
				myLog(LogService.LEVEL_DEBUG,
						"updateMDSConfiguration-InetAddress.getLocalHost().getHostName() "
								+ uhe1.getMessage());
				// When the lookup fails, CurrentHostName keeps its previous value.
				currentHost = null;
			}
			if (currentHost != null) {
				setConfigValue(mdsconfiguration,
						"CurrentHostName", currentHost,
						true);
			}
		}
		if (connData.getSipConnectorHostname() != null) {
			setConfigValue(mdsconfiguration,
					"bbsip.HostName", connData
							.getSipConnectorHostname(), true);
		}
		if (connData.getPingTimeout() > 0) {
			setConfigValue(mdsconfiguration,
					"bbsip.pingtimeout", String
							.valueOf(connData.getPingTimeout()), true);
		}
		if (connData.getPingInterval() > 0) {
			setConfigValue(mdsconfiguration,
					"bbsip.pinginterval", String
							.valueOf(connData.getPingInterval()), true);
		}
		if (connData.getListenPort() > 0) {
			setConfigValue(mdsconfiguration,
					"bbsip.listenport", String
							.valueOf(connData.getListenPort()), true);
		}
		if (connData.getBuffSize() > 0) {
			setConfigValue(mdsconfiguration,
					"bbsip.datagrambuffersize", String
							.valueOf(connData.getBuffSize()), true);
		}
		if (connData.getPrimSipServerHostname() != null) {
			setConfigValue(mdsconfiguration,
					"bbsip.primsipservername", connData
							.getPrimSipServerHostname(), true);
		}
		if (connData.getPrimSipServerPort() > 0) {
			setConfigValue(mdsconfiguration,
					"bbsip.primsipserverport", String
							.valueOf(connData.getPrimSipServerPort()), true);
		}
		if (connData.getPrimSipServerTransport() != null) {
			setConfigValue(mdsconfiguration,
					"bbsip.primsipservertranspot",
					connData.getPrimSipServerTransport(), true);
		}
		// mdsName stays null when the record has no server name, and a null is what the first-run
		// block then publishes.
		if (connData.getServerName() != null) {
			mdsName = connData.getServerName();
			setConfigValue(mdsconfiguration,
					"MDSName", connData.getServerName(),
					true);
		}
		// Runs only on a pass that reaches this point, because the early returns above leave
		// firstRun true. Unless the RemoteSRP system property is set or MDS runs in relay mode,
		// this overwrites SRP.InetAddress with the loopback address.
		if (firstRun) {
			AdminService2.mdsName = mdsName;
			if (System.getProperty("RemoteSRP") == null && !MDSMode.isRELAY()) {
				setConfigValue(mdsconfiguration,
						"SRP.InetAddress", "127.0.0.1",
						true);

			}
		}
		// Set only after a complete pass, so passes that failed on the client or connector do not
		// use up the first-run handling.
		firstRun = false;
	}

	/**
	 * Nulls every bbsip.vSipUSerServer key that updateSipUserConfig can write. It also nulls the
	 * UserConfigId key that selects the user, so that key must be set again before the next user
	 * lookup.
	 */
	protected void clearSipUserConfig(MDSConfiguration mdsconfiguration) {
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.UserConfigId",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.Id", true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.SIPUserGroupId",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.Extension",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.Password",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.SIPAuthenticationUserID",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.DisplayName",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.PSTN", true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.SIPServerType",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.EmergencyNumber",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.LocalRTPMediaPort",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.LocalSIPSignallyPort",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.VoiceMailAddress",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.VoiceMailUserID",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.VoiceMailPassword",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.VoIPAllowed", true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.EntApprovedVoIPenabledESSID",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.UserApprovedVoIPEnabledESSID",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.PrimarySIPServerHostName",
				true);
		clearConfigValue(mdsconfiguration,
				"bbsip.vSipUSerServer.PrimarySIPServerIPAddress",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.PrimarySIPServerPort",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.PrimarySIPServerTransport",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.PrimarySIPRegistrationTimeout",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.PrimarySIPRealm",
				true);
		clearConfigValue(
				mdsconfiguration,
				"bbsip.vSipUSerServer.PrimarySIPDomainName",
				true);
	}

	/**
	 * Looks up the user named by bbsip.vSipUSerServer.UserConfigId in the BMS and copies its
	 * fields into the configuration. User id, group id and the local ports are written only when
	 * above 0. Server type, the VoIP flags, primary port and registration timeout are written when
	 * 0 or more, so a server type of 0 is stored as "0" while a user id of 0 is skipped.
	 */
	public void updateSipUserConfig(MDSConfiguration mdsconfiguration) {
		String sipUserID = null;
		ConfigItem item = mdsconfiguration
				.getMDSProperty("bbsip.vSipUSerServer.UserConfigId");
		if (item == null) {
			myLog(LogService.LEVEL_WARN,
					"updateSIPUserServerConfiguration - BES USer ID is null");
			return;
		}
		sipUserID = item.getValue();
		// The stored value must be integer text; for example, "42" selects user 42. This parse
		// runs before the try below, so its NumberFormatException is not caught in this method.
		int userID = Integer.parseInt(sipUserID);
		if (ensureSipClient() != 0) {
			myLog(LogService.LEVEL_DEBUG,
					"updateSIPUserServerConfiguration-acquireSipObjClient() failed, returned");
			return;
		}
		try {
			SipUserData sipUser = sipConfigClient.getSipUser(userID);
			if (sipUser != null) {
				if (sipUser.getUserId() > 0) {
					setConfigValue(mdsconfiguration,
							"bbsip.vSipUSerServer.Id",
							String.valueOf(sipUser.getUserId()), true);
				}
				if (sipUser.getUserGroupId() > 0) {
					setConfigValue(mdsconfiguration,
							"bbsip.vSipUSerServer.SIPUserGroupId",
							String.valueOf(sipUser.getUserGroupId()), true);
				}
				if (sipUser.getExtension() != null) {
					setConfigValue(mdsconfiguration,
							"bbsip.vSipUSerServer.Extension",
							sipUser.getExtension(), true);
				}
				if (sipUser.getPassword() != null) {
					setConfigValue(mdsconfiguration,
							"bbsip.vSipUSerServer.Password",
							sipUser.getPassword(), true);
				}
				if (sipUser.getSipAuthUserId() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.SIPAuthenticationUserID",
							sipUser.getSipAuthUserId(), true);
				}
				if (sipUser.getDisplayName() != null) {
					setConfigValue(mdsconfiguration,
							"bbsip.vSipUSerServer.DisplayName",
							sipUser.getDisplayName(), true);
				}
				if (sipUser.getUserPstn() != null) {
					setConfigValue(mdsconfiguration,
							"bbsip.vSipUSerServer.PSTN",
							sipUser.getUserPstn(), true);
				}
				if (sipUser.getSipServerType() >= 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.SIPServerType",
							String.valueOf(sipUser.getSipServerType()), true);
				}
				if (sipUser.getEmergencyNumber() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.EmergencyNumber",
							sipUser.getEmergencyNumber(), true);
				}
				if (sipUser.getLocalRtpMediaPort() > 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.LocalRTPMediaPort",
							String.valueOf(sipUser.getLocalRtpMediaPort()),
							true);
				}
				if (sipUser.getLocalSipSignalingPort() > 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.LocalSIPSignallyPort",
							String.valueOf(sipUser.getLocalSipSignalingPort()),
							true);
				}
				if (sipUser.getVoiceMailAddr() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.VoiceMailAddress",
							sipUser.getVoiceMailAddr(), true);
				}
				if (sipUser.getVoiceMailUserId() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.VoiceMailUserID",
							sipUser.getVoiceMailUserId(), true);
				}
				if (sipUser.getVoiceMailPassword() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.VoiceMailPassword",
							sipUser.getVoiceMailPassword(), true);
				}
				if (sipUser.getIsVoipAllowed() >= 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.VoIPAllowed",
							String.valueOf(sipUser.getIsVoipAllowed()), true);
				}
				if (sipUser.getIsEnterpriseApprovedVoipEnabledEssid() >= 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.EntApprovedVoIPenabledESSID",
							String.valueOf(sipUser
									.getIsEnterpriseApprovedVoipEnabledEssid()),
							true);
				}
				if (sipUser.getIsUserApprovedVoipEnabledEssid() >= 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.UserApprovedVoIPEnabledESSID",
							String.valueOf(sipUser
									.getIsUserApprovedVoipEnabledEssid()), true);
				}
				if (sipUser.getPrimSipHostname() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.PrimarySIPServerHostName",
							sipUser.getPrimSipHostname(), true);
				}
				if (sipUser.getPrimSipServerIPAddr() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.PrimarySIPServerIPAddress",
							sipUser.getPrimSipServerIPAddr(), true);
				}
				if (sipUser.getPrimSipServerPort() >= 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.PrimarySIPServerPort",
							String.valueOf(sipUser.getPrimSipServerPort()),
							true);
				}
				if (sipUser.getPrimSipServerTransport() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.PrimarySIPServerTransport",
							sipUser.getPrimSipServerTransport(), true);
				}
				if (sipUser.getPrimSipRegistrationTimeout() >= 0) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.PrimarySIPRegistrationTimeout",
							String.valueOf(sipUser
									.getPrimSipRegistrationTimeout()), true);
				}
				if (sipUser.getPrimSipRealm() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.PrimarySIPRealm",
							sipUser.getPrimSipRealm(), true);
				}
				if (sipUser.getPrimSipDomainName() != null) {
					setConfigValue(
							mdsconfiguration,
							"bbsip.vSipUSerServer.PrimarySIPDomainName",
							sipUser.getPrimSipDomainName(), true);
				}
			} else {
				clearSipUserConfig(mdsconfiguration);
				myLog(LogService.LEVEL_DEBUG,
						"updateSIPUserServerConfiguration-m_sipObjectsServer.getSipUser() returns null");
			}
		} catch (RemoteException re) {
			myLog(LogService.LEVEL_DEBUG,
					"updateSIPUserServerConfiguration-RMI Connection is disconnected:"
							+ re.getMessage());
			sipConfigClient = null;
			clearSipUserConfig(mdsconfiguration);
			setConfigValue(mdsconfiguration,
					"bbsip.DBConnectionStatus", "0",
					true);
		} catch (Exception eo) {
			myLog(LogService.LEVEL_DEBUG,
					"getASipConnBySeverName-RMI Connection is down:"
							+ eo.getMessage());
			sipConfigClient = null;
			clearSipUserConfig(mdsconfiguration);
			setConfigValue(mdsconfiguration,
					"bbsip.DBConnectionStatus", "0",
					true);
		}
	}

	/**
	 * Ignores its properties argument. Only after fillMdsConfiguration fell back to the local
	 * host, it stores the canonical host name as the connector host name and the short host name
	 * as the machine name, then saves the connector through the client. The method needs a
	 * positive bbsip.Id.
	 */
	@Override
	public void loadProperties(Properties properties) {
		if (usingLocalHostName) {
			String currentHost = "localhost";
			String fqHostName = null;
			try {
				currentHost = InetAddress.getLocalHost().getHostName();
				fqHostName = InetAddress.getLocalHost().getCanonicalHostName();
			} catch (UnknownHostException uhe1) {
				SharedLogger
						.log(LogService.LEVEL_DEBUG,
								"updateLocalhostName- failed to get local host name:"
										+ uhe1.getMessage());
				return;
			}
			// Both this method and clearState read the connector id with a default of -1, so a
			// missing bbsip.Id fails the check that the id is above 0.
			int sipConnId = RimPublicProperties.getInstance().getIntProperty(
					"bbsip.Id", -1);
			if (sipConnId <= 0) {
				myLog(LogService.LEVEL_DEBUG,
						"updateLocalhostName- SIPConnector ID:" + sipConnId
								+ " is invalid. Exit");
				return;
			}
			try {
				if (ensureSipClient() != 0) {
					myLog(LogService.LEVEL_DEBUG,
							"updateLocalhostName-acquireSipObjClient() failed, returned");
					return;
				}
				// The connector is found through the process-wide configuration held by
				// RimPublicProperties, not through a configuration passed in by the caller.
				SipConnData connData = findSipConnector(RimPublicProperties
						.getInstance().getMDSConfiguration());
				if (connData != null) {
					connData.setSipConnectorHostname(fqHostName);
					connData.setMachineName(currentHost);
					sipConfigClient.setSipConnector(connData);
				} else {
					myLog(LogService.LEVEL_DEBUG,
							"updateLocalhostName- getASipConnBySeverName() returns null");
				}
			} catch (RemoteException re1) {
				myLog(LogService.LEVEL_DEBUG,
						"updateLocalhostName-RemoteException:"
								+ re1.getMessage());
				sipConfigClient = null;
			} catch (Exception e) {
				myLog(LogService.LEVEL_DEBUG,
						"updateLocalhostName-Exception:" + e.getMessage());
				sipConfigClient = null;
			}
		}
	}

	/**
	 * Writes the running build's version string into this server's connector record in the BMS. No
	 * local state is cleared. It uses the same id guard, client check and connector lookup as
	 * loadProperties.
	 */
	@Override
	public void clearState() {
		SipConnData connData = null;
		int sipConnId = RimPublicProperties.getInstance().getIntProperty(
				"bbsip.Id", -1);
		if (sipConnId <= 0) {
			myLog(LogService.LEVEL_DEBUG, "updateVersion- SIPConnector ID:"
					+ sipConnId + " is invalid. Exit");
			return;
		}
		try {
			if (ensureSipClient() != 0) {
				myLog(LogService.LEVEL_DEBUG,
						"updateVersion-acquireSipObjClient() failed, returned");
				return;
			}
			connData = findSipConnector(RimPublicProperties.getInstance()
					.getMDSConfiguration());
			if (connData != null) {
				String version = Version.getVersionString();
				connData.setVersion(version);
				// The whole connector record fetched above is written back, with only its version
				// changed.
				sipConfigClient.setSipConnector(connData);
			}
		} catch (RemoteException re1) {
			myLog(LogService.LEVEL_DEBUG, "updateVersion-RemoteException:"
					+ re1.getMessage());
			sipConfigClient = null;
		} catch (Exception e) {
			myLog(LogService.LEVEL_DEBUG, "updateVersion-Exception:"
					+ e.getMessage());
			sipConfigClient = null;
		}
	}

	/**
	 * Only logs a mismatch. The stored value is never changed. The sam value is compared with the
	 * BMS value as a literal string.
	 */
	private void checkUnmodifiable(String bms, String sam, String prop) {
		// Null-safe: two nulls count as equal, and a null BMS value with a non-null SAM value is
		// logged as a mismatch.
		if (bms == null ? sam != null : !bms.equals(sam))
			myLog(LogService.LEVEL_DEBUG, "copySam2SipUser-Unmodifiable"
					+ prop);
	}

	/**
	 * Makes two passes over the SAM data. First, among the UCP items only the one named "password"
	 * (case-insensitive) is used. Second, every application entry named "VoIP" is passed to
	 * copyVoIPToSipUser. Only the sipUser object in memory changes; updateSipUserData saves it
	 * afterwards.
	 */
	protected boolean copySamToSipUser(SamXml sam, SipUserData sipUser,
			String uid) {
		int i = 0;
		boolean result = false;
		UcpConfig ud1 = sam.getUcpConfig();
		if (ud1 == null) {
			myLog(LogService.LEVEL_DEBUG,
					"copySam2SipUser-getUcpConfig returns null for UID:" + uid);
			return false;
		}
		List ucpList = ud1.getItems();
		if (ucpList == null) {
			myLog(LogService.LEVEL_DEBUG,
					"copySam2SipUser-getAppConfig() returns null for UID:"
							+ uid);
			return false;
		}
		Iterator ucpIter = ucpList.iterator();
		while (ucpIter.hasNext()) {
			// A 1-based position, used only to locate null items in the log.
			i++;
			AppConfig externConfig = (AppConfig) ucpIter.next();
			if (externConfig != null) {
				if (externConfig.getName().equalsIgnoreCase("password")) {
					// Only "yes" in any letter case allows the copy. Any other value, for example
					// "no", keeps the BMS password and only logs a mismatch.
					if (externConfig.getModifiable().equalsIgnoreCase("yes")) {
						sipUser.setPassword(externConfig.getValue());
					} else {
						checkUnmodifiable(sipUser.getPassword(),
								externConfig.getValue(), "SIP User password");
					}
				}
			} else {
				myLog(LogService.LEVEL_DEBUG,
						"copySam2SipUser-error- Iteration:" + i
								+ " has null in ucpList");
			}
		}
		List appList = sam.getEntries();
		for (Iterator appIter = appList.iterator(); appIter.hasNext();) {
			Application2 app = (Application2) appIter.next();
			if (app != null && app.getName().equalsIgnoreCase("VoIP")) {
				copyVoIPToSipUser(app, sipUser, uid);
			}
		}
		return result;
	}

	/**
	 * Handles only the "emergencyNumber" item. A modifiable value replaces the BMS number. An
	 * unmodifiable one is compared only when the BMS already has a number, so unlike the password
	 * check, a null BMS number produces no mismatch log.
	 */
	protected boolean copyVoIPToSipUser(Application2 app, SipUserData sipUser,
			String uid) {
		boolean result = false;
		List appList = app.getItems();
		if (appList == null) {
			myLog(LogService.LEVEL_DEBUG, "copyVoIP2SipUser-  appList is null");
			return false;
		}

		Iterator appItemIter = appList.iterator();
		while (appItemIter.hasNext()) {
			AppConfig item = (AppConfig) appItemIter.next();
			if (item != null && item.getName().equalsIgnoreCase("emergencyNumber")) {
				if (item.getModifiable().equalsIgnoreCase("yes")) {
					sipUser.setEmergencyNumber(item.getValue());
				} else if (sipUser.getEmergencyNumber() != null) {
					checkUnmodifiable(sipUser.getEmergencyNumber(), item.getValue(),
							"Emergency Number");
				}
			}

		}

		return result;
	}

	/**
	 * Checks that the SAM has a non-empty UCP item list before contacting the BMS. It then fetches
	 * the user, applies the SAM values and writes the whole record back. Returns true only when
	 * setSipUser completes without throwing. A non-numeric uid ends in the generic catch, which
	 * also drops the client.
	 */
	public boolean updateSipUserData(SamXml sam, String uid) {
		boolean result;

		try {
			if (sam == null) {
				myLog(LogService.LEVEL_DEBUG,
						"DBSIPBMSStorageImpl::updatedSIPUserData-error:samtype object is null");
				return false;
			}
			UcpConfig ud1 = sam.getUcpConfig();
			if (ud1 == null) {
				myLog(LogService.LEVEL_DEBUG,
						"DBSIPBMSStorageImpl::updatedSIPUserData-error:UcpConfigType object is null");
				return false;
			}
			List ucpList = ud1.getItems();
			if (ucpList == null) {
				myLog(LogService.LEVEL_DEBUG,
						"DBSIPBMSStorageImpl::updatedSIPUserData-error:ucpList is null");
				return false;
			}
			// copySamToSipUser rejects only a null list, so this is the check that rejects an
			// empty one.
			if (ucpList.size() == 0) {
				myLog(LogService.LEVEL_DEBUG,
						"DBSIPBMSStorageImpl::updatedSIPUserData-uerror:cpList size is zero");
				return false;
			}
			int sipUserId = Integer.parseInt(uid);
			if (ensureSipClient() != 0) {
				myLog(LogService.LEVEL_DEBUG,
						"updatedSIPUserData-acquireSipObjClient() failed, returned");
				return false;
			}
			SipUserData sipUser = sipConfigClient.getSipUser(sipUserId);
			if (sipUser != null) {
				copySamToSipUser(sam, sipUser, uid);
				// The record is written back even when no SAM value changed it.
				sipConfigClient.setSipUser(sipUser);
				result = true;
				myLog(LogService.LEVEL_DEBUG,
						"DBSIPBMSStorageImpl::updatedSIPUserData-return ok");
			} else {
				myLog(LogService.LEVEL_DEBUG,
						"DBSIPBMSStorageImpl::updatedSIPUserData-getSipUser() returns null-UID:"
								+ uid);
				result = false;
			}
		} catch (RemoteException re) {
			myLog(LogService.LEVEL_DEBUG,
					"updatedSIPUserData-RemoteException:" + re.getMessage());
			// A remote failure drops the client, so the next call reconnects, and reports false.
			sipConfigClient = null;
			result = false;
		} catch (Exception e1) {
			myLog(LogService.LEVEL_DEBUG,
					"updatedSIPUserData-Exception:" + e1.getMessage());
			sipConfigClient = null;
			result = false;
		}

		return result;
	}

	/**
	 * This and the other mapping, device and service sync methods below do nothing, and the
	 * lookups return null, so callers get no records from this backend.
	 */
	@Override
	public void syncMappings() {
	}

	@Override
	public void unloadMappings() {
	}

	@Override
	public void loadMappings() {
	}

	@Override
	public void applyConfiguration(MDSConfiguration mdsconfig) {
	}

	@Override
	public MappingRecord findMapping(String s) {
		return null;
	}

	@Override
	public List listRecordsFor(String s) {
		return null;
	}

	@Override
	public Hashtable getTable() {
		return null;
	}

	@Override
	public Hashtable getAllMappings() {
		return null;
	}

	@Override
	public List findMappingsFor(String s) {
		return null;
	}

	@Override
	public void syncDevices() {
	}

	public void flush2() {
	}

	@Override
	public void syncServices() {
	}

	@Override
	public List listAll() {
		return null;
	}

	/**
	 * Returns null for any offset, key and length, just as loadBlob does for any key.
	 */
	@Override
	public byte[] readChunk(int i, String s, int j) {
		return null;
	}

	@Override
	public byte[] loadBlob(String s) {
		return null;
	}

	/**
	 * The data is discarded, so a later loadBlob for the same key still returns null.
	 */
	@Override
	public void storeBlob(String s, byte data[]) {
	}

	/**
	 * Nothing is written, since the only fields this class holds are the client, the listener and
	 * the two flags.
	 */
	@Override
	public void flush() {
	}
}
