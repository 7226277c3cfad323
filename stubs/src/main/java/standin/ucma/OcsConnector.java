/*
 * Plain stand-in for the OCS connector program (OCSConnector) that the UCMA service talks to, and
 * for the OCS server behind it. It speaks what the service sends over the connector's pipes: each
 * frame a 4-byte little-endian length and a JSON text. On the config pipe it answers the
 * configuration requests and then reports "configComplete" on the event pipe; on the request pipes
 * it answers "login" (checking the password against its accounts: 401 when it does not match),
 * "sendMessage", "acceptImCall", "logout" and "heartbeat", and sends a signed-in user's "contacts"
 * and "presence" events. Messages users send are recorded; a contact answers through deliver()
 * ("message" in a conversation the user started, else "imCall"), or echoes every message back when
 * echo is on. The service is run with improxy.OCSConnector.launch.integrated=false, so it connects
 * to this running connector instead of launching the program.
 *
 * The service opens the Windows named pipes \\.\pipe\OCSConnector...1 as files of that name in the
 * server's working folder. Here each such name is made a link to a pseudo terminal in raw mode
 * (opened with util-linux script and coreutils stty), whose other end this stand-in serves, so that
 * the server's reads and writes on it form a two-way channel as on the pipe. The links must exist
 * before the server starts: otherwise it creates plain files under those names.
 *
 * Run: java standin.ucma.OcsConnector <server folder> <user sip uri> <password> <contact sip uri>...
 */
package standin.ucma;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.Accounts;
import standin.im.ImServer;
import standin.im.Message;

public class OcsConnector extends ImServer {

    private static final String PIPE_PREFIX = "\\\\.\\pipe\\OCSConnector";

    private final List pipes = new ArrayList();
    private final Pipe events;
    private final Accounts accounts = new Accounts();
    private final Map online = Collections.synchronizedMap(new HashMap()); // sip uri -> true
    private final Map conversations = Collections.synchronizedMap(new HashMap()); // user|contact -> id
    private final LinkedBlockingQueue requests = new LinkedBlockingQueue();
    private int nextConversation;

