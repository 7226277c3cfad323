/*
 * Drives a synthetic load against the IM service by generating maxUsers pins and user names and
 * splitting their indexes into equal ranges, with one ProcThread per range. Each thread logs in
 * its sessions, then in fixed order adds, removes and re-adds contacts, sends messages and removes
 * the contacts again, pausing between phases. The packet hook sendMessage(IMPacket) is overridden
 * to log the packet rather than pass it to the datagram sender.
 */
package net.rim.protocol.im.thread;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMService;
import net.rim.protocol.im.service.IMServiceFactory;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/*
 This class is used for load testing.
 Pins and user names are generated and saved in the Vectors pins and users.
 Number of the pins and users is controlled by property "BBIM.load.number"
 The pins are split into ranges, one thread per range, and each thread logs in
 its sessions, adds and removes contacts and sends onMessage to deterministic user names
 */

public class IMLoadProcessor extends IMPacketProcessor
{
	private Vector<String> pins;
	private Vector<String> users;
	private String prefix = "u";
	private String suffix = "";
	private int maxUsers = 2000;

	private ProcThread[] processThreads;
	private int numThreads = 1;
	
	private boolean isLCS = false;

	public IMLoadProcessor(ThreadGroup parentThreadGroup, String name) throws Exception
	{
		super(parentThreadGroup, name);
		initialize();
	}

	private void delay(long t)
	{
		try
		{
			Thread.sleep(t);
		}
		catch(InterruptedException ie)
		{}
	}

	private void initialize()
	{
		pins = new Vector<String>();
		users = new Vector<String>();

		prefix = RimPublicProperties.getInstance().getProperty("BBIM.load.prefix", "u");
		suffix = RimPublicProperties.getInstance().getProperty("BBIM.load.suffix", "");
		maxUsers = RimPublicProperties.getInstance().getIntProperty("BBIM.load.number", 2000);

		numThreads = RimPublicProperties.getInstance().getIntProperty("BBIM.load.threads", 1);
		isLCS = (Features.hasFeature("lcs") || Features.hasFeature("ocwa"));

		// Both vectors stay aligned by index: with the defaults, index 0 holds pin "00001" and
		// user "u1".
		for(int pin = 1; pin <= maxUsers; pin++) // generate
		{
			pins.addElement("0000" + pin);
			users.addElement(prefix + pin + suffix);
		}

		processThreads = new ProcThread[numThreads];

		// numThreads must be at least 1 because it is the divisor, and integer division leaves the
		// last maxUsers % numThreads indexes without a thread; for example, 2000 users over 3
		// threads gives a range of 666, ranges [0,666), [666,1332) and [1332,1998), and indexes
		// 1998 and 1999 unused.
		int range = maxUsers / numThreads;
		for(int i = 0; i < numThreads; i++)
		{
			processThreads[i] = new ProcThread();
			processThreads[i].setFrom(range * i);
			processThreads[i].setTo(range * (i + 1));
		}
	}

	public void run()
	{
		// Threads are started but not joined, so run returns as soon as all of them are started.
		for(int i = 0; i < numThreads; i++)
		{
			processThreads[i].start();
			delay(10); // to separate threads
		}
	}

	class ProcThread extends Thread
	{

		int from;
		int to;

		public void run()
		{
			// The range is empty when maxUsers is smaller than numThreads, since range is then 0,
			// and the thread ends at once.
			if(to > from) execute(from, to);
		}

		public int getFrom()
		{
			return from;
		}

		public void setFrom(int from)
		{
			this.from = from;
		}

		public int getTo()
		{
			return to;
		}

		public void setTo(int to)
		{
			this.to = to;
		}

	}

