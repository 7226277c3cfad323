/*
 * Exercises the CMIME layer inside the test's JVM. A CmimeProtocol is wired above a do-nothing
 * GmeEnd service; a daemon thread drains everything the layer sends down into the toDevice queue,
 * and fromDevice writes device packets up into it. The class setup sets the standalone mail
 * properties, starts the layer and waits for its SMTP and POP3 ports. The tests then send mail
 * through JavaMail, raw sockets or MailReceptorServlet and use awaitPacketWith to find the
 * matching packet. All tests share the one layer, the queue and the incoming and outgoing
 * directories; teardown removes those directories only if they did not exist before.
 */
package net.rim.protocol.cmimelayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.mail.relay.MailboxWatcher;
import net.rim.protocol.cmimelayer.mailboxwatcher.UnixMailHandler;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.service.Service;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.web.server.servlets.MailReceptorServlet;

/**
 * Mail through the CMIME layer in standalone mode: the layer is started under a GME end that
 * stands for the device side; mail sent to its SMTP port reaches that end, mail the device sends
 * is fetched from its POP3 port. Also the mailbox watcher (connect mode) against that POP3 server,
 * and the Unix mail handler's main.
 */
public class MailTest {

    /**
     * Set as Email.deviceId and expected as the header of every packet the layer sends to the
     * device.
     */
    private static final String PIN = "2100000a";

    /**
     * Read when the class loads, before the layer can create the directory, so teardown deletes
     * only a directory that this run created.
     */
    private static boolean hadIncoming = new File("incoming").exists();

    private static boolean hadOutgoing = new File("outgoing").exists();

    /**
     * Chosen by freePort at setup and passed to the layer through RimPublicProperties.
     */
    private static int smtpPort;

    private static int pop3Port;

    private static CmimeProtocol cmime;

    /** What the layer sends towards the device */
    private static final BlockingQueue<HigherLayerPacket> toDevice = new LinkedBlockingQueue<>();

    /** The device side's way into the layer */
    private static ServiceToServiceFilterOutputStream fromDevice;

    /** The GME layer's place in the graph, below CMIME */
    private static class GmeEnd extends Service {
        /**
         * Empty name lists and do-nothing lifecycle methods: the service only gives the two
         * streams an end below CMIME.
         */
        public List getInputNames() { return new Vector(); }
        public List getOutputNames() { return new Vector(); }
        public void start() { }
        public void pause() { }
        public void resume() { }
        public void stop() { }
        public int getPriority() { return 4; }
    }

