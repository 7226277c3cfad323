package standin.yahoo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Yahoo messenger server that the server's Yahoo layer (YHO) connects to over TCP
 * (YHO.host, YHO.port). It speaks the framing of the layer's own packets (net.rim.protocol.yahoo
 * .packet.YahooPacket): a 20-byte header "YMSG", version, 2 unused bytes, body length, opcode,
 * status and session id, then a body of key/value arguments, each followed by 0xC0 0x80.
 * <p>
 * Each connection gets a session id of its own. Every packet is answered with the same opcode,
 * status 1 and the connection's session id; the answer's arguments are those received with the
 * sender (key 1) and the recipient (key 5) swapped, so that a message comes back from the one it
 * was sent to. The answer to a greeting ('W') also carries a challenge (key 94) for the session.
 * <p>
 * A sign-in ('T': 1 the account, 6 and 96 the responses that the layer's UserLoginPacket puts in
 * place of the password and the challenge) is checked against the account's password and the
 * session's challenge. It is answered with the data that precedes a session ('U', status 0, 1 the
 * account), or refused with 'T', status -1 and the error code (66): 3, no such account, or 13,
 * a wrong password.
 */
public class YahooServer implements Closeable {

    private static final byte[] HEADER = { 'Y', 'M', 'S', 'G' };

    private final ServerSocket listener;

    private int sessions;

    private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

    private final SecureRandom random = new SecureRandom();

