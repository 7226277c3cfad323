/*
 * Runs the admin service's repeating background cycle on its own thread for an AdminService2
 * owner. run first waits in waitMillis steps until the application reports it has finished
 * starting up or a stop is requested. For BBIM it then stores an IM status text in
 * owner.statusText. After that it loops until stopped: check status, refresh data by MDS mode,
 * reload MSP credentials from a file when needed, pass the configuration to each logging listener,
 * and wait for the owner's database cycle. setStopRequested wakes any wait, and in BES mode a
 * health flag is set on entry and cleared on exit.
 */
package net.rim.shared.service.admin;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Calendar;
import java.util.Iterator;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.status.HealthMonitor;

public class AdminTimerThread extends Thread {
	/**
	 * Guarded by this object's monitor. Both accessors are synchronized, so run sees a stop set
	 * from another thread.
	 */
	private boolean stopRequested = false;
	private final long waitMillis;
	public static final String TASK_NAME = "AdminTimerTask";
	final AdminService2 owner;


	public AdminTimerThread(AdminService2 owner, long pollMillis) {
		this.owner = owner;

		this.waitMillis = pollMillis;
		setName(TASK_NAME);
	}


	/**
	 * notifyAll wakes run out of wait, so a stop takes effect right away instead of after the full
	 * timeout.
	 */
	public synchronized void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
		notifyAll();
	}


	public synchronized boolean isStopRequested() {
		return stopRequested;
	}


	@Override
	public void run() {
		// Read once, so the health flag cleared at the end matches the one set here even if the
		// mode changes while running.
		boolean isBESMode = MDSMode.isBES();
		if(isBESMode) {
			HealthMonitor.getInstance().connect("ADMIN_THREAD_RUNNING", 0, 1);
		}

		// Both conditions are checked again after every wait. Interrupts are swallowed, so only a
		// stop request or a finished startup ends this loop.
		while(!isStopRequested() && !IPProxyServiceApplication.isInitializationComplete()) {
			synchronized(this) {
				try {
					SharedLogger.log(LogService.LEVEL_ALL,
					 "AdminTimerTask will wait["
					+ waitMillis
					+ "]; application is NOT initialized yet");
					wait(waitMillis);
				}
				catch(InterruptedException e) {
				}
			}
		}
		// When a backend exists, its description becomes the status text, and a null or empty text
		// is stored but not shown. Otherwise the first feature found among cwa, ucma, sametime and
		// groupwise sets the text, and if none is present statusText is left as it was.
		if(MDSType.isBBIM()) {
			if(owner.adminTask != null) {
				RimPublicProperties prop = RimPublicProperties.getInstance();
				MDSConfiguration config = prop.getMDSConfiguration();
				owner.statusText = owner.adminTask.describeConfiguration(config);
				if(owner.statusText != null) {
					if(!owner.statusText.equals("")) {
						SharedLogger.setTopLine("IM_INFO_MESSAGE = " + owner.statusText);
					}
				}
			} else {
				if(Features.hasFeature("cwa")) {
					SharedLogger.setTopLine("IM_INFO_MESSAGE = cwa");
					owner.statusText = "cwa";
				} else if(Features.hasFeature("ucma")) {
					SharedLogger.setTopLine("IM_INFO_MESSAGE = ucma");
					owner.statusText = "ucma";
				} else if(Features.hasFeature("sametime")) {
					SharedLogger.setTopLine("IM_INFO_MESSAGE = sametime");
					owner.statusText = "sametime";
				} else if(Features.hasFeature("groupwise")) {
					SharedLogger.setTopLine("IM_INFO_MESSAGE = groupwise");
					owner.statusText = "groupwise";
				}
			}
		}
		while(!isStopRequested()) {
			try {
				try {
					// Failures here are ignored so the rest of the cycle still runs.
					owner.checkStatus(true);
				}
				catch(Exception e) {
				}
				RimPublicProperties prop = RimPublicProperties.getInstance();
				MDSMode mode = MDSMode.getMode();
				// Only BES and HOMEBES run the full refresh sequence, and SIMULATOR only calls
				// isReady. Any other mode goes straight to the properties update.
				switch(mode) {
					case BES :
					case HOMEBES :
						{
							owner.reset2();
							owner.isConnected();
							owner.refreshGroups();
							owner.refreshPinEmailData();
							owner.refreshUserGroupMembership();
							owner.refreshProxyMappings();
							owner.isReady();
							// ACL refresh, isInitialized and the PKCS10 job are skipped for BBIM.
							if(!MDSType.isBBIM()) {
								owner.refreshAcls();
								owner.isInitialized();
								owner.runPkcs10Job();
							}

							// Apply the SecurID authentication setting and, when
							// it is enabled, run the inactivity task on the
							// device storages.
							int authOption =
							 RimPublicProperties.getInstance().getIntProperty(
								"SecurID.AuthenticationSupport",
								0);
							// The option goes to the authorization service even when it is 0, so
							// turning it off also reaches the service. The expiry task is only
							// built and run on the device storages when the option is nonzero.
							AuthorizationService authService =
							 (AuthorizationService) IPProxyServiceApplication.getServiceBroker()
								.acquireService("AUTHORIZATION");
							if(authService != null) {
								authService.getRsaParams().setOption(authOption);
							}

							if(authOption != 0) {
								Calendar today = Calendar.getInstance();
								int inactiveTimeout = prop.getIntProperty(
									"SecurID.InactivityTimeout", 60);
								AuthRecordExpiryTask authRecordTask = new AuthRecordExpiryTask(
									this, inactiveTimeout, today);

								DeviceStorage.performTaskOnDeviceStorages(
									authRecordTask);
							}
							SharedLogger.log(LogService.LEVEL_DEBUG,
							 SharedLogger.getResource("ADMIN_TASK_FINISH"));
							break;
						}
					case SIMULATOR :
						{
							owner.isReady();
							break;
						}
				}
				prop.propertiesUpdated();
				// refresh MSP credential
				if(Features.hasFeature("msp")
				 && prop.getProperty("improxy.msp.session.username") == null) {
					SharedLogger.log(LogService.LEVEL_DEBUG,
					 "Admin. Task- refresh MSP credential");
					// Declared outside the try so the finally block can close it. This block only
					// runs when the msp feature is on and the base username property is unset.
					LineNumberReader msp_in = null;
					try {
						msp_in = new LineNumberReader(
							new FileReader("config/msp.txt"));
						// Holds prop's monitor for the whole file, so every carrier update in one
						// pass happens under a single lock.
						synchronized(prop) {
							String line = null;
							while((line = msp_in.readLine()) != null) {
								line = line.trim();
								if(line.length() > 0 && !line.startsWith("#")) {
									// Each line is split on whitespace. One token clears that
									// carrier's username and password to empty, three tokens set
									// them, and any other count is ignored. For example, "42 user1
									// pw1" sets improxy.msp.session.username.42 to user1.
									String[] tokens = line.split("\\s+");
									switch(tokens.length) {
										case 1 :
											{ // clear credential for the
												// given carrier id
												String carrierId = tokens[0];
												prop.setProperty(
													"improxy.msp.session.username."
													+ carrierId, "");
												prop.setProperty(
													"improxy.msp.session.password."
													+ carrierId, "");
												SharedLogger.log(
													LogService.LEVEL_INFO,
													"clear credential for carrier id "
													+ carrierId);
												break;
											}
										case 3 :
											{ // set userName and password
												// pair for
												// the carrierId
												{
													String carrierId = tokens[0];
													String userNameKey =
													 "improxy.msp.session.username."
														+ carrierId;
													String passwordKey =
													 "improxy.msp.session.password."
														+ carrierId;
													String oldUserName =
													 prop.getProperty(userNameKey);
													String oldPassword =
													 prop.getProperty(passwordKey);
													String userName =
													 tokens[1];
													String password =
													 tokens[2];
													// Only changed values are written and logged. A
													// missing old value counts as changed.
													if(!userName.equals(oldUserName)) {
														prop.setProperty(
															userNameKey,
															userName);
														SharedLogger.log(
															LogService.LEVEL_INFO,
															"set username for carrier id "
															+ carrierId);
													}
													if(!password.equals(oldPassword)) {
														prop.setProperty(
															passwordKey,
															password);
														SharedLogger.log(
															LogService.LEVEL_INFO,
															"set password for carrier id "
															+ carrierId);
													}
													break;
												}
											}
									}
								}
							}
						}
					}
					catch(Exception e) {
						// Any failure, including a missing config/msp.txt, is logged and the cycle
						// goes on.
						SharedLogger.log(LogService.LEVEL_ERROR,
						 "AdminServiceImpl.run(): " + e.toString());
					}
					finally {
						if(msp_in != null) {
							// An IOException from close is not caught here. It reaches the outer
							// Throwable handler, which logs it and waits a cycle.
							msp_in.close();
						}
					}
				}
				// Pass the current configuration to the listeners
				MDSConfiguration config = RimPublicProperties.getInstance()
					.getMDSConfiguration();
				// Every listener gets the same configuration object read above.
				for(Iterator it = owner.loggingListeners.values().iterator();
				 it.hasNext();) {
					ConfigurationListener listener = (ConfigurationListener) it.next();
					listener.onConfigurationChanged(config);
				}
				// Waits on this object so setStopRequested can cut the wait short. The cycle
				// length is read from the owner each time, so a change applies from the next wait.
				if(!isStopRequested()) {
					synchronized(this) {
						try {
							SharedLogger.log(LogService.LEVEL_ALL,
							 "AdminTimerTask going to wait [" + owner.getDbCycleMillis() + "]");
							wait(owner.getDbCycleMillis());
						}
						catch(InterruptedException e) {
						}
					}
				}
			}
			catch(Throwable t) {
				// Any Throwable from a cycle is logged and followed by the normal cycle wait, so a
				// failure that keeps happening does not spin the loop.
				SharedLogger.log(LogService.LEVEL_ERROR,
				 "AdminServiceImpl.run(): " + t.toString());
				if(!isStopRequested()) {
					synchronized(this) {
						try {
							SharedLogger.log(LogService.LEVEL_ALL,
							 "AdminTimerTask going to wait [" + owner.getDbCycleMillis() + "]");
							wait(owner.getDbCycleMillis());
						}
						catch(InterruptedException e) {
						}
					}
				}
			}
		}
		// Clears the health flag set at the start, using the mode captured then.
		if(isBESMode) {
			HealthMonitor.getInstance().connect("ADMIN_THREAD_RUNNING", 0, 0);
		}
	}
}