	/**
	 * Works on the half-open index range [from, to); a ServerException from any phase ends the
	 * remaining phases silently.
	 */
	public void execute(int from, int to)
	{
		try
		{
			IMLogger.log(4, "load from: " + from + " to: " + to);

			Vector failedPins = new Vector();

			// ///////////////////////////////////////////////////////////
			IMService service = IMServiceFactory.getService();

			for(int i = from; i < to && i < pins.size(); i++)
			{
				String pin = (String) pins.elementAt(i);
				String user = (String) users.elementAt(i);
				IMSessionCallback session = (IMSessionCallback) service.getSessionCallback("0", pin, this);

				// isLoggedIn is read right after this call, so a pin counts as failed based on its
				// login state at that moment, and failed pins are skipped by every later phase.
				session.onLoginRequest(0, "", "", user, "password", null, 0, null);
				if(!session.isLoggedIn())
				{
					IMLogger.log(4, "removed PIN: " + pin);
					failedPins.addElement(pin);
				}
				delay(500);
			}
			delay(5000);

			// ////////////////////////////////////////////////////////////
			IMLogger.log(4, "onAddContact");

			// n is the full pin count, used as the modulus so that neighbour indexes wrap across
			// range and thread boundaries.
			int n = pins.size();
			addContacts(from, to, failedPins, service, n);
		
			delay(5000);

			// ///////////////////////////////////////////////////////////
			IMLogger.log(4, "onRemoveContactRequest");
			IMLogger.log(4, "onRemoveGroupRequest");

			removeContacts(from, to, failedPins, service, n);

			delay(5000);

			// ////////////////////////////////////////////////////////////
			IMLogger.log(4, "onAddContact2");

			addContacts(from, to, failedPins, service, n);
		
			delay(5000);

			// ////////////////////////////////////////////////////////////
			IMLogger.log(4, "onMessage");

			sendMessage(from, to, failedPins, service, n);		
	
			delay(5000);

			// ///////////////////////////////////////////////////////////
			IMLogger.log(4, "onRemoveContactRequest2");
			IMLogger.log(4, "onRemoveGroupRequest2");

			removeContacts(from, to, failedPins, service, n);

			IMLogger.log(4, "end");

		}
		catch(ServerException e)
		{
		}
	}

	private void sendMessage(int from, int to, Vector failedPins, IMService service, int n)
			throws ServerException
	{
		for(int i = from; i < to && i < n; i++)
		{
			String pin = (String) pins.elementAt(i);
			if(failedPins.contains(pin))
			{
				continue;
			}

			IMSessionCallback session =
					(IMSessionCallback) service.getSessionCallback("0", pin, this);
			if(!session.isLoggedIn())
			{
				continue;
			}
				
			// Each user addresses the next two users by index, wrapping around; with n = 2000 and
			// i = 1999, ii is 0 and ii2 is 1.
			int ii = (i + 1) % n;
			int ii2 = (i + 2) % n;
			session.onMessage(users.elementAt(i), users.elementAt(i), users.elementAt(ii), Long
				.toString(System.currentTimeMillis()), new Date().toString());
			session.onMessage(users.elementAt(i), users.elementAt(i), users.elementAt(ii2), Long
				.toString(System.currentTimeMillis()), new Date().toString());
			delay(100);
		}
	}

	private void removeContacts(int from, int to, Vector failedPins, IMService service, int n)
			throws ServerException
	{
		for(int i = from; i < to && i < n; i++)
		{
			String pin = (String) pins.elementAt(i);
			if(failedPins.contains(pin))
			{
				continue;
			}

			IMSessionCallback session =
					(IMSessionCallback) service.getSessionCallback("0", pin, this);
			if(!session.isLoggedIn())
			{
				continue;
			}
			
			int ii = (i + 1) % n;
			int ii2 = (i + 2) % n;
			// Mirrors addContacts by removing the same two neighbours and the groups named after
			// their indexes.
			session.onRemoveContactRequest(users.elementAt(ii), null, null);
			
			// pause between consecutive requests on LCS
			if (isLCS)
			{
				delay(1000);
			}
			
			session.onRemoveContactRequest(users.elementAt(ii2), null, null);
			session.onRemoveGroupRequest("group " + ii, "group " + ii);
			
			// pause between consecutive requests on LCS
			if (isLCS)
			{
				delay(1000);
			}
			
			session.onRemoveGroupRequest("group " + ii2, "group " + ii2);
			delay(100);
		}
	}

	private void addContacts(int from, int to, Vector failedPins, IMService service, int n)
			throws ServerException
	{
		for(int i = from; i < to && i < n; i++)
		{
			String pin = (String) pins.elementAt(i);
			if(failedPins.contains(pin))
			{
				continue;
			}

			IMSessionCallback session =
					(IMSessionCallback) service.getSessionCallback("0", pin, this);
			if(!session.isLoggedIn())
			{
				continue;
			}
			// A neighbour goes into a group named after its own index; for example, i = 5 adds
			// index 6 to "group 6" and index 7 to "group 7".
			int ii = (i + 1) % n;
			int ii2 = (i + 2) % n;
			session.onAddContactRequest(users.elementAt(ii), "group " + ii, "group " + ii,
					"adding contact");
			
			// pause between consecutive requests on LCS
			if (isLCS)
			{
				delay(1000);
			}
			
			session.onAddContactRequest(users.elementAt(ii2), "group " + ii2, "group " + ii2,
					"adding contact");
			delay(100);
		}
	}

	/**
	 * Logs the packet instead of sending it.
	 */
	public void sendMessage(IMPacket packet) throws IOException
	{
		// A fresh attribute per call keeps the concurrent ProcThreads from sharing one log
		// attribute.
		PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
		packet.appendLogAttributes(paneLogAttribute);
		IMLogger.log(4, paneLogAttribute);
		paneLogAttribute.reset();
	}

}