    @BeforeClass
    public static void startLayer() throws Exception {
        // The ports are chosen before the properties are set, so the values the layer reads are
        // free ones.
        smtpPort = freePort();
        pop3Port = freePort();
        // RimPublicProperties is a single shared instance, so these settings, and those the
        // watcher test adds later, hold for every test in the class.
        RimPublicProperties p = RimPublicProperties.getInstance();
        p.setProperty("Email.mode", "standalone");
        p.setProperty("Email.smtpPort", String.valueOf(smtpPort));
        p.setProperty("Email.pop3Port", String.valueOf(pop3Port));
        p.setProperty("Email.deviceId", PIN);
        p.setProperty("Email.address", "device@example.com");
        p.setProperty("Email.userId", "device");
        p.setProperty("Email.password", "secret");

        cmime = new CmimeProtocol();
        cmime.setServiceId("CMIME");
        Service gme = new GmeEnd();
        gme.setServiceId("GME");
        // GME becomes CMIME's downstream before either stream between them is created.
        cmime.addDownstream(gme);
        // in reads what CMIME writes towards GME; fromDevice, created for the same pair, is how
        // the tests write into CMIME as GME does.
        final ServiceToServiceFilterInputStream in = ServiceToServiceFilterInputStream.create(gme, "CMIME", 1);
        fromDevice = ServiceToServiceFilterOutputStream.create(gme, "CMIME", 1);
        // Every packet is queued whatever its payload, and awaitPacketWith skips those it does not
        // want; the loop ends only when readPacket throws an IOException.
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    toDevice.add((HigherLayerPacket) in.readPacket());
                }
            } catch (IOException e) {
                // layer stopped
            }
        });
        // A daemon thread, so the reader, blocked in readPacket, does not keep the JVM alive after
        // the tests.
        reader.setDaemon(true);
        reader.start();

        cmime.start();
        // The tests start only after both ports accept a connection, or setup fails after about 10
        // s each.
        waitForPort(smtpPort);
        waitForPort(pop3Port);
    }

    @AfterClass
    public static void stopLayer() throws IOException {
        cmime.stop();
        // Only a directory this run created is removed; one that was already there is left with
        // its files.
        if (!hadIncoming) {
            delete(new File("incoming"));
        }
        if (!hadOutgoing) {
            delete(new File("outgoing"));
        }
    }

    @Test
    public void mailToSmtpPortIsStoredAndReachesTheDevice() throws Exception {
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", "localhost");
        props.setProperty("mail.smtp.port", String.valueOf(smtpPort));
        Session session = Session.getInstance(props);
        // Two mails in a row show that the layer still delivers after the first.
        for (String subject : new String[] {"To the device 1", "To the device 2"}) {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress("friend@example.org"));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress("user@example.com"));
            message.setSubject(subject);
            message.setText("Hello device");
            Transport.send(message);

            // awaitPacketWith skips packets left by other tests; this mail's packet must carry the
            // PIN as header and 1 as its first payload byte.
            HigherLayerPacket packet = awaitPacketWith(subject);
            assertEquals(PIN, new String(packet.getHeader()));
            assertEquals("a message to the device", 1, packet.getPayload()[0]);
            File stored = new File("incoming", message.getMessageID().replaceAll("[<>]", "") + ".msg");
            assertTrue(stored + " stored", stored.isFile());
        }
    }

    /** A Date header without the optional weekday keeps the rest of the mail in the frame. */
    @Test
    public void mailWithADateWithoutWeekdayReachesTheDeviceWhole() throws Exception {
        MimeMessage message = mailToTheUser("No weekday", "Dated without a weekday");
        // Set after mailToTheUser, before sending, so this Date replaces the one JavaMail would
        // add; the test passes only if the body text, which follows the headers, still reaches the
        // device.
        message.setHeader("Date", "1 Dec 2026 10:00:00 +0000");
        Transport.send(message);
        awaitPacketWith("Dated without a weekday");
    }

    /** A mail from a friend to the user, sent through the SMTP port. */
    private static MimeMessage mailToTheUser(String subject, String text) throws Exception {
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", "localhost");
        props.setProperty("mail.smtp.port", String.valueOf(smtpPort));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress("friend@example.org"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("user@example.com"));
        message.setSubject(subject);
        message.setText(text);
        return message;
    }

    @Test
    public void deviceFetchesMoreOfAStoredMessage() throws Exception {
        // The first 11 characters, "0123456789 ", are the part the request below skips by asking
        // from offset 11.
        MimeMessage message = mailToTheUser("A long one", "0123456789 the rest of the text");
        Transport.send(message);
        awaitPacketWith("A long one");

        // The message is named by the hashCode of its Message-ID, as the layer's packet is
        // expected to have named it; the answer must start with 5 and hold only the text from
        // offset 11 on.
        fromDevice.writePacket(new HigherLayerPacket(0, PIN.getBytes(), new byte[0], false, 8, "CMIME".getBytes(),
                                                     moreRequest(message.getMessageID().hashCode(), 11, 100)));
        HigherLayerPacket more = awaitPacketWith("the rest of the text");
        assertEquals("message content", 5, more.getPayload()[0]);
        assertTrue(!new String(more.getPayload(), StandardCharsets.ISO_8859_1).contains("0123456789"));

        // An id that belongs to no stored message gets a status answer: (byte) 254 is -2, the
        // value Java reads from that signed payload byte.
        fromDevice.writePacket(new HigherLayerPacket(0, PIN.getBytes(), new byte[0], false, 9, "CMIME".getBytes(),
                                                     moreRequest(12345, 0, 100)));
        HigherLayerPacket status = awaitPacketWith("Desktop couldn't find original message.");
        assertEquals("status", (byte) 254, status.getPayload()[0]);
    }

    @Test
    public void mailFromTheDeviceIsFetchedFromPop3Port() throws Exception {
        // Counts the files already in outgoing, so the wait below needs two new ones; count treats
        // a missing directory as empty.
        int before = count(new File("outgoing"));
        for (String subject : new String[] {"From the device 1", "From the device 2"}) {
            // The body has lines that begin with a dot, one of them a lone dot, which would end
            // the mail on the wire unless it is stuffed.
            fromDevice.writePacket(new HigherLayerPacket(0, PIN.getBytes(), new byte[0], false, 7, "CMIME".getBytes(),
                                                         deviceMessage("friend@example.org", subject, "Sent from the device\r\n.\r\n.abc")));
        }
        // Waits up to 20 s without failing; if the files never appear, the subject checks below
        // fail instead.
        long deadline = System.currentTimeMillis() + 20000;
        while (count(new File("outgoing")) < before + 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }

        Store store = pop3();
        store.connect("localhost", pop3Port, "device", "secret");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        List<String> subjects = new ArrayList<>();
        // The mailbox may also hold mails from other tests, so only subjects starting with "From
        // the device" are checked in detail.
        for (Message m : inbox.getMessages()) {
            subjects.add(m.getSubject());
            if (m.getSubject().startsWith("From the device")) {
                assertEquals("friend@example.org", ((InternetAddress) m.getRecipients(Message.RecipientType.TO)[0]).getAddress());
                assertEquals("device@example.com", ((InternetAddress) m.getFrom()[0]).getAddress());
                // lines that begin with a dot go out stuffed and come back whole
                assertEquals("Sent from the device\n.\n.abc", ((String) m.getContent()).trim().replace("\r\n", "\n"));
            }
        }
        inbox.close(false);
        store.close();
        assertTrue(subjects.toString(), subjects.contains("From the device 1"));
        assertTrue(subjects.toString(), subjects.contains("From the device 2"));

        try {
            // A fresh store with the wrong password must be refused at connect time.
            pop3().connect("localhost", pop3Port, "device", "wrong");
            fail("a bad password must be refused");
        } catch (AuthenticationFailedException e) {
            // refused
        }
    }

    /**
     * Raw SMTP: the stuffing dot of a line that starts with a dot is dropped; a mail without a
     * Message-ID is stored in a file of its own; a recipient that does not parse still gets the
     * mail to the configured device.
     */
    @Test
    public void smtpServerStoresWhatTheClientSent() throws Exception {
        // A snapshot of incoming, so the one file this mail adds can be found afterwards by
        // difference.
        List<String> before = Arrays.asList(new File("incoming").list());
        try (Socket s = new Socket("localhost", smtpPort)) {
            s.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            assertTrue(in.readLine().startsWith("220 "));
            // The recipient does not parse as an address, yet each command must still be answered
            // 250 OK.
            for (String command : new String[] {"HELO client", "MAIL FROM:<friend@example.org>", "RCPT TO:<no spaces allowed@@bad>"}) {
                s.getOutputStream().write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
                assertEquals(command, "250 OK", in.readLine());
            }
            s.getOutputStream().write("DATA\r\n".getBytes(StandardCharsets.US_ASCII));
            assertTrue(in.readLine().startsWith("354 "));
            // "..hidden line" is a stuffed line that must be stored as ".hidden line"; the lone
            // dot ends the data, and the mail has no Message-ID header.
            s.getOutputStream().write(("From: friend@example.org\r\nSubject: Stuffed\r\n\r\nfirst\r\n..hidden line\r\n.\r\n")
                .getBytes(StandardCharsets.US_ASCII));
            assertEquals("250 OK", in.readLine());
        }
        assertEquals(PIN, new String(awaitPacketWith("Stuffed").getHeader()));
        List<String> added = new ArrayList<>(Arrays.asList(new File("incoming").list()));
        added.removeAll(before);
        // Exactly one new file must appear, though there is no Message-ID to name it by.
        assertEquals(added.toString(), 1, added.size());
        String stored = new String(Files.readAllBytes(new File("incoming", added.get(0)).toPath()), StandardCharsets.US_ASCII);
        // The stored mail is expected with bare \n line ends, the end-of-data dot gone and the
        // stuffing dot removed.
        assertTrue(stored, stored.endsWith("\nfirst\n.hidden line\n"));
    }

    @Test
    public void pop3AnswersQuitOnce() throws Exception {
        try (Socket s = new Socket("localhost", pop3Port)) {
            s.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            assertEquals("+OK", in.readLine());
            for (String command : new String[] {"USER device", "PASS secret", "QUIT"}) {
                s.getOutputStream().write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
                assertEquals(command, "+OK", in.readLine());
            }
            // After QUIT the server must close the connection, so the next read gives end of
            // stream (null); a second reply fails the check, and silence ends in a timeout after
            // 20 s.
            assertEquals(null, in.readLine());
        }
    }

    /** A command that reaches the POP3 port in two pieces is one command; RETR needs a number. */
    @Test
    public void pop3ReadsCommandsByLine() throws Exception {
        try (Socket s = new Socket("localhost", pop3Port)) {
            s.setSoTimeout(20000);
            // Nagle's delay is off and the writes are 500 ms apart, so "USER dev" and "ice" are
            // likely to reach the server as separate segments that it must join into one line.
            s.setTcpNoDelay(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            assertEquals("+OK", in.readLine());
            s.getOutputStream().write("USER dev".getBytes(StandardCharsets.US_ASCII));
            Thread.sleep(500);
            s.getOutputStream().write("ice\r\n".getBytes(StandardCharsets.US_ASCII));
            assertEquals("USER", "+OK", in.readLine());
            s.getOutputStream().write("PASS secret\r\n".getBytes(StandardCharsets.US_ASCII));
            assertEquals("PASS", "+OK", in.readLine());
            // RETR without a message number must be refused with -ERR.
            s.getOutputStream().write("RETR\r\n".getBytes(StandardCharsets.US_ASCII));
            assertEquals("RETR", "-ERR", in.readLine());
        }
    }

    @Test
    public void mailboxWatcherRoutesNewMailOfThePop3MailboxToTheDevice() throws Exception {
        RimPublicProperties p = RimPublicProperties.getInstance();
        // Points the watcher at the layer's own POP3 server, polling every second; the port is
        // given as a system property, not in RimPublicProperties.
        p.setProperty("Email.pop3Server", "localhost");
        p.setProperty("Email.pollInterval", "1");
        System.setProperty("mail.pop3.port", String.valueOf(pop3Port));
        // A file placed in outgoing shows up in the layer's POP3 mailbox, as the POP3 test above
        // also relies on.
        new File("outgoing").mkdirs();
        new File("outgoing", "watched.msg").delete(); // left by an earlier run, it would not be new
        MailboxWatcher watcher = new MailboxWatcher(new ThreadGroup("connect"), "MailHandler");
        watcher.start();
        // The pause gives the watcher time to look at the mailbox before the new file appears, so
        // the file counts as new mail.
        Thread.sleep(3000);
        Files.write(new File("outgoing", "watched.msg").toPath(),
                    ("Date: Tue, 1 Dec 2026 10:00:00 +0000\r\nFrom: friend@example.org\r\nTo: device@example.com\r\n"
                     + "Subject: Seen by the watcher\r\n\r\nNew mail\r\n").getBytes(StandardCharsets.US_ASCII));
        HigherLayerPacket packet = awaitPacketWith("Seen by the watcher");
        assertEquals(PIN, new String(packet.getHeader()));
    }

    @Test
    public void mailPostedByAnMtaToTheReceptorServletReachesTheDeviceOfItsAddress() throws Exception {
        DeviceMappings.getInstance().addSimulatorMapping(PIN, "receptor@example.com", null);
        assertEquals(200, postToReceptor("receptor@example.com", "Through the MTA", "Hello from the MTA"));
        HigherLayerPacket packet = awaitPacketWith("Through the MTA");
        assertEquals(PIN, new String(packet.getHeader()));
    }

    @Test
    public void mailPostedToTheReceptorServletForAnAddressOfNoDeviceIsRefused() throws Exception {
        assertEquals(404, postToReceptor("nobody@example.com", "To no device", "Hello"));
    }

    /** Posts a mail for the address to the mail receptor servlet, as an MTA does; returns the status. */
    private static int postToReceptor(String address, String subject, String text) throws Exception {
        // A CRLF header block and body, fed to the servlet through a ServletInputStream that reads
        // it byte by byte and gives -1 at its end.
        final ByteArrayInputStream mail = new ByteArrayInputStream(
            ("X-Original-To: " + address + "\r\nFrom: friend@example.org\r\nTo: " + address + "\r\n"
             + "Subject: " + subject + "\r\n\r\n" + text + "\r\n").getBytes(StandardCharsets.US_ASCII));
        final ServletInputStream body = new ServletInputStream() {
            public int read() {
                return mail.read();
            }
        };
        // The proxies answer only what the servlet uses: the request gives the body for
        // getInputStream and null otherwise, so a servlet call to a method that returns a
        // primitive would throw NullPointerException.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(MailTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) ->
                method.getName().equals("getInputStream") ? body : null);
        // Starts at 200 because the servlet may succeed without calling setStatus; it is a
        // one-element array because the lambda cannot assign to a local.
        final int[] status = {200};
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(MailTest.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                if (method.getName().equals("setStatus")) {
                    status[0] = (Integer) args[0];
                }
                // getWriter gives a writer into a StringWriter that is thrown away; every other
                // response method does nothing and returns null.
                return method.getName().equals("getWriter") ? new PrintWriter(new StringWriter()) : null;
            });
        new MailReceptorServlet().doPost(request, response);
        return status[0];
    }

    @Test
    public void unixMailHandlerWritesTheMessageFileToStandardOutput() throws Exception {
        File file = File.createTempFile("mail", ".msg");
        file.deleteOnExit();
        Files.write(file.toPath(), "From: a@example.org\r\nTo: b@example.org\r\nSubject: Unix mail\r\n\r\nLine one\r\n"
            .getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is replaced by a buffer while main runs and is restored in finally, even if
        // main throws.
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            UnixMailHandler.main(new String[] {file.getPath()});
        } finally {
            System.setOut(stdout);
        }
        String text = out.toString("US-ASCII");
        assertTrue(text, text.contains("Subject: Unix mail"));
        assertTrue(text, text.contains("Line one"));
    }

    /**
     * A message as the device sends it: command 2, CMIME version 16, the To, Date and Subject
     * fields, then a text body part.
     */
    private static byte[] deviceMessage(String to, String subject, String text) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Written in this order: 2 and 16, field 4 with the To address, field 7 with the time,
        // field 8 with the Subject, a 0, field 1 with {2, 0}, another 0, then a one-byte length
        // and the body; the body must stay under 256 bytes.
        b.write(2);
        b.write(16);
        field(b, 4, to.getBytes(StandardCharsets.UTF_8));
        int seconds = (int) (System.currentTimeMillis() / 1000);
        // The seconds go in big-endian order: 0x12345678 is written as 12 34 56 78.
        field(b, 7, new byte[] {(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds});
        field(b, 8, subject.getBytes(StandardCharsets.UTF_8));
        b.write(0);
        field(b, 1, new byte[] {2, 0}); // content type: text
        b.write(0);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        b.write(body.length);
        b.write(body);
        return b.toByteArray();
    }

    /**
     * A request of the device for more of a message: command 4, then the message's id, the part,
     * the offset and the length, each as a one-byte code, a length and the value.
     */
    private static byte[] moreRequest(int id, int offset, int length) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(4);
        // The id goes in big-endian order like the time in deviceMessage; offset and length are
        // cast to a byte, so only 0 to 255 survive, such as 11 and 100 here.
        field(b, 1, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
        field(b, 2, new byte[] {0});
        field(b, 3, new byte[] {(byte) offset});
        field(b, 4, new byte[] {(byte) length});
        return b.toByteArray();
    }

    private static void field(ByteArrayOutputStream b, int type, byte[] value) throws IOException {
        // The type and the length take one byte each; write(int) keeps only the low 8 bits, so a
        // 300-byte value would record a length of 44.
        b.write(type);
        b.write(value.length);
        b.write(value);
    }

    private static HigherLayerPacket awaitPacketWith(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // The 20 s limit covers all polls together, not each one; a packet whose payload, read as
        // ISO-8859-1 with one char per byte, lacks the text is dropped for good, so later calls
        // never see it.
        for (long left; (left = deadline - System.currentTimeMillis()) > 0;) {
            HigherLayerPacket packet = toDevice.poll(left, TimeUnit.MILLISECONDS);
            if (packet != null && new String(packet.getPayload(), StandardCharsets.ISO_8859_1).contains(text)) {
                return packet;
            }
        }
        // fail throws, so the null return is never reached.
        fail("nothing with \"" + text + "\" reached the device");
        return null;
    }

    private static Store pop3() throws Exception {
        // A fresh session on each call; host, port and user are given at connect time.
        return Session.getInstance(new Properties()).getStore("pop3");
    }

    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    private static int freePort() throws IOException {
        // Binds port 0 to get a free port from the system, then releases it for the layer to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // Up to 100 tries 100 ms apart, about 10 s in all; returns at the first connection
        // accepted.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        fail("nothing listens on port " + port);
    }

    private static void delete(File dir) {
        // Deletes only the files directly inside dir; if dir holds a non-empty subdirectory, that
        // subdirectory and dir itself stay.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}
