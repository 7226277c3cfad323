/*
 * Runs a small SMTP listener that takes mail from clients, stores each message as a file under the
 * incoming directory and forwards an encoded copy toward a device PIN; outgoing messages are
 * written as files under the outgoing directory. run() first calls loadIncomingIndex(), which sets
 * the JavaMail session and fills the inherited uidCache from files already on disk. It then
 * accepts connections and hands each socket to its own Worker thread. Workers add to the same
 * uidCache as they save messages, and fetchMessage() resolves a uid through that cache back to a
 * file and parses it with the session, so both depend on run() having started first.
 */
package net.rim.protocol.cmimelayer.mailboxwatcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.mail.relay.MailHandler;
import net.rim.ippp.mail.relay.MessageFileFilter;
import net.rim.ippp.util.IdGenerator;
import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.log.LogService;

/**
 * A message is keyed in uidCache by the hashCode of its message id, angle brackets included, and
 * its file name is that id without the brackets, so a uid maps to incoming/<id>.msg.
 */
public class SMTPServer extends MailHandler {

    // the port where we listen for smtp connections
    private static final int SMTP_PORT = 25;

    // the file extension of saved messages
    private static final String MESSAGE_FILE_EXTENSION = ".msg";

    // the directory of messages sent out
    private static final String OUTGOING_DIR = "outgoing";

    // the directory of messages received from clients
    private static final String INCOMING_DIR = "incoming";

    // This is the session object
    private Session session;

    /** 
     * Default constructor
     */
    public SMTPServer() {
        super();
    }

