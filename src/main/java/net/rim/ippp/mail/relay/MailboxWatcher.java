package net.rim.ippp.mail.relay;

import com.sun.mail.pop3.POP3Folder;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.util.IdGenerator;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.shared.service.log.LogService;

/**
 * Polls the POP3 INBOX, routes each new message to the device, serves device requests for stored
 * messages, and sends outgoing mail over SMTP.
 */
public class MailboxWatcher extends MailHandler {

    /** The default polling interval (one half minute). */
    private static final int DEFAULT_POLL_SECONDS = 30;

    /** 1000 milliseconds in a second. */
    private static final int ONE_SECOND_MILLIS = 1000;

    /** True if the thread has been stopped. */
    private boolean stopped;

    /**
     * True if we are currently fetching a message. Concurrent accesses to the
     * folder are unsafe, so we need to synchronize
     */
    private boolean fetching;

    /** True if we are currently checking for new messages */
    private boolean checking;

    /** A list containing the message IDs (UIDs) */
    private Vector uids;

    /** The POP3 folder in which messages are stored. */
    private POP3Folder folder;

    /** The total number of messages in the folder. */
    private int messageCount;

    /** The 1-based index of the last message fetched */
    private int lastIndex;

    /** The UID of the last message fetched */
    private String lastUid;

    /** The last message fetched, note that this might have been deleted */
    private Message lastMessage;

    /**
     * Hashtable , mapping uids ( of messages we have sent to the device ) to their index number.
     */
    private Hashtable sentIndexes = new Hashtable();

    /** The polling interval in milliseconds. */
    private static int pollIntervalMillis;

    /** The mail session for sending SMTP messages. */
    private static Session session;

    /** The mail store for retrieving POP3 messages. */
    private static Store store;

    /** The singleton instance of the thread object. */
    private static MailboxWatcher instance;

    public MailboxWatcher(ThreadGroup parent, String name) {
        super(parent, name);

        // getInstance fails until a watcher has been constructed, and it returns the one
        // constructed last.
        instance = this;
    }

