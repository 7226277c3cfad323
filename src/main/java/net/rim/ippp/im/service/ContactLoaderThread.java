/*
 * Generates IM load by driving many simulated users through a fixed scenario. Configuration
 * decides how many users exist, how their names are formed and how many worker threads share them.
 * Each worker takes a contiguous index range and, for every user in it, opens a session with
 * presence, adds two neighbouring contacts and groups, removes them, adds them again, sends two
 * search-result messages and removes them once more, pausing between phases. Users whose session
 * does not open are skipped in every later phase, and packets reaching forwardRequest are only
 * logged.
 */
package net.rim.ippp.im.service;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.a.b.g.w.messaging.SessionManager;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.Packet;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ContactLoaderThread extends ImProcessorThread
{
  /**
   * Parallel vectors: index i holds user number i+1's id and display name.
   */
  private Vector pinIds;
  private Vector contactNames;

  private String prefix = "u";
  private String suffix = "";

  private int count = 2000;


  private Thread[] workers;
  private int threadCount = 1;
  /**
   * Set when feature lcs or ocwa is present; it adds a one-second pause between the two calls made
   * for each user in the add and remove phases.
   */
  private boolean extendedFeatures = false;

  /**
   * Sleeps for the given time; an interrupt just ends the sleep early.
   */
  private void pause(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
    }
  }


  /**
   * init runs here, so the whole user list and every worker thread exist before run is called.
   */
  public ContactLoaderThread(ThreadGroup group, String s1) throws Exception
  {
    super(group, s1);
    init();
  }


  private void init()
  {
    pinIds = new Vector();
    contactNames = new Vector();
    prefix = RimPublicProperties.getInstance().getProperty("BBIM.load.prefix", "u");
    suffix = RimPublicProperties.getInstance().getProperty("BBIM.load.suffix", "");
    count = RimPublicProperties.getInstance().getIntProperty("BBIM.load.number", 2000);
    threadCount = RimPublicProperties.getInstance().getIntProperty("BBIM.load.threads", 1);
    extendedFeatures = Features.hasFeature("lcs") || Features.hasFeature("ocwa");

    // Ids are "0000" followed by the number and names are prefix, number, suffix; for i = 7 with
    // the defaults this gives "00007" and "u7".
    for (int i = 1; i <= count; i++)
    {
      pinIds.addElement("0000" + i);
      contactNames.addElement(prefix + i + suffix);
    }

    workers = new Thread[threadCount];
    // Each worker gets divisor indexes: with 2000 users and 4 threads, divisor is 500 and worker 1
    // covers indexes 500 to 999.
    int divisor = count / threadCount;

    for (int i = 0; i < threadCount; i++)
    {
      // Declared with var so that the anonymous class's own setStart and setEnd can be called on
      // tmp.
      var tmp = new Thread()
      {
        public int start;
        public int end;

        public void run()
        {
          // An empty range is skipped; with fewer users than threads the divisor is 0 and no
          // worker loads anything.
          if (end > start)
          {
            loadRange(start, end);
          }
        }

        public int getStart()
        {
          return start;
        }

        public void setStart(int start)
        {
          this.start = start;
        }

        public int getEnd()
        {
          return end;
        }

        public void setEnd(int end)
        {
          this.end = end;
        }
      };

      tmp.setStart(i * divisor);
      tmp.setEnd((i + 1) * divisor);
      workers[i] = tmp;
    }
  }


  @Override
  public void run()
  {
    // Workers start 10 ms apart, and this thread returns without waiting for them.
    for (int i = 0; i < threadCount; i++)
    {
      workers[i].start();
      pause(10);
    }
  }


  /**
   * Runs the whole scenario for indexes from start up to end, stopping at the list size. A
   * ServerException from any phase ends the remaining phases for this range.
   */
  public void loadRange(int start, int end)
  {
    try
    {
      LogUtil.logMessage(4, "load from: " + start + " to: " + end);
      Session2 session;
      Vector badPins = new Vector();
      SessionManager sessions = ImServices.currentService();
      // size is captured once and used for the wraparound of neighbour indexes in every phase.
      int size = pinIds.size();

      for (int i = start; i < end && i < pinIds.size(); i++)
      {
        String pin = (String) pinIds.elementAt(i);
        String name = (String) contactNames.elementAt(i);
        session = sessions.createSession("0", pin, this);
        session.sendPresence(0, "", "", name, "password", null, 0, null);

        // Users whose session is not open after the presence call are listed as bad and skipped in
        // all later phases.
        if (!session.isOpen())
        {
          // session could not be opened
          LogUtil.logMessage(4, "removed PIN: " + pin);
          badPins.addElement(pin);
        }

        pause(500);
      }

      pause(5000);
      LogUtil.logMessage(4, "onAddContact");
      //add contacts
      addContacts(start, end, badPins, sessions, size);

      // onRemoveContactRequest / onRemoveGroupRequest
      pause(5000);
      LogUtil.logMessage(4, "onRemoveContactRequest");
      LogUtil.logMessage(4, "onRemoveGroupRequest");
      //remove contacts 1
      removeContacts(start, end, badPins, sessions, size);

      // add contact
      pause(5000);
      LogUtil.logMessage(4, "onAddContact2");
      // add contacts 2
      addContacts(start, end, badPins, sessions, size);

      //onMessage
      pause(5000);
      LogUtil.logMessage(4, "onMessage");
      //send messages
      sendMessages(start, end, badPins, sessions, size);

      // onRemoveContactRequest / onRemoveGroupRequest
      pause(5000);
      LogUtil.logMessage(4, "onRemoveContactRequest2");
      LogUtil.logMessage(4, "onRemoveGroupRequest2");
      //remove contacts 2
      removeContacts(start, end, badPins, sessions, size);

      LogUtil.logMessage(4, "end");
    }
    catch (ServerException e)
    {
    }
  }


  /**
   * For each good user, makes two sendSearchResults calls, one naming each neighbour, with the
   * current time in milliseconds and as date text; a 100 ms pause follows each user.
   */
  private void sendMessages(int start, int end, Vector badPins, SessionManager sessions, int size) throws ServerException
  {
    Session2 session;
    for (int i = start; i < end && i < size; i++)
    {
      String sendPin = (String) pinIds.elementAt(i);

      if (badPins.contains(sendPin))
        continue;

      session = sessions.createSession("0", sendPin, this);

      if (session.isOpen())
      {
        //other
        int nextIndex = (i + 1) % size;
        int secondIndex = (i + 2) % size;

        session.sendSearchResults((String) contactNames.elementAt(i), (String) contactNames.elementAt(i), (String) contactNames.elementAt(nextIndex), java.lang.Long.toString(System.currentTimeMillis()), new Date().toString());

        //now other
        session.sendSearchResults((String) contactNames.elementAt(i), (String) contactNames.elementAt(i), (String) contactNames.elementAt(secondIndex), java.lang.Long.toString(System.currentTimeMillis()), new Date().toString());
        pause(100);
      }

    }
  }

  /**
   * Undoes addContacts: sends a folder update for each of the two neighbour names and a message
   * naming each neighbour's group.
   */
  private void removeContacts(int start, int end, Vector badPins, SessionManager sessions, int size) throws ServerException
  {
    Session2 session;
    for (int i = start; i < end && i < size; i++)
    {
      String sendPin = (String) pinIds.elementAt(i);

      if (badPins.contains(sendPin))
        continue;

      session = sessions.createSession("0", sendPin, this);

      if (session.isOpen())
      {

        //other
        int nextIndex = (i + 1) % size;
        int secondIndex = (i + 2) % size;

        // remove the other contacts
        session.sendFolderUpdate((String) contactNames.elementAt(nextIndex), null, null);

        if (extendedFeatures)
          pause(1000);

        session.sendFolderUpdate((String) contactNames.elementAt(secondIndex), null, null);
        // remove the groups
        session.sendMessage("group " + nextIndex, "group " + nextIndex);

        if (extendedFeatures)
          pause(1000);

        session.sendMessage("group " + secondIndex, "group " + secondIndex);
        pause(100);
      }
    }
  }

  /**
   * Gives each good user its next two neighbours as contacts, each in a group called "group" plus
   * that neighbour's index.
   */
  private void addContacts(int start, int end, Vector badPins, SessionManager sessions, int size) throws ServerException
  {
    Session2 session;
    for (int i = start; i < end && i < size; i++)
    {
      String sendPin = (String) pinIds.elementAt(i);

      if (badPins.contains(sendPin))
        continue;

      session = sessions.createSession("0", sendPin, this);

      if (session.isOpen())
      {
        // Neighbours wrap round the list: with 2000 users, index 1999 pairs with 0 and 1.
        int nextIndex = (i + 1) % size;
        int secondIndex = (i + 2) % size;

        // add contact and group
        session.sendContactUpdate((String) contactNames.elementAt(nextIndex), "group " + nextIndex, "group " + nextIndex, "adding contact");

        if (extendedFeatures)
          pause(1000);

        session.sendContactUpdate((String) contactNames.elementAt(secondIndex), "group " + secondIndex, "group " + secondIndex, "adding contact");
        pause(100);
      }
    }
  }

  /**
   * Overrides the base behaviour of sending the packet on: here it only logs the packet's
   * attributes.
   */
  @Override
  public void forwardRequest(Packet packet) throws IOException
  {
    // log the status...
    PaneLogAttribute logAttribute = new PaneLogAttribute();
    packet.fillLogAttributes(logAttribute);
    LogUtil.logAttributes(4, logAttribute);
    logAttribute.reset();
  }

}
