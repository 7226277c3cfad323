/*
 * Plain stand-in for a GroupWise Messenger server on this machine, for the IM gateway's GroupWise
 * service. It speaks what the gateway sends, over TLS: requests are "POST /<name> HTTP/1.0" with
 * their fields as "&tag=..&cmd=..&val=..&type=.." text; replies are "HTTP/1.0 200" with binary
 * fields (type byte, method byte, little-endian tag length, tag, value) ending in a zero byte;
 * events are a little-endian event number followed by length-prefixed values. It knows login
 * (accounts with their contact folder), createconf, sendmessage and answers every other request
 * with success. A contact can answer through deliver(), or echo every message back when echo is on.
 * No persistence, no presence changes.
 *
 * Run: java standin.groupwise.GroupWiseServer <port> <keystore> <user> <password> <contact-dn>...
 * (the keystore is made with keytool when it does not exist; its password is "changeit")
 */
package standin.groupwise;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import standin.im.ImServer;
import standin.im.Message;

/**
 * Imitates a GroupWise Messenger server for the gateway: an accept thread hands each TLS socket to
 * its own Connection thread, which reads each request and answers it through handle, while deliver
 * pushes a contact's message into the conference that createconf opened. The accounts and online
 * maps are shared between the connection threads and deliver, so a test can sign in through the
 * gateway and then inject replies.
 */
public class GroupWiseServer extends ImServer {

    public static final String STORE_PASSWORD = "changeit";

    /** Result code of a refused login (wrong user id or password). */
    public static final int AUTHENTICATION_FAILED = 53521;

    /** One field: a tag, a type and a value (String, Integer or List of fields). */
    static final class Field {
        final String tag;
        final int type;
        final Object value;

        Field(String tag, int type, Object value) {
            this.tag = tag;
            this.type = type;
            this.value = value;
        }
    }

    private static final class Account {
        final String password;
        final String dn;
        final String fullName;
        final Map contacts = new LinkedHashMap(); // dn -> display name

        Account(String password, String dn, String fullName) {
            this.password = password;
            this.dn = dn;
            this.fullName = fullName;
        }
    }

    private final ServerSocket serverSocket;
    private final Map accounts = Collections.synchronizedMap(new LinkedHashMap()); // user id -> account
    private final Map online = Collections.synchronizedMap(new LinkedHashMap()); // user id -> connection
    private int nextConference;