    /** Listens on this machine at port (0: a free port). */
    public YahooServer(int port) throws IOException {
        listener = new ServerSocket(port);
        Thread t = new Thread(this::accept, "YahooServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Adds an account that may sign in with password. */
    public void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    private void accept() {
        try {
            while (true) {
                Socket s = listener.accept();
                int session = ++sessions;
                Thread t = new Thread(() -> serve(s, session), "YahooServer-" + session);
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket s, int session) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String challenge = null;
            while (true) {
                byte[] header = new byte[4];
                in.readFully(header);
                for (int i = 0; i < 4; i++) {
                    if (header[i] != HEADER[i]) {
                        throw new IOException("not a YMSG packet");
                    }
                }
                int version = in.readUnsignedShort();
                in.readUnsignedShort();
                int length = in.readUnsignedShort();
                int opcode = in.readUnsignedShort();
                in.readInt(); // status
                in.readInt(); // session id
                byte[] body = new byte[length];
                in.readFully(body);
                List<String> parts = parse(body);
                if (opcode == 'T') {
                    String user = String.valueOf(argument(parts, 1));
                    String password = accounts.get(user);
                    if (password != null && challenge != null
                        && response(user, urlSafe(md5(password.getBytes())), challenge).equals(argument(parts, 6))
                        && response(user, urlSafe(md5(md5Crypt(password, "1$_2S43d5f$").getBytes())), challenge)
                            .equals(argument(parts, 96))) {
                        write(out, version, 'U', 0, session, Arrays.asList("1", user));
                    } else {
                        write(out, version, 'T', -1, session, Arrays.asList("1", user, "66", password == null ? "3" : "13"));
                    }
                    continue;
                }
                swap(parts);
                if (opcode == 'W') {
                    challenge = challenge();
                    parts.add("94");
                    parts.add(challenge);
                }
                write(out, version, opcode, 1, session, parts);
            }
        } catch (IOException | GeneralSecurityException e) {
            // the client went away
        }
    }

    private static void write(DataOutputStream out, int version, int opcode, int status, int session, List<String> parts)
        throws IOException {
        out.write(packet(version, opcode, status, session, parts));
        out.flush();
    }

    /** A packet: the 20-byte header, then the arguments, each followed by 0xC0 0x80. */
    public static byte[] packet(int version, int opcode, int status, int session, List<String> parts) throws IOException {
        byte[] answer = body(parts);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(HEADER);
        out.writeShort(version);
        out.writeShort(0);
        out.writeShort(answer.length);
        out.writeShort(opcode);
        out.writeInt(status);
        out.writeInt(session);
        out.write(answer);
        return bytes.toByteArray();
    }

    /** Keys and values of a body, in turn. */
    static List<String> parse(byte[] body) throws IOException {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i + 1 < body.length; i++) {
            if ((body[i] & 0xff) == 0xc0 && (body[i + 1] & 0xff) == 0x80) {
                parts.add(new String(body, start, i - start, "UTF-8"));
                start = i + 2;
                i++;
            }
        }
        return parts;
    }

    private static String argument(List<String> parts, int key) {
        for (int i = 0; i + 1 < parts.size(); i += 2) {
            if (parts.get(i).equals(String.valueOf(key))) {
                return parts.get(i + 1);
            }
        }
        return null;
    }

    /** Swaps the keys 1 and 5. */
    static void swap(List<String> parts) {
        for (int i = 0; i + 1 < parts.size(); i += 2) {
            if (parts.get(i).equals("1")) {
                parts.set(i, "5");
            } else if (parts.get(i).equals("5")) {
                parts.set(i, "1");
            }
        }
    }

    private String challenge() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder challenge = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            challenge.append(letters.charAt(random.nextInt(letters.length())));
        }
        return challenge.toString();
    }

    private static final int[] ROTATION = { 7, 9, 15, 1, 3, 7, 9, 15 };

    private static final int[][] ORDER = { { 1, 0, 2 }, { 0, 2, 1 }, { 2, 1, 0 }, { 0, 1, 2 }, { 1, 2, 0 }, { 1, 0, 2 },
        { 0, 2, 1 }, { 2, 1, 0 } };

    /**
     * The response to the challenge for a form of the password, computed as the layer's
     * UserLoginPacket does for protocol version 9 and earlier: a character of the challenge, then
     * the account, the password form and the challenge in an order that the challenge picks.
     */
    static String response(String user, String password, String challenge) throws GeneralSecurityException {
        int offset = challenge.charAt(15) % 8;
        String[] strings = { user, password, challenge };
        StringBuilder text = new StringBuilder().append(challenge.charAt(challenge.charAt(ROTATION[offset]) % 16));
        for (int i : ORDER[offset]) {
            text.append(strings[i]);
        }
        return urlSafe(md5(text.toString().getBytes()));
    }

    private static byte[] md5(byte[] bytes) throws GeneralSecurityException {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    /** Base64 with '.', '_' and '-' for '+', '/' and '='. */
    static String urlSafe(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes).replace('+', '.').replace('/', '_')
            .replace('=', '-');
    }

    /**
     * The MD5-based crypt of the layer: the salt is the 8 characters of expr after its first 3, and
     * the result is expr followed by 22 characters of the final digest.
     */
    static String md5Crypt(String password, String expr) throws GeneralSecurityException {
        byte[] pw = password.getBytes();
        byte[] salt = expr.substring(3, 11).getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(pw);
        md.update(salt);
        md.update(pw);
        byte[] digest = md.digest();
        md.update(pw);
        md.update("$1$".getBytes());
        md.update(salt);
        for (int n = pw.length; n > 0; n -= 16) {
            md.update(digest, 0, Math.min(n, 16));
        }
        for (int n = pw.length; n != 0; n >>= 1) {
            md.update((n & 1) != 0 ? 0 : pw[0]);
        }
        digest = md.digest();
        for (int i = 0; i < 1000; i++) {
            md.update((i & 1) != 0 ? pw : digest);
            if (i % 3 != 0) {
                md.update(salt);
            }
            if (i % 7 != 0) {
                md.update(pw);
            }
            md.update((i & 1) != 0 ? digest : pw);
            digest = md.digest();
        }
        String itoa64 = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder result = new StringBuilder(expr);
        int[][] groups = { { 0, 6, 12 }, { 1, 7, 13 }, { 2, 8, 14 }, { 3, 9, 15 }, { 4, 10, 5 } };
        for (int[] g : groups) {
            int v = (digest[g[0]] & 0xff) << 16 | (digest[g[1]] & 0xff) << 8 | (digest[g[2]] & 0xff);
            for (int i = 0; i < 4; i++, v >>= 6) {
                result.append(itoa64.charAt(v & 0x3f));
            }
        }
        result.append(itoa64.charAt(digest[11] & 0x3f)).append(itoa64.charAt((digest[11] & 0xff) >> 6));
        return result.toString();
    }

    /** The arguments, each followed by 0xC0 0x80. */
    static byte[] body(List<String> parts) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        for (String part : parts) {
            answer.write(part.getBytes("UTF-8"));
            answer.write(0xc0);
            answer.write(0x80);
        }
        return answer.toByteArray();
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }

    /** Arguments: [port] [account:password ...]. */
    public static void main(String[] args) throws Exception {
        YahooServer server = new YahooServer(args.length > 0 ? Integer.parseInt(args[0]) : 5050);
        for (int i = 1; i < args.length; i++) {
            server.addAccount(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        System.out.println("Yahoo stand-in on port " + server.getPort());
        Thread.currentThread().join();
    }
}