    /**
     * Makes the connector's pipes in the server's working folder (the config pipe, the event pipe
     * and the given number of request pipes, improxy.OCSConnector.requestPipePool.size) and serves
     * them on daemon threads.
     */
    public OcsConnector(Path serverFolder, int requestPipes) throws IOException {
        events = new Pipe(serverFolder, "EventPipe1");
        pipes.add(events);
        serve(new Pipe(serverFolder, "ConfigPipe1"), "config");
        for (int i = 1; i <= requestPipes; i++) {
            serve(new Pipe(serverFolder, "RtcRequestPipe" + i), "request" + i);
        }
        // the service writes an OK frame when it opens the event pipe
        start(new Runnable() {
            public void run() {
                try {
                    while (events.read() != null) {
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "events");
    }

    /** Adds an account (its SIP URI) with its password and contacts (SIP URIs). */
    public void addAccount(String sipUri, String password, String[] contacts) {
        accounts.add(sipUri, password, contacts);
    }

    /** The method name of the next request on a request pipe, waiting up to the given milliseconds. */
    public String nextRequest(long timeoutMillis) throws InterruptedException {
        return (String) requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends a message from a contact to a signed-in user: in the conversation the user started
     * with the contact, or as a new IM call. False if the user is not signed in.
     */
    public boolean deliver(String from, String to, String body) throws IOException {
        if (!online.containsKey(to)) {
            return false;
        }
        String key = to + "|" + from;
        String conversation = (String) conversations.get(key);
        JSONObject event;
        if (conversation == null) {
            synchronized (this) {
                conversation = "conversation" + (++nextConversation);
            }
            conversations.put(key, conversation);
            event = event(to, "imCall").put("targetUri", from).put("conversationId", conversation).put("toast", body);
        } else {
            event = event(to, "message").put("targetUri", from).put("conversationId", conversation).put("message", body);
        }
        events.write(event.toString());
        return true;
    }

    public void close() {
        for (int i = 0; i < pipes.size(); i++) {
            ((Pipe) pipes.get(i)).close();
        }
    }

    private void serve(final Pipe pipe, String name) {
        pipes.add(pipe);
        start(new Runnable() {
            public void run() {
                try {
                    String request;
                    while ((request = pipe.read()) != null) {
                        List after = new ArrayList();
                        pipe.write(answer(new JSONObject(request), after).toString());
                        for (int i = 0; i < after.size(); i++) {
                            events.write(after.get(i).toString());
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, name);
    }

    /** The answer to one request; the events to send after it go to the list. */
    private JSONObject answer(JSONObject request, List after) throws IOException {
        String method = request.getString("method");
        JSONObject params = new JSONObject(request.optString("methodParams", "{}"));
        String user = params.optString("sipUri", null);
        JSONObject ok = new JSONObject().put("errorCode", 0);
        if (method.startsWith("configure")) {
            if ("configureConnectorProperties".equals(method)) {
                after.add(event("configComplete", "configComplete").put("errorCode", 0));
            }
            return ok;
        }
        requests.offer(method);
        if ("login".equals(method)) {
            List contactUris = accounts.signIn(user, params.optString("userPassword"));
            if (contactUris == null) {
                return new JSONObject().put("errorCode", 401).put("description", "The user name or password is incorrect");
            }
            online.put(user, Boolean.TRUE);
            signedIn(user);
            JSONArray contacts = new JSONArray();
            JSONArray presence = new JSONArray();
            for (int i = 0; i < contactUris.size(); i++) {
                String uri = (String) contactUris.get(i);
                contacts.put(new JSONObject().put("uri", uri).put("name", uri.substring(4, uri.indexOf('@')))
                    .put("group", "Contacts"));
                // Every contact is reported available, whatever its state, whereas the OCS server
                // reports each contact's actual presence.
                presence.put(new JSONObject().put("uri", uri).put("available", true));
            }
            after.add(event(user, "contacts").put("contacts", contacts));
            after.add(event(user, "presence").put("presence", presence));
        } else if ("sendMessage".equals(method)) {
            String to = params.getString("targetUri");
            String conversation = params.optString("conversationId");
            conversations.put(user + "|" + to, conversation);
            received(new Message(user, to, conversation, params.getString("message")));
            if (echo) {
                deliver(to, user, params.getString("message"));
            }
        } else if ("logout".equals(method)) {
            online.remove(user);
        }
        return ok;
    }

    private static JSONObject event(String sipUri, String name) {
        return new JSONObject().put("sipUri", sipUri).put("eventName", name);
    }

    private static void start(Runnable r, String name) {
        Thread t = new Thread(r, "OcsConnector-" + name);
        t.setDaemon(true);
        t.start();
    }

    /**
     * One pipe: a pseudo terminal in raw mode whose slave the link names, the master served here
     * through the script process that holds it.
     */
    private static final class Pipe {
        private final Process process;
        private final InputStream in;
        private final OutputStream out;
        private final Path link;

        Pipe(Path folder, String name) throws IOException {
            process = new ProcessBuilder("script", "-qfc", "stty raw -echo; tty; exec sleep infinity", "/dev/null").start();
            in = process.getInputStream();
            out = process.getOutputStream();
            StringBuilder path = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c == -1) {
                    throw new IOException("no pseudo terminal for " + name);
                }
                path.append((char) c);
            }
            link = folder.resolve(PIPE_PREFIX + name);
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, Paths.get(path.toString().trim()));
        }

        /** The next frame's text, or null when the pipe closed. */
        String read() throws IOException {
            byte[] header = new byte[4];
            if (!readFully(header)) {
                return null;
            }
            int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16 | (header[3] & 0xFF) << 24;
            byte[] body = new byte[length];
            if (!readFully(body)) {
                throw new EOFException();
            }
            return new String(body, StandardCharsets.UTF_8);
        }

        private boolean readFully(byte[] b) throws IOException {
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) {
                    return false;
                }
                n += r;
            }
            return true;
        }

        synchronized void write(String text) throws IOException {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            int n = body.length;
            out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            out.write(body);
            out.flush();
        }

        void close() {
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
            try {
                Files.deleteIfExists(link);
            } catch (IOException e) {
                // left behind
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: OcsConnector <server folder> <user sip uri> <password> <contact sip uri>...");
            System.exit(1);
        }
        OcsConnector connector = new OcsConnector(Paths.get(args[0]), 4);
        connector.addAccount(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        connector.setEcho(true);
        System.out.println("OCS connector stand-in serving the pipes in " + args[0]);
        connector.printMessages();
    }
}
