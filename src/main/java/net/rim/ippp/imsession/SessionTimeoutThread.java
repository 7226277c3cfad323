/*
 * Ends timed-out IM sessions. Each pass sleeps first. Then, holding each registered service's
 * session map lock in turn, it collects the sessions that report isTimedOut. After all the locks
 * are released, it tells each collected session it is out of coverage, sends status 303 to the
 * session's client handler if there is one, and counts the timeout. Setting BBIM.load to true
 * stops any session from being collected.
 */
package net.rim.ippp.imsession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.app.server.im.core.ImProxy;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.AbstractImService;
import net.rim.ippp.im.session.ImServiceRegistry;
import net.rim.ippp.im.session.SessionCallback;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;

public class SessionTimeoutThread extends Thread
{
	/**
	 * Taken once when the thread object is created, so services registered later are not scanned.
	 */
	private AbstractImService[] sessionManagers = ImServiceRegistry.getServices();
	private Map<String, IMSessionCallback> sessions;

	public SessionTimeoutThread(ThreadGroup aGroup, String aString)
	{
		super(aGroup, aString);
	}


	@Override
	public void run()
	{
		ProxyLog.logWithTag(4, getName(), LogAttributeKeys.THREAD_STARTED);
		boolean undoTimeout = RimPublicProperties.getInstance().getBooleanProperty("BBIM.load", false);

		// Defaults to 120000 ms; it is re-read after each pass, so a changed value takes effect at
		// the next sleep.
		long sleepPeriod = RimPublicProperties.getInstance().getIntProperty("improxy.session.timeout.poll", 120000);

		while(!ImProxy.isShuttingDown())
		{
			try {
				// Sleep for the specified period of time.
				try {
					// An interrupt only cuts the sleep short; the loop carries on.
					Thread.sleep(sleepPeriod);
				}
				catch(InterruptedException e) {}

				// Collect the timed-out sessions, then notify each of them.
				ArrayList timedOutSessions = new ArrayList();
				for(int i=0;i<sessionManagers.length;i++)
				{
					sessions = sessionManagers[i].getSessions();

					synchronized(sessions) 
					{
						Iterator iterator = sessions.entrySet().iterator();
						SessionCallback session;
						while(iterator.hasNext()) 
						{
							Map.Entry sessionEntry = (Map.Entry) iterator.next();
							session = (SessionCallback) sessionEntry.getValue();                     

							if(session.isTimedOut() && !undoTimeout) 
							{                                
								if (session.getAccountJid() != null)
								{
									ProxyLog.logWithDevice(session.getAccountJid(), "LOGOUT", "TIMEOUT");
								}

								timedOutSessions.add(session);
							}
						}
					}
				}

				// Notifying outside the loops means the session callbacks never run while a
				// session map is locked.
				Iterator result = timedOutSessions.iterator();
				while (result.hasNext())
				{
					SessionCallback session = (SessionCallback)result.next();
					session.onAuthResult(ProxyLog.lookupKey("IM_OUT_OF_COVERAGE"));
					if (session.getClientHandler() != null) 
						session.getClientHandler().sendStatus(303, "");
					StatisticsLogger.increment("ImConnectionTimeout");
				}
				sleepPeriod = RimPublicProperties.getInstance().getIntProperty("improxy.session.timeout.poll", 120000);
			}
			catch(Throwable t) 
			{
				// Only the message is logged, without the stack trace; the loop then continues.
				SharedLogger.log(1, t.getMessage());
			}
		}

		ProxyLog.logWithTag(4, getName(), LogAttributeKeys.THREAD_STOPPED);
	}
}