    /**
     * Constructor for thread based SMTPServer
     * 
     * @param group - the group to which this server belongs
     * @param name - the name of this server
     */
    public SMTPServer(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
     * Given the UID for a message, locate the file in the incoming directory
     * that contains this message and convert it back into a MIME message.
     * Return this message to the caller.  Note if you cannot retrieve
     * the message for any reason return the null object.
     * 
     * @param uid that we are interested in
     * @return the entire message contents
     */
    @Override
    public MimeMessage fetchMessage(int uid) {
        String filename;
        Message rc = null;
        // The uid is the hashCode of the bracketed message id, as stored by loadIncomingIndex() or
        // the DATA handler; an unknown uid yields null without touching the disk.
        filename = (String)uidCache.get(new Integer(uid));
        if (filename == null) {
            return null;
        }
        try {
            // incomingFile() throws IOException for an id that resolves outside the incoming
            // directory, which lands in the catch below and gives null.
            FileInputStream in = new FileInputStream(incomingFile(filename));
            // Parsing uses the session set by loadIncomingIndex(), so fetching relies on run()
            // having started.
            rc = new MimeMessage(this.session, in);
            in.close();
        } catch (IOException e) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, e.toString());
            rc = null;
        } catch (MessagingException e) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, e.toString());
            rc = null;
        }
        return (MimeMessage)rc;
    }

    /**
     * Returns the file in the incoming directory that holds the message
     * with the given message id.
     *
     * @param messageId the message id, including its angle brackets
     * @return the file of the message
     * @throws IOException if the file does not lie inside the incoming directory
     */
    private static File incomingFile(String messageId) throws IOException {
        File file = new File(INCOMING_DIR + File.separator
                + messageId.substring(1, messageId.length() - 1)
                + MESSAGE_FILE_EXTENSION);
        // Both paths are canonicalized so that ".." segments and links are resolved before the
        // prefix test; the trailing separator keeps a sibling such as incoming2 from passing as
        // inside incoming.
        String basePath = new File(INCOMING_DIR).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid message id: " + messageId);
        }
        return file;
    }

    /**
     * Invoke this method to send a message out given the following API from
     * MIMEMessage - public void writeTo(OutputStream os) throws IOException,
     * MessagingException Writes this part to an OutputStream, including the MIME
     * header that defines this part. The data for this part must be encoded
     * using the Content-Transfer-Encoding specified by the
     * getEncoding/setEncoding method. The only changes made to the headers, if
     * any, are that the original Content-Transfer-Encoding header is preserved,
     * if present, and if any changes were made to the message content during
     * encoding that update the appropriate headers.
     * @param msg the message to send out to the user
     */
    @Override
    public void sendMessage(MimeMessage msg) {
        try {
            // The whole write runs while holding the lock object obtained from POP3Server, so it
            // is serialized with any other code synchronized on that same object.
            synchronized (POP3Server.getLock()) {
                // make certain that we copy the proper sender
                Address[] sender = msg.getFrom();
                // A message with no From header gets one built from the Email.address and
                // Email.personal properties, each with a fixed fallback, before it is written.
                if (sender == null || sender.length == 0) {
                    // set the from header to the configured address
                    RimPublicProperties properties = RimPublicProperties.getInstance();
                    msg.setFrom(new InternetAddress(properties.getProperty(
                            "Email.address", "no_email@test.com"),
                            properties.getProperty("Email.personal", "Test User")));
                }

                File outgoing = new File(SMTPServer.OUTGOING_DIR);
                // mkdirs() just returns false when the directory already exists, so calling it on
                // every send is fine.
                outgoing.mkdirs();

                // Add a new message to the list of messages we are maintaining.
                File outgoingFile = new File(OUTGOING_DIR + File.separator
                        + msg.hashCode() + MESSAGE_FILE_EXTENSION);
                // The file name is the message object's hashCode, for example outgoing/12345.msg,
                // or outgoing/-678.msg for a negative hash; createNewFile() does nothing if the
                // file already exists, and the stream below then overwrites it.
                outgoingFile.createNewFile();
                FileOutputStream out = new FileOutputStream(outgoingFile);
                msg.writeTo(out);
                out.close();
            }
        } catch (IOException ioe) {
            // Failures are only logged; the caller gets no signal that the message was not stored.
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, ioe.toString());
        } catch (MessagingException me) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, me.toString());
        }
    }

    /**
     * Puts Email.smtpServer into the mail.smtp.host system property before the session is obtained
     * from those properties. It then rebuilds uidCache from the saved message files, so messages
     * stored before a restart can still be fetched.
     */
    private void loadIncomingIndex() {
        System.setProperty("mail.smtp.host", RimPublicProperties.getInstance()
                .getProperty("Email.smtpServer", "localhost"));
        this.session = Session.getDefaultInstance(System.getProperties(), null);
        File incoming = new File(INCOMING_DIR);
        incoming.mkdirs();
        File[] incomingFiles = incoming.listFiles(new MessageFileFilter());
        // Read in the files that have been previously saved to disk
        Message message = null;
        for (int i = 0; i < incomingFiles.length; i++) {
            String filename = incomingFiles[i].getName();
            int extensionIndex = filename.indexOf(MESSAGE_FILE_EXTENSION);
            String messageId = "<" + filename.substring(0, extensionIndex) + ">";
            uidCache.put(new Integer(messageId.hashCode()), messageId);
        }
    }

    /**
     * Listens on the SMTP port and starts a worker thread for every
     * client that connects.
     */
    @Override
    public void run() {
        Socket socket = null;
        ServerSocket serverSocket = null;
        // The listening port comes from Email.smtpPort and falls back to 25 when unset.
        int port = RimPublicProperties.getInstance().getIntProperty("Email.smtpPort", SMTP_PORT);

        // build up an index file for all the messages we know about
        loadIncomingIndex();

        try {
            serverSocket = new ServerSocket(port);
            CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "SMTPServer.Started");
        } catch (IOException e) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, e.toString()
                    + ": PORT: " + port);
            // Failing to bind, for example because the port is already in use, ends the whole JVM
            // with status 1 rather than just this thread.
            System.exit(1);
        }

        // Accept clients for as long as the server runs
        while (true) {
            socket = null;
            try {
                CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "SMTPServer.WaitingForClient");
                // accept() blocks until a client connects; each connection then gets its own
                // Worker, so one slow client does not hold up the others.
                socket = serverSocket.accept();
                CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "SMTPServer.ClientConnecting:"
                                + socket.getInetAddress().getHostAddress());
            } catch (java.io.IOException e) {
                CmimeLogger.logMessage(LogService.LEVEL_ERROR,
                        e.toString());
            }
            (new Worker(socket)).start();
        }
    }

    /**
     * @param args not used
     */
    public static void main(String[] args) {
        // Arguments are ignored; the port, host and other settings are read from
        // RimPublicProperties inside run().
        SMTPServer server = new SMTPServer();
        server.start();
    }

    /**
     * Private class that handles a single client connection
     * in a thread of its own.
     */
    private class Worker extends Thread {
        /**
         * The connected client socket; each Worker serves exactly one connection.
         */
        private Socket socket;

        private String[] arguments;

        private static final String GREETING_PREFIX = "220 ";

        private static final String OK_REPLY = "250 OK";

        private static final String START_DATA_REPLY = "354 Start mail input; end with <CRLF>.<CRLF>";

        private static final String NO_SUCH_USER_REPLY = "550 No such user here";

        private static final String MESSAGE_FILE_EXTENSION = ".msg";

        // Each message arrives with a unique header line
        // indicating the message-id of this message.
        // We will use this id as the key of the message in the uid cache
        private static final String MESSAGE_ID_HEADER = "Message-id:";

        /**
         * A line holding only this dot ends the DATA section.
         */
        private static final String DATA_TERMINATOR = ".";

        /**
         * Replies use CRLF line ends, while stored message lines are joined with a bare \n.
         */
        private static final String CRLF = "\r\n";

        // This is the list of commands we currently ACK on our
        // connection to the client
        private final String[] COMMANDS = { "EHLO", "HELO", "MAIL", "RCPT",
                "DATA", "RSET", "NOOP", "QUIT", "VRFY" };

        public Worker(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                BufferedInputStream br;
                OutputStreamWriter ow;
                MimeMessage message;
                InternetAddress dest = null;
                // Any read that waits longer than this throws SocketTimeoutException; while
                // waiting for a command it is logged and the worker returns, and during DATA it
                // surfaces in the outer IOException catch.
                socket.setSoTimeout(10 * 60 * 1000); // 10 minute timeout
                // The same buffered stream is shared by readCommand() and the DATA reader below.
                br = new BufferedInputStream(socket.getInputStream());
                ow = new OutputStreamWriter(socket.getOutputStream());
                // The 220 greeting names the host from Email.serverHost and is sent before any
                // command is read.
                ow.write(GREETING_PREFIX
                        + RimPublicProperties.getInstance().getProperty(
                                "Email.serverHost", "localhost") + " SMTP" + CRLF);
                ow.flush();
                int commandResponse = 0;
                boolean quit = false;
                while (!quit) {
                    String command;
                    try {
                        command = POP3Server.readCommand(br);
                        // the client closed the connection
                        if (command == null) {
                            return;
                        }
                    } catch (SocketTimeoutException e) {
                        CmimeLogger.logMessage(LogService.LEVEL_ERROR,
                                socket.getPort() + " Timeout waiting for Hello");
                        return;
                    }
                    // Upper-casing happens before both parsing and the RCPT address extraction, so
                    // recipient addresses reach InternetAddress in upper case, for example
                    // USER@HOST.
                    command = command.toUpperCase();
                    commandResponse = parseCommand(command);
                    // Unrecognized commands (-1) are not logged here.
                    if (commandResponse != -1) {
                        CmimeLogger
                                .logMessage(LogService.LEVEL_DEBUG,
                                        "SMTPServer::Received command: "
                                                + command);
                    }
                    // The case numbers are indexes into COMMANDS, so reordering that array changes
                    // which case each command reaches.
                    switch (commandResponse) {
                    // EHLO command received
                    case 0:
                    // HELO command received
                    case 1:
                        // EHLO and HELO both get a plain 250 with no extension list.
                        ow.write(OK_REPLY + CRLF);
                        ow.flush();
                        break;
                    // MAIL command received
                    case 2:
                        // The sender in MAIL FROM is not recorded; any value is accepted.
                        ow.write(OK_REPLY + CRLF);
                        ow.flush();
                        break;
                    // RCPT TO command received
                    case 3:
                        int startIndex = -1;
                        int stopIndex = -1;
                        // For "RCPT TO:<USER@HOST>", start is just past '<' and stop is the last
                        // '>', giving USER@HOST; for "RCPT TO:USER@HOST", start is just past "TO:"
                        // and stop is the end of the line.
                        startIndex = command.indexOf("<");
                        if (startIndex == -1) {
                            startIndex = command.indexOf("TO:");
                            if (startIndex != -1) {
                                startIndex = startIndex + 3;
                            }
                        } else {
                            startIndex = startIndex + 1;
                        }
                        stopIndex = command.lastIndexOf(">");
                        if (stopIndex == -1) {
                            stopIndex = command.length(); // use it anyway
                        }
                        // stopIndex can no longer be -1 here, so only a missing '<' and "TO:" skip
                        // the parse; in that case, or when InternetAddress rejects the text, dest
                        // keeps whatever an earlier RCPT set, or null.
                        if (startIndex != -1 && stopIndex != -1) {
                            try {
                                dest = new InternetAddress(command.substring(
                                        startIndex, stopIndex));
                            } catch (AddressException ae) {
                            }
                        }
                        // Every RCPT gets 250 whether or not an address was parsed, and only the
                        // last parsed recipient is kept; RSET does not clear it.
                        ow.write(OK_REPLY + CRLF);
                        ow.flush();
                        break;
                    // DATA command received
                    case 4:
                        // before reading any data from the reader - send reply:
                        ow.write(START_DATA_REPLY + CRLF);
                        ow.flush();
                        // read the mime message up to the terminating line
                        // and note its message id
                        BufferedReader bufferedReader2 = new BufferedReader(
                                new InputStreamReader(br));
                        // The message text is gathered in memory by string concatenation before
                        // anything is written to disk.
                        String data = "";
                        // The random id is kept when the message carries no Message-id header, so
                        // every message still gets a distinct file; it is wrapped in brackets to
                        // match the form incomingFile() strips.
                        String messageId = "<" + UUID.randomUUID() + ">"; // temporary filename
                        String contents = null;
                        String next = null;
                        boolean lookForId = true; // true while we are still
                                                    // looking for an id
                        next = bufferedReader2.readLine();
                        StringTokenizer st3 = null;
                        // The terminator test runs before un-stuffing, so only a line that is
                        // exactly "." ends the data; a stuffed ".." becomes "." and is kept as
                        // content.
                        while (!next.equals(DATA_TERMINATOR)) {
                            // the client doubled a leading dot (dot stuffing)
                            if (next.startsWith(".")) next = next.substring(1);
                            // process this line here
                            if (lookForId) {
                                // Only the first Message-id header is used, matched
                                // case-insensitively as the first whitespace-separated token; for
                                // "Message-ID: <abc@host>" the id becomes "<abc@host>" with its
                                // brackets.
                                st3 = new StringTokenizer(next);
                                if (st3.hasMoreElements()) {
                                    if (st3.nextToken().equalsIgnoreCase(
                                            MESSAGE_ID_HEADER)) {
                                        messageId = st3.nextToken();
                                        lookForId = false;
                                    }
                                }
                            }
                            // Each line is stored with a bare \n in place of the CRLF the client
                            // sent.
                            contents = next + "\n";
                            data = data + contents;
                            next = bufferedReader2.readLine();
                        }
                        // register the message id
                        uidCache.put(new Integer(messageId.hashCode()),
                                messageId);

                        // save the message read from the client to disk
                        try {
                            // The cache entry above is made before the file is saved, and the
                            // directory is created on demand.
                            File incomingDirectory = new File(INCOMING_DIR);
                            incomingDirectory.mkdirs();
                            // incomingFile() throws IOException for an id that resolves outside
                            // the incoming directory, which sends the 550 reply below.
                            File savedFile = incomingFile(messageId);
                            // If a message with the same id was stored before, createNewFile()
                            // leaves the file in place and FileWriter truncates and overwrites it.
                            savedFile.createNewFile();
                            FileWriter fw = new FileWriter(savedFile);
                            fw.write(data);
                            fw.close();
                            FileInputStream inputStream = new FileInputStream(
                                    savedFile);
                            // The saved text is read back through the session, so the encoder
                            // works on a parsed MimeMessage rather than the raw string.
                            message = new MimeMessage(getSession(SMTPServer.this),
                                    inputStream);
                            inputStream.close();
                            // for the time being we can only send to one pin. Fix this?              
                            CmimePacket da = new CmimePacket();
                            // a recipient that did not parse leaves dest unset and takes Email.deviceId
                            String pin = dest == null ? null : DeviceMappings.getInstance().findPinByEmail(dest.getAddress());
                            // Recipients without a PIN mapping, like unparsed ones, go to the
                            // device id configured in Email.deviceId.
                            if (pin == null) {
                                pin = RimPublicProperties.getInstance().getProperty(
                                        "Email.deviceId", "2100000A");
                            }
                            da.setDeviceIdentificationString(pin);
                            CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Sending"
                                    + " to device pin: " + da.getDeviceIdentificationString());
                            // assign this message a unique internal id for pushing it
                            // out the door
                            da.setID(IdGenerator.nextId());
                            // encoder is inherited and turns the parsed message into the packet
                            // payload.
                            da.setData(encoder.encodeMessage(message));
                            // Run alone (no CMIME layer) the server only stores the message.
                            if (da.getDeviceIdentificationString() != null && sender != null) {
                                sender.route(da);
                            }
                            // The 250 is sent only after the message has been saved, encoded and,
                            // where a sender exists, routed.
                            ow.write(OK_REPLY + CRLF);
                            ow.flush();
                        } catch (MessagingException me) {
                            // TODO: handle an errored message
                            break;
                        } catch (IOException me) {
                            // TODO: handle an errored message 
                            ow.write(NO_SUCH_USER_REPLY + CRLF);
                            ow.flush();
                            break;
                        }
                        break;

                    // RSET command received
                    case 5:
                        ow.write(OK_REPLY + CRLF);
                        ow.flush();
                        break;

                    // NOOP command received
                    case 6:
                        ow.write(OK_REPLY + CRLF);
                        ow.flush();
                        break;

                    // QUIT command received
                    case 7:
                        quit = true;
                        ow.write(OK_REPLY + CRLF);
                        ow.flush();
                        // Closing a socket's output stream also closes the socket, so the
                        // connection ends here and the loop then stops because quit is set.
                        ow.close();
                        break;

                    // VRFY command received
                    case 8:
                        // VRFY is acknowledged with 250 without checking the user.
                        ow.write(OK_REPLY + CRLF);
                        ow.flush();
                        break;

                    // Invalid command
                    default:
                    }
                }
            } catch (java.io.IOException e) {
                // Any other I/O error, including a timeout during DATA, is logged and ends this
                // worker.
                CmimeLogger.logMessage(LogService.LEVEL_ERROR, e.toString());
            }
        }

        /**
         * Parse the command and set up any arguments there are any exist
         * 
         * @param input
         *            String containing the command received.
         * @return an integer representing the command received, -1 in case of
         *         failure
         */
        private int parseCommand(String input) {
            // Returns the index of the first token in COMMANDS; for example "MAIL FROM:<A@B>"
            // gives 2, with arguments set to {"FROM:<A@B>"}.
            StringTokenizer st = new StringTokenizer(input);
            int rc = -1;
            // A blank line has no token, so "" is matched and -1 results.
            String token = st.hasMoreTokens() ? st.nextToken() : "";
            for (int i = 0; i < COMMANDS.length; i++) {
                // The names are distinct, so at most one index matches even though the loop does
                // not stop early.
                if (token.equalsIgnoreCase(COMMANDS[i])) {
                    rc = i;
                }
            }
            if (st.hasMoreTokens()) {
                String temp[] = new String[st.countTokens()];
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = st.nextToken();
                }
                // arguments is replaced on every call, so it only ever holds the tokens of the
                // latest command.
                arguments = temp;
            } else {
                arguments = null;
            }
            return rc;
        }
    }

    /**
     * Gives the inner Worker access to the session field; it is null until loadIncomingIndex() has
     * run.
     */
    public static Session getSession(SMTPServer smtpServer) {
        return smtpServer.session;
    }

}
