/*
 * Generates synthetic instant-messaging load against the registered IM services. Construction
 * builds parallel lists of session ids and user names and splits their indexes into contiguous
 * ranges, one per ProcThread worker. run starts the workers, and each worker logs its users in and
 * then drives a fixed sequence of contact, invite and message callbacks on the sessions that are
 * online, pausing between phases. Because run is overridden, the inherited packet receive loop
 * never runs in this thread, and dispatchPacket only logs the packets handed to it instead of
 * sending them.
 */
package net.rim.ippp.imsession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.AbstractImService;
import net.rim.ippp.im.session.ImServiceRegistry;
import net.rim.ippp.im.session.SessionCallback;
import net.rim.ippp.session.state.JabberSessionFactory;
import net.rim.ippp.jabber.session.JabberSession;
import net.rim.ippp.jabber.session.StreamConnection;
import net.rim.ippp.messaging.protocol.IMPacket2;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Registerquery;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class LoadGenerator extends PacketDispatchThread {

	/**
	 * userIds and userNames are parallel lists: the same index gives one user's session id and
	 * name, and every phase reads both by that index.
	 */
	private Vector<String> userIds;
	private Vector<String> userNames;

	private String userPrefix = "user";
	private String userSuffix = "";
	/**
	 * Overwritten in initLoad from BBIM.load.number, whose default there is 2000.
	 */
	private int userCount = 10000;

	private ProcThread[] procThreads;
	private int threadCount = 1;
	/**
	 * True when the lcs or cwa feature is present; it adds one-second pauses between the paired
	 * callbacks of each user.
	 */
	private boolean throttled = false;

	private Connection dbConnection;
	private Statement dbStatement;

	public LoadGenerator(ThreadGroup aThreadGroup, String aString) throws Exception 
	{
		super(aThreadGroup, aString);
		userPrefix = RimPublicProperties.getInstance().getProperty("BBIM.load.prefix", "user");
		userSuffix = RimPublicProperties.getInstance().getProperty("BBIM.load.suffix", "");
		initLoad();
	}

	/**
	 * Interruption is swallowed, so a pause can end early without the caller knowing.
	 */
	private void pause(long ms)
	{
		try 
		{
			Thread.sleep(ms);
		} 
		catch (InterruptedException e) 
		{}
	}

	private void initialize() 
	{
		try
		{
			int count = RimPublicProperties.getInstance().getIntProperty("BBIM.load.number", 1);
			String type = RimPublicProperties.getInstance().getProperty("improxy.type", "jabber");
			String host = RimPublicProperties.getInstance().getProperty("improxy."+type+".host", "jabber.org");
			AbstractImService im = ImServiceRegistry.getServiceById(5);
			JabberSession session = (JabberSession) im.getSessionCallback("0", "0", this, true);
			pause(5000);
			System.getProperties().setProperty("Load.NoAuth", "true");
			session.login(0, "", "", "user@"+host, "password", null, 0, null, 0, null);
			pause(5000);
			System.getProperties().remove("Load.NoAuth");
			
			StreamConnection sc = (StreamConnection) session.getStreamConnection();

			String username;
			String password = "password";
			
            for (int i=0; i < count; i++)
			{
                username = userPrefix+i;
				Clientiq clientiq = JabberSessionFactory.factory.createClientiq();
				clientiq.setType("set");
				clientiq.setId("register"+i);
				Registerquery registerquery = JabberSessionFactory.factory.createRegisterquery();
				clientiq.setAny(registerquery);
				registerquery.getContent().add(JabberSessionFactory.factory.createRegisterqueryTypeUsername(username));
				registerquery.getContent().add(JabberSessionFactory.factory.createRegisterqueryTypePassword(password));
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				session.getMarshaller().marshal(clientiq, stream);
				sc.write(stream.toByteArray());
			}

			pause(5000);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write("</stream:stream>".getBytes("UTF-8"));
			sc.writeLast(stream.toByteArray(), true);
		}
		catch (Exception aSe) 
		{
			aSe.printStackTrace();
		}
	}

	private void createDbUsers() throws SQLException 
	{
		try 
		{
			Driver driver = (Driver) Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
			if (driver == null) return;
			DriverManager.registerDriver(driver);

			dbConnection = DriverManager.getConnection("jdbc:odbc:;Driver={SQL Server};Server=dbserver.example;Database=Jive", "sa" ,"DB_PASSWORD");
			PreparedStatement insertUser = dbConnection.prepareStatement("INSERT INTO jiveUser (username, password, name, email, creationDate, modificationDate) VALUES (?, ?, ?, ?, 0, 0)");
			dbStatement = insertUser;

			String type = RimPublicProperties.getInstance().getProperty("improxy.type", "jabber");
			String host = RimPublicProperties.getInstance().getProperty("improxy."+type+".host", "");
			for (int i=0; i < userCount; i++) {
				String username  = userPrefix+i;
				String password = "password";
				
				insertUser.setString(1, username);
				insertUser.setString(2, password);
				insertUser.setString(3, username);
				insertUser.setString(4, username+"@"+host);
				insertUser.execute();
			}
		} 
		catch (Exception aE) 
		{
			System.out.println(aE.getMessage());
		}
	}

	private void initLoad() 
	{
		userIds = new Vector<String>();
		userNames = new Vector<String>();
		userCount = RimPublicProperties.getInstance().getIntProperty("BBIM.load.number", 2000);
		threadCount = RimPublicProperties.getInstance().getIntProperty("BBIM.load.threads", 1);
		throttled = Features.hasFeature("lcs") || Features.hasFeature("cwa");
		// Numbering starts at 1, so with prefix "user" and an empty suffix, index 0 holds id
		// "00001" and name "user1".
		for (int i=1; i <= userCount; i++) 
		{
			userIds.addElement("0000"+i);
			userNames.addElement(userPrefix+i+userSuffix);
		}

		procThreads = new ProcThread[threadCount]; 
		// Integer division: 10 users over 3 threads gives 3 each, with ranges [0,3), [3,6) and
		// [6,9), so index 9 falls in no range. threadCount must be at least 1, or this divides by
		// zero.
		int amountPerThread = userCount / threadCount;
		for (int i=0; i < threadCount; i++)
		{
			procThreads[i] = new ProcThread();
			procThreads[i].setFrom(i * amountPerThread);
			// Ranges are half-open, matching loadRange, which stops before aTo.
			procThreads[i].setTo((i + 1) * amountPerThread);
		}
	}

	@Override
	public void run() 
	{
		// Starts the workers 10 ms apart and returns without waiting for them, so this thread ends
		// while the workers keep running.
		for (int i=0; i < threadCount; i++) 
		{
			procThreads[i].start();
			pause(10);
		}
	}

	/**
	 * Runs its phases in order over one range: log in, contact updates, invites with group
	 * messages, contact updates again, server messages, then invites again. A 5-second pause
	 * follows each phase except the last. A ServerException from any phase skips the remaining
	 * phases for this range.
	 */
	public void loadRange(int aFrom, int aTo) 
	{
		try
		{
			ProxyLog.logAtLevel(4, "load from: "+aFrom+" to: "+aTo);
			Vector excludeUsers = new Vector();

			AbstractImService im = ImServiceRegistry.getServiceById(0);

			String username;
			String password = "password";
			int count = userIds.size();
			// Indexes past the list size are skipped, so a range can end short.
			for (int i=aFrom; (i<aTo) && (i<count); i++)
			{
				String sessionId = userIds.elementAt(i);
				username = userNames.elementAt(i);
				// A null callback skips this user without logging in; the later phases pass false
				// instead of true here.
				SessionCallback session = im.getSessionCallback("0", sessionId, this, true);
				if (session == null) continue;

				session.login(0, "", "", username, password, null, 0, null, 0, null);
				
				// Spaces the logins 50 ms apart.
				pause(50);
			}

			pause(5000);
			ProxyLog.logAtLevel(4, "onAddContact");
			count = userIds.size();
			addContactsToGroup(aFrom, aTo, excludeUsers, im, count);
			pause(5000);

			ProxyLog.logAtLevel(4, "onRemoveContactRequest");
			ProxyLog.logAtLevel(4, "onRemoveGroupRequest");
			manageGroups(aFrom, aTo, excludeUsers, im, count);
			pause(5000);

			ProxyLog.logAtLevel(4, "onAddContact2");
			addContactsToGroup(aFrom, aTo, excludeUsers, im, count);
			pause(5000);

			ProxyLog.logAtLevel(4, "onMessage");
			addContacts(aFrom, aTo, excludeUsers, im, count);
			pause(5000);

			ProxyLog.logAtLevel(4, "onRemoveContactRequest2");
			ProxyLog.logAtLevel(4, "onRemoveGroupRequest2");
			manageGroups(aFrom, aTo, excludeUsers, im, count);

			ProxyLog.logAtLevel(4, "end");
		}
		catch (ServerException aSe) 
		{

		}
	}

	/**
	 * Despite its name, sends two server messages per online session, from user i to the next two
	 * users in the list; null or offline sessions are skipped.
	 */
	private void addContacts(int aStart, int aStop, Vector aExceptions, AbstractImService aIm, int aContactsPerProxy)
			throws ServerException 
	{
		for (int i=aStart; i<aStop && i<aContactsPerProxy; i++) 
		{
			String sessionId = userIds.elementAt(i);
			if (!aExceptions.contains(sessionId)) 
			{
				SessionCallback session = aIm.getSessionCallback("0", sessionId, this, false);
				if ((session == null) || !session.isOnline())
					continue;
				// Indexes wrap around the list: with 2000 users, i = 1999 targets indexes 0 and 1.
				int idx1 = (i+1) % aContactsPerProxy;
				int idx2 = (i+2) % aContactsPerProxy;

				session.onServerMessage(userNames.elementAt(i), userNames.elementAt(i), userNames.elementAt(idx1), Long.toString(System.currentTimeMillis()), new Date().toString());
				session.onServerMessage(userNames.elementAt(i), userNames.elementAt(i), userNames.elementAt(idx2), Long.toString(System.currentTimeMillis()), new Date().toString());
				pause(100);
			}
		}
	}

	/**
	 * For each online session, sends invites naming the next two users and a message for "group N"
	 * for each of their indexes. Throttled mode waits 1 s inside each pair.
	 */
	private void manageGroups(int aStart, int aStop, Vector aExceptions, AbstractImService aIm, int aContactsPerProxy)
			throws ServerException 
	{
		for (int i=aStart; i<aStop && i<aContactsPerProxy; i++) 
		{
			String sessionId = userIds.elementAt(i);
			if (!aExceptions.contains(sessionId)) 
			{
				SessionCallback session = aIm.getSessionCallback("0", sessionId, this, false);
				if ((session == null) || !session.isOnline())
					continue;
				int idx1 = (i+1) % aContactsPerProxy;
				int idx2 = (i+2) % aContactsPerProxy;

				session.onInviteReceived(userNames.elementAt(idx1), null, null, false);
				if (throttled) pause(1000);
				session.onInviteReceived(userNames.elementAt(idx2), null, null, false);
				session.onMessageFor("group "+idx1, "group "+idx1);
				if (throttled) pause(1000);
				session.onMessageFor("group "+idx2, "group "+idx2);
				pause(100);
			}
		}
	}

	/**
	 * Sends contact updates that place the next two users in groups named after their indexes; the
	 * user at index 4 gets index 5 in "group 5" and index 6 in "group 6".
	 */
	private void addContactsToGroup(int aStart, int aStop, Vector aExceptions, AbstractImService aIm, int aContactsPerProxy)
			throws ServerException 
	{
		for (int i=aStart; i<aStop && i<aContactsPerProxy; i++) 
		{
			String sessionId = userIds.elementAt(i);
			if (!aExceptions.contains(sessionId)) 
			{
				SessionCallback session = aIm.getSessionCallback("0", sessionId, this, false);
				if ((session == null) || !session.isOnline())
					continue;
				int idx1 = (i+1) % aContactsPerProxy;
				int idx2 = (i+2) % aContactsPerProxy;

				session.onContactUpdated(userNames.elementAt(idx1), "group "+idx1, "group "+idx1, "adding contact");
				if (throttled) pause(1000);
				session.onContactUpdated(userNames.elementAt(idx2), "group "+idx2, "group "+idx2, "adding contact");
				pause(100);
			}
		}
	}

	@Override
	public void dispatchPacket(IMPacket2 aPacket) throws IOException 
	{
		// A fresh log record per call means concurrent workers never share one PaneLogAttribute.
		PaneLogAttribute paneLog = new PaneLogAttribute();

		aPacket.fillLogAttributes(paneLog);
		ProxyLog.logAttributes(4, paneLog);
		paneLog.reset();
	}

	/**
	 * Worker that runs loadRange over one half-open index range.
	 */
	class ProcThread extends Thread {
		public int from;
		public int to;

		public ProcThread() {
		}

		@Override
		public void run() {
			// An empty range does nothing; with fewer users than threads, amountPerThread is 0 and
			// every range is [0,0).
			if (to > from) {
				loadRange(from, to);
			}
		}

		public int getFrom() {
			return from;
		}
		public void setFrom(int aFrom) {
			from = aFrom;
		}
		public int getTo() {
			return to;
		}
		public void setTo(int aTo) {
			to = aTo;
		}
	}
}