    /**
     * Listens with TLS on the given port of this machine (0 picks a free one), with the key of
     * the given PKCS12 keystore.
     */
    public GroupWiseServer(int port, File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        this.serverSocket = context.getServerSocketFactory().createServerSocket(port);
        // TLS 1.2: with 1.3, on a loaded machine, the gateway's MINA 1.1 SSL filter at times held
        // an answer back until more data came in (a sign-in answered here never reached the device)
        ((SSLServerSocket) this.serverSocket).setEnabledProtocols(new String[] {"TLSv1.2"});
        Thread acceptor = new Thread(this::acceptLoop, "GroupWiseServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Makes a PKCS12 keystore with a self-signed key for localhost with the JDK's keytool; a
     * client trusts the server by using the same file as its trust store.
     */
    public static void createKeyStore(File file) throws IOException, InterruptedException {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "groupwise", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD,
                "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0 || !file.exists()) {
            throw new IOException("keytool could not make " + file);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Adds an account with its contacts, each given by its DN (the display name is its cn). */
    public void addAccount(String userId, String password, String dn, String fullName, String[] contactDns) {
        Account account = new Account(password, dn, fullName);
        for (int i = 0; i < contactDns.length; i++) {
            String cn = contactDns[i];
            int eq = cn.indexOf('=');
            int comma = cn.indexOf(',');
            account.contacts.put(contactDns[i], cn.substring(eq + 1, comma == -1 ? cn.length() : comma));
        }
        accounts.put(userId, account);
    }

    /**
     * Sends a message event from a contact to a signed-in user, in the conference they share;
     * false if the user is not online.
     */
    public boolean deliver(String fromDn, String toUserId, String text) throws IOException {
        Connection c = (Connection) online.get(toUserId);
        if (c == null) {
            return false;
        }
        String conference = (String) c.conferences.get(fromDn.toLowerCase());
        if (conference == null) {
            conference = newConference();
            c.conferences.put(fromDn.toLowerCase(), conference);
        }
        ByteArrayOutputStream event = new ByteArrayOutputStream();
        writeIntLE(event, 108); // message received
        writeLengthPrefixed(event, fromDn);
        writeLengthPrefixed(event, conference);
        writeIntLE(event, 0);
        writeLengthPrefixed(event, "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}\\f0 " + text.replace("\\", "\\\\")
                .replace("{", "\\{").replace("}", "\\}") + "\\par}");
        c.write(event.toByteArray());
        return true;
    }

    public void close() throws IOException {
        serverSocket.close();
        synchronized (online) {
            for (Object c : new ArrayList(online.values())) {
                ((Connection) c).close();
            }
        }
    }

    private synchronized String newConference() {
        return String.format("[%08X-%08X-%08X-0000-0000]", Integer.valueOf(0x4757), Integer.valueOf(++nextConference),
                Integer.valueOf(0x1234));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(new Connection(s), "GroupWiseServer-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed or a failed handshake; go on
            }
        }
    }

    private final class Connection implements Runnable {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        final Map conferences = Collections.synchronizedMap(new LinkedHashMap()); // contact dn -> conference
        String userId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new BufferedInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        public void run() {
            try {
                String requestLine;
                while ((requestLine = readLine()) != null) {
                    if (!requestLine.startsWith("POST /")) {
                        continue;
                    }
                    String name = requestLine.substring(6, requestLine.indexOf(' ', 6));
                    for (String header = readLine(); header != null && header.length() > 0; header = readLine()) {
                        // headers (Host) are not needed
                    }
                    String fieldText = readLine();
                    handle(name, parseRequest(fieldText == null ? "" : fieldText));
                }
            } catch (IOException e) {
                // connection ended
            } finally {
                close();
            }
        }

        private void handle(String name, List fields) throws IOException {
            String transaction = string(find(fields, "NM_A_SZ_TRANSACTION_ID"));
            List reply = new ArrayList();
            if (name.equals("login")) {
                String user = string(find(fields, "NM_A_SZ_USERID"));
                Account account = (Account) accounts.get(user);
                if (account == null || !account.password.equals(string(find(fields, "NM_A_SZ_CREDENTIALS")))) {
                    send(AUTHENTICATION_FAILED, transaction, reply);
                    return;
                }
                userId = user;
                online.put(user, this);
                reply.add(new Field("NM_A_SZ_DN", 10, account.dn));
                reply.add(new Field("Full Name", 10, account.fullName));
                // The user's own status is always this fixed value, whatever status a real server
                // would hold for the account.
                reply.add(new Field("NM_A_SZ_STATUS", 10, "2"));
                List list = new ArrayList();
                List folder = new ArrayList();
                // Every account gets this one fixed folder holding all its contacts, whereas a
                // real server returns the folders the user has set up.
                folder.add(new Field("NM_A_SZ_OBJECT_ID", 10, "1"));
                folder.add(new Field("NM_A_SZ_PARENT_ID", 10, "0"));
                folder.add(new Field("NM_A_SZ_SEQUENCE_NUMBER", 10, "0"));
                folder.add(new Field("NM_A_SZ_DISPLAY_NAME", 10, "Friends"));
                list.add(new Field("NM_A_FA_FOLDER", 9, folder));
                int id = 10;
                for (Object o : account.contacts.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    List contact = new ArrayList();
                    contact.add(new Field("NM_A_SZ_OBJECT_ID", 10, Integer.toString(id++)));
                    contact.add(new Field("NM_A_SZ_PARENT_ID", 10, "1"));
                    contact.add(new Field("NM_A_SZ_SEQUENCE_NUMBER", 10, Integer.toString(id)));
                    contact.add(new Field("NM_A_SZ_DISPLAY_NAME", 10, e.getValue()));
                    contact.add(new Field("NM_A_SZ_DN", 10, e.getKey()));
                    List details = new ArrayList(); // the contact's user record, present and available
                    details.add(new Field("NM_A_SZ_DN", 10, e.getKey()));
                    details.add(new Field("Full Name", 10, e.getValue()));
                    details.add(new Field("NM_A_SZ_STATUS", 10, "2"));
                    contact.add(new Field("NM_A_FA_USER_DETAILS", 9, details));
                    list.add(new Field("NM_A_FA_CONTACT", 9, contact));
                }
                reply.add(new Field("NM_A_FA_CONTACT_LIST", 9, list));
                send(0, transaction, reply);
                signedIn(user);
            } else if (name.equals("createconf")) {
                String conference = newConference();
                Account account = (Account) accounts.get(userId);
                for (Object o : findAll(fields, "NM_A_SZ_DN")) {
                    String dn = string((Field) o);
                    if (account != null && !dn.equalsIgnoreCase(account.dn)) {
                        conferences.put(dn.toLowerCase(), conference);
                    }
                }
                List conv = new ArrayList();
                conv.add(new Field("NM_A_SZ_OBJECT_ID", 10, conference));
                reply.add(new Field("NM_A_FA_CONVERSATION", 9, conv));
                send(0, transaction, reply);
            } else if (name.equals("sendmessage")) {
                Field message = find(fields, "NM_A_FA_MESSAGE");
                String text = message == null ? null : string(find((List) message.value, "NM_A_SZ_MESSAGE_TEXT"));
                Account account = (Account) accounts.get(userId);
                List to = new ArrayList();
                // Unlike a real server, the message never reaches another signed-in account even
                // when a recipient DN is one; it is only recorded through received and, with echo
                // on, sent back to the sender as if the recipient had answered.
                for (Object o : findAll(fields, "NM_A_SZ_DN")) {
                    String dn = string((Field) o);
                    if (account != null && !dn.equalsIgnoreCase(account.dn)) {
                        received(new Message(account.dn, dn, text));
                        to.add(dn);
                    }
                }
                send(0, transaction, reply);
                for (int i = 0; echo && i < to.size(); i++) {
                    deliver((String) to.get(i), userId, text);
                }
            } else {
                send(0, transaction, reply);
            }
        }

        private void send(int result, String transaction, List fields) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write("HTTP/1.0 200\r\n\r\n".getBytes("US-ASCII"));
            writeField(body, new Field("NM_A_SZ_RESULT_CODE", 10, Integer.toString(result)));
            if (transaction != null) {
                writeField(body, new Field("NM_A_SZ_TRANSACTION_ID", 10, transaction));
            }
            for (Object f : fields) {
                writeField(body, (Field) f);
            }
            body.write(0);
            write(body.toByteArray());
        }

        synchronized void write(byte[] data) throws IOException {
            out.write(data);
            out.flush();
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    break;
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            if (b == -1 && line.size() == 0) {
                return null;
            }
            return line.toString("UTF-8");
        }

        void close() {
            if (userId != null) {
                online.remove(userId, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- request fields: "&tag=T&cmd=C&val=V&type=N", arrays followed by their children

    static List parseRequest(String text) throws IOException {
        List parts = new ArrayList();
        for (String part : text.split("&")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        int[] position = {0};
        return parseFields(parts, position, -1);
    }

    private static List parseFields(List parts, int[] position, int count) throws IOException {
        List fields = new ArrayList();
        while (position[0] + 3 < parts.size() && count != 0) {
            String tag = value(parts, position[0], "tag");
            String val = value(parts, position[0] + 2, "val");
            int type = Integer.parseInt(value(parts, position[0] + 3, "type"));
            position[0] += 4;
            if (type == 9 || type == 12) {
                fields.add(new Field(tag, type, parseFields(parts, position, Integer.parseInt(val))));
            } else {
                fields.add(new Field(tag, type, URLDecoder.decode(val, "UTF-8")));
            }
            if (count > 0) {
                count--;
            }
        }
        return fields;
    }

    private static String value(List parts, int index, String name) throws IOException {
        String part = (String) parts.get(index);
        if (!part.startsWith(name + "=")) {
            throw new IOException("expected " + name + " in " + part);
        }
        return part.substring(name.length() + 1);
    }

    static Field find(List fields, String tag) {
        for (Object o : fields) {
            if (((Field) o).tag.equals(tag)) {
                return (Field) o;
            }
        }
        return null;
    }

    static List findAll(List fields, String tag) {
        List all = new ArrayList();
        for (Object o : fields) {
            if (((Field) o).tag.equals(tag)) {
                all.add(o);
            }
        }
        return all;
    }

    private static String string(Field f) {
        return f == null ? null : String.valueOf(f.value);
    }

    // ---- binary reply fields

    static void writeField(ByteArrayOutputStream out, Field f) throws IOException {
        out.write(f.type);
        out.write(0);
        byte[] tag = (f.tag + "\0").getBytes("UTF-8");
        writeIntLE(out, tag.length);
        out.write(tag);
        if (f.value instanceof List) {
            List children = (List) f.value;
            writeIntLE(out, children.size());
            for (Object c : children) {
                writeField(out, (Field) c);
            }
        } else if (f.value instanceof Integer) {
            writeIntLE(out, ((Integer) f.value).intValue());
        } else {
            writeLengthPrefixed(out, (String) f.value);
        }
    }

    private static void writeLengthPrefixed(ByteArrayOutputStream out, String s) throws IOException {
        byte[] bytes = (s + "\0").getBytes("UTF-8");
        writeIntLE(out, bytes.length);
        out.write(bytes);
    }

    private static void writeIntLE(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 24) & 0xFF);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: GroupWiseServer <port> <keystore> <user> <password> <contact-dn>...");
            System.exit(1);
        }
        File store = new File(args[1]);
        if (!store.exists()) {
            createKeyStore(store);
        }
        GroupWiseServer server = new GroupWiseServer(Integer.parseInt(args[0]), store);
        server.addAccount(args[2], args[3], "cn=" + args[2] + ",o=example", args[2],
                          Arrays.copyOfRange(args, 4, args.length));
        server.setEcho(true);
        System.out.println("GroupWise stand-in on port " + server.getPort() + " (trust store: " + store + ")");
        server.printMessages();
    }
}