    /**
     * Returns a reference to the single instance of this class.
     *
     * @return a mail watcher instance.
     */
    public static MailboxWatcher getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Mailbox watcher not yet started!");
        }
        return instance;
    }

    /**
     * Gets the message identified by the given ID from the server. If the
     * message cannot be found, it returns null.
     *
     * @param id the cache key of the wanted message.
     * @return the message object, may be null if no message found.
     */
    @Override
    public synchronized MimeMessage fetchMessage(int id) {
        // Tells run to skip polling until this fetch returns.
        fetching = true;

        // An unknown id gives a null uid. A null uid matches no message, so the result is null.
        String uid = (String) uidCache.get(new Integer(id));

        try {
            while (checking) {
                // while the mailboxwatcher is busy checking for messages
                // then we need to wait for it
                wait(ONE_SECOND_MILLIS);
            }

            // The folder is closed and reopened to see mail that arrived since it was last opened.
            // Passing false leaves deletions unexpunged.
            folder.close(false);
            folder.open(Folder.READ_ONLY);

            Message[] msgs = folder.getMessages();

            FetchProfile profile = new FetchProfile();
            // Loads the UIDs for the whole folder before the search loop reads them.
            profile.add(UIDFolder.FetchProfileItem.UID);

            folder.fetch(folder.getMessages(), profile);

            // Search backwards, since we're probably looking for a more
            // recent message
            for (int i = msgs.length - 1; i >= 0; i--) {
                if (folder.getUID(msgs[i]).equals(uid)) {
                    fetching = false;
                    return (MimeMessage) msgs[i];
                }
            }
        } catch (MessagingException e) {
            // Failures are logged and reach the caller as null, the same as a message that was not
            // found.
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, e.toString());
            CmimeLogger.logThrowable(e);
        } catch (InterruptedException e) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, e.toString());
            CmimeLogger.logThrowable(e);
        }

        fetching = false;

        return null;
    }

    /**
     * Sends an outgoing message message to the server.
     *
     * @param msg the message to send, not null.
     */
    @Override
    public void sendMessage(MimeMessage msg) {
        try {
            Address[] addr = msg.getFrom();
            // A message without a From address is given the configured address and personal name
            // before sending.
            if (addr == null || addr.length == 0) {
                RimPublicProperties props = RimPublicProperties.getInstance();
                String email = props.getProperty("Email.address",
                        "no_email@test.com");
                String name = props.getProperty("Email.personal", "Test User");
                msg.setFrom(new InternetAddress(email, name));
            }

            Transport.send(msg);

        } catch (Throwable e) {
            // Any failure, including a send error, is only logged, so the caller gets no signal.
            CmimeLogger.logThrowable(e);
        }
    }

    /**
     * Initializes the polling interval and the mail session and store objects.
     */
    private static synchronized void initSession() {
        if (session == null) {
            RimPublicProperties props = RimPublicProperties.getInstance();
            int secs = props.getIntProperty("Email.pollInterval",
                    DEFAULT_POLL_SECONDS);

            // The default of 30 seconds gives 30000 ms.
            pollIntervalMillis = secs * ONE_SECOND_MILLIS;

            // The SMTP host must be set before the default session exists.
            // Session.getDefaultInstance keeps returning that first session, so later property
            // changes are not seen.
            System.setProperty("mail.smtp.host", props.getProperty(
                    "Email.smtpServer", "localhost"));

            session = Session.getDefaultInstance(System.getProperties(), null);

            // A failed connect is not retried: session is already set, so later calls to
            // initSession return at once.
            try {
                store = session.getStore("pop3");
                store.connect(props.getProperty("Email.pop3Server"), props
                        .getProperty("Email.userId"), props
                        .getProperty("Email.password"));
            } catch (MessagingException e) {
                CmimeLogger
                        .logMessage(LogService.LEVEL_ERROR, "Messaging Exception");
                CmimeLogger.logThrowable(e);
            }

        }
    }

    /**
     * @return the mail session.
     */
    public static Session getSession() {
        if (session == null) {
            initSession();
        }

        return session;
    }

    /**
     * @return the mail store containing all of the mail messages.
     */
    public static Store getStore() {
        if (store == null) {
            initSession();
        }

        return store;
    }

    /**
     * Runs the mailbox watcher. This checks for new messages once per polling
     * interval and routes them to the device.
     */
    @Override
    public void run() {
        initSession();

        try {
            folder = (POP3Folder) store.getFolder("INBOX");
            folder.open(Folder.READ_ONLY);

            uids = new Vector();

            messageCount = folder.getMessageCount();
            Message[] msgs = folder.getMessages();
            FetchProfile profile = new FetchProfile();
            profile.add(UIDFolder.FetchProfileItem.UID);
            profile.add(FetchProfile.Item.ENVELOPE);

            folder.fetch(folder.getMessages(), profile);

            // Messages present at startup count as seen. Later polls route only message numbers
            // above lastIndex.
            lastIndex = msgs.length;
            if (msgs.length > 0) {
                lastUid = folder.getUID(msgs[msgs.length - 1]);
                lastMessage = msgs[msgs.length - 1];
            }

            // Walking from the last message to the first fills uids newest first, the order
            // checkNewMessages relies on.
            for (int i = msgs.length - 1; i >= 0; i--) {
                String uid = folder.getUID(msgs[i]);
                uids.addElement(uid);

                // Grab uid of existing messages and put them in the cache
                MimeMessage msg = (MimeMessage) msgs[i];
                if (msg.getMessageID() != null) {
                    // Each message can be reached by two keys, the hash of its Message-ID and the
                    // hash of its UID. When two keys share a hash, the later UID wins.
                    uidCache.put(new Integer(msg.getMessageID().hashCode()),
                            uid);
                }
                uidCache.put(new Integer(uid.hashCode()), uid);
            }

            // A MessagingException from any poll leaves this loop, and the thread ends after
            // closing the store.
            while (!stopped && !MessageSender.isStopped()) {
                try {
                    // An interrupt only cuts the wait short; the poll still runs.
                    sleep(pollIntervalMillis);
                } catch (InterruptedException e) {
                }

                // While fetchMessage runs, the poll is skipped, not queued, and the next try comes
                // a full interval later.
                if (!fetching) {
                    CmimeLogger.logMessage(LogService.LEVEL_DEBUG,
                            "Checking for new messages...");
                    checking = true;
                    try {
                        checkNewMessages();
                    } finally {
                        checking = false;
                    }
                }
            }
        } catch (NoSuchProviderException e) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR,
                    "no such provider");
            CmimeLogger.logThrowable(e);

        } catch (MessagingException e) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR,
                    "messaging exception");
            CmimeLogger.logThrowable(e);
        } finally {
            try {
                store.close();
            } catch (MessagingException e) {
                CmimeLogger.logMessage(LogService.LEVEL_ERROR,
                        "messaging exception");
                CmimeLogger.logThrowable(e);
            }
        }
    }

    /**
     * Checks for new messages on the server and routes them to the device.
     * The folder is only examined when the total number of messages changed.
     *
     * @throws MessagingException if anything bad happens.
     */
    public synchronized void checkNewMessages() throws MessagingException
    {
        // you must close and reopen the folder to get updates
        folder.close(false);
        folder.open(Folder.READ_ONLY);

        Message[] msgs;
        int count = folder.getMessageCount();

        // two cases:
        // 1. the number of messages has been increased
        // 2. the number of messages has been decreased
        // We can ignore the 3rd case: an equal number of messages has been
        // added and deleted since last update

        CmimeLogger.logMessage(LogService.LEVEL_DEBUG,
                "Count[" + count + "] LastIndex[" + lastIndex + "]");

        // This holds only when count equals lastIndex. An unchanged count skips the poll even if
        // messages were both added and deleted.
        if (count < lastIndex + 1 && count >= lastIndex) {
            return;
        }

        // The whole folder is scanned, since deletions may have shifted new messages to numbers at
        // or below lastIndex. When the count fell, the whole folder is rescanned too.
        msgs = folder.getMessages();
        if (count >= lastIndex + 1) {
            CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "msgs.length = " + msgs.length);
        }

        FetchProfile profile = new FetchProfile();
        profile.add(UIDFolder.FetchProfileItem.UID);
        profile.add(FetchProfile.Item.ENVELOPE);
        folder.fetch(msgs, profile);

        String uid = null;
        int pos = 0;
        int insert = 0;
        int i = msgs.length - 1;
        // Walk backwards, sending each message until one that is already
        // known is reached

        for (; i >= 0; i--) {
            uid = folder.getUID(msgs[i]);

            // uids is ordered newest first, so the first known UID met on this backward walk marks
            // where already-seen mail begins.
            pos = uids.indexOf(uid);
            if (pos != -1) {
                CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "SKIPPING MESSAGE:n\tuid="
                        + uid + "\n\tsubject=" + msgs[i].getSubject());
                break;
            }

            CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Sending message to device:\n" + describeMessage((MimeMessage) msgs[i]));

            CmimePacket deviceMessage = new CmimePacket();

            deviceMessage.setDeviceIdentificationString(RimPublicProperties.getInstance().getProperty(
                    "Email.deviceId"));
            CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Sending to device pin: " + deviceMessage.getDeviceIdentificationString());

            deviceMessage.setID(IdGenerator.nextId());
            MimeMessage msg = (MimeMessage) msgs[i];
            try {
                // A failure writing the raw message is logged, and routing goes on.
                msg.writeTo(System.out);
            } catch (IOException ex) {
                CmimeLogger.logThrowable(ex);
            }

            if (msg.getMessageID() != null) {
                // Lets a later device request, keyed by this Message-ID hash, resolve to the UID.
                uidCache.put(new Integer(msg.getMessageID().hashCode()), uid);
            }

            deviceMessage.setData(encoder.encodeMessage(msg));
            sender.route(deviceMessage);
            // Inserting at insert++ while walking backwards keeps uids newest first. The newest
            // new UID lands at index 0 and the next older at 1.
            uids.insertElementAt(folder.getUID(msgs[i]), insert++);
            // Message numbers are 1-based, so one less is the 0-based position. For example,
            // message 6 is stored as 5.
            sentIndexes.put(uid, new Integer(msgs[i].getMessageNumber() - 1));
        }

        // Reconciles the older messages with uids so that after each step uids[pos] holds the UID
        // of msgs[i]. This runs only after a break; when every fetched message was new, i is
        // already below zero. Example: uids [E,D,C,B,A] with D known at pos 1 and B next gives
        // [E,D,B,A] and pos 2.
        for (i--; i >= 0; i--) {
            uid = folder.getUID(msgs[i]);
            int idx = uids.indexOf(uid, pos); // search from the current position on
            int idx2 = uids.indexOf(uid);

            if (idx != -1) {
                // the entries between the two positions were deleted
                for (int j = 1; j <= idx - pos - 1; j++) {
                    uids.remove(pos + 1);
                }
            } else {
                uids.insertElementAt(uid, pos + 1);
            }

            pos++;
        }
        // The next poll compares its count against this one.
        lastIndex = count;
        if (msgs.length > 0) {
            lastUid = folder.getUID(msgs[msgs.length - 1]);
        }
    }
}
